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

	public JSONObject qysendmsg(String qyuserid, String agentid, String content);
	
	public JSONObject qyvisitorsendmsg(String qyuserid, String agentid, String content);

	/**
	 * Visitor calls have their own token getter, separate from getAccessToken.
	 */
	public Token getVisitorAccessToken();

	/**
	 * 获取访客详情
	 * 
	 * @param userid
	 * @return
	 */
	JSONObject getVisitoruser(String userid);

	/**
	 * 创建群聊
	 */
	public JSONObject creatchat(String chatid, String groupName, String owner, String userlist);

	/**
	 * 企业支付
	 * 
	 * @param request
	 */
	public Map<String, String> paywwsptrans2pocket(HttpServletRequest request, String spbill_create_ip, Integer amount,
			String partner_trade_no, String openid);

	/**
	 * Parameters come sorted by key through the SortedMap. qywx_flag is a boxed Boolean, so it may be
	 * null.
	 */
	public String createSign(SortedMap<String, String> packageParams, String secret, String key, Boolean qywx_flag);
}
