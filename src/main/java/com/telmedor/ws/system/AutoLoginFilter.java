/*
 * Interceptor that links WeChat visitors to a login and to a distribution code before a page is
 * handled. Every request stores its full URL in the session as autoLoginUrl. With neither vip nor
 * nowxid in the session, a WeChat browser is redirected to WeChat OAuth with state alogin. With a
 * vip, a URL lacking "distribute" is rebuilt with a distribute parameter and redirected. That code
 * is the vip's own id when the vip is a distributor, or else the distribute id of the latest visit
 * recorded for the vip's wxid.
 */
package com.telmedor.ws.system;

import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IWConfigService;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 自动登录微信
 */
public class AutoLoginFilter implements HandlerInterceptor {

    @Autowired
    IWConfigService     iwConfigService  ;
    @Autowired
    WVisitorsMapper     wVisitorsMapper;
    @Autowired
    IBaseService        iBaseService;


    @Override
    public void afterCompletion(HttpServletRequest arg0, HttpServletResponse arg1, Object arg2, Exception arg3)
            throws Exception {
    }

    @Override
    public void postHandle(HttpServletRequest arg0, HttpServletResponse arg1, Object arg2, ModelAndView arg3)
            throws Exception {
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object arg2) throws Exception {
        String openid = (String) request.getSession().getAttribute("openid");
        String wxname = (String) request.getSession().getAttribute("wxname");
        String wxheadurl = (String) request.getSession().getAttribute("wxheadurl");
        if (openid != null && !"".equals(openid)) {
            request.getSession().setAttribute("openid", openid);
        }
        if (wxname != null && !"".equals(wxname)) {
            request.getSession().setAttribute("wxname", wxname);
        }
        if (wxheadurl != null && !"".equals(wxheadurl)) {
            request.getSession().setAttribute("wxheadurl", wxheadurl);
        }

        // The port is omitted only for 80, and the query string is kept when present.
        String autoLoginUrl = request.getScheme() + "://" + request.getServerName() + ((request.getServerPort() == 80) ? "" : ":" + request.getServerPort()) + request.getRequestURI() + (request.getQueryString() == null ? "" : "?" + request.getQueryString());
        request.getSession().setAttribute("autoLoginUrl", autoLoginUrl);
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        String nowxid = (String) request.getSession().getAttribute("nowxid");
        // A nowxid value in the session skips the OAuth redirect even when no vip is logged in.
        if (vip == null && nowxid == null) {
            String ua = request.getHeader("user-agent");
            if (ua != null && ua.indexOf("MicroMessenger") > -1) {
                String DistributeCode = request.getParameter("distribute");
                String thisVip = request.getParameter("vipid");
                // Per the servlet API, setting a null attribute removes it, so a request without
                // vipid clears thisVip. distribute, by contrast, is stored only when non-empty.
                request.getSession().setAttribute("thisVip", thisVip);
                if(DistributeCode !=null && !DistributeCode.equals("")){
                    request.getSession().setAttribute("DistributeCode", DistributeCode);
                }

                WConfigExample example = new WConfigExample();
                example.createCriteria().andKindEqualTo("69");
                // The callback base comes from the first config row of kind 69, and an empty
                // result throws IndexOutOfBoundsException.
                String domain =  iwConfigService.selectByExample(example).get(0).getItemvalue();
                String oauthurl = domain  + "/" + "OAuthController.do";
                WConfigExample example1 = new WConfigExample();
                example1.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
                // The app id is the first config row with kind 6 and configno 1.
                String appid =  iwConfigService.selectByExample(example1).get(0).getItemvalue();
                request.getSession().setAttribute("thisVip", thisVip);
                String reurl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid
                        + "&redirect_uri=" + URLEncoder.encode(oauthurl)
                        + "&response_type=code&scope=snsapi_base&state=alogin#wechat_redirect";
                response.sendRedirect(reurl);
                return false;
            }
            // Anonymous visitors outside WeChat pass through unchanged.
            return true;
        } else {
            // The check matches "distribute" anywhere in the URL. After the redirect adds it, the
            // next request fails this test and falls through to return true, so the redirect
            // happens once.
            if(autoLoginUrl!=null && autoLoginUrl.indexOf("distribute")==-1){
                if(vip !=null && vip.getIsdistribute()!=null && vip.getIsdistribute()){
                    request.getSession().setAttribute("DistributeCode", vip.getVipid());
                    // The URL is known to lack "distribute" here, so this always appends it; the
                    // query is then rebuilt from the request parameters.
                    autoLoginUrl = autoLoginUrl.indexOf("?")>-1?autoLoginUrl.substring(0, autoLoginUrl.indexOf("?")):autoLoginUrl;
                    autoLoginUrl = autoLoginUrl.indexOf("distribute")>-1?autoLoginUrl:(autoLoginUrl.indexOf("?")>-1?autoLoginUrl+ "&distribute=" + vip.getVipid():autoLoginUrl+ "?distribute=" + vip.getVipid());
                    // Every request parameter is appended after distribute, keeping only the first
                    // value of repeated names. For example, /mall/goods.do?goodsid=5 for
                    // distributor V1 becomes /mall/goods.do?distribute=V1&goodsid=5.
                    Enumeration enu = request.getParameterNames();
                    while (enu.hasMoreElements()) {
                        String paraName = (String) enu.nextElement();
                        String paras = request.getParameter(paraName);
                        if (StringUtils.isNotBlank(paras) && !paras.equals("null")) {
                            try {
                                // A value survives the ISO-8859-1 round trip only if every
                                // character is Latin-1. Otherwise its UTF-8 bytes are re-read as
                                // Latin-1 characters, so encoding with iso8859-1 yields UTF-8
                                // percent codes, e.g. 中 becomes %E4%B8%AD.
                                if (!paras.equals(new String(paras.getBytes("iso8859-1"), "iso8859-1"))) {
                                    paras = new String(paras.getBytes("utf-8"), "iso8859-1");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        autoLoginUrl = autoLoginUrl + "&" + paraName + "=" + URLEncoder.encode(paras, "iso8859-1");
                    }
                    response.sendRedirect(autoLoginUrl);
                    return false;
                }else if(vip!=null && vip.getWxid()!=null && !vip.getWxid().equals("")){
                    // This branch needs isdistribute to be explicitly false; null skips it.
                    if(vip.getIsdistribute()!=null && !vip.getIsdistribute()){
                        WVisitorsExample example = new WVisitorsExample();
                        example.createCriteria().andWxidEqualTo(vip.getWxid());
                        // Newest visits sort first, so get(0) is the latest one.
                        example.setOrderByClause(" VisitorDate DESC");
                        List<WVisitors> vList =wVisitorsMapper.selectByExample(example);
                        if(vList!=null && vList.size()>0){
                            WVisitors wVisitors = vList.get(0);
                            // A redirect happens only when that visit carries a non-empty
                            // distribute id, which is also stored in the session.
                            if(wVisitors.getDistributeid()!=null && !wVisitors.getDistributeid().equals(""))
                            {
                                request.getSession().setAttribute("DistributeCode", wVisitors.getDistributeid());
                                autoLoginUrl = autoLoginUrl.indexOf("?")>-1?autoLoginUrl.substring(0, autoLoginUrl.indexOf("?")):autoLoginUrl;
                                autoLoginUrl = autoLoginUrl.indexOf("distribute")>-1?autoLoginUrl:(autoLoginUrl.indexOf("?")>-1?autoLoginUrl+ "&distribute=" + wVisitors.getDistributeid():autoLoginUrl+ "?distribute=" + wVisitors.getDistributeid());
                                Enumeration enu = request.getParameterNames();
                                while (enu.hasMoreElements()) {
                                    String paraName = (String) enu.nextElement();
                                    String paras = request.getParameter(paraName);
                                    if (StringUtils.isNotBlank(paras) && !paras.equals("null")) {
                                        try {
                                            if (!paras.equals(new String(paras.getBytes("iso8859-1"), "iso8859-1"))) {
                                                paras = new String(paras.getBytes("utf-8"), "iso8859-1");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    autoLoginUrl = autoLoginUrl + "&" + paraName + "=" + URLEncoder.encode(paras, "iso8859-1");
                                }
                                response.sendRedirect(autoLoginUrl);
                                return false;
                            }
                        }
                    }
                }
            }
            // Every case not redirected above continues to the handler.
            return true;
        }
    }

}
