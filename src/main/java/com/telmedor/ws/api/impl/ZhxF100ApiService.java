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

@Service("ZhxF100ApiService")
public class ZhxF100ApiService implements IZhxF100ApiService{

	@Autowired
	IEmployeeService iEmployeeService;//员工信息接口
	@Autowired
	IBaseService iBaseService;//数据库操作接口
	@Autowired
	com.telmedor.ws.service.impl.DepartmentService departmentService;//部门服务
	@Autowired
	ProcedureDao procedureDao;
	@Autowired
	WechatService wechatService;
	@Autowired
	DBUtil dbUtil;
	@Autowired
	IWGuideService iwGuideService;//入店引导接口
	@Autowired
	IWFootscanService iwFootscanService;
	@Autowired
	IWVipTicketService iwVipTicketService;//VIP卡券接口
	@Autowired
	IWLogsService iwLogsService;//日志接口
	@Autowired
	IWTicketDeptService iwTicketDeptService;//卡券逻辑
	@Autowired
	WConfigMapper wConfigMapper;
	@Autowired
	WTicketMapper wTicketMapper;
	@Autowired
	EshoporderMapper eshoporderMapper;
	@Autowired
	WReturnMapper wReturnMapper;
	@Autowired
	VipMapper vipMapper;
	@Autowired
	IWInviterService iwInviterService;//开卡推荐人


	@Autowired
	WInterfaceoutMapper interfaceoutMapper;
	@Autowired
	EshoporderdetailMapper eshoporderdetailMapper;

	@Autowired
	WGoodsMapper goodsMapper;
	@Autowired
	BarcodeMapper barcodeMapper;


	//发送HTTP请求，返回内容解析为JSON；出错时记日志并返回null
	public JSONObject httpRequest(String requestUrl,String requestMethod,String outputStr){
		JSONObject jsonObject = null;
		try {
			System.out.println("======开始请求======");
			System.out.println("请求地址："+requestUrl);
			System.out.println("请求方式："+requestMethod);
			// The access token value is masked so it never reaches the console log; other
			// parameters are printed as sent.
			System.out.println("请求参数："+(outputStr == null ? null : outputStr.replaceAll("accesstoken=[^&]*", "accesstoken=***")));
			URL url=new URL(requestUrl);
			HttpURLConnection conn =(HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			//设置请求方式（GET/POST）
			conn.setRequestMethod(requestMethod);
			// A GET connects here; a POST connects implicitly when getOutputStream is called
			// below.
			if ("GET".equalsIgnoreCase(requestMethod)) {
				conn.connect();
			}

			// 当有数据需要提交时
			if (null != outputStr) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// Whenever a body is supplied, the request is sent as a form-encoded POST,
				// whatever method was passed in.
				conn.setRequestMethod("POST");
				OutputStream outputStream = conn.getOutputStream();
				// 按UTF-8编码写出
				outputStream.write(outputStr.getBytes("UTF-8"));
				outputStream.close();
			}
			
			//将返回的输入流转换成字符串
			InputStream inputStream = conn.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

			String str = null;
			Boolean firstLine = true; 

			StringBuffer buffer = new StringBuffer();
			while((str = bufferedReader.readLine()) != null){
				
				//去掉首行的UTF-8 BOM
				if(firstLine){
					byte[] bs=str.getBytes("UTF-8");
					if (bs.length >= 3 && bs[0] == (byte) 0xEF && bs[1] == (byte) 0xBB
					        && bs[2] == (byte) 0xBF) {
					  str = new String(bs, 3, bs.length-3);
					}
				  firstLine = false; 
				}
				// readLine drops line breaks, so a multi-line body is joined into one line before
				// it is parsed.
				buffer.append(str);
			}
			System.out.println("\r返回内容:"+buffer.toString());
			bufferedReader.close();
			inputStreamReader.close();
			// 释放资源
			inputStream.close();
			inputStream = null;
			conn.disconnect();
			// A body that is not a JSON object makes this throw, and the method then returns null
			// through the catch below.
			jsonObject = JSONObject.fromObject(buffer.toString().trim()); //先trim，再转换成json
			
		}catch (ConnectException ce) {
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
		}
		System.out.println("======请求结束======");
		return jsonObject;
	}


