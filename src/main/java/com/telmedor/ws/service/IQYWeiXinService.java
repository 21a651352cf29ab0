package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Token;

import java.util.Map;
import java.util.SortedMap;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IQYWeiXinService {
	public Token getAccessToken();

	public JSONObject CreateQYWeixinMenu();

	public JSONObject getuserinfo(String code);

	public JSONObject convert_to_openid(String qyuserid);

	public JSONObject convert_to_userid(String openId);

	public JSONObject getuser(String qyuserId);

	public String qyticket();

	public JSONObject qysendmsg(String qyuserid, String text, String openId);
	
	public JSONObject qyvisitorsendmsg(String qyuserid, String text, String openId);

	/**
	 * Visitor calls have their own token getter, separate from getAccessToken.
	 */
	public Token getVisitorAccessToken();

	/**
	 * 获取访客详情
	 * 
	 * @param openId
	 * @return
	 */
	JSONObject getVisitoruser(String openId);

	/**
	 * 创建群聊
	 */
	public JSONObject creatchat(String owner_qyuserid, String groupName, String vipPic, String storeId);

	/**
	 * 企业支付
	 * 
	 * @param request
	 */
	public Map<String, String> paywwsptrans2pocket(HttpServletRequest request, String openId, Integer amount,
			String description, String mac);

	/**
	 * Parameters come sorted by key through the SortedMap. isWx is a boxed Boolean, so it may be
	 * null.
	 */
	public String createSign(SortedMap<String, String> packageParams, String patrnerKey, String signType, Boolean isWx);
}
