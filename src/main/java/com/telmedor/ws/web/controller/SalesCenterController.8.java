package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGiftcard;
import com.telmedor.ws.data.entity.WGiftcardvip;
import com.telmedor.ws.data.entity.WGiftcardvipExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGiftCardService;
import com.telmedor.ws.service.IWGiftcardvipService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.util.FunctionTextMd5;
import com.telmedor.ws.util.MatrixToImageWriter;
import com.telmedor.ws.util.PagingView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/salescenter")
public class SalesCenterController {

	@Autowired
	IWConfigService iwConfigService;

	@Autowired
	IWGuideService iwGuideService;

	@Autowired
	IVipSevice iVipSevice;

	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;

	@Autowired
	SysLogMapper sysLogMapper;

	@Autowired
    IWGiftCardService iwGiftCardService;

	@Autowired
	IWGiftcardvipService iwGiftcardvipService;

	@RequestMapping(value = "/choicemanagement")
	public ModelAndView choicemanagement(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		return new ModelAndView("guide/choicemanagement", map);
	}

	public static String postHttp(String urlStr, String str) {
		String ret = "";
		try {
			URL url = new URL(urlStr);
			BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream()));
			int c;
			while ((c = r.read()) != -1) {
				ret += (char) c;
			}
		} catch (IOException e) {
			System.out.println("连接失败:" + urlStr);
		}
		return ret;
	}

	/*
	 * 百胜接口
	 * 用途：优惠券核销
	 */
	public JSONObject usecoupon(String code,String consume, String consume_detail){
		JSONObject jsonObject=null;
		try {
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("VIP");
			List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			WInterfaceout interfaceout=list.get(0);
			String app_act="crm/coupon/user";
			String url=interfaceout.getUrlsup();
			String app_key= interfaceout.getKeysup();
			String app_secret= interfaceout.getPassword();
			String is_consume="0";
			long time=(new Date()).getTime();
			String sign="code"+code+"consume"+consume+"consume_detail"+consume_detail+"is_consume"+is_consume+"key"+app_key+"timestamp"+String.valueOf(time);
			sign=(new FunctionTextMd5()).md5_3(app_key+sign+app_secret);
			url+="?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&code="+code+"&is_consume="+is_consume+"&consume="+consume+"&consume_detail="+consume_detail;
			String ret=postHttp(url,"");
			jsonObject=JSONObject.fromObject(ret.toString());
			// fails when the response carries no status
			jsonObject.getString("status");
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject=null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口生成订单优惠券核销异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}

	@RequestMapping(value = "/giftcardmanagement")
	public ModelAndView giftcardmanagement(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		map.put("employeeid",employee.getEmployeeid());

		//时间计算
		Calendar c = Calendar.getInstance();
		c.set(c.DATE, 1);
		c.set(c.HOUR_OF_DAY, 0);
		c.set(c.MINUTE, 0);
		c.set(c.SECOND, 0);
		c.set(c.MILLISECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		Date firstdate = c.getTime();       //获取月初
		c.add(c.MONTH, 1);
		c.add(Calendar.MILLISECOND, -1);
		Date lastdate = c.getTime();

		//总提成、本月提成
		Integer all_percentage=0;
		Integer month_percentage=0;
		Integer send_percentage=0;
		WGiftcardvipExample wGiftcardvipExample=new WGiftcardvipExample();
		wGiftcardvipExample.createCriteria().andEmployeeidEqualTo(employee.getEmployeeid());
		List<WGiftcardvip> wGiftcardvipslist=iwGiftcardvipService.selectByExample(wGiftcardvipExample);
		for(int i=0;i<wGiftcardvipslist.size();i++){
			all_percentage += wGiftcardvipslist.get(i).getGuidgain();
			if(wGiftcardvipslist.get(i).getBuytime().getTime()>=firstdate.getTime()
					&& wGiftcardvipslist.get(i).getBuytime().getTime()<=lastdate.getTime()){
				month_percentage += wGiftcardvipslist.get(i).getGuidgain();   //本月提成
			}
			if(wGiftcardvipslist.get(i).getHandout() == 1){
				send_percentage += wGiftcardvipslist.get(i).getGuidgain();
			}
		}
		Integer unsend_percentage = all_percentage - send_percentage;
		map.put("all_percentage",all_percentage);
		map.put("month_percentage",month_percentage);
		map.put("send_percentage",send_percentage);
		map.put("unsend_percentage",unsend_percentage);

		return new ModelAndView("guide/giftcardmanagement", map);
	}

	@RequestMapping(value = "/giftcardlist")
	@ResponseBody
	public String giftcardlist(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		String employeeid = request.getParameter("employeeid");
		int pageNo =  Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(10);
		Map<String, Object> giftcards = iwGuideService.giftcardlist(employeeid, page);
		List<LinkedHashMap<String, Object>> giftcardlist = (List<LinkedHashMap<String, Object>>) giftcards.get("list");
		map.put("giftcardlist",giftcardlist);
		map.put("page",page);
		return JSON.toJSONString(map);
	}

	@RequestMapping(value = "/giftcardsalesdtl")
	public ModelAndView giftcardsalesdtl(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		map.put("employeeid",employee.getEmployeeid());
		String giftcardid = request.getParameter("giftcardid");
		map.put("giftcardid",giftcardid);
		return new ModelAndView("guide/giftcardsalesdtl", map);
	}

	@RequestMapping(value = "/saleslist")
	@ResponseBody
	public String saleslist(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		String employeeid = request.getParameter("employeeid");
		String giftcardid = request.getParameter("giftcardid");
		int pageNo =  Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(5);
		List<LinkedHashMap<String, Object>> giftcard_salesdate = iVipSevice.giftcard_salesdate(employeeid, giftcardid, page);

		String dates = "";
		for(int i=0;i<giftcard_salesdate.size();i++){
			dates += ",'"+ giftcard_salesdate.get(i).get("Date").toString() +"'";
		}
		JSONObject jsonObject = new JSONObject();
		if(dates != null && !"".equals(dates)){
			dates = dates.substring(1,dates.length());
			List<LinkedHashMap<String, Object>> giftcard_saleslist = iVipSevice.giftcard_saleslist(employeeid,giftcardid,dates);
			for(int i=0;i<giftcard_salesdate.size();i++){     //日期
				String date_key = giftcard_salesdate.get(i).get("Date").toString();
				JSONArray jsonArray = new JSONArray();
				for(int j=0;j<giftcard_saleslist.size();j++){ //销售信息
					String date_val = giftcard_saleslist.get(j).get("Date").toString();
					if(date_key.equals(date_val)){
						jsonArray.add(giftcard_saleslist.get(j));
					}
				}
				jsonObject.put(date_key,jsonArray);
			}
			if(jsonObject != null  && jsonObject.size() > 0){
				map.put("saleslist",jsonObject.toString());
			}
		}
		map.put("page",page);
		return JSON.toJSONString(map);
	}

	@RequestMapping(value = "/{giftcardid}/{employeeid}/giftcardqrcode")
	public ModelAndView giftcardqrcode (HttpServletRequest request,@PathVariable String giftcardid,@PathVariable String employeeid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("employeeid",employeeid);
		map.put("giftcardid",giftcardid);
		WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(Integer.valueOf(giftcardid));
		map.put("wGiftcard",wGiftcard);
		String shoplogo = "";
		String ipurl = "";
		List<Short> configidlist = new ArrayList<Short>();
		configidlist.add((short) 2);
		configidlist.add((short) 69);
		WConfigExample wConfigExample = new WConfigExample();
		wConfigExample.createCriteria().andConfigidIn(configidlist);
		wConfigExample.setOrderByClause(" ConfigID asc");
		List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);
		for(int i=0;i<wConfigs.size();i++){
			if(wConfigs.get(i).getConfigid() == 2){
				shoplogo = wConfigs.get(i).getItemvalue();
			}
			if(wConfigs.get(i).getConfigid() == 69){
				ipurl = wConfigs.get(i).getItemvalue();
			}
		}
		map.put("shoplogo",shoplogo);
		String qrcodeurl = ipurl +"/salescenter/qrcode.html?employeeid="+ employeeid +"&giftcardid="+ giftcardid;
		map.put("qrcodeurl",qrcodeurl);
		return new ModelAndView("giftcard/qrcode", map);
	}

	@RequestMapping(value = "/qrcode")
	@ResponseBody
	public void guideqrcode(HttpServletRequest request, HttpServletResponse response) {
		try {
			String employeeid = request.getParameter("employeeid");
			String giftcardid = request.getParameter("giftcardid");
			response.addHeader("Content-Disposition", "attachment;filename=barcode.jpg");
			// 设定输出的类型
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "No-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("image/jpeg");
			//size
			int imgsqu = 400;
			WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 69);
			System.out.println("wConfig:"+wConfig);
			String url = wConfig.getItemvalue() + "/giftcard/card.html?guideid=" + employeeid +"&giftcardid="+ giftcardid;
			System.out.println("url:"+url);
			Map hints = new HashMap();
			hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");//设置字符编码
			hints.put(EncodeHintType.MARGIN, 0);                  //设置二维码边距
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//设置容错级别，进行纠错
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, imgsqu, imgsqu,hints);
			BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
			ImageIO.write(image,"JPEG", response.getOutputStream());
		} catch(Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
	}

	@RequestMapping(value = "/cardpercentage")
	public ModelAndView cardpercentage(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		map.put("employeeid",employee.getEmployeeid());
		return new ModelAndView("giftcard/cardpercentage", map);
	}

	@RequestMapping(value = "/percentagelist")
	@ResponseBody
	public String percentagelist(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		String employeeid = request.getParameter("employeeid");
		int pageNo =  Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(5);
		List<LinkedHashMap<String, Object>> giftcard_salesdate = iVipSevice.percentage_salesdate(employeeid, page);

		String dates = "";
		for(int i=0;i<giftcard_salesdate.size();i++){
			dates += ",'"+ giftcard_salesdate.get(i).get("Date").toString() +"'";
		}
		JSONObject jsonObject = new JSONObject();
		if(dates != null && !"".equals(dates)){
			dates = dates.substring(1,dates.length());
			List<LinkedHashMap<String, Object>> giftcard_saleslist = iVipSevice.percentage_saleslist(employeeid,dates);
			for(int i=0;i<giftcard_salesdate.size();i++){     //日期
				String date_key = giftcard_salesdate.get(i).get("Date").toString();
				JSONArray jsonArray = new JSONArray();
				for(int j=0;j<giftcard_saleslist.size();j++){ //销售信息
					String date_val = giftcard_saleslist.get(j).get("Date").toString();
					if(date_key.equals(date_val)){
						jsonArray.add(giftcard_saleslist.get(j));
					}
				}
				jsonObject.put(date_key,jsonArray);
			}
			if(jsonObject != null  && jsonObject.size() > 0){
				map.put("saleslist",jsonObject.toString());
			}
		}
		map.put("page",page);
		return JSON.toJSONString(map);
	}

	@RequestMapping(value = "/cardsales")
	public ModelAndView cardsales(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		String vipid = request.getParameter("vipid");
		String vipname = request.getParameter("vipname");
		String cardcode = request.getParameter("cardcode");
		String paytype = request.getParameter("paytype");    //付款方式
		try {
			if(vipname != null  && !"".equals(vipname)) {
				vipname = new String(vipname.getBytes("ISO-8859-1"), "UTF-8");
			} else {
				vipname = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("employeeid",employee.getEmployeeid());
		map.put("vipid",vipid);
		map.put("vipname",vipname);
		map.put("cardcode",cardcode);
		map.put("paytype",paytype);
		return new ModelAndView("giftcard/cardsales", map);
	}

	@RequestMapping(value = "/choosevip")
	public ModelAndView choosevip(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		String vipid = request.getParameter("vipid");
		String vipname = request.getParameter("vipname");
		String cardcode = request.getParameter("cardcode");
		String paytype = request.getParameter("paytype");    //付款方式
		String keyword = request.getParameter("keyword");
		if(vipname == null) {
			vipname = "";
		}
		if(keyword == null){
			keyword = "";
		}
		try {
			vipname = new String(vipname.getBytes("ISO-8859-1"), "UTF-8");
			keyword = new String(keyword.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String conditions = "b.StopFlag=0 and EmployeeID='"+ employee.getEmployeeid() +"'";
		//模糊查询
		if(keyword != null && !"".equals(keyword)){
			// quotes doubled so the keyword stays inside the SQL literal
			String escapedKeyword = keyword.replace("'", "''");
			conditions +=" and (b.Code like '%" + escapedKeyword + "%' or b.MobilePhone like '%" + escapedKeyword + "%' or b.VIP like '%" + escapedKeyword + "%')";
		}
		List<LinkedHashMap<String, Object>> guideviplist = iwGuideService.guidevip(conditions);
		map.put("guideviplist",guideviplist);
		map.put("keyword",keyword);
		map.put("vipid",vipid);
		map.put("vipname",vipname);
		map.put("cardcode",cardcode);
		map.put("paytype",paytype);
		return new ModelAndView("giftcard/choosevip", map);
	}

	@RequestMapping(value = "/choosepaytype")
	public ModelAndView choosepay(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		Map<String, Object> map = new HashMap<String, Object>();
		return new ModelAndView("giftcard/paytype", map);
	}

}