	@Override
	public JSONObject ColorInfo() {
		
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample= new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist= iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!= null&& wInterfaceoutslist.size()>0) {
			WInterfaceout wInterfaceout= wInterfaceoutslist.get(0);
		try {
			Integer page=1;
			List<Color> list=new ArrayList<Color>();
			while(true) {
				
				
				// The config row's password field is sent as the access token. The data value is a
				// JSON string appended as it stands.
				String paramStr = "accesstoken=" +wInterfaceout.getPassword();
				paramStr += "&apicode=vset.color.page.get";
				paramStr += "&data=";
				paramStr +="{\"PageIndex\":\""+page.toString()+"\",";
				paramStr +="\"PageSize\":\"100\"}";
				//获取F100POST链接，为供货方平台链接
				String posturl =wInterfaceout.getUrlsup();
				jsonObject = httpRequest(posturl, "POST", paramStr);
				// Pages imported before a failed request stay in the table.
				if (jsonObject == null) {
					return jsonObject;
				}
				Boolean success=jsonObject.getBoolean("Success");
				// A page reported as unsuccessful is logged and skipped, and the next page is
				// requested.
				if(!success) {
					String error= "导入ERP颜色异常："+jsonObject.toString();
					SysLog syslog =new SysLog();
					syslog.setMemo("F100api获取颜色异常："+error);
					syslog.setModelname("");
					syslog.setTime(new Date());
					
					iBaseService.insertSelective(syslog,SysLogMapper.class,"insertSelective");
					page++;
					continue;
				}
				JSONArray jsonArray = new JSONArray();
				String data=jsonObject.getString("Data");
				if (data!= null&&!"".equals(data)){
					jsonArray = JSONArray.fromObject(jsonObject.get("Data"));
				}
				
				// The local table is read once, when the first non-empty page arrives. Later pages
				// reuse the same list.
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
					// A states value of "0" sets stopflag true; any other value sets it false.
					color.setStopflag(jo.getString("states").equals("0")?true:false);
					
					for(int j=0; j< list.size(); j++){
						if(list.get(j).getNo().toUpperCase().equals(jsonArray.getJSONObject(i).getString("colorid").toUpperCase())){
							// Only a change in the trimmed name causes an update. A change in
							// states alone leaves the existing row unchanged.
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
						// Adding the new row to the list means a repeated colorid on a later page
						// is matched rather than inserted again.
						list.add(color);
					}
				}
				// A page shorter than the page size of 100 is the last one. For example, 250
				// colors arrive as pages of 100, 100 and 50, and the loop stops after page 3. With
				// exactly 200 colors, a third request returns an empty page, which also ends the
				// loop.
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
		
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample= new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1).andVersionEqualTo("F100");
		List<WInterfaceout> wInterfaceoutslist= iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!= null&& wInterfaceoutslist.size()>0) {
			try {
				Integer page=1;
				List<Size> list=new ArrayList<Size>();
				WInterfaceout wInterfaceout= wInterfaceoutslist.get(0);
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
						page++;
						continue;
					}
					JSONArray jsonArray = new JSONArray();
					String data=jsonObject.getString("Data");
					if (data!= null&&!"".equals(data)){
						jsonArray = JSONArray.fromObject(jsonObject.get("Data"));
					}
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
						// Here the sense is the reverse of colors: states "1" sets useflag true.
						size.setUseflag(jo.getString("states").equals("1")?true:false);
						for(int k=0;k<list.size();k++) {
							if(list.get(k).getNo().toUpperCase().equals(jsonArray.getJSONObject(i).getString("sizeid").toUpperCase())){
								// Names that differ only in case are treated as equal, so no
								// update is made for them.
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
				// The data value is the JSON empty string literal, written as two quote
				// characters.
				paramStr +="\"\"";
				//获取F100POST链接，为供货方平台链接
				String posturl =wInterfaceout.getUrlsup();
				jsonObject = httpRequest(posturl, "POST", paramStr);
				if (jsonObject == null) {
					return jsonObject;
				}
				Boolean success=jsonObject.getBoolean("Success");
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
					ViptypeExample example = new ViptypeExample();
					// The local table is read even when Data is empty, so every entry of one
					// response is compared against the same list.
					List<Viptype> list=iBaseService.selectByExample(example, ViptypeMapper.class, "selectByExample");
					for (int i = 0; i < jsonArray.size(); i++) {
						boolean has=false;
						Viptype viptype= new Viptype();
						JSONObject jo = jsonArray.getJSONObject(i);
						viptype.setViptypeid(jo.getString("viptypeid").trim());
						// An empty value is stored as zero. A non-empty value must parse as a
						// decimal, or the whole import ends in the catch below.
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
						for(int k=0; k<list.size(); k++) {
							if(list.get(k).getViptypeid().trim().toUpperCase().equals(jo.getString("viptypeid").trim().toUpperCase())){
								// BigDecimal.equals also compares scale, so 1.0 and 1.00 count as
								// different and cause an update.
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
						if(!has){
							iBaseService.insertSelective(viptype, ViptypeMapper.class, "insertSelective");
							// Adding the new row to the list means a repeated viptypeid later in
							// the same response is updated rather than inserted twice.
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
}
