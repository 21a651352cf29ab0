/*
 * Serves the face-pass pages. A no-cache snapshot page is built from the service's entry
 * configuration, and a JSON snapshot list is keyed by the logged-in employee's department. A VIP
 * search page supports binding a captured image, and two endpoints hand the raw request to the
 * service. The getSnapList and snapBindVip handlers need an "employee" attribute in the session,
 * since they call getters on it directly.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.service.IFacePassService;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/facepass")
public class FacePassController {

	@Autowired
	IFacePassService iFacePassService;

	@RequestMapping("/snapList")
	public ModelAndView snapList(HttpServletRequest request, HttpServletResponse response) {

	    // The three headers together stop browsers and proxies from caching the page, so each
	    // visit loads the entry configuration again.
	    response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
        HashMap<String, Object> map = iFacePassService.enterConfig();
		return new ModelAndView("facepass/snaplist", map);
	}

    @RequestMapping(value = "/getSnapList", produces = "text/html;charset=UTF-8;")
	@ResponseBody
	public String getSnapList(HttpServletRequest request) {
        Employee employee = (Employee) request.getSession().getAttribute("employee");
        // The department id is the key here, while getVipList below is keyed by the employee id.
        HashMap<String, Object> map = iFacePassService.getVipSnapList(employee.getDepartmentid());
		return JSON.toJSONString(map);
	}

	@RequestMapping("/snapBindVip")
	public ModelAndView snapBindVip(HttpServletRequest request) {
        Employee employee = (Employee) request.getSession().getAttribute("employee");
        String keywords = request.getParameter("keywords");
        String imagePath= request.getParameter("imagePath");
        List<?> vips = iFacePassService.getVipList(employee.getEmployeeid(), keywords);
        HashMap<String, Object> map = new HashMap<>();

        // keywords and imagePath go into the model unchanged, so the view can redisplay the search
        // and keep the chosen capture.
        map.put("keywords", keywords);
        map.put("vips", vips);
        map.put("imagePath", imagePath);
		return new ModelAndView("facepass/bindvip", map);
	}

    @RequestMapping("/bindingVip")
    @ResponseBody
    public String bindingVip(HttpServletRequest request) {
        String result = "";
        try {
            // The service's own result string is returned as is; any exception from it is reduced
            // to the plain string "fail".
            result = iFacePassService.addVipByCaptureList(request);
        } catch (Exception e) {
            result = "fail";
            e.printStackTrace();
        }
        return result;
    }

    @RequestMapping("/pushVip")
    @ResponseBody
    public void pushVip(HttpServletRequest request) {
        // The method itself writes nothing back, and exceptions from the service propagate to the
        // framework.
        iFacePassService.pushVip(request);
    }

}
