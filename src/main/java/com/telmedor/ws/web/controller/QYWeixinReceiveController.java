/*
 * Serves the callback URL of each WeChat Work application, with the application chosen by agentid
 * in the path. On a GET, the corp ID from config key 500 and the token and AES key from the
 * corp-config row whose appid equals agentid feed WXBizMsgCrypt. That object checks the signature
 * and decrypts echostr. On a POST, the request goes to IQYWeiXinCoreService.processRequest, and
 * its reply is written back unchanged.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigcorp;
import com.telmedor.ws.data.entity.WConfigcorpExample;
import com.telmedor.ws.service.IQYWeiXinCoreService;
import com.telmedor.ws.service.IWConfigCorpService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWechatService;
import com.telmedor.ws.util.WXBizMsgCrypt;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/qywxreceive")
public class QYWeixinReceiveController extends HttpServlet{

	/**
	 * Declared because HttpServlet is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	@Autowired
	IQYWeiXinCoreService iqyWeiXinCoreService;
	@Autowired
	IWechatService iWechatService; 
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IWConfigCorpService iwConfigCorpService;
	
	/**
	 * 企业微信回调URL验证(验证服务)：
	 * 按应用配置的token和encodingAesKey校验签名并解密echostr，返回解密结果；校验失败时返回空内容。
	 */
	@RequestMapping(value = "/{agentid}/receive",method = RequestMethod.GET)
	public void getreceive(HttpServletRequest request, HttpServletResponse response,@PathVariable String agentid) throws ServletException, IOException {
		String msg_signature = request.getParameter("msg_signature");
		String timestamp = request.getParameter("timestamp");
		String nonce = request.getParameter("nonce");
		String echostr = request.getParameter("echostr");

		response.setContentType("text/plain;charset=UTF-8");
		PrintWriter out = response.getWriter();
		// Key 500 is read with no null check, so that row must exist; its value is trimmed to give
		// the corp ID.
		WConfig wConfig  = iwConfigService.selectByPrimaryKey((short)500);
		String corpID = wConfig.getItemvalue().trim();
		String token = "";
		String encodingAesKey = "";
		WConfigcorpExample wConfigcorpExample = new WConfigcorpExample();
		wConfigcorpExample.createCriteria().andAppidEqualTo(agentid);
		List<WConfigcorp> wConfigcorpslist = iwConfigCorpService.selectByExample(wConfigcorpExample);
		// With no matching row the token and key stay empty; with several, the first row returned
		// is used.
		if(wConfigcorpslist!=null && wConfigcorpslist.size()>0)
		{
			token = wConfigcorpslist.get(0).getTeken().trim();
			encodingAesKey = wConfigcorpslist.get(0).getIdkey().trim();
		}

		try {
			WXBizMsgCrypt pc = new WXBizMsgCrypt(token,encodingAesKey,corpID);
			echostr = pc.VerifyURL(msg_signature, timestamp, nonce, echostr);
		} catch (Exception e) { 
			e.printStackTrace();
			echostr = "";
		}

		// The reply is the decrypted echostr when verification succeeds, otherwise an empty
		// body.
		out.print(echostr);
		// The writer is closed after the single print, so nothing more can be added to the reply.
		out.close();
		out = null;
	}
	
	/**
	 * 验证成功之后，微信服务器会将用户发送的消息即时地通过POST请求转发到填写的“服务器地址”(即URL)中，
	 */
	@RequestMapping(value = "/{agentid}/receive",method = RequestMethod.POST)
	public void postreceive(HttpServletRequest request, HttpServletResponse response,@PathVariable String agentid) throws ServletException, IOException {
		// Set before processRequest reads the request, because a request encoding only affects
		// parameters read after it is set. The response encoding covers the reply text.
		request.setCharacterEncoding("UTF-8");
		response.setCharacterEncoding("UTF-8");
		String respMessage = iqyWeiXinCoreService.processRequest(request,agentid);
		
		// 响应消息  
        PrintWriter out = response.getWriter();  
        out.print(respMessage); 
        out.close();
	}
	 
}
