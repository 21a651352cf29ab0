/*
 * Guards member pages as a Spring MVC interceptor. preHandle decides whether a request may reach
 * its handler and otherwise sends a login or WeChat OAuth redirect. postHandle writes a WGoodspv
 * click row after a handled request. When the first config row of kind "61" holds "1", preHandle
 * settles every non-AJAX request inside that branch, so the daily visit rows and the SysLog row
 * below are written only when that row is absent or holds another value. The page to return to
 * after login is kept in the session attribute "backurl", and the WeChat app id is kept in
 * "appid".
 */
package com.telmedor.ws.system;

import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WGoodspvMapper;
import com.telmedor.ws.data.dao.WUvMapper;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGoodspv;
import com.telmedor.ws.data.entity.WUv;
import com.telmedor.ws.data.entity.WUvExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWUVService;
import com.telmedor.ws.util.IPAddress;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class VIPFilter implements HandlerInterceptor {
    /**
     * Looked up for the config rows that switch the login check on and that supply the WeChat app
     * id.
     */
    @Autowired
    IWConfigService iwConfigService;

    @Autowired
    IWUVService iwuvService;

    /**
     * Runs every insert and visit query here by mapper class and statement name.
     */
    @Autowired
    IBaseService iBaseService;

    /**
     * Returning true lets the request reach its handler; every false return below has already sent
     * a redirect or an error.
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // AJAX calls from a logged-in member skip every check below, so they never get a login
        // redirect, a visit row or a log row. Other AJAX calls are answered with 401.
        if (request.getHeader("x-requested-with") != null && request.getHeader("x-requested-with").equalsIgnoreCase("XMLHttpRequest")) {
            Vip ajaxUser = (Vip) request.getSession().getAttribute("vip");
            if (ajaxUser != null && ajaxUser.getVipid() != null && !ajaxUser.getVipid().equals("")) {
                return true;
            }
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return false;
        }
        // Sets UTF-8 on both sides before anything is read or written, so later parameter reads
        // decode as UTF-8 and the response is declared as UTF-8 HTML.
        request.setCharacterEncoding("UTF-8");
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/html;charset=UTF-8");
        // Sets the data-source key before the config and visit queries below run.
        MultipleDataSource.setDataSourceKey("dataSource");
        // The context path, put in front of the /mall/login.html redirects.
        String url = request.getSession().getServletContext().getContextPath();
        Vip user = (Vip) request.getSession().getAttribute("vip");

        // Only the first row of kind "61" counts: the gate is on when its item value equals "1",
        // and an empty result skips the whole branch.
        WConfigExample wConfigExample = new WConfigExample();
        wConfigExample.createCriteria().andKindEqualTo("61");
        List<WConfig> wList = iwConfigService.selectByExample(wConfigExample);
        if (wList != null && wList.size() > 0 && wList.get(0).getItemvalue().equals("1")) {
            // No member in the session, or a member with an empty id, counts as logged out.
            if (user == null || user.getVipid() == null || user.getVipid().equals("")) {
                // The return address is the scheme, the host, ':' plus the port unless the port is
                // 80, the request URI, and '?' plus the query when there is one; port 8080 adds
                // ":8080", while port 80 adds nothing.
                String backurl = request.getScheme() + "://" + request.getServerName() + (request.getServerPort() == 80 ? "" : ":" + request.getServerPort()) + request.getRequestURI() + (request.getQueryString() == null ? "" : "?" + request.getQueryString());
                request.getSession().setAttribute("backurl", backurl);
                //判断是否微信浏览器
                String ua = request.getHeader("user-agent");
                if ((ua != null && ua.indexOf("MicroMessenger") > -1)) {
                    //微信浏览器,微信公众号授权
                    WConfigExample example = new WConfigExample();
                    example.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
                    // Takes the app id from the first config row of kind "6" with config number
                    // "1" and keeps it in the session.
                    String appid = iwConfigService.selectByExample(example).get(0).getItemvalue();
                    request.getSession().setAttribute("appid", appid);
                    // The callback URL carries no port, unlike backurl.
                    String oauthurl = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/OAuthController.do";
                    // The snsapi_base scope asks WeChat for the user's identity without a consent
                    // page. state=autologin is echoed back to the callback. The callback is
                    // URL-encoded so that it stays one query parameter.
                    String autourl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri=" + URLEncoder.encode(oauthurl) + "&response_type=code&scope=snsapi_base&state=autologin#wechat_redirect";
                    response.sendRedirect(autourl);
                    return false;
                }
                // Other browsers go to the site's own login page.
                response.sendRedirect(url + "/mall/login.html");
                return false;
            }
            else {
                // A logged-in member with a line nickname passes straight through.
                if (user.getLinenickname() != null && !user.getLinenickname().equals("")){
                    return true;
                }
                else{
                    //判断是否微信浏览器
                    String ua= request.getHeader("user-agent");
                    if((ua != null && ua.indexOf("MicroMessenger") >-1)) {
                        String backurl = request.getScheme() + "://" + request.getServerName() + (request.getServerPort() == 80 ? "" : ":" + request.getServerPort()) + request.getRequestURI() + (request.getQueryString() == null ? "" : "?" + request.getQueryString());
                        // Without a nickname, only these member pages start a new OAuth round. A
                        // WeChat user on any other page still passes, and so does any user outside
                        // WeChat.
                        if (backurl.indexOf("vip.html")>-1 || backurl.indexOf("vip.do")>-1 || backurl.indexOf("fxcontroller/showfx.html")>-1 || backurl.indexOf("fxcontroller/showfx.do")>-1 || backurl.indexOf("fitting/vipsalesmast.html")>-1 || backurl.indexOf("fitting/vipsalesmast.do")>-1){
                            request.getSession().setAttribute("backurl", backurl);
                            WConfigExample example = new WConfigExample();
                            example.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
                            String appid = iwConfigService.selectByExample(example).get(0).getItemvalue();
                            request.getSession().setAttribute("appid", appid);
                            String oauthurl = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/OAuthController.do";
                            // Unlike the silent scope above, snsapi_userinfo makes WeChat ask the
                            // user to share profile data.
                            String autourl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri=" + URLEncoder.encode(oauthurl) + "&response_type=code&scope=snsapi_userinfo&state=autologin#wechat_redirect";

                            response.sendRedirect(autourl);
                            return false;
                        }
                        else{
                            return true;
                        }
                    }
                    else{
                        return true;
                    }
                }
            }
        }
        // Visit tracking starts here and is reached only when the login gate above is off.
        String ip = IPAddress.getRemoteIP(request);
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String d = sdf.format(date);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // d1 is today's midnight. "24:00:00" is parsed leniently, as SimpleDateFormat does by
        // default, and rolls over to the next day's 00:00:00, so d1 to d2 spans the whole day.
        Date d1 = sdf2.parse(d + " 00:00:00");
        Date d2 = sdf2.parse(d + " 24:00:00");
        request.setAttribute("test", "a");
        System.out.println();

        // Logged-out visitors are recorded by IP and then sent to log in.
        if(user == null || user.getVipid() == null || user.getVipid().equals("")){
            WUvExample example = new WUvExample();
            // Finds today's type-0 visit rows from this IP, whether or not they carry a member id.
            example.createCriteria().andCreatedBetween(d1,d2).andTypeEqualTo((byte)0).andIpEqualTo(ip);

            List<WUv> ipList = iBaseService.selectByExample(example, WUvMapper.class, "selectByExample");
            if(ipList == null ||ipList.size()==0){
                WUv wUv = new WUv();
                wUv.setCreated(date);
                wUv.setType((byte)0);
                wUv.setIp(ip);
                iBaseService.insertSelective(wUv,WUvMapper.class,"insertSelective");

            }else{
                // An anonymous row is added only when every row found belongs to a member. For
                // example, 2 member rows out of 2 adds one row, while 1 of 2 means an anonymous
                // row for this IP already exists today, so nothing is added.
                int count = 0;
                for(WUv wUv:ipList){
                    if(wUv.getVipid()!=null&&!wUv.getVipid().equals("")){

                        count++;
                    }
                }
                if(ipList.size()==count){
                    WUv wUv = new WUv();
                    wUv.setCreated(date);
                    wUv.setType((byte)0);
                    wUv.setIp(ip);
                    iBaseService.insertSelective(wUv,WUvMapper.class,"insertSelective");
                }
            }

            // Uses the same return-address rule as above and stores the result before the login
            // redirect.
            String backurl = request.getScheme() + "://" + request.getServerName() + (request.getServerPort() == 80 ? "" : ":" + request.getServerPort()) + request.getRequestURI() + (request.getQueryString() == null ? "" : "?" + request.getQueryString());
            request.getSession().setAttribute("backurl", backurl);
            response.sendRedirect(url + "/mall/login.html");
            return false;
        }else{

            WUvExample example = new WUvExample();
            // This check is keyed on member id, not IP, so a member seen from several addresses on
            // one day still gets a single type-0 row.
            example.createCriteria().andVipidEqualTo(user.getVipid()).andCreatedBetween(d1,d2).andTypeEqualTo((byte)0);

            List<WUv> list = iBaseService.selectByExample(example, WUvMapper.class, "selectByExample");
            if(list == null ||list.size()==0){
                WUv wUv = new WUv();
                wUv.setVipid(user.getVipid());
                wUv.setCreated(date);
                wUv.setType((byte)0);
                wUv.setIp(ip);
                iBaseService.insertSelective(wUv,WUvMapper.class,"insertSelective");
            }


            // Writes one SysLog row for each passing request, with the memo "<vipid>-vipfilter".
            SysLog log = new SysLog();
            log.setMemo((user==null?"":(user.getVipid()+"-"))+"vipfilter");
            log.setTime(new Date());
            iBaseService.insertSelective(log, SysLogMapper.class, "insertSelective");
            return true;
        }
    }

    /**
     * Spring calls this only after preHandle returned true and the handler finished without
     * throwing, and it runs before the view renders.
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
        Vip vip = (Vip)request.getSession().getAttribute("vip");
        String ServletPath = request.getServletPath();
        // Paths containing "goodsdetail" or "micropage", in any letter case, are skipped; every
        // other path gets a click row with the member id, or "" when there is no member in the
        // session.
        if ((ServletPath.toLowerCase().indexOf("goodsdetail") == -1)&&(ServletPath.toLowerCase().indexOf("micropage") == -1)) {
            WGoodspv wGoodspv = new WGoodspv();
            wGoodspv.setVipid(vip == null ? "" : vip.getVipid());
            wGoodspv.setClicktime(new Date());
            iBaseService.insertSelective(wGoodspv, WGoodspvMapper.class, "insertSelective");
        }

    }

    @Override
    public void afterCompletion(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler, Exception ex) throws Exception {
    }
}
