/*
 * Connects the local member, store, coupon and order tables to a remote HTTP API described by the
 * first active WInterfaceout row with subsystem "Zhx" and version "F100": its urlsup is the POST
 * address and its password field supplies the accesstoken. Every remote call goes through
 * httpRequest, which posts a form body of accesstoken, apicode and a hand-built JSON data string,
 * and returns the parsed reply or null. Sync methods page colours, sizes, card types and stores
 * into local tables. Member flows (login, saveVip, getVip, add_or_set_vip, updateVip) create or
 * refresh a Vip both locally and remotely, and register_send and recommend_send then grant points,
 * coupons and balance. Order methods push sales, returns, wholesale orders and pick documents and
 * record each outcome in interfacememo, and most failures become SysLog rows instead of
 * exceptions.
 */
package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IWFootscanService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.ColorMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.SizeMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WReturnMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Color;
import com.telmedor.ws.data.entity.ColorExample;
import com.telmedor.ws.data.entity.Size;
import com.telmedor.ws.data.entity.SizeExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWInviterService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.DBUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.DepartmenttypeMapper;
import com.telmedor.ws.data.dao.DistrictMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Departmenttype;
import com.telmedor.ws.data.entity.DepartmenttypeExample;
import com.telmedor.ws.data.entity.District;
import com.telmedor.ws.data.entity.DistrictExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import java.util.HashMap;
import java.util.Map;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import java.text.SimpleDateFormat;
import javax.servlet.http.HttpServletRequest;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import java.text.ParseException;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.WTicket;
import java.net.URLEncoder;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WUser;
import java.util.LinkedHashMap;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.dao.WReturndtlMapper;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturndtl;
import com.telmedor.ws.data.entity.WReturndtlExample;
import com.telmedor.ws.data.entity.WVipticket;
import net.sf.json.util.JSONUtils;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.WGoodsExample;

@Service("ZhxF100ApiService")
public class ZhxF100ApiService implements IZhxF100ApiService{

	@Autowired
	IEmployeeService iEmployeeService;//员工信息接口
	/**
	 * Generic table access: each call passes an entity or example, a mapper class and the mapper
	 * method name as a string, so one service reads and writes every table used here.
	 */
	@Autowired
	IBaseService iBaseService;//数据库操作接口
	/**
	 * Resolves departments by id; used where a store code must be sent remotely or a department
	 * existence check is needed.
	 */
	@Autowired
	com.telmedor.ws.service.impl.DepartmentService departmentService;//部门服务
	/**
	 * Generates new primary keys through generateTableID36; the sync methods pass 1 for colours, 2
	 * for sizes, 9 for districts, 14 for store types and 15 for stores.
	 */
	@Autowired
	ProcedureDao procedureDao;
	/**
	 * Fetches follower info by openid (getUserInfo) and sends the template messages that follow
	 * grants and account changes.
	 */
	@Autowired
	WechatService wechatService;
	/**
	 * Provides generateTableID for W_Visitors rows and wx_registerVIPByWeiXin, which creates the
	 * local member row and returns its code.
	 */
	@Autowired
	DBUtil dbUtil;
	@Autowired
	IWGuideService iwGuideService;//入店引导接口
	/**
	 * Reached only from suixinThread.run, so its work happens off the request thread.
	 */
	@Autowired
	IWFootscanService iwFootscanService;
	@Autowired
	IWVipTicketService iwVipTicketService;//VIP卡券接口
	@Autowired
	IWLogsService iwLogsService;//日志接口
	@Autowired
	IWTicketDeptService iwTicketDeptService;//卡券逻辑
	/**
	 * Reads single WConfig switches by id, such as 30, 246, 247, 267, 277, 278 and 279, whose item
	 * values gate branches below.
	 */
	@Autowired
	WConfigMapper wConfigMapper;
	@Autowired
	WTicketMapper wTicketMapper;
	/**
	 * Persists interfacememo and orderFlag changes on orders before and after each remote upload.
	 */
	@Autowired
	EshoporderMapper eshoporderMapper;
	/**
	 * Saves the interfacememo status of a return around its upload in createReturnOrder.
	 */
	@Autowired
	WReturnMapper wReturnMapper;
	@Autowired
	VipMapper vipMapper;
	@Autowired
	IWInviterService iwInviterService;//开卡推荐人


	/**
	 * Used only by createSellPick; every other method queries WInterfaceout through iBaseService.
	 */
	@Autowired
	WInterfaceoutMapper interfaceoutMapper;
	/**
	 * Together with goodsMapper and barcodeMapper below, used only by sellPick, which reads detail
	 * lines, goods and barcodes directly instead of through iBaseService.
	 */
	@Autowired
	EshoporderdetailMapper eshoporderdetailMapper;

	@Autowired
	WGoodsMapper goodsMapper;
	@Autowired
	BarcodeMapper barcodeMapper;


