/*
 * Interceptor that records user actions as WActionpv rows before the handler runs. The action is
 * chosen by substrings of the servlet path. preHandle always returns true, so recording never
 * blocks a request.
 */
package com.telmedor.ws.system;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WActionpv;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IWActionPvService;
import com.telmedor.ws.util.IPAddress;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * PV拦截器
 */
public class PVFilter implements HandlerInterceptor {

    @Autowired
    IWActionPvService   iwActionPvService;
    @Autowired
    IBaseService        iBaseService;

    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object arg2, Exception arg3)
            throws Exception {
    }

    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object arg2, ModelAndView arg3)
            throws Exception {
    }
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object arg2) throws Exception {
        try {
            Vip vip = (Vip) request.getSession().getAttribute("vip");
            String goodsid = request.getParameter("goodsid");
            String 	ServletPath = request.getServletPath();
            WActionpv wActionpv = new WActionpv();
            wActionpv.setGoodsid(goodsid);
            wActionpv.setControllerurl(ServletPath);
            wActionpv.setClicktime(new Date());
            String ip =IPAddress.getRemoteIP(request);
            // The checks are independent substring tests. A path matching several of them inserts
            // one row for each, reusing the same object with vipid and action overwritten.
            // savetocart is not a substring of savetofcart, so those two never both match.
            if (ServletPath.indexOf("zan") > -1 && vip != null) {
                wActionpv.setVipid(vip.getVipid());
                wActionpv.setActionname("点赞");
                iwActionPvService.insertSelective(wActionpv);
            }
            if (ServletPath.indexOf("share") > -1) {
                // Shares are recorded for anonymous visitors too, with the client IP stored in
                // place of a vip id. Every other action is recorded only for a logged-in vip.
                wActionpv.setVipid(vip == null ? ip : vip.getVipid());
                wActionpv.setActionname("分享");
                iwActionPvService.insertSelective(wActionpv);
            }
            if (ServletPath.indexOf("collect") > -1 && vip != null) {
                wActionpv.setVipid(vip.getVipid());
                wActionpv.setActionname("收藏");
                iwActionPvService.insertSelective(wActionpv);
            }
            if (ServletPath.indexOf("savetofcart") > -1 && vip != null) {
                wActionpv.setVipid(vip.getVipid());
                wActionpv.setActionname("预约");
                iwActionPvService.insertSelective(wActionpv);
            }
            if (ServletPath.indexOf("savetocart") > -1 && vip != null) {
                wActionpv.setVipid(vip.getVipid());
                wActionpv.setActionname("加入购物车");
                iwActionPvService.insertSelective(wActionpv);
            }
            if (ServletPath.indexOf("oncegobuy") > -1 && vip != null) {
                wActionpv.setVipid(vip.getVipid());
                wActionpv.setActionname("立即购买");
                iwActionPvService.insertSelective(wActionpv);
            }
        } catch (Exception e) {
            // Any failure, including in the inserts, is only printed, and the request still
            // proceeds.
            e.printStackTrace();
        }
        return true;
    }




}
