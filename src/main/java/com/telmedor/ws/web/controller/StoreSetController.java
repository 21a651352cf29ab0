/*
 * Lets a logged-in distributor view and update its own store profile. store loads the WDistributer
 * whose key is the session vip's id and renders it. saveSet binds request fields into a
 * WDistributer, decodes its text fields, stamps the session vip id and saves only the non-null
 * fields. Both handlers require the session attribute "vip".
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.util.Common;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 门店设置
 */
@RequestMapping("/storeset")
@Controller
public class StoreSetController {

    @Autowired
    IWDistributerService iwDistributerService;

    //门店资料设置
    @RequestMapping("/store")
    public ModelAndView store(HttpServletRequest request){
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        //门店资料
        WDistributer wDistributer =iwDistributerService.selectByPrimaryKey(vip.getVipid());
        Map<String, Object> map = new HashMap<>();
        map.put("distributer",wDistributer);
        return new ModelAndView("vipSales/storeSet", map);
    }
    //设置门店资料
    @RequestMapping("/saveSet")
    @ResponseBody
    public String saveSet(HttpServletRequest request, WDistributer wDistributer){
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        // Shop name, bank and holder name arrive escaped and are decoded with Common.unescape;
        // null or empty values are left as they are.
        if(wDistributer.getShopname()!=null&&!wDistributer.getShopname().equals("")){
            wDistributer.setShopname(Common.unescape(wDistributer.getShopname()));
        }
        if(wDistributer.getVipbank()!=null&&!wDistributer.getVipbank().equals("")){
            wDistributer.setVipbank(Common.unescape(wDistributer.getVipbank()));
        }
        if(wDistributer.getHoldname()!=null&&!wDistributer.getHoldname().equals("")){
            wDistributer.setHoldname(Common.unescape(wDistributer.getHoldname()));
        }
        // The vip id always comes from the session, overriding any value bound from the request.
        wDistributer.setVip(vip.getVipid());
        String result="success";
        try{
            iwDistributerService.updateByPrimaryKeySelective(wDistributer);
            // Runs only after a successful update, so the session shop name never reflects a
            // failed save.
            if(wDistributer.getShopname()!=null){
                request.getSession().setAttribute("shopname",wDistributer.getShopname());
            }
        }catch (Exception e){
            e.printStackTrace();
            result="fail";
        }
        // Serialised as a JSON string literal, so the body is the quoted word success or fail.
        return JSON.toJSONString(result);
    }
}