	//发送HTTP请求，返回内容解析为JSON；出错时记日志并返回null
	public JSONObject httpRequest(String requestUrl,String requestMethod,String outputStr){
		// Stays null unless the whole reply is read and parsed, so callers read a null result as
		// "no usable reply"; the failure itself is already logged here.
		JSONObject jsonObject = null;
		HttpURLConnection conn = null;
		BufferedReader bufferedReader = null;
		try {
			System.out.println("======开始请求======");
			System.out.println("请求地址："+requestUrl);
			System.out.println("请求方式："+requestMethod);
			// The accesstoken value is masked as *** before printing so the token does not reach
			// stdout; the rest of the form body is printed unchanged.
			System.out.println("请求参数："+(outputStr == null ? null : outputStr.replaceAll("accesstoken=[^&]*", "accesstoken=***")));
			URL url=new URL(requestUrl);
			conn =(HttpURLConnection) url.openConnection();
			// Output is enabled before the method is known because a body may be written below
			// even when GET was requested.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			//设置请求方式（GET/POST）
			conn.setRequestMethod(requestMethod);
			// For GET the connection is opened explicitly; for POST, getOutputStream below opens
			// it implicitly.
			if ("GET".equalsIgnoreCase(requestMethod)) {
				conn.connect();
			}

			// 当有数据需要提交时
			if (null != outputStr) {
				// Any non-null outputStr makes this a form-encoded POST whatever requestMethod was
				// passed; every caller in this class passes "POST" with a body.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.setRequestMethod("POST");
				OutputStream outputStream = conn.getOutputStream();
				// 按UTF-8编码写出
				outputStream.write(outputStr.getBytes("UTF-8"));
				outputStream.close();
			}
			
			//将返回的输入流转换成字符串
			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			bufferedReader = new BufferedReader(inputStreamReader);

			String str = null;
			// Only the first line can carry the byte-order mark, so the check runs once and the
			// flag is cleared.
			Boolean firstLine = true; 

			StringBuffer buffer = new StringBuffer();
			// readLine strips line breaks, so a reply spread over several lines is joined into one
			// string with no separators.
			while((str = bufferedReader.readLine()) != null){
				
				//去掉首行的UTF-8 BOM
				if(firstLine){
					// The line is re-encoded to UTF-8 to inspect its leading bytes; when the mark
					// is found the remaining bytes are decoded again with the platform default
					// charset.
					byte[] bs=str.getBytes("UTF-8");
					if (bs.length >= 3 && bs[0] == (byte) 0xEF && bs[1] == (byte) 0xBB
					        && bs[2] == (byte) 0xBF) {
					  str = new String(bs, 3, bs.length-3);
					}
				  firstLine = false; 
				}
				buffer.append(str);
			}
			System.out.println("\r返回内容:"+buffer.toString());
			bufferedReader.close();
			inputStreamReader.close();
			// 释放资源
			inputStream.close();
			inputStream = null;
			conn.disconnect();
			// JSONObject.fromObject throws for a body that is not a JSON object, such as an HTML
			// page or a bare array; that lands in the generic catch and returns null.
			jsonObject = JSONObject.fromObject(buffer.toString().trim()); //先trim，再转换成json
			
		}catch (ConnectException ce) {
			// Refused connections are caught first to get their own memo; every other failure,
			// including JSON parsing, takes the second branch, and neither branch rethrows.
			SysLog sysLog=new SysLog();
			sysLog.setMemo("连接超时："+ce.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		} catch (Exception e) {
			SysLog sysLog=new SysLog();
			sysLog.setMemo("https请求异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		} finally {
			// On the success path the reader and connection were already closed above; repeating
			// it here covers the exception paths, and the reader close is wrapped so it cannot
			// raise.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		System.out.println("======请求结束======");
		return jsonObject;
	}


	@Override
	public JSONObject ColorInfo() {
		
		// Starts as an empty object, so with no interface row the caller gets {} rather than null;
		// after requests it holds the last page's reply.
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample= new WInterfaceoutExample();
		// The same filter (subsystem Zhx, active 1, version F100) is repeated in most methods;
		// only the first matching row is used.
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist= iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!= null&& wInterfaceoutslist.size()>0) {
			WInterfaceout wInterfaceout= wInterfaceoutslist.get(0);
		try {
			// Pages are 1-based with a fixed size of 100; the loop ends on a short page, so 250
			// remote colours take pages of 100, 100 and 50 and three requests.
			Integer page=1;
			List<Color> list=new ArrayList<Color>();
			while(true) {
				
				
				// The data value is hand-built JSON sent unencoded in the form body, for page 2 it
				// reads {"PageIndex":"2","PageSize":"100"}.
				String paramStr = "accesstoken=" +wInterfaceout.getPassword();
				paramStr += "&apicode=vset.color.page.get";
				paramStr += "&data=";
				paramStr +="{\"PageIndex\":\""+page.toString()+"\",";
				paramStr +="\"PageSize\":\"100\"}";
				//获取F100POST链接，为供货方平台链接
				String posturl =wInterfaceout.getUrlsup();
				jsonObject = httpRequest(posturl, "POST", paramStr);
				// A null reply returns null at once, abandoning later pages but keeping rows
				// already saved from earlier pages.
				if (jsonObject == null) {
					return jsonObject;
				}
				// A reply without a Success key makes getBoolean throw, which the outer catch
				// logs; an unsuccessful page is logged and stops the loop.
				Boolean success=jsonObject.getBoolean("Success");
				// A page reported as unsuccessful is logged and the sync stops.
				if(!success) {
					String error= "导入ERP颜色异常："+jsonObject.toString();
					SysLog syslog =new SysLog();
					syslog.setMemo("F100api获取颜色异常："+error);
					syslog.setModelname("");
					syslog.setTime(new Date());
					
					iBaseService.insertSelective(syslog,SysLogMapper.class,"insertSelective");
					break;
				}
				JSONArray jsonArray = new JSONArray();
				// An empty Data string leaves the array empty, which then ends the loop as a short
				// page.
				String data=jsonObject.getString("Data");
				if (data!= null&&!"".equals(data)){
					jsonArray = JSONArray.fromObject(jsonObject.get("Data"));
				}
				
				// The local table is loaded once, on the first non-empty page; the list then
				// serves as an in-memory index that also receives every insert, so a colour code
				// repeated across pages is inserted only once.
				if (jsonArray.size()>0&&(list==null||list.size()==0)){
					ColorExample example = new ColorExample();
					list=iBaseService.selectByExample(example, ColorMapper.class, "selectByExample");
				}
				for (int i = 0; i < jsonArray.size(); i++) {
					boolean has=false;//本地已有该颜色的标志
					JSONObject jo = jsonArray.getJSONObject(i);
					Color color= new Color();
					color.setColor(jo.getString("colorname"));
					color.setNo(jo.getString("colorid"));
					// stopflag is true when the remote states is "0"; any other value marks the
					// colour active.
					color.setStopflag(jo.getString("states").equals("0")?true:false);
					
					// Matching is by code (No against colorid) ignoring case; only a changed,
					// trimmed name triggers an update, which reuses the local colorid, so the
					// remote states value is written only alongside a name change.
					for(int j=0; j< list.size(); j++){
						if(list.get(j).getNo().toUpperCase().equals(jsonArray.getJSONObject(i).getString("colorid").toUpperCase())){
							if(!list.get(j).getColor().trim().equals( jsonArray.getJSONObject(i).getString("colorname").trim())
									) {
								color.setColorid(list.get(j).getColorid());
								iBaseService.updateByPrimaryKeySelective(color, ColorMapper.class, "updateByPrimaryKeySelective");
							}
							has=true;
							break;
						}
					}
					if(!has){
						//调用存储过程，生成colorid
						String colorid= procedureDao.generateTableID36(1);
						color.setColorid(colorid);
						iBaseService.insertSelective(color, ColorMapper.class, "insertSelective");
						list.add(color);
					}
				}
				// Exactly 100 rows means another page may exist; the next request uses page+1.
				if(jsonArray.size()<100) {
					break;
				}
				page++;
			}
		}catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("F100api获取颜色异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
		}
		}
		return jsonObject;
	}



	@Override
	public JSONObject SizeInfo() {
		
		// Mirrors ColorInfo: paged 100 at a time, with the local list loaded once and used as an
		// index for matching and new inserts.
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample= new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist= iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!= null&& wInterfaceoutslist.size()>0) {
			try {
				Integer page=1;
				List<Size> list=new ArrayList<Size>();
				WInterfaceout wInterfaceout= wInterfaceoutslist.get(0);
				// Like ColorInfo, a null reply returns null and an unsuccessful page is logged and
				// stops the loop, leaving rows from earlier pages in place.
				while(true) {
					String paramStr = "accesstoken=" +wInterfaceout.getPassword();
					paramStr += "&apicode=vset.size.page.get";
					paramStr += "&data=";
					paramStr +="{\"PageIndex\":\""+page.toString()+"\",";
					paramStr +="\"PageSize\":\"100\"}";
					//获取F100POST链接，为供货方平台链接
					String posturl =wInterfaceout.getUrlsup();
					jsonObject = httpRequest(posturl, "POST", paramStr);
					if (jsonObject == null) {
						return jsonObject;
					}
					Boolean success=jsonObject.getBoolean("Success");
					if(!success) {
						String error= "导入ERP尺码失败："+jsonObject.toString();
						SysLog sysLog =new SysLog();
						sysLog.setMemo("F100api获取尺码异常："+error);
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
						break;
					}
					JSONArray jsonArray = new JSONArray();
					String data=jsonObject.getString("Data");
					if (data!= null&&!"".equals(data)){
						jsonArray = JSONArray.fromObject(jsonObject.get("Data"));
					}
					// The size table is read only when the first non-empty page arrives, so an
					// empty remote list causes no local read.
					if (jsonArray.size()>0&&(list==null||list.size()==0)){
						SizeExample example = new SizeExample();
						list=iBaseService.selectByExample(example, SizeMapper.class, "selectByExample");
					}
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject jo = jsonArray.getJSONObject(i);
						boolean has=false;
						Size size= new Size();
						size.setNo(jo.getString("sizeid").trim());
						size.setSize(jo.getString("sizename").trim());
						// useflag is true when states is "1", the opposite polarity to the colour
						// stopflag, which is true on "0".
						size.setUseflag(jo.getString("states").equals("1")?true:false);
						// Codes are compared in upper case; names compare with equalsIgnoreCase,
						// so a case-only rename such as "xl" to "XL" writes nothing.
						for(int k=0;k<list.size();k++) {
							if(list.get(k).getNo().toUpperCase().equals(jsonArray.getJSONObject(i).getString("sizeid").toUpperCase())){
								if(!list.get(k).getSize().equalsIgnoreCase(size.getSize())){
									size.setSize(size.getSize());
									size.setSizeid(list.get(k).getSizeid());
									iBaseService.updateByPrimaryKeySelective(size, SizeMapper.class, "updateByPrimaryKeySelective");
								}
								has=true;
								break;
							}
							
						}
						if(!has){
							//调用存储过程，生成sizeid
							String sizeid= procedureDao.generateTableID36(2);
							size.setSizeid(sizeid);
							iBaseService.insertSelective(size, SizeMapper.class, "insertSelective");
							list.add(size);
						}
					}
					if(jsonArray.size()<100) {
						break;
					}
					page++;
				}
			}catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("F100api获取尺码异常："+e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
			}
		}
		return jsonObject;
	}
	
	
	

	
	@Override
	public JSONObject VipCardType() {
		
		// Unlike the colour and size syncs this makes a single request with no paging; the whole
		// card-type list comes back at once.
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample= new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist= iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!= null&& wInterfaceoutslist.size()>0) {
			try {
				WInterfaceout wInterfaceout= wInterfaceoutslist.get(0);
				String paramStr = "accesstoken=" +wInterfaceout.getPassword();
				paramStr += "&apicode=vset.vip.item.cardtype";
				paramStr += "&data=";
				// The data parameter is the two characters "", an empty JSON string, because this
				// apicode takes no arguments.
				paramStr +="\"\"";
				//获取F100POST链接，为供货方平台链接
				String posturl =wInterfaceout.getUrlsup();
				jsonObject = httpRequest(posturl, "POST", paramStr);
				if (jsonObject == null) {
					return jsonObject;
				}
				Boolean success=jsonObject.getBoolean("Success");
				// An unsuccessful reply is only logged; the local card types stay as they were.
				if(!success) {
					SysLog sysLog =new SysLog();
					sysLog.setMemo("F100api获取会员卡类型失败："+jsonObject.toString());
					sysLog.setModelname("");
					sysLog.setTime(new Date());
					iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
				}else {
					JSONArray jsonArray = new JSONArray();
					String data=jsonObject.getString("Data");
					if (data!= null&&!"".equals(data)){
						jsonArray = JSONArray.fromObject(jsonObject.get("Data"));
					}
					// All local card types are loaded even when the reply is empty; new inserts
					// are appended so a duplicate id later in the reply is not inserted twice.
					ViptypeExample example = new ViptypeExample();
					List<Viptype> list=iBaseService.selectByExample(example, ViptypeMapper.class, "selectByExample");
					for (int i = 0; i < jsonArray.size(); i++) {
						boolean has=false;
						Viptype viptype= new Viptype();
						JSONObject jo = jsonArray.getJSONObject(i);
						viptype.setViptypeid(jo.getString("viptypeid").trim());
						// Each of the four multipliers becomes a BigDecimal or ZERO when blank; a
						// non-numeric value throws NumberFormatException, the outer catch logs it
						// and the remaining types are skipped, keeping types written before it.
						if(jo.getString("VipCentum")!= null&&!"".equals(jo.getString("VipCentum"))) {
							viptype.setNormaltimes(new BigDecimal(jo.getString("VipCentum").trim()));
						}else {
							viptype.setNormaltimes(BigDecimal.ZERO);
						}
						if(jo.getString("DayCentum")!= null&&!"".equals(jo.getString("DayCentum"))) {
							viptype.setBirthdaytimes(new BigDecimal(jo.getString("DayCentum").trim()));
						}else {
							viptype.setBirthdaytimes(BigDecimal.ZERO);
						}
						if(jo.getString("WeekCentum")!= null&&!"".equals(jo.getString("WeekCentum"))) {
							viptype.setBirthweektimes(new BigDecimal(jo.getString("WeekCentum").trim()));
						}else {
							viptype.setBirthweektimes(BigDecimal.ZERO);
						}
						if(jo.getString("MonthCentum")!= null&&!"".equals(jo.getString("MonthCentum"))) {
							viptype.setBirthmonthtimes(new BigDecimal(jo.getString("MonthCentum").trim()));
						}else {
							viptype.setBirthmonthtimes(BigDecimal.ZERO);
						}
						viptype.setViptype(jo.getString("viptypename").trim());
						// Ids are matched trimmed and upper-cased; the remote viptypeid is also
						// the local primary key, so no id is generated for new rows.
						for(int k=0; k<list.size(); k++) {
							if(list.get(k).getViptypeid().trim().toUpperCase().equals(jo.getString("viptypeid").trim().toUpperCase())){
								// BigDecimal.equals is scale-sensitive, so a stored 1.0 against a
								// remote 1.00 counts as different and the row is rewritten.
								if(!list.get(k).getViptype().trim().equalsIgnoreCase(viptype.getViptype())||
										!list.get(k).getNormaltimes().equals(viptype.getNormaltimes())||
										!list.get(k).getBirthdaytimes().equals(viptype.getBirthdaytimes())||
										!list.get(k).getBirthmonthtimes().equals(viptype.getBirthmonthtimes())||
										!list.get(k).getBirthweektimes().equals(viptype.getBirthweektimes())) {
									viptype.setViptype(viptype.getViptype());
									iBaseService.updateByPrimaryKeySelective(viptype, ViptypeMapper.class, "updateByPrimaryKeySelective");
								}
								has=true;
								break;
							}
						}
						// Not found locally, so the row is inserted with the remote id and added
						// to the list.
						if(!has){
							iBaseService.insertSelective(viptype, ViptypeMapper.class, "insertSelective");
							list.add(viptype);
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				SysLog sysLog = new SysLog();
				sysLog.setMemo("F100api获取会员卡类型异常："+e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
			}
		}
		return jsonObject;
	}


	
	
	
	
	//离职
	@Override
	public JSONObject EmployeeQuit(String employeeid) {
		Employee employee=null;
		JSONObject jsonObject = new JSONObject();
		// data stays empty when employeeid is null or blank, so the request body is just {}; the
		// equals(null) test in the guard is false for any non-null string, leaving non-null and
		// non-empty as the real condition.
		String data = "";
		EmployeeExample example = new EmployeeExample();
		//组织要提交的参数数据
		if(employeeid!=null&&!employeeid.equals(null)&&!employeeid.equals("")) {
			// The lookup passes an EmployeeExample with the method name selectByExample and casts
			// the result to a single Employee.
			example.createCriteria().andEmployeeidEqualTo(employeeid);
			employee= (Employee) iBaseService.selectByPrimaryKey(example, EmployeeMapper.class, "selectByExample");
			// freeze mirrors the local state at call time: a stopped employee sends "0" and an
			// active one "1".
			int freeze=-1;
			if(employee.getStopflag()) {
				freeze=0;
			}else {
				freeze=1;
			}
			// The remote identifies employees by their code, not the local id; with code E01 the
			// data becomes {"employeeid":"E01","freeze":"1"}.
			data = "\"employeeid\":\""+ employee.getCode()+"\",";
			data += "\"freeze\":\""+String.valueOf(freeze)+"\"";
		}
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0)
		{
			try{
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				
				//组织要提交的参数数据
			    String paramStr = "accesstoken="+wInterfaceout.getPassword();
				paramStr += "&apicode=vset.employee.item.quit";
				paramStr += "&data=";
				paramStr += "{";
				paramStr += data;
				paramStr += "}";
				
				String posturl = wInterfaceout.getUrlsup();
				jsonObject = httpRequest(posturl, "POST", paramStr);
				// A null reply changes nothing locally; httpRequest has already logged why.
				if(jsonObject!=null) {
					Boolean success = jsonObject.getBoolean("Success");
					if(!success){
						SysLog sysLog=new SysLog();
						sysLog.setMemo("F100api获取导购离职失败："+jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					}else{
						if(success)
						{
							// The local turnover is applied only after the remote side reports
							// success, keeping both sides in step when the call fails.
							iEmployeeService.newsetTurnover(employee.getEmployeeid());
						}
					}
				}
				
			}catch(Exception e){
				e.printStackTrace();
				SysLog sysLog=new SysLog();
				sysLog.setMemo("F100api获取导购离职异常："+e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}
	/**
	 * 复职
	 */
	@Override
	public JSONObject EmployeeActive(String employeeid, String departmentid) {
		JSONObject jsonObject = new JSONObject();
		// Both ids must be non-null and non-empty for the body to be filled; otherwise {} is sent.
		String data = "";
		EmployeeExample example = new EmployeeExample();
		//组织要提交的参数数据
		if(employeeid!=null&&departmentid!=null&&!employeeid.equals("")&&!employeeid.equals(null)&&!departmentid.equals("")&&!departmentid.equals(null)) {
			example.createCriteria().andEmployeeidEqualTo(employeeid);
			Employee employee= (Employee) iBaseService.selectByPrimaryKey(example, EmployeeMapper.class, "selectByExample");
			int freeze=-1;
			if(employee.getStopflag()) {
				freeze=0;
			}else {
				freeze=1;
			}
			data = "\"employeeid\":\""+ employee.getCode()+"\",";
			data += "\"freeze\":\""+String.valueOf(freeze)+"\"";
		}
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0)
		{
			try{
				WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
				
				//组织要提交的参数数据
			    String paramStr = "accesstoken="+wInterfaceout.getPassword();
				// Sends the same apicode and body shape as EmployeeQuit; what differs is the local
				// step after success, which reactivates the employee into departmentid.
				paramStr += "&apicode=vset.employee.item.quit";
				paramStr += "&data=";
				paramStr += "{";
				paramStr += data;
				paramStr += "}";
				
				String posturl = wInterfaceout.getUrlsup();
				jsonObject = httpRequest(posturl, "POST", paramStr);
				if(jsonObject!=null) {
					Boolean success = jsonObject.getBoolean("Success");
					if(!success){
						SysLog sysLog=new SysLog();
						sysLog.setMemo("F100api获取导购复职失败："+jsonObject.toString());
						sysLog.setModelname("");
						sysLog.setTime(new Date());
						iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
					}
					else {
						if(success)
						{
							// Runs only after remote success, with the original id and the target
							// department passed in.
							iEmployeeService.activeemployee(employeeid, departmentid);
						}
					}
				}
				
			}catch(Exception e){
				e.printStackTrace();
				SysLog sysLog=new SysLog();
				sysLog.setMemo("F100api获取导购离职异常："+e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}
	/*
	 * 员工转店铺
	 * (non-Javadoc)
	 * @see com.telmedor.ws.api.IZhxF100ApiService#EmployeeToShop(java.lang.String, java.lang.String)
	 */

	@Override
	public JSONObject EmployeeToShop(String employeeid, String departmentid) {
		JSONObject jsonObject = new JSONObject();
		String data = "";
		EmployeeExample example = new EmployeeExample();
		// The employee and department are read before the blank check below, so their lookups run
		// even for blank ids.
		example.createCriteria().andEmployeeidEqualTo(employeeid);
		Employee employee= (Employee) iBaseService.selectByPrimaryKey(example, EmployeeMapper.class, "selectByExample");
		Department department= departmentService.selectByPrimaryKey(departmentid);
		//组织要提交的参数数据
		if(!employeeid.equals("")&&!employeeid.equals(null)&&!departmentid.equals("")&&!departmentid.equals(null)) {
			// depotid is the department's code; a missing department is logged, and the check at
			// the end of this block then skips the remote call entirely.
			if(department!=null) {
				data = "\"depotid\":\""+ department.getCode()+"\",";
			}
			else {
				SysLog sysLog=new SysLog();
				sysLog.setMemo("F100api获取V+门店编号失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
			
			// employeeid comes last with no trailing comma, giving
			// {"depotid":"D01","employeeid":"E01"}.
			data += "\"employeeid\":\""+ employee.getCode()+"\"";
		}
		// Without a local department nothing is sent and {} is returned.
		if(department!=null) {
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
			List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
			if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0)
			{
				try{
					WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
					
					//组织要提交的参数数据
				    String paramStr = "accesstoken="+wInterfaceout.getPassword();
					paramStr += "&apicode=vset.employee.item.toshop";
					paramStr += "&data=";
					paramStr += "{";
					paramStr += data;
					paramStr += "}";
					
					String posturl = wInterfaceout.getUrlsup();
					jsonObject = httpRequest(posturl, "POST", paramStr);
					if(jsonObject!=null) {
						Boolean success = jsonObject.getBoolean("Success");
						// Success changes nothing locally here; only failures are recorded.
						if(!success){
							SysLog sysLog=new SysLog();
							sysLog.setMemo("F100api获取导购转店失败："+jsonObject.toString());
							sysLog.setModelname("");
							sysLog.setTime(new Date());
							iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
						}
					}
					
				}catch(Exception e){
					e.printStackTrace();
					SysLog sysLog=new SysLog();
					sysLog.setMemo("F100api获取导购转店异常："+e.getMessage());
					sysLog.setModelname("");
					sysLog.setTime(new Date());
					iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
				}
			}
		}
		return jsonObject;
	}
	/*
	 * 获取店铺档案
	 * (non-Javadoc)
	 * @see com.telmedor.ws.api.IZhxF100ApiService#DepotInfo()
	 */
	@Override
	public JSONObject DepotInfo() {
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0)
		{
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			try{
				// The loop ends only through a return: on a null reply, on an unsuccessful page,
				// or on a page shorter than pagesize.
				Integer page=1;
				Integer pagesize=100;
				while(true) {
					//组织要提交的参数数据
				    String paramStr = "accesstoken="+wInterfaceout.getPassword();
					paramStr += "&apicode=vset.depot.page.get";
					paramStr += "&data=";
					paramStr += "{\"PageIndex\":\""+page+"\",";
					paramStr += "\"PageSize\":\""+pagesize+"\",";
					// Is_Mall "1" is passed to the remote on every page as part of the filter.
					paramStr += "\"Is_Mall\":\"1\"}";
					
					String posturl = wInterfaceout.getUrlsup();
					jsonObject = httpRequest(posturl, "POST", paramStr);
					if(jsonObject==null) {
						return jsonObject;
					}
					else {
						Boolean success = jsonObject.getBoolean("Success");
						if(!success){
							SysLog sysLog=new SysLog();
							sysLog.setMemo("F100api获取店铺档案失败："+jsonObject.toString());
							sysLog.setModelname("");
							sysLog.setTime(new Date());
							iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
							// An unsuccessful page is logged and returned, abandoning later pages
							// but keeping earlier writes.
							return jsonObject;
						}
						else {
							// Types, districts and stores are reloaded on each page, and inserts
							// are appended, so rows created on earlier pages are matched instead
							// of duplicated.
							JSONArray jsonArray= JSONArray.fromObject(jsonObject.get("Data"));
							//同步数据
							DepartmenttypeExample example = new DepartmenttypeExample(); 
							List<Departmenttype> deptypes = iBaseService.selectByExample(example, DepartmenttypeMapper.class, "selectByExample");
							DistrictExample example2 = new DistrictExample();
							List<District> districts = iBaseService.selectByExample(example2, DistrictMapper.class, "selectByExample");
							DepartmentExample example3 = new DepartmentExample();
							List<Department> list = iBaseService.selectByExample(example3, DepartmentMapper.class, "selectByExample");
							for(int i=0;i<jsonArray.size();i++) {
								JSONObject jo=jsonArray.getJSONObject(i);
								//获取店铺类别id区域id
								String deptypeid = jo.getString("m_type").trim();//用类型编号作为类别id
								String districtid = "";
								String districtname = jo.getString("area").trim();//用区域名称获取区域id
								Boolean has=false;
								for (Departmenttype dtype:deptypes) {
									if(dtype.getDepartmenttype().trim().toLowerCase().equals(jo.getString("typename").trim().toLowerCase()))
									{
										deptypeid=dtype.getDepartmenttypeid().trim();
										has=true;
										break;
									}
								}
								if(!has) {
									// A new store type gets a generated id from
									// generateTableID36(14); the remote m_type value is then no
									// longer used for this row.
									Departmenttype dttype = new Departmenttype();
									deptypeid = procedureDao.generateTableID36(14);
									dttype.setDepartmenttypeid(deptypeid);
									dttype.setDepartmenttype(jo.getString("typename").trim());
									iBaseService.insertSelective(dttype, DepartmenttypeMapper.class, "insertSelective");
									deptypes.add(dttype);
								}
								has=false;
								// Districts are matched by trimmed, lower-cased name against the
								// remote area.
								for (District dc : districts) {
									if(dc.getDistrict().trim().toLowerCase().equals(districtname.toLowerCase())) {
										districtid=dc.getDistrictid();
										has=true;
										break;
									}
								}
								if(!has) {
									// A new district uses the generated id as both key and code.
									districtid = procedureDao.generateTableID36(9);
									District district=new District();
									district.setDistrictid(districtid);
									district.setDistrict(districtname);
									district.setCode(districtid);
									iBaseService.insertSelective(district, DistrictMapper.class, "insertSelective");
									districts.add(district);
								}
								Department department = new Department();
								department.setCode(jo.getString("depotid").trim());
								department.setDepartment(jo.getString("d_name"));
								// The literal string "null" in the reply becomes an empty value;
								// province is tested case-insensitively, city and county exactly.
								department.setProvince(jo.getString("province").toLowerCase().equals("null")?"":jo.getString("province"));
								department.setCity(jo.getString("city").equals("null")?"":jo.getString("city"));
								department.setCounty(jo.getString("district").equals("null")?"":jo.getString("district"));
								department.setAddr(jo.getString("addmsg"));
								department.setContact(jo.getString("contacts"));
								department.setTel(jo.getString("mobile"));
								department.setDepartmenttypeid(deptypeid);
								department.setDistrictid(districtid);
								department.setEshopsendflag(true);
								department.setSendflag(true);
								// stopflag is true when freeze is "0"; both send flags are set
								// true for every synced store.
								department.setStopflag(jo.getString("freeze").equals("0")?true:false);
								//对比结果
								has = false;
								// Stores are matched by code, trimmed and upper-case; null local
								// fields count as empty and text fields compare ignoring case, so
								// a store whose fields all match is left untouched.
								for (int k = 0;k < list.size();k++) {
									if (list.get(k).getCode().trim().toUpperCase()
											.equals(jsonArray.getJSONObject(i).getString("depotid").trim().toUpperCase())) {
										if (!(list.get(k).getDepartment() == null ? "" : list.get(k).getDepartment())
												.equalsIgnoreCase(department.getDepartment())
												|| !(list.get(k).getProvince() == null ? "": list.get(k).getProvince()).equalsIgnoreCase(department.getProvince())
												|| !(list.get(k).getCity() == null ? "": list.get(k).getCity()).equalsIgnoreCase(department.getCity())
												|| !(list.get(k).getCounty() == null ? "": list.get(k).getCounty()).equalsIgnoreCase(department.getCounty())
												|| !(list.get(k).getAddr() == null ? "": list.get(k).getAddr()).equalsIgnoreCase(department.getAddr())
												|| !(list.get(k).getContact() == null ? "": list.get(k).getContact()).equalsIgnoreCase(department.getContact())
												|| !(list.get(k).getTel() == null ? "": list.get(k).getTel()).equalsIgnoreCase(department.getTel())
												|| !(list.get(k).getDepartmenttypeid() == null ? "": list.get(k).getDepartmenttypeid()).equalsIgnoreCase(department.getDepartmenttypeid())
												|| !list.get(k).getEshopsendflag().equals(department.getEshopsendflag())
												|| !list.get(k).getStopflag().equals(department.getStopflag())
												|| !districtid.equals(department.getDistrictid())) {
											// The update reuses the local departmentid, so the
											// store keeps its identity while its fields are
											// replaced.
											department.setDepartmentid(list.get(k).getDepartmentid());
											iBaseService.updateByPrimaryKeySelective(department,DepartmentMapper.class, "updateByPrimaryKeySelective");
										}
										has = true;
										break;
									}
								}
								if (!has) {
									// A store code not found locally gets a key from
									// generateTableID36(15) and joins the in-memory list.
									String departmentid = procedureDao.generateTableID36(15);
									department.setDepartmentid(departmentid);
									iBaseService.insertSelective(department, DepartmentMapper.class,"insertSelective");
									list.add(department);
								}
							}
							// A short page, e.g. 37 rows with pagesize 100, means no further pages
							// and the method returns this reply.
							if(jsonArray.size()<pagesize) {
								return jsonObject;
							}
							page++;
						}
					}
					
				}
				
			}catch(Exception e){
				e.printStackTrace();
				SysLog sysLog=new SysLog();
				sysLog.setMemo("F100api获取店铺档案异常："+e.getMessage());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			}
		}
		return jsonObject;
	}
	/**
	 * 获取指定款式库存信息
	 */
	@Override
	public JSONObject DepotStyleStockByOne(String styleid, String depotid) {
		JSONObject jsonObject = new JSONObject();				
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0)
		{
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			//组织要提交的参数数据
			String dataStr="";
			// Fields are optional and comma-joined only when both exist: both given yields
			// {"styleid":"S1","depotid":"D1"}, neither yields {}.
			if(styleid!=null&&!styleid.equals(null)&&!styleid.equals("")) {
				if(dataStr.length()>0) {
					dataStr=dataStr+",";
				}
				dataStr=dataStr+ "\"styleid\":\""+styleid+"\"";
			}
			if(depotid!=null&&!depotid.equals(null)&&!depotid.equals("")) {
				if(dataStr.length()>0) {
					dataStr=dataStr+",";
				}
				dataStr=dataStr+"\"depotid\":\""+depotid+"\"";
			}
		    // The reply is returned to the caller as it came; failures are logged but not thrown.
		    String paramStr = "accesstoken="+wInterfaceout.getPassword();
			paramStr += "&apicode=vset.stock.item.getstyle";
			paramStr += "&data={"+dataStr+"}";
			
			String posturl = wInterfaceout.getUrlsup();
			jsonObject = httpRequest(posturl, "POST", paramStr);
			if(jsonObject!=null) {
				Boolean success = jsonObject.getBoolean("Success");
				if(!success){
					SysLog sysLog=new SysLog();
					sysLog.setMemo("F100api获取指定款式库存信息失败："+jsonObject.toString());
					sysLog.setModelname("");
					sysLog.setTime(new Date());
					iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
				}
				else {
					JSONArray.fromObject(jsonObject.get("Data"));
					
				}
				
			}
			
		}
		return jsonObject;
	}


	
	
	
	
	
	
	@Override
	public JSONObject DepotSkuStockByOne(String sku, String depid) {
		JSONObject jsonObject=new JSONObject();
		//先获取config 配置
		WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist=(List<WInterfaceout>)iBaseService.selectByExample(wInterfaceoutExample,WInterfaceoutMapper.class,"selectByExample");
		if(null!=wInterfaceoutslist&&wInterfaceoutslist.size()>0){
			WInterfaceout wInterfaceout=wInterfaceoutslist.get(0);
			
			String accessToken=wInterfaceout.getPassword();
			String apiCode="vset.stock.item.getsku";//查询库存sku				
			// Built like DepotStyleStockByOne, e.g. {"sku":"X1","depotid":"D1"}; blank arguments
			// are omitted.
			String dataStr="";
			
			if(null!=sku&&!sku.equals("")){
				if(dataStr.length()>0) dataStr+=",";
				dataStr+="\"sku\":\""+sku+"\"";
			}
			if(null!=depid&&!depid.equals("")){
				if(dataStr.length()>0) dataStr+=",";
				dataStr+="\"depotid\":\""+depid+"\"";
			}
			
			String paramStr="accesstoken="+accessToken;
			paramStr+="&apicode="+apiCode;
			paramStr+="&data={"+dataStr+"}"; 
		 
			String posturl=wInterfaceout.getUrlsup();
			
			// This method has no try block of its own; httpRequest catches its own failures and
			// returns null, which is passed back to the caller.
			jsonObject=httpRequest(posturl, "POST", paramStr);
			if(null!=jsonObject){
				Boolean success=jsonObject.getBoolean("Success");
				if(!success){
					SysLog sysLog=new SysLog();
					sysLog.setMemo("F100api获取指定SKU库存信息失败："+jsonObject.toString());
					sysLog.setModelname("");
					sysLog.setTime(new Date());
					iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
				}else{
					JSONArray.fromObject(jsonObject.get("Data"));
				}
			}
		}
		
		return jsonObject;
	}
	
	
	
	
	/**
	 * 登陆
	 * @param map
	 */
	@Override
	public String login(Map<String, String> map,HttpServletRequest request){
		// getSession() creates a session when none exists, so the attribute reads further down
		// always have one to use.
		request.getSession();
		
		String phone = map.get("mobile");
		String err = "";
		
		//验证用户是否已存在
		VipExample example = new VipExample();
		// Members are looked up by exact mobile phone; the first match decides between updating an
		// existing member and registering a new one.
		example.createCriteria().andMobilephoneEqualTo(phone);
		List<Vip> list = (List<Vip>)iBaseService.selectByExample(example,  VipMapper.class, "selectByExample");
		
		// No member has this phone yet: either bind the phone to an existing card code or register
		// a new member.
		if(list.size() < 1){
			String vip_code=map.get("vipcode");//微信会员码
			
			boolean vipsys = false;
			
			WConfigExample wConfigExample=new WConfigExample();
        	// Config 170 with item value "1" turns on the card-code binding path below; any other
        	// value or a missing row registers directly.
        	wConfigExample.createCriteria().andConfigidEqualTo((short)170).andItemvalueEqualTo("1");
        	List<WConfig> wConfiglist=(List<WConfig>)iBaseService.selectByExample(wConfigExample, WConfigMapper.class, "selectByExample");
        	if(wConfiglist!=null){
        		if(wConfiglist.size()>0){
        			vipsys = true;
        		}
        	}
			
			if(vipsys){
				// With binding on and a vipcode supplied, the code must already exist locally;
				// without a code, saveVip registers a new member.
				if(null!=vip_code && !"".equals(vip_code)){
					
					VipExample vipExample=new VipExample();
		        	vipExample.createCriteria().andCodeEqualTo(vip_code);
		        	List<Vip> vipList=(List<Vip>)iBaseService.selectByExample(vipExample, VipMapper.class, "selectByExample");
		        	if(null!=vipList&&vipList.size()>0){
		        		// A card with no phone gets this phone and registtype 9, then follows the
		        		// normal existing-member path through getVip.
		        		if(vipList.get(0).getMobilephone()==null || "".equals(vipList.get(0).getMobilephone())){
		        			Vip vip=vipList.get(0);
		        			vip.setMobilephone(phone);
		        			vip.setRegisttype((byte)9);
		        			err =getVip(request,map,vip);
		        		}else{
		        			// A card already bound to the same phone is let in; a different phone
		        			// returns "notrightcode," at once without touching the card.
		        			if(phone.equals(vipList.get(0).getMobilephone())){
		        				//允许登陆
		        				Vip vip=vipList.get(0);
			        			vip.setMobilephone(phone);
			        			vip.setRegisttype((byte)9);
			        			err =getVip(request,map,vip);
		        			}else{
		        				//禁止登陆
		        				err="notrightcode,";
		        				return err;
		        			}
		        		}
		        	}else{
		        		// An unknown card code ends login with "notexist,"; no member is created.
		        		err="notexist,";
		        		return err;
		        	}
				
				}else{
					// Binding is on but no code was given, so a new member is registered as usual.
					err =saveVip(request,map);
				}
				
			}else{
				err =saveVip(request,map);
			}
        	
		}else{
    		// Existing member: getVip refreshes it and may return "hadstop," for a stopped card.
    		Vip vip = list.get(0);
			err = getVip(request,map,vip);
		}
		

		VipExample vipExample=new VipExample();
    	vipExample.createCriteria().andMobilephoneEqualTo(phone).andStopflagEqualTo(false);
    	// The member is re-read by phone with stopflag false, so a stopped member skips all
    	// profile updates below while its err from getVip is still returned.
    	List<Vip> vipList=(List<Vip>)iBaseService.selectByExample(vipExample, VipMapper.class, "selectByExample");
    	if(null!=vipList&&vipList.size()>0){
			
			Vip vip=vipList.get(0);
			String vipname=map.get("vipname");
			String vipsex=map.get("vipsex");
			String vipbirthday=map.get("vipbirthday");
			String viparea=map.get("vipareaval");
			String vipemail=map.get("vipemail");
			String vipdepartment=map.get("vipdepartment");
			
			
			// Each form field is applied only when non-blank and not the literal "null" or
			// "undefined", in any case, as front ends may send those strings for empty inputs.
			if(null!=vipname&&!"".equals(vipname)&&!"null".equals(vipname.toLowerCase())
					&&!"undefined".equals(vipname.toLowerCase())){
				vip.setVip(vipname);
			}
			if(null!=vipsex&&!"".equals(vipsex)&&!"null".equals(vipsex.toLowerCase())
					&&!"undefined".equals(vipsex.toLowerCase())){
				// "0" maps to 男 and "1" to 女; any other value leaves sex unchanged.
				if("0".equals(vipsex)){
					vip.setSex("男");
				}else if("1".equals(vipsex)){
					vip.setSex("女");
				}
			}
			if(null!=vipbirthday&&!"".equals(vipbirthday)&&!"null".equals(vipbirthday.toLowerCase())
					&&!"undefined".equals(vipbirthday.toLowerCase())){
				// A birthday not in yyyy-MM-dd form is printed and ignored, keeping the previous
				// value.
				try{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date date = sdf.parse(vipbirthday);
					vip.setBirthday(date);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(null!=viparea&&!"".equals(viparea)&&!"null".equals(viparea.toLowerCase())
					&&!"undefined".equals(viparea.toLowerCase())){
				// Split on single spaces: the first part becomes the province and each later part
				// overwrites the city, so "A B C" yields province A and city C.
				String[] strArray = viparea.split(" "); 
				for(int j=0;j<strArray.length;j++){
					if(j==0){
						vip.setProvince(strArray[j]);
					}else{
						vip.setCity(strArray[j]);
					}
				}
			}
			if(null!=vipemail&&!"".equals(vipemail)&&!"null".equals(vipemail.toLowerCase())
					&&!"undefined".equals(vipemail.toLowerCase())){
				vip.setEmail(vipemail);
			}
			if(null!=vipdepartment&&!"".equals(vipdepartment)&&!"null".equals(vipdepartment.toLowerCase())
					&&!"undefined".equals(vipdepartment.toLowerCase())){
				vip.setDepartmentid(vipdepartment);
			}
			
			// These session attributes are set during WeChat authorization; the nickname fills
			// linenickname and, when the member has no name yet, the name.
			String wxname=(String)request.getSession().getAttribute("wxname");
			String wxheadurl=(String)request.getSession().getAttribute("wxheadurl");
			String wxid=(String)request.getSession().getAttribute("openid");
			
			if(wxname!=null&&!"".equals(wxname.trim())){
				if(vip.getLinenickname()==null||!wxname.trim().equals(vip.getLinenickname())){
					vip.setLinenickname(wxname.trim());
				}
				if(vip.getVip()==null||"".equals(vip.getVip())){
					vip.setVip(wxname.trim());
				}
			}
			if(wxheadurl!=null&&!"".equals(wxheadurl.trim())){
				if(vip.getPhotourl()==null||!wxheadurl.trim().equals(vip.getPhotourl())){
					vip.setPhotourl(wxheadurl.trim());
				}
			}
			if(wxid!=null&&!"".equals(wxid.trim())){
				if(vip.getWxid()==null||!wxid.trim().equals(vip.getWxid())){
					vip.setWxid(wxid.trim());
				}
			}
			
		
			
			// A nonzero subscribe sets attention true; this path never clears it.
			if(wxid!=null&&!"".equals(wxid)){
				//查询是否有关注公众号
				WeixinUserInfo wInfo = new WeixinUserInfo();
				wInfo = wechatService.getUserInfo(wxid);
				int subscribe = 0;
				if (null != wInfo){
					subscribe = wInfo.getSubscribe();
				}
				if(subscribe!=0){//关注
					//更新已关注状态
					vip.setAttention(true);
				}
			}
			
			// The first active interface row is used for the remote profile update and the grants
			// below.
			WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("Zhx").andVersionEqualTo("F100");
			List<WInterfaceout> wInterfaceouts=(List<WInterfaceout>)iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
			// Falls back to the phone so clearExText in updateVipInfo receives a non-null name and
			// the remote record is never nameless.
			if(vip.getVip()==null||"".equals(vip.getVip())){
				vip.setVip(vip.getMobilephone());
			}
			//更新会员信息
			updateVipInfo(wInterfaceouts.get(0), vip);
			
			
			// A null enrollment date marks a member completing the profile for the first time;
			// saveVip clears it deliberately so new registrations pass here.
			if(null==vip.getEnrollmentdate()){
				vip.setEnrollmentdate(new Date());
				
				WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)278);
		    	// Grants run here only when config 278 is "1"; saveVip runs them when 278 is
		    	// absent or not "1", so each registration is rewarded by one path.
		    	if(wConfig!=null && wConfig.getItemvalue()!=null && "1".equals(wConfig.getItemvalue().trim())){
					register_send(wInterfaceouts.get(0), vip);
					
					//线下 发送推荐人信息
					if(vip.getRecommendercode()!=null && !"".equals(vip.getRecommendercode().trim())){
						VipExample vExample=new VipExample(); 
						vExample.createCriteria().andCodeEqualTo(vip.getRecommendercode().trim());
						List<Vip> viplists=(List<Vip>)iBaseService.selectByExample(vExample, VipMapper.class, "selectByExample"); 
						if(viplists.size()>0){
							Vip reVip=viplists.get(0);
							
							recommend_send(wInterfaceouts.get(0), reVip, vip);
						}
					}
	
					if(wConfig != null && wConfig.getItemvalue()!=null && "1".equals(wConfig.getItemvalue().trim())){
						// inviterid must be a numeric string; blank, "null" and "undefined" skip
						// the inviter record.
						String inviterid = map.get("inviterid");
						if(null!=inviterid && !"".equals(inviterid.trim()) && !"null".equalsIgnoreCase(inviterid.trim()) && !"undefined".equalsIgnoreCase(inviterid.trim())){
							iwInviterService.inviter(Integer.valueOf(inviterid.trim()), vip);
							// err becomes "succ,new" only when an inviter was recorded; otherwise
							// it keeps the value from getVip or saveVip.
							err = "succ,new";
						}
					}
		    	}
			}
			// Ensures a default guide before the local save, so belongguide set by
			// checkDefaultGuide is persisted together with the profile.
			vip = checkDefaultGuide(vip);
			iBaseService.updateByPrimaryKeySelective(vip, VipMapper.class, "updateByPrimaryKeySelective");
			request.getSession().setAttribute("vip", vip);
			
		}
		return err;
	}
	
	/**
	 * Reconciles one member with the remote side by phone: when the remote knows the phone, its
	 * profile, points and balances overwrite the local row; otherwise the member is created
	 * remotely via addVip. Returns "succ,save" on either success and "" otherwise, and exceptions
	 * are printed and swallowed.
	 */
	public String add_or_set_vip(Vip vip){
		String err = "";
		try{
			//接口获取信息 并更新
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
	    	wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
	    	List<WInterfaceout> interfaceouts = (List<WInterfaceout>)iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
	    	if(null!=interfaceouts && interfaceouts.size()>0){
	    		WInterfaceout interfaceout = interfaceouts.get(0);
	    		// Queries the remote by phone; a null reply skips everything and err stays "".
	    		JSONObject jsonObject=getvipinfo(interfaceout, vip.getMobilephone());
		    	if(jsonObject!=null && !jsonObject.isEmpty()){
		    		Boolean success=jsonObject.getBoolean("Success");
		    		String data = jsonObject.getString("Data");
		    		JSONArray jsonArray=new JSONArray();
		    		// An empty Data leaves the array empty, which routes to the addVip branch as
		    		// an unknown member.
		    		if(data!=null && !"".equals(data)){
		    			jsonArray=JSONArray.fromObject(jsonObject.get("Data"));
		    		}
		    		
		    		// Only a successful reply with at least one record updates the local row; the
		    		// first record is used.
		    		if(success && !jsonArray.isEmpty()){	
		    			//返回object
		    			JSONObject jObject = jsonArray.getJSONObject(0);
		    			// Each text field treats the literal "null" (any case, after trim) as
		    			// empty; the balance fields default to "0".
		    			String zhx_vipname = jObject.getString("vipname")!=null && !"null".equals(jObject.getString("vipname").trim().toLowerCase()) ? jObject.getString("vipname"):"";
						String zhx_vipcode = jObject.getString("vipcode")!=null && !"null".equals(jObject.getString("vipcode").trim().toLowerCase()) ? jObject.getString("vipcode"):"";//微信会员码
						String zhx_viptypeid = jObject.getString("viptypeid")!=null && !"null".equals(jObject.getString("viptypeid").trim().toLowerCase()) ? jObject.getString("viptypeid"):"";//viptypeid
						String zhx_vipsex = jObject.getString("vipsex")!=null && !"null".equals(jObject.getString("vipsex").trim().toLowerCase()) ? jObject.getString("vipsex"):"";//会员性别
						String zhx_vipbirth = jObject.getString("vipbirth")!=null && !"null".equals(jObject.getString("vipbirth").trim().toLowerCase()) ? jObject.getString("vipbirth"):"";//会员生日
						String zhx_depotid = jObject.getString("depotid")!=null && !"null".equals(jObject.getString("depotid").trim().toLowerCase()) ? jObject.getString("depotid"):"";//部门编号(门店编号)
						String zhx_vipemail = jObject.getString("vipemail")!=null && !"null".equals(jObject.getString("vipemail").trim().toLowerCase()) ? jObject.getString("vipemail"):"";//会员邮箱
						String zhx_country = jObject.getString("country")!=null && !"null".equals(jObject.getString("country").trim().toLowerCase()) ? jObject.getString("country"):"";//区域
						String zhx_city = jObject.getString("city")!=null && !"null".equals(jObject.getString("city").trim().toLowerCase()) ? jObject.getString("city"):"";//地区
						String zhx_vipadd = jObject.getString("vipadd")!=null && !"null".equals(jObject.getString("vipadd").trim().toLowerCase()) ? jObject.getString("vipadd"):"";//会员地址
						String zhx_vipcentum = jObject.getString("vipcentum");//会员积分
						String zhx_vip_balance = jObject.getString("vip_balance")!=null && !"null".equals(jObject.getString("vip_balance").trim().toLowerCase()) ? jObject.getString("vip_balance"):"0"; //会员当前余额
						String zhx_vip_waysums = jObject.getString("vip_waysums")!=null && !"null".equals(jObject.getString("vip_waysums").trim().toLowerCase()) ? jObject.getString("vip_waysums"):"0"; //储值总金额
						// The stored deposit amount is the sum of the two balances, e.g.
						// vip_balance 80 and vip_waysums 20 give 100.
						BigDecimal vip_balance =  new BigDecimal(zhx_vip_balance);
						BigDecimal vip_waysums =  new BigDecimal(zhx_vip_waysums);
						String zhx_vipsums = vip_balance.add(vip_waysums).toString(); //储值
						
						
						// An unknown card type triggers a full VipCardType sync; the remote id is
						// set either way.
						Viptype  thisViptype = (Viptype) iBaseService.selectByPrimaryKey(zhx_viptypeid.trim(), ViptypeMapper.class, "selectByPrimaryKey");
						if(null!=thisViptype){
							vip.setViptypeid(zhx_viptypeid);
						}else{
							VipCardType();
							vip.setViptypeid(zhx_viptypeid);
						}
						
						vip.setCode(zhx_vipcode);
						vip.setVip(zhx_vipname);
						vip.setSex(zhx_vipsex);
						// A birthday not in yyyy-MM-dd form is ignored, keeping the previous
						// value.
						if(null!=zhx_vipbirth && !"".equals(zhx_vipbirth.toString()) && !"null".equals(zhx_vipbirth.toString().trim().toLowerCase())){
							try{
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								vip.setBirthday(sdf.parse(zhx_vipbirth));
							}catch (Exception e) {
								
							}
						}
						
						
						// The remote depotid is matched to a local department code to obtain
						// departmentid.
						DepartmentExample departmentExample=new DepartmentExample();
			        	departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
			        	List<Department> departmentslist=(List<Department>)iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");
			        	if(departmentslist!=null&&departmentslist.size()>0){
			        		vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
			        	}else{
			        		// An unknown store code triggers a full DepotInfo sync and one retry;
			        		// if still unknown, departmentid stays as it was.
			        		DepotInfo();
			        		
			        		departmentExample=new DepartmentExample();
				        	departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
				        	departmentslist=(List<Department>)iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");
				        	if(departmentslist!=null&&departmentslist.size()>0){
				        		vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
				        	}
			        	}
						
						vip.setEmail(zhx_vipemail.trim());
						
						vip.setCountry(zhx_country.trim());
						vip.setCity(zhx_city.trim());
						
						vip.setAddress(zhx_vipadd);
						
						// vipcentum was taken without filtering, so blank or "null" becomes 0 here
						// before conversion.
						if(zhx_vipcentum==null||"".equals(zhx_vipcentum.toString())||"null".equals(zhx_vipcentum.toString().trim().toLowerCase())) zhx_vipcentum = "0";
						if(zhx_vipsums==null||"".equals(zhx_vipsums) ||"null".equals(zhx_vipsums.toString().trim().toLowerCase())) zhx_vipsums = "0";
						vip.setUsablepoint(new BigDecimal(zhx_vipcentum.trim()));
						vip.setUsabledepositamount(new BigDecimal(zhx_vipsums.trim()));
						
						iBaseService.updateByPrimaryKeySelective(vip, VipMapper.class, "updateByPrimaryKeySelective");
						err = "succ,save";
		    		}else{
		    			// Unknown remotely: create it there, then store the returned vipid as
		    			// vipno when present.
		    			JSONObject jObject = addVip(interfaceout, vip);
		    			if(jObject!=null && !jObject.isEmpty()){
		    				Boolean flag = jObject.getBoolean("Success");
		    				if(flag){
		    					if(jObject.has("Data") && !jObject.getJSONObject("Data").isEmpty()){
		    						JSONObject jObject2 = JSONObject.fromObject(jObject.get("Data"));
		    						// The vipid is saved on the object only; this branch does no
		    						// local update, so callers persist it.
		    						if(jObject2!=null && jObject2.has("vipid")&& !jObject2.getString("vipid").isEmpty()){
		    							vip.setVipno(jObject2.getString("vipid"));
		    						}
		    					}
		    					err = "succ,save";
		    				}
		    			}
		    		}
		    	}
	    	}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return err;
	}
	
	
    /**
     * Carries footid, key, member id and phone into iwFootscanService.setfootdata so getVip can
     * start that call on a new thread and return without waiting; as an inner class, run() reaches
     * the outer service's iwFootscanService field.
     */
    public class suixinThread implements Runnable
{
        private String footid;
        private String key;
        private String vipid;
        private String mobilephone;

        public String getFootid() {
            return footid;
        }

        public void setFootid(String footid) {
            this.footid = footid;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getVipid() {
            return vipid;
        }

        public void setVipid(String vipid) {
            this.vipid = vipid;
        }

        public String getMobilephone() {
            return mobilephone;
        }

        public void setMobilephone(String mobilephone) {
            this.mobilephone = mobilephone;
        }

        @Override
        public void run() {

                // Any exception thrown here ends only this thread and never reaches the login
                // request.
                iwFootscanService.setfootdata(this.footid,this.key,this.vipid,this.mobilephone);
            }

        }

    /**
     * Refreshes an existing member at login: merges config-allowed form fields, session data and
     * follower info, links a sharing guide, saves locally, syncs via add_or_set_vip, puts the
     * member in session on success and starts the foot-scan thread. Returns "hadstop," for a
     * stopped member, otherwise the add_or_set_vip result.
     */
    public String getVip(HttpServletRequest request,Map<String, String> map,Vip vip) {
        String err = "";

        // A stopped member is rejected before any field is touched or saved.
        if(vip.getStopflag() == true){
            err = "hadstop,";
            return  err;
        }
        String vipname = map.get("vipname");
        String vipsex = map.get("vipsex");
        String vipbirthday = map.get("vipbirthday");
        String viparea = map.get("vipareaval");
        String vipemail = map.get("vipemail");
        String vipdepartment = map.get("vipdepartment");
        // 基本信息设置
        List<Short> configidList = new ArrayList<Short>();
        // Each form field is applied only when its config id has item value "1"; unlike the later
        // block in login, "null" and "undefined" are not filtered here.
        configidList.add((short) 171);
        configidList.add((short) 172);
        configidList.add((short) 173);
        configidList.add((short) 174);
        configidList.add((short) 175);
        configidList.add((short) 181);//部门

        WConfigExample wConfigExample = new WConfigExample();
        wConfigExample.createCriteria().andConfigidIn(configidList).andItemvalueEqualTo("1");
        List<WConfig> wConfigslist =   iBaseService.selectByExample(wConfigExample,WConfigMapper.class,"selectByExample");
        for(int i =0 ;i<wConfigslist.size();i++){
            if(wConfigslist.get(i).getConfigid() == (short)171 && vipname!=null && !"".equals(vipname))
                vip.setVip(vipname);
            if(wConfigslist.get(i).getConfigid() == (short)172 && vipsex!=null && !"".equals(vipsex)){
                if("0".equals(vipsex))
                    vip.setSex("男");
                else if("1".equals(vipsex))
                    vip.setSex("女");
            }
            if(wConfigslist.get(i).getConfigid() == (short)173 && vipbirthday!=null && !"".equals(vipbirthday)){
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdf.parse(vipbirthday);
                    vip.setBirthday(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(wConfigslist.get(i).getConfigid() == (short)174 && viparea!=null && !"".equals(viparea)){
                String[] strArray = viparea.split(" ");
                for(int j=0 ;j<strArray.length;j++){
                    if(j==0)
                        vip.setProvince(strArray[j]);
                    else
                        vip.setCity(strArray[j]);
                }
            }
            if(wConfigslist.get(i).getConfigid() == (short)175 && vipemail!=null && !"".equals(vipemail))
                vip.setEmail(vipemail);
            if(wConfigslist.get(i).getConfigid() == (short)181 && vipdepartment!=null && !"".equals(vipdepartment))
                vip.setDepartmentid(vipdepartment);
        }
        Viptype viptype=new Viptype();
        // The card type is kept in session for later pages of the request flow.
        viptype=(Viptype) iBaseService.selectByPrimaryKey(vip.getViptypeid(),ViptypeMapper.class,"selectByPrimaryKey");
        request.getSession().setAttribute("viptype",viptype);

        // 设置所属代理商
        WDistributerExample wDistributerExample = new WDistributerExample();
        // An active distributer record (status 1) for this member puts its shop name in session.
        wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte)1);
        List<WDistributer> wDistributerslist =   iBaseService.selectByExample(wDistributerExample,WDistributerMapper.class,"selectByExample");
        if(wDistributerslist!=null&&wDistributerslist.size()>0){
            request.getSession().setAttribute("shopname",wDistributerslist.get(0).getShopname());
        }
// 取微信中授权信息
        String wxname = (String)request.getSession().getAttribute("wxname");
        String wxheadurl = (String)request.getSession().getAttribute("wxheadurl");
        String wxid = (String)request.getSession().getAttribute("openid");
        // The wxsex attribute must be stored as an Integer; null or an empty string counts as 0.
        int wxsex = (Integer)(request.getSession().getAttribute("wxsex") == null ? 0:("".equals(request.getSession().getAttribute("wxsex")) ? 0 : request.getSession().getAttribute("wxsex")));
        String wxprovince = (String)request.getSession().getAttribute("wxprovince");
        String wxcity = (String)request.getSession().getAttribute("wxcity");
        String interactiontime = (String)request.getSession().getAttribute("interactiontime");
        // 业务员分享ID
        String guideshareid = "";
        if(map.get("guideshareid")!=null && !map.get("guideshareid").equals(""))
          guideshareid = map.get("guideshareid");

        if(wxname == null) wxname = "";
        if(wxheadurl == null) wxheadurl = "";
        if(wxid == null) wxid = "";

        if(wxprovince == null) wxprovince = "";
        if(wxcity == null) wxcity = "";
        // Session data fills only empty fields, except nickname, photo and wxid, which overwrite
        // whenever they differ.
        if(!"".equals(wxname)){
            if(vip.getLinenickname()==null || !wxname.equals(vip.getLinenickname()))
                vip.setLinenickname(wxname);
            if(vip.getVip()==null || "".equals(vip.getVip()))
                vip.setVip(wxname);
        }
        if(!"".equals(wxheadurl)){
            if(vip.getPhotourl()==null || !(wxheadurl.equals(vip.getPhotourl())))
                vip.setPhotourl(wxheadurl);
        }
        // wxsex 1 maps to 男 and any other nonzero value to 女, applied only when the member has no
        // sex yet.
        if( 0 != wxsex){
            if(vip.getSex()==null || "".equals(vip.getSex())){
                if(1==wxsex)
                    vip.setSex("男");
                else
                    vip.setSex("女");
            }
        }
        if(!"".equals(wxprovince)){
            if(vip.getProvince() == null || "".equals(vip.getProvince()))
                vip.setProvince(wxprovince);
        }
        if(!"".equals(wxcity)){
            if(vip.getCity()==null || "".equals(vip.getCity()))
                vip.setCity(wxcity);
        }
        if(!"".equals(wxid)){
            if(vip.getWxid()==null || !(wxid.equals(vip.getWxid())))
                vip.setWxid(wxid);
            // Follower info is fetched only while attention is not already true, saving a remote
            // call for known followers.
            if(vip.getAttention()==null ||vip.getAttention()!=true) {
                WeixinUserInfo wInfo = new WeixinUserInfo();
                wInfo = wechatService.getUserInfo(wxid);
                int subscribe = wInfo != null ? wInfo.getSubscribe() :0;
                if (subscribe == 1)
                    vip.setAttention(true);
                // The follower's sex, province and city overwrite values only when the member
                // already has one.
                if ((wInfo != null && wInfo.getSex() != 0) && (vip.getSex() != null && !"".equals(vip.getSex()))) {
                    if (wInfo.getSex() == 1) {
                        vip.setSex("男");
                    } else {
                        vip.setSex("女");
                    }
                }
                if ((wInfo != null && wInfo.getProvince() != null && !"".equals(wInfo.getProvince())) && (vip.getProvince() != null && !"".equals(vip.getProvince()))) {
                    vip.setProvince(wInfo.getProvince());
                }
                if ((wInfo != null && wInfo.getCity() != null && !"".equals(wInfo.getCity())) && (vip.getCity() != null && !"".equals(vip.getCity()))) {
                    vip.setCity(wInfo.getCity());
                }
                // The follower's subscribe time is used only when the session gave no interaction
                // time.
                if(wInfo!=null && wInfo.getSubscribeTime()!=null && ! "".equals(wInfo.getSubscribeTime())) {
                    if(interactiontime == null || "".equals(interactiontime)) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The subscribe time is in seconds, so it is multiplied by 1000 for Date;
                        // a value of 60 becomes 60000 ms.
                        Long time = new Long(wInfo.getSubscribeTime());
                        interactiontime = format.format(new Date(time * 1000));
                    }
                }
            }
            // The formatted text is parsed back into a Date; parse failures are printed and the
            // previous value kept.
            if(interactiontime != null && !"".equals(interactiontime)){
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    vip.setInteractiontime(format.parse(interactiontime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // When a guide shared the link, a visitor row ties this wxid to the guide's distributer,
        // and the guide relation is added.
        if(guideshareid!=null && !guideshareid.equals("")){
            Employee employee = iEmployeeService.selectByPrimaryKey(guideshareid);
            if(employee!=null && employee.getVipid()!=null && !"".equals(employee.getVipid())) {
                WDistributerExample distributerExample = new WDistributerExample();
                distributerExample.createCriteria().andVipEqualTo(employee.getVipid()).andStatusEqualTo((byte)1);
                List<WDistributer> wlist = iBaseService.selectByExample(distributerExample,WDistributerMapper.class,"selectByExample");
                if(wlist!=null && wlist.size()>0) {
                    WVisitorsExample wexample = new WVisitorsExample();
                    // Only the newest visitor row matters, hence the descending VisitorDate order;
                    // an existing row has its date refreshed instead of a new row being added.
                    wexample.createCriteria().andWxidEqualTo(wxid).andDistributeidEqualTo(employee.getVipid());
                    wexample.setOrderByClause(" VisitorDate DESC");
                    List<WVisitors> vList = iBaseService.selectByExample(wexample,WVisitorsMapper.class,"selectByExample");
                    if(vList.size() <1) {
                        WVisitors wVisitors = new WVisitors();
                        // The generated id comes back as text and is parsed into the Long key.
                        String VisitorID = dbUtil.generateTableID("W_Visitors", "VisitorID");
                        wVisitors.setWxid(wxid);
                        wVisitors.setVisitorid(Long.valueOf(VisitorID));
                        wVisitors.setDistributeid(employee.getVipid());
                        wVisitors.setVisitordate(new Date());
                        iBaseService.insertSelective(wVisitors,WVisitorsMapper.class,"insertSelective");
                    }else{
                        WVisitors wVisitors = vList.get(0);
                        wVisitors.setVisitordate(new Date());
                        iBaseService.updateByPrimaryKeySelective(wVisitors,WVisitorsMapper.class,"updateByPrimaryKeySelective");
                    }
                }
            }
            // 添加业务员跟顾客关系
            try{
                // Failures adding the guide relation are printed and ignored so login continues.
                iwGuideService.addguide(guideshareid,vip,"add");
            } catch (Exception e) {
                e.printStackTrace();
            }
         }
        vip.setModifydate(new Date());
        // Saved locally first; add_or_set_vip then reads the phone from this object and may update
        // the row again with remote values.
        iBaseService.updateByPrimaryKeySelective(vip,VipMapper.class,"updateByPrimaryKeySelective");
        err = add_or_set_vip(vip);
        // The session member is replaced only on a "succ," result; otherwise it keeps whatever was
        // there.
        if(err!=null && err.indexOf("succ,") > -1)
            request.getSession().setAttribute("vip",vip);

        try{
            // The thread reads the member from the session; if none is stored there, getVipid
            // throws, the catch prints it and no thread starts.
            Vip vip2 = (Vip)request.getSession().getAttribute("vip");
            String footid = map.get("footid");
            String key = map.get("key");
            suixinThread cThread = new suixinThread();
            cThread.setFootid(footid);
            cThread.setKey(key);
            cThread.setVipid(vip2.getVipid());
            cThread.setMobilephone(vip2.getMobilephone());
            // The thread is started and not tracked; login returns err without waiting for it.
            Thread t=new Thread(cThread);
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return err;
    }

    // 自动设置默认业务员
    public Vip checkDefaultGuide(Vip vip){
        try{
            // 是否有默认业务员
            WGuideExample wGuideExample = new WGuideExample();
            // All guide links of this member are loaded to see whether one is already marked
            // default.
            wGuideExample.createCriteria().andVipidEqualTo(vip.getVipid());
            List<WGuide> wGuideslist = iwGuideService.selectByExample(wGuideExample);
            boolean hadDefault = false;
            if (wGuideslist != null && wGuideslist.size() > 0) {
                for (int i = 0; i < wGuideslist.size(); i++) {
                    // isdefault is compared through its text form, so only a value equal to 1
                    // counts as default.
                    if (wGuideslist.get(i).getIsdefault() != null && "1".equals(wGuideslist.get(i).getIsdefault().toString())) {
                        hadDefault = true;
                    }
                }
            }
            if (hadDefault == false) {
                // With links but no default, the first link is promoted; no new guide is created.
                if (wGuideslist != null && wGuideslist.size() > 0) {
                    WGuide wGuide = wGuideslist.get(0);
                    wGuide.setIsdefault(Byte.valueOf("1"));
                    iwGuideService.updateByPrimaryKeySelective(wGuide);
                } else {
                    // With no links at all, config 30 supplies a department id whose employees are
                    // candidates for default guide.
                    WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
                    if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())) {
                        EmployeeExample employeeExample = new EmployeeExample();
                        // The first active employee whose zw is 店长 is chosen; only if none exists
                        // does the search widen to any active employee.
                        employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim()).andZwEqualTo("店长").andStopflagEqualTo(false);
                        List<Employee> list = iEmployeeService.selectByExample(employeeExample);
                        if (list != null && list.size() > 0) {
                            Employee employee = list.get(0);
                            // belongguide is set on the passed object only; the caller saves the
                            // member afterwards.
                            vip.setBelongguide(employee.getEmployeeid());
                            //跟业务员关联
                            WGuide defaultGuide = new WGuide();
                            defaultGuide.setEmployeeid(employee.getEmployeeid());
                            defaultGuide.setVipid(vip.getVipid());
                            defaultGuide.setCreated(new Date());
                            defaultGuide.setLastchatdate(null);
                            defaultGuide.setIsdefault((byte) 1);
                            defaultGuide.setPass((byte) 0);
                            iwGuideService.insertSelective(defaultGuide);
                        } else { //默认部门没有店长时，取该部门的其他员工

                            // Fallback query without the zw filter, taking the first active
                            // employee of that department.
                            employeeExample = new EmployeeExample();
                            employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim()).andStopflagEqualTo(false);
                            list = iEmployeeService.selectByExample(employeeExample);
                            if (list != null && list.size() > 0) {
                                Employee employee = list.get(0);
                                vip.setBelongguide(employee.getEmployeeid());
                                //跟业务员关联
                                WGuide defaultGuide = new WGuide();
                                defaultGuide.setEmployeeid(employee.getEmployeeid());
                                defaultGuide.setVipid(vip.getVipid());
                                defaultGuide.setCreated(new Date());
                                defaultGuide.setLastchatdate(null);
                                defaultGuide.setIsdefault((byte) 1);
                                defaultGuide.setPass((byte) 0);
                                iwGuideService.insertSelective(defaultGuide);
                            }
                        }

                    }
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        return vip;
    }


    /**
     * Chooses a default guide by registration type: 2 copies the recommender's default guide, 3
     * picks the given department's active 店长, 4 uses the sharing guide. Any other type, or a
     * failed choice, falls back to the department in config 30. The member is saved at the end
     * even when choosing failed.
     */
    public Vip defaultGuide(Vip vip,String registtype,String departmentid,String guideid,String recommenderid ){

        try {
            // Tracks whether a type-specific rule linked a guide; if not, the config 30 fallback
            // runs.
            boolean default_guide = false;
            // 推荐顾客默认业务员是推荐人默认业务员
            if ("2".equals(registtype)) {
                Vip revVip = vipMapper.selectByPrimaryKey(recommenderid);
                if(revVip!=null && revVip.getCode()!=null && !revVip.getCode().equals("")){
                    if(revVip!=null && revVip.getBelongguide()!=null && !"".equals(revVip.getBelongguide())){
                        vip.setBelongguide(revVip.getBelongguide());
                    }
                    // The recommender's default guide link is reused with this member's id and a
                    // fresh created date and inserted as a new row.
                    WGuideExample wGuideExample = new WGuideExample();
                    wGuideExample.createCriteria().andVipidEqualTo(revVip.getVipid()).andIsdefaultEqualTo((byte)1);
                    List<WGuide> wGuideslist = iwGuideService.selectByExample(wGuideExample);
                    if(wGuideslist!=null && wGuideslist.size()>0){
                        WGuide defaultGuide = wGuideslist.get(0);
                        defaultGuide.setVipid(vip.getVipid());
                        defaultGuide.setCreated(new java.util.Date());
                        defaultGuide.setLastchatdate(null);
                        iwGuideService.insertSelective(defaultGuide);
                        default_guide = true;
                    }
                }
            } else if ("3".equals(registtype)) { // 默认绑定所在部门店长
                // Requires zw 店长 with useflag true and stopflag false in the member's own
                // department.
                EmployeeExample employeeExample = new EmployeeExample();
                employeeExample.createCriteria().andDepartmentidEqualTo(departmentid).andZwEqualTo("店长").andUseflagEqualTo(true).andStopflagEqualTo(false);
                List<Employee> list = iEmployeeService.selectByExample(employeeExample);
                if (list != null && list.size() > 0) {
                    Employee employee = list.get(0);
                    vip.setBelongguide(employee.getEmployeeid());
                    //跟业务员关联
                    WGuide defaultGuide = new WGuide();
                    defaultGuide.setEmployeeid(employee.getEmployeeid());
                    defaultGuide.setVipid(vip.getVipid());
                    defaultGuide.setCreated(new java.util.Date());
                    defaultGuide.setLastchatdate(null);
                    defaultGuide.setIsdefault((byte) 1);
                    defaultGuide.setPass((byte) 0);
                    iwGuideService.insertSelective(defaultGuide);
                    default_guide = true;
                }
            } else if ("4".equals(registtype)) {  // 默认当前业务员
                // An unknown guideid makes the next line throw inside the try, which also skips
                // the fallback, but the member is still saved below.
                Employee employee = iEmployeeService.selectByPrimaryKey(guideid);
                vip.setBelongguide(employee.getEmployeeid());
                //跟业务员关联
                WGuide defaultGuide = new WGuide();
                defaultGuide.setEmployeeid(employee.getEmployeeid());
                defaultGuide.setVipid(vip.getVipid());
                defaultGuide.setCreated(new java.util.Date());
                defaultGuide.setLastchatdate(null);
                defaultGuide.setIsdefault((byte) 1);
                defaultGuide.setPass((byte) 0);

                // Update first; zero rows affected means no such link exists yet, so it is
                // inserted.
                int u = iwGuideService.updateByPrimaryKeySelective(defaultGuide);
                if(u < 1) {
                    iwGuideService.insertSelective(defaultGuide);
                }
                default_guide = true;
            }
            // Reached for registtype 1, 5 or 9, or when types 2 and 3 found nothing; the candidate
            // filter also requires useflag true, unlike checkDefaultGuide.
            if (default_guide == false) {
                WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
                if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())) {
                    EmployeeExample employeeExample = new EmployeeExample();
                    employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim()).andZwEqualTo("店长").andUseflagEqualTo(true).andStopflagEqualTo(false);
                    List<Employee> list = iEmployeeService.selectByExample(employeeExample);
                    if (list != null && list.size() > 0) {
                        Employee employee = list.get(0);
                        vip.setBelongguide(employee.getEmployeeid());
                        //跟业务员关联
                        WGuide defaultGuide = new WGuide();
                        defaultGuide.setEmployeeid(employee.getEmployeeid());
                        defaultGuide.setVipid(vip.getVipid());
                        defaultGuide.setCreated(new java.util.Date());
                        defaultGuide.setLastchatdate(null);
                        defaultGuide.setIsdefault((byte) 1);
                        defaultGuide.setPass((byte) 0);
                        iwGuideService.insertSelective(defaultGuide);
                        default_guide = true;
                    } else { //默认部门没有店长时，取该部门的其他员工

                        employeeExample = new EmployeeExample();
                        employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim()).andUseflagEqualTo(true).andStopflagEqualTo(false);
                        list = iEmployeeService.selectByExample(employeeExample);
                        if (list != null && list.size() > 0) {
                            Employee employee = list.get(0);
                            vip.setBelongguide(employee.getEmployeeid());
                            //跟业务员关联
                            WGuide defaultGuide = new WGuide();
                            defaultGuide.setEmployeeid(employee.getEmployeeid());
                            defaultGuide.setVipid(vip.getVipid());
                            defaultGuide.setCreated(new java.util.Date());
                            defaultGuide.setLastchatdate(null);
                            defaultGuide.setIsdefault((byte) 1);
                            defaultGuide.setPass((byte) 0);
                            iwGuideService.insertSelective(defaultGuide);
                            default_guide = true;
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        try{
            // Saved in its own try so a failure choosing a guide does not prevent persisting
            // belongguide.
            vipMapper.updateByPrimaryKeySelective(vip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vip;

    }












	// 会员注册
	public String saveVip(HttpServletRequest request, Map<String, String> map) {

		// Returns "" on failure and "succ,save" or "succ,new" on success; exceptions inside the
		// main try are printed and swallowed.
		String err = "";

		String phone = map.get("mobile");
		String wxid = "";
		String RecommenderCode = "";
		String wxname = "";
		String wxheadurl = "";
		String departmentid = "";
		String guideshareid = "";
		String registtype = "";
		int wxsex = 0;
		String wxprovince = "";
		String wxcity = "";

		// Each map value is copied only when non-empty, so later checks can rely on "" meaning
		// absent.
		if (map.get("wxid") != null && !map.get("wxid").equals("")) {
			wxid = map.get("wxid");
		}
		if (map.get("RecommenderCode") != null
				&& !map.get("RecommenderCode").equals("")) {
			RecommenderCode = map.get("RecommenderCode");
		}
		if (map.get("wxname") != null && !map.get("wxname").equals("")) {
			wxname = map.get("wxname");
		}
		if (map.get("wxheadurl") != null && !map.get("wxheadurl").equals("")) {
			wxheadurl = map.get("wxheadurl");
		}
		if (map.get("departmentid") != null && !map.get("departmentid").equals("")) {
			departmentid = map.get("departmentid");
		}
		if (map.get("guideshareid") != null && !map.get("guideshareid").equals("")) {
			guideshareid = map.get("guideshareid");
		}

		// A blank or placeholder guideshareid falls back to the session's giftcardguideid, which
		// may itself be null.
		if (guideshareid == null || "".equals(guideshareid)
				|| "null".equals(guideshareid) || "NULL".equals(guideshareid)
				|| "undefined".equals(guideshareid)) {
			guideshareid = (String) request.getSession().getAttribute(
					"giftcardguideid");
		}

		if (map.get("registtype") != null && !map.get("registtype").equals("")) {
			registtype = map.get("registtype");
		}
		// Integer.valueOf runs before the main try, so a non-numeric wxsex escapes saveVip as an
		// exception.
		if (map.get("wxsex") != null && !map.get("wxsex").equals("")) {
			wxsex = Integer
					.valueOf(map.get("wxsex")
							== null
							? "0"
							: ("".equals(map.get("wxsex")) ? "0"
							: map.get("wxsex")));
		}
		if (map.get("wxprovince") != null
				&& !map.get("wxprovince").equals("")) {
			wxprovince = map.get("wxprovince");
		}
		if (map.get("wxcity") != null && !map.get("wxcity").equals("")) {
			wxcity = map.get("wxcity");
		}
		// 推荐人id
		String recommenderid = RecommenderCode;

		// Read before the follower lookup; when empty it may be filled from the follower's
		// subscribe time further down.
		String interactiontime = (String) request.getSession().getAttribute(
				"interactiontime");

		// Registration type is inferred when missing or containing "null": 2 with a recommender, 1
		// with a wxid, otherwise 5.
		if (registtype == null || "".equals(registtype)
				|| registtype.indexOf("null") > -1) {
			if (RecommenderCode != null && !"".equals(RecommenderCode)
					&& RecommenderCode.indexOf("null") < 0) {
				// 推荐注册
				registtype = "2";
			} else {
				if (wxid != null && !"".equals(wxid)) {
					// 普通微信注册
					registtype = "1";
				} else {
					// 普通注册
					registtype = "5";
				}
			}
		}

		// A departmentid that does not exist or is stopped is cleared, so the member is registered
		// without one.
		if(departmentid != null&&!"".equals(departmentid)) {
			DepartmentExample departmentExample = new DepartmentExample();
			departmentExample.createCriteria().andDepartmentidEqualTo(departmentid).andStopflagEqualTo(false);
			List<Department> departmentslist = departmentService.selectByExample(departmentExample);
			if (departmentslist.size() < 1) {
				departmentid = "";
			}
		}
		// 推荐人id存在时
		if (RecommenderCode != null && !RecommenderCode.equals("")) {
			// RecommenderCode arrives as the recommender's member id; the row is loaded to find
			// its department and code.
			Vip revVip = (Vip) iBaseService.selectByPrimaryKey(
					RecommenderCode, VipMapper.class, "selectByPrimaryKey");
			if(departmentid == null || "".equals(departmentid))
			{
				// When config kind "57" is "1", a recommended member without a department inherits
				// the recommender's department.
				WConfigExample wConfigExample = new WConfigExample();
				wConfigExample.createCriteria().andKindEqualTo("57");
				List<WConfig> wConfigs = iBaseService.selectByExample(wConfigExample, WConfigMapper.class, "selectByExample");
				if (wConfigs!=null && wConfigs.size() > 0){
					if (wConfigs.get(0).getItemvalue().equals("1")){
						if (revVip != null && revVip.getDepartmentid() != null && !revVip.getDepartmentid().equals("")){
							departmentid = revVip.getDepartmentid();
						}
					}
				}
			}

			// RecommenderCode is replaced by the recommender's card code before registration,
			// while recommenderid keeps the original id.
			if (revVip != null && revVip.getCode() != null
					&& !revVip.getCode().equals("")) {
				RecommenderCode = revVip.getCode();
			}
		}

		try {

			// 创建会员
			String enpwd = "";
			// Creates the local member row and returns its new code; a registtype that is not
			// numeric throws and ends registration with "".
			String vipcode = dbUtil.wx_registerVIPByWeiXin(phone, wxid,
					enpwd, "", RecommenderCode, wxname, wxheadurl,
					departmentid, 0, Integer.valueOf(registtype));

			// The new row is read back by code to get a full Vip object including its generated
			// vipid.
			VipExample example = new VipExample();
			example.createCriteria().andCodeEqualTo(vipcode);
			Vip vip = (Vip) iBaseService.selectByExample(example, VipMapper.class,
					"selectByExample").get(0);

			// The in-memory date is cleared; the full updateByPrimaryKey on success writes this
			// null, so the enrollment check at the end of login treats the member as new.
			vip.setEnrollmentdate(null);

			WConfig wConfig = wConfigMapper.selectByPrimaryKey(Short
					.valueOf("246"));
			// Config 246 equal to "2" makes the phone the card code, saved immediately.
			if (wConfig != null && wConfig.getItemvalue() != null
					&& "2".equals(wConfig.getItemvalue().trim())) {

				vip.setCode(phone);
				vipMapper.updateByPrimaryKeySelective(vip);
			}

			// The recommender's default guide link is copied for the new member; for registtype 2
			// defaultGuide performs the same copy again.
			if (recommenderid != null && !recommenderid.equals("")) {
				Vip revVip = vipMapper.selectByPrimaryKey(recommenderid);
				if (revVip != null && revVip.getCode() != null
						&& !revVip.getCode().equals("")) {
					if (revVip.getBelongguide() != null
							&& !"".equals(revVip.getBelongguide())) {
						vip.setBelongguide(revVip.getBelongguide());
					}
					WGuideExample wGuideExample = new WGuideExample();
					wGuideExample.createCriteria()
							.andVipidEqualTo(revVip.getVipid())
							.andIsdefaultEqualTo((byte) 1);
					List<WGuide> wGuideslist = iwGuideService
							.selectByExample(wGuideExample);
					if (wGuideslist != null && wGuideslist.size() > 0) {
						WGuide defaultGuide = wGuideslist.get(0);
						defaultGuide.setVipid(vip.getVipid());
						defaultGuide.setCreated(new Date());
						defaultGuide.setLastchatdate(null);
						iwGuideService.insertSelective(defaultGuide);
					}
				}
			}
			// 默认导购员
			vip = defaultGuide(vip, registtype, departmentid, guideshareid,
					recommenderid);

			// 根据会员类型id获取会员类型
			Viptype viptype = new Viptype();
			// The member's card type is kept in session for later pages.
			viptype = (Viptype) iBaseService.selectByPrimaryKey(
					vip.getViptypeid(), ViptypeMapper.class,
					"selectByPrimaryKey");
			request.getSession().setAttribute("viptype", viptype);

			String vipname = map.get("vipname");
			String vipsex = map.get("vipsex");
			String vipbirthday = map.get("vipbirthday");
			String viparea = map.get("vipareaval");
			String vipemail = map.get("vipemail");
			String vipdepartment = map.get("vipdepartment");
			List<Short> configidList = new ArrayList<Short>();
			configidList.add((short) 171); // 注册广告-姓名
			configidList.add((short) 172); // 注册广告-性别
			configidList.add((short) 173); // 注册广告-出生日期
			configidList.add((short) 174); // 注册广告-地址
			configidList.add((short) 175); // 注册广告-常用邮箱
			configidList.add((short) 181); // 注册广告-所属部门
			WConfigExample wConfigsExample = new WConfigExample();
			wConfigsExample.createCriteria().andConfigidIn(configidList)
					.andItemvalueEqualTo("1");
			List<WConfig> wConfiglist = iBaseService.selectByExample(
					wConfigsExample, WConfigMapper.class, "selectByExample");
			// Same config gating as in getVip: each form field is saved only when its config id is
			// switched on with "1".
			for (int i = 0; i < wConfiglist.size(); i++) {
				// 保存姓名
				if (wConfiglist.get(i).getConfigid().shortValue() == 171
						&& vipname != null && !"".equals(vipname)) {
					vip.setVip(vipname);
				}
				// 保存性别
				if (wConfiglist.get(i).getConfigid().shortValue() == 172
						&& vipsex != null && !"".equals(vipsex)) {
					if ("0".equals(vipsex)) {
						vip.setSex("男");
					} else if ("1".equals(vipsex)) {
						vip.setSex("女");
					}
				}
				// 保存出生日期
				if (wConfiglist.get(i).getConfigid().shortValue() == 173
						&& vipbirthday != null && !"".equals(vipbirthday)) {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						Date date =sdf.parse(vipbirthday);
						vip.setBirthday(date);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 保存地址
				if (wConfiglist.get(i).getConfigid().shortValue() == 174
						&& viparea != null && !"".equals(viparea)) {
					String[] strArray = viparea.split(" ");
					for (int j = 0; j < strArray.length; j++) {
						if(j==0){
							vip.setProvince(strArray[j]);
						}else{
							vip.setCity(strArray[j]);
						}
					}
				}
				// 保存常用邮箱
				if (wConfiglist.get(i).getConfigid().shortValue() == 175
						&& vipemail != null && !"".equals(vipemail)) {
					vip.setEmail(vipemail);
				}
				// 保存部门
				if (wConfiglist.get(i).getConfigid().shortValue() == 181
						&& vipdepartment != null && !"".equals(vipdepartment)) {
					vip.setDepartmentid(vipdepartment);
				}
			}

			// 门店名称
			WDistributerExample wDistributerExample = new WDistributerExample();
			// An active distributer record for the new member puts its shop name in session.
			wDistributerExample.createCriteria()
					.andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte) 1);
			List<WDistributer> wDistributerslist = iBaseService
					.selectByExample(wDistributerExample,
							WDistributerMapper.class, "selectByExample");
			if (wDistributerslist != null && wDistributerslist.size() > 0) {
				request.getSession().setAttribute("shopname",
						wDistributerslist.get(0).getShopname());
			}

			// 存在导购员处理
			if (guideshareid != null && !guideshareid.equals("")) {
				// 获取导购员基础信息
				Employee employee = iEmployeeService
						.selectByPrimaryKey(guideshareid);
				// Same visitor bookkeeping as getVip: a guide with an active distributer record
				// gets a visitor row for this wxid, created or refreshed.
				if (employee != null && employee.getVipid() != null
						&& !"".equals(employee.getVipid())) {
					WDistributerExample distributerExample = new WDistributerExample();
					distributerExample.createCriteria()
							.andVipEqualTo(employee.getVipid())
							.andStatusEqualTo((byte) 1);

					List<WDistributer> wlist = iBaseService.selectByExample(
							distributerExample, WDistributerMapper.class,
							"selectByExample");

					if (wlist != null && wlist.size() > 0) {
						WVisitorsExample wexample = new WVisitorsExample();
						wexample.createCriteria().andWxidEqualTo(wxid)
								.andDistributeidEqualTo(employee.getVipid());
						wexample.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = iBaseService
								.selectByExample(wexample,
										WVisitorsMapper.class,
										"selectByExample");
						if (vList.size() < 1) {
							WVisitors wVisitors = new WVisitors();
							String VisitorID = dbUtil.generateTableID(
									"W_Visitors", "VisitorID");
							wVisitors.setWxid(wxid);
							wVisitors.setVisitorid(Long.valueOf(VisitorID));
							wVisitors.setDistributeid(employee.getVipid());
							wVisitors.setVisitordate(new Date());
							iBaseService.insertSelective(wVisitors,
									WVisitorsMapper.class, "insertSelective");
						} else {
							WVisitors wVisitors = vList.get(0);
							wVisitors.setVisitordate(new Date());
							iBaseService.updateByPrimaryKeySelective(
									wVisitors, WVisitorsMapper.class,
									"updateByPrimaryKeySelective");
						}
					}
				}

				// 加到专属导购关系中
				try {
					iwGuideService.addguide(guideshareid, vip, "add");
				} catch (Exception exce) {
					exce.printStackTrace();
				}
			}

			// 保存时更新性别
			if (0 != wxsex && (vip.getSex() == null || "".equals(vip.getSex()))) {
				// Reached only when wxsex is nonzero and the member has no sex yet; 1 maps to 男,
				// other nonzero values to 女.
				if (1 == wxsex) {
					vip.setSex("男");
				} else {
					vip.setSex("女");
				}
			}

			// 保存时更新省
			if (!"".equals(wxprovince)
					&& (vip.getProvince() == null || "".equals(vip.getProvince()))) {
				vip.setProvince(wxprovince);
			}
			// 保存时更新市
			if (!"".equals(wxcity)
					&& (vip.getCity() == null || "".equals(vip.getCity()))) {
				vip.setCity(wxcity);
			}
			// Follower info is fetched only when attention is not already true; it can set
			// attention and overwrite sex, province and city that are already filled.
			if (wxid != null && !"".equals(wxid)) {
				if (vip.getAttention() == null || !vip.getAttention()) {
					WeixinUserInfo wInfo = new WeixinUserInfo();
					wInfo = wechatService.getUserInfo(wxid);
					int subscribe = wInfo == null ? 0 : wInfo.getSubscribe();
					if (subscribe == 1) {
						vip.setAttention(true);
					}
					if (wInfo != null && wInfo.getSex() != 0
							&& vip.getSex() != null && !"".equals(vip.getSex())) {
						if (wInfo.getSex() == 1) {
							vip.setSex("男");
						} else {
							vip.setSex("女");
						}
					}
					if (wInfo != null && wInfo.getProvince() != null
							&& !"".equals(wInfo.getProvince())
							&& vip.getProvince() != null
							&& !"".equals(vip.getProvince())) {
						vip.setProvince(wInfo.getProvince());
					}
					if (wInfo != null && wInfo.getCity() != null
							&& !"".equals(wInfo.getCity())
							&& vip.getCity() != null
							&& !"".equals(vip.getCity())) {
						vip.setCity(wInfo.getCity());
					}

					// The subscribe time in seconds becomes the interaction time only when the
					// session provided none.
					if (wInfo != null && wInfo.getSubscribeTime() != null
							&& !"".equals(wInfo.getSubscribeTime()) && (interactiontime == null || "".equals(interactiontime))) {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Long time = new Long(wInfo.getSubscribeTime());

						interactiontime = format.format(new Date(time * 1000));
					}
				}
				if(interactiontime != null && !"".equals(interactiontime)){
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// This parse is unguarded, so a malformed interaction time reaches the outer
					// catch and ends registration with "", after the local row already exists.
					vip.setInteractiontime(format.parse(interactiontime));
				}
			}

			// 获取注册接口信息
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx")
					.andActiveEqualTo((byte) 1).andVersionEqualTo("F100");
			List<WInterfaceout> interfaceouts = iBaseService.selectByExample(
					wInterfaceoutExample, WInterfaceoutMapper.class,
					"selectByExample");
			// With no active interface row, get(0) throws and the outer catch ends registration.
			WInterfaceout interfaceout = interfaceouts.get(0);
			// 注册
			err = add_or_set_vip(vip);
			// Only a successful remote sync persists the full record, stores the session member
			// and runs the grants.
			if (err != null && err.indexOf("succ,") > -1) {

				// A full update writes every column, including the null enrollment date set
				// earlier.
				iBaseService.updateByPrimaryKey(vip, VipMapper.class,
						"updateByPrimaryKey");
				request.getSession().setAttribute("vip", vip);
				request.getSession().removeAttribute("randomCode");

				// Config 278 decides the grant path: absent or not "1" grants here, "1" defers
				// grants to the enrollment check in login.
				WConfig config = wConfigMapper.selectByPrimaryKey(Short
						.valueOf("278"));
				if (config == null || config.getItemvalue() == null
						|| !"1".equals(config.getItemvalue().trim())) {
					// Registration rewards go to the new member, then the recommender is rewarded
					// when RecommenderCode matches a card code.
					register_send(interfaceout, vip);
					if (RecommenderCode != null && !"".equals(RecommenderCode)) {
						VipExample vipExample = new VipExample();
						vipExample.createCriteria().andCodeEqualTo(RecommenderCode);
						List<Vip> viplists = iBaseService.selectByExample(vipExample, VipMapper.class,
								"selectByExample");
						if (viplists.size() > 0)
						{
							Vip reVip = viplists.get(0);
							recommend_send(interfaceout, reVip, vip);
						}
					}

					// Inviter records need config 278 to exist with a value other than "1"; a
					// missing row skips them even though grants ran.
					if (config != null && config.getItemvalue() != null && !"1".equals(config.getItemvalue().trim())) {
						String inviterid = map.get("inviterid");
						if(inviterid!=null&&!"".equals(inviterid.trim())&&!"null".equalsIgnoreCase(inviterid.trim())&&!"undefined".equalsIgnoreCase(inviterid.trim())) {
							iwInviterService.inviter(Integer.valueOf(inviterid.trim()), vip);
							err = "succ,new";
						}
					}
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return err;
	}



	/**
	 * 注册赠送
	 * 
	 * @param interfaceout
	 * @param vip
	 */
	public void register_send(WInterfaceout interfaceout, Vip vip) {
		// self and join become 1 when configs 275 and 276 respectively are "1"; they gate grants
		// by store kind.
		Integer self = 0;
		Integer join = 0;
		List<Short> configIDList = new ArrayList<Short>();
		configIDList.add((short) 275);
		configIDList.add((short) 276);
		WConfigExample cExample = new WConfigExample();
		cExample.createCriteria().andConfigidIn(configIDList);
		// Reads both switches in one query; a missing row leaves its flag at 0.
		List<WConfig> cList = wConfigMapper.selectByExample(cExample);
		if (cList != null && cList.size() > 0) {
			for (int i = 0; i < cList.size(); i++) {
				if (cList.get(i).getConfigid() == 275 && cList.get(i).getItemvalue() != null
						&& "1".equals(cList.get(i).getItemvalue().trim())) {
					self = 1;
				}
				if (cList.get(i).getConfigid() == 276 && cList.get(i).getItemvalue() != null
						&& "1".equals(cList.get(i).getItemvalue().trim())) {
					join = 1;
				}
			}
		}
		// 按会员所属店铺类型（1对应参数275，2对应参数276）判断是否赠送
		Department department = departmentService.selectByPrimaryKey(vip.getDepartmentid());
		// 当参数数值不为1时，注册不赠送
		if (((department.getDetptkind() == 2) && (join != 1)) || ((department.getDetptkind() == 1) && (self != 1))) {
			// Reached for a kind-2 store with 276 off or a kind-1 store with 275 off; stores of
			// any other kind continue to the grants.
			return;
		}

		// 注册送的是积分、卡券id、卡券数量、现金余额、积分开关，卡券开关，余额开关
		List<Short> idlist = new ArrayList<Short>();
		idlist.add((short) 46);
		idlist.add((short) 47);
		idlist.add((short) 97);
		idlist.add((short) 196);
		idlist.add((short) 197);
		idlist.add((short) 198);
		idlist.add((short) 199);
		idlist.add((short) 200);
		idlist.add((short) 206);
		idlist.add((short) 207);
		idlist.add((short) 208);
		idlist.add((short) 230);
		idlist.add((short) 231);
		idlist.add((short) 232);
		idlist.add((short) 233);
		idlist.add((short) 263);
		idlist.add((short) 264);
		WConfigExample wConfigExample = new WConfigExample();
		wConfigExample.createCriteria().andConfigidIn(idlist);
		wConfigExample.setOrderByClause("ConfigID asc");
		// Sorted by ConfigID so the single pass below reads the values in a fixed order.
		List<WConfig> wConfigs = iBaseService.selectByExample(wConfigExample, WConfigMapper.class,
				"selectByExample");
		List<WConfig> pointList = new ArrayList<WConfig>();// 积分list
		List<WConfig> amountList = new ArrayList<WConfig>();// 余额list
		JSONObject jsonObject1 = new JSONObject();// 赠送第1组卡券
		JSONObject jsonObject2 = new JSONObject();// 赠送第2组卡券
		JSONObject jsonObject3 = new JSONObject();// 赠送第3组卡券
		JSONObject jsonObject4 = new JSONObject();// 赠送第4组卡券
		JSONObject jsonObject5 = new JSONObject();// 赠送第5组卡券
		JSONObject jsonObject6 = new JSONObject();// 赠送第6组卡券
		String givepoint = "0";
		String giveamt = "0";
		String givecoupon = "0";
		// Mapping by id: 46, 196, 197, 230, 231 and 263 are ticket ids of groups 1 to 6; 198, 199,
		// 200, 232, 233 and 264 their quantities; 97 the points; 47 the balance; 206, 207 and 208
		// the point, balance and coupon switches.
		for (int i = 0; i < wConfigs.size(); i++) {
			if (wConfigs.get(i).getConfigid() == 47) {
				amountList.add(wConfigs.get(i));
			}
			if (wConfigs.get(i).getConfigid() == 97) {
				pointList.add(wConfigs.get(i));
			}
			if (wConfigs.get(i).getConfigid() == 46) {
				jsonObject1.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 196) {
				jsonObject2.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 197) {
				jsonObject3.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 198) {
				jsonObject1.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 199) {
				jsonObject2.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 200) {
				jsonObject3.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 206) { // 赠送积分开关
				givepoint = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
			}
			if (wConfigs.get(i).getConfigid() == 207) {// 赠送余额开关
				giveamt = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
			}
			if (wConfigs.get(i).getConfigid() == 208) {// 赠送优惠卡券开关
				givecoupon = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
			}
			if (wConfigs.get(i).getConfigid() == 230) {
				jsonObject4.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 231) {
				jsonObject5.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 232) {
				jsonObject4.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 233) {
				jsonObject5.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 263) {
				jsonObject6.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 264) {
				jsonObject6.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
		}
		// The array always holds six groups in a fixed order, whether or not each group was
		// configured.
		JSONArray couponjsonArray = new JSONArray();// 赠送卡券array 包括卡券id、卡券数量
		couponjsonArray.add(jsonObject1);
		couponjsonArray.add(jsonObject2);
		couponjsonArray.add(jsonObject3);
		couponjsonArray.add(jsonObject4);
		couponjsonArray.add(jsonObject5);
		couponjsonArray.add(jsonObject6);
		// 当积分、余额、卡券赠送数据都为空时，后续不做操作
		if ((pointList == null || pointList.size() <= 0) && (amountList == null || amountList.size() <= 0)
				&& (couponjsonArray == null || couponjsonArray.size() <= 0)) {
			return;
		}
		// 会员积分累加操作
		String jf = "";
		try {
			// Points are granted only when switch 206 is "1" and config 97 is a positive integer
			// once spaces are removed; a value such as "5.5" throws, is caught, and no points are
			// given.
			if (givepoint != null && !"".equals(givepoint.trim()) && "1".equals(givepoint.trim()) && pointList != null && pointList.size() > 0
					&& pointList.get(0).getItemvalue() != null && !("".equals(pointList.get(0).getItemvalue())) && Integer.valueOf(pointList.get(0).getItemvalue().replace(" ", "")) > 0) {
				// The remote adjustment runs first; the local history row is written only after a
				// success that returns a jfid.
				JSONObject jsonObject = ChangeVipPoint(interfaceout, vip, new BigDecimal(pointList.get(0).getItemvalue().replace(" ", "")), "注册赠送", "");
				if (jsonObject == null || jsonObject.isEmpty()) {
					;
				} else {
					boolean success = jsonObject.getBoolean("Success");
					if (success) {
						JSONObject obj = new JSONObject();
						String data = jsonObject.getString("Data");
						if (data != null && !"".equals(data)) {
							obj = JSONObject.fromObject(jsonObject.get("Data"));
						}
						// A missing Data object or empty jfid means no local history row and no
						// mention in the message.
						if (obj == null || obj.isEmpty()) {// 积分历史
							;
						} else {
							// 会员积分历史--------记录赠送用户的积分
							String jfid = obj.getString("jfid");// 积分历史id
							if (jfid == null || "".equals(jfid)) {
								;
							} else {
								Deductsalespoint deductsalespoint = new Deductsalespoint();
								deductsalespoint.setVipid(vip.getVipid());
								// The history stores the grant as a negative deduction with style
								// 3, so 50 points are recorded as -50.
								deductsalespoint.setDeductsalespoint(new BigDecimal(pointList.get(0).getItemvalue().replace(" ", "")).multiply(new BigDecimal(-1)));
								deductsalespoint.setDeductreason("注册赠送");
								deductsalespoint.setDeductdate(new Date());
								deductsalespoint.setEditor("系统管理员");
								deductsalespoint.setStyle((byte) 3);
								iBaseService.insertSelective(deductsalespoint, DeductsalespointMapper.class, "insertSelective");
								jf = pointList.get(0).getItemvalue() + "积分、";
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 会员卡包累加操作用户卡券赠送
		String coupon = "";
		try {
			if (givecoupon != null && !"".equals(givecoupon.trim()) && "1".equals(givecoupon.trim()) && couponjsonArray != null && couponjsonArray.size() > 0) {
				// Coupons are issued only when switch 208 is "1"; groups with a blank ticket id or
				// quantity are skipped.
				for (int ii = 0; ii < couponjsonArray.size(); ii++) {
					JSONObject jsonObject = (JSONObject) couponjsonArray.toArray()[ii];
					if (jsonObject == null) {
						continue;
					} else {
						String ticketid = jsonObject.get("TicketID").toString();
						String quantity = jsonObject.get("Quantity").toString();// 卡券数量
						if (ticketid == null || "".equals(ticketid) || quantity == null || "".equals(quantity)) {
							continue;
						}
						// The ticket definition supplies the face value for the message and is
						// passed to each issue call.
						WTicket wTicket = (WTicket) iBaseService.selectByPrimaryKey(Long.valueOf(ticketid), WTicketMapper.class, "selectByPrimaryKey");
						// 多少卡券就送多少次
						for (int iii = 0; iii < Integer.valueOf(quantity).intValue(); iii++) {
							// One getVipTicket call per unit, so quantity 3 issues three separate
							// tickets.
							iwVipTicketService.getVipTicket(wTicket, vip);
						}
						// Adds e.g. "20元优惠券2张、" per group; the trailing separator is trimmed when
						// the message is built.
						coupon += wTicket.getParvalue() + "元优惠券" + quantity + "张、";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 会员余额操作会员预存金额
		String cz = "";
		try {
			// Balance is granted only when switch 207 is "1" and config 47 is a positive integer.
			if (giveamt != null && !"".equals(giveamt.trim()) && "1".equals(giveamt.trim()) && amountList != null && amountList.size() > 0
					&& amountList.get(0).getItemvalue() != null && !("".equals(amountList.get(0).getItemvalue())) && Integer.valueOf(amountList.get(0).getItemvalue().replace(" ", "")) > 0) {
				// The amount goes into balance with zero bonus; blank deptcode and orderid are
				// sent, so ChangeVipAmount uses the current time as order id.
				JSONObject jsonObject = ChangeVipAmount(interfaceout, vip, new BigDecimal(amountList.get(0).getItemvalue().replace(" ", "")), BigDecimal.ZERO, "", "");
				if (jsonObject == null || jsonObject.isEmpty()) {
					;
				} else {
					boolean success = jsonObject.getBoolean("Success");
					if (success) {
						// 会员预存款历史--------记录赠送用户的余额
						Vipdepositlog vipdepositlog = new Vipdepositlog();
						// The deposit log stores the granted amount as a positive value, unlike
						// the negative point history.
						vipdepositlog.setVipid(vip.getVipid());
						vipdepositlog.setDate(new Date());
						vipdepositlog.setDepositamount(new BigDecimal(amountList.get(0).getItemvalue().replace(" ", "")));
						vipdepositlog.setMemo("注册赠送储值");
						iBaseService.insertSelective(vipdepositlog, VipdepositlogMapper.class, "insertSelective");
						cz = amountList.get(0).getItemvalue() + "元储值、";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 微信模板消息+推送给用户，告诉用户赠送情况
		try {
			// Members without a wxid get no message; the grants above still stand.
			if (vip.getWxid() == null || "".equals(vip.getWxid())) {// 如果用户没有绑定微信，则不处理获奖
				;
			} else {
				// Parts are joined coupon, points, balance and the last 、 is dropped, so
				// "10元优惠券1张、50积分、" becomes "，系统已奖励您10元优惠券1张、50积分".
				String memo = coupon + jf + cz;
				if (!"".equals(memo)) {
					memo = "，系统已奖励您" + memo.substring(0, memo.length() - 1);
				}
				if (memo.length() > 0) {
					// An empty memo, meaning nothing was granted, sends no message.
					wechatService.registerTemplate(vip.getWxid(), vip.getVip(), vip.getMobilephone(), memo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 推荐赠送
	 * 
	 * @param interfaceout
	 * @param reVip 推荐人
	 * @param vip 被推荐人
	 */
	public void recommend_send(WInterfaceout interfaceout, Vip reVip, Vip vip) {
		// 推荐赠送参数：93积分、94卡券id、95现金余额
		// 209、210、211分别为积分、现金余额、优惠卡券的赠送开关，开关为1时才赠送
		List<Short> list = new ArrayList<Short>();
		list.add((short) 93);
		list.add((short) 94);
		list.add((short) 95);
		list.add((short) 209);
		list.add((short) 210);
		list.add((short) 211);
		WConfigExample wExample = new WConfigExample();
		wExample.createCriteria().andConfigidIn(list);
		wExample.setOrderByClause("ConfigID asc");
		List<WConfig> wList = iBaseService.selectByExample(wExample, WConfigMapper.class, "selectByExample");
		// Values default to "0" so a missing config row disables that reward; config 94 is a
		// single ticket id, unlike the six groups in register_send.
		String repoint = "0";// 推荐人积分
		String reamt = "0";// 推荐人现金余额
		String recoupon = "0";
		String regivepoint = "0";// 推荐人积分开关
		String regiveamt = "0";// 推荐人现金余额开关
		String regivecoupon = "0";// 推荐人优惠卡券开关
		// Same single pass over the sorted rows as register_send; each id sets exactly one
		// variable.
		for (int i = 0; i < wList.size(); i++) {
			if (wList.get(i).getConfigid() == 93) {
				repoint = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
			}
			if (wList.get(i).getConfigid() == 94) {
				recoupon = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
			}
			if (wList.get(i).getConfigid() == 95) {
				reamt = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
			}
			if (wList.get(i).getConfigid() == 209) {
				regivepoint = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
			}
			if (wList.get(i).getConfigid() == 210) {
				regiveamt = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
			}
			if (wList.get(i).getConfigid() == 211) {
				regivecoupon = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
			}
		}
		// 推荐人会员积分操作
		String jf = "";
		try {
			// Points go to the recommender only when switch 209 is "1" and config 93 is a positive
			// integer.
			if (regivepoint != null && !"".equals(regivepoint.trim()) && "1".equals(regivepoint.trim()) && repoint != null && !("".equals(repoint)) && Integer.valueOf(repoint.replace(" ", "")) > 0) {
				JSONObject jsonObject = ChangeVipPoint(interfaceout, reVip, new BigDecimal(repoint.replace(" ", "")), "推荐好友赠送", "");
				if (jsonObject == null || jsonObject.isEmpty()) {
					;
				} else {
					boolean success = jsonObject.getBoolean("Success");
					if (success) {
						JSONObject obj = new JSONObject();
						String data = jsonObject.getString("Data");
						if (data != null && !"".equals(data)) {
							obj = JSONObject.fromObject(jsonObject.get("Data"));
						}
						if (obj == null || obj.isEmpty()) {// 积分历史
							;
						} else {
							// 会员积分历史--------记录赠送用户的积分
							String jfid = obj.getString("jfid");// 积分历史id
							if (jfid == null || "".equals(jfid)) {
								;
							} else {
								Deductsalespoint deductsalespoint = new Deductsalespoint();
								deductsalespoint.setVipid(reVip.getVipid());
								// As in register_send, the grant is logged as a negative deduction
								// with style 3.
								deductsalespoint.setDeductsalespoint(new BigDecimal(repoint.replace(" ", "")).multiply(new BigDecimal(-1)));
								deductsalespoint.setDeductreason("推荐好友赠送");
								deductsalespoint.setDeductdate(new Date());
								deductsalespoint.setEditor("系统管理员");
								deductsalespoint.setStyle((byte) 3);
								iBaseService.insertSelective(deductsalespoint, DeductsalespointMapper.class, "insertSelective");
								jf = repoint + "积分、";
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 会员卡包累加操作
		String coupon = "";
		try {
			// One coupon is issued when switch 211 is "1" and config 94 names a ticket; there is
			// no quantity.
			if (regivecoupon != null && !"".equals(regivecoupon.trim()) && "1".equals(regivecoupon.trim()) && recoupon != null && !"".equals(recoupon)) {
				String ticketid = recoupon;
				// A non-numeric ticket id throws in Long.valueOf and the catch skips the coupon.
				WTicket wTicket = (WTicket) iBaseService.selectByPrimaryKey(Long.valueOf(ticketid), WTicketMapper.class, "selectByPrimaryKey");
				// The ticket must still have stock (printed count above sent count) and not be
				// past its end time.
				if (wTicket.getPringting() > wTicket.getSendout()) {
					Date now = new Date();// 获取当前日期
					if (now.getTime() > wTicket.getEndtime().getTime()) {// 如果 当前日期 > 卡券结束日期 ，不可发卡券给用户
						;
					} else {
						iwVipTicketService.getVipTicket(wTicket, reVip);
						coupon = wTicket.getParvalue() + "元优惠券、";
					}
				} else {
					;// 如果此卡券的印刷数量不大于送出数量 ，不可发卡券给用户
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 会员余额操作
		String cz = "";
		try {
			// Balance goes to the recommender when switch 210 is "1" and config 95 is a positive
			// integer.
			if (regiveamt != null && !"".equals(regiveamt.trim()) && "1".equals(regiveamt.trim()) && reamt != null && !("".equals(reamt)) && Integer.valueOf(reamt.replace(" ", "")) > 0) {
				JSONObject jsonObject = ChangeVipAmount(interfaceout, reVip, new BigDecimal(reamt.replace(" ", "")), BigDecimal.ZERO, "", "");
				if (jsonObject == null || jsonObject.isEmpty()) {
					;
				} else {
					boolean success = jsonObject.getBoolean("Success");
					if (success) {
						// 会员预存款历史--------记录赠送用户的余额
						Vipdepositlog vipdepositlog = new Vipdepositlog();
						vipdepositlog.setVipid(reVip.getVipid());
						vipdepositlog.setDate(new Date());
						vipdepositlog.setDepositamount(new BigDecimal(reamt.replace(" ", "")));
						vipdepositlog.setMemo("推荐好友赠送");
						iBaseService.insertSelective(vipdepositlog, VipdepositlogMapper.class, "insertSelective");
						cz = reamt + "元储值、";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 微信模板消息+推送给用户，告诉用户赠送情况
		try {
			if (reVip.getWxid() == null || "".equals(reVip.getWxid())) {// 如果用户没有绑定微信，则不处理获奖
				;
			} else {
				// Built like register_send's message, e.g. "，恭喜您获得10元优惠券、50积分奖励".
				String memo = coupon + jf + cz;
				if (!"".equals(memo)) {
					memo = "，恭喜您获得" + memo.substring(0, memo.length() - 1) + "奖励";
				}
				if (memo.length() > 0) {
					// The current time is formatted for the invitation template alongside both
					// members' names and the new member's phone.
					SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置时间格式
					String now = time.format(new Date());
					wechatService.invitedTemplate(reVip.getWxid(), reVip.getVip(), vip.getVip(), vip.getMobilephone(), now, memo);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 检查会员在接口中是否存在，不存在则新增
		apicode： vset.vip.get.vipsingle
		Url地址：接口参数urlsup
		参数结构：accesstoken=xxxxxx&apicode=vset.vip.get.vipsingle&data={"vipcode":"手机号"}
	 */
	@Override
	public void checkVIPAndAdd(WInterfaceout wInterfaceout,Vip vip) {
		// Used before every point, balance and coupon change so the remote side has the member
		// before it is modified.
		JSONObject jsonObject = new JSONObject();
		try {			
			// The member is reloaded from the table, so the phone sent is the stored one, not the
			// caller's in-memory value.
			vip = (Vip) iBaseService.selectByPrimaryKey(vip.getVipid(), VipMapper.class, "selectByPrimaryKey");
			String accessToken = wInterfaceout.getPassword();
			String apiCode = "vset.vip.get.vipsingle";
			String paramStr = "accesstoken=" + accessToken;
			paramStr += "&apicode=" + apiCode;
			// Unlike getvipinfo, this data string is neither URL-encoded nor escaped.
			paramStr += "&data={\"vipcode\":\"" + vip.getMobilephone() + "\"}";
			String posturl = wInterfaceout.getUrlsup();
			jsonObject = httpRequest(posturl, "POST", paramStr);
			// A null or empty reply, an unsuccessful reply or an empty Data all leave this true,
			// so any such outcome leads to an add attempt.
			boolean noVip_Flag = true;//默认接口中不存在这个会员
			if (jsonObject == null || jsonObject.isEmpty()) {
				;// 无结果，即无这个会员
			} else {
				boolean success = jsonObject.getBoolean("Success");
				if (success) {
					JSONObject jObject = new JSONObject();
					String data = jsonObject.getString("Data");
					if (data != null && !"".equals(data)) {
						jObject = JSONObject.fromObject(jsonObject.get("Data"));
					}
					if (jObject == null || jObject.isEmpty()) {
						;// 无结果，即无这个会员
					} else {
						noVip_Flag = false;//有结果说明有这个会员
					}
				}
			}
			// The result of addVip is not inspected; a failed add surfaces later when the change
			// call itself fails.
			if(noVip_Flag) {//接口中不存在会员，则新增一个会员
				addVip(wInterfaceout,vip);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("F100api会员检查and新增异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
	}



    /**
     * 积分调整外部接口
     *
     * @param wInterfaceout 接口参数配置
     * @param vip           会员
     */
    @Override
    public JSONObject ChangeVipPoint(WInterfaceout wInterfaceout, Vip vip, BigDecimal point, String memo, String orderid) {
        // Returns the remote reply, {} when an exception occurred before the request, or null when
        // httpRequest failed.
        JSONObject jsonObject = new JSONObject();
        try {
            // Ensures the remote member exists first; this costs one or two extra requests per
            // change.
            checkVIPAndAdd(wInterfaceout, vip);

            String dataStr = "";
            dataStr += "\"vipcode\":\"" + escapeJson(vip.getMobilephone()) + "\",";
            dataStr += "\"orderid\":\"" + escapeJson(orderid) + "\",";
            // point is signed: a positive value adds and a negative one deducts, as
            // pointchangeamount does with point times -1.
            dataStr += "\"centum\":\"" + point + "\",";
            dataStr += "\"comment\":\"" + escapeJson(memo) + "\"";

            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.vipcentum.edit.centum";

            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            // The JSON is URL-encoded here because escapeJson leaves characters such as & and +
            // that would break the form body.
            paramStr += "&data=" + URLEncoder.encode("{" + dataStr + "}", "UTF-8");

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员积分调整异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * 金额调整
     *
     * @param amount  //储值
     * @param bounty  //赠金
     */
    @Override
    public JSONObject ChangeVipAmount(WInterfaceout wInterfaceout, Vip vip, BigDecimal amount, BigDecimal bounty, String deptcode,
                                      String orderid) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Same pattern as ChangeVipPoint: ensure the member remotely, then post one change.
            checkVIPAndAdd(wInterfaceout, vip);

            Date date = new Date();
            String dataStr = "";
            dataStr += "\"vipcode\":\"" + escapeJson(vip.getMobilephone()) + "\",";
            // A blank orderid is replaced by the current time in milliseconds, giving each grant
            // its own id; any other value is sent as given.
            dataStr += "\"orderid\":\"" + escapeJson("".equals(orderid) ? date.getTime() : orderid) + "\",";
            dataStr += "\"depotid\":\"" + escapeJson(deptcode) + "\",";
            // amount is the stored balance and bounty the bonus part, sent as balance and waysums.
            dataStr += "\"balance\":\"" + amount + "\",";
            dataStr += "\"waysums\":\"" + bounty + "\"";

            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.vipbalance.add.balance";

            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data=" + URLEncoder.encode("{" + dataStr + "}", "UTF-8");

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员储值调整异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * Same request as ChangeVipAmount, with the deposit store passed as cashdepot.
     */
    @Override
    public JSONObject ChangeVipCashcard(WInterfaceout wInterfaceout, Vip vip, BigDecimal amount, BigDecimal bounty, String cashdepot) {
        JSONObject jsonObject = new JSONObject();
        try {
            checkVIPAndAdd(wInterfaceout, vip);

            Date date = new Date();
            String dataStr = "";
            dataStr += "\"vipcode\":\"" + escapeJson(vip.getMobilephone()) + "\",";
            // The order id is always the current time in milliseconds; no caller-supplied id is
            // accepted.
            dataStr += "\"orderid\":\"" + date.getTime() + "\",";
            dataStr += "\"depotid\":\"" + escapeJson(cashdepot) + "\",";
            dataStr += "\"balance\":\"" + amount + "\",";
            dataStr += "\"waysums\":\"" + bounty + "\"";

            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.vipbalance.add.balance";

            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data=" + URLEncoder.encode("{" + dataStr + "}", "UTF-8");

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员储值调整异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * 通过手机号码查询会员信息
     *
     * @param wInterfaceout 接口参数配置
     */
    @Override
    public JSONObject getvipinfo(WInterfaceout wInterfaceout, String mobilephone) {
        JSONObject jsonObject = new JSONObject();
        try {
            String paramStr = "accesstoken=" + wInterfaceout.getPassword();
            paramStr += "&apicode=vset.vip.get.vipsingle";
            paramStr += "&data=";
            // The phone is escaped and the whole JSON URL-encoded, e.g. {"vipcode":"13800000000"}
            // becomes %7B%22vipcode%22...
            paramStr += URLEncoder.encode("{\"vipcode\":\"" + escapeJson(mobilephone) + "\"}", "UTF-8");

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员信息获取异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * 添加会员
     */
    @Override
    public JSONObject addVip(WInterfaceout wInterfaceout, Vip vip) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Birthday is sent only when set, formatted yyyy-MM-dd; other text fields fall back to
            // empty.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String birthday = "";
            if (vip.getBirthday() != null) {
                birthday = sdf.format(vip.getBirthday());
            }

            String guidecode = "";
            // The department supplies depotid; if it does not exist, getCode throws and the catch
            // logs the failure.
            Department department = (Department) iBaseService.selectByPrimaryKey(vip.getDepartmentid(), DepartmentMapper.class, "selectByPrimaryKey");
            if (vip.getBelongguide() != null && !"".equals(vip.getBelongguide())) {
                Employee employee = iEmployeeService.selectByPrimaryKey(vip.getBelongguide());
                if (employee != null) {
                    guidecode = employee.getCode();
                }
            }

            // Without a belongguide code, the guide becomes the config 30 department's active 店长,
            // else its first active employee, else empty.
            if (guidecode == null || "".equals(guidecode)) {
                //指定所属导购员为店铺店长
                WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
                if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())) {
                    EmployeeExample employeeExample = new EmployeeExample();
                    employeeExample.createCriteria()
                            .andDepartmentidEqualTo(wConfig.getItemvalue().trim())
                            .andZwEqualTo("店长").andStopflagEqualTo(false);
                    List<Employee> list = iEmployeeService.selectByExample(employeeExample);
                    if (list != null && list.size() > 0) {
                        guidecode = list.get(0).getCode();
                    } else {
                        employeeExample = new EmployeeExample();
                        employeeExample.createCriteria()
                                .andDepartmentidEqualTo(wConfig.getItemvalue().trim())
                                .andStopflagEqualTo(false);
                        list = iEmployeeService.selectByExample(employeeExample);
                        if (list != null && list.size() > 0) {
                            guidecode = list.get(0).getCode();
                        }
                    }
                }
            }

            // The recommender is sent by phone, looked up by its card code.
            String expvip_code = "";
            if (vip.getRecommendercode() != null && !"".equals(vip.getRecommendercode())) {
                VipExample vipExample = new VipExample();
                vipExample.createCriteria().andCodeEqualTo(vip.getRecommendercode());
                List<Vip> viplist = vipMapper.selectByExample(vipExample);
                if (viplist.size() > 0) {
                    expvip_code = viplist.get(0).getMobilephone();
                }
            }

            String dataStr = "";
            // A missing or blank name falls back to the phone; clearExText then strips
            // punctuation, and an all-punctuation name becomes 特殊字符.
            String vipname = vip.getVip() == null ? vip.getMobilephone() : "".equals(vip.getVip().trim()) ? vip.getMobilephone() : vip.getVip();
            vipname = clearExText(vipname);
            vipname = "".equals(vipname) ? "特殊字符" : vipname;
            dataStr += "\"mobtel\":\"" + escapeJson(vip.getMobilephone()) + "\",";
            // Vipcode falls back to the phone when the member has no code.
            dataStr += "\"Vipcode\":\"" + escapeJson(vip.getCode() == null ? vip.getMobilephone() : "".equals(vip.getCode().trim()) ? vip.getMobilephone() : vip.getCode()) + "\",";
            dataStr += "\"vipname\":\"" + escapeJson(vipname) + "\",";
            dataStr += "\"viptypeid\":\"" + escapeJson(vip.getViptypeid()) + "\",";
            if (birthday != null && !"".equals(birthday.trim())) {
                dataStr += "\"vipbirth\":\"" + escapeJson(birthday) + "\",";
            }
            dataStr += "\"depotid\":\"" + escapeJson(department.getCode()) + "\",";
            dataStr += "\"vipemail\":\"" + escapeJson(vip.getEmail() == null ? "" : vip.getEmail()) + "\",";
            dataStr += "\"country\":\"" + escapeJson(vip.getProvince() == null ? "" : vip.getProvince()) + "\",";
            dataStr += "\"city\":\"" + escapeJson(vip.getCity() == null ? "" : vip.getCity()) + "\",";
            dataStr += "\"vipadd\":\"" + escapeJson(vip.getAddress() == null ? "" : vip.getAddress()) + "\",";
            dataStr += "\"employeeid\":\"" + escapeJson(guidecode) + "\",";
            dataStr += "\"expvip_code\":\"" + escapeJson(expvip_code) + "\",";
            dataStr += "\"st_idencard\":\"" + escapeJson(vip.getIdno() == null ? "" : vip.getIdno()) + "\",";
            // escapeJson turns a null sex into the text "null", which is sent as is.
            dataStr += "\"st_sex\":\"" + escapeJson(vip.getSex()) + "\",";
            dataStr += "\"st_weixin\":\"" + escapeJson(vip.getWxid() == null ? "" : vip.getWxid()) + "\",";
            dataStr += "\"st_lx_qq\":\"\",";
            dataStr += "\"st_profession\":\"\",";
            dataStr += "\"st_lx_email\":\"" + escapeJson(vip.getEmail() == null ? "" : vip.getEmail()) + "\",";
            dataStr += "\"st_idencard\":\"" + escapeJson(vip.getIdno() == null ? "" : vip.getIdno()) + "\",";
            dataStr += "\"st_address\":\"" + escapeJson(vip.getAddress() == null ? "" : vip.getAddress()) + "\",";
            dataStr += "\"comment\":\"" + escapeJson(vip.getMemo() == null ? "" : vip.getMemo()) + "\"";
            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.vip.add.vipadd";

            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            // The assembled JSON is URL-encoded for the form body, as in the other add and change
            // calls.
            paramStr += "&data=" + URLEncoder.encode("{" + dataStr + "}", "UTF-8");

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员新增异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * 查询会员信息并更新本地会员
     *
     * @param wInterfaceout 接口参数配置
     * @param vip           会员
     */
    @Override
    public void updateVip(WInterfaceout wInterfaceout, Vip vip) {

        try {
            // Unlike add_or_set_vip, Data is read here as a single object, and nothing is added
            // remotely when the member is unknown.
            JSONObject jsonObject = getvipinfo(wInterfaceout, vip.getMobilephone());
            if (jsonObject != null && !jsonObject.isEmpty()) {
                boolean success = jsonObject.getBoolean("Success");
                if (success) {
                    // With a missing or non-object Data, fromObject throws and the catch prints
                    // it; the local member is left unchanged.
                    JSONObject jObject = JSONObject.fromObject(jsonObject.get("Data"));
                    if (jObject != null && !jObject.isEmpty()) {

                        // Each field maps null and the literal "null" to empty; balances map them
                        // to "0".
                        String zhx_vipname = jObject.getString("vipname") == null ? ""
                                : "null".equals(jObject.getString("vipname").trim().toLowerCase()) ? "" : jObject.getString("vipname");
                        String zhx_vipcode = jObject.getString("vipcode") == null ? ""
                                : "null".equals(jObject.getString("vipcode").trim().toLowerCase()) ? "" : jObject.getString("vipcode");
                        String zhx_viptypeid = jObject.getString("viptypeid") == null ? ""
                                : "null".equals(jObject.getString("viptypeid").trim().toLowerCase()) ? "" : jObject.getString("viptypeid");
                        String zhx_vipsex = jObject.getString("vipsex") == null ? ""
                                : "null".equals(jObject.getString("vipsex").trim().toLowerCase()) ? "" : jObject.getString("vipsex");
                        String zhx_vipbirth = jObject.getString("vipbirth") == null ? ""
                                : "null".equals(jObject.getString("vipbirth").trim().toLowerCase()) ? "" : jObject.getString("vipbirth");

                        String zhx_depotid = jObject.getString("depotid") == null ? ""
                                : "null".equals(jObject.getString("depotid").trim().toLowerCase()) ? "" : jObject.getString("depotid");
                        String zhx_vipemail = jObject.getString("vipemail") == null ? ""
                                : "null".equals(jObject.getString("vipemail").trim().toLowerCase()) ? "" : jObject.getString("vipemail");
                        String zhx_country = jObject.getString("country") == null ? ""
                                : "null".equals(jObject.getString("country").trim().toLowerCase()) ? "" : jObject.getString("country");
                        String zhx_city = jObject.getString("city") == null ? ""
                                : "null".equals(jObject.getString("city").trim().toLowerCase()) ? "" : jObject.getString("city");
                        String zhx_vipadd = jObject.getString("vipadd") == null ? ""
                                : "null".equals(jObject.getString("vipadd").trim().toLowerCase()) ? "" : jObject.getString("vipadd");
                        String zhx_vipcentum = jObject.getString("vipcentum") == null ? ""
                                : "null".equals(jObject.getString("vipcentum").trim().toLowerCase()) ? "" : jObject.getString("vipcentum");
                        String zhx_vip_balance = jObject.getString("vip_balance") == null ? "0"
                                : "null".equals(jObject.getString("vip_balance").trim().toLowerCase()) ? "0" : jObject.getString("vip_balance");

                        String zhx_vip_waysums = jObject.getString("vip_waysums") == null ? "0"
                                : "null".equals(jObject.getString("vip_waysums").trim().toLowerCase()) ? "0" : jObject.getString("vip_waysums");
                        //储值+赠金
                        BigDecimal vip_balance = new BigDecimal(zhx_vip_balance);
                        BigDecimal vip_waysums = new BigDecimal(zhx_vip_waysums);
                        String zhx_vipsums = vip_balance.add(vip_waysums).toString();

                        // crdate becomes the member's begin date when present and in yyyy-MM-dd
                        // form.
                        String zhx_crdate = jObject.getString("crdate") == null ? ""
                                : "null".equals(jObject.getString("crdate").trim().toLowerCase()) ? "" : jObject.getString("crdate");
                        String tz_id = jObject.getString("tz_id") == null ? ""
                                : "null".equals(jObject.getString("tz_id").trim().toLowerCase()) ? "" : jObject.getString("tz_id");

                        jObject.getString("tz_name");


                        //先判断有无该卡类型
                        Viptype thisViptype = (Viptype) iBaseService.selectByPrimaryKey(zhx_viptypeid.trim(), ViptypeMapper.class, "selectByPrimaryKey");
                        // Unknown card types trigger VipCardType before the id is set, as in
                        // add_or_set_vip.
                        if (thisViptype != null) {
                            vip.setViptypeid(zhx_viptypeid);
                        } else {
                            VipCardType();  //更新卡类型  再次赋值一次

                            vip.setViptypeid(zhx_viptypeid);
                        }

                        vip.setCode(zhx_vipcode);
                        vip.setVip(zhx_vipname);

                        vip.setSex(zhx_vipsex);
                        if (zhx_vipbirth != null && !"".equals(zhx_vipbirth.trim())
                                && !"null".equals(zhx_vipbirth.trim().toLowerCase())
                                && !"undefined".equals(zhx_vipbirth.trim().toLowerCase())) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                vip.setBirthday(sdf.parse(zhx_vipbirth));
                            } catch (Exception e) {

                            }
                        }

                        // A malformed crdate is ignored silently, keeping the previous begin date.
                        if (zhx_crdate != null && !"".equals(zhx_crdate.trim())
                                && !"null".equals(zhx_crdate.trim().toLowerCase())
                                && !"undefined".equals(zhx_crdate.trim().toLowerCase())) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                vip.setBegindate(sdf.parse(zhx_crdate));
                            } catch (Exception e) {

                            }
                        }

                        //先找部门 如果没有 更新部门信息
                        DepartmentExample departmentExample = new DepartmentExample();

                        // The store is resolved by remote code, with one DepotInfo sync and retry
                        // when unknown.
                        departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
                        List<Department> departmentslist = iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");
                        if (departmentslist != null && departmentslist.size() > 0) {
                            vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
                        } else {
                            DepotInfo();  //更新部门信息  再次赋值一次

                            departmentExample = new DepartmentExample();
                            departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
                            departmentslist = iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");

                            if (departmentslist != null && departmentslist.size() > 0) {
                                vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
                            }
                        }


                        //vipemail
                        if (zhx_vipemail == null || "".equals(zhx_vipemail) || "null".equals(zhx_vipemail.toLowerCase()) || "undefined".equals(zhx_vipemail.toLowerCase())) {
                            zhx_vipemail = "";
                        }
                        vip.setEmail(zhx_vipemail.trim());

                        //country
                        if (zhx_country == null || "".equals(zhx_country) || "null".equals(zhx_country.toLowerCase()) || "undefined".equals(zhx_country.toLowerCase())) {
                            zhx_country = "";
                        }
                        vip.setProvince(zhx_country.trim());//(省)国
                        //地市 city
                        if (zhx_city == null || "".equals(zhx_city) || "null".equals(zhx_city.toLowerCase()) || "undefined".equals(zhx_city.toLowerCase())) {
                            zhx_city = "";
                        }
                        vip.setCity(zhx_city.trim());
                        //地址 vipadd
                        if (zhx_vipadd == null || "".equals(zhx_vipadd) || "null".equals(zhx_vipadd.toLowerCase()) || "undefined".equals(zhx_vipadd.toLowerCase())) {
                            zhx_vipadd = "";
                        }
                        vip.setAddress(zhx_vipadd);
                        //会员可用积分
                        if (zhx_vipcentum == null || "".equals(zhx_vipcentum.trim()) || "null".equals(zhx_vipcentum.trim().toLowerCase())
                                || "undefined".equals(zhx_vipcentum.trim().toLowerCase())) {
                            zhx_vipcentum = "0";
                        }
                        //会员商城储值金额
                        if (zhx_vipsums == null || "".equals(zhx_vipsums)
                                || "null".equals(zhx_vipsums.trim().toLowerCase())
                                || "undefined".equals(zhx_vipsums.trim().toLowerCase())) {
                            zhx_vipsums = "0";
                        }

                        vip.setUsablepoint(new BigDecimal(zhx_vipcentum.trim()));
                        vip.setUsabledepositamount(new BigDecimal(zhx_vipsums.trim()));

                        // tz_id, an employee code, sets the guide only when the member has none,
                        // and adds a default guide link.
                        if (tz_id != null && !"".equals(tz_id.trim())
                                && (vip.getBelongguide() == null || "".equals(vip.getBelongguide().trim()))) {

                            EmployeeExample employeeExample = new EmployeeExample();
                            employeeExample.createCriteria()
                                    .andCodeEqualTo(tz_id.trim());
                            List<Employee> employeesList = iEmployeeService.selectByExample(employeeExample);

                            if (employeesList != null && employeesList.size() > 0) {

                                Employee employee = employeesList.get(0);
                                vip.setBelongguide(employee.getEmployeeid());

                                WGuide defaultGuide = new WGuide();
                                defaultGuide.setEmployeeid(employee.getEmployeeid());
                                defaultGuide.setVipid(vip.getVipid());
                                defaultGuide.setCreated(new Date());
                                defaultGuide.setLastchatdate(null);
                                defaultGuide.setIsdefault((byte)1);
                                defaultGuide.setPass((byte)0);
                                iwGuideService.insertSelective(defaultGuide);
                            }
                        }

                        // One selective update saves every field set above in a single write.
                        iBaseService.updateByPrimaryKeySelective(vip, VipMapper.class, "updateByPrimaryKeySelective");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Escapes text for a JSON string value; String.valueOf turns null into the four letters null.
     */
    private static String escapeJson(Object value) {
        // Quotes and backslashes get a backslash, so a"b becomes a\"b.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }






    /**
     * Requests one page of the member's point history by phone; page number and size are passed
     * through as text.
     */
    @Override
    public JSONObject pointRecord(WInterfaceout wInterfaceout,Vip vip,String pageno,String pagesize){
        JSONObject jsonObject = new JSONObject();
        try {
            String accessToken = "";
            String apiCode = "";
            String dataStr = "";
            String paramStr = "";
            // jsonText is used because this body is not URL-encoded; it escapes form-breaking
            // characters inside JSON.
            dataStr +=  "\"vipcode\":\""+jsonText(vip.getMobilephone())+"\",";
            dataStr +=  "\"PageIndex\":\""+jsonText(pageno)+"\",";
            dataStr +=  "\"PageSize\":\""+jsonText(pagesize)+"\"";
            accessToken = wInterfaceout.getPassword();
            apiCode = "vset.vipcentum.page.get";
            paramStr = "accesstoken="+accessToken;
            paramStr += "&apicode="+apiCode;
            // Sent unencoded, e.g. {"vipcode":"...","PageIndex":"1","PageSize":"20"}.
            paramStr += "&data={"+dataStr+"}";
            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl,"POST",paramStr);
        }catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员积分流水获取异常："+e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
        }
        return jsonObject;
    }

    /**
     * Same as pointRecord for the balance history, using the vset.vipbalance.page.get apicode.
     */
    @Override
    public JSONObject amountRecord(WInterfaceout wInterfaceout,Vip vip,String pageno,String pagesize){
        JSONObject jsonObject = new JSONObject();
        try {
            String accessToken = "";
            String apiCode = "";
            String dataStr = "";
            String paramStr = "";
            dataStr +=  "\"vipcode\":\""+jsonText(vip.getMobilephone())+"\",";
            dataStr +=  "\"PageIndex\":\""+jsonText(pageno)+"\",";
            dataStr +=  "\"PageSize\":\""+jsonText(pagesize)+"\"";
            accessToken = wInterfaceout.getPassword();
            apiCode = "vset.vipbalance.page.get";
            paramStr = "accesstoken="+accessToken;
            paramStr += "&apicode="+apiCode;
            paramStr += "&data={"+dataStr+"}";
            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl,"POST",paramStr);
        }catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员储值流水获取异常："+e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
        }
        return jsonObject;
    }

    private String jsonText(Object value){
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '&' || c == '=' || c == '+' || c == '%') {
                // Each escaped character becomes six characters, hence the 16 extra capacity
                // reserved above.
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Deletes punctuation used in names, so "a.b#c" becomes "abc"; a null input throws.
     */
    private String clearExText(String str){
        str = str.replace("'","");
        str = str.replace(";","");
        str = str.replace("/","");
        str = str.replace("?","");
        str = str.replace("<","");
        str = str.replace(">","");
        str = str.replace(".","");
        str = str.replace("#","");
        str = str.replace("&","");
        str = str.replace("%","");
        str = str.replace("^","");
        str = str.replace("@","");
        str = str.replace("(","");
        str = str.replace(")","");
        str = str.replace("*","");
        str = str.replace("~","");
        str = str.replace("`","");
        str = str.replace("$","");
        str = str.replace("+","");
        return str;
    }

    /**
     * Pushes the local profile to the remote edit apicode; sent unencoded but with every value
     * passed through jsonText.
     */
    @Override
    public JSONObject updateVipInfo(WInterfaceout wInterfaceout, Vip vip){
        JSONObject jsonObject = new JSONObject();
        try {
            String dataStr = "";
            // A null name throws inside clearExText and ends in the catch; login sets a fallback
            // name before calling this.
            String vipname = clearExText(vip.getVip());
            vipname = "".equals(vipname)?"特殊字符":vipname;
            String depotid = "";
            String guidecode = "";
            // depotid stays empty when the member's department does not exist.
            Department department = (Department) iBaseService.selectByPrimaryKey(vip.getDepartmentid(), DepartmentMapper.class, "selectByPrimaryKey");
            String birthday = "";
            if(vip.getBirthday()!=null){
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    birthday = sdf.format(vip.getBirthday());
                }catch (Exception e){
                }
            }
            if(vip.getBelongguide() !=null && !"".equals(vip.getBelongguide())) {
                Employee employee = iEmployeeService.selectByPrimaryKey(vip.getBelongguide());
                guidecode = employee == null ? "" : employee.getCode();
            }
            String expvip_code = "";
            if(vip.getRecommendercode() !=null && !"".equals(vip.getRecommendercode())){
                VipExample vipExample = new VipExample();
                vipExample.createCriteria().andCodeEqualTo(vip.getRecommendercode());
                List<Vip> viplist = vipMapper.selectByExample(vipExample);
                if(viplist.size()>0){
                    expvip_code = viplist.get(0).getMobilephone();
                }
            }
            // When the department exists, depotid is its code whatever config 30 holds.
            if(department != null){
                WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
                if(wConfig == null ||wConfig.getItemvalue() == null || "".equals(wConfig.getItemvalue().trim())){
                    depotid = department.getCode();

                }else if(wConfig.getItemvalue().trim().equals(department.getDepartmentid().trim())){
                    depotid = department.getCode();
                }else{
                    depotid = department.getCode();
                }
            }

            String accessToken = "";
            String apiCode = "";
            String paramStr = "";
            dataStr +=  "\"mobtel\":\""+jsonText(vip.getMobilephone())+"\",";
            dataStr +=  "\"vipname\":\""+jsonText(vipname)+"\",";
            dataStr +=  "\"Vipcode\":\""+jsonText(vip.getCode())+"\",";
            dataStr +=  "\"viptypeid\":\""+jsonText(vip.getViptypeid())+"\",";
            // A sex of "null" is sent as "NULL"; null is sent as empty.
            dataStr +=  "\"vipsex\":\""+jsonText(vip.getSex() == null?"":("null".equals(vip.getSex().trim().toLowerCase())?"NULL":vip.getSex()))+"\",";
            dataStr +=  "\"vipbirth\":\""+jsonText(birthday)+"\",";
            dataStr +=  "\"depotid\":\""+jsonText(depotid)+"\",";
            dataStr +=  "\"vipemail\":\""+jsonText(vip.getEmail() == null?"":("null".equals(vip.getEmail())?"":vip.getEmail()))+"\",";
            dataStr +=  "\"country\":\""+jsonText(vip.getProvince() == null?"":("null".equals(vip.getProvince())?"":vip.getProvince()))+"\",";
            dataStr +=  "\"city\":\""+jsonText(vip.getCity() == null?"":("null".equals(vip.getCity())?"":vip.getCity()))+"\",";
            dataStr +=  "\"vipadd\":\""+jsonText(vip.getAddress() == null?"":("null".equals(vip.getAddress())?"":vip.getAddress()))+"\",";
            dataStr +=  "\"employeeid\":\""+jsonText(guidecode)+"\",";
            dataStr +=  "\"expvip_code\":\""+jsonText(expvip_code)+"\",";
            dataStr +=  "\"st_idencard\":\""+jsonText(vip.getIdno() == null?"":vip.getIdno()) +"\",";
            dataStr +=  "\"st_sex\":\""+jsonText(vip.getSex())+"\",";
            dataStr +=  "\"st_weixin\":\""+jsonText(vip.getWxid() == null?"":vip.getWxid())+"\",";
            dataStr +=  "\"st_lx_qq\":\"\",";
            dataStr +=  "\"st_profession\":\"\",";
            dataStr +=  "\"st_lx_email\":\""+jsonText(vip.getEmail() == null?"":vip.getEmail())+"\",";
            dataStr +=  "\"st_idencard\":\""+jsonText(vip.getIdno() == null?"":vip.getIdno()) +"\",";
            dataStr +=  "\"st_address\":\""+jsonText(vip.getAddress() == null?"":vip.getAddress())+"\",";
            dataStr +=  "\"comment\":\"\"";
            accessToken = wInterfaceout.getPassword();
            apiCode = "vset.vip.edit.vipedit";
            paramStr = "accesstoken="+accessToken;
            paramStr += "&apicode="+apiCode;
            // The reply is returned unchecked; login does not read it.
            paramStr += "&data={"+dataStr+"}";
            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl,"POST",paramStr);
        }catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api修改会员资料异常："+e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
        }
        return jsonObject;
    }

    /**
     * 积分转储值
     * 1、会员验证(传过来的会员如果是不存在就创建会员，如果存在就更新资料)
     * 2、积分规则判断先不考虑
     * 3、变更会员积分
     * 4、变更会员储值
     */
    @Override
    public JSONObject pointchangeamount(WInterfaceout wInterfaceout,Vip vip,BigDecimal point,BigDecimal amount){
        JSONObject jsonObject = new JSONObject();
        try {
            // The member is ensured remotely before both changes.
            checkVIPAndAdd(wInterfaceout, vip);
            //3、修改会员积分
            WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
            // Without a config 30 department nothing changes and {} is returned.
            if(wConfig==null || wConfig.getItemvalue() == null || "".equals(wConfig.getItemvalue().trim())){
                return jsonObject;
            }
            Department department = departmentService.selectByPrimaryKey(wConfig.getItemvalue().trim());
            if(department == null || department.getDepartmentid() == null || "".equals(department.getDepartmentid().trim()))
                return jsonObject;
            // Points are deducted by sending the negative, so point 100 sends centum -100.
            jsonObject = ChangeVipPoint(wInterfaceout,vip, point.multiply(new BigDecimal(-1)),"积分转储值","");
            if(jsonObject == null || jsonObject.isEmpty() )
                return jsonObject;
            boolean success = jsonObject.getBoolean("Success");
            // The balance credit runs only after a successful point deduction, with the config 30
            // store code as depotid.
            if(success){
                //4、修改会员储值
                jsonObject = ChangeVipAmount(wInterfaceout,vip,amount,BigDecimal.ZERO,department.getCode().trim(),"");
            }
        }catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员积分转储值异常："+e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
        }
        return jsonObject;
    }

    @Override
    public JSONObject changeVipPaypassword(WInterfaceout wInterfaceout,Vip vip,String oldpwd,String newpwd){
        JSONObject jsonObject = new JSONObject();
        try {
            String accessToken = "";
            String apiCode = "";
            String dataStr = "";
            String paramStr = "";
            // Sends the member's phone with the old and new passwords, escaped by jsonText.
            dataStr +=  "\"mobtel\":\""+jsonText(vip.getMobilephone())+"\",";
            dataStr +=  "\"oldpwd\":\""+jsonText(oldpwd)+"\",";
            dataStr +=  "\"newpwd\":\""+jsonText(newpwd)+"\"";
            accessToken = wInterfaceout.getPassword();
            apiCode = "";
            paramStr = "accesstoken="+accessToken;
            paramStr += "&apicode="+apiCode;
            paramStr += "&data={"+dataStr+"}";
            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl,"POST",paramStr);
        }catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api更改会员储值卡密码异常："+e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
        }
        return jsonObject;
    }

    /**
     * Grants a coupon, points and balance to each listed member, sends each an account-change
     * message, and returns code "1" with the count of members who received anything; a missing or
     * out-of-stock coupon returns code "0" before any grant.
     */
    @Override
    public JsonMessage doPressent(WInterfaceout wInterfaceout,List<LinkedHashMap<String, Object>> viplist,String ticketid,String points,String moneys,WUser user,String vips){
        List<Short> configlist = new ArrayList<>();
        configlist.add((short)6);
        configlist.add((short)10);
        configlist.add((short)69);
        configlist.add((short)120);
        WConfigExample example = new WConfigExample();
        example.createCriteria().andConfigidIn(configlist);
        // Rows are ordered by ConfigID so indexes 0 to 3 correspond to ids 6, 10, 69 and 120; all
        // four must exist for these positions to hold.
        example.setOrderByClause(" ConfigID ASC");
        List<WConfig> list = iBaseService.selectByExample(example,WConfigMapper.class,"selectByExample");
        String appid = list.get(0).getItemvalue();
        String servicetel = list.get(1).getItemvalue();
        String templateid = list.get(3).getItemvalue();
        String configtype = list.get(3).getConfigtype() == null?"":list.get(3).getConfigtype()+"";
        String op = "";
        int success = 0;
        String sendcontext = "";
        String vipstr =vips;
        Date senddate = new Date();
        JsonMessage msg = new JsonMessage();
        WTicket wTicket = null;
        // A blank ticketid means no coupon; points and balance can still be granted.
        if(ticketid != null && !ticketid.equals("")){
            wTicket = (WTicket) iBaseService.selectByPrimaryKey(Long.valueOf(ticketid),WTicketMapper.class,"selectByPrimaryKey");
            if(wTicket==null){
                msg.setCode("0");
                msg.setMessage("系统找不到对应的优惠券。");
                return msg;
            }
            // Remaining stock (printed minus sent) must cover every member; 10 printed, 7 sent and
            // 4 members fails.
            if(wTicket.getPringting()-wTicket.getSendout()<viplist.size()){
                msg.setCode("0");
                msg.setMessage("优惠券数量不够。");
                return msg;
            }
        }
        // Each member is processed in its own try, so one failure is logged and the loop
        // continues.
        for (LinkedHashMap<String, Object> vip:viplist) {
            String vipid = vip.get("VIPID")==null?"":vip.get("VIPID").toString();
            // The full row is loaded for point and balance changes, while the coupon uses a
            // partial Vip built from the list values.
            Vip newVip = (Vip) iBaseService.selectByPrimaryKey(vipid,VipMapper.class,"selectByPrimaryKey");
            try {
                String context = "";
                String targeturl = "";
                // op names the step reached, so the failure log says which grant failed.
                op = "优惠券";
                String vipno = vip.get("VIPNO")==null?"":vip.get("VIPNO").toString();
                String vipname = vip.get("VIP")==null?"":vip.get("VIP").toString();
                String vipcode = vip.get("Code")==null?"":(vip.get("Code")==null?"":vip.get("Code").toString());
                String mobile = vip.get("MobilePhone")==null?"":vip.get("MobilePhone").toString();
                String wxid = vip.get("wxId") == null?"":vip.get("wxId").toString();
                if(wTicket != null){
                    // The ticket is re-read per member so sent counts updated by earlier issues
                    // are seen before the stock and date checks.
                    wTicket = (WTicket) iBaseService.selectByPrimaryKey(Long.valueOf(ticketid),WTicketMapper.class,"selectByPrimaryKey");
                    if(wTicket.getPringting() > wTicket.getSendout()){
                        Date now = new Date();
                        if(now.getTime() <= wTicket.getEndtime().getTime()){
                            Vip v = new Vip();
                            v.setVipid(vipid);
                            v.setVipno(vipno);
                            v.setCode(vipcode);
                            v.setMobilephone(mobile);
                            v.setWxid(wxid);
                            v.setVip(vipname);
                            iwVipTicketService.newThreadSendZhxTicket(wInterfaceout, wTicket, v);
                            context = wTicket.getParvalue().toString()+"元优惠券";
                            targeturl = "mycoupon";
                        }
                    }
                }
                op = "积分";
                // points and moneys must be non-null; "" means not granted.
                if(!points.equals("")){
                    this.ChangeVipPoint(wInterfaceout,newVip,new BigDecimal(points),"营销赠送","");
                    // context collects what was granted, e.g. "20元优惠券、50积分"; targeturl keeps the
                    // first page set.
                    context = (context==""?"":context+"、") + points+"积分";
                    targeturl = (targeturl==""?"mypoint":targeturl);
                }
                op = "储值";
                if(!moneys.equals("")){
                    String deptcode = "";
                    // Balance needs the config 30 department code; without it no balance is
                    // granted.
                    WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
                    if(wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())){
                        Department department = departmentService.selectByPrimaryKey(wConfig.getItemvalue());
                        if(department!=null){
                            deptcode = department.getCode();
                        }
                    }
                    if(!"".equals(deptcode)){
                        this.ChangeVipAmount(wInterfaceout,newVip,new BigDecimal(moneys),BigDecimal.ZERO,deptcode,"");
                        context = (context==""?"":context+"、") + moneys+"元储值";
                        targeturl = (targeturl ==""?"myamount":targeturl);
                    }
                }
                // Only members who received something get a message and count toward success.
                if(!context.equals("")){
                    wechatService.VipAccountChanged(vipname,mobile,"您已获得"+context,servicetel,targeturl,wxid,list.get(2).getItemvalue(),appid,templateid,configtype);
                    success++;
                    sendcontext = context;
                    // The member list text is built only when no vips text was supplied, joined by
                    // "/".
                    if(vips.equals("")){
                        if(!vipstr.equals("")){
                            vipstr += "/";
                        }
                        vipstr += vipname+mobile;
                    }
                }
            }catch (Exception ex){
                // The failure is logged with the operator's name and number; the member is not
                // counted.
                SysLog log = new SysLog();
                log.setComputer("");
                log.setMemo("会员ID："+vipid+"赠送"+op+"失败，原因："+ex.getMessage());
                log.setModelname("会员营销");
                log.setOperate("赠送");
                log.setUsername(user.getUsername());
                log.setUserno(user.getUserno());
                iBaseService.insertSelective(log,SysLogMapper.class,"insertSelective");
            }
        }
        if(success>0){
            // the log text is written in chunks of at most 100 characters
            sendcontext = "赠送"+sendcontext+"（"+String.valueOf(success)+"人）："+vipstr;
            while (sendcontext.length() > 100){
                String str = sendcontext.substring(0,100);
                iwLogsService.insert(senddate,(byte)1,user.getUserid(),user.getUsername(),807,"会员营销",807003,"赠送优惠",str);
                sendcontext = sendcontext.substring(100);
            }
            if(sendcontext.length()>0){
                iwLogsService.insert(senddate,(byte)1,user.getUserid(),user.getUsername(),807,"会员营销",807003,"赠送优惠",sendcontext);
            }
        }
        // Code "1" is returned even when no member received anything; data holds the count.
        msg.setCode("1");
        msg.setData(success);
        return msg;
    }




	/**
	 * 创建o2o销售单
	 * @param wInterfaceout
	 * @param eshoporder
	 * @param vipcode
	 * @return
	 */
		@Override
		public JSONObject createOrder(WInterfaceout wInterfaceout,Eshoporder eshoporder,String vipcode ){

		// Returns {} when uploads are blocked, else the remote reply or null; the order's
		// interfacememo ends at 2 on success and 3 on failure.
		JSONObject jsonObject = new JSONObject();

		try {
			WInterfaceconfigExample example = new WInterfaceconfigExample();
			example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
			//是否是开始（不充许）订单
			List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
			// A Zhx interface config with param 1 equal to "2" stops the upload before any status
			// change.
			if(wInterfaceconfigsList!=null && wInterfaceconfigsList.size()>0){
				return jsonObject;
			}
			
			// Status 1 is saved before anything else so an interrupted upload stays visible.
			eshoporder.setInterfacememo((byte) 1);//正在生成订单
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
			
			// The shipping warehouse's code becomes setdepotid.
			Department sendWarehouse = (Department)iBaseService.selectByPrimaryKey(eshoporder.getSendWarehouseid(), DepartmentMapper.class, "selectByPrimaryKey");
			
			//线上订单，是否开启按导购所在门店生成单据
			WConfig config=wConfigMapper.selectByPrimaryKey((short)267);
			// Config 267 "1" moves the sale to the guide's department; the change is saved with
			// the final status.
			if ("1".equals(config.getItemvalue())) {
				//获取对应导购所在门店
				Employee employee=iEmployeeService.selectByPrimaryKey(eshoporder.getEmployeeid());
				if (employee != null) {
					//设置销售单门店为导购所在门店
					eshoporder.setDepartmentid(employee.getDepartmentid());
				}
			}
			
			//生成订单
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The selling department's code is sent as depotid; if it does not exist, getCode
			// throws and the catch marks the order failed.
			String SendWarehouseid = eshoporder.getDepartmentid();
			Department department = (Department)iBaseService.selectByPrimaryKey(SendWarehouseid, DepartmentMapper.class, "selectByPrimaryKey");
			
			
			String dataStr = "" ;
			// Values in this body are concatenated without escaping, except comment, which passes
			// through jsonText.
			dataStr +="\"retail\":\""+eshoporder.getNo()+"\",";
			dataStr +="\"oldretailid\":\"\",";
			dataStr +="\"mobtel\":\""+eshoporder.getMobilephone()+"\",";
			//vipcode
			dataStr +="\"vipcode\":\""+vipcode+"\",";
			//depotid
			
			dataStr +="\"depotid\":\""+department.getCode()+"\",";
			dataStr +="\"setdepotid\":\""+sendWarehouse.getCode()+"\","; //设置对应门店编号
            // Orders with tranorderflag 1 send NoRetailCheck "1", or "" when config 277 is "1".
            if (eshoporder.getTranorderflag() != null && eshoporder.getTranorderflag() == 1){
				//NoRetailCheck 是否免审核，默认免审核	1	免审核; 否则均标识将待审核。
				String NoRetailCheck = "1";
				WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)277); 
				//系统设置--是否解锁免审核订单,开启标识值'1',关闭为''
				if ((wConfig != null) && (wConfig.getItemvalue() != null) && ("1".equals(wConfig.getItemvalue().trim()))){
					NoRetailCheck = "";
				}
				dataStr +="\"NoRetailCheck\":\""+NoRetailCheck+"\",";
			}
			
			// The business date is the order date, or with config 247 "1" the sales time, or now
			// if that is missing.
			Date setdate = eshoporder.getDate();
			//WConfig设置数据同步业务日期--真实时间
			WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)247);
			//系统设置--是否启用真实时间作为业务日期,开启标识值'1',关闭为''
			if ((wConfig != null) && (wConfig.getItemvalue() != null) && ("1".equals(wConfig.getItemvalue().trim()))){
				setdate = (eshoporder.getSalesTime()==null ? new Date() : eshoporder.getSalesTime());
			}
				
			dataStr +="\"setdate\":\""+sdf.format(setdate)+"\",";//日期
				 
			// Shipping is always noted and the buyer message appended, e.g. "运费：10;" followed by
			// the message.
			String comment = "";
			BigDecimal postPrice = eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee();
			comment += "运费："+postPrice.toString();
			//线上订单买家备注信息
			String buyermessage = eshoporder.getBuyerMessage()==null?"":eshoporder.getBuyerMessage();
			if (buyermessage!=null && !"".equals(buyermessage.trim())) {
				comment += ";"+buyermessage;
			}
			
			dataStr +="\"comment\":\""+jsonText(comment)+"\",";//备注
			
			dataStr +="\"selltype\":\""+"线上订单"+"\",";//销售方式
			// Point orders send zero sales amounts; other orders send the allotted sales and
			// amount sum.
			if (eshoporder.getPointorder()!=null && eshoporder.getPointorder()==1) {
				//积分订单金额为0
				dataStr +="\"s_sums\":\""+"0"+"\",";//实际销售额（不含退货）--线上订单需计算接口优惠
				dataStr +="\"fcalcsums\":\""+"0"+"\",";//折后金额-->零售单金额（含退货）//实付金额，该款不含成品积分抵扣。 --线上订单需计算接口优惠
			}else {
				dataStr +="\"s_sums\":\""+(eshoporder.getAllotsales()==null ? BigDecimal.ZERO : eshoporder.getAllotsales())+"\",";//实际销售额（不含退货）--线上订单需计算接口优惠
				dataStr +="\"fcalcsums\":\""+(eshoporder.getAmountsum()==null ? BigDecimal.ZERO : eshoporder.getAmountsum())+"\",";//折后金额--> 零售单金额（含退货）//实付金额，该款不含成品积分抵扣。 --线上订单需计算接口优惠
			}

			dataStr +="\"dkcentum\":\""+BigDecimal.ZERO+"\",";//抵扣积分数额
			dataStr +="\"dkprice\":\""+BigDecimal.ZERO+"\",";//积分抵扣金额--接口计算
			
			// Orders without tranorderflag 1 that have a member set vip_sign so the remote updates
			// that member.
			if ((eshoporder.getTranorderflag()==null ? 0:eshoporder.getTranorderflag())!=1) { //免审核线上订单不会员登记只产销售单
				//线上订单默认且存在会员，按正常会员积分流程处理
				String vipid=eshoporder.getVipid()==null ? "" :eshoporder.getVipid().trim();
				if (!"".equals(vipid)) {
					dataStr +="\"vip_sign\":\""+"1"+"\",";//是否更新会员标志
				}
			}
			
			String retailSubModel = "";
			EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
			eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
			List<Eshoporderdetail> eshoporderdetaillist = iBaseService.selectByExample(eshoporderdetailExample, EshoporderdetailMapper.class, "selectByExample");
			// Each detail line becomes one item; line items are comma-joined into retailSubModel.
			for (int i = 0; i < eshoporderdetaillist.size(); i++) {
				
				WGoods wGoods = (WGoods)iBaseService.selectByPrimaryKey(eshoporderdetaillist.get(i).getGoodsid(), WGoodsMapper.class, "selectByPrimaryKey");
				
				BarcodeExample barcodeExample = new BarcodeExample();
				// The first barcode matching goods, size and colour is sent; with none, get(0)
				// throws and the order is marked failed.
				barcodeExample.createCriteria().andGoodsidEqualTo(eshoporderdetaillist.get(i).getGoodsid()).andSizeidEqualTo(eshoporderdetaillist.get(i).getSizeid()).andColoridEqualTo(eshoporderdetaillist.get(i).getColorid());
				List<Barcode> barcodeslist =	iBaseService.selectByExample(barcodeExample, BarcodeMapper.class, "selectByExample");
				Integer nums = eshoporderdetaillist.get(i).getQuantity();

				String subModelStr = "{";
				//解析为配对方式更新
				subModelStr += "\"clothingid\":\""+barcodeslist.get(0).getBarcode()+"\",";
				// The detail quantity is sent as given.
				subModelStr += "\"nums\":\""+eshoporderdetaillist.get(i).getQuantity()+"\",";
				
				BigDecimal initialprice = wGoods.getInitialprice()==null ? BigDecimal.ZERO : wGoods.getInitialprice();  //商品原价
				BigDecimal price = wGoods.getPrice()==null ? BigDecimal.ZERO : wGoods.getPrice(); //吊牌价
				subModelStr += "\"xprice\":\""+price+"\",";//吊牌价
				BigDecimal unitprice = eshoporderdetaillist.get(i).getUnitprice()==null ? BigDecimal.ZERO : eshoporderdetaillist.get(i).getUnitprice();//成交价 不需除以数量
                if(eshoporder.getPointorder()!=null && eshoporder.getPointorder()==1) {
					//成交价为0
					subModelStr += "\"sprice\":\""+"0"+"\",";
					subModelStr += "\"fcalcprice\":\""+"0"+"\",";
					subModelStr += "\"j_price\":\""+"0"+"\",";//进价					
				}else {
					//单价=分摊销售/数量
					BigDecimal allotsales = eshoporderdetaillist.get(i).getAllotsales()==null ? BigDecimal.ZERO : eshoporderdetaillist.get(i).getAllotsales();
					allotsales.divide(new BigDecimal(nums),2,BigDecimal.ROUND_DOWN);
					
					subModelStr += "\"sprice\":\""+unitprice+"\",";						
					subModelStr += "\"fcalcprice\":\""+unitprice+"\",";
					
					subModelStr += "\"j_price\":\""+(initialprice)+"\",";//进价
				}
				
				// The stored rate is divided by 10, so 85 becomes 8.5; a null rate sends 1.
				subModelStr += "\"discount\":\""+(eshoporderdetaillist.get(i).getDiscountrate()==null? BigDecimal.ONE :(eshoporderdetaillist.get(i).getDiscountrate().divide(BigDecimal.TEN)))+"\",";//需支付的面折扣
				subModelStr +=	"\"comment\":\""+""+"\"}"; //每笔商品的备注信息
				
				// Comma-joined like dataStr so the array is valid JSON, e.g. [{...},{...}].
				if (retailSubModel.length() > 0) {
					retailSubModel += ",";
				}
				retailSubModel += subModelStr;
			}
			dataStr +="\"retailSubModel\":["+retailSubModel+"]";


			BigDecimal payed = eshoporder.getPayed()==null? BigDecimal.ZERO : eshoporder.getPayed();
			
			// The main payment line is always present; point, coupon and deposit lines follow only
			// when positive, so payed 90 plus coupon 10 gives two lines.
			String paytype = "{";
			paytype += "\"skfs\":\""+eshoporder.getPaymenttype()+"\",";
			paytype += "\"sums\":\""+payed+"\",";
			paytype += "\"comment\":\""+""+"\"}";


			//积分抵扣支付
			BigDecimal Exchangedpoint = eshoporder.getExchangedpoint() ==null ? BigDecimal.ZERO : eshoporder.getExchangedpoint();
			
			// Exchanged points are sent as a payment line of their own.
			if (Exchangedpoint.compareTo(BigDecimal.ZERO) > 0){
				paytype += ",{";
				paytype += "\"skfs\":\""+"积分抵扣"+"\",";
				paytype += "\"sums\":\""+Exchangedpoint+"\",";
				paytype += "\"comment\":\""+""+"\"}";
			}

			//如果订单存在优惠券 按正常优惠券支付处理
			BigDecimal Cashpaper_val =eshoporder.getCashpaper()==null?BigDecimal.ZERO:eshoporder.getCashpaper();
			if (Cashpaper_val.compareTo(BigDecimal.ZERO)>0) {
				paytype += ",{";
				paytype += "\"skfs\":\""+"优惠券"+"\",";
				paytype += "\"sums\":\""+Cashpaper_val+"\",";
				paytype += "\"comment\":\""+""+"\"}";
			}

			//储值卡支付
			BigDecimal Depositamount_val =eshoporder.getDepositamount() == null ? BigDecimal.ZERO:eshoporder.getDepositamount();
			if (Depositamount_val.compareTo(BigDecimal.ZERO)>0) {
				paytype += ",{";
				paytype += "\"skfs\":\""+"储值支付"+"\",";
				paytype += "\"sums\":\""+Depositamount_val+"\",";
				paytype += "\"comment\":\""+""+"\"}";
			}
			
			// The leading comma is needed because retailSubModel was appended without a trailing
			// comma.
			dataStr += ",\"retailSkfsModel\":["+paytype+"]";

			
			 String employeecode = "";
			 if (eshoporder.getEmployeeid() != null) {
				 Employee employee = (Employee)iBaseService.selectByPrimaryKey(eshoporder.getEmployeeid(), EmployeeMapper.class, "selectByPrimaryKey");
				 if (employee != null) {
					 employeecode = employee.getCode();
				 }	 
			 }
			 // A single performance line credits the whole order to its guide; point orders credit
			 // 0.
			 String employeeStr ="{\"employeeid\":\""+employeecode+"\",";
			 BigDecimal amountsum = eshoporder.getAmountsum() == null ? BigDecimal.ZERO : eshoporder.getAmountsum();
			 //积分订单员工业绩为0
			 if (eshoporder.getPointorder()!=null && eshoporder.getPointorder()==1) {
				 amountsum = BigDecimal.ZERO;
			 }
			 employeeStr += "\"amount\":\""+amountsum+"\"}";
			 
			 dataStr += ",\"retailEmployeeModel\":["+employeeStr+"]";

			String accessToken = wInterfaceout.getPassword();
			//接口请求uri
			String apiCode = "vset.retail.add.retail";

			String paramStr = "accesstoken=" + accessToken;
			paramStr += "&apicode=" + apiCode;
			// The data is sent unencoded in the form body.
			paramStr += "&data={" + dataStr + "}";

			String posturl = wInterfaceout.getUrlsup();
			
			jsonObject = httpRequest(posturl, "POST", paramStr);
			//更新接口状态
    		 if(jsonObject!=null){
    			 // A missing Success key throws; the rethrow lets the outer catch mark the order
    			 // failed and log it.
    			 try {
	 	    		   boolean success = jsonObject.getBoolean("Success");

	 	    		  //更新销售单状态
	 	     		 if(success){
	 	     			 eshoporder.setInterfacememo((byte) 2);//生单成功
	 	     		 }else{
	 	     			 eshoporder.setInterfacememo((byte) 3);//生单失败
	 	     		 }
    			 }catch(Exception e){
    				 throw e;
    			 }
    		 }

             // With a null reply, status 1 stays and is saved, marking the upload as unresolved
             // instead of failed.
             eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
			
		}catch(Exception e){
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("F100api销售单生成异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
			//生成订单失败
			eshoporder.setInterfacememo((byte) 3);
			eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
		}

		return jsonObject;
	}






    /**
     * 生成退货单
     *
     * @param wInterfaceout 接口
     * @param wReturn       退货单
     * @param vipcode       会员卡号
     */
    @Override
    public JSONObject createReturnOrder(WInterfaceout wInterfaceout, WReturn wReturn, String vipcode) {

        // Posts a return with the same apicode as a sale, using negative quantities and amounts;
        // interfacememo goes 1 before, 2 or 3 after.
        JSONObject jsonObject = new JSONObject();
        try {

            WInterfaceconfigExample example = new WInterfaceconfigExample();
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");

            //命中该接口配置时不上传退货单
            if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
                // The same Zhx param 1 = "2" config blocks the upload before any status change.
                return jsonObject;
            }

            //先改退货单上标识接口状态
            wReturn.setInterfacememo(Byte.valueOf("1"));
            // Status 1 is saved first so an interrupted upload stays visible.
            wReturnMapper.updateByPrimaryKeySelective(wReturn);
            //生成退货单

            //零售单
            Eshoporder eshoporder = (Eshoporder) iBaseService.selectByPrimaryKey(wReturn.getEshoporderid(), EshoporderMapper.class, "selectByPrimaryKey");
            // The original order supplies the store, phone and member flags; a missing order
            // throws and the return is marked 3.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String SendWarehouseid = eshoporder.getDepartmentid();
            Department department = (Department) iBaseService.selectByPrimaryKey(SendWarehouseid, DepartmentMapper.class, "selectByPrimaryKey");



            String dataStr = "";
            // retail is the return number and oldretailid links it to the original sale number.
            dataStr += "\"retail\":\"" + jsonText(wReturn.getReturnno()) + "\",";
            dataStr += "\"oldretailid\":\"" + jsonText(eshoporder.getNo()) + "\",";
            dataStr += "\"mobtel\":\"" + jsonText(eshoporder.getMobilephone()) + "\",";
            dataStr += "\"vipcode\":\"" + jsonText(vipcode) + "\",";
            dataStr += "\"depotid\":\"" + jsonText(department.getCode()) + "\",";
            dataStr += "\"setdepotid\":\"" + jsonText(department.getCode()) + "\",";
            if (eshoporder.getTranorderflag() != null && eshoporder.getTranorderflag() == 1) {
                String NoRetailCheck = "1";
                WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 277);
                if (wConfig != null && wConfig.getItemvalue() != null && "1".equals(wConfig.getItemvalue().trim())) {
                    NoRetailCheck = "";
                }
                dataStr += "\"NoRetailCheck\":\"" + NoRetailCheck + "\",";
            }
            // The business date is today, unlike sales, which can use the order or sales time.
            Date setdate = new Date();
            dataStr += "\"setdate\":\"" + sdf.format(setdate) + "\",";
            String comment = "";
            //计算运费
            BigDecimal postPrice = wReturn.getPostFee() == null ? BigDecimal.ZERO : wReturn.getPostFee();
            comment = comment + "运费：" + postPrice.toString();
            String buyermessage = wReturn.getResean() == null ? "" : wReturn.getResean();
            if (buyermessage != null && !"".equals(buyermessage.trim())) {
                comment = comment + ";" + buyermessage;
            }
            dataStr += "\"comment\":\"" + jsonText(comment) + "\",";
            dataStr += "\"selltype\":\"线上退货\",";

            // Header amounts come from the original order, not from the return.
            if (eshoporder.getPointorder() != null && eshoporder.getPointorder() == 1) {
                dataStr += "\"s_sums\":\"" + 0 + "\",";
                dataStr += "\"fcalcsums\":\"" + 0 + "\",";
            } else {
                dataStr += "\"s_sums\":\"" + (eshoporder.getAllotsales() == null ? BigDecimal.ZERO : eshoporder.getAllotsales()) + "\",";
                dataStr += "\"fcalcsums\":\"" + (eshoporder.getAmountsum() == null ? BigDecimal.ZERO : eshoporder.getAmountsum()) + "\",";
            }
            dataStr += "\"dkcentum\":\"" + BigDecimal.ZERO + "\",";
            dataStr += "\"dkprice\":\"" + BigDecimal.ZERO + "\",";
            //是否上传会员 0 不会员 1 会员
            if (eshoporder.getTranorderflag() == null || eshoporder.getTranorderflag() != 1) {
                // Members are updated only for non-transfer orders with a member.
                if (eshoporder.getVipid() != null && !"".equals(eshoporder.getVipid().trim())) {
                    dataStr += "\"vip_sign\":\"1\",";
                }
            }
            //退货单子表
            String retailSubModel = "";
            // Each return line becomes one negative item line.
            WReturndtlExample wReturndtlExample = new WReturndtlExample();
            wReturndtlExample.createCriteria().andReturnidEqualTo(wReturn.getReturnid());

            List<WReturndtl> wReturndtlslist = iBaseService.selectByExample(wReturndtlExample, WReturndtlMapper.class, "selectByExample");
            for (int i=0;i<wReturndtlslist.size(); i++) {

                EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
                // The matching original order line supplies unit price and discount; with none,
                // get(0) throws and the return is marked 3.
                eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(wReturn.getEshoporderid()).andGoodsidEqualTo(wReturndtlslist.get(i).getGoodsid()).andSizeidEqualTo(wReturndtlslist.get(i).getSizeid()).andColoridEqualTo(wReturndtlslist.get(i).getColorid());
                List<Eshoporderdetail> eshoporderdetaillist = iBaseService.selectByExample(eshoporderdetailExample, EshoporderdetailMapper.class, "selectByExample");

                //根据商品Id找条码
                WGoods wGoods = (WGoods) iBaseService.selectByPrimaryKey(wReturndtlslist.get(i).getGoodsid(), WGoodsMapper.class, "selectByPrimaryKey");

                BarcodeExample barcodeExample = new BarcodeExample();
                barcodeExample.createCriteria().andGoodsidEqualTo(wReturndtlslist.get(i).getGoodsid()).andSizeidEqualTo(wReturndtlslist.get(i).getSizeid()).andColoridEqualTo(wReturndtlslist.get(i).getColorid());
                List<Barcode> barcodeslist = iBaseService.selectByExample(barcodeExample, BarcodeMapper.class, "selectByExample");


                // The quantity is negated, so returning 2 sends nums -2.
                Integer nums = wReturndtlslist.get(i).getQuantity().intValue() * -1;//负数

                String subModelStr = "{";
                subModelStr += "\"clothingid\":\"" + jsonText(barcodeslist.get(0).getBarcode()) + "\",";
                subModelStr += "\"nums\":\"" + nums + "\",";
                BigDecimal initialprice = wGoods.getInitialprice() == null ? BigDecimal.ZERO : wGoods.getInitialprice();
                BigDecimal price = wGoods.getPrice() == null ? BigDecimal.ZERO : wGoods.getPrice();
                subModelStr += "\"xprice\":\"" + price + "\",";
                // The unit price from the original line is sent positive; only quantities and
                // payments are negated.
                BigDecimal unitprice = (eshoporderdetaillist.get(0).getUnitprice() == null) ? BigDecimal.ZERO : eshoporderdetaillist.get(0).getUnitprice();
                if (eshoporder.getPointorder() != null && eshoporder.getPointorder().intValue() == 1) {
                    subModelStr += "\"sprice\":\"" + 0 + "\",";
                    subModelStr += "\"fcalcprice\":\"" + 0 + "\",";
                    subModelStr += "\"j_price\":\"" + 0 + "\",";
                } else {
                    BigDecimal allotsales = wReturndtlslist.get(i).getAllotsales() == null ? BigDecimal.ZERO : wReturndtlslist.get(i).getAllotsales().multiply(new BigDecimal(-1));
                    allotsales.divide(new BigDecimal(nums.intValue()),2,BigDecimal.ROUND_DOWN);
                    subModelStr += "\"sprice\":\"" + unitprice + "\",";
                    subModelStr += "\"fcalcprice\":\"" + unitprice + "\",";
                    subModelStr += "\"j_price\":\"" + initialprice + "\",";
                }
                // Same discount rule as sales: 85 becomes 8.5 and null becomes 1.
                subModelStr += "\"discount\":\"" + (eshoporderdetaillist.get(0).getDiscountrate() == null ? BigDecimal.ONE : eshoporderdetaillist.get(0).getDiscountrate().divide(BigDecimal.TEN)) + "\",";
                subModelStr += "\"comment\":\"\"}";

                if(retailSubModel.length() > 0){
                    retailSubModel+=",";
                }
                retailSubModel += subModelStr;

            }

            dataStr += "\"retailSubModel\":[" + retailSubModel + "]";

            //支付表
            BigDecimal payed = wReturn.getPayed() == null ? BigDecimal.ZERO : wReturn.getPayed();

            String paytype = "{";
            paytype += "\"skfs\":\"" + jsonText(wReturn.getPaymenttype()) + "\",";
            // Payments are negated, so payed 50 sends sums -50; other lines appear only when
            // positive.
            paytype += "\"sums\":\"" + (payed.multiply(new BigDecimal(-1))) + "\",";
            paytype += "\"comment\":\"\"}";
            //积分
            BigDecimal Exchangedpoint_val = wReturn.getExchangedpoint() == null ? BigDecimal.ZERO : wReturn.getExchangedpoint();
            if (Exchangedpoint_val.compareTo(BigDecimal.ZERO) > 0) {
                paytype += ",{";
                paytype += "\"skfs\":\"积分抵扣\",";
                paytype += "\"sums\":\"" + (Exchangedpoint_val.multiply(new BigDecimal(-1))) + "\",";
                paytype += "\"comment\":\"\"}";
            }
            //优惠券
            BigDecimal Ticketmony_val = wReturn.getTicketmony() == null ? BigDecimal.ZERO : wReturn.getTicketmony();
            if (Ticketmony_val.compareTo(BigDecimal.ZERO) > 0) {
                paytype += ",{";
                paytype += "\"skfs\":\"优惠券\",";
                paytype += "\"sums\":\"" + (Ticketmony_val.multiply(new BigDecimal(-1))) + "\",";
                paytype += "\"comment\":\"\"}";
            }
            //储值
            BigDecimal Depositamount_val = wReturn.getDepositamount() == null ? BigDecimal.ZERO : wReturn.getDepositamount();
            if (Depositamount_val.compareTo(BigDecimal.ZERO) > 0) {
                paytype += ",{";
                paytype += "\"skfs\":\"储值支付\",";
                paytype += "\"sums\":\"" + (Depositamount_val.multiply(new BigDecimal(-1))) + "\",";
                paytype += "\"comment\":\"\"}";
            }
            dataStr += ",\"retailSkfsModel\":[" + paytype + "]";

            //导购模块 零售员
            String employeecode = "";
            if (eshoporder.getEmployeeid() != null) {
                Employee employee = (Employee) iBaseService.selectByPrimaryKey(eshoporder.getEmployeeid(), EmployeeMapper.class, "selectByPrimaryKey");
                if (employee != null) {
                    employeecode = employee.getCode();
                }
            }
            String employeeStr = "{\"employeeid\":\"" + jsonText(employeecode) + "\",";
            // The guide's performance is the negated return money, e.g. 50 gives -50; point orders
            // send 0.
            BigDecimal amountsum = wReturn.getReturnmoney().multiply(new BigDecimal(-1));
            if (eshoporder.getPointorder() != null && eshoporder.getPointorder().intValue() == 1) {
                amountsum = BigDecimal.ZERO;
            }
            employeeStr += "\"amount\":\"" + amountsum + "\"}";

            dataStr += ",\"retailEmployeeModel\":[" + employeeStr + "]";


            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.retail.add.retail";
            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data={" + dataStr + "}";

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);

            // A missing Success is swallowed, leaving status 1 saved below.
            if (jsonObject != null) {
                try {
                    boolean success = jsonObject.getBoolean("Success");
                    if (success) {
                        wReturn.setInterfacememo(Byte.valueOf("2"));
                    } else {
                        wReturn.setInterfacememo(Byte.valueOf("3"));
                    }
                } catch (Exception e) {

                }
            }
            // Saved even with a null reply, keeping status 1.
            wReturnMapper.updateByPrimaryKeySelective(wReturn);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api退货单生成异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
            // Failures are saved as status 3 for later retries.
            wReturn.setInterfacememo(Byte.valueOf("3"));
            wReturnMapper.updateByPrimaryKeySelective(wReturn);

        }
        return jsonObject;
    }



    /*创建优惠券
    *@param wInterfaceout
    * @param wVipticket 会员优惠券
    * @param wTicket 优惠券类别
    * @param vip 数据库会员
    * **/
    @Override
    public JSONObject AddVipTicket(WInterfaceout wInterfaceout, WVipticket wVipticket, WTicket wTicket, Vip vip) {

        JSONObject jsonObject = new JSONObject();


        try {
            //先改优惠券标识状态
            wVipticket.setInterfacememo(Byte.valueOf("1"));
            // Status 1 is saved before the online check, so online tickets return null while
            // keeping status 1.
            iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
            // Onlineflag 1 tickets are not sent remotely.
            if(wTicket.getOnlineflag()!=null&&wTicket.getOnlineflag()==1){
                return null;
            }
            //先判断会员F100中有没有，没有的话先同步到F100中
            checkVIPAndAdd(wInterfaceout, vip);


            // Sends the coupon number, name, member code, validity and face value.
            String dataStr = "";
            dataStr += "\"ticket_code\":\"" + jsonText(wVipticket.getTicketno()) + "\",";
            dataStr += "\"TickName\":\"" + jsonText(wTicket.getTicketname()) + "\",";
            dataStr += "\"VipCode\":\"" + jsonText(vip.getCode()) + "\",";
            //begdate开始时间
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A missing begin time throws in format; the field is left out and the upload
            // continues.
            try {
                dataStr += "\"begdate\":\"" + sd.format(wVipticket.getBegintime()) + "\",";
            } catch (Exception e) {
                e.printStackTrace();
            }
            //enddate结束日期
            try {
                dataStr += "\"enddate\":\"" + sd.format(wVipticket.getEndtime()) + "\",";
            } catch (Exception e) {
                e.printStackTrace();
            }

            dataStr += "\"ticket_value\":\"" + wTicket.getParvalue() + "\"";  //面值


            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.ticket.add.vipticket";
            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data={" + dataStr + "}";

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
            try {
                if(jsonObject != null) {
                    boolean success = jsonObject.getBoolean("Success");
                    if (success) {
                        // The remote coupon number from Data is stored as erpticketno alongside
                        // status 2.
                        JSONObject object = JSONObject.fromObject(jsonObject.get("Data"));
                        String TicketNO = object.getString("zhx_ticket");
                        wVipticket.setErpticketno(TicketNO);
                        wVipticket.setInterfacememo(Byte.valueOf("2"));
                        iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
                    } else {
                        wVipticket.setInterfacememo(Byte.valueOf("3"));
                        iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                wVipticket.setInterfacememo(Byte.valueOf("3"));
                iwVipTicketService.updateByPrimaryKeySelective(wVipticket);

            }
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api发放券异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }

        return jsonObject;
    }
    /*查询优惠券的使用状态
    *@ param wInterfaceout
    *@ param TicketNO 优惠券id
    * */
    @Override
    public JSONObject SelVipTicketState(WInterfaceout wInterfaceout, String TicketNO) {
        JSONObject jsonObject = new JSONObject();

        try {
            String dataStr = "";
            // Looks up a coupon by its local number; the reply's Data carries getsure, getdate and
            // getdepotid, as read by usedCoupon and updateCouponState.
            dataStr += "\"ticket_code\":\"" + jsonText(TicketNO) + "\"";
            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.ticket.get.state";
            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data={" + dataStr + "}";
            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api查询券使用状态异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }

        return jsonObject;
    }
    /*使用优惠券
    *@ param wInterfaceout
    *@ param TicketNO 优惠券id
    *@ param DeptCode 仓库Code
    *@ param GetName 导购
    *@ param FactSums 实付总额
    * */
    @Override
    public JSONObject TakeVipTicket(WInterfaceout wInterfaceout, String TicketNO, String DeptCode, String GetName, Integer FactSums) {
        JSONObject jsonObject = new JSONObject();
        try {
            String dataStr = "";
            // Sends the coupon, the store and the current time as the use date.
            dataStr += "\"ticket_code\":\"" + jsonText(TicketNO) + "\",";
            dataStr += "\"depotid\":\"" + jsonText(DeptCode) + "\",";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dataStr += "\"use_date\":\"" + sdf.format(new Date()) + "\"";  //消费时间 //使用日期
            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.ticket.edit.take";
            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data={" + dataStr + "}";

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api使用券异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }

        return jsonObject;
    }
    /*判断卷是否被使用
    *@ param wInterfaceout
    *@ param wVipticket 会员卷信息类
    * */

    @Override
    public Boolean usedCoupon(WInterfaceout wInterfaceout, WVipticket wVipticket) {

        // Returns false for a null reply, an unsuccessful reply or any state other than "9".
        boolean used = false;
        JSONObject jsonObject = SelVipTicketState(wInterfaceout, String.valueOf(wVipticket.getTicketno()));
        if (jsonObject != null) {
            boolean success = jsonObject.getBoolean("Success");
            if (success) {
                JSONObject jo = JSONObject.fromObject(jsonObject.get("Data"));
                String getsure = jo.getString("getsure");
                // getsure "9" is read as used.
                if ("9".equals(getsure)) {
                    used = true;
                }
            }
        }
        return used;
    }






    //region 优惠券
    @Override
    public void updateCouponState(WInterfaceout wInterfaceout,Vip vip) {
        Date now = new Date();
        WVipticketExample example = new WVipticketExample();
        // Only unused coupons (status 0) of this member are checked.
        example.createCriteria().andVipidEqualTo(vip.getVipid()).andStatusEqualTo((byte) 0);
        List<WVipticket> list = iwVipTicketService.selectByExample(example);
        for (int i = 0; i < list.size(); i++) {
            WVipticket wVipticket = list.get(i);
            System.out.println(wVipticket.getTicketno());
            WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
            // Coupons whose definition is gone are skipped.
            if(wTicket==null){
                continue;
            }
            // Only coupons with onlineflag null or 0 are checked remotely.
            if(wTicket.getOnlineflag()!=null&&wTicket.getOnlineflag()!=0){
                //不是线下优惠券
                continue;
            }

            //询问接口，查询优惠券的状态
            boolean used = false;
            String usetime ="";
            String usedept = "";
            // First query: a getsure of "9" marks the coupon used.
            JSONObject jObject =  SelVipTicketState(wInterfaceout,String.valueOf(wVipticket.getTicketno()));
            if(jObject!=null){
                boolean success = jObject.getBoolean("Success");
                if(success){
                    JSONObject jo = JSONObject.fromObject(jObject.get("Data"));
                    String getsure = jo.getString("getsure");
                    if("9".equals(getsure)){
                        used = true;
                    }
                    usetime = jo.getString("getdate");
                    usedept = jo.getString("getdepotid");
                }
            }

            // Used coupons get status 1, the store and time of use, and the definition's used
            // count goes up by 1.
            if(used){
                Date usedata = now;
                wVipticket.setStatus((byte) 1);
                // A blank, "null" or "undefined" store leaves departmentid unchanged.
                if(usedept==null||"".equals(usedept.trim())||"null".equals(usedept.trim().toLowerCase())||"undefined".equals(usedept.trim().toLowerCase()) ){
                }else{
                    DepartmentExample departmentExample = new DepartmentExample();
                    departmentExample.createCriteria().andCodeEqualTo(usedept);
                    List<Department> departmentsList = departmentService.selectByExample(departmentExample);
                    if(departmentsList!=null&&departmentsList.size()>0){
                        wVipticket.setDepartmentid(departmentsList.get(0).getDepartmentid());
                    }
                }
                // A missing time keeps the current time; a malformed one is printed and also
                // leaves now.
                if(usetime==null||"".equals(usetime.trim())||"null".equals(usetime.trim().toLowerCase())||"undefined".equals(usetime.trim().toLowerCase()) ){
                }else{
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        usedata = sdf.parse(usetime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                wVipticket.setUsetime(usedata);
                // A null used count is treated as 0, so the first use stores 1.
                Integer usednum = wTicket.getUsed() == null ? 0 : wTicket.getUsed();
                wTicket.setUsed(usednum + 1);
                iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
                wTicketMapper.updateByPrimaryKeySelective(wTicket);

            }

            //判断之前优惠券是否全部发放成功
            try{
                // Second query: no record remotely (empty Data, unsuccessful or null reply)
                // re-sends the coupon with AddVipTicket.
                boolean add_flag = false;
                JSONObject jsonObject =  SelVipTicketState(wInterfaceout,String.valueOf(wVipticket.getTicketno()));
                if(jsonObject!=null){
                    boolean success = jsonObject.getBoolean("Success");
                    if(success){
                        JSONObject jo = JSONObject.fromObject(jsonObject.get("Data"));
                        if(jo==null||jo.isEmpty()){
                            add_flag = true;
                        }
                    }else{
                        add_flag = true;
                    }
                }else{
                    add_flag = true;
                }

                // Errors from AddVipTicket are printed and the loop moves to the next coupon.
                if(add_flag){
                    try{
                        AddVipTicket(wInterfaceout,wVipticket,wTicket,vip);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    //endregion

    //region 门店商品库存获取
    @Override
    public JSONArray skuStockInDepotList(String skus) {
        JSONObject jsonObject = new JSONObject();
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1).andVersionEqualTo("F100");
        List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
        if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
            WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
            String dataStr = "";
            // Blank skus returns null without a request.
            if (skus == null || skus.equals("")) {
                return null;
            }
            // JSONUtils.quote wraps and escapes the text, so skus is sent as one JSON string.
            dataStr = dataStr + "\"sku\":" + JSONUtils.quote(skus);


            try {
                String accessToken = wInterfaceout.getPassword();
                String apiCode = "vset.stock.item.depotsku";
                //组装参数
                String paramStr = "accesstoken=" + accessToken;
                paramStr += "&apicode=" + apiCode;
                paramStr += "&data={" + dataStr + "}";
                String posturl = wInterfaceout.getUrlsup();
                jsonObject = httpRequest(posturl, "POST", paramStr);
                if(jsonObject==null){
                    return null;
                }
                boolean success = jsonObject.getBoolean("Success");
                if (!success) {
                    SysLog sysLog = new SysLog();
                    sysLog.setMemo("F100api获取门店库存失败：" + jsonObject.toString());
                    sysLog.setModelname("");
                    sysLog.setTime(new Date());
                    iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
                    return null;
                }

                // Returns the Data array; null is returned on any failure or when no interface row
                // exists.
                return JSONArray.fromObject(jsonObject.get("Data"));
            } catch (Exception e) {
                e.printStackTrace();
                SysLog sysLog = new SysLog();
                sysLog.setMemo("F100api获取门店库存异常：" + e.getMessage());
                sysLog.setModelname("");
                sysLog.setTime(new Date());
                iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
            }

        }
        return null;
    }
    //endregion

    //region 注册
    @Override
    public JsonMessage register(String openid, String nickname, String headurl, String mobilephone) {
        JsonMessage jsonObject = new JsonMessage();
        Vip vip = new Vip();
        // Cleared on a registration error or a stopped member, skipping the sync and the success
        // reply.
        Boolean add_or_set = true;
        VipExample example = new VipExample();
        example.createCriteria().andMobilephoneEqualTo(mobilephone);
        List<Vip> list = iBaseService.selectByExample(example, VipMapper.class, "selectByExample");
        // New phone: register with registtype 5, no recommender and no department.
        if(list.size()<1){
            //注册
            try {
                String enpwd = "";
                // The new row is read back by code to get the full member.
                String vipcode = dbUtil.wx_registerVIPByWeiXin(mobilephone, openid, enpwd, "", "", nickname, headurl, "", 0,5);

                example = new VipExample();
                example.createCriteria().andCodeEqualTo(vipcode);
                List<Vip> vipsList = vipMapper.selectByExample(example);
                vip = vipsList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                add_or_set = false;
                jsonObject.setCode("0");
                jsonObject.setMessage(e.getMessage());
            }
        }else {
            //更新微信昵称
            vip = list.get(0);
            // An existing member gets the nickname only when it has none.
            if ((nickname != null && !"".equals(nickname.trim())) && (vip.getLinenickname() == null || "".equals(vip.getLinenickname().trim()))) {
                vip.setLinenickname(nickname);
            }

            // A stopped member gets code "0" and no sync.
            if (vip.getStopflag()) {
                add_or_set = false;
                jsonObject.setCode("0");
                jsonObject.setMessage("此会员已暂停使用");
            }
        }
        // add_or_set_vip swallows its own exceptions, so its result here is not checked.
        if(add_or_set){
            //region 添加会员
            try {
                add_or_set_vip(vip);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject.setCode("0");
                jsonObject.setMessage(e.getMessage());
            }
            //endregion
        }


        // Saves the member and returns code "1" with its vipid and nickname.
        if (vip != null && add_or_set) {
            vipMapper.updateByPrimaryKeySelective(vip);
            Map<String, String> map = new HashMap<String, String>();
            map.put("vipid", vip.getVipid());
            map.put("nickname", vip.getLinenickname());

            jsonObject.setCode("1");
            jsonObject.setMessage("注册成功");
            jsonObject.setData(map);
        }
        return jsonObject;
    }
    //endregion

    //region 修改零售单备注
    @Override
    public JSONObject EditRetailRemark(WInterfaceout wInterfaceout, Eshoporder eshoporder) {
        JSONObject jsonObject = new JSONObject();
        try {

            String dataStr = "";
            // Sends the order number with the comment 已发货.
            dataStr = dataStr + "\"retail\":\"" + eshoporder.getNo() + "\",";
            dataStr = dataStr + "\"comment\":\"已发货\"";

            String accessToken = wInterfaceout.getPassword();
            String apiCode = "";
            //组装参数
            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data={" + dataStr + "}";
            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);

        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api销售单备注修改接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }
    //endregion

    //region 批发销售订单生成
    @Override
    public String createWholesaleOrder(WInterfaceout wInterfaceout, Eshoporder eshoporder){
        JSONObject jsonObject = new JSONObject();
        // Returns "" on success or when uploads are blocked, and "error" on failure.
        String result = "";
        try {


            WInterfaceconfigExample example = new WInterfaceconfigExample();
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo((short)1).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
            // The same Zhx param 1 = "2" config blocks the upload.
            if(wInterfaceconfigsList!=null&&wInterfaceconfigsList.size()>0) {
                return "";
            }

            // Status 1 is saved before the upload, as in createOrder.
            eshoporder.setInterfacememo((byte) 1);

            eshoporderMapper.updateByPrimaryKeySelective(eshoporder);

            Department sendWarehouse = (Department) iBaseService.selectByPrimaryKey(eshoporder.getSendWarehouseid(), DepartmentMapper.class, "selectByPrimaryKey");
            WConfig config = wConfigMapper.selectByPrimaryKey((short) 267);
            if("1".equals(config.getItemvalue())){
                //根据销售员查找开单门店
                Employee employee = iEmployeeService.selectByPrimaryKey(eshoporder.getEmployeeid());
                if(employee!=null){
                    eshoporder.setDepartmentid(employee.getDepartmentid());
                }
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            String SendWarehouseid = eshoporder.getDepartmentid();
            Department department = (Department) iBaseService.selectByPrimaryKey(SendWarehouseid, DepartmentMapper.class, "selectByPrimaryKey");


            String dataStr = "";
            dataStr = dataStr + "\"retail\":\"" + eshoporder.getNo() + "\",";
            // dtype "0" is sent with the vset.retail.add.indent apicode.
            dataStr = dataStr + "\"dtype\":\"0\",";
            dataStr = dataStr + "\"depotid\":\"" + department.getCode() + "\",";
            // setdepotid is empty when the shipping warehouse is missing.
            dataStr = dataStr + "\"setdepotid\":\"" + (sendWarehouse == null ? "" : sendWarehouse.getCode()) + "\",";

            Date setdate = eshoporder.getDate();
            WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 247);
            if (wConfig != null && wConfig.getItemvalue() != null && "1".equals(wConfig.getItemvalue().trim())) {
                setdate = eshoporder.getSalesTime() == null ? new Date() : eshoporder.getSalesTime();
            }
            dataStr = dataStr + "\"setdate\":\"" + sdf.format(setdate) + "\",";
            // The buyer message is quoted and escaped by JSONUtils.quote.
            dataStr = dataStr + "\"comment\":" + JSONUtils.quote(eshoporder.getBuyerMessage() == null ? "" : eshoporder.getBuyerMessage()) + ",";
            dataStr = dataStr + "\"selltype\":\"线上订单\",";

            String retailSubModel = "";
            EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
            eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
            List<Eshoporderdetail> eshoporderdetaillist = iBaseService.selectByExample(eshoporderdetailExample, EshoporderdetailMapper.class, "selectByExample");

            for (int i = 0; i < eshoporderdetaillist.size(); i++) {
                WGoods wGoods = (WGoods) iBaseService.selectByPrimaryKey(eshoporderdetaillist.get(i).getGoodsid(), WGoodsMapper.class, "selectByPrimaryKey");
                BarcodeExample barcodeExample = new BarcodeExample();
                barcodeExample.createCriteria().andGoodsidEqualTo(eshoporderdetaillist.get(i).getGoodsid()).andSizeidEqualTo(eshoporderdetaillist.get(i).getSizeid()).andColoridEqualTo(eshoporderdetaillist.get(i).getColorid());
                List<Barcode> barcodeslist = iBaseService.selectByExample(barcodeExample, BarcodeMapper.class, "selectByExample");

                Integer nums = eshoporderdetaillist.get(i).getQuantity();


                String subModelStr = "{";
                subModelStr = subModelStr + "\"clothingid\":\"" + barcodeslist.get(0).getBarcode() + "\",";
                subModelStr = subModelStr + "\"nums\":\"" + eshoporderdetaillist.get(i).getQuantity() + "\",";
                BigDecimal initialprice = wGoods.getInitialprice() == null ? BigDecimal.ZERO : wGoods.getInitialprice();
                BigDecimal price = wGoods.getPrice() == null ? BigDecimal.ZERO : wGoods.getPrice();
                subModelStr = subModelStr + "\"xprice\":\"" + price + "\",";

                BigDecimal unitprice = eshoporderdetaillist.get(i).getUnitprice() == null ? BigDecimal.ZERO : eshoporderdetaillist.get(i).getUnitprice();
                // Point orders send zero prices; other orders send the unit price and the goods'
                // initial price.
                if (eshoporder.getPointorder() != null && eshoporder.getPointorder() == 1) {
                    subModelStr = subModelStr + "\"sprice\":\"0\",";
                    subModelStr = subModelStr + "\"fcalcprice\":\"0\",";
                    subModelStr = subModelStr + "\"j_price\":\"0\",";
                } else {
                    BigDecimal allotsales = eshoporderdetaillist.get(i).getAllotsales() == null ? BigDecimal.ZERO : eshoporderdetaillist.get(i).getAllotsales();
                    allotsales = allotsales.divide(new BigDecimal(nums), 2, BigDecimal.ROUND_DOWN);
                    subModelStr = subModelStr + "\"sprice\":\"" + unitprice + "\",";
                    subModelStr = subModelStr + "\"j_price\":\"" + initialprice + "\",";
                }
                subModelStr = subModelStr + "\"discount\":\"" + ((eshoporderdetaillist.get(i).getDiscountrate() == null ? BigDecimal.ONE : eshoporderdetaillist.get(i).getDiscountrate().divide(BigDecimal.TEN))) + "\",";
                subModelStr = subModelStr + "\"comment\":\"\"" + "}";

                if (retailSubModel.length() > 0) {
                    retailSubModel = retailSubModel + ",";
                }
                retailSubModel = retailSubModel + subModelStr;
            }

            dataStr = dataStr + "\"retailSubModel\":[" + retailSubModel + "]";

            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.retail.add.indent";
            //组装参数
            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data={" + dataStr + "}";
            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
            if (jsonObject != null) {
                try {
                    boolean success = jsonObject.getBoolean("Success");
                    // Success also sets orderFlag 5 along with status 2.
                    if (success) {
                        eshoporder.setInterfacememo((byte) 2);
                        // orderFlag is saved with the status in the update below.
                        eshoporder.setOrderFlag((short)5);
                    } else {
                        eshoporder.setInterfacememo((byte) 3);
                        result = "error";
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
            eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api批发销售单生成异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
            eshoporder.setInterfacememo((byte) 3);
            eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
            // Any exception marks the order 3 and returns "error".
            result = "error";
        }
        return result;
    }
    //endregion

    @Override
    public JSONObject createSellPick(String orderno) {
        JSONObject jsonObject = new JSONObject();
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1).andVersionEqualTo("F100");
        // Queries the interface row through its own mapper, unlike the other methods.
        List<WInterfaceout> wInterfaceoutslist = interfaceoutMapper.selectByExample(wInterfaceoutExample);
        if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) {
            WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
            Boolean sellPickFlag = false;
            // Config 279 "1" enables pick uploads; otherwise {} is returned.
            WConfig config = wConfigMapper.selectByPrimaryKey((short) 279);
            if(config!=null&&config.getItemvalue()!=null&&"1".equals(config.getItemvalue().trim())) {
                sellPickFlag = true;
            }
            if(sellPickFlag) {
                jsonObject = sellPick(wInterfaceout, orderno);
            }
        }
        return jsonObject;
    }



    /**
     * 零售调拨发货单生成实现
     *
     * @param wInterfaceout 配置信息
     * @param orderno       调拨单号
     * @return F100 接口返回结果
     */
    private JSONObject sellPick(WInterfaceout wInterfaceout, String orderno) {
        JSONObject jsonObject = new JSONObject();
        EshoporderExample eshoporderExample = new EshoporderExample();
        // Only orders with this number and orderFlag 4 are sent.
        eshoporderExample.createCriteria().andNoEqualTo(orderno.trim()).andOrderFlagEqualTo(Short.valueOf("4"));
        List<Eshoporder> eshopordersList = eshoporderMapper.selectByExample(eshoporderExample);
        if (eshopordersList != null && eshopordersList.size() > 0) {
            for (Eshoporder eshoporder : eshopordersList) {
                // Orders without a shipping warehouse are skipped.
                if (eshoporder.getSendWarehouseid() == null || "".equals(eshoporder.getSendWarehouseid().trim())) {
                    continue;
                }
                Department department = departmentService.selectByPrimaryKey(eshoporder.getDepartmentid());
                Department sendWarehouse = departmentService.selectByPrimaryKey(eshoporder.getSendWarehouseid());
                // 仅处理发货仓为默认仓的订单
                if (sendWarehouse == null || !sendWarehouse.getDefaultflag()) {
                    // Only orders shipped from the default warehouse are sent.
                    continue;
                }
                String dataStr = "";

                dataStr += "\"retail\":\"" + eshoporder.getNo() + "\",";
                // dtype "7" marks the pick document.
                dataStr += "\"dtype\":\"" + "7" + "\",";
                dataStr += "\"depotid\":\"" + (department == null ? "" : department.getCode()) + "\",";
                dataStr += "\"setdepotid\":\"" + (sendWarehouse == null ? "" : sendWarehouse.getCode()) + "\",";
                Date setdate = eshoporder.getDate();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                dataStr += "\"setdate\":\"" + (sdf.format(setdate)) + "\",";
                dataStr += "\"comment\":\"" + "" + "\",";
                dataStr += "\"selltype\":\"" + "调拨发货" + "\",";
                dataStr += "\"salestype\":\"" + "线上订单" + "\",";
                String retailSubModel = "";
                EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
                eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
                List<Eshoporderdetail> eshoporderdetaillist = eshoporderdetailMapper.selectByExample(eshoporderdetailExample);
                if (eshoporderdetaillist != null && eshoporderdetaillist.size() > 0) {
                    // Goods are read once with an IN query on distinct ids, then matched per line.
                    List<String> goodsidList = new ArrayList<>();
                    for (Eshoporderdetail eshoporderdetail : eshoporderdetaillist) {
                        if (!goodsidList.contains(eshoporderdetail.getGoodsid())) {
                            goodsidList.add(eshoporderdetail.getGoodsid());
                        }
                    }
                    WGoodsExample goodsExample = new WGoodsExample();
                    goodsExample.createCriteria().andGoodsidIn(goodsidList);
                    List<WGoods> goodsList = goodsMapper.selectByExample(goodsExample);
                    for (Eshoporderdetail eshoporderdetail : eshoporderdetaillist) {

                        // A line whose goods are not found leaves this null, and the price read
                        // below throws.
                        WGoods wGoods = null;
                        for (WGoods goods : goodsList) {
                            if (eshoporderdetail.getGoodsid().trim().equals(goods.getGoodsid().trim())) {
                                wGoods = goods;
                                break;
                            }
                        }
                        BarcodeExample barcodeExample = new BarcodeExample();
                        barcodeExample.createCriteria().andGoodsidEqualTo(eshoporderdetail.getGoodsid()).andSizeidEqualTo(eshoporderdetail.getSizeid()).andColoridEqualTo(eshoporderdetail.getColorid());
                        List<Barcode> barcodeslist = barcodeMapper.selectByExample(barcodeExample);

                        String subModelStr = "{";
                        // The first barcode matching goods, size and colour is sent.
                        subModelStr += "\"clothingid\":\"" + barcodeslist.get(0).getBarcode() + "\",";
                        subModelStr += "\"nums\":\"" + eshoporderdetail.getQuantity() + "\",";
                        BigDecimal price = wGoods.getPrice() == null ? BigDecimal.ZERO : wGoods.getPrice();
                        subModelStr += "\"xprice\":\"" + price + "\",";
                        BigDecimal unitprice = eshoporderdetail.getUnitprice() == null ? BigDecimal.ZERO : eshoporderdetail.getUnitprice();
                        // Point orders send a zero price.
                        if (eshoporder.getPointorder()!=null&&eshoporder.getPointorder().intValue()==1){
                            subModelStr += "\"sprice\":\"" + 0 + "\",";
                        }else{
                            subModelStr += "\"sprice\":\"" + unitprice + "\",";
                        }
                        subModelStr += "\"discount\":\"" + (eshoporderdetail.getDiscountrate() == null ? BigDecimal.ONE : eshoporderdetail.getDiscountrate().divide(BigDecimal.TEN)) + "\",";
                        subModelStr += "\"comment\":\"" + "" + "\"}";
                        if (retailSubModel.length() > 0) {
                            retailSubModel += ",";
                        }
                        retailSubModel += subModelStr;
                    }
                }
                dataStr += "\"retailSubModel\":[" + retailSubModel + "]";

                String accessToken = wInterfaceout.getPassword();
                String apiCode = "vset.sell.add.sellpick";
                String dataParams = dataStr;
                String paramStr = "accesstoken=" + accessToken;
                paramStr += "&apicode=" + apiCode;
                paramStr += "&data={" + dataParams + "}";
                String posturl = wInterfaceout.getUrlsup();

                // Each order is posted separately; the last reply is returned.
                jsonObject = httpRequest(posturl, "POST", paramStr);
                boolean success = false;
                if (jsonObject != null) {
                    success = jsonObject.getBoolean("Success");
                }
                // A null or unsuccessful reply is logged with the order number.
                if (!success) {
                    SysLog sysLog = new SysLog();
                    sysLog.setMemo("生成发货单到F100的捡货单界面失败：" + orderno);
                    sysLog.setModelname("");
                    sysLog.setTime(new Date());
                    iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
                    // Throws so the caller sees the failure; later orders in the list are not
                    // sent.
                    throw new RuntimeException("生成发货单到F100的捡货单界面失败");
                }
            }
        }
        // Returns {} when no order matched.
        return jsonObject;
    }
}
