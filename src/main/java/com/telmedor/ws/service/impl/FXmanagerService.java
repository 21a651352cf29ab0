/*
 * Calls a remote management server whose base URL comes from configMapper.selectServiceUrl(), and
 * names this installation by the escaped value of config row 6. getServiceData fetches the service
 * record as a map over a GET with 5-second timeouts. chkSyeSvs, getSyeSvsDays and getSyeVersion
 * build on that map, and chkSyeSvs also adds or deletes operating rows 403 and 604 according to
 * the version type. getNoticeData and getapptime make GET calls of the same shape, while
 * registercustomer collects a fixed set of config rows into a JSON body and POSTs it.
 * getServiceData, getNoticeData and registercustomer turn every failure into null, but getapptime
 * lets exceptions reach its caller.
 */
package com.telmedor.ws.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WOperatingMapper;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WOperating;
import com.telmedor.ws.system.cache.CommonCache;
import com.telmedor.ws.util.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 功能：后台管理系统相关的函数，这些函数使用本地从后台系统获取到的数据，或远程访问后台系统的接口
 */

@Service("fxmanager")
public class FXmanagerService {

	/**
	 * Supplies config row 6 (sent as weixinappid), the remote base URL and the system version to
	 * every remote call below.
	 */
	@Autowired
	WConfigMapper configMapper;
	@Autowired
	WechatService wechatService;
	@Autowired
	WOperatingMapper operatingMapper;

	/**
	 * 检测服务期限：服务关闭，或到期超过7天且way为1时，返回closed；否则返回空串
	 * 同时按版本类型增删分销相关的菜单
	 */
	public String chkSyeSvs() throws Exception {

		//调用专用方法，从我们的服务机器上用本系统的微信号获取此微信号对应的客户信息
		String datemsg="";
		Date maturity=null;
		int status=0;
		// A null map, from a failed request or an empty reply, falls through to the last else and
		// returns an empty string, so an unreachable server never yields closed.
		Map svsMap = getServiceData();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		if(svsMap != null){
			// serviceend arrives as epoch milliseconds. Formatting it to yyyy-MM-dd and parsing it
			// back below drops the time of day, so the expiry comparison works on dates only.
			String d=sdf.format(Long.valueOf(svsMap.get("serviceend").toString()));
			datemsg=svsMap.get("datemsg").toString();
			// A datemsg of closed returns at once, before any operating rows are touched.
			if(datemsg.equals("closed")){
				return "closed";
			}else{
				//处理是否开通分销代理
				if(svsMap.get("versiontype").toString().equals("简易版")){
					// The version type 简易版 removes both operating rows. Any other version inserts
					// each row only when the lookup by key finds none, so repeated calls create no
					// duplicates.
					operatingMapper.deleteByPrimaryKey(403);
					operatingMapper.deleteByPrimaryKey(604);
				}else{
					WOperating operating=operatingMapper.selectByPrimaryKey(403);
					if(operating == null){
						operating = new WOperating();
						operating.setOperatingid(403);
						operating.setPoperatingid(4);
						operating.setOperating("分销商提现");
						operating.setOperatetype(Byte.valueOf("1"));
						operating.setViewflag(Byte.valueOf("0"));
						operating.setShowindex(Short.valueOf("2"));
						operating.setEvent("loadForm('distribute/getcash.html','',this)");
						operating.setMastoper(Byte.valueOf("1"));
						operating.setDeptoper(Byte.valueOf("0"));
						operatingMapper.insertSelective(operating);
					}
					operating=operatingMapper.selectByPrimaryKey(604);
					if(operating == null){
						operating = new WOperating();
						operating.setOperatingid(604);
						operating.setPoperatingid(6);
						operating.setOperating("分销商列表");
						operating.setOperatetype(Byte.valueOf("1"));
						operating.setViewflag(Byte.valueOf("0"));
						operating.setShowindex(Short.valueOf("4"));
						operating.setEvent("loadForm('distribute/distribute.html','',this)");
						operating.setMastoper(Byte.valueOf("1"));
						operating.setDeptoper(Byte.valueOf("0"));
						operatingMapper.insertSelective(operating);
					}
				}
				maturity=sdf.parse(d);
				// A status of 0 means closed whatever the date, and it is checked before the grace
				// period.
				status=Integer.valueOf(svsMap.get("status").toString());
				if(status==0){
					return "closed";
				}
				else if(((maturity.getTime()+604800000)<sdf.parse(sdf.format(new Date())).getTime())){//到期已超过7天
					// Past the grace period, only way 1 closes the service. Any other way value
					// keeps it open with an empty string.
					if(Integer.valueOf(svsMap.get("way").toString())==1)
					{
						return "closed";
					}
					else
					{
						return "";
					}
				}
				else
				{
					return "";
				}
			}
		}else{
			return "";
		}
	}
	
