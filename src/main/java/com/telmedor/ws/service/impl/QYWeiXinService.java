/*
 * Talks to the enterprise WeChat HTTP API and to a merchant transfer endpoint, using rows of the
 * WConfig table both as settings and as a small cache. getAccessToken and getVisitorAccessToken
 * fetch a token with a shared corp ID and one of two secrets, store it in a config row with its
 * fetch time, and reuse it for 1800 seconds. qyticket caches a jsapi ticket the same way for 7000
 * seconds, on top of the main token. The menu, user, message and chat methods each take a token
 * from one of these two, put it into a URL, send it through CommonUtil.httpsRequest and return the
 * parsed reply, or null on any exception. paywwsptrans2pocket builds a twice-signed XML request
 * with createSign, sends it through ClientCustomSSL and flattens the XML reply into a map.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Token;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.service.IQYWeiXinService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.util.ClientCustomSSL;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.MD5Util;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean under the explicit name QYWeiXinService, so lookups by name must use
 * that exact string.
 */
@Service("QYWeiXinService")
public class QYWeiXinService implements IQYWeiXinService {

	/**
	 * 配置项Service
	 */
		@Autowired
		IWConfigService iwConfigService;
		/**
		 * 系统日志的Dao
		 */
		@Autowired
		SysLogMapper sysLogMapper;

