/*
 * Serves the /management store pages and JSON endpoints through Spring MVC: store listing with
 * filters, the province/city/county cascade, QR code pages and images, map coordinates, import,
 * saving, default and suspend actions, plus the store-task workflow. Most handlers read the
 * logged-in WUser from the session attribute "user", pick settings out of WConfig rows by kind and
 * number, and hand the work to the injected services or mappers. Task publishing for chosen stores
 * depends on W_Taskdept links saved earlier through savetaskdeptshops. The bigCode page falls back
 * to the qrCode endpoint below whenever no WeChat card QR URL is obtained.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.WDeptcameraMapper;
import com.telmedor.ws.data.dao.WDeptguidemenuMapper;
import com.telmedor.ws.data.dao.WGuidecenterMapper;
import com.telmedor.ws.data.dao.WTaskMapper;
import com.telmedor.ws.data.dao.WTaskdeptMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Departmenttype;
import com.telmedor.ws.data.entity.DepartmenttypeExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDeptcameraExample;
import com.telmedor.ws.data.entity.WDeptcameraKey;
import com.telmedor.ws.data.entity.WDeptguidemenuExample;
import com.telmedor.ws.data.entity.WDeptguidemenuKey;
import com.telmedor.ws.data.entity.WGuidecenter;
import com.telmedor.ws.data.entity.WGuidecenterExample;
import com.telmedor.ws.data.entity.WMicroform;
import com.telmedor.ws.data.entity.WMicroformExample;
import com.telmedor.ws.data.entity.WTask;
import com.telmedor.ws.data.entity.WTaskdeptExample;
import com.telmedor.ws.data.entity.WTaskdeptKey;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WWxcard;
import com.telmedor.ws.data.entity.WWxcardExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IDepartmentTypeService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.ITpAreasService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWInterfaceoutService;
import com.telmedor.ws.service.IWMicroFormService;
import com.telmedor.ws.service.IWTaskService;
import com.telmedor.ws.service.IWTaskdeptService;
import com.telmedor.ws.service.IWWXCardService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.MatrixToImageWriter;
import com.telmedor.ws.util.SqlParamFilter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Spring creates this controller once as a shared singleton, so its fields are shared by all
 * requests and per-request data is kept only in locals and the HTTP session.
 */
@Controller
@RequestMapping("/management")
public class DepartmentController {

	/**
	 * Only the qrCode handler writes to this logger; the other handlers print stack traces or put
	 * the error text into their replies.
	 */
	private static Logger logger = LoggerFactory.getLogger(DepartmentController.class);
	
	@Autowired
	IEmployeeService iEmployeeService;
	
	@Autowired
	IDepartmentService iDepartmentService;
	
	@Autowired
	IDepartmentTypeService iDepartmentTypeService;
	
	@Autowired
	ITpAreasService iTpAreasService;
	
	@Autowired
	IWConfigService iwConfigService;
	
	@Autowired
	ProcedureDao procedureDao;
	
	/**
	 * The same RoleRightService is injected twice; departmenttask reads rights through
	 * rightService, while the store handlers use this rightservice field.
	 */
	@Autowired
	RoleRightService rightservice;
	
	@Autowired
	IWInterfaceoutService interfaceoutService;
	
	@Autowired
	IWMicroFormService iwMicroFormService;
	
	@Autowired
	IWWXCardService iwwxCardService;
	
	@Autowired
	DBUtil dbUtil;
	
	@Autowired
	WechatService wechatService;
	
	SqlParamFilter sqlParamFilter;
	
	@Autowired
	RoleRightService rightService;
	
	@Autowired
	IWTaskService iWTaskService;
	
	@Autowired
	IBaseService iBaseService;
	
