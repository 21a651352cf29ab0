/*
 * Handles one enterprise WeChat callback. It reads a shared ID from the config table, looks up the
 * application's token and key by agentid, parses the XML body, and passes its Encrypt field with
 * the query signature, timestamp and nonce to WXBizMsgCrypt.VerifyURL, then logs the decrypted
 * text.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WConfigcorpMapper;
import com.telmedor.ws.data.entity.WConfigcorp;
import com.telmedor.ws.data.entity.WConfigcorpExample;
import com.telmedor.ws.service.IQYWeiXinCoreService;
import com.telmedor.ws.util.MessageUtil;
import com.telmedor.ws.util.WXBizMsgCrypt;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 企业微信应用的回调消息：按应用（agentid）的 token、EncodingAESKey 和企业 ID 校验签名并解密。
 * 应用不做被动回复，应答为空串。
 */
@Service("QYWeiXinCoreService")
public class QYWeiXinCoreService implements IQYWeiXinCoreService {
	static Logger logger = Logger.getLogger(QYWeiXinCoreService.class);

	@Autowired
	WConfigMapper wConfigMapper;
	@Autowired
	WConfigcorpMapper wConfigcorpMapper;

	@Override
	public String processRequest(HttpServletRequest request, String agentid) {
		try {
			// The trimmed value of config row 500 is the third WXBizMsgCrypt argument. A missing
			// row throws NullPointerException, which the catch below absorbs.
			String corpID = wConfigMapper.selectByPrimaryKey((short) 500).getItemvalue().trim();
			WConfigcorpExample example = new WConfigcorpExample();
			example.createCriteria().andAppidEqualTo(agentid);
			List<WConfigcorp> list = wConfigcorpMapper.selectByExample(example);
			// An unknown agentid ends here before the body is read; when several rows match, the
			// first one is used.
			if (list.size() == 0) {
				return "";
			}
			WXBizMsgCrypt pc = new WXBizMsgCrypt(list.get(0).getTeken().trim(), list.get(0).getIdkey().trim(), corpID);
			// 消息体的 Encrypt 与回调验证的 echostr 同样签名、加密
			Map<String, String> requestMap = MessageUtil.parseXml(request);
			String xml = pc.VerifyURL(request.getParameter("msg_signature"), request.getParameter("timestamp"),
					request.getParameter("nonce"), requestMap.get("Encrypt"));
			logger.debug("企业微信消息：" + xml);
		} catch (Exception e) {
			// Failures are only printed, so the caller gets the same empty reply as on success.
			e.printStackTrace();
		}
		return "";
	}
}
