/*
 * Exposes three /efast endpoints that delegate to IBaisonApiService. One renders the
 * customPage/throw view with an empty model. One returns the service's listdata map, and one
 * forwards an orderid parameter to throworder. Both JSON endpoints always report code "1" and do
 * not catch service exceptions, so those reach the framework instead of the JsonMessage.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.api.IBaisonApiService;
import com.telmedor.ws.data.entity.JsonMessage;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/efast")
public class EFastController {
	@Autowired
    IBaisonApiService iBaisonApiService;
	 
	@RequestMapping("/throw")
	public ModelAndView send(HttpServletRequest request) {
		HashMap<String, Object> map = new HashMap<>();
		return new ModelAndView("customPage/throw", map);
	}
	
	@RequestMapping("/listdata")
	@ResponseBody
	public JsonMessage listdata(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		HashMap<String, Object> listdata= iBaisonApiService.listdata();
		jsonMessage.setCode("1");
		jsonMessage.setData(listdata);
		return jsonMessage;
	}
	
	@RequestMapping("/throworder")
	@ResponseBody
	public JsonMessage throworder(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		
		String orderid=request.getParameter("orderid");
		// orderid is passed through as read, so a request without it reaches the service as null.
		iBaisonApiService.throworder(orderid);
		jsonMessage.setCode("1");
		jsonMessage.setData("");
		return jsonMessage;
	}


}
