/*
 * Issues member coupons and reads them back. getVipTicket picks the active external coupon system
 * from the interface-config table, gets or registers a coupon number there when that system needs
 * it, and writes the member's copy to the local coupon table while raising the issue count on the
 * coupon definition. refreshcoupons goes the other way: it pulls coupon state from the same kind
 * of chosen system and marks local copies used. The listing methods build SQL Server queries or
 * call mappers and external clients, returning rows as ordered maps keyed by column name, while
 * usableTickets and usableTicketsList work out which unused coupons a cart's amounts qualify for.
 * Local rows and remote calls share the coupon number produced by buildTicketNo, which is checked
 * against existing local keys before use.
 */
package com.telmedor.ws.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IRegentService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WTicketdeptMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.FunctionTextMd5;
import com.telmedor.ws.util.PagingView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("WVipTicketService")
public class WVipTicketService implements IWVipTicketService {
	/**
	 * Generated mappers for local tables; AddVipTicket and updatecoupon write through the first
	 * two of them.
	 */
	@Autowired
	WVipticketMapper wVipticketMapper;
	@Autowired
	WTicketMapper wTicketMapper;
	@Autowired
	DBUtil dbUtil;
	@Autowired
	WTicketdeptMapper wTicketdeptMapper;
	@Autowired
	DepartmentMapper departmentMapper;
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	WConfigMapper wConfigMapper;
	/**
	 * Clients for the external coupon systems; which one is used depends on the subsystem and
	 * version of the active interface-config row.
	 */
	@Autowired
	IMyRegentApiService iMyRegentApiService;
	@Autowired
	IZhxApiService iZhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	@Autowired
	IRegentService regentService;
	/**
	 * This method and the seven below pass straight through to the coupon mapper with no added
	 * checks, returning whatever the mapper returns.
	 */
	@Override
	public int countByExample(WVipticketExample example) {

		return wVipticketMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Long ticketno) {
		return wVipticketMapper.deleteByPrimaryKey(ticketno);
	}

	@Override
	public int insert(WVipticket record) {

		return wVipticketMapper.insert(record);
	}

	@Override
	public int insertSelective(WVipticket record) {

		return wVipticketMapper.insertSelective(record);
	}

	@Override
	public List<WVipticket> selectByExample(WVipticketExample example) {

		return wVipticketMapper.selectByExample(example);
	}

	@Override
	public WVipticket selectByPrimaryKey(Long ticketno) {

		return wVipticketMapper.selectByPrimaryKey(ticketno);
	}

	@Override
	public int updateByPrimaryKeySelective(WVipticket record) {

		return wVipticketMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WVipticket record) {

		return wVipticketMapper.updateByPrimaryKey(record);
	}

	/**
	 * Creates the local coupon row on the calling thread, then hands the remote issue to a new
	 * plain thread, so the caller gets the local number back without waiting. The remote result of
	 * zhxSendCoupon is not reported anywhere, and a failure to start the thread is ignored; the
	 * local number is still returned.
	 */
	@Override
	public String newThreadSendZhxTicket(WInterfaceout interfaceout, WTicket wTicket, Vip vip)
	{
		String ticketno = buildTicketNo();
		WVipticket vipticket = AddVipTicket(wTicket,ticketno,vip);
		try {
			sendTicketThread thread = new sendTicketThread();
			thread.setInterfaceout(interfaceout);
			thread.setTicketno(vipticket.getTicketno().toString());
			thread.setVip(vip);
			thread.setwTicket(wTicket);
			thread.setwVipticket(vipticket);
			Thread t = new Thread(thread);
			t.start();
		}catch (Exception e){

		}

		return vipticket.getTicketno().toString();
	}

