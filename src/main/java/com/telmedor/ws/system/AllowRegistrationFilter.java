/*
 * Spring MVC interceptor that decides whether a visitor without a logged-in vip may reach a page.
 * preHandle rebuilds the full request URL, lets preview pages through untouched, and stores the
 * URL in the session as AllowUrl. If there is no vip, a session flag or config item 130 decides
 * between sending the visitor to the login page, to WeChat OAuth, or letting the request through.
 * The other two hooks do nothing.
 */
package com.telmedor.ws.system;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IWConfigService;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 检查是否禁止注册Filter拦截器
 */
public class AllowRegistrationFilter implements HandlerInterceptor {

    @Autowired
    IWConfigService iwConfigService;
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
        String backurl = request.getScheme() + "://" + request.getServerName() + ((request.getServerPort() == 80) ? "" : ":" + request.getServerPort()) + request.getRequestURI();
        String query = request.getQueryString();
        if (query != null && !"".equals(query)) {
            backurl = backurl + "?" + query;
        }
        //判断是否为预览页面，如果是预览,那么直接跳过
        if (backurl != null && query != null && backurl.indexOf("mall/microPage") > -1 && query.indexOf("ispre") > -1) {
            return true;
        }
        request.getSession().setAttribute("AllowUrl", backurl);
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        String allowregistration = (String) request.getSession().getAttribute("allowregistration");
        if (vip == null) {
            // Any non-null allowregistration value sends the visitor to login. This redirect is
            // not prefixed with the context path.
            if (allowregistration != null) {
                backurl = URLEncoder.encode(backurl, "UTF-8");
                response.sendRedirect("/mall/login.html?backurl=" + backurl);
                return false;
            }
            // Only the value "0" blocks anonymous visitors; any other value lets them through.
            String allowflag = iwConfigService.selectByPrimaryKey((short) 130).getItemvalue();
            if ("0".equals(allowflag)) {
                String ua = request.getHeader("user-agent");
                // WeChat browsers are recognised by MicroMessenger in the user agent and sent to
                // WeChat OAuth with state allowregistration. The app id comes from config item 6,
                // and the callback URL omits the port.
                if (ua != null && ua.indexOf("MicroMessenger") > -1) {
                    String oauthurl = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/OAuthController.do";
                    String appid = iwConfigService.selectByPrimaryKey((short) 6).getItemvalue();
                    String reurl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri=" + URLEncoder.encode(oauthurl) + "&response_type=code&scope=snsapi_base&state=allowregistration#wechat_redirect";
                    response.sendRedirect(reurl);
                    return false;
                } else {
                    // Other browsers go to login.html under the context path, with the encoded
                    // original URL as backurl.
                    backurl = URLEncoder.encode(backurl, "UTF-8");
                    String url = request.getSession().getServletContext().getContextPath();
                    response.sendRedirect(url + "/mall/login.html?backurl=" + backurl);
                    return false;
                }
            }
        }
        return true;
    }
}
