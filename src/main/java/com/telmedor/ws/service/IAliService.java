package com.telmedor.ws.service;

import java.math.BigDecimal;
import java.util.Map;

public interface IAliService {
	String getRequestToken(String responseText, String sign_type) throws Exception;

	// 同步&异步通知签名验证 （服务端  只有异步通知 true）
	boolean getSignVeryfy(Map<String, String> Params, String sign, boolean isSort);

	// 同步通知，页面跳转返回页
	boolean verifyReturn(Map<String, String> Params);

	// 异步通知签名验证 服务器异步通知页面
	String verifyResponse(String notifyId);

	boolean verifyNotify(Map<String, String> AliParams) throws Exception;

	String buildRequestMysign(Map<String, String> sPara,String sign_type);
	
	/**
	 * The refund amount is a BigDecimal.
	 */
	String AliRefund(String alpayNo,BigDecimal refundmoney,String reason);
}