	/**
	 * 取服务剩余天数
	 * @return 剩余天数，取不到时返回null
	 */
	public  Long getSyeSvsDays()
	{
		// The maturity in the cache is used only once lastaccesstime is cached too. Before that,
		// the remote record is consulted, and only when no maturity is cached at all.
		Object lst = CommonCache.getData("lastaccesstime");// 缓存的数据（当前对象）
		Object obj=CommonCache.getData("maturity");
		Date maturity=null;
		if (obj!=null) {
			maturity = (Date) obj;
		}
		if(lst==null){//还没改缓存时
			if (maturity==null) {
				Map svsMap = getServiceData();//调用专用方法，从我们的服务机器上用本系统的微信号获取此微信号对应的客户信息
				if(svsMap!=null)
				{
					// Here serviceend goes through the Date(String) constructor as a date string,
					// not as milliseconds as in chkSyeSvs.
					maturity=new Date(svsMap.get("serviceend").toString()); 
					// Integer division truncates toward zero. With 36 hours left the result is 1,
					// and with an end 12 hours past it is 0, not -1.
					return (long) ((maturity.getTime()-new Date().getTime())/1000/3600/24);//取剩余天数 
				}
			}
			// This is also reached when a maturity is cached but lastaccesstime is not, so that
			// cached maturity is ignored here.
			return null;
		}
		else//已经存了缓存时
		{
			return (long) ((maturity.getTime()-new Date().getTime())/1000/3600/24);//取剩余天数 
		}
	}
	
	/**
	 * 用此微信号从服务器专用函数中取当前版本
	 * @return
	 */
	public String getSyeVersion()
	{
		Map svsMap = getServiceData();//调用专用方法，从我们的服务机器上用本系统的微信号获取此微信号对应的客户信息
		if(svsMap!=null)
		{
			// An empty string when the record is missing means callers that compare version names
			// find no match.
			return svsMap.get("versiontype").toString();
		}
		else 
		{
			return "";
		}
	}

	/**
	 * 从后台系统提供的接口中获取服务期限等相关内容，通过本系统的微信号为条件进行传值
	 * @return
	 */
	public Map getServiceData(){
		//请求数据
		try{
			//取本系统信息
			WConfig config=configMapper.selectByPrimaryKey(Short.valueOf("6"));
			// A missing row 6 makes config null. The exception that follows is caught below and
			// returns null.
			String host=Common.escape(config.getItemvalue());
			URL u=null;
			String serviceUrl=configMapper.selectServiceUrl();
			BufferedReader reader = null;
			
			//调用后台系统的方法，获取服务信息
			u=new URL(serviceUrl+"/chkservice.do?weixinappid="+host);
			URLConnection mycon = u.openConnection();
			// With a connect and read limit of 5 seconds each, a slow server cannot hold up
			// chkSyeSvs for long.
			mycon.setConnectTimeout(5000);//设置超时5秒
			mycon.setReadTimeout(5000);
			reader = new BufferedReader(new InputStreamReader(mycon.getInputStream(), "UTF-8"));
			String temp = "";
			String str = "";
			// Lines are joined without separators, so line breaks inside the JSON reply are
			// dropped.
			while ((temp = reader.readLine()) != null) {
				str += temp;
			}
			if(str.equals("")){
				return null;
			}else{
				// AllowISO8601DateFormat lets fastjson read ISO-8601 date strings as dates. An
				// empty body returns null instead of being parsed.
				return JSON.parseObject(str,new TypeReference<Map>(){}, Feature.AllowISO8601DateFormat);
			}
		}
		catch(Exception e)
		{
			// A bad URL, a timeout or a body that is not JSON all end here as null, which callers
			// take as no service record.
			return null;
		}
		
	}

	/**
	 * Uses the same request pattern as getServiceData against getnotice.do, adding the system
	 * version, with 10-second limits. Errors fall through to the null return at the end.
	 */
	public Map getNoticeData(){
	    try{
			//取本系统信息
			WConfig config=configMapper.selectByPrimaryKey(Short.valueOf("6"));
			String host=Common.escape(config.getItemvalue());

	        String version=configMapper.selectSystemVersion();
			URL u=null;
			String serviceUrl=configMapper.selectServiceUrl();
			BufferedReader reader = null;

			//调用后台系统的方法，获取公告
			u=new URL(serviceUrl+"/getnotice.do?weixinappid="+host+"&version="+version);
			URLConnection mycon = u.openConnection();
			mycon.setConnectTimeout(10000);//设置超时10秒
			mycon.setReadTimeout(10000);
			reader = new BufferedReader(new InputStreamReader(mycon.getInputStream(), "UTF-8"));
			String temp = "";
			String str = "";
			while ((temp = reader.readLine()) != null) {
				str += temp;
			}
			if(str.equals("")){
				return null;
			}else{
				return JSON.parseObject(str,new TypeReference<Map>(){}, Feature.AllowISO8601DateFormat);
			}
		}
		catch(Exception ex)
		{
			ex.getMessage();
		}
		return null;
	}

