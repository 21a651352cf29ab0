package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IBaisonApiService;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.util.FunctionTextMd5;
import com.telmedor.ws.util.MD5Util;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

// Calls the external service for point grants and returns, coupons, balance changes, and member
// lookups and edits, logging failures through the system log mapper.
@Service("BaisonApiService")
public class BaisonApiService implements IBaisonApiService {
	@Autowired
	WConfigMapper wConfigMapper;

	@Autowired
	SysLogMapper sysLogMapper;

	@Autowired
	WInterfaceconfigMapper wInterfaceconfigMapper;

	/**
	 * Every call here ends one of three ways: the parsed response when the success field matches,
	 * the parsed response plus a log row when it does not, or null plus a log row when anything
	 * throws.
	 */
	@Override
	public JSONObject givepoint(String type,String customer_code,String relation_code,String integral,WInterfaceout interfaceout){
		JSONObject jsonObject=null;
		try {
			String app_act="crm/customer/change_integral_by_customer_code";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			String remark=type+"赠送";
			// The listed types are used as the remark unchanged; any other type gets 赠送 appended,
			// so a type of 生日 becomes 生日赠送.
			if ("系统升级前累计积分".equals(type)){
				remark="系统升级前累计积分";
			}else if("幸运抽奖赠送".equals(type)){
				remark="幸运抽奖赠送";
			}else if("签到赠送".equals(type)){
				remark="签到赠送";
			}else if("积分转储值".equals(type)){
				remark="积分转储值";
			}else if("积分转储值失败".equals(type)){
				remark="积分转储值失败";
			}else if("推荐会员退货扣减".equals(type)){
				remark="推荐会员退货扣减";
			}
			String create_type="10";
			// This drops the fraction toward zero: "12.9" sends 12 and "-3.7" sends -3. Null or
			// non-numeric text throws and ends in the catch.
			int jf=Double.valueOf(integral).intValue();

			long time = new Date().getTime();
			// Pairs are joined with no separators in ascending name order, and the same timestamp
			// goes into both the signature and the query. A new parameter must go in at its sorted
			// place here and also be added to the URL.
			String sign="create_type"+create_type+"customer_code"+customer_code+"integral"+jf+"key"+app_key+"relation_code"+relation_code+"remark"+remark+"timestamp"+String.valueOf(time);
			sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
			// The remark is signed as raw text but sent URL-encoded. Keep the unencoded value in
			// the signature.
			url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&customer_code="+customer_code+"&relation_code="+relation_code+"&remark="+ URLEncoder.encode(remark,"UTF-8")+"&integral="+jf+"&create_type="+create_type;
			String ret = postHttp(url, "");
			jsonObject =(JSONObject) JSONObject.fromObject(ret.toString());
			// A response without a status field throws here, so it is logged as an exception
			// rather than as a failure.
			String status = jsonObject.getString("status");
			if (!"1".equals(status)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口赠送积分失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject=null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口赠送积分异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}

	@Override
	public JSONObject returnpoint(String type, String customer_code, String relation_code, String integral, WInterfaceout interfaceout){
		JSONObject jsonObject=null;
		try {
			String app_act="crm/customer/change_integral_by_customer_code";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			// The remark comes from relation_code, so "R001" becomes 退货单R001返回积分.
			String remark="退货单"+relation_code+"返回积分";
			String create_type="10";
			int jf=Double.valueOf(integral).intValue();
			long time = new Date().getTime();
			String sign="create_type"+create_type+"customer_code"+customer_code+"integral"+jf+"key"+app_key+"relation_code"+relation_code+"remark"+remark+"timestamp"+String.valueOf(time);
			sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
			url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&customer_code="+customer_code+"&relation_code="+relation_code+"&remark="+ URLEncoder.encode(remark,"UTF-8")+"&integral="+jf+"&create_type="+create_type;
			String ret = postHttp(url, "");
			jsonObject =(JSONObject) JSONObject.fromObject(ret.toString());
			String status = jsonObject.getString("status");
			if (!"1".equals(status)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口赠送积分失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject=null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口赠送积分异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	@Override
	public JSONObject sendcoupon(String customer_code, String record_code,WInterfaceout interfaceout){
		JSONObject jsonObject=null;
		try {
			String app_act="crm/coupon/get";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			long time = new Date().getTime();
			String sign="customer_code"+customer_code+"key"+app_key+"record_code"+record_code+"timestamp"+String.valueOf(time);
			sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
			url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&customer_code="+customer_code+"&record_code="+record_code;
			String ret = postHttp(url, "");
			jsonObject =(JSONObject) JSONObject.fromObject(ret.toString());
			String status = jsonObject.getString("status");
			if (!"1".equals(status)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口发放优惠券失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			jsonObject=null;
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口发放优惠券异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	@Override
	public JSONObject changemoney(String card_no,String money,WInterfaceout interfaceout){
		JSONObject jsonObject=null;
		try {
			WInterfaceconfigExample example=new WInterfaceconfigExample();
			// Only url (index 0) and APIKey (index 1) are read from the result list. Fewer than
			// two rows throws IndexOutOfBoundsException, which ends in the catch.
			example.createCriteria().andSubsystemEqualTo(interfaceout.getSubsystem()).andParamnameEqualTo("1");
			example.setOrderByClause(" ParamName ASC");
			List<WInterfaceconfig> list=wInterfaceconfigMapper.selectByExample(example);
			String url=list.get(0).getParamvalue();
			String APIKey=list.get(1).getParamvalue();
			//生成订单
			Date date=new Date();
			SimpleDateFormat time=new SimpleDateFormat("yyyyMMddHHmmss");
			Random random=new Random();
			// nextInt(8999)+1000 gives 1000 to 9998, always four digits. The order number is
			// therefore 14 timestamp digits plus 4, or 18 characters.
			Integer randomCode=random.nextInt(8999)+1000;
			String order_number=time.format(date)+String.valueOf(randomCode);
			// This formats the same Date, so t always equals the first 14 characters of
			// order_number.
			String t=time.format(date);
			String sbs_id=wConfigMapper.selectByPrimaryKey((short)30).getItemvalue();
			// Values are joined bare in this fixed order, with the key last. money is signed
			// exactly as it is sent, so "10" and "10.00" produce different signatures.
			String signString=sbs_id+card_no+money+order_number+t+APIKey;
			String sign=MD5Util.sign(signString,"","UTF-8");
			url=url+"?sbs_id="+sbs_id+"&card_no="+card_no+"&amount="+money+"&order_number="+order_number+"&t="+t+"&sign="+sign;
			String ret=postHttp(url,"");
			jsonObject=(JSONObject)JSONObject.fromObject(ret.toString());
			String code=jsonObject.getString("code");
			// This endpoint reports success through code, not status.
			if (!"A00006".equals(code)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口生成订单更新余额失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject=null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口生成订单更新余额异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	@Override
	public JSONObject VIPbytel(String mobilephone,WInterfaceout interfaceout){
		JSONObject jsonObject=null;
		try {
			String app_act="crm/vip/get_detail_by_tel";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			String[] source=new String[]{"6","9","11","13","14","16","23","29","31","39"};
			// All attempts share this one timestamp.
			long time = new Date().getTime();
			// try each source until one returns a member
			for (int i=0;i<source.length;i++){
				String sign="key"+app_key+"source"+source[i]+"tel"+mobilephone+"timestamp"+String.valueOf(time);
				sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
				String requestUrl = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&tel="+mobilephone+"&source="+source[i]+"&sign="+sign;
				// This call is outside the inner try, so if it throws, the remaining sources are
				// skipped and the outer catch logs it.
				String ret = postHttp(requestUrl, "");
				try {
					jsonObject =(JSONObject) JSONObject.fromObject(ret.toString());
					String status = jsonObject.getString("status");
					if ("1".equals(status)){
						// throws when the response holds no member code
						jsonObject.getJSONObject("data").getJSONObject("vip").getString("vip_code");
						return jsonObject;
					}
				}catch (Exception e){
					// Parse failures and responses with no member are skipped silently; only the
					// outer catch writes a log row.
					jsonObject=null;
				}
			}
		} catch (Exception e) {
			jsonObject=null;
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口通过手机号查询会员异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	@Override
	public JSONObject AddVip(String vipcode,String mobilephone,String nickname,String shop_code,String password, WInterfaceout interfaceout){
		JSONObject jsonObject=null;
		try {
			String app_act="crm/customer/add_vip";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			// Only an empty string falls back to vipcode. A null nickname reaches escapeJson and
			// is sent as the text "null".
			String customer_name ="".equals(nickname) ? vipcode:nickname;
			String birthday="1990-01-01";
			long time = new Date().getTime();
			// Birthday and source are fixed values. Every caller-supplied value is escaped so it
			// stays inside its quotes.
			String data="{\"vip_code\":\""+escapeJson(vipcode)+"\",\"customer_name\":\""+escapeJson(customer_name)+"\",\"tel\":\""+escapeJson(mobilephone)+"\",\"birthday\":\""+birthday+"\",\"source\":\"31\",\"shop_code\":\""+escapeJson(shop_code)+"\",\"password\":\""+escapeJson(password)+"\",\"customer_tel\":\""+escapeJson(mobilephone)+"\"}";
			// data is signed unencoded and URL-encoded only in the query.
			String sign="data"+data+"key"+app_key+"timestamp"+String.valueOf(time);
			sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
			url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&data="+URLEncoder.encode(data,"UTF-8")+"&sign="+sign;
			String ret = postHttp(url, "");
			jsonObject =(JSONObject) JSONObject.fromObject(ret.toString());
			String status = jsonObject.getString("status");
			if (!"1".equals(status)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口新增会员失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			jsonObject=null;
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口新增会员异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	private static String escapeJson(String value){
		if (value==null){
			// The caller wraps the result in quotes, so null ends up as the string "null", not as
			// JSON null.
			return "null";
		}
		StringBuilder sb=new StringBuilder(value.length());
		for (int i=0;i<value.length();i++){
			char c=value.charAt(i);
			if (c=='"'||c=='\\'){
				sb.append('\\').append(c);
			}else if (c<0x20){
				sb.append(String.format("\\u%04x",(int)c));
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	@Override
	public JSONObject deitvip(String data,WInterfaceout interfaceout){
		JSONObject jsonObject=null;
		try {
			String app_act="crm/customer/edit_action";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			long time = new Date().getTime();
			// Unlike AddVip, data is passed through exactly as received, with no escaping.
			String sign="data"+data+"key"+app_key+"timestamp"+String.valueOf(time);
			sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
			url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&data="+URLEncoder.encode(data,"UTF-8");
			String ret = postHttp(url, "");
			jsonObject =(JSONObject) JSONObject.fromObject(ret.toString());
			String status = jsonObject.getString("status");
			if (!"1".equals(status)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口编辑会员失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			jsonObject=null;
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口编辑会员异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	@Override
	public JSONObject getintegral(String customer_code,String pageNum,String num,WInterfaceout interfaceout){
		JSONObject jsonObject=null;
		try {
			String app_act="crm/customer/get_integral_by_customer_code";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			String fields="*";
			long time = new Date().getTime();
			// num comes before pageNum because the names are in sorted order. fields="*" is sent
			// unencoded.
			String sign="customer_code"+customer_code+"fields"+fields+"key"+app_key+"num"+num+"pageNum"+pageNum+"timestamp"+String.valueOf(time);
			sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
			url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&fields="+fields+"&customer_code="+customer_code+"&pageNum="+pageNum+"&num="+num;
			String ret = postHttp(url, "");
			jsonObject =(JSONObject) JSONObject.fromObject(ret.toString());
			String status = jsonObject.getString("status");
			if (!"1".equals(status)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口通过顾客代码查询积分流水失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			jsonObject=null;
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口通过顾客代码查询积分流水异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	@Override
	public JSONObject getvipbytel(String customer_code,String customer_tel,WInterfaceout interfaceout){
		JSONObject jsonObject=null;
		try {
			String app_act="crm/customer/get_customer_by_tel";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			// customer_code is sent only as the fields parameter.
			String fields=customer_code;
			long time = new Date().getTime();
			String sign="customer_tel"+customer_tel+"fields"+fields+"key"+app_key+"timestamp"+String.valueOf(time);
			sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
			url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&fields="+fields+"&customer_tel="+customer_tel;
			String ret = postHttp(url, "");
			jsonObject =(JSONObject) JSONObject.fromObject(ret.toString());
			String status = jsonObject.getString("status");
			if (!"1".equals(status)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口手机号查询顾客失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			jsonObject=null;
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口手机号查询顾客异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}

}
