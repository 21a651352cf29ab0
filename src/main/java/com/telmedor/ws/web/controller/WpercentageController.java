/*
 * Admin endpoints for percentage settings: a page that lists the stored WPercentage rows together
 * with the current role's operation rights, a JSON save of a submitted list, and a delete by id.
 * The save and delete handlers answer with a JsonMessage whose code is "1" on success and "0" when
 * no user is in session or the service throws, the failure carrying the exception message.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WPercentage;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWPercentageService;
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

@Controller
@RequestMapping("wpercentage")
public class WpercentageController {
    @Autowired
    IWPercentageService percentageService;

    @Autowired
    RoleRightService rightservice;
    @RequestMapping("/showwpercentage")
    public ModelAndView rechargeset(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Passes no criteria, so the service decides which rows a null example returns.
        List<WPercentage> wpercentagelist = percentageService.selectByExample(null);
        map.put("wpercentagelist",wpercentagelist);
        WUser user = (WUser) request.getSession().getAttribute("user");
        // The rights are looked up for the session user's role and the fixed id 412; user is
        // dereferenced without a null check, so this page needs a logged-in user.
        List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 412);
        map.put("rights", rights);
        return new ModelAndView("wpercentage/wpercentage", map);
    }
    @RequestMapping("/savepercentage")
    @ResponseBody
    public JsonMessage savepercentage(HttpServletRequest request, @RequestBody List<WPercentage> percentages) {
        JsonMessage jsonMessage = new JsonMessage();
        try {
            WUser user = (WUser) request.getSession().getAttribute("user");
            // The login check comes first, so nothing is saved without a user in session.
            if (user == null) {
                jsonMessage.setCode("0");
                jsonMessage.setMessage("请登录！");
                return jsonMessage;
            }
            // The whole list goes to one service call together with the saving user's number.
            percentageService.saveRechargeset(percentages, user.getUserno());
            jsonMessage.setCode("1");
            jsonMessage.setMessage("提交成功！");
        } catch (Exception ee) {
            jsonMessage.setCode("0");
            // The exception message is returned to the client as is.
            jsonMessage.setMessage(ee.getMessage());
        }
        return jsonMessage;
    }
    @RequestMapping("/delwpercentage")
    @ResponseBody
    public JsonMessage delrechargeset(HttpServletRequest request) {
        JsonMessage jsonMessage = new JsonMessage();
        try {
            // The id is passed to the service as the raw parameter string, unparsed.
            String percentageid = request.getParameter("percentageid");
            WUser user = (WUser) request.getSession().getAttribute("user");
            if (user == null) {
                jsonMessage.setCode("0");
                jsonMessage.setMessage("请登录！");
                return jsonMessage;
            }
            percentageService.delRechargeset(percentageid);
            jsonMessage.setCode("1");
            jsonMessage.setMessage("删除成功！");
        } catch (Exception ee) {
            jsonMessage.setCode("0");
            // The failure text is the fixed prefix followed by the exception message.
            jsonMessage.setMessage("删除失败！" + ee.getMessage());
        }
        return jsonMessage;
    }
}