	/**
	 * Collects config rows by id under fixed field names, adds the system version and POSTs the
	 * map as JSON to registercustomer.do. Returns the parsed reply, or null on any error.
	 */
	public JSONObject registercustomer() throws Exception{
		try{
			Map<String,Object> customerMsg=new HashMap<String,Object>();
			WConfigExample example=new WConfigExample();
			List<Short> configid=new ArrayList<Short>();
			configid.add((short)3);
			configid.add((short)69);
			configid.add((short)6);
			configid.add((short)7);
			configid.add((short)9);
			configid.add((short)12);
			configid.add((short)11);
			configid.add((short)80);
			configid.add((short)66);
			configid.add((short)14);
			configid.add((short)142);
			configid.add((short)143);
			configid.add((short)144);
			configid.add((short)145);
			configid.add((short)146);
			configid.add((short)147);
			configid.add((short)148);
			configid.add((short)149);
			configid.add((short)164);
			configid.add((short)238);
			// Twenty ids are requested. Any row missing from the table leaves its key out of the
			// map, so the request body lists only the rows that exist.
			example.createCriteria().andConfigidIn(configid);
			List<WConfig> configs=configMapper.selectByExample(example);
			for (WConfig wConfig : configs) {
				if(wConfig.getConfigid()==3){
					customerMsg.put("CusUrl", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==69){
					customerMsg.put("ShopUrl", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==6){
					customerMsg.put("WeiXinAppID", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==7){
					customerMsg.put("AppSecret", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==9){
					customerMsg.put("Token", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==12){
					customerMsg.put("ApiKey", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==11){
					customerMsg.put("WeiXinPayNo", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==80){
					customerMsg.put("AccessModelID", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==66){
					customerMsg.put("ChatUrl", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==14){
					customerMsg.put("AccessModelID", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==142){
					customerMsg.put("CustomerName", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==143){
					customerMsg.put("Province", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==144){
					customerMsg.put("City", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==145){
					customerMsg.put("Adress", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==146){
					customerMsg.put("Manager", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==147){
					customerMsg.put("Position", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==148){
					customerMsg.put("ManagerMobile", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==149){
					customerMsg.put("WeChat", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==164){
					customerMsg.put("WeChatName", wConfig.getItemvalue());
				}
				else if(wConfig.getConfigid()==238){
					customerMsg.put("WeiXinBarcodeUrl", wConfig.getItemvalue());
				}
			}
			String version=configMapper.selectSystemVersion();
			customerMsg.put("Version", version);
			//调远程接口
			String serviceUrl=configMapper.selectServiceUrl();
			URL url=new URL(serviceUrl+"/registercustomer.do");
			// net.sf.json turns the map into a JSON object whose keys are the field names set
			// above.
			JSONObject jsonObjectFromMap = JSONObject.fromObject(customerMsg);
			//打开和url之间的连接
			HttpURLConnection urlCon = (HttpURLConnection)url.openConnection();
			urlCon.setRequestMethod("POST");
			urlCon.setDoOutput(true);
			urlCon.setRequestProperty("Content-Type","application/json");
			OutputStream os = urlCon.getOutputStream();
			try {
				os.write(jsonObjectFromMap.toString().getBytes("UTF-8"));
			} finally {
				// The output stream is closed in finally before the response is read, so the
				// request body is complete before getInputStream is called.
				os.close();
			}
			String bufferString=null;
			StringBuffer buffer=new StringBuffer();
			//将返回的输入流转换成字符串  
			InputStream isInputStream = urlCon.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(isInputStream));
			try {
				while((bufferString=br.readLine())!=null)
				{
					buffer.append(bufferString);
				}
			} finally {
				br.close();
			}
			// The reply must be a JSON object. Anything else throws, and the catch turns that into
			// null.
			JSONObject jo = JSONObject.fromObject(buffer.toString());
			return jo;
		}
		catch(Exception exs){
			return null;
		}
	}

	/**
	 * 功能：调用我们远程的接口，访问我们的服务器
	 * 参数：访问模块的名称
	 */
	public Map<String,Object> getapptime(String mouldname) throws Exception{

		// Unlike the other remote calls, this method catches nothing. A missing row 6, a bad URL
		// or a network error reaches the caller as an exception.
		WConfig config=configMapper.selectByPrimaryKey(Short.valueOf("6"));
		String weixinappid=Common.escape(config.getItemvalue());
		String serviceUrl=configMapper.selectServiceUrl();
		URL u= null;
		// mouldname is URL-encoded as UTF-8 so that non-ASCII module names survive the query
		// string, while the appid goes through Common.escape as in the other calls.
		u = new URL(serviceUrl+"/getvisitortime.do?weixinappid="+weixinappid+"&mouldname="+URLEncoder.encode(mouldname,"utf-8"));
		InputStream in = u.openStream();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String temp;
		String str = "";
		while ((temp = br.readLine()) != null) {
			str += temp;
		}
		// An empty body gives null. Any other body must be a JSON object for fastjson to return a
		// map.
		if(!str.equals("")){
			return JSON.parseObject(str.toString(),new TypeReference<Map>(){}, Feature.AllowISO8601DateFormat);
		}else{
			return null;
		}
	}
}