	/**
	 * Returns the issued coupon number, or "" when a remote issue fails or no known subsystem is
	 * active. Because of rollbackFor, an exception thrown here undoes the local inserts and count
	 * updates made in this call.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String getVipTicket(WTicket wTicket, Vip vip) { // 生成用户优惠券

		String ticketno = "";
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (interfaceouts.size() > 0) {
			WInterfaceout interfaceout = new WInterfaceout();
			// Later rows overwrite earlier ones, so among active rows whose subsystem is VIP,
			// REGENT or Zhx the last one in query order wins. If none matches, interfaceout stays
			// a fresh empty object, no branch below fires, and "" is returned.
			for (int i = 0; i < interfaceouts.size(); i++) {
				if("VIP".equals(interfaceouts.get(i).getSubsystem())){
					interfaceout = interfaceouts.get(i);
				}
				if("REGENT".equals(interfaceouts.get(i).getSubsystem())){
					interfaceout = interfaceouts.get(i);
				}
				if("Zhx".equals(interfaceouts.get(i).getSubsystem())){
					interfaceout = interfaceouts.get(i);
				}
			}

			// The remote-registration REGENT path runs only when URL, key and password are all
			// non-empty; a REGENT row missing any of them falls to the local-only branch further
			// down.
			if(interfaceout != null && "REGENT".equals(interfaceout.getSubsystem()) && interfaceout.getUrlsup() != null && !"".equals(interfaceout.getUrlsup()) && interfaceout.getKeysup() != null && !"".equals(interfaceout.getKeysup()) && interfaceout.getPassword() != null && !"".equals(interfaceout.getPassword()))
			{
				boolean result = true;
				// Draws new candidate numbers while the remote coupon lookup for the candidate
				// answers code "1". It stops at the first candidate for which the service answers
				// any other code or returns null.
				while (result){
					ticketno = buildTicketNo();
					JSONObject jObject = iMyRegentApiService.getVipCoupon(interfaceout.getUrlsup(),interfaceout.getKeysup(),interfaceout.getPassword(),vip.getVipno(),ticketno,"1","20");
					if(jObject != null)
					{
						String code = jObject.getString("code");
						if(!"1".equals(code)){
							result = false;
						}
					}else {
						result = false;
					}
				}
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String enddate = sdf.format(wTicket.getEndtime());
				String begindate = sdf.format(wTicket.getBegintime());
				String today = sdf.format(date);
				JSONArray jsonArray = new JSONArray();
				// With a nonzero effective-day count, the window starts at the later of now and
				// the definition's begin time and lasts that many days. For example, a begin time
				// two days ahead with 7 effective days gives an end nine days from now; a begin
				// time already past gives an end seven days from now.
				if(wTicket.getEffectiveday()!=0) {
					Calendar c = Calendar.getInstance();
					if(date.getTime()<wTicket.getBegintime().getTime())
						c.setTime(wTicket.getBegintime());
					c.add(Calendar.DATE,wTicket.getEffectiveday());
					begindate = sdf.format(date.getTime()<wTicket.getBegintime().getTime() ? wTicket.getBegintime() : date);
					enddate = sdf.format(c.getTime());
				}
				// For coupons not valid at every store, each linked department with a non-empty
				// code becomes one customer_ID entry of the store list sent to the remote system.
				if(wTicket.getUseshop()!=1) //适用门店
				{
					WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
					wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
					List<WTicketdept> wTicketdeptslist = wTicketdeptMapper.selectByExample(wTicketdeptExample);
					for (int i = 0; i < wTicketdeptslist.size(); i++) {
						Department department = departmentMapper.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
						if(department != null &&  department.getCode() != null && !"".equals(department.getCode())){
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("customer_ID",department.getCode());
							jsonArray.add(jsonObject);
						}
					}
				}
				// An empty store list is replaced by a single blank entry, since the remote call
				// expects the list to hold at least one element.
				if(jsonArray == null || jsonArray.size() < 1){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("customer_ID","");
					jsonArray.add(jsonObject);
				}

				//默认设置券为系统券：C
				String paymentID = "C";
				// When the payment-method list comes back with flag "1", the last method whose
				// name contains the coupon character checked below replaces the default ID. Any
				// failure keeps the default.
				JSONObject jObject = getRetailPayment(interfaceout.getUrlsup(),interfaceout.getKeysup(),interfaceout.getPassword());
				if(jObject!=null){
					String flag1 = jObject.getString("flag");
					if("1".equals(flag1)){
						net.sf.json.JSONArray data = jObject.getJSONArray("data");
						if(data!=null && data.size()>0){
							for (int i = 0; i < data.size(); i++) {
								JSONObject jsonObject2 = data.getJSONObject(i);
								String paymentName = jsonObject2.getString("paymentName");
								if(paymentName.indexOf("券")>-1)
									paymentID = jsonObject2.getString("paymentID");
							}
						}
					}
				}

				//默认使用“OTWX001”门店
				String SendCardCust = "OTWX001";
				//默认使用柜台门店
				WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
				// Config row 30, when set, is trimmed and used as a department key; the default
				// store code is replaced only if that department exists.
				if(wConfig!=null && wConfig.getItemvalue()!=null && !"".equals(wConfig.getItemvalue()))
				{
					Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
					if(department!=null)
						SendCardCust = department.getCode();
				}


				//最低消费
				Integer LowerLimit = wTicket.getMinconsumption()==null?0:wTicket.getMinconsumption().intValue();

				//对接升级接口
				JSONObject jsonObject = new JSONObject();
				// LowerLimit above drops any fraction of the minimum spend, so 99.50 is sent as
				// 99. The local row is written only when this call answers flag "1"; a null reply
				// or any other flag yields "" and nothing is stored locally.
				jsonObject = AddTokenCoil(interfaceout.getUrlsup(),interfaceout.getKeysup(),interfaceout.getPassword(),ticketno,String.valueOf(wTicket.getParvalue()), begindate,enddate, today,vip.getVipno(),paymentID,SendCardCust,LowerLimit,jsonArray);
				if(jsonObject!=null){
					String flag = jsonObject.optString("flag");
					if("1".equals(flag))
						AddVipTicket(wTicket,ticketno,vip);
					else
						ticketno = "";
				} else
					ticketno = "";
			} else if("REGENT".equals(interfaceout.getSubsystem())){ //对接原有接口
				ticketno = buildTicketNo();
				AddVipTicket(wTicket,ticketno,vip);
			} else if("VIP".equals(interfaceout.getSubsystem())){ //对接中台接口
				JSONObject jsonObject = getcoupon(vip.getVipno(),wTicket.getTicketno(),interfaceout);
				if(jsonObject != null) {
					ticketno = jsonObject.getJSONObject("data").getString("coupon_code").toString();
					AddVipTicket(wTicket,ticketno,vip);
				}
			} else if("Zhx".equals(interfaceout.getSubsystem())){ //对接中台电子券接口
				ticketno = buildTicketNo();
				WVipticket vipticket = AddVipTicket(wTicket,ticketno,vip);
				zhxSendCoupon(interfaceout,wTicket,vipticket,vip,ticketno);
			}
		}else {
			// No active interface rows at all: the coupon is issued locally only.
			ticketno = buildTicketNo();
			AddVipTicket(wTicket,ticketno,vip);
		}
		return ticketno;
	}

	/**
	 * Builds a number from one leading digit 1 to 8 and a random value below 999999999, then
	 * retries until no local row has that key. For example, leading 3 with 12345678 pads to
	 * 012345678, giving 3012345678.
	 */
	private String buildTicketNo() {
		boolean result = true;
		String ticketno = "";
		while (result){
			String one = String.valueOf(ThreadLocalRandom.current().nextInt(8) + 1);
			String two = String.valueOf(ThreadLocalRandom.current().nextInt(999999999));
			if(two.length() < 9){
				for (int j = 0; j < 10-two.length(); j++)
				{
					two = "0"+two;
				}
			}
			ticketno = one+two;
			// The number is parsed as a long, so any candidate already stored as a local primary
			// key forces another draw.
			WVipticket wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(ticketno));
			if(wVipticket == null){
				result = false;
			}
		}
		return ticketno;
	}

	/**
	 * Inserts the member's unused copy (status 0) with the given number and the definition's
	 * dates, then raises the definition's sendout count by one. The caller's WTicket object itself
	 * is changed and written back.
	 */
	private WVipticket AddVipTicket(WTicket wTicket, String ticketno, Vip vip) {
		WVipticket wVipticket = new WVipticket();
		Date date = new Date();
		wVipticket.setTicketno(Long.valueOf(ticketno));
		wVipticket.setVipid(vip.getVipid());
		wVipticket.setTicketid(wTicket.getTicketid());
		wVipticket.setGettime(date);
		wVipticket.setStatus((byte) 0);
		wVipticket.setBegintime(wTicket.getBegintime());
		wVipticket.setEndtime(wTicket.getEndtime());
		// Same window rule as in getVipTicket: the start is the later of now and the begin time,
		// and the end is that start plus the effective days. A zero count keeps the definition's
		// own dates.
		if(wTicket.getEffectiveday()!=0) {
			Calendar c = Calendar.getInstance();
			if(date.getTime()<wTicket.getBegintime().getTime()) {
				c.setTime(wTicket.getBegintime());
				wVipticket.setBegintime(wTicket.getBegintime());
			}else{
				wVipticket.setBegintime(date);
			}
			c.add(Calendar.DATE,wTicket.getEffectiveday());
			wVipticket.setEndtime(c.getTime());
		}
		wVipticketMapper.insertSelective(wVipticket);
		wTicket.setSendout(wTicket.getSendout() + 1);
		wTicketMapper.updateByPrimaryKeySelective(wTicket);
		return wVipticket;
	}

	/**
	 * Fetches a token and then GETs the payment-method list. Returns null when the token is null
	 * or any exception occurs, and the exception is only printed.
	 */
	public JSONObject getRetailPayment(String domainname, String userno, String password){
		JSONObject jsonObject = null;
		try {
			String requestUrl = domainname + "/api/RetailPayment";
			String token = iMyRegentApiService.gettoken(domainname,userno,password);
			if(token != null) {
				jsonObject = iMyRegentApiService.httpRequest(requestUrl, "GET", null,token);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Sends an already-stored local coupon to the Zhx system. Version F100 reads the boolean
	 * Success and Data.zhx_ticket; any other version reads success "1" and obj.TicketNO. Returns
	 * the remote number, or null when the reply is null or not successful.
	 */
	public String zhxSendCoupon(WInterfaceout wInterfaceout, WTicket wTicket, WVipticket wVipticket, Vip vip,String ticketno){
		String TicketNO = null;
		if("F100".equals(wInterfaceout.getVersion())){
			JSONObject jo = iZhxF100ApiService.AddVipTicket(wInterfaceout,wVipticket,wTicket,vip);
			if(jo != null){
				boolean success = jo.getBoolean("Success");
				if(success){
					JSONObject jsonObject = JSONObject.fromObject(jo.get("Data"));
					TicketNO = jsonObject.getString("zhx_ticket");
				}
			}
		}else {
			JSONObject jo = iZhxApiService.AddVipTicket(wInterfaceout,wVipticket,wTicket,vip);
			if(jo != null){
				String success = jo.getString("success");
				if("1".equals(success)){
					JSONObject jsonObject = jo.getJSONObject("obj");
					TicketNO = jsonObject.getString("TicketNO");
				}
			}
		}
		return TicketNO;
	}


	/**
	 * Registers a coupon in the REGENT system. It looks up the member first and goes on only when
	 * that lookup answers flag "1" with a non-empty mobile number. Returns the raw reply, or null
	 * when any step is skipped or throws, and getVipTicket treats null as a failed issue.
	 */
	public JSONObject AddTokenCoil(String domainname, String userno, String password,String couponno, String amount, String TakeEffectDt, String LapseDate, String Input_Date, String vipno, String PaymentID,String SendCardCust,Integer LowerLimit,JSONArray jsonArray){
		JSONObject jsonObject = null;
		try {
			//获取会员信息
			JSONObject jb = iMyRegentApiService.getCustomerVIP(domainname,userno,password,vipno);
			if(jb!= null){
				String flag = jb.getString("flag");
				if("1".equals(flag)){
					JSONObject data = jb.getJSONObject("data");
					String lj_mobileTel = data.getString("mobileTel");
					if(lj_mobileTel!=null && !"".equals(lj_mobileTel)){
						String requestUrl = domainname + "/api/AddTokenCoil";
						String token = iMyRegentApiService.gettoken(domainname,userno,password);
						JSONObject jObject = new JSONObject();
						// The coupon number fills both tokenCoilID and manual_ID, so the remote
						// record can be matched back to the local key, as refreshcoupons does with
						// tokenCoilID.
						jObject.put("tokenCoilID",couponno);
						jObject.put("paymentID",PaymentID);
						jObject.put("amount",amount);
						jObject.put("takeEffectDt",TakeEffectDt);
						jObject.put("lapseDate",LapseDate);
						jObject.put("input_Date",Input_Date);
						jObject.put("manual_ID",couponno);
						jObject.put("vip",vipno);
						jObject.put("tokenCoilCustList",jsonArray);//适用门店的门店集合: “tokenCoilCustList”: [  {  注意：参数必须要有，但是集合内部的某个元素可以为空，                          “customer_ID”: string }],
						jObject.put("SendCardCust",SendCardCust);//门店
						jObject.put("Remarks","WX发券VIP:"+vipno);
						jObject.put("Operator","wxsys");
						jObject.put("PostUser","wxsys");
						jObject.put("PostedDate",Input_Date);
						jObject.put("LowerLimit",LowerLimit);
						jObject.put("IsOverlay","0");
						// A fresh token is requested on each call; if it is null the request is
						// not sent and null is returned.
						if(token != null) {
							jsonObject = iMyRegentApiService.httpRequest(requestUrl, "POST", jObject.toString(),token);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	/**
	 * Requests a coupon from the Retail interface and returns the parsed reply. Any other
	 * interfacesup value, a network error, or a reply without a status key gives null.
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public JSONObject getcoupon(String customer_code,String record_code,WInterfaceout interfaceout) {
		JSONObject jsonObject = null;
		try {
			if("Retail".equals(interfaceout.getInterfacesup())) {
				String app_act = "crm/coupon/get";
				String url = interfaceout.getUrlsup();
				String app_key = interfaceout.getKeysup();
				String app_secret = interfaceout.getPassword();
				long time = new Date().getTime();
				String sign = "";
				// The sorted map orders the parameters by key as customer_code, key, record_code,
				// timestamp, and each key and value are joined without separators. For example,
				// customer C1 gives customer_codeC1key… and so on in that order.
				Map<String, String> map = new TreeMap<String, String>(new Comparator<String>() {
					public int compare(String obj1, String obj2) {
						return obj1.compareTo(obj2);
					}
				});
				map.put("timestamp", String.valueOf(time));
				map.put("key", app_key);
				map.put("customer_code", customer_code);
				map.put("record_code", record_code);
				for (Map.Entry<String, String> entry : map.entrySet()) {
					sign = sign + entry.getKey() + entry.getValue();
				}
				// The app key is prefixed and the secret appended before hashing; the secret
				// itself is not placed in the URL.
				sign = app_key + sign + app_secret;
				sign = new FunctionTextMd5().md5_3(sign);
				url = url + "?app_act=" + app_act + "&timestamp=" + time + "&key="
						+ app_key + "&sign=" + sign + "&customer_code=" + customer_code + "&record_code=" + record_code;
				try {
					String ret = "";
					URL urllink = new URL(url);
					URLConnection uc = urllink.openConnection();
					// All parameters travel in the query string. Opening the output stream makes
					// the connection send its (empty) body as a request, and the reply is then
					// read character by character as UTF-8.
					uc.setDoOutput(true);
					OutputStream raw = uc.getOutputStream();
					OutputStream buf = new BufferedOutputStream(raw);
					OutputStreamWriter out = new OutputStreamWriter(buf, "utf-8");
					out.write("");
					out.flush();
					out.close();
					InputStream in = uc.getInputStream();
					try {
						in = new BufferedInputStream(in);
						Reader r = new InputStreamReader(in, "utf-8");
						int c;
						while ((c = r.read()) != -1) {
							ret = ret + (char) c;
						}
					} finally {
						in.close();
					}
					jsonObject = JSONObject.fromObject(ret.toString());
					// getString throws when status is absent, which the inner catch turns into a
					// null result.
					jsonObject.getString("status");
				} catch (Exception e) {
					jsonObject = null;
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}

	/**
	 * Runs the coupon-add routine against dataSource3, then switches the key back to dataSource on
	 * both the success and failure paths, so later queries do not stay on the other source. Errors
	 * are printed, not rethrown.
	 */
	public void sendRegentCoupon(String vipno,
								 String ticketno,
								 BigDecimal Parvalue,
								 String EndDate,
								 String CustLst,
								 String SendCust,
								 String Remark)
	{
		try {
			MultipleDataSource.setDataSourceKey("dataSource3");
			dbUtil.fx_VIPTicket_add(vipno,ticketno,Parvalue,EndDate,CustLst,SendCust,Remark);
			MultipleDataSource.setDataSourceKey("dataSource");
		}catch (Exception e){
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
		}
	}

	@Override
	public List<LinkedHashMap<String,Object>> getUsableTicket(List<String> ticketGoods, String vipid) { // 获取适用的优惠券

		return wVipticketMapper.getUsableTicket(vipid, ticketGoods);
	}

	@Override
	public HashMap<String, Object> getOrderTicket(String orderid) { // 获取购买订单

		return wVipticketMapper.getOrderTicket(orderid);
	}

	/**
	 * type "reference" lists unused, unexpired coupons, soonest expiry first; "used" lists used
	 * ones, newest use first; any other value lists unused coupons past their end time. Times come
	 * from the member copy when set, otherwise from the definition.
	 */
	@Override
	public List<LinkedHashMap<String,Object>> mycoupons(String vipid, String type) { // 会员优惠券

		// 转义单引号，防止 SQL 注入
		String safeVipid = String.valueOf(vipid).replace("'", "''");
		String sql = "select a.TicketID,a.TicketNo,a.Status,b.Color,b.TicketName,b.MinConsumption,b.Parvalue,isnull(a.BeginTime,b.BeginTime) as BeginTime,isnull(a.EndTime,b.EndTime) as EndTime,b.Memo from W_VipTicket a join W_Ticket b on a.TicketID=b.TicketID ";
		if (type.equals("reference")) {
			sql += "where a.Status='0' and isnull(a.EndTime,b.EndTime)>=GETDATE() and a.Vipid='" + safeVipid + "' order by isnull(a.EndTime,b.EndTime),b.Parvalue";
		} else if (type.equals("used")) {
			sql += "where (a.Status='1') and a.Vipid='" + safeVipid + "' order by a.UseTime desc,b.Parvalue";
		} else {
			sql += "where (a.Status='0' and isnull(a.EndTime,b.EndTime)<GETDATE()) and a.Vipid='" + safeVipid + "' order by isnull(a.EndTime,b.EndTime),b.Parvalue";
		}
		return wVipticketMapper.mycoupons(sql);
	}

	/**
	 * Reads up to 1000 coupons from the first page of the Zhx service and reshapes each into the
	 * same keys mycoupons returns. Any failure is printed and the rows gathered so far are
	 * returned, which is an empty list on an early failure.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> mydiscTicket(WInterfaceout interfaceout, String vipcode,Integer tickState) { // 会员优惠券

		List<LinkedHashMap<String, Object>> list = new ArrayList<>();
		try {
			JSONObject jo = iZhxApiService.SelVipDiscTicketByPage(interfaceout,vipcode,tickState,0,1000);
			if(jo != null && !jo.isEmpty()){
				if(jo.has("success")){
					String success = jo.getString("success");
					if("1".equals(success)){
						JSONObject jsonObject = jo.getJSONObject("obj");
						if(jsonObject != null && !jsonObject.isEmpty()){
							Integer total = 0;
							if(jsonObject.has("total")){
								total = jsonObject.get("total")==null?0:jsonObject.getInt("total");
							}
							net.sf.json.JSONArray datas = new net.sf.json.JSONArray();
							if(jsonObject.has("data")){
								datas = jsonObject.getJSONArray("data");
							}
							if(datas != null && !datas.isEmpty()){
								if(datas.size() > 0){
									for (int i = 0; i < datas.size(); i++) {
										JSONObject object = datas.getJSONObject(i);
										LinkedHashMap<String, Object> map = new LinkedHashMap<>();
										map.put("TicketID",object.get("TicketID"));
										// The remote data supplies no separate coupon number here,
										// so TicketNo repeats TicketID.
										map.put("TicketNo",object.get("TicketID"));
										map.put("Status",object.get("tickState"));
										map.put("Color","");
										map.put("TicketName",object.get("tckname"));
										map.put("MinConsumption",0);
										// A missing sums field counts as 1, so Parvalue becomes
										// 10.0; a sums of 0.8 gives 8.0.
										Double sums = Double.parseDouble(object.get("sums")==null?"1":object.get("sums").toString());
										map.put("Parvalue",sums*10);
										map.put("BeginTime",object.get("begdate"));
										map.put("EndTime",object.get("enddate"));
										map.put("Memo",object.get("comment"));
										list.add(map);
									}
								}
							}
						}
					}
				}
			}
		}catch (Exception e){e.printStackTrace();}
		return list;
	}
	/**
	 * Pages all of one member's coupons, newest expiry first, and returns both the PagingView and
	 * the rows under "pv" and "list".
	 */
	@Override
	public Map<String, Object> allvipcoupons(String vipid,int pageno,int pagesize) { // 会员优惠券

		// Styles 121 and 108 cut to ten characters give the date part and the time part, joined
		// with a <br/> for display in two lines. The case columns turn the ticket type code and
		// the status and expiry state into labels.
		String sql = "select a.TicketID,a.TicketNo,a.Status,b.Color,b.TicketName,b.MinConsumption,b.Parvalue,b.Memo,"
				+ "CONVERT(varchar(10),isnull(a.BeginTime,b.BeginTime), 121) + '<br/>'" +
				"+ CONVERT(varchar(10), isnull(a.BeginTime,b.BeginTime), 108) AS BeginTime,"
				+ "CONVERT(varchar(10),isnull(a.EndTime,b.EndTime), 121) + '<br/>'" +
				"+ CONVERT(varchar(10),isnull(a.EndTime,b.EndTime), 108) AS EndTime,"
				+ "case when b.TicketType=1 then '领用' when b.TicketType=2 then '赠送' when b.TicketType=3 then '购买' when b.TicketType=4 then '兑换' end as TicketType,"
				+ "case when a.Status='0' and isnull(a.EndTime,b.EndTime)>=GETDATE() then '未使用' when a.Status='0' and isnull(a.EndTime,b.EndTime)<GETDATE() then '已过期' when a.Status='1' then '已使用' end as type"
				+ " from W_VipTicket a (nolock) join W_Ticket b (nolock) on a.TicketID=b.TicketID where a.Vipid='" + String.valueOf(vipid).replace("'", "''") + "' ";
		PagingView pv=new PagingView(pageno);
		pv.setPageSize(pagesize);
		pv.setOrderBy("order by isnull(a.EndTime,b.EndTime) desc,b.Parvalue");
		HashMap<String, Object> map = new HashMap<>();
		List<LinkedHashMap<String,Object>> list = wVipticketMapper.allvipcoupons(pv,sql);
		map.put("pv", pv);
		map.put("list", list);
		return map;
	}
	@Override
	public List<LinkedHashMap<String,Object>> getbuycoupon(String ticketid, String vipid) { // 获取购买的优惠券

		return wVipticketMapper.getbuycoupon(ticketid, vipid);
	}

	/**
	 * Marks one copy used with the current time and raises the definition's used count. An unknown
	 * ticketid throws on the null lookup, which rolls back the status change as well.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void updatecoupon(String ticketno, Long ticketid) { // 使用优惠券

		WVipticket wVipticket = new WVipticket();
		wVipticket.setTicketno(Long.valueOf(ticketno));
		wVipticket.setStatus((byte) 1);
		wVipticket.setUsetime(new Date());
		wVipticketMapper.updateByPrimaryKeySelective(wVipticket);

		WTicket wTicket = wTicketMapper.selectByPrimaryKey(ticketid);
		wTicket.setUsed(wTicket.getUsed()+1);
		wTicketMapper.updateByPrimaryKeySelective(wTicket);
	}

	/**
	 * Builds the mapper's parameter map from the filters; these are passed as given, with no
	 * checks here.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> vipTicketList(String ticketid,
															 String departmentid,
															 String vip,
															 String emp,
															 String bdate,
															 String edate,
															 int pageno,
															 int pagesize) { // 发放记录

		HashMap<String, Object> map = new HashMap<>();
		map.put("ticketid", ticketid);
		map.put("departmentid", departmentid);
		map.put("vip", vip);
		map.put("emp", emp);
		map.put("bdate", bdate);
		map.put("edate", edate);
		// When pagesize is zero or negative, the page key is left out of the parameter map.
		if(pagesize>0) {
			PagingView pv=new PagingView(pageno);
			pv.setPageSize(pagesize);
			map.put("page", pv);
		}
		return wVipticketMapper.vipTicketList(map);
	}

	/**
	 * Same parameter building as vipTicketList, without the employee filter.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> useTicketList(String ticketid,
															 String departmentid,
															 String vip,
															 String bdate,
															 String edate,
															 int pageno,
															 int pagesize) { // 使用记录

		HashMap<String, Object> map = new HashMap<>();
		map.put("ticketid", ticketid);
		map.put("departmentid", departmentid);
		map.put("vip", vip);
		map.put("bdate", bdate);
		map.put("edate", edate);
		if(pagesize>0) {
			PagingView pv=new PagingView(pageno);
			pv.setPageSize(pagesize);
			map.put("page", pv);
		}
		return wVipticketMapper.useTicketList(map);
	}

	/**
	 * Expects rows for the same TicketNo to arrive next to each other, since the running amount
	 * restarts whenever TicketNo changes. For example, with scene "3", goods g1 and a minimum of
	 * 100, cart lines g1 60, g2 50 and g1 50 add up to 60, 60 and 110, so the coupon is listed
	 * with amountsum 110.
	 */
	@Override
	public List<HashMap<String, Object>> usableTickets(List<String> ticketGoodsStr, String vipid, List<HashMap<String, Object>> ticketGoods) {

		List<LinkedHashMap<String, Object>> getUsableTicket = wVipticketMapper.getUsableTicket(vipid, ticketGoodsStr);
		String ticketno = "";
		double amountsum = 0.0;
		List<HashMap<String, Object>> usableTickets = new ArrayList<>();

		for(LinkedHashMap<String, Object> map: getUsableTicket) {
			//防止优惠券重复
			if(ticketno == "") {
				ticketno = map.get("TicketNo").toString();
			}
			else {
				// A new TicketNo starts a fresh running total for the next coupon.
				if(!ticketno.equals(map.get("TicketNo").toString())) {
					ticketno = map.get("TicketNo").toString();
					amountsum = 0.0;
				}
			}
			// Scene "1" counts every cart line; scene "3" counts only lines whose goods id matches
			// the row's, ignoring case. Other scenes never add to the total.
			String UseScene = map.get("UseScene").toString();
			for (HashMap<String, Object> hashMap : ticketGoods) {
				String goodsid1 = map.get("GoodsID") == null ? "" : map.get("GoodsID").toString().toLowerCase();
				String goodsid2 = hashMap.get("goodsid") == null ? "" : hashMap.get("goodsid").toString().toLowerCase();
				double MinConsumption = Double.valueOf(map.get("MinConsumption").toString());	// 最小消费
				double amt = Double.valueOf(hashMap.get("amountsum").toString());
				//验证是否在适用范围内
				if(UseScene.equals("1")
						|| (UseScene.equals("3") && goodsid1.equals(goodsid2))) {
					amountsum += amt;
				}
				//如果达到条件，则加入到可用优惠券集合内
				if(amountsum >= MinConsumption) {
					//判断集合内是否已存在，存在则更新值，不存在再添加
					boolean isExist = false;
					// Once the total reaches the minimum, an existing entry for this number gets
					// the new total instead of a duplicate being added; with a minimum of 0 the
					// entry appears on the first cart line.
					for (HashMap<String, Object> usableTicketsMap : usableTickets) {
						if(usableTicketsMap.containsValue(ticketno)) {
							usableTicketsMap.put("amountsum", amountsum);
							isExist = true;
							break;
						}
					}
					if(!isExist) {
						HashMap<String, Object> usableTicketsMap = new HashMap<>();
						usableTicketsMap.put("ticketno", ticketno);
						usableTicketsMap.put("amountsum", amountsum);
						usableTickets.add(usableTicketsMap);
					}
				}
			}
		}
		return usableTickets;
	}

	/**
	 * Lists the member's unused coupons valid right now, soonest end first. Each one is flagged
	 * useflag "1" with its amount if the JSON array from usableTickets names it, otherwise "0".
	 */
	@Override
	public List<LinkedHashMap<String, Object>> usableTicketsList(String vipid, String usableTickets_json) {

		JSONArray json = JSONArray.parseArray(usableTickets_json);
		String sql = "select a.TicketNo,a.Status,b.TicketName,b.MinConsumption,b.Parvalue,isnull(a.BeginTime,b.BeginTime) as BeginTime,isnull(a.EndTime,b.EndTime) as EndTime,b.Memo from W_VipTicket a join W_Ticket b on a.TicketID=b.TicketID where a.Status='0' and isnull(a.BeginTime,b.BeginTime) < =GETDATE() and isnull(a.EndTime,b.EndTime)>=GETDATE()  and a.Vipid='"+ String.valueOf(vipid).replace("'", "''") +"' order by EndTime";
		List<LinkedHashMap<String,Object>> tickets = wVipticketMapper.mycoupons(sql);
		for(LinkedHashMap<String,Object> map : tickets) {
			boolean isExist = false;
			for(Object object: json) {
				com.alibaba.fastjson.JSONObject ticketJSON = com.alibaba.fastjson.JSONObject.parseObject(object.toString());
				String ticketno1 = map.get("TicketNo").toString();
				String ticketno2 = ticketJSON.get("ticketno").toString();
				// Numbers are compared as strings, so the JSON ticketno must be written the same
				// way as the database value.
				if(ticketno1.equals(ticketno2)) {
					String amount = ticketJSON.get("amountsum").toString();
					map.put("useflag", "1");
					map.put("amount", amount);
					isExist = true;
					break;
				}
			}
			if(!isExist) {
				map.put("useflag", "0");
			}
		}
		return tickets;
	}
	
	/**
	 * Passes the caller's condition string and a page to the mapper, and returns the rows and the
	 * same page object.
	 */
	@Override
	public HashMap<String, Object> vipticketlist(String conditions,
												 int pageno,
												 int pagesize) { // 获取会员优惠券信息列表
		

		PagingView page = new PagingView(pageno);
		page.setPageSize(pagesize);
		HashMap<String, Object> map = new HashMap<>();
		map.put("conditions", conditions);
		map.put("page", page);
		
		List<LinkedHashMap<String,Object>> vipticketlist = wVipticketMapper.vipticketlist(map);
		
		HashMap<String,Object> map1 = new HashMap<>();
		map1.put("vipticketlist", vipticketlist);
		map1.put("page", page);
		
		return map1;
	}
	
	/**
	 * Same query as vipticketlist but with no page key in the map, for output of the whole result.
	 */
	@Override
	public List<LinkedHashMap<String,Object>> vipticketOutput(String conditions){
		HashMap<String, Object> map = new HashMap<>();
		map.put("conditions", conditions);
		return wVipticketMapper.vipticketlist(map);
	}

	/**
	 * Syncs local coupon status from the active external system for one member. Exceptions are
	 * printed and the data source key is reset to dataSource.
	 */
	@Override
	public void refreshcoupons(Vip vip)
	{
		try{
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
			List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			if (interfaceouts.size() > 0) {
				WInterfaceout interfaceout = new WInterfaceout();
				// Only REGENT and Zhx rows are considered, and the last matching row wins. When
				// neither is active, the empty object sends control to CheckRegentCoupon.
				for (int i = 0; i < interfaceouts.size(); i++) {
					if ("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
						interfaceout = interfaceouts.get(i);
					}
					if ("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
						interfaceout = interfaceouts.get(i);
					}
				}
				// Fetches up to 1000 remote coupons for the member, then marks as used (status 1)
				// each local unused copy whose number equals a remote tokenCoilID that is deposed
				// or has a real checkID. UseTime is not set here.
				if ("REGENT".equals(interfaceout.getSubsystem()) && interfaceout.getUrlsup() != null && !"".equals(interfaceout.getUrlsup()) && interfaceout.getKeysup() != null && !"".equals(interfaceout.getKeysup()) && interfaceout.getPassword() != null && !"".equals(interfaceout.getPassword())) {
					JSONObject jsonObject = iMyRegentApiService.getVipCoupon(interfaceout.getUrlsup(), interfaceout.getKeysup(), interfaceout.getPassword(), vip.getVipno(), "", "1", "1000");
					if (jsonObject != null) {
						String code = jsonObject.getString("code");
						if ("1".equals(code)) {
							net.sf.json.JSONArray dataList = jsonObject.getJSONArray("dataList");
							if (dataList != null && dataList.size() > 0) {
								//先获取会员所有的未使用新系统优惠券，然后逐一跟CRM券列表进行比对，如果已使用或者交易取消，则状态设为已使用
								WVipticketExample wVipticketExample = new WVipticketExample();
								wVipticketExample.createCriteria().andVipidEqualTo(vip.getVipid()).andStatusEqualTo((byte) 0);
								List<WVipticket> wVipticketslist = selectByExample(wVipticketExample);
								if (wVipticketslist != null && wVipticketslist.size() > 0) {
									for (int i = 0; i < dataList.size(); i++) {
										JSONObject jObject = dataList.getJSONObject(i);
										String tokenCoilID = jObject.getString("tokenCoilID");
										String depose = jObject.getString("depose");
										String checkID = jObject.getString("checkID");
										// A checkID counts only when it is non-empty and not the
										// literal text "null".
										if ("1".equals(depose) || (checkID != null && !"".equals(checkID) && !"null".equals(checkID))) {
											for (int j = 0; j < wVipticketslist.size(); j++) {
												if (tokenCoilID.equals(String.valueOf(wVipticketslist.get(j).getTicketno()))) {
													WVipticket wVipticket = wVipticketslist.get(j);
													wVipticket.setStatus((byte) 1);
													updateByPrimaryKeySelective(wVipticket);
												}
											}
										}
									}
								}
							}
						}
					}
				}else if("Zhx".equals(interfaceout.getSubsystem())){ //对接中台电子券接口
					// Zhx status syncing is left wholly to the client matching the interface
					// version.
					if("F100".equals(interfaceout.getVersion())) {
						iZhxF100ApiService.updateCouponState(interfaceout,vip);
					}else{
						iZhxApiService.updateCouponState(interfaceout,vip);
					}
				}else {
					// Reached for a REGENT row missing credentials, or when no REGENT or Zhx row
					// is active.
					regentService.CheckRegentCoupon(vip);
				}
			}
		}catch (Exception e){
		    e.printStackTrace();
		    MultipleDataSource.setDataSourceKey("dataSource");
        }
	}

	/**
	 * Carries the inputs of one background Zhx issue. As an inner class, its run calls the
	 * enclosing service's zhxSendCoupon and uses its injected clients. All setters must be called
	 * before the thread starts.
	 */
	public class sendTicketThread implements Runnable {
		private WInterfaceout interfaceout;
		private WTicket wTicket;
		private WVipticket wVipticket;
		private Vip vip;
		private String ticketno;

		public WInterfaceout getInterfaceout() {
			return interfaceout;
		}

		public void setInterfaceout(WInterfaceout interfaceout) {
			this.interfaceout = interfaceout;
		}

		public WTicket getwTicket() {
			return wTicket;
		}

		public void setwTicket(WTicket wTicket) {
			this.wTicket = wTicket;
		}

		public WVipticket getwVipticket() {
			return wVipticket;
		}

		public void setwVipticket(WVipticket wVipticket) {
			this.wVipticket = wVipticket;
		}

		public Vip getVip() {
			return vip;
		}

		public void setVip(Vip vip) {
			this.vip = vip;
		}

		public String getTicketno() {
			return ticketno;
		}

		public void setTicketno(String ticketno) {
			this.ticketno = ticketno;
		}

		/**
		 * Runs outside the caller's thread, so no transaction of the caller covers this call, and
		 * its return value is dropped.
		 */
		@Override
		public void run() {
			zhxSendCoupon(interfaceout,wTicket,wVipticket,vip,ticketno);
		}
	}
}
