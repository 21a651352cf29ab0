/*
 * Serves the WeChat server-address endpoint. A GET is answered with echostr only when
 * IWechatService accepts the signature, timestamp and nonce. A POST is handed whole to
 * CoreService, and the text it returns is written as the reply.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.service.IWechatService;
import com.telmedor.ws.service.impl.CoreService;
import java.io.IOException;
import java.io.PrintWriter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 公众号服务器地址：微信的验证请求和用户消息、事件从这里交给 CoreService
 */
@Controller
@RequestMapping("/wxreceive")
public class WeixinReceiveController {

	@Autowired
	IWechatService iWechatService;
	@Autowired
	CoreService coreService;

	/**
	 * 服务器地址验证：签名正确时原样返回echostr
	 */
	@RequestMapping(method = RequestMethod.GET)
	public void getreceive(HttpServletRequest request, HttpServletResponse response) throws IOException {
		PrintWriter out = response.getWriter();
		// A failed check leaves the response body empty.
		if (iWechatService.checkSignature(request.getParameter("signature"), request.getParameter("timestamp"), request.getParameter("nonce"))) {
			out.print(request.getParameter("echostr"));
		}
		out.close();
	}

	/**
	 * 用户消息、事件：CoreService处理后返回回复的XML
	 */
	@RequestMapping(method = RequestMethod.POST)
	public void postreceive(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The request charset must be set before CoreService reads the body, and the response
		// charset before getWriter, or the writer uses the container default.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		out.print(coreService.processRequest(request));
		out.close();
	}
}
