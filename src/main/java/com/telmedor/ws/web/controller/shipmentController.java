/*
 * Serves the shipment settings page and its save action. The page handler loads every WShipment
 * row together with the operation ids the session user's role holds under right id 505. The save
 * action takes a JSON array of key–value maps, requires a session user, and hands the list with
 * the user's userno to IWShipmentService, reporting the result through JsonMessage code "1" or
 * "0".
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WShipment;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWShipmentService;
import com.telmedor.ws.service.impl.RoleRightService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
*
*
*	Class Name: shipmentController
*	Description: 物流Controller
*
**/
@Controller
@RequestMapping("/ship")
public class shipmentController {

    @Autowired
    IWShipmentService shipmentService;
    @Autowired
    RoleRightService rightservice;

    /**
     * 跳转到系统设置物流设置页面
     *@param		request
     *@return	ModelAndView
     */
    @RequestMapping("/shipment")
    public ModelAndView shipment(HttpServletRequest request) {
        Map<String,Object> map = new HashMap<String,Object>();
        // A null example selects every shipment row.
        List<WShipment> shipment = shipmentService.selectByExample(null);
        map.put("shipment",shipment);
        WUser user = (WUser) request.getSession().getAttribute("user");
        // Operation ids under right id 505 decide which buttons the view shows.
        List<String> rights =rightservice.selectOperatingID(user.getRoleid(), 505);
        map.put("rights",rights);
        return new ModelAndView("ship/shipment",map);
    }

    /**
     * 插入和更新物流信息
     *@param		request
     *@param		map
     *@return	json
     */
    @RequestMapping("/saveshipment")
    @ResponseBody
    public JsonMessage saveshopad(HttpServletRequest request,@RequestBody List<HashMap<String,Object>> map){
        // The body is a list of untyped maps, so which keys are read and how they become shipment
        // rows is decided by the service.
        JsonMessage jsonMessage = new JsonMessage();
        try{
            WUser user = (WUser) request.getSession().getAttribute("user");
            if(user==null){
                jsonMessage.setCode("0");
                jsonMessage.setMessage("请登录！");
                return jsonMessage;
            }
            // The whole list is saved in one call, stamped with the user's userno.
            shipmentService.saveshipment(map,user.getUserno());
            jsonMessage.setCode("1");
            jsonMessage.setMessage("提交成功！");
        }catch (Exception ee){
            jsonMessage.setCode("0");
            // The exception's own message is returned as the error text.
            jsonMessage.setMessage(ee.getMessage());
        }
        return jsonMessage;
    }


}