		/**
		 * Returns a Token built from config row 502 while that row is under 1800 seconds old, and
		 * from a fresh gettoken call otherwise. If the call returns null, the result is an empty
		 * Token whose access token is null. If the reply lacks access_token or expires_in, the
		 * result is null and the raw reply is logged. Callers that dereference the result fail
		 * inside their own try blocks and return null.
		 */
		@Override
		public Token getAccessToken() {
			// 企业号凭证获取（GET）
			String token_url = "https://qyapi.weixin.qq.com/cgi-bin/gettoken?corpid=CORPID&corpsecret=CORPSECRECT";
			Token token = new Token();
			// Row 502 holds the cached token and its Modified time. Without that row the method
			// still returns a token, but nothing is stored, so every call goes to the network.
			WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 502);// 缓存的企业号AccessToken,有效期按1800秒计
			Date date = new Date();
			// Example: a token stored 1799 seconds ago is reused, while at 1800 seconds the
			// integer division gives 1800 and a new token is fetched. An empty value or a missing
			// timestamp also forces a refresh.
			if (wConfig == null || wConfig.getItemvalue() == null || "".equals(wConfig.getItemvalue()) || wConfig.getModified() == null || "".equals(wConfig.getModified()) || (date.getTime() - wConfig.getModified().getTime()) / 1000 >= 1800) {			
			// 企业号ID
			
			List<Short> list = new ArrayList<Short>();
			list.add((short) 500);
			list.add((short) 501);

			WConfigExample wConfigExample = new WConfigExample();
				wConfigExample.createCriteria().andConfigidIn(list);
				// Ascending ConfigID order is what makes get(0) row 500 and get(1) row 501. Both
				// rows must exist, because get(1) on a shorter list throws
				// IndexOutOfBoundsException outside any try block here.
				wConfigExample.setOrderByClause(" ConfigID ASC");
				List<WConfig> wConfigslist = iwConfigService.selectByExample(wConfigExample);// 500为企业号ID,501为密钥
				String corpid = wConfigslist.get(0).getItemvalue().trim();
				// 企业密钥（通讯录管理Secret）
				String corpsecret = wConfigslist.get(1).getItemvalue().trim();
				// String.replace swaps the placeholders literally, so CORPID and CORPSECRECT must
				// be spelled exactly as in the template above.
				String requestUrl = token_url.replace("CORPID", corpid).replace("CORPSECRECT", corpsecret);
				// 发起GET请求获取凭证
				JSONObject jsonObject = CommonUtil.httpsRequest(requestUrl, "GET", null);
	
				if (null != jsonObject) {
					try {
						// 赋值
						token = new Token();
						// json-lib's getString and getInt throw JSONException when the key is
						// absent, which sends an error reply into the catch branch below.
						token.setAccessToken(jsonObject.getString("access_token"));
						token.setExpiresIn(jsonObject.getInt("expires_in"));
						// When row 502 exists, the new token and the current time are written back
						// to it. Later calls within 1800 seconds reuse it, whatever expires_in returned.
						if (wConfig != null) {
							wConfig.setItemvalue(jsonObject.getString("access_token"));
							wConfig.setModified(date);
							iwConfigService.updateByPrimaryKeySelective(wConfig);
						}
					} catch (JSONException e) {
						// 获取token失败
						token = null;
						SysLog sysLog = new SysLog();
						// The whole reply goes into the log memo, so the API's error code and
						// message can be read from the log row later.
						sysLog.setMemo(jsonObject.toString());
						sysLog.setModelname("获取企业号AccessToken失败");
						sysLog.setTime(date);
						sysLogMapper.insertSelective(sysLog);
					}
				}
			}else{
				// On a cache hit only the token string is set and expiresIn stays unset, so
				// callers should rely only on getAccessToken().
				token.setAccessToken(wConfig.getItemvalue());
			}
			return token;
		}
		
		
		/**
		 * Follows the same flow as getAccessToken, but caches in row 504 and uses the secret from
		 * row 505, so the two tokens refresh independently. Its failure log uses the same module
		 * name as the main token, so log rows do not show which token failed.
		 */
		@Override
		public Token getVisitorAccessToken() {
			// 企业号凭证获取（GET）
			String token_url = "https://qyapi.weixin.qq.com/cgi-bin/gettoken?corpid=CORPID&corpsecret=CORPSECRECT";
			Token token = new Token();
			WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 504);// 缓存的访客AccessToken,有效期按1800秒计
			Date date = new Date();
			if (wConfig == null || wConfig.getItemvalue() == null || "".equals(wConfig.getItemvalue()) || wConfig.getModified() == null || "".equals(wConfig.getModified()) || (date.getTime() - wConfig.getModified().getTime()) / 1000 >= 1800) {			
			// 企业号ID
			
			List<Short> list = new ArrayList<Short>();
			list.add((short) 500);
			list.add((short) 505);

			WConfigExample wConfigExample = new WConfigExample();
				wConfigExample.createCriteria().andConfigidIn(list);
				wConfigExample.setOrderByClause(" ConfigID ASC");
				// Because 500 sorts before 505, get(1) is the row 505 secret here. Both rows must
				// exist for the same reason as in getAccessToken.
				List<WConfig> wConfigslist = iwConfigService.selectByExample(wConfigExample);// 500为企业号ID,505为访客密钥
				String corpid = wConfigslist.get(0).getItemvalue().trim();
				// 访客企业密钥
				String corpsecret = wConfigslist.get(1).getItemvalue().trim();
				String requestUrl = token_url.replace("CORPID", corpid).replace("CORPSECRECT", corpsecret);
				// 发起GET请求获取凭证
				JSONObject jsonObject = CommonUtil.httpsRequest(requestUrl, "GET", null);
	
				if (null != jsonObject) {
					try {
						// 赋值
						token = new Token();
						token.setAccessToken(jsonObject.getString("access_token"));
						token.setExpiresIn(jsonObject.getInt("expires_in"));
						if (wConfig != null) {
							wConfig.setItemvalue(jsonObject.getString("access_token"));
							wConfig.setModified(date);
							iwConfigService.updateByPrimaryKeySelective(wConfig);
						}
					} catch (JSONException e) {
						// 获取token失败
						token = null;
						SysLog sysLog = new SysLog();
						sysLog.setMemo(jsonObject.toString());
						sysLog.setModelname("获取企业号AccessToken失败");
						sysLog.setTime(date);
						sysLogMapper.insertSelective(sysLog);
					}
				}
			}else{
				token.setAccessToken(wConfig.getItemvalue());
			}
			return token;
		}

		/**
		 * Posts one fixed menu to the agent whose ID is in row 503: a single parent button holding
		 * two view entries and one click entry. Returns the API reply, or null if anything throws,
		 * including a missing row 503 or a token whose value is null.
		 */
		@Override
		public JSONObject CreateQYWeixinMenu() {
			JSONObject jsonObject = new JSONObject(); // 请求结果
			try {
				String createqyweixinmenuapi = "https://qyapi.weixin.qq.com/cgi-bin/menu/create?access_token=ACCESS_TOKEN&agentid=AGENTID";
				// 员工中心url
				String employeecenterurl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_APPID&redirect_uri=http%3a%2f%2fportal.example%2fOAuthController.do&response_type=code&scope=snsapi_base&state=guidemast#wechat_redirect";
				
				String qyoauthurl = "http://portal.example/qyoauth/menunotify.html";
				String qyoauthapi = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_QY_APPID&redirect_uri=REDIRECT_URI&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect";
				// Only this callback address is URL-encoded before it becomes redirect_uri. The
				// staff-center link above already carries an encoded redirect_uri in its literal.
				qyoauthapi = qyoauthapi.replace("REDIRECT_URI", URLEncoder.encode(qyoauthurl));
				
				
				// The menu JSON is assembled by concatenation, so both URLs go in as they are and
				// must not contain double quotes.
				String menujson = "{\"button\":[{\"name\":\"导购菜单\",\"sub_button\":[{\"type\":\"view\",\"name\":\"[握手]导购中心\",\"url\":\""+employeecenterurl+"\"},{\"type\":\"view\",\"name\":\"测试\",\"url\":\""+qyoauthapi+"\"},{\"type\":\"click\",\"name\":\"[强]赞一下\",\"key\":\"V0001_GOOD\"}]}]}";
				// A null row makes getItemvalue throw NullPointerException, which the catch below
				// turns into a null result.
				String agentid = iwConfigService.selectByPrimaryKey((short) 503).getItemvalue();
				Token token = this.getAccessToken();
				createqyweixinmenuapi = createqyweixinmenuapi.replace("ACCESS_TOKEN", token.getAccessToken()).replace("AGENTID", agentid);
				// post请求创建菜单
				jsonObject = CommonUtil.httpsRequest(createqyweixinmenuapi, "POST", menujson);
			} catch (Exception e) {
				e.printStackTrace();
				jsonObject = null;
			}
			return jsonObject;
		}

		/**
		 * Exchanges an OAuth code for the caller's identity, using the main token. A null code or
		 * null token value makes String.replace throw, and the method then returns null.
		 */
		@Override
		public JSONObject getuserinfo(String code) {
			JSONObject jsonObject = new JSONObject(); // 请求结果
			try {
				String geturl = "https://qyapi.weixin.qq.com/cgi-bin/user/getuserinfo?access_token=ACCESS_TOKEN&code=CODE";
				Token token = this.getAccessToken();
				geturl = geturl.replace("CODE", code).replace("ACCESS_TOKEN", token.getAccessToken());
				// get请求获取用户信息
				jsonObject = CommonUtil.httpsRequest(geturl, "GET", null);
			} catch (Exception e) {
				e.printStackTrace();
				jsonObject = null;
			}
			return jsonObject;
		}

		@Override
		public JSONObject convert_to_openid(String userid) {
			JSONObject jsonObject = new JSONObject(); // 请求结果
			try {
				String posturl = "https://qyapi.weixin.qq.com/cgi-bin/user/convert_to_openid?access_token=ACCESS_TOKEN";
				Token token = this.getAccessToken();
				posturl = posturl.replace("ACCESS_TOKEN", token.getAccessToken());
				// POST数据json
				String postjson = "{\"userid\":" + JSONUtils.quote(userid) + "}";
				// post请求转换openid
				jsonObject = CommonUtil.httpsRequest(posturl, "POST", postjson);
			} catch (Exception e) {
				e.printStackTrace();
				jsonObject = null;
			}
			return jsonObject;
		}

		/**
		 * Mirrors convert_to_openid in the other direction: it posts an openid and returns the
		 * reply carrying the matching userid.
		 */
		@Override
		public JSONObject convert_to_userid(String openid) {
			JSONObject jsonObject = new JSONObject(); // 请求结果
			try {
				String posturl = "https://qyapi.weixin.qq.com/cgi-bin/user/convert_to_userid?access_token=ACCESS_TOKEN";
				Token token = this.getAccessToken();
				posturl = posturl.replace("ACCESS_TOKEN", token.getAccessToken());
				// POST数据json
				String postjson = "{\"openid\":" + JSONUtils.quote(openid) + "}";
				// post请求转换userid
				jsonObject = CommonUtil.httpsRequest(posturl, "POST", postjson);
			} catch (Exception e) {
				e.printStackTrace();
				jsonObject = null;
			}
			return jsonObject;
		}

		/**
		 * Reads one member's details with the main token. The userid is placed into the query
		 * string exactly as given.
		 */
		@Override
		public JSONObject getuser(String userid) {
			JSONObject jsonObject = new JSONObject(); // 请求结果
			try {
				String geturl = "https://qyapi.weixin.qq.com/cgi-bin/user/get?access_token=ACCESS_TOKEN&userid=USERID";
				Token token = this.getAccessToken();
				geturl = geturl.replace("ACCESS_TOKEN", token.getAccessToken()).replace("USERID", userid);
				// get请求获取用户信息
				jsonObject = CommonUtil.httpsRequest(geturl, "GET", null);
			} catch (Exception e) {
				e.printStackTrace();
				jsonObject = null;
			}
			return jsonObject;
		}
		
		/**
		 * Identical to getuser except that the request is authorised with the visitor token from
		 * getVisitorAccessToken.
		 */
		@Override
		public JSONObject getVisitoruser(String userid) {
			JSONObject jsonObject = new JSONObject(); // 请求结果
			try {
				String geturl = "https://qyapi.weixin.qq.com/cgi-bin/user/get?access_token=ACCESS_TOKEN&userid=USERID";
				Token token = this.getVisitorAccessToken();
				geturl = geturl.replace("ACCESS_TOKEN", token.getAccessToken()).replace("USERID", userid);
				// get请求获取用户信息
				jsonObject = CommonUtil.httpsRequest(geturl, "GET", null);
			} catch (Exception e) {
				e.printStackTrace();
				jsonObject = null;
			}
			return jsonObject;
		}

		/**
		 * Returns the jsapi ticket from row 508 while it is under 7000 seconds old, and fetches a
		 * new one with the main token otherwise. Example: a ticket stored 6999 seconds ago is
		 * returned trimmed, while at 7000 seconds it is refetched. Returns null when no token is
		 * available, when the reply is null, or when the reply has no ticket field.
		 */
		@Override
		public String qyticket() {// 获得前端页面验证签名所需的ticket
			String ticket = null;
			WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 508);// 缓存的企业号jsapi_ticket,有效期按7000秒计
			Date date = new Date();
			if (wConfig == null || wConfig.getItemvalue() == null || wConfig.getItemvalue().equals("")
					|| wConfig.getModified() == null || wConfig.getModified().equals("")
					|| (date.getTime() - wConfig.getModified().getTime()) / 1000 >= 7000) {
				String ticket_url = "https://qyapi.weixin.qq.com/cgi-bin/get_jsapi_ticket?access_token=ACCESS_TOKEN";
				Token token = this.getAccessToken();
				// Covers both failure shapes of getAccessToken: a null Token after a bad reply,
				// and an empty Token when no reply came back.
				if (token == null || token.getAccessToken() == null) {
					return null;
				}
				String requestUrl = ticket_url.replace("ACCESS_TOKEN", token.getAccessToken());
				// 发起GET请求获取ticket
				JSONObject jsonObject = CommonUtil.httpsRequest(requestUrl, "GET", null);
				if (null != jsonObject) {
					try {
						ticket = jsonObject.getString("ticket");
						if (wConfig != null) {
							wConfig.setItemvalue(ticket);
							// Uses a fresh Date rather than the one read at the start, so the
							// 7000-second window counts from when the ticket arrived.
							wConfig.setModified(new Date());
							iwConfigService.updateByPrimaryKeySelective(wConfig);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ticket = null;// 获取ticket失败
						SysLog sysLog = new SysLog();
						sysLog.setMemo(jsonObject.toString());
						sysLog.setModelname("获取企业号jsapi_ticket失败");
						sysLog.setTime(date);
						sysLogMapper.insertSelective(sysLog);
					}
				}
			} else {
				// Only the cached path trims the value; a freshly fetched ticket is returned
				// exactly as the API sent it.
				ticket = wConfig.getItemvalue().trim();
			}
			return ticket;
		}
		
		/**
		 * Sends a text message to one user through the given agent, using the main token. agentid
		 * is written into the JSON without quotes, so it must be a numeric string for the body to
		 * parse.
		 */
		@Override
		public JSONObject qysendmsg(String userid, String agentid, String content) {
			JSONObject jsonObject = new JSONObject(); // 请求结果
			try {
				String posturl = "https://qyapi.weixin.qq.com/cgi-bin/message/send?access_token=ACCESS_TOKEN";
				Token token = this.getAccessToken();
				posturl = posturl.replace("ACCESS_TOKEN", token.getAccessToken());
				// POST数据json
				String postjson ="{\"touser\": "+ JSONUtils.quote(userid) +",\"msgtype\": \"text\",\"agentid\": " +agentid+",\"text\": {\"content\": "+ JSONUtils.quote(content) +"},\"safe\":\"0\"}";
				// post请求发送消息
				jsonObject = CommonUtil.httpsRequest(posturl, "POST", postjson);
			} catch (Exception e) {
				e.printStackTrace();
				jsonObject = null;
			}
			return jsonObject;
		}
		
		/**
		 * Same body and endpoint as qysendmsg, but the request is authorised with the visitor
		 * token.
		 */
		@Override
		public JSONObject qyvisitorsendmsg(String userid, String agentid, String content) {
			JSONObject jsonObject = new JSONObject(); // 请求结果
			try {
				String posturl = "https://qyapi.weixin.qq.com/cgi-bin/message/send?access_token=ACCESS_TOKEN";
				Token token = this.getVisitorAccessToken();
				posturl = posturl.replace("ACCESS_TOKEN", token.getAccessToken());
				// POST数据json
				String postjson ="{\"touser\": "+ JSONUtils.quote(userid) +",\"msgtype\": \"text\",\"agentid\": " +agentid+",\"text\": {\"content\": "+ JSONUtils.quote(content) +"},\"safe\":\"0\"}";
				// post请求发送消息
				jsonObject = CommonUtil.httpsRequest(posturl, "POST", postjson);
			} catch (Exception e) {
				e.printStackTrace();
				jsonObject = null;
			}
			return jsonObject;
		}

		/**
		 * Creates a group chat using the visitor token. chatid, name and owner are quoted, but
		 * userlist goes between the brackets as is, so callers must pass entries already quoted
		 * and comma-separated, such as "a","b".
		 */
		@Override
		public JSONObject creatchat(String chatid, String name,  String owner,String userlist) {
			JSONObject jsonObject = new JSONObject(); // 请求结果
			try {
				String posturl = "https://qyapi.weixin.qq.com/cgi-bin/chat/create?access_token=ACCESS_TOKEN";
				Token token = this.getVisitorAccessToken();
				posturl = posturl.replace("ACCESS_TOKEN", token.getAccessToken());
				// POST数据json
				String postjson ="{\"chatid\": "+ JSONUtils.quote(chatid) +",\"name\": "+ JSONUtils.quote(name) +",\"owner\": "+ JSONUtils.quote(owner) +",\"userlist\":["+ userlist +"]}";
				// post请求创建会话
				jsonObject = CommonUtil.httpsRequest(posturl, "POST", postjson);
			} catch (Exception e) {
				e.printStackTrace();
				jsonObject = null;
			}
			return jsonObject;
		}

		/**
		 * Sends amount to openid through the merchant transfer endpoint and returns the reply's
		 * top-level elements as name-to-text pairs. On an exception the map keeps whatever was
		 * parsed before it, possibly nothing. Rows 500 and 501 must exist, since reading them
		 * happens before the try block.
		 */
		@Override
		public Map<String, String> paywwsptrans2pocket(HttpServletRequest request,String spbill_create_ip, Integer amount, String partner_trade_no, String openid) {
			Map<String, String> map = new HashMap<String, String>();
			// 获取企业号唯一标识和密钥
			List<Short> list = new ArrayList<Short>();
			list.add((short) 500);
			list.add((short) 501);
			WConfigExample wConfigExample = new WConfigExample();
			wConfigExample.createCriteria().andConfigidIn(list);
			wConfigExample.setOrderByClause(" ConfigID ASC");
			List<WConfig> wConfigslist = iwConfigService.selectByExample(wConfigExample);// 500为企业号ID,501为密钥
			
			String corpid = wConfigslist.get(0).getItemvalue().trim();// 获取企业号唯一标识CORPID
			
			// 企业密钥（通讯录管理Secret）
			String secret = wConfigslist.get(1).getItemvalue().trim();
			
			String key = "";// 设置的支付秘钥
			String mch_id = "";// 设置的微信支付商户号
			
			//获取随机字符串
			String device_info = "";
			String currTime = CommonUtil.getCurrTime();// 当前时间
			String strRandom = CommonUtil.getRandom(4)+"";//返回4位随机数
			// Drops the first 8 characters of getCurrTime's result and appends the random digits,
			// so that result must be at least 8 characters long or substring throws.
			String nonce_str = currTime.substring(8, currTime.length()) + strRandom;
			
			//创建签名
			SortedMap<String, String> sortedMap = new TreeMap<String, String>();
			// The first signature covers only these eight fields, in TreeMap key order, with
			// secret appended. Fields put after it are left out of workwx_sign but are included in
			// the second signature.
			sortedMap.put("amount", String.valueOf(amount));
			sortedMap.put("appid", corpid);
			sortedMap.put("desc", "加粉奖励");
			sortedMap.put("mch_id", mch_id);
			sortedMap.put("nonce_str", nonce_str);
			sortedMap.put("openid", openid);
			sortedMap.put("partner_trade_no", partner_trade_no);
			sortedMap.put("ww_msg_type", "NORMAL_MSG");
			
			String workwx_sign = createSign(sortedMap, secret, key,true);// 企业微信签名以secret参与计算
			
			// An empty device_info stays in the map, but createSign skips empty values, so it adds
			// nothing to the signed string.
			sortedMap.put("device_info", device_info);
			
			sortedMap.put("check_name", "NO_CHECK");
			sortedMap.put("spbill_create_ip", spbill_create_ip);
			sortedMap.put("act_name", "加粉奖励");
			sortedMap.put("workwx_sign", workwx_sign);
			
			
			// The second signature covers every non-empty field, including workwx_sign itself, and
			// appends key instead of secret.
			String sign = createSign(sortedMap, secret, key,false);
 
			// The XML must carry the same values that went into both signatures. A field changed
			// in sortedMap has to be changed here too, or the server will compute a different
			// sign.
			String xml = "<xml>" +
					"<appid>"+corpid+"</appid>" +
					"<mch_id>"+mch_id+"</mch_id>" +
					"<device_info>"+device_info+"</device_info>" +
					"<nonce_str>"+nonce_str+"</nonce_str>" +
					"<sign>"+sign+"</sign>" +
					"<partner_trade_no>"+partner_trade_no+"</partner_trade_no>" +
					"<openid>"+openid+"</openid>" +
					"<check_name>NO_CHECK</check_name>" +
					"<amount>"+amount+"</amount>" +
					"<desc>加粉奖励</desc>" +
					"<spbill_create_ip>"+spbill_create_ip+"</spbill_create_ip>" +
					"<workwx_sign>"+workwx_sign+"</workwx_sign>" +
					"<ww_msg_type>NORMAL_MSG</ww_msg_type>" +
					"<act_name>加粉奖励</act_name>" +
					"</xml>";
        
         
            String URL = "https://api.mch.weixin.qq.com/mmpaymkttransfers/promotion/paywwsptrans2pocket";//提交的POST接口
            try {
            	String xmlString = ClientCustomSSL.doRefund(request,URL,xml,mch_id);
            	// 解析返回结果,禁止DOCTYPE以防外部实体注入
            	SAXReader reader = new SAXReader();
            	reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            	Document doc = reader.read(new StringReader(xmlString));
            	Element rootElt = doc.getRootElement(); // 获取根节点
            	// Only direct children of the root are read. Nested elements are not descended
            	// into, and a repeated element name overwrites the earlier map entry.
            	Iterator iter = rootElt.elementIterator(); // 获取根节点下的子节点
            	while (iter.hasNext()) {
    	            Element recordEle = (Element) iter.next();
    	            System.out.println(recordEle.getName()+":"+recordEle.getStringValue());
    	            map.put(recordEle.getName(), recordEle.getText());
            	}
            	
            }catch (Exception e) {
                e.printStackTrace();  
            } 
			return map;
		}
		
		/**
		 * Builds k=v& pairs in the map's key order, skipping null or empty values and the keys
		 * sign and key. It then appends secret=... when qywx_flag is true or key=... otherwise,
		 * and returns the uppercase MD5 of the result. Example: {amount=100, appid=X, desc=} with
		 * the flag true gives amount=100&appid=X&secret=S. A null qywx_flag throws
		 * NullPointerException when it is unboxed.
		 */
		@Override
		public String createSign(SortedMap<String, String> packageParams,String secret, String key,Boolean qywx_flag) {
			StringBuffer sb = new StringBuffer();
	        Set es = packageParams.entrySet();
	        Iterator it = es.iterator();
	        while (it.hasNext()) {
	            Map.Entry entry = (Map.Entry) it.next();
	            String k = (String) entry.getKey();
	            String v = (String) entry.getValue();
	            // 空值及sign、key参数不参与签名
	            if (null != v && !"".equals(v)
	                    && !"sign".equals(k) && !"key".equals(k)) {
	                sb.append(k + "=" + v + "&");
	            }
	        }
	        // The choice of suffix is the only difference between the two signatures, so swapping
	        // secret and key here changes which checker accepts the sign.
	        if(qywx_flag){
	        	sb.append("secret=" + secret);// 企业微信签名追加secret
	        }else{
	        	 sb.append("key=" + key);
	        }
	        String sign = MD5Util.MD5Encode(sb.toString(), "UTF-8").toUpperCase();
	        System.out.println("生成签名:" + sign + "\r");
	        return sign;
		}


}