	/**
	 * Task handlers call this mapper and the two mappers below directly for single-row reads and
	 * writes, and use iWTaskService only for lists, copying and publishing.
	 */
	@Autowired
	WTaskMapper wTaskMapper;
	@Autowired
	EmployeeMapper employeeMapper;
	@Autowired
	WTaskdeptMapper wTaskdeptMapper;
	@Autowired
	IWTaskdeptService iWTaskdeptService;
	
	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles each single quote so a value stays inside its SQL string literal, e.g. it's
		// becomes it''s; null stays null, which later string concatenation turns into the text
		// null.
		return value==null?null:value.replace("'", "''");
	}

	/**
	 * 门店管理页面跳转
	 */
	@RequestMapping(value="/departmentList")
	public ModelAndView departmentList(HttpServletRequest request){
		// No null check is made on the session user, so this page only works once a login has put
		// "user" into the session.
		WUser user = (WUser) request.getSession().getAttribute("user");
		Department department = iDepartmentService.selectByPrimaryKey(user.getDepartmentid());
		List<Departmenttype> dtList = iDepartmentTypeService.selectByExample(null);
		TpAreasExample example = new TpAreasExample();
		// Areas whose parent ID is 1 become the province list; chooseAddress then loads each lower
		// level by parent ID.
		example.createCriteria().andParentIdEqualTo(1L);
		List<TpAreas> province = iTpAreasService.selectByExample(example);
		
		WConfigExample wConfigExample = new WConfigExample();
		wConfigExample.createCriteria().andKindEqualTo("63").andConfignoEqualTo("1");
		List<WConfig> list = iwConfigService.selectByExample(wConfigExample);
		
		//百度地图版本 
		wConfigExample = new WConfigExample();
		wConfigExample.createCriteria().andKindEqualTo("63").andConfignoEqualTo("2");
		List<WConfig> list2 = iwConfigService.selectByExample(wConfigExample);
		
		HashMap<String, Object> map = new HashMap<String,Object>();
		map.put("dtList", dtList);
		map.put("province", province);
		map.put("department", department);
		//是否使用法迅版
		List<WConfig> config = iwConfigService.selectByKindvalue("39", "1");
		// The usedfx key reaches the view only when a kind 39, number 1 row exists; with no row
		// the view gets no such key at all.
		if(config.size()>0){
			map.put("usedfx", config.get(0).getItemvalue());
		}
		// Operation IDs under module 601 decide which buttons the page shows; loadingDepartment
		// and addDept read the same module.
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(),601);
		map.put("rights", rights);
		if(list!=null && list.size()>0){
			WConfig wConfig = list.get(0);
			//百度地图key
			map.put("bdkey", wConfig.getItemvalue());
		}
		if(list2!=null && list2.size()>0){
			WConfig wConfig = list2.get(0);
			//百度地图版本
			map.put("bdver", wConfig.getItemvalue());
		}
		//是否使用外部接口
		Boolean useInterface =  interfaceoutService.useInterface();
		map.put("useInterface", useInterface);
		
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)39);
		// A missing row, a null value or an empty value all become "0"; any other item value, such
		// as "1", is passed through unchanged.
		map.put("erp", wConfig==null?"0":wConfig.getItemvalue() == null?"0":(wConfig.getItemvalue().equals("")?"0":wConfig.getItemvalue()));
		
		return new ModelAndView("department/department",map);
	}
	
	/**
	 * 加载门店列表
	 * @param request
	 * @param department
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@RequestMapping("/loadingDepartment")
	@ResponseBody
	public String loadingDepartment(HttpServletRequest request,Department department) throws UnsupportedEncodingException{

		WUser user = (WUser) request.getSession().getAttribute("user");
		String pageNo = request.getParameter("pageNo");
		String pageSize = request.getParameter("pageSize");
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		String queryCons = "";
		
		// The filter texts arrive escaped from the browser and are unescaped first; a null field
		// becomes "" so the emptiness checks below can run.
		String name = department.getDepartment()==null?"":Common.unescape(department.getDepartment());
		String province = department.getProvince()==null?"":Common.unescape(department.getProvince());
		String city = department.getCity()==null?"":Common.unescape(department.getCity());
		String county = department.getCounty()==null?"":Common.unescape(department.getCounty());
		
		//SQL注入校验
		if(department.getCode() != null && !department.getCode().equals("")){
			if(!SqlParamFilter.IsHaveAttack(department.getCode())){
				map.put("code", 0);
				map.put("msg", "查询条件包含非法字符");
				return JSON.toJSONString(map);
			}
			// Fragments use alias a and are joined with leading " and "; a code of A1 adds and
			// a.Code like '%A1%', a substring match.
			queryCons += " and a.Code like '%" + department.getCode() + "%'";
		}
		if(department.getDepartmenttypeid() != null && !department.getDepartmenttypeid().equals("")){
			if(!SqlParamFilter.IsHaveAttack(department.getDepartmenttypeid())){
				map.put("code", 0);
				map.put("msg", "查询条件包含非法字符");
				return JSON.toJSONString(map);
			}
			queryCons += " and a.DepartmentTypeID='" + department.getDepartmenttypeid() + "'";
		}
		if(department.getDepartment() != null && !name.equals("")){
			if(!SqlParamFilter.IsHaveAttack(name)){
				map.put("code", 0);
				map.put("msg", "查询条件包含非法字符");
				return JSON.toJSONString(map);
			}
			queryCons += " and a.Department like '%" + name + "%'";
		}
		if(department.getProvince() != null && !province.equals("")){
			if(!SqlParamFilter.IsHaveAttack(province)){
				map.put("code", 0);
				map.put("msg", "查询条件包含非法字符");
				return JSON.toJSONString(map);
			}
			queryCons += " and a.Province='" + province + "'";
		}
		if(department.getCity() != null && !city.equals("")){
			if(!SqlParamFilter.IsHaveAttack(city)){
				map.put("code", 0);
				map.put("msg", "查询条件包含非法字符");
				return JSON.toJSONString(map);
			}
			queryCons += " and a.City='" + city + "'";
		}
		if(department.getCounty() != null && !county.equals("")){
			if(!SqlParamFilter.IsHaveAttack(county)){
				map.put("code", 0);
				map.put("msg", "查询条件包含非法字符");
				return JSON.toJSONString(map);
			}
			queryCons += " and a.County='" + county + "'";
		}
		// The stop flag skips the IsHaveAttack gate and is only passed through escapeSql on its
		// string form.
		if(department.getStopflag() != null && !department.getStopflag().equals("")){
			queryCons += " and a.StopFlag='" + escapeSql(String.valueOf(department.getStopflag())) + "'";
		}
		// Users of type 2 are limited to their own department, whatever filters they sent.
		if(user.getUsertype() == 2){
			queryCons += " and a.DepartmentID='" + user.getDepartmentid() + "'";
		}
		
		// The service returns a new map, which replaces the one used for error replies, so code 1
		// and rights are added onto the service result.
		map = iDepartmentService.departmentList(queryCons,pageNo,pageSize);
		map.put("code", 1);
		
		// Besides the rights stored for module 601, a QR code button is appended for every role;
		// its Event opens bigCode.html with departmentid set to the @keyvalue token as written.
		List<LinkedHashMap<String, Object>> rights = rightservice.selectDtlByModel(user.getRoleid(), 601);
		//二维码
		LinkedHashMap<String, Object> moreview = new LinkedHashMap<String, Object>();
		moreview.put("RoleID", user.getRoleid());
		moreview.put("OperatingID", 601005);
		moreview.put("PoperatingID", 601);
		moreview.put("Operating", "二维码");
		moreview.put("OPeratetype", 2);
		moreview.put("Event", "window.open('management/bigCode.html?departmentid=@keyvalue','_blank')");
		
		rights.add(moreview);
		map.put("rights", rights);
		return JSON.toJSONString(map);
	}
	
	/**
	 * 加载地址
	 * @param request
	 * @return
	 */
	@RequestMapping(value="/chooseAddress",produces = "application/json;charset=UTF-8",method=RequestMethod.POST)
	@ResponseBody
	public String chooseAddress(HttpServletRequest request){
		String parentno = request.getParameter("parentno");
		TpAreasExample example = new TpAreasExample();
		// A missing or non-numeric parentno makes Long.valueOf throw, and nothing here catches it.
		example.createCriteria().andParentIdEqualTo(Long.valueOf(parentno));
		List<TpAreas> list = iTpAreasService.selectByExample(example);
		return JSON.toJSONString(list);
	}
	
	/**
	 * 查看二维码
	 * @param request
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	@RequestMapping("/bigCode")
	public ModelAndView bigCode(HttpServletRequest request) throws UnsupportedEncodingException{
		
		String departmentid = request.getParameter("departmentid");
		Department department = iDepartmentService.selectByPrimaryKey(departmentid);
		
		WConfigExample example = new WConfigExample();
		example.createCriteria().andKindEqualTo("91").andConfignoEqualTo("1");
		List<WConfig> list = iwConfigService.selectByExample(example);
		
		HashMap<String, Object> map = new HashMap<String,Object>();
		map.put("department", department);
		if(list!=null && list.size()>0){
			map.put("size", list.get(0).getItemvalue()); 	
		}
		
		//微信卡券
		String qrcodeurl = request.getSession().getServletContext().getContextPath()+"/management/qrCode.html?departmentid="+departmentid;
		List<Short> configidlist = new ArrayList<Short>();
		configidlist.add((short)127);
		configidlist.add((short)129);
		configidlist.add((short)152);
		WConfigExample wConfigExample = new WConfigExample();
		// The three rows are read by position in ascending ID order, which lines up with IDs 127,
		// 129 and 152 when all three exist.
		wConfigExample.createCriteria().andConfigidIn(configidlist);
		wConfigExample.setOrderByClause(" ConfigID ASC");
		List<WConfig> wConfigslist = iwConfigService.selectByExample(wConfigExample);
		if(wConfigslist!=null && wConfigslist.size()>0){
			// A null or empty value is treated as "0"; only the exact text "1" switches the card
			// feature on.
			String usewxcard = wConfigslist.get(0).getItemvalue() == null?"0":("".equals(wConfigslist.get(0).getItemvalue()) ? "0" : wConfigslist.get(0).getItemvalue());
			String wxcardid = "";
			if(wConfigslist.size()>1){
				wxcardid = wConfigslist.get(1).getItemvalue();
			}
			String usewxqrcode = "0";
			if(wConfigslist.size()>2){
				usewxqrcode = wConfigslist.get(2).getItemvalue() == null?"0":("".equals(wConfigslist.get(2).getItemvalue()) ? "0" : wConfigslist.get(2).getItemvalue());
			}
			// The WeChat card QR is requested only when both switches are "1" and a card ID is
			// configured.
			if("1".equals(usewxcard) && "1".equals(usewxqrcode) && (wxcardid!=null && !"".equals(wxcardid))){
				Integer outer_id = null;
				WWxcardExample wWxcardExample = new WWxcardExample();
				wWxcardExample.createCriteria().andDepartmentidEqualTo(departmentid);
				List<WWxcard> wWxcardslist = iwwxCardService.selectByExample(wWxcardExample);
				// One W_WXCard row is kept per department: an existing row's ID is reused,
				// otherwise a new ID is generated and stored, and that ID is sent as outer_id.
				if(wWxcardslist!=null && wWxcardslist.size()>0){
					outer_id = wWxcardslist.get(0).getWxcardid();
				}else{
					String WXCardID = dbUtil.generateTableID("W_WXCard", "WXCardID");
					WWxcard wWxcard = new WWxcard();
					wWxcard.setWxcardid(Integer.valueOf(WXCardID));
					wWxcard.setDepartmentid(departmentid);
					iwwxCardService.insertSelective(wWxcard);
					outer_id = wWxcard.getWxcardid();
				}
				// A null reply keeps the default URL, and a reply without show_qrcode_url makes
				// getString throw, which is caught so the default URL again remains.
				JSONObject jsonObject = wechatService.membercardqrcode(wxcardid, outer_id);
				if(jsonObject!=null){
					try {
						qrcodeurl = jsonObject.getString("show_qrcode_url");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		map.put("qrcodeurl", qrcodeurl);
		
		return new ModelAndView("/department/qrCode",map);
	}
	
	//生成二维码
	@RequestMapping("/qrCode")
	@ResponseBody
	public void qrCode(HttpServletRequest request,HttpServletResponse response) {
		// 生成二维码
		try {
			String departmentid = request.getParameter("departmentid");
			iDepartmentService.selectByPrimaryKey(departmentid);

			// Headers are set before any configuration is read, so a failure further down still
			// leaves a JPEG attachment response with no image bytes.
			if(departmentid != null){
				
				// 设置输出的文件格式
				response.addHeader("Content-Disposition",
						"attachment;filename=" + "barcode.jpg");
				response.setHeader("Pragma", "No-cache");
				response.setHeader("Cache-Control", "No-cache");
				response.setDateHeader("Expires", 0);
				response.setContentType("image/jpeg");
				// The QR image is 2000 by 2000 pixels with a 500 by 500 logo in the middle and a
				// 20 unit arc size used for its frame.
				int qrWidth = 2000;// 定义二维码的宽，高
				int qrHeight = 2000;
				int widthRect=500;   //定义中间logo的宽高
	       		int heightRect=500;
	       		int sWidth=20;       //定义中间logo边框线条的宽度，高度
	       		int sHeight=20;
	            float bsWidth=32;
				WConfigExample example = new WConfigExample();
				example.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
				// get(0) throws when no kind 6, number 1 row exists; the outer catch then logs it
				// and no image is written.
				String appid = iwConfigService.selectByExample(example).get(0).getItemvalue();
				request.getSession().setAttribute("appid", appid);
				example = new WConfigExample();
				example.createCriteria().andKindEqualTo("69");
				String domain = iwConfigService.selectByExample(example).get(0).getItemvalue();

				// The redirect target is the kind 69 domain plus /OAuthController.do, URL-encoded
				// into the WeChat OAuth authorize link.
				String url = domain+"/OAuthController.do";
				// The state parameter is the department ID followed by deptid, so department D7
				// gives state D7deptid.
				url ="https://open.weixin.qq.com/connect/oauth2/authorize?appid="+appid+"&redirect_uri="+URLEncoder.encode(url)+"&response_type=code&scope=snsapi_base&state="+departmentid+"deptid#wechat_redirect";
				
				// 定义二维码参数
				@SuppressWarnings({ "rawtypes", "unchecked" })
				Map hints = new HashMap();
				
				// Error correction level H recovers about 30 percent of damaged codewords, which
				// leaves room for the logo painted over the centre; margin 0 drops the quiet zone
				// border.
				hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
				hints.put(EncodeHintType.MARGIN, 0);
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
				MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
				BitMatrix bitMatrix = multiFormatWriter.encode(url,
						BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
				// 生成二维码
				BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
		
		    	// With no kind 2, number 1 row an empty WConfig is used, its value is null, and
		    	// the logo step is skipped.
		    	List<WConfig> configs =iwConfigService.selectByKindvalue("2", "1");
		    	WConfig config = CollectionUtils.isNotEmpty(configs)?configs.get(0):new WConfig();
		        logger.debug("");
		        logger.debug("");
		        logger.debug("");
		        logger.debug(config.getItemvalue());
		        logger.debug("");
		        logger.debug("");
		        logger.debug("");
		        
		        System.out.println("");
		        System.out.println("");
		        System.out.println("");
		        System.out.println(config.getItemvalue());
		        System.out.println("");
		        System.out.println("");
		        System.out.println("");
		    	if(StringUtils.isNotBlank(config.getItemvalue())){

					String logoPath = config.getItemvalue();
					
					if (logoPath.toLowerCase().indexOf("https://") == -1 && logoPath.toLowerCase().indexOf("http://") == -1) {
						 logoPath = request.getScheme()+"://"+request.getServerName()+"/"+logoPath;
					}
					
					try{
						URL u = new URL(logoPath);
				        InputStream is = null;
		        		if(logoPath.contains("https://")) {
		        			// Passing nulls to init makes the context use the default key and
		        			// trust managers, with a fresh SecureRandom.
		        			SSLContext sslContext = SSLContext.getInstance("TLS");
		        	        sslContext.init(null, null, new SecureRandom());
		        	     		
		        	        SSLSocketFactory ssf = sslContext.getSocketFactory();
		        			
		    	        	HttpsURLConnection conn = (HttpsURLConnection) u.openConnection();
		    	        	conn.setDoOutput(true);  
		    	        	conn.setDoInput(true);  
		    	        	conn.setUseCaches(false);
		    	        	conn.setSSLSocketFactory(ssf);
		    	        	conn.connect();
		    		     	is = conn.getInputStream();
			        	} else {
			        		URLConnection con = u.openConnection();
			            	// A connect timeout of 0 means the connection attempt waits without
			            	// limit.
			            	con.setConnectTimeout(0);
			            	con.setUseCaches(false); // 取消缓存
			            	con.setDefaultUseCaches(false);
			        		is = con.getInputStream();
			        	}
		        		
						// The whole logo response is buffered in memory before ImageIO decodes it
						// from a byte stream.
						ByteArrayOutputStream buf = new ByteArrayOutputStream(8192);
						byte[] b = new byte[1024];
						int len;
						while((len = is.read(b))!=-1){
							buf.write(b, 0, len);
						}
						is=new ByteArrayInputStream(buf.toByteArray());
						BufferedImage img = ImageIO.read(is);
						// x,y轴的坐标，根据二维码的宽度和中间logo的宽度计算居中的位置
						int xRect = (qrWidth - widthRect - 10) / 2;
						int yRect = (qrHeight - heightRect - 10) / 2;
						Graphics2D gs = image.createGraphics();
						//设置中间logo
				        gs.drawImage(img, xRect, yRect, widthRect, heightRect,null); //绘制缩小后的图
				        // The frame starts 16 pixels outside the logo at 729 and is 532 square
				        // with arc width and height of 200; it is drawn once with the current
				        // stroke, then again after the stroke is set to 32.
				        Shape shape=new RoundRectangle2D.Float(xRect-16, yRect-16, widthRect+32,heightRect+32, sWidth*10, sHeight*10);
				        gs.draw(shape);
				        gs.setStroke(new BasicStroke(bsWidth));
				        gs.draw(shape);
				        gs.dispose();
				        img.flush();
			        } catch(Exception e) {
			        	e.printStackTrace();
			        	logger.debug(e.getMessage());
			        }
		        }
		        // Whether or not a logo was drawn, the image goes to the response as JPEG.
		        ImageIO.write(image, "JPEG", response.getOutputStream());
            } 
		}catch (Exception e) {
			// All errors, including missing configuration rows and encoding failures, end here and
			// are only logged.
			e.getMessage();
			e.printStackTrace();
			logger.debug(e.getMessage());
		}
	}
	
	/**
	 * 存储坐标
	 * @param request
	 * @param department
	 * @return
	 */
	@RequestMapping("/saveLngLat")
	@ResponseBody
	public String saveLngLat(HttpServletRequest request,Department department){
		
		String result = "success";
		// A null or empty department ID or coordinate gives "fail" without touching the database.
		if(department.getDepartmentid()==null || department.getLocationX()==null || department.getLocationY()==null){
			result = "fail";
		}else{
			if(department.getDepartmentid().equals("") || department.getLocationX().equals("") || department.getLocationY().equals("")){
				result = "fail";
			}else{
				// Only the non-null fields of the bound department are written, so other columns
				// keep their stored values.
				iDepartmentService.updateByPrimaryKeySelective(department);		
			}
		}

		// The reply is a JSON string literal, with quotes included.
		return  JSON.toJSONString(result);
	}
	
	@RequestMapping(value="/batchSaveLngLat",produces = "application/json;charset=UTF-8",method=RequestMethod.POST)
	@ResponseBody
	public String batchSaveLngLat(HttpServletRequest request,@RequestBody List<Department> deptList) throws Exception{
		
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		for(Department department : deptList){
			
			// Only the IDs from the posted list are used; every other field is reloaded from the
			// database.
			department = iDepartmentService.selectByPrimaryKey(department.getDepartmentid());
			// These checks sit outside the try, so an unknown ID or a null address part ends the
			// whole batch with an exception, while an empty part just skips that store.
			if(department.getProvince().equals("") || department.getCity().equals("") || department.getCounty().equals("") || department.getAddr().equals("")){
				continue;
			}
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			try {
				
				// The geocoder is asked for the city and street address joined together, with the
				// city also sent as its own parameter.
				URL u = new URL("http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&output=json&address="+department.getCity()+department.getAddr()+"&city="+department.getCity());
				BufferedReader reader = new BufferedReader(new InputStreamReader(u.openStream()));
				String temp = "";
				String str = "";
				// Response lines are joined without separators before being parsed as one JSON
				// object.
				while((temp = reader.readLine())!=null){
					str+=temp;
				}
				JSONObject jo = JSONObject.fromObject(str);
				// Coordinates come from result.location, lng going to LocationX and lat to
				// LocationY.
				JSONObject result = JSONObject.fromObject(jo.get("result"));
				JSONObject location = JSONObject.fromObject(result.get("location"));

				department.setLocationX(location.get("lng").toString());
				department.setLocationY(location.get("lat").toString());				
				iDepartmentService.updateByPrimaryKeySelective(department);
				
				map.put("departmentid", department.getDepartmentid());
				map.put("lng", location.get("lng").toString());
				map.put("lat", location.get("lat").toString());
			} catch (Exception e) {
				map.put("departmentid", department.getDepartmentid());
				map.put("lng", "");
				map.put("lat", "");
				e.printStackTrace();
			}
			list.add(map);
		}
		return  JSON.toJSONString(list);
	}
	
	/**
	 * 导入门店
	 */
	@SuppressWarnings("unused")
	@RequestMapping("/uploaddept")
	@ResponseBody
	public String uploaddept(HttpServletRequest request) {
		String excelfile = request.getParameter("excelfile");
		String message = "";
		try {
			WUser aUser = (WUser) request.getSession().getAttribute("user");
			// 用户
			if (aUser == null) {
				message = Common.escape("请登录！");
				// Replies here take the form {message:"..."} with an unquoted key and the text
				// passed through Common.escape.
				return "{message:\"" + message + "\"}";
			}

			// The service reads the file named by excelfile and returns the text shown to the
			// user.
			String result = iDepartmentService.inputDepartment(request, excelfile); 	
			return "{message:\"" + Common.escape(result) + "\"}";
		} catch (Exception e) {
			message = Common.escape("导入失败！" + e.getMessage());
			return "{message:\"" + message + "\"}";
		}
	}

	/**
	 * 门店维护
	 * @param request
	 * @return
	 */
	@RequestMapping("/addDept")
	public ModelAndView addDept(HttpServletRequest request){
		
		// parmString carries the department ID; empty or absent means a new store form.
		String departmentid = request.getParameter("parmString");
		WUser user = (WUser) request.getSession().getAttribute("user");
		List<String> rights = rightservice.selectDtlOperatingID(user.getRoleid(), 601);
		
		DepartmenttypeExample departmenttypeExample = new DepartmenttypeExample();
		// Only department types with a non-null name are offered in the form.
		departmenttypeExample.createCriteria().andDepartmenttypeIsNotNull();
		List<Departmenttype> dtList = iDepartmentTypeService.selectByExample(departmenttypeExample);
		TpAreasExample example = new TpAreasExample();
		example.createCriteria().andParentIdEqualTo(1L);
		List<TpAreas> province = iTpAreasService.selectByExample(example);
		
		WMicroformExample wMicroformExample = new WMicroformExample();
		// Only micro forms with status 1 are offered.
		wMicroformExample.createCriteria().andStatusEqualTo((byte)1);
		List<WMicroform> microforms = iwMicroFormService.selectByExample(wMicroformExample);
		
		
		HashMap<String, Object> map = new HashMap<String,Object>();
		map.put("dtList", dtList);
		map.put("province", province);
		if(departmentid != null && !departmentid.equals("")){
			Department department = iDepartmentService.selectByPrimaryKey(departmentid);
			EmployeeExample employeeExample = new EmployeeExample();
			// Only employees of this department whose stop flag is false are listed.
			employeeExample.createCriteria().andDepartmentidEqualTo(departmentid).andStopflagEqualTo(false);
			List<Employee> eList = employeeMapper.selectByExample(employeeExample);
			Departmenttype departmenttype = iDepartmentTypeService.selectByPrimaryKey(department.getDepartmenttypeid());
			if(department.getProvince() != null && !department.getProvince().equals("")){
				TpAreasExample tpAreasExample=new TpAreasExample();
				// The province is looked up by its stored name and the first match is used to load
				// its cities.
				tpAreasExample.createCriteria().andNameEqualTo(department.getProvince());
				List<TpAreas> provinceList=iTpAreasService.selectByExample(tpAreasExample);
				if(provinceList.size()>0){
					TpAreas pTpAreas=provinceList.get(0);
					Long parentid=pTpAreas.getId();
					tpAreasExample=new TpAreasExample();
					tpAreasExample.createCriteria().andParentIdEqualTo(parentid);
					List<TpAreas> cityList=iTpAreasService.selectByExample(tpAreasExample);
					
					map.put("city", cityList);
					List<TpAreas> countyList=new ArrayList<TpAreas>();
					// Counties load only when a city name equals the store's city; without such a
					// match the view gets no county key.
					for(TpAreas tpAreas:cityList){
						if(tpAreas.getName().equals(department.getCity())){
							parentid=tpAreas.getId();
							tpAreasExample=new TpAreasExample();
							tpAreasExample.createCriteria().andParentIdEqualTo(parentid);
							countyList=iTpAreasService.selectByExample(tpAreasExample);
							
							map.put("county", countyList);
							
							break;
						}
					}
				}
			}
			
			map.put("eList", eList);
			map.put("type", "update");
			map.put("department", department);
			map.put("departmenttype", departmenttype);
		}else{
			// Add mode is the only case that puts the erp flag into the model.
			map.put("type", "add");
			WConfig wConfig = iwConfigService.selectByPrimaryKey((short)39);
			map.put("erp", wConfig==null?"0":wConfig.getItemvalue() == null?"0":(wConfig.getItemvalue().equals("")?"0":wConfig.getItemvalue()));
		}
		map.put("rights", rights);
		
		map.put("microforms", microforms);
		//百度地图key
		WConfigExample wConfigExample = new WConfigExample();
		wConfigExample.createCriteria().andKindEqualTo("63").andConfignoEqualTo("1");
		List<WConfig> list = iwConfigService.selectByExample(wConfigExample);
		
		WGuidecenterExample wGuidecenterExample = new WGuidecenterExample();
		List<WGuidecenter> wguidecenterList = iBaseService.selectByExample(wGuidecenterExample, WGuidecenterMapper.class, "selectByExample");
		map.put("wguidecenterList", wguidecenterList);
		
		WDeptguidemenuExample wDeptguidemenuExample = new WDeptguidemenuExample();
		// In add mode the department ID given to this filter is whatever parmString held, possibly
		// null or empty.
		wDeptguidemenuExample.createCriteria().andDepartmentidEqualTo(departmentid);
		List<WDeptguidemenuKey> wDeptguidemenuList = iBaseService.selectByExample(wDeptguidemenuExample, WDeptguidemenuMapper.class, "selectByExample");
		map.put("wDeptguidemenuList", wDeptguidemenuList);
		
		//百度地图版本
		wConfigExample = new WConfigExample();
		wConfigExample.createCriteria().andKindEqualTo("63").andConfignoEqualTo("2");
		List<WConfig> list2 = iwConfigService.selectByExample(wConfigExample);
		
		WConfig config = iwConfigService.selectByPrimaryKey((short)132);
		if(list!=null && list.size()>0){
			WConfig wConfig = list.get(0);
			//百度地图key
			map.put("bdkey", wConfig.getItemvalue());
		}
		if(list2!=null && list2.size()>0){
			WConfig wConfig = list2.get(0);
			//百度地图版本
			map.put("bdver", wConfig.getItemvalue());
		}
		// A missing row, a null value or an empty value give "0" as indexType.
		map.put("indexType", config==null?"0":config.getItemvalue() == null?"0":(config.getItemvalue().equals("")?"0":config.getItemvalue()));
		return new ModelAndView("/department/addDept",map);
	}
	
	/**
	 * 验证编码唯一性
	 * @param request
	 * @return
	 */
	@RequestMapping("/checkCode")
	@ResponseBody
	public String checkCode(HttpServletRequest request){
		String code = request.getParameter("code");
		DepartmentExample example = new DepartmentExample();
		// Codes are compared exactly; one or more matching rows give "exist".
		example.createCriteria().andCodeEqualTo(code);
		List<Department> list = iDepartmentService.selectByExample(example);
		String result = "noexist"; 
		if(list.size()>0){
			result = "exist";
		}
		return JSON.toJSONString(result);
	}
	
	
	/**
	 * 保存门店数据
	 * @param request
	 * @param department
	 * @return
	 */
	@RequestMapping("/saveDept")
	@ResponseBody
	public String saveDept(HttpServletRequest request ,Department department){
		String result = "success";
		try{
			
			String cameracode = request.getParameter("cameracode");
			String type = request.getParameter("type");
			String employeeid = request.getParameter("employeeid");
			String routeflag = request.getParameter("routeflag");
			// A missing or non-numeric routeflag makes Byte.valueOf throw before anything is
			// saved, so the reply is "fail".
			department.setRouteflag(Byte.valueOf(routeflag));
			// Text fields arrive escaped from the browser and are unescaped before saving.
			department.setDepartment(Common.unescape(department.getDepartment()));
			department.setProvince(Common.unescape(department.getProvince()));
			department.setCity(Common.unescape(department.getCity()));
			department.setCounty(Common.unescape(department.getCounty()));
			department.setAddr(Common.unescape(department.getAddr()));
			department.setContact(Common.unescape(department.getContact()));
			department.setWorktime(Common.unescape(department.getWorktime()));
			department.setGrade(department.getGrade());
			department.setActivityimg(department.getActivityimg());
			department.setEmployeeid(employeeid);
			// cameracode and type are passed through to the service as sent.
			iDepartmentService.saveSelective(department,cameracode,type);
			
			//如果该门店存在默认门店，更新其它门店为否
			
			if(department.getDefaultflag()){
				iDepartmentService.updateDef(department.getDepartmentid());
			}
		}catch(Exception e){
			result = "fail";
			e.printStackTrace();
		}
		
		return JSON.toJSONString(result);
		
	}
	
	/**
	 * 自动获取全部门店
	 * @param request
	 * @return
	 */
	@RequestMapping("/autolistdept")
	@ResponseBody
	public String autolistdept(HttpServletRequest request){

		try{
		    List<LinkedHashMap<String, Object>> dept=iDepartmentService.SendDept();
		    return JSON.toJSONString(dept);
		}catch(Exception e){
			e.printStackTrace();
			// On failure the handler returns null, so the response body is empty.
			return null;
		}

	}
	
		//设置默认门店
		@RequestMapping("/updateDefWH")
		@ResponseBody
		public String updateDefWH(HttpServletRequest request){
			String departmentid= request.getParameter("departmentid");
			try{
				Department department=new Department();
				department.setDepartmentid(departmentid);
				// The chosen store is flagged as default first, then updateDef runs with its ID,
				// the same order saveDept uses.
				department.setDefaultflag(true);
				iDepartmentService.updateByPrimaryKeySelective(department);
				iDepartmentService.updateDef(departmentid);
				return  JSON.toJSONString("success");
			}catch(Exception e){
				e.printStackTrace();
				return JSON.toJSONString("fail");
			}
			
		}
		//暂停、恢复页
		@RequestMapping("/showsuspend")
		@ResponseBody
		public JsonMessage showsuspend(HttpServletRequest request){
			JsonMessage jsonMessage=new JsonMessage();
			String departmentid= request.getParameter("departmentid");
			try {
				EmployeeExample example=new EmployeeExample();
				example.createCriteria().andDepartmentidEqualTo(departmentid).andStopflagEqualTo(false);
				List<Employee> employees=iEmployeeService.selectByExample(example);
				// Code 1 with the active employee list when any exist; code 0 when none exist or
				// the query fails.
				if(employees!=null && employees.size()>0){
					jsonMessage.setCode("1");
				    jsonMessage.setData(employees);
				}else{
					jsonMessage.setCode("0");
				}
			} catch (Exception e) {
				e.printStackTrace();
				jsonMessage.setCode("0");
				jsonMessage.setMessage("暂停失败！"+e.getMessage());
			}
			return jsonMessage;
			
		}
		
		//门店暂停/恢复
		@RequestMapping("/suspend")
		@ResponseBody
		public JsonMessage suspend(HttpServletRequest request){
			JsonMessage jsonMessage=new JsonMessage();
			String departmentid= request.getParameter("departmentid");
			String new_departmentid= request.getParameter("new_departmentid");
			try {
				// The service builds the whole reply; new_departmentid is passed through as sent.
				jsonMessage=iDepartmentService.suspend(departmentid, new_departmentid);
				
			} catch (Exception e) {
				// When the service throws, the assignment never happens, so code and message go
				// onto the empty message made above.
				e.printStackTrace();
				jsonMessage.setCode("0");
				jsonMessage.setMessage("暂停失败！"+e.getMessage());
			}
			
			return jsonMessage;
			
		}
		
		
		//新门店暂停/恢复
				@RequestMapping("/newsuspend")
				@ResponseBody
				public JsonMessage newsuspend(HttpServletRequest request){
					JsonMessage jsonMessage=new JsonMessage();
					String departmentid= request.getParameter("departmentid");
					try {
						// Only the department ID is passed; the service decides the resulting
						// state and reply.
						jsonMessage=iDepartmentService.newsuspend(departmentid);
						
						
					} catch (Exception e) {
						e.printStackTrace();
						jsonMessage.setCode("0");
						jsonMessage.setMessage("暂停失败！"+e.getMessage());
					}
					
					return jsonMessage;
					
				}
				
		
		
	
		//查找门店
		@RequestMapping("/selectshop")
		@ResponseBody
		public String selectshop(HttpServletRequest request) {
			try{
				List<LinkedHashMap<String, Object>> dept = iDepartmentService.selectShop();
				return JSON.toJSONString(dept);
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
			
		}

		//查询任务列表页面
		@RequestMapping("/departmenttask")
		public ModelAndView departmenttask(HttpServletRequest request){
			WUser user = (WUser) request.getSession().getAttribute("user");
			HashMap<String, Object> map = new HashMap<String,Object>();
			// Task pages use module 608 for their operation rights.
			List<String> rights = rightService.selectOperatingID(user.getRoleid(),608);
			map.put("rights", rights);
			return new ModelAndView("department/departmenttask",map);
		}
		//查询任务列表数据
		@RequestMapping("/wtasklistdata")
		@ResponseBody
		public JsonMessage wtasklistdata(HttpServletRequest request) throws ParseException{
			// Each filter below is appended with a leading and after this where 1=1 base.
			String conditions = "where 1=1";
			JsonMessage jsonMessage = new JsonMessage();
			String pagesize=request.getParameter("pagesize");
			String pageno=request.getParameter("pageno");
			String date=request.getParameter("date");
			String date1=request.getParameter("date1");
			String rank=request.getParameter("rank");
			String taskname=request.getParameter("taskname");
			// The date range applies only when both ends are given and non-empty; SQL between
			// includes both ends.
			if(date!=null && date1!=null&&!"".equals(date)&&!"".equals(date1)){
				conditions+="  and TaskDate   between '"+escapeSql(date.trim())+"' and '"+escapeSql(date1.trim())+"'";
			}
			// A rank of -1 means all ranks.
			if(rank!=null && !rank.trim().equals("-1") && !rank.equalsIgnoreCase("") ){
				conditions+=" and  rank ='"+escapeSql(rank.trim())+"'";
			}
			if(taskname!=null &&  !taskname.equalsIgnoreCase("") ){
				conditions+=" and  taskname like '%"+escapeSql(taskname.trim())+"%'";
			}
			try {
				// Page numbers are parsed inside the try, so a missing or non-numeric value gives
				// code 0 with the error text as data.
				HashMap<String,Object> wtasklist=iWTaskService.wtasklist(conditions,Integer.parseInt(pageno),Integer.parseInt(pagesize));
				jsonMessage.setCode("1");
			    jsonMessage.setData(wtasklist);
			} catch (Exception e) {
				e.printStackTrace();
				jsonMessage.setCode("0");
			    jsonMessage.setData("加载数据异常");
			}
			return jsonMessage;
			
		}
		//任务详情
		@RequestMapping("/wtaskdtl")
		public ModelAndView wtaskdtl(HttpServletRequest request){
			HashMap<String,Object> map=new HashMap<String,Object>();
			String id=request.getParameter("parmString");
			// A missing or non-numeric parmString makes parseInt throw, which this handler does
			// not catch.
			WTask wTask=wTaskMapper.selectByPrimaryKey(Integer.parseInt(id));
			boolean isadd=false;
			// An ID with no task row opens the page in add mode without task data.
			if(wTask!=null){
				map.put("isadd", isadd);
				map.put("wTask", wTask);
			}else{
				isadd=true;
				map.put("isadd", isadd);
			}
			List<Departmenttype> departmenttypelist=iDepartmentTypeService.selectByExample(null);
			map.put("departmenttypelist", departmenttypelist);
			TpAreasExample example1=new TpAreasExample();
			example1.createCriteria().andParentIdEqualTo(1L);
			List<TpAreas> provincelist=iTpAreasService.selectByExample(example1);
			map.put("provincelist", provincelist);
			return new ModelAndView("department/wtaskdtl",map);
		}
		//删除任务
		@RequestMapping("/delwtask")
		@ResponseBody
		public JsonMessage delwtask(HttpServletRequest request){
			JsonMessage jsonMessage=new JsonMessage();
			try {
				String taskid=request.getParameter("taskid");
				// Only the task row is deleted through the mapper; the reply carries the exception
				// text on failure.
				wTaskMapper.deleteByPrimaryKey(Integer.parseInt(taskid));
				jsonMessage.setCode("1");
				jsonMessage.setMessage("删除成功。");
			} catch (Exception e) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage(e.getMessage());
			}
			return jsonMessage;
		}
		//复制任务
		@RequestMapping("/copywtask")
		@ResponseBody
		public JsonMessage copywtask(HttpServletRequest request){
			JsonMessage jsonMessage=new JsonMessage();
			try {
				String taskid=request.getParameter("taskid");
				iWTaskService.copywtask(Integer.parseInt(taskid));
				jsonMessage.setCode("1");
				jsonMessage.setMessage("复制成功。");
			} catch (Exception e) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage(e.getMessage());
			}
			return jsonMessage;
		}
		//新增或修改任务
		@RequestMapping("/AddorEditwtask")
		@ResponseBody
		public JsonMessage AddorEditwtask(HttpServletRequest request){
			JsonMessage jsonMessage=new JsonMessage();
		    HashMap<String,Object> map=new HashMap<String,Object>();
		    try {
		    	WTask wTask=null;
		    	String taskname=request.getParameter("taskname");
		    	String rank=request.getParameter("rank");
		    	String taskdate=request.getParameter("taskdate");
		    	String context=request.getParameter("context");
		    	String settimeflag=request.getParameter("settimeflag");
		    	String deptflag=request.getParameter("deptflag");
		    	String chargeflag=request.getParameter("chargeflag");
		    	String endtime=request.getParameter("endtime");
		    	String type=request.getParameter("type");
		    	WUser user=(WUser)request.getSession().getAttribute("user");
		    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    	// type must be present: a null type throws here and the reply is code 0 with the
		    	// exception message.
		    	if(type.equals("edit")){
		    		String taskid=request.getParameter("taskid");
		    		wTask=wTaskMapper.selectByPrimaryKey(Integer.parseInt(taskid));
		    		wTask.setChargeflag(Byte.valueOf(chargeflag));
		    		wTask.setContext(context);
		    		wTask.setDeptflag(Byte.valueOf(deptflag));
		    		wTask.setEndtime(endtime);
		    		wTask.setModified(new Date());
		    		wTask.setModifier(user.getUsername());
		    		wTask.setRank(Byte.valueOf(rank));
		    		wTask.setSettimeflag(Byte.valueOf(settimeflag));
		    		wTask.setTaskdate(sdf.parse(taskdate));
		    		wTask.setTaskname(taskname);
		    		wTaskMapper.updateByPrimaryKeySelective(wTask);
		    		WTaskdeptExample wTaskdeptExample=new WTaskdeptExample();
		    		wTaskdeptExample.createCriteria().andTaskidEqualTo(Integer.parseInt(taskid));
		    		List<WTaskdeptKey> list=wTaskdeptMapper.selectByExample(wTaskdeptExample);
		    		// After an edit the reply holds the task ID and how many W_Taskdept rows link
		    		// stores to it.
		    		map.put("taskid", taskid);
		    		map.put("wtaskdeptsum", list.size());
		    		jsonMessage.setData(map);
		    		jsonMessage.setMessage("修改成功。");
		    	}else{
		    		wTask=new WTask();
		    		// New task IDs come from procedureDao.generateTableID on W_Task's TaskID
		    		// column.
		    		String taskid=procedureDao.generateTableID("W_Task", "TaskID");
		    		wTask.setTaskid(Integer.parseInt(taskid));
		    		wTask.setChargeflag(Byte.valueOf(chargeflag));
		    		wTask.setContext(context);
		    		wTask.setDeptflag(Byte.valueOf(deptflag));
		    		wTask.setEndtime(endtime);
		    		wTask.setCreated(new Date());
		    		wTask.setCreater(user.getUsername());
		    		wTask.setRank(Byte.valueOf(rank));
		    		wTask.setSettimeflag(Byte.valueOf(settimeflag));
		    		wTask.setTaskdate(sdf.parse(taskdate));
		    		wTask.setTaskname(taskname);
		    		// A saved but unpublished task gets status 0; publishtask writes status 1 and
		    		// offpublishtask sets 0 again.
		    		wTask.setStatus((byte)0);
		    		wTaskMapper.insertSelective(wTask);
		    		jsonMessage.setData(taskid);
		    		jsonMessage.setMessage("新增成功。");
		    	}
				jsonMessage.setCode("1");
			} catch (Exception e) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage(e.getMessage());
			}
			return jsonMessage;
		}
		//任务发布
		@RequestMapping("/publishtask")
		@ResponseBody
		public JsonMessage publishtask(HttpServletRequest request){
			JsonMessage jsonMessage=new JsonMessage();
			try {
				String taskid=request.getParameter("taskid");
				WTask wTask=null;
				String deptflag=request.getParameter("deptflag");
				String taskname=request.getParameter("taskname");
				String rank=request.getParameter("rank");
		    	String taskdate=request.getParameter("taskdate");
		    	String context=request.getParameter("context");
		    	String settimeflag=request.getParameter("settimeflag");
		    	String departmentid="";
		    	String chargeflag=request.getParameter("chargeflag");
		    	String endtime=request.getParameter("endtime");
		    	// The employee filter always requires a zero stop flag; the clauses below narrow
		    	// it.
		    	String conditions="1=1  and a.StopFlag = 0 ";
		    	String type=request.getParameter("type");
		    	WUser user=(WUser)request.getSession().getAttribute("user");
		    	HashMap<String,Object> map=new HashMap<String,Object>();
		    	// deptflag "0" targets employees of all stores; any other value targets only the
		    	// stores linked to this task.
		    	if(deptflag.equals("0")){
		    		// chargeflag "1" narrows the target to employees with the fixed ZW value
		    		// below.
		    		if(chargeflag.equals("1")){
		    			conditions+=" and a.ZW = '店长' ";
		    		}
			   		 map.put("conditions", conditions);
		    	}else{
		    		if(chargeflag.equals("1")){
		    			conditions+=" and a.ZW = '店长' ";
		    		}
		    		WTaskdeptExample wTaskdeptExample=new WTaskdeptExample();
					// This branch parses taskid, so the store-linked mode needs an existing task
					// ID; without one parseInt throws and the reply is code 0.
					wTaskdeptExample.createCriteria().andTaskidEqualTo(Integer.parseInt(taskid));
					List<WTaskdeptKey> taskdeps=wTaskdeptMapper.selectByExample(wTaskdeptExample);
					if(taskdeps.size()>0){
						// Worked example: links A and B build A','B, which the clause below wraps
						// as in ('A','B'); with no links no store filter is added and departmentid
						// stays "".
						StringBuilder sb=new StringBuilder();
						for(int i=0;i<taskdeps.size();i++){
							if(sb.length()>0){
								sb.append("','");
							}
							sb.append(taskdeps.get(i).getDepartmentid());
						}
					    departmentid=sb.toString();
					    conditions+=" and  a.DepartmentID in ('"+departmentid+"') ";
					}
					 map.put("conditions", conditions);
		    	}
		    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    	 // The target employees are fetched before the task is written, using the filter
		    	 // built above.
		    	 List<LinkedHashMap<String, Object>> employees=employeeMapper.employeelist(map);
		    	if(type.equals("edit")){
		    		wTask=wTaskMapper.selectByPrimaryKey(Integer.parseInt(taskid));
		    		wTask.setChargeflag(Byte.valueOf(chargeflag));
		    		wTask.setContext(context);
		    		wTask.setDeptflag(Byte.valueOf(deptflag));
		    		wTask.setEndtime(endtime);
		    		wTask.setModified(new Date());
		    		wTask.setModifier(user.getUsername());
		    		wTask.setRank(Byte.valueOf(rank));
		    		wTask.setSettimeflag(Byte.valueOf(settimeflag));
		    		wTask.setTaskdate(sdf.parse(taskdate));
		    		wTask.setTaskname(taskname);
		    		// Publishing saves the task with status 1 in both edit and add cases.
		    		wTask.setStatus((byte)1);
		    		wTaskMapper.updateByPrimaryKeySelective(wTask);
		    	}else{
		    		wTask=new WTask();
		    		taskid=procedureDao.generateTableID("W_Task", "TaskID");
		    		wTask.setTaskid(Integer.parseInt(taskid));
		    		wTask.setChargeflag(Byte.valueOf(chargeflag));
		    		wTask.setContext(context);
		    		wTask.setDeptflag(Byte.valueOf(deptflag));
		    		wTask.setEndtime(endtime);
		    		wTask.setCreated(new Date());
		    		wTask.setCreater(user.getUsername());
		    		wTask.setRank(Byte.valueOf(rank));
		    		wTask.setSettimeflag(Byte.valueOf(settimeflag));
		    		wTask.setTaskdate(sdf.parse(taskdate));
		    		wTask.setTaskname(taskname);
		    		wTask.setStatus((byte)1);
		    		wTaskMapper.insertSelective(wTask);
		    		// Only a newly added task's ID goes back as data.
		    		jsonMessage.setData(taskid);
		    	}
		    	
		    	// The service receives the employees, the saved task, and the joined ID string,
		    	// which is "" for the all-stores mode.
		    	iWTaskService.publishtask(employees,wTask,departmentid);
		    	jsonMessage.setCode("1");
				jsonMessage.setMessage("发布成功！");
			} catch (Exception e) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage(e.getMessage());
			}
			return jsonMessage;
		}
		
		
		//取消发布
				@RequestMapping("/offpublishtask")
				@ResponseBody
				public JsonMessage offpublishtask(HttpServletRequest request){
					JsonMessage jsonMessage=new JsonMessage();
					try {
						String taskid=request.getParameter("taskid");
						WTask wTask=wTaskMapper.selectByPrimaryKey(Integer.parseInt(taskid));
						String departmentid=request.getParameter("departmentid");
	    		    	// Status 0 is set on the loaded task before it is handed to the service
	    		    	// with the department ID from the request.
	    		    	wTask.setStatus((byte)0);
	    		    	iWTaskService.offpublishtask(wTask,departmentid);
				    	jsonMessage.setCode("1");
						jsonMessage.setMessage("取消发布成功！");
					} catch (Exception e) {
						jsonMessage.setCode("0");
						jsonMessage.setMessage(e.getMessage());
					}
					return jsonMessage;
			}
		
		  @RequestMapping("/shopsdata")    
		    @ResponseBody         
		    public JsonMessage shopsdata(HttpServletRequest request) throws Exception {         
		        JsonMessage jsonMessage = new JsonMessage(); 
		        String pagesize=request.getParameter("pagesize");   //每页显示多少子项             
		        String pageno=request.getParameter("pageno");         
		        // This base clause limits results to stores whose stop flag is 0.
		        String conditions=" 1=1  and StopFlag=0 ";    //查询条件   
		        try{
		        String departmenttypeid=request.getParameter("departmenttypeid");    //从request里获取 查询条件 商圈 省市县
		        String province=request.getParameter("province");         
		        String city=request.getParameter("city");         
		        String district=request.getParameter("district");   
		        String departmentname = request.getParameter("departmentname"); 
		        // A name failing the IsHaveAttack gate raises an exception whose message becomes
		        // the code 0 reply; a missing name also ends in that catch.
		        if(!SqlParamFilter.IsHaveAttack(departmentname)){   
			    	 throw new Exception("门店名称包含非法字符");
			     }
		         if (!departmentname.trim().equals("")) {   
		        // conditions starts non-empty and only grows, so this check is always true and
		        // every filter is joined with and.
		        if (!conditions.equals("")) {   
		        conditions += " and ";   
		        }    
		        conditions += " (Code like '%" + departmentname.trim() + "%' or Department like '%"+ departmentname.trim() + "%')";   
		        }   
		      
		        // 商圈筛选   
		        if (!"".equals(departmenttypeid)) {   
		        if (!conditions.equals("")) {    
		        conditions += " and ";   
		        }     
		        conditions += "(DepartmentTypeID = '" + escapeSql(departmenttypeid)  
		        + "')";   
		        }    
		        // 省份筛选   
		        if (!"".equals(province)) {   
		        if (!conditions.equals("")) {     
		        conditions += " and ";    
		        }      
		        conditions += "(Province = '" + escapeSql(province)  
		          + "')";   
		        }    
		        // 城市筛选   
		        if (!"".equals(city)) {    
		        if (!conditions.equals("")) {     
		        conditions += " and ";   
		        }    
		         
		        conditions += "(City = '" + escapeSql(city) + "')";   
		        }    
		        // 区县筛选   
		        if (!"".equals(district)) {      
		        if (!conditions.equals("")) {      
		        conditions += " and ";   
		        }      
		        conditions += "(County = '" + escapeSql(district) + "')";   
		        }    
		        }catch(Exception ex){   
		        	jsonMessage.setCode("0");
		            jsonMessage.setMessage(ex.getMessage());
		            return jsonMessage;
		        }  
		        HashMap<String,Object>shops=new HashMap<String,Object>();    
		       // Page numbers are parsed outside the try, so a bad value throws out of the
		       // handler.
		       shops= iWTaskService.shopsList(conditions, Integer.parseInt(pageno), Integer.parseInt(pagesize));    
		        jsonMessage.setCode("1");   
		        jsonMessage.setData(shops);     
		        return jsonMessage;   
		    }   
		  

		  @RequestMapping("/finishdata")
		    @ResponseBody
		    public JsonMessage finishdata(HttpServletRequest request) throws Exception {
		        JsonMessage jsonMessage = new JsonMessage();
		           
		        String pagesize=request.getParameter("pagesize");   //每页显示多少子项             
		        String pageno=request.getParameter("pageno"); 
		        String status= request.getParameter("status");
		        String taskid = request.getParameter("taskid");
		        String departmentname = request.getParameter("departmentname"); 
		        String conditions=" where 1=1 ";
		        // A blank taskid becomes a.taskid=-1 so the query still has a task condition.
		        if(StringUtils.isNotBlank(taskid)){
		        conditions+=" and   a.taskid='"+escapeSql(taskid)+"'";
		        }else{
		        	conditions+=" and   a.taskid=-1";
		        }
		        // A status of -1 or a blank status means every status.
		        if(StringUtils.isNotBlank(status)&&!status.equals("-1")){
		        	conditions+=" and   c.status='"+escapeSql(status)+"'";
		        }
		        try{
		        	 if(!SqlParamFilter.IsHaveAttack(departmentname)){   
					    	 throw new Exception("门店名称包含非法字符");
					     }
				         if (!departmentname.trim().equals("")) {   
				        if (!conditions.equals("")) {   
				        conditions += " and ";   
				        }    
				        // The name matches store code or name by substring, through the f alias.
				        conditions += " (f.Code like '%" + departmentname.trim() + "%' or f.Department like '%"+ departmentname.trim() + "%')";   
				        }
		        }catch(Exception ex){   
		        	jsonMessage.setCode("0");
		            jsonMessage.setMessage(ex.getMessage());
		            return jsonMessage;
		        }  
		        HashMap<String,Object> finishs=new HashMap<String,Object>();
		        // As in shopsdata, page numbers are parsed outside the try.
		        finishs=iWTaskService.finishList(conditions, Integer.parseInt(pageno), Integer.parseInt(pagesize));    
		        jsonMessage.setCode("1");   
		        jsonMessage.setData(finishs);    
		        return jsonMessage;     
		    }  
		  @RequestMapping("/savetaskdeptshops")
	        @ResponseBody
	        public JsonMessage savetaskdeptshops(@RequestBody List<WTaskdeptKey> WTaskdepts,HttpServletRequest request){
	    	    JsonMessage jsonMessage=new JsonMessage();
	    	    try{
	    	    	// Rows are inserted one by one; the first failing insert stops the loop and
	    	    	// gives code 0 with its message.
	    	    	for(WTaskdeptKey dept:WTaskdepts){
	    	    		wTaskdeptMapper.insert(dept);
	    	    	}
	    		    jsonMessage.setCode("1");
	    	    }catch(Exception ex){
	    	    	jsonMessage.setCode("0");
		    		jsonMessage.setMessage("使用门店提交失败。原因："+ex.getMessage());
	    	    }
		    	return jsonMessage;
	        }
		  @RequestMapping("/wTaskshopslist")
	        @ResponseBody
	        public JsonMessage wTaskshopslist(HttpServletRequest request){
			  JsonMessage jsonMessage=new JsonMessage();
			  String pagesize=request.getParameter("pagesize");   //每页显示多少子项             
		      String pageno=request.getParameter("pageno"); 
		      String taskid=request.getParameter("taskid");
			  // Integer.valueOf runs outside any try, so missing page values throw out of the
			  // handler.
			  HashMap<String,Object> wTaskshopslist=iWTaskdeptService.wTaskshopslist(taskid,Integer.valueOf(pageno),Integer.valueOf(pagesize));
			  jsonMessage.setCode("1");   
		      jsonMessage.setData(wTaskshopslist); 
		      return jsonMessage;
	        }
	        @RequestMapping("/deltaskshops")
	        @ResponseBody
	        public JsonMessage deltaskshops(HttpServletRequest request){
	        	JsonMessage jsonMessage=new JsonMessage();
	    	    try{
	    		    String departmentid= request.getParameter("departmentid");   
	    		    String taskid= request.getParameter("taskid");     
                   // Several stores are sent as one |-separated list, e.g. A|B deletes the links
                   // (task, A) and (task, B).
                   String[] gstr =    departmentid.split("\\|");    
	    		  for(String s:gstr){
	    			  WTaskdeptKey key=new WTaskdeptKey();
	    			  key.setTaskid(Integer.parseInt(taskid));
	    			  key.setDepartmentid(s);
	    			  wTaskdeptMapper.deleteByPrimaryKey(key);
	    		  }
	    		  jsonMessage.setCode("1");
	    		  jsonMessage.setMessage("删除成功。");
	    	    }catch(Exception ex){
	    	    	jsonMessage.setCode("0");
		    		jsonMessage.setMessage("删除失败。原因："+ex.getMessage());
	    	    }
		    	return jsonMessage;
	        }
	      //导入门店
		  @RequestMapping("/uploadshops")
		  @ResponseBody
		  public String uploadshops(HttpServletRequest request,HttpServletResponse response) {
				try{
					
					// The service returns the message text for the user, which is escaped into the
					// same {message:"..."} form as uploaddept.
					String error=iWTaskdeptService.inputShops(request);
						        		
		            return "{message:\"" + Common.escape(error) + "\"}";
				}catch(Exception e){
					return "{message:\"" + Common.escape("导入失败！" + e.getMessage()) + "\"}";
				}
			}
		
		@RequestMapping("/cameraDate")
		@ResponseBody
		public JsonMessage cameraDate(HttpServletRequest request,HttpServletResponse response){
			JsonMessage jsonMessage = new JsonMessage();
			try{
				// trim runs before the null check, so a missing departmentid throws here and the
				// reply is code 0 with the load error text.
				String departmentid = request.getParameter("departmentid").trim();
				HashMap<String , Object> map = new HashMap<String , Object>();
				if(departmentid != null&& departmentid !=""){
					WDeptcameraExample example = new WDeptcameraExample();
					example.createCriteria().andDepartmentidEqualTo(departmentid);
					// Camera links for the store are read through the generic iBaseService call
					// naming WDeptcameraMapper's selectByExample.
					List<WDeptcameraKey> cameralist = iBaseService.selectByExample(example, WDeptcameraMapper.class, "selectByExample");
					map.put("cameralist", cameralist);
				}
				jsonMessage.setCode("1");
				jsonMessage.setData(map);
				return jsonMessage;
			}catch(Exception e){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("加载数据异常");
				return jsonMessage;
			}
		}
		
		
 //导购设置
		/**
		 * 保存导购页面内容
		 * */
		@RequestMapping("/saveguidemenu")
		@ResponseBody
		public JsonMessage saveguidemenu(HttpServletRequest request ,@RequestBody List<HashMap<String, Object>> map){
			JsonMessage jsonMessage = new JsonMessage();
			try{
				WUser user=(WUser)request.getSession().getAttribute("user");
				// Without a session user the reply is code 0 asking for login, and nothing is
				// saved.
				if(user==null){
					jsonMessage.setCode("0");
					jsonMessage.setMessage("请登录！");
					return jsonMessage;
				}
				
				// The posted list of maps goes to the service unchanged; any exception becomes
				// code 0 with its message.
				iDepartmentService.saveguidemenu(map);
				jsonMessage.setCode("1");
				jsonMessage.setMessage("提交成功！");
				
			}catch(Exception ee){
				jsonMessage.setCode("0");
				jsonMessage.setMessage(ee.getMessage());
			}
			return jsonMessage;
		}
		
}
