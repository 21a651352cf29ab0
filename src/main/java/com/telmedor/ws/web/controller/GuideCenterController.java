/*
 * Spring MVC controller for the store-guide side of a mall. It checks whether the member or
 * employee in the session may act as a guide, renders the guide views, and answers AJAX calls with
 * fastjson strings or JsonMessage objects whose code is "1" or "0". Identity comes from the
 * session attributes "vip" and "employee"; several handlers reload the record and write it back,
 * so later requests see the updated guide and distributor flags. Most work goes to injected
 * services and MyBatis-style mappers, but a few handlers build SQL fragments themselves and pass
 * request or record values through escapeSql before quoting them. Chat data is read and written
 * after switching MultipleDataSource to "dataSource2", and each such block restores "dataSource"
 * on both its normal and its exception path.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.WChatMapper;
import com.telmedor.ws.data.dao.WDepartmentaimMapper;
import com.telmedor.ws.data.dao.WDeptguidemenuMapper;
import com.telmedor.ws.data.dao.WDeptmonthaimMapper;
import com.telmedor.ws.data.dao.WGuideaimMapper;
import com.telmedor.ws.data.dao.WGuidecenterMapper;
import com.telmedor.ws.data.dao.WGuidemonthaimMapper;
import com.telmedor.ws.data.dao.WGuidemonthrptMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WReglogMapper;
import com.telmedor.ws.data.dao.WTaskempMapper;
import com.telmedor.ws.data.dao.WTaskempimgMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WChat;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDepartmentaim;
import com.telmedor.ws.data.entity.WDeptguidemenuExample;
import com.telmedor.ws.data.entity.WDeptguidemenuKey;
import com.telmedor.ws.data.entity.WDeptmonthaim;
import com.telmedor.ws.data.entity.WDeptmonthaimKey;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WGcartExample;
import com.telmedor.ws.data.entity.WGuideaim;
import com.telmedor.ws.data.entity.WGuideaimExtend;
import com.telmedor.ws.data.entity.WGuideaimKey;
import com.telmedor.ws.data.entity.WGuidecenter;
import com.telmedor.ws.data.entity.WGuidecenterExample;
import com.telmedor.ws.data.entity.WGuidedayrpt;
import com.telmedor.ws.data.entity.WGuidedayrptKey;
import com.telmedor.ws.data.entity.WGuidemonthaim;
import com.telmedor.ws.data.entity.WGuidemonthaimExtend;
import com.telmedor.ws.data.entity.WGuidemonthaimKey;
import com.telmedor.ws.data.entity.WGuidemonthrpt;
import com.telmedor.ws.data.entity.WGuidemonthrptKey;
import com.telmedor.ws.data.entity.WGuideweekrpt;
import com.telmedor.ws.data.entity.WGuideweekrptKey;
import com.telmedor.ws.data.entity.WMap;
import com.telmedor.ws.data.entity.WTaskemp;
import com.telmedor.ws.data.entity.WTaskempimg;
import com.telmedor.ws.data.entity.WTaskempimgExample;
import com.telmedor.ws.data.entity.WViplabelExample;
import com.telmedor.ws.data.entity.WViplabelKey;
import com.telmedor.ws.data.entity.WVipprop;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDepartmentaimService;
import com.telmedor.ws.service.IWDeptmonthaimService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWFittingService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.IWGoodsTypeService;
import com.telmedor.ws.service.IWGuideDayRptService;
import com.telmedor.ws.service.IWGuideMonthRptService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWGuideSumRptService;
import com.telmedor.ws.service.IWGuideWeekRptService;
import com.telmedor.ws.service.IWGuideaimServie;
import com.telmedor.ws.service.IWGuidemonthaimService;
import com.telmedor.ws.service.IWInterfaceoutService;
import com.telmedor.ws.service.IWMapService;
import com.telmedor.ws.service.IWMenuFloatService;
import com.telmedor.ws.service.IWProfitsharService;
import com.telmedor.ws.service.IWReportSourceService;
import com.telmedor.ws.service.IWReturnService;
import com.telmedor.ws.service.IWStoreService;
import com.telmedor.ws.service.IWTaskdeptService;
import com.telmedor.ws.service.IWTaskempService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWVipLabelService;
import com.telmedor.ws.service.IWVipPropService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.EmployeeService;
import com.telmedor.ws.service.impl.WGcartService;
import com.telmedor.ws.service.impl.WTaskempimgService;
import com.telmedor.ws.service.impl.WTicketService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.PagingView;
import com.telmedor.ws.util.SMSTools;
import com.telmedor.ws.util.StringUtils;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/*
* 导购中心控制器
* **/
@Controller
@RequestMapping("/guidecenter")
public class GuideCenterController {
	/**
	 * All dependencies are field-injected. Some types are injected twice under different names:
	 * IWConfigService is both configService and iwConfigService, and handlers use one name or the
	 * other.
	 */
	@Autowired
	EmployeeMapper employeeMapper;
	
	@Autowired
	IEshoporderService iEshoporderService;
	
	@Autowired
	IViptypeService iViptypeService;
	
	@Autowired
	IWConfigService configService;
	
	@Autowired
	IWFittingService iwFittingService;
	
	@Autowired
	EmployeeService employeeService;
	
	@Autowired
	IEmployeeService iEmployeeService;
	
	@Autowired
	WGcartService gcartService;
	
	@Autowired
	IWGuideService iwGuideService;
	
	@Autowired
	IWTicketService iwTicketService;
	
	@Autowired
	IVipSevice iVipSevice;
	
	@Autowired
	WTicketService wTicketService;
	
	@Autowired
	WechatService wechatService;
	
	@Autowired
	IWVipTicketService iwVipTicketService;
	
	@Autowired
	IWMenuFloatService iwMenuFloatService;
	
	@Autowired
	IWMapService iwMapService;
	
	@Autowired
	IDepartmentService iDepartmentService;
	
	@Autowired
	WChatMapper wChatMapper;
	
	@Autowired
	IWVipLabelService iwVipLabelService;
	
	@Autowired
	IWDistributerService iWDistributerService;
	
	@Autowired
	IWGoodsTypeService iwGoodsTypeService;
	
	@Autowired
	IWGoodsService iwGoodsService;
	
	@Autowired
	IWStoreService iwStoreService;
	
	@Autowired
	WReglogMapper wReglogMapper;
	
	@Autowired
	WDepartmentaimMapper wDepartmentaimMapper;
	
	@Autowired
	SMSTools smsTools;
	
	@Autowired
	IWVipPropService iwVipPropService;
	
	@Autowired
	IWGuideSumRptService iwGuideSumRptService;
	
	@Autowired
	IWGuideMonthRptService iwGuideMonthRptService;
	
	@Autowired
	IWGuideDayRptService iwGuideDayRptService;
	
	@Autowired
	IWReportSourceService iwReportSourceService;
	
	@Autowired
	IWGuideWeekRptService iwGuideWeekRptService;
	
	@Autowired
	IWProfitsharService iwProfitsharService;
	
	@Autowired
	IWReturnService iwReturnService;
	
	@Autowired
	IWInterfaceoutService iWInterfaceoutService;
	
	@Autowired
	BaisonApiService baisonApiService;
	

	@Autowired
	IDepartmentService departmentService;
	
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	
	@Autowired
	IRegentApiService iRegentApiService;
	
	@Autowired
	EshoporderdetailMapper eshoporderdetailMapper;
	
	@Autowired
	DBUtil dbUtil;
	@Autowired
	IZhxApiService iZhxApiService;
	
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	
	@Autowired
	IWGuideaimServie iWGuideaimServie;
	
	@Autowired
	IWConfigService iwConfigService;
	
	@Autowired
	IWDepartmentaimService iWDepartmentaimService;
	
	@Autowired
	WGuideaimMapper wGuideaimMapper;
	
	@Autowired
	WGuidemonthrptMapper wGuidemonthrptMapper;
	
	@Autowired
	WGuidemonthaimMapper wGuidemonthaimMapper;
	
	@Autowired
	WDeptmonthaimMapper wDeptmonthaimMapper;
	
	@Autowired
	IWGuidemonthaimService iWGuidemonthaimService;
	
	@Autowired
	IWTaskempService iWTaskempService;
	
	@Autowired
	WTaskempMapper wTaskempMapper;
	
	@Autowired
	WTaskempimgMapper wTaskempimgMapper;
	
	@Autowired
	WTaskempimgService wTaskempimgService;
	
	@Autowired
	IWTaskdeptService iWTaskdeptService;
	
	@Autowired
	WDeptguidemenuMapper wDeptguidemenuMapper;
	
	@Autowired
	WGuidecenterMapper wGuidecenterMapper;
	
	@Autowired
    IWDeptmonthaimService iwDeptmonthaimService;
	
	
	
	/*
	 * 导购首页
	 * */
	@RequestMapping("/guidemast")
	public ModelAndView guidemast(HttpServletRequest request){
		// Builds the member-facing guide home page in three cases. With no "vip" in the session,
		// the mall login view is shown with a back path. A member with no active guide employee
		// record is flagged as a non-guide in the session and redirected to the mall. Only an
		// active guide gets the guidemast view, with menus, config values, sales figures and a
		// message count.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		//获取菜单
		HashMap<String, Object> menumap = iwMenuFloatService.mallMenu();
		// The three menu levels and their lists are copied from mallMenu by key. A key missing
		// from that map simply puts null into the model.
		map.put("firstMenu", menumap.get("firstMenu"));
		map.put("secondMenu", menumap.get("secondMenu"));
		map.put("thirdMenu", menumap.get("thirdMenu"));
		map.put("firstList", menumap.get("firstList"));
		map.put("secondList", menumap.get("secondList"));
		map.put("thirdList", menumap.get("thirdList"));
		if(vip!=null){
			//获取后台配置
			List<String> configlist = new ArrayList<String>();
			configlist.add("1");//背景图
			configlist.add("98");//商城名称
			// The results are read by position: index 0 is the background image and index 1 is the
			// shop name. The returned list must therefore follow the order of the requested ids.
			// With a single result, the shop name falls back to "".
			List<WConfig> configs = configService.selectShareConfig(configlist);
			if(configs!=null&&configs.size()>0){
				map.put("backimg", configs.size()>=1?configs.get(0).getItemvalue():"");
				map.put("useShopName", configs.size()>=2?configs.get(1).getItemvalue():"");
			}else{
				map.put("backimg", "");
				map.put("useShopName", "");
			}
			//验证vip是否是导购
			String employeeid = "";
			EmployeeExample example = new EmployeeExample();
			// A member counts as a guide only if an employee row is linked to their vipid, has the
			// guide flag set and is not stopped. When several rows match, the first one supplies
			// the guide id and the department.
			example.createCriteria().andVipidEqualTo(vip.getVipid()).andIsguideEqualTo(true).andStopflagEqualTo(false);
			List<Employee> employees = employeeService.selectByExample(example);
			if(employees.size()>0){
				//是导购
				vip.setIsguide(true);
			   	request.getSession().setAttribute("vip", vip);
			   	employeeid = employees.get(0).getEmployeeid();
			   	map.put("guideid", employeeid);
			   	map.put("guidedept", employees.get(0).getDepartmentid());
			   	//获取销售、试穿情况等
				List<LinkedHashMap<String,Object>> gain = iwFittingService.getFittingGain(employeeid);
				if(gain.size()>0){
					map.put("salesnum", gain.get(0).get("salesnum"));
					map.put("fittingnum", gain.get(0).get("fittingnum"));
					map.put("gainnum", gain.get(0).get("gainnum"));
				}else{
					map.put("salesnum", 0);
					map.put("fittingnum", 0);
					map.put("gainnum", 0);
				}
				
				//判断是否是分销
				if(vip!=null&&vip.getIsdistribute()!=null&&vip.getIsdistribute()){
					WDistributer wDistributer = iWDistributerService.selectByPrimaryKey(vip.getVipid());
					if (wDistributer!=null && wDistributer.getDepartmentid()!=null && !wDistributer.getDepartmentid().equals("")) {
						Department department = iDepartmentService.selectByPrimaryKey(wDistributer.getDepartmentid());
						if (department!=null) {
							map.put("distributeDept", department.getDepartment());
						}
					}
				}
				
				
				//获取新留言
				try {
					// Chat data is read through "dataSource2". The key is reset to "dataSource"
					// after the query and again in the catch, so a failed lookup does not break
					// the page and later queries do not stay on the chat source. The value shown
					// is the number of rows returned; when the lookup throws, vips is simply
					// absent from the model.
					MultipleDataSource.setDataSourceKey("dataSource2");
					List<LinkedHashMap<String, Object>> vips = iwGuideService.consultation(vip.getVipid(), "", "vip");
					if(vips!=null&&vips.size()>0){
						map.put("vips",vips.size());
					}else{
						map.put("vips",0);
					}
					MultipleDataSource.setDataSourceKey("dataSource");
				} catch (Exception e) {
					MultipleDataSource.setDataSourceKey("dataSource");
				}
				
				return new ModelAndView("guide/guidemast",map);
			}else{
				// A member without guide rights is stored back in the session with the flag
				// cleared before being sent to the mall page.
				vip.setIsguide(false);
				request.getSession().setAttribute("vip", vip);
				return new ModelAndView("redirect:/mall.do");
			}
		}else{
			// The login view receives this path as its back URL.
			map.put("backurl", "guidecenter/guidemast.do");
			return new ModelAndView("mall/login",map);
		}
	}
	
	/*
	 * 加入购物车
	 * */
	@RequestMapping("/saveFittingtoCart")
	public @ResponseBody JsonMessage guideFitting(HttpServletRequest request){
		// The fitting service returns an error text. An empty string means success and gives code
		// "1"; any other text is returned as the message with code "0". An exception, including
		// one caused by a null return from the service, also gives code "0", with a fixed failure
		// message.
		JsonMessage jsonMessage  = new JsonMessage();
		try {
			String fitting = request.getParameter("fitting");
			String handletype = request.getParameter("handletype");
			String error = iwFittingService.guideFitting(fitting,handletype);
			if(!error.equals("")){
				jsonMessage.setCode("0");
				jsonMessage.setMessage(error);
			}else{
				jsonMessage.setCode("1");
				jsonMessage.setMessage("\u6210\u529f\u52a0\u5165\u8d2d\u7269\u8f66");
			}
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("\u52a0\u5165\u8d2d\u7269\u8f66\u5931\u8d25");
		}
		return jsonMessage;
	}
	
	/*
	 * 检查导购购物车是否已有商品
	 * */
	@RequestMapping("/checkgcart")
	public @ResponseBody JsonMessage checkgcart(HttpServletRequest request){
		// Reports the state of a guide's cart before items are added for a member. Code "0" means
		// the add must stop. Code "1" allows it: data "1" when the cart already belongs to this
		// member or to nobody, and data "0" when the cart is empty or holds another member's
		// ordinary items.
		JsonMessage jsonMessage  = new JsonMessage();
		try {
			String employeeid = request.getParameter("employeeid");
			String vipid = request.getParameter("vipid");
			WGcartExample gExample = new WGcartExample();
			gExample.createCriteria().andEmployeeidEqualTo(employeeid);
			List<WGcart> gcarts = gcartService.selectByExample(gExample);
			if(gcarts.size()>0){
				jsonMessage.setCode("1");
				// Only the first cart row's vipid decides ownership, and an empty vipid counts as
				// a match. A null vipid on that row throws, and the request is reported as a
				// failure.
				if(gcarts.get(0).getVipid().equals(vipid)||gcarts.get(0).getVipid().equals("")){
					jsonMessage.setData("1");
					jsonMessage.setMessage("\u4f60\u7684\u5bfc\u8d2d\u5458\u8d2d\u7269\u8f66\u5df2\u6709\u5546\u54c1");
				}else{
					// Any row with a non-empty fitting value returns code "0" at once, so another
					// member's fitting order blocks the add. Rows without a fitting only change
					// the message.
					for (WGcart wGcart : gcarts) {
						if(wGcart.getFitting()!=null&&!wGcart.getFitting().equals("")){
							jsonMessage.setCode("0");
							jsonMessage.setMessage("\u4f60\u7684\u5bfc\u8d2d\u5458\u8d2d\u7269\u8f66\u5df2\u6709\u5176\u4ed6\u4f1a\u5458\u7684\u8bd5\u7a7f\u5355");
							return jsonMessage;
						}
					}
				   
					jsonMessage.setData("0");
					jsonMessage.setMessage("\u4f60\u7684\u5bfc\u8d2d\u5458\u8d2d\u7269\u8f66\u6709\u5176\u4ed6\u4f1a\u5458\u7684\u5546\u54c1");
				}
			}else{
				// An empty cart allows the add, with data "0" and no message.
				jsonMessage.setCode("1");
				jsonMessage.setData("0");
				jsonMessage.setMessage("");
			}
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("\u52a0\u5165\u8d2d\u7269\u8f66\u5931\u8d25");
		}
		return jsonMessage;
	}
	
	/*
	 * 商品码选择页面
	 * */
	@RequestMapping("/barcodeselect")
	public ModelAndView barcodeselect(HttpServletRequest request){
		// Renders the barcode selection view with an empty model.
		HashMap<String, Object> map = new HashMap<String, Object>();
		return new ModelAndView("guide/barcodeselect",map);
	}
	
	/*
	 * 我的业绩页面
	 * */
	@RequestMapping("/performance")
	public ModelAndView showwdsr(HttpServletRequest request){
		// Expects an employee in the session and passes only that employee's id to the performance
		// view.
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("guideid", employee.getEmployeeid());
		return new ModelAndView("guide/performance",map);
	}
	
	/*
	 * 获取业绩情况
	 * */
	@RequestMapping("/situation")
	public @ResponseBody String situation(HttpServletRequest request){
		// Runs four queries through one service method, changing only the kind and the start text.
		// They are "situation" since midnight today, "situation" since the first of this month,
		// "vips" with an empty start string, and "vips" since midnight today. The four lists are
		// returned under the keys today, month, vips and todayvips.
		String employeeid = request.getParameter("guideid");
		SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd");  
        // Start times are passed as text in "yyyy-MM-dd 00:00:00.000" form. The month start puts
        // "-01" in place of the day, so any day in month 3 gives a date part ending in "-03-01".
        String date=sDateFormat.format(new Date()) + " 00:00:00.000";
        List<LinkedHashMap<String, Object>> today = employeeService.situation(employeeid, date,"situation");
        SimpleDateFormat sDateFormat2=new SimpleDateFormat("yyyy-MM");  
        String date2=sDateFormat2.format(new Date()) + "-01 00:00:00.000";
        List<LinkedHashMap<String, Object>> month = employeeService.situation(employeeid, date2,"situation");
        List<LinkedHashMap<String, Object>> vips = employeeService.situation(employeeid, "","vips");
        List<LinkedHashMap<String, Object>> todayvips = employeeService.situation(employeeid, date,"vips");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("today", today);
        map.put("month", month);
        map.put("vips", vips);
        map.put("todayvips", todayvips);
		return JSON.toJSONString(map);
	}
	
	/*
	 * 销售榜单
	 * */
	@RequestMapping("/sales")
	public @ResponseBody String sales(HttpServletRequest request){
		// pageNo must parse as an integer, so a missing or non-numeric value throws before any
		// query runs.
		String employeeid = request.getParameter("guideid");
		String datatype = request.getParameter("datatype");
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		//获取分页信息
		PagingView page = new PagingView(pageNo); 
		if(pageNo==1){			
			page.setPageSize(19);
		}else{
			page.setPageSize(20);
		}
		
		Date date = new Date();
		String time = "";
		if ("week".equals(datatype)) {//按周汇总导购总销售价格
			// "YYYY" is SimpleDateFormat's week-year pattern. It is paired with WEEK_OF_YEAR so
			// the year and the week agree around the turn of the year. The week number is appended
			// without padding, so week 7 gives the year digits followed by "7", unlike the
			// zero-padded week keys built in performances.
			SimpleDateFormat sdf = new SimpleDateFormat("YYYY");//周所属的年份
			Calendar c = Calendar.getInstance();
	        c.setTime(new Date());
			time = sdf.format(date)+String.valueOf(c.get(Calendar.WEEK_OF_YEAR));
		}else if ("month".equals(datatype)) {//按月汇总导购总销售价格
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			time = sdf.format(date);
		}else{//统计当天
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			time = sdf.format(date);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		//查询榜单分类
		WConfigExample wConfigExample = new WConfigExample();
		// Config 227 sets the ranking scope. An item value of "1" limits ranks to the caller's
		// department; any other value passes "-1". The first row is read without a check, so the
		// config row must exist.
		wConfigExample.createCriteria().andConfigidEqualTo((short)227);
		List<WConfig> wConfigs = configService.selectByExample(wConfigExample);
		WConfig wConfig = wConfigs.get(0);
		//查询本人登陆信息
		EmployeeExample employeeExample = new EmployeeExample();
		employeeExample.createCriteria().andEmployeeidEqualTo(employeeid);
		// This employee lookup supplies the department id used for department-scoped ranks.
		Employee employee = employeeService.findEmployeeById(employeeid);
		if(pageNo==1){//获取我的信息
			Map<String, Object> my = new HashMap<String, Object>();
			if (wConfig.getItemvalue().equals("1")) {
				// With true, rank returns the caller's own entry; with false, it returns the page
				// of the board. The kind is "sales" plus the datatype, for example "salesweek",
				// "salesmonth", or "sales" followed by whatever other datatype was sent for the
				// daily case.
				my = employeeService.rank(employeeid, "sales"+datatype, true, time, page,employee.getDepartmentid());
			}else{
				my = employeeService.rank(employeeid, "sales"+datatype, true, time, page,"-1");
			}
			List<LinkedHashMap<String, Object>> mysales = (List<LinkedHashMap<String, Object>>)my.get("list");
			map.put("mysales", mysales);
		}
		Map<String, Object> m = new HashMap<String, Object>();
		if (wConfig.getItemvalue().equals("1")) {
			m= employeeService.rank(employeeid, "sales"+datatype, false, time, page,employee.getDepartmentid());
		}else {
			m= employeeService.rank(employeeid, "sales"+datatype, false, time, page,"-1");
		}
		List<LinkedHashMap<String, Object>> sales =  (List<LinkedHashMap<String, Object>>)m.get("list");
		// The response carries the page object returned by rank, not the local one, together with
		// the list.
		PagingView pv = (PagingView)m.get("page");
		map.put("page", pv);
		map.put("sales", sales);
		return JSON.toJSONString(map);
	}
	
	/*
	 * 粉丝榜单
	 * */
	@RequestMapping("/fans")
	public @ResponseBody String fans(HttpServletRequest request){
		// Works like sales but uses "fans" as the ranking kind prefix. It applies the same config
		// 227 department scope, the same 19/20 page sizes and the same period keys. The JSON holds
		// myfans on page 1, plus fans and the page on every page.
		String employeeid = request.getParameter("guideid");
		String datatype = request.getParameter("datatype");
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		//获取配置信息
		WConfigExample wConfigExample = new WConfigExample();
		wConfigExample.createCriteria().andConfigidEqualTo((short)227);
		List<WConfig> wConfigs = configService.selectByExample(wConfigExample);
		//获取分页信息
		PagingView page = new PagingView(pageNo); 
		if(pageNo==1){			
			page.setPageSize(19);
		}else{
			page.setPageSize(20);
		}
		
		Date date = new Date();
		String time = "";
		if ("week".equals(datatype)) {//按周汇总
			SimpleDateFormat sdf = new SimpleDateFormat("YYYY");//周所属的年份
			Calendar c = Calendar.getInstance();
	        c.setTime(new Date());
			time = sdf.format(date)+String.valueOf(c.get(Calendar.WEEK_OF_YEAR));
		}else if ("month".equals(datatype)) {//按月汇总
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			time = sdf.format(date);
		}else{//统计当天
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			time = sdf.format(date);
		}
		//获取本人登陆信息
		EmployeeExample employeeExample = new EmployeeExample();
		employeeExample.createCriteria().andEmployeeidEqualTo(employeeid);
		Employee employee = employeeService.findEmployeeById(employeeid);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The config row is read only after the employee lookup, but still before any ranking
		// call, so a missing row fails before any ranking is done.
		WConfig wConfig = wConfigs.get(0);
		if(pageNo==1){//获取我的信息
			Map<String, Object> my = new HashMap<String, Object>();
			if (wConfig.getItemvalue().equals("1")) {
				my = employeeService.rank(employeeid, "fans"+datatype, true, time, page,employee.getDepartmentid());
			}else{
				my = employeeService.rank(employeeid, "fans"+datatype, true, time, page,"-1");
			}
			List<LinkedHashMap<String, Object>> myfans = (List<LinkedHashMap<String, Object>>)my.get("list");
			map.put("myfans", myfans);
		}
		Map<String, Object> m = new HashMap<String, Object>();
		if (wConfig.getItemvalue().equals("1")) {
			m= employeeService.rank(employeeid, "fans"+datatype, false, time, page,employee.getDepartmentid());
		}else{
		    m= employeeService.rank(employeeid, "fans"+datatype, false, time, page,"-1");
		}
		List<LinkedHashMap<String, Object>> fans = (List<LinkedHashMap<String, Object>>)m.get("list");
		PagingView pv = (PagingView)m.get("page");
		map.put("page", pv);
		map.put("fans", fans);
		return JSON.toJSONString(map);
	}
	
	/*
	 * 专业顾问
	 * */
	@RequestMapping("/consultation")
	public ModelAndView consultation(HttpServletRequest request){
		// Renders the consultation page for the session employee. The chat base URL comes from the
		// config row with kind "66" and number "1", and is added only when that row exists.
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		String keyword = request.getParameter("keyword");
		try {
			// The keyword is decoded again by taking its ISO-8859-1 bytes as UTF-8. A null keyword
			// throws here; the exception is swallowed and the keyword stays null.
			keyword = new String (keyword.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception e) {
			
		}
		String guideid = employee.getEmployeeid();
		String guidedept = employee.getDepartmentid();
		String flag = request.getParameter("flag");
		WConfigExample example = new WConfigExample();
		example.createCriteria().andKindEqualTo("66").andConfignoEqualTo("1");
		List<WConfig> wConfigs = configService.selectByExample(example);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("guideid", guideid);
		map.put("guidedept", guidedept);
		map.put("flag", flag);
		if(wConfigs!=null&&wConfigs.size()>0){			
			map.put("chaturl", wConfigs.get(0).getItemvalue());
		}
		map.put("keyword", keyword);
		return new ModelAndView("guide/consultation",map);
	}
	
	/*
	 * 群发消息
	 * */
	@RequestMapping("/masssend")
	public ModelAndView masssend(HttpServletRequest request){
		// Passes the guide id and department from the request parameters to the mass-send view
		// unchanged.
		String guidedept = request.getParameter("guidedept");
		String guideid = request.getParameter("guideid");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("guidedept", guidedept);
		map.put("guideid", guideid);
		return new ModelAndView("guide/masssend",map);
	}
	
	/*
	 * 朋友圈信息列表
	 * */
	@RequestMapping("/{pageNo}/mapsrecord")
	public @ResponseBody String mapsrecord(HttpServletRequest request,@PathVariable int pageNo){
		// Returns one page of marketing posts visible to a department, 20 rows with the newest
		// Created first. The response is a JSON array of [rows, page].
		String departmentid = request.getParameter("departmentid");
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		page.setOrderBy(" order by Created desc");
		// createdate is Created converted to varchar(10) with SQL Server style 121, which keeps
		// the "yyyy-mm-dd" part.
		String sql = "select *,Convert(varchar(10),Created,121) as createdate from ";
		// Kind 1 rows are always included. Without a department id, they are the only rows
		// returned.
		sql += "(select * from W_Map where Kind=1 ";
		//查询分配到自己部门的和全国的朋友圈营销信息
		if(departmentid!=null&&!"".equals(departmentid)){
			// Kind 3 rows are the ones assigned to this exact department. The id is escaped before
			// it is quoted.
			sql += " union all select * from W_Map where Kind=3 and DepartmentID='"+escapeSql(departmentid)+"' ";
			// The department must exist. Null province, city and county values are treated as
			// empty strings.
			Department department = iDepartmentService.selectByPrimaryKey(departmentid);
			String Province = department.getProvince()==null?"":department.getProvince();
			String City = department.getCity()==null?"":department.getCity();
			String County = department.getCounty()==null?"":department.getCounty();
			if(!"".equals(Province)){
				// Kind 2 rows are region-targeted, and a blank or null region field on a post acts
				// as a wildcard. If the department has no city, only posts with a blank city
				// match; the same applies to county. Kind 2 is skipped when the department has no
				// province. Example: a department with province P, city C and no county matches
				// posts (P, C, blank), (P, blank, blank) and (blank, blank, blank), but not (P, C,
				// K).
				sql += " union all select * from W_Map a where a.Kind=2 and (a.Province='"+escapeSql(Province)+"' or a.Province='' or a.Province is null) ";
				if(!"".equals(City)){
					sql += " and (a.City='"+escapeSql(City)+"' or a.City='' or a.City is null) ";
				}else{
					sql += " and (a.City='' or a.City is null) ";
				}
				if(!"".equals(County)){
					sql += " and (a.County='"+escapeSql(County)+"' or a.County='' or a.County is null) ";
				}else{
					sql += " and (a.County='' or a.County is null) ";
				}
			}
			
		}
		// The union is wrapped as the derived table maps, and the outer select adds createdate to
		// every branch's rows.
		sql += ") as maps ";
		List<LinkedHashMap<String, Object>> record = iwGuideService.mapsrecord(sql, page);
		List<Object> list = new ArrayList<Object>();
		list.add(record);
		list.add(page);
		return JSON.toJSONString(list);
	}
	
	/*
	 * 群发朋友圈信息
	 * */
	@RequestMapping("/mapsend")
	public @ResponseBody JsonMessage mapsend(HttpServletRequest request){
		// Sends a marketing post as a chat message to every member assigned to a guide, and calls
		// wechatService.VisitorTemplate for members that have a wxId. The response has code "1"
		// when at least one insert worked and code "0" when all inserts failed. It also has code
		// "1" when nothing was attempted: an unknown post, a caller who is not that guide, or a
		// guide without members.
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String mapid = request.getParameter("mapid");
			String guideid = request.getParameter("guideid");
			Employee sessionEmployee = (Employee)request.getSession().getAttribute("employee");
			Vip sessionVip = (Vip)request.getSession().getAttribute("vip");
			int succsum = 0;
			int allsum = 0;
			Date date = new Date();
			String SendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
			// mapid must parse as a short. A parse failure lands in the outer catch, and the
			// exception message becomes the response message.
			WMap map = iwMapService.selectByPrimaryKey(Short.valueOf(mapid));
			if(map!=null){
				String SendContent = map.getTitle();
				String ImgUrl = map.getFace();
				String LinkUrl = map.getMapurl();
				// The guide comes from a request parameter, so it is checked against the session.
				// Either the session employee is that guide, or the session member's vipid equals
				// the guide's vipid.
				Employee employee = employeeService.selectByPrimaryKey(guideid);
				//只能以登录的导购本人（导购会话，或导购本人的会员会话）群发
				if(employee!=null&&((sessionEmployee!=null&&employee.getEmployeeid().equals(sessionEmployee.getEmployeeid()))
						||(sessionVip!=null&&sessionVip.getVipid().equals(employee.getVipid())))){
					String GuideID = employee.getEmployeeid();
					String GuideNick = employee.getName();
					//获取导购员的所有会员
					String conditions = " VIPID in (select VIPID from W_Guide where EmployeeID='"+escapeSql(guideid)+"')";
					List<LinkedHashMap<String, Object>> vips = iwGuideService.selectvipsbyguideid(conditions);
					allsum = vips.size();
					// One UUID is shared by every message created in this send.
					String uuid = UUID.randomUUID().toString();
					WConfigExample example = new WConfigExample();
					example.createCriteria().andKindEqualTo("66").andConfignoEqualTo("1");
					// This config row (kind "66", number "1") supplies the chat base URL for the
					// notices. Without it, messages are still stored but no notice is sent.
					List<WConfig> list = configService.selectByExample(example);
					for (int i = 0; i < vips.size(); i++) {
						String VIPID = vips.get(i).get("VIPID").toString();
						// The nickname falls back from VIP to LineNickname and then to an empty
						// string.
						String VIPNick = vips.get(i).get("VIP")==null?(vips.get(i).get("LineNickname")==null?"":vips.get(i).get("LineNickname").toString()):vips.get(i).get("VIP").toString();
						WChat wChat = new WChat();
						wChat.setUid(uuid);
						wChat.setVipid(VIPID);
						wChat.setVipnick(VIPNick);
						wChat.setGuideid(GuideID);
						wChat.setGuidenick(GuideNick);
						wChat.setSendcontent(SendContent);
						wChat.setSender((byte) 2);
						wChat.setSendtime(date);
						wChat.setReaded(false);
						wChat.setCtype((byte) 2);
						wChat.setImgurl(ImgUrl);
						wChat.setLinkurl(LinkUrl);
						int a = 0;
						try {
							// Each insert switches to "dataSource2" and back. An exception from
							// the insert or the notice resets the key and the loop moves on to the
							// next member. A notice failure after a successful insert leaves that
							// insert counted.
							MultipleDataSource.setDataSourceKey("dataSource2");
							a = wChatMapper.insertSelective(wChat);
							MultipleDataSource.setDataSourceKey("dataSource");
							if(a>0){//数据库添加数据成功
								succsum+=1;
								//消息推送
								if(list!=null&&list.size()>0&&vips.get(i).get("wxId")!=null&&!"".equals(vips.get(i).get("wxId").toString())){
									String url = list.get(0).getItemvalue();
									// The link carries this member's vipid, the guide id as
									// salesid, and type=vip.
									url += "/chat/toChat.html?vipid="+VIPID+"&salesid="+GuideID+"&type=vip";
									wechatService.VisitorTemplate(url,vips.get(i).get("wxId").toString(),VIPNick,GuideNick,SendTime);
								}								
							}
						} catch (Exception e) {
							MultipleDataSource.setDataSourceKey("dataSource");
						}						
					}
				}
					
			}
			// Example: 10 members with 7 successful inserts gives code "1"; 10 members with no
			// successful insert gives code "0".
			if(allsum>0){
				if(succsum>0){
					jsonMessage.setCode("1");
					jsonMessage.setMessage("\u7fa4\u53d1\u6d88\u606f\u6210\u529f\uff01");
				}else{
					jsonMessage.setCode("0");
					jsonMessage.setMessage("\u7fa4\u53d1\u6d88\u606f\u5931\u8d25\uff01");			
				}
			}else{
				jsonMessage.setCode("1");
				jsonMessage.setMessage("\u7fa4\u53d1\u6d88\u606f\u6210\u529f\uff01");
			}
		} catch (Exception ee) {
			MultipleDataSource.setDataSourceKey("dataSource");
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}
	
	/*
	 * 消息列表
	 * */
	@RequestMapping("/{pageNo}/myvipsload")
	public @ResponseBody String myvipsload(HttpServletRequest request,@PathVariable int pageNo){
		// Returns the session employee's consultation list and, for those members, their photo
		// rows matched against the keyword. The JSON array holds up to two lists and leaves out
		// any that are empty, so positions are not fixed. A failure before the result is assembled
		// returns an empty array, after the default data source is restored.
		List<Object> list = new ArrayList<Object>();
		try {
			Employee employee = (Employee)request.getSession().getAttribute("employee");
			String keyword = request.getParameter("keyword");
			MultipleDataSource.setDataSourceKey("dataSource2");
			List<LinkedHashMap<String, Object>> consultation = iwGuideService.consultation(employee.getEmployeeid(), "", "consultation");
			MultipleDataSource.setDataSourceKey("dataSource");
			String vipid = "";
			// Builds a quoted, comma-separated id list, and the leading comma is dropped below.
			// For example, ids a and b become 'a','b'.
			for(int i=0;i<consultation.size();i++){
				vipid += ",'"+consultation.get(i).get("VIPID").toString()+"'";
			}
			List<LinkedHashMap<String, Object>> photourl = new ArrayList<LinkedHashMap<String, Object>>();
			if(vipid!=null&&!vipid.equals("")){
				vipid = vipid.substring(1, vipid.length());
				// The same service method is called with kind "photourl", the id list and the
				// keyword.
				photourl = iwGuideService.consultation(vipid, keyword, "photourl");
			}
			if(keyword!=null&&!"".equals(keyword)){
				// With a keyword, consultation rows whose VIPID does not appear in any photo row's
				// vipid are removed. The loop runs backwards so a removal does not shift entries
				// still to be checked. The key differs in case: VIPID in consultation rows, vipid
				// in photo rows.
				for(int i=consultation.size()-1;i>-1;i--){
					boolean delflag = true;
					for(int j=0;j<photourl.size();j++){
						if((consultation.get(i).get("VIPID").equals(photourl.get(j).get("vipid")))){
							delflag = false;
							break;
						}
					}
					if(delflag){
						consultation.remove(i);
					}
				}
			}
			list = new ArrayList<Object>();
			if(consultation!=null&&consultation.size()>0){
				list.add(consultation);
			}
			if(photourl!=null&&photourl.size()>0){
				list.add(photourl);
			}
		} catch (Exception e) {
			MultipleDataSource.setDataSourceKey("dataSource");
		}
		return JSON.toJSONString(list);
	}
	
	/*
	 * 添加客户列表
	 * */
	@RequestMapping("/clientlist")
	public @ResponseBody String clientlist(HttpServletRequest request){
		// Lists the session employee's members as a one-element JSON array. An optional keyword
		// narrows the list by substring match on VIP, LineNickname or MobilePhone.
		List<Object> list = new ArrayList<Object>();
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		String keyword = request.getParameter("keyword");
		String conditions = " VIPID in (select VIPID from W_Guide where EmployeeID='"+escapeSql(employee.getEmployeeid())+"')";
		if(keyword!=null&&!"".equals(keyword)){
			// The keyword is escaped once and reused in all three LIKE patterns. % and _ inside it
			// still act as LIKE wildcards.
			String safeKeyword = escapeSql(keyword);
			conditions += " and (VIP like '%"+safeKeyword+"%' or LineNickname like '%"+safeKeyword+"%' or MobilePhone like '%"+safeKeyword+"%') ";
		}
		List<LinkedHashMap<String, Object>> vips = iwGuideService.selectvipsbyguideid(conditions);
		list.add(vips);
		return JSON.toJSONString(list);
	}
	
	/*
	 * 客户信息
	 * */
	@RequestMapping("/clientinfo")
	public ModelAndView clientinfo(HttpServletRequest request){
		// Loads a member, the member's selected labels, the labels still available and the
		// member's property record for the client info view. An unknown vipid leaves vip null, and
		// the next call throws.
		String vipid = request.getParameter("vipid");
		String guideid = request.getParameter("guideid");
		String guidedept = request.getParameter("guidedept");
		Vip vip = iVipSevice.selectByPrimaryKey(vipid);
		//获取会员标签列表
		List<LinkedHashMap<String, Object>> labels = iVipSevice.vipLabels(vip.getVipid());
		//获取可选择标签列表
		List<String> list = new ArrayList<String>();
		// The selected label ids are collected so that noSelectLabel can return the remaining
		// ones.
		for (LinkedHashMap<String, Object> map : labels) {
			list.add(map.get("LabelID").toString());
		}
		List<LinkedHashMap<String, Object>> noselect = iVipSevice.noSelectLabel(list);
		//获取会员属性信息
		WVipprop wVipprop = iwVipPropService.selectByPrimaryKey(vip.getVipid());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("vip", vip);
		map.put("vipid", vipid);
		map.put("guideid", guideid);
		map.put("guidedept", guidedept);
		map.put("labels", labels);
		map.put("noselect", noselect);
		map.put("wVipprop", wVipprop);
		return new ModelAndView("guide/clientinfo",map);
	}
	
	/*
	 * 取消/选中 风格标签
	 * */
	@RequestMapping("/updateStyleLabel")
	public @ResponseBody String updateStyleLabel(HttpServletRequest request){
		// Toggles one label on a member. Action "choice" means the label is currently chosen, so
		// it is deleted. Any other action adds the label, but only when no row exists yet, so a
		// repeated request does not insert a second row. The response is the JSON string "success"
		// or "fail"; a non-numeric id or a missing action gives "fail".
		String vipid = request.getParameter("vipid");
		String id = request.getParameter("id");
		String action = request.getParameter("action");
		try {
			if(action.equals("choice")){//取消
				WViplabelKey key = new WViplabelKey();
				key.setVipid(vipid);
				key.setLabelid(Integer.valueOf(id));
				iwVipLabelService.deleteByPrimaryKey(key);
			}else{//选中
				WViplabelExample example = new WViplabelExample();
				example.createCriteria().andVipidEqualTo(vipid).andLabelidEqualTo(Integer.valueOf(id));
				int count = iwVipLabelService.countByExample(example);
				if(count==0){					
					WViplabelKey key = new WViplabelKey();
					key.setVipid(vipid);
					key.setLabelid(Integer.valueOf(id));
					iwVipLabelService.insertSelective(key);
				}
			}
			return JSON.toJSONString("success");
		} catch (Exception e) {
			e.printStackTrace();
			return JSON.toJSONString("fail");
		}
	}
	
	/*
	 * 会员已使用的优惠劵
	 * */
	@RequestMapping("/usedcoupon")
	public @ResponseBody String usedcoupon(HttpServletRequest request){
		// Returns the tickets used by the member with this phone at this department, as a
		// one-element JSON array.
		String mobilephone = request.getParameter("mobilephone");
		String departmentid = request.getParameter("departmentid");
		List<LinkedHashMap<String, Object>> uselist = iwTicketService.usedcoupon(mobilephone,departmentid);
		List<Object> list = new ArrayList<Object>();
		list.add(uselist);
		return JSON.toJSONString(list);
	}
	
	/*
	 * 发劵
	 * */
	@RequestMapping("/couponsend")
	public @ResponseBody String couponsend(HttpServletRequest request){
		// Issues a number of copies of a ticket to the active member with the given mobile phone,
		// within the ticket's per-member limit parvip. The results are the JSON strings "succ",
		// "nosize" when the limit would be exceeded, "novip" when there is no active member, and
		// "" when issuing threw.
		String result = "";
		String mobilephone = request.getParameter("mobilephone");
		String ticketid = request.getParameter("ticketid");
		String number = request.getParameter("number");
		String guideid = request.getParameter("guideid");
		// ticketid and number must parse. An unknown ticket makes this line throw, and this method
		// has no catch around it.
		Integer parvip = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid)).getParvip();//每人限领张数，取自优惠券
		VipExample example = new VipExample();
		example.createCriteria().andMobilephoneEqualTo(mobilephone).andStopflagEqualTo(false);
		List<Vip> vips = iVipSevice.selectByExample(example);
		if(vips!=null&&vips.size()>0){
			// When several active members share one phone, the first is used.
			Vip vip = vips.get(0);
			//判断该优惠劵会员是否有重复发
			WVipticketExample vipticketExample = new WVipticketExample();
			vipticketExample.createCriteria().andTicketidEqualTo(Long.valueOf(ticketid))
											   .andVipidEqualTo(vips.get(0).getVipid());
			List<WVipticket> wViptickets = iwVipTicketService.selectByExample(vipticketExample);
			if(wViptickets==null){
				try {
					wTicketService.couponsend(vip,Long.valueOf(ticketid),guideid,Integer.valueOf(number));
					result = "succ";
				} catch (Exception e) {					
					e.printStackTrace();
				}
			}else{
				if(wViptickets.size()>0){//已经发过优惠卷
					// With n tickets already held and k requested, issuing is allowed when parvip
					// > n + k - 1, that is, when n + k <= parvip. Example with parvip 3 and n 2: k
					// 1 passes (3 > 2), but k 2 fails (3 > 3 is false) and gives "nosize".
					if((parvip>(wViptickets.size()+(Integer.valueOf(number))-1))){
						try {
							wTicketService.couponsend(vip,Long.valueOf(ticketid),guideid,Integer.valueOf(number));	
							result = "succ";
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{						
						result = "nosize";
					}
				}else if(parvip<Integer.valueOf(number)){
					result = "nosize";
				}else{
					try {
						wTicketService.couponsend(vip,Long.valueOf(ticketid),guideid,Integer.valueOf(number));
						result = "succ";
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}else {
			result = "novip";
		}
		return JSON.toJSONString(result);
	}
	
	/*
	 * 优惠劵使用记录
	 * */
	@RequestMapping("/couponrecord")
	public ModelAndView couponrecord(HttpServletRequest request){
		// Renders the usage record for one ticket and phone, and passes the department and guide
		// ids through to the view.
		String mobilephone = request.getParameter("mobilephone");
		String ticketid = request.getParameter("ticketid");
		String departmentid = request.getParameter("departmentid");
		String guideid = request.getParameter("guideid");
		List<LinkedHashMap<String, Object>> record = iwTicketService.couponrecord(ticketid, mobilephone);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("departmentid", departmentid);
		map.put("guideid", guideid);
		map.put("record", record);
		return new ModelAndView("guide/couponrecord",map);
	}
	
	/*
	 * 优惠券管理
	 * */
	@RequestMapping("/couponmanage")
	public ModelAndView couponmanage(HttpServletRequest request){
		// Takes the guide id and department from the session employee, not from request
		// parameters.
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		String guidedept = employee.getDepartmentid();
		String guideid = employee.getEmployeeid();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("guidedept", guidedept);
		map.put("guideid", guideid);
		return new ModelAndView("guide/couponmanage",map);
	}
	
	/*
	 * 可转发的优惠券列表
	 * */
	@RequestMapping("/sendcoupon")
	public @ResponseBody String sendcoupon(HttpServletRequest request){
		// Lists the tickets the department can forward, as a one-element JSON array.
		String guidedept = request.getParameter("guidedept");
		List<LinkedHashMap<String, Object>> tickets = iwTicketService.sendcoupon(guidedept);
		List<Object> list = new ArrayList<Object>();
		list.add(tickets);
		return JSON.toJSONString(list);
	}
	
	/*
	 * 优惠券使用记录
	 * */
	@RequestMapping("/{pageNo}/ticketrecord")
	public @ResponseBody String ticketrecord(HttpServletRequest request,@PathVariable int pageNo){
		String departmentid = request.getParameter("departmentid");
		//获取分页信息
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		page.setOrderBy(" order by t.UseTime desc");
		List<LinkedHashMap<String, Object>> record = iwTicketService.ticketrecord(departmentid,page);
		List<Object> list = new ArrayList<Object>();
		list.add(record);
		list.add(page);
		return JSON.toJSONString(list);
	}
	
	/*
	 * 导购业绩首页
	 * */
	@RequestMapping("guideenterprise")
	public ModelAndView guideenterprise(HttpServletRequest request){
		// Entry point of the employee-side guide workspace. With a session employee, it reloads
		// the record and sends district managers to the manager page. Guides whose SendFlag is
		// false or StopFlag is true see a notice; everyone else gets the workspace with counts, a
		// board setting and the department's menus. Without a session employee, WeChat's in-app
		// browser goes through WeChat OAuth and any other browser goes to the sales login.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		if (employee != null) {
			// The record is reloaded from the database so that flag changes made after login take
			// effect.
			employee = employeeService.selectByPrimaryKey(employee.getEmployeeid());
			if (employee.getDistrictmanagerflag()) {
				return new ModelAndView("redirect:/salescenter/guidemanager.html");
			}
			String employeeid = "";
			// getEmpByVipId is called with the employee id, as it is elsewhere in this class. A
			// null or empty map means the person is not an active guide, and the request is sent
			// to the sales login.
			HashMap<String, Object> employeeMap = employeeService.getEmpByVipId(employee.getEmployeeid());
			if (employeeMap!=null && employeeMap.size()>0) {
				// The flags are compared as text, so the strings "false" and "true" from the map
				// decide the result. A missing key throws.
				if("false".equals(employeeMap.get("SendFlag").toString()) || "true".equals(employeeMap.get("StopFlag").toString())){
					return new ModelAndView("guide/notice",map);
				}
				employee.setIsguide(true);
				//判断是否是分销
				WDistributer wDistributer  = iWDistributerService.selectByPrimaryKey(employee.getVipid());
				if (wDistributer!=null) {
					employee.setIsdistribute(true);
				}else {
					employee.setIsdistribute(false);
				}
				request.getSession().setAttribute("employee", employee);
				employeeid = employee.getEmployeeid();
				map.put("employee", employeeMap);
				//获取销售、试穿情况等
				List<LinkedHashMap<String,Object>> gainList = iwFittingService.getFittingGain(employeeid);
				// Only the first row of gain counts is used, with zeros when the result is empty.
				if(gainList.size()>0){
					map.put("returnnum", gainList.get(0).get("returnnum"));
					map.put("salesnum", gainList.get(0).get("salesnum"));
					map.put("fittingnum", gainList.get(0).get("fittingnum"));
				}else{
					map.put("returnnum", 0);
					map.put("salesnum", 0);
					map.put("fittingnum", 0);
				}
				
				WConfigExample wConfigExample = new WConfigExample();
				wConfigExample.createCriteria().andConfigidEqualTo((short)226);
				List<WConfig> wConfigs = configService.selectByExample(wConfigExample);
				// Config 226 must exist. An empty item value is replaced by "-1" for guideboard.
				WConfig wConfig = wConfigs.get(0);
				if (wConfig.getItemvalue().length()>0) {
					map.put("guideboard", wConfig.getItemvalue());
				}else{
					map.put("guideboard", "-1");
				}
				
				//查询后台自定义菜单列表显示
				WDeptguidemenuExample wDeptguidemenuExample = new WDeptguidemenuExample();
				WGuidecenterExample wGuidecenterExample = new WGuidecenterExample();
				List<WGuidecenter> wGuidecenters = new ArrayList<WGuidecenter>();
				// All guide-center rows are loaded with an empty example and sent along with the
				// department's menu keys.
				wGuidecenters = wGuidecenterMapper.selectByExample(wGuidecenterExample);
				List<Integer> notinList = new ArrayList<>();
				List<WDeptguidemenuKey> wDeptguidemenuKeys = new ArrayList<WDeptguidemenuKey>();
				//非店长则排除店长专属菜单
				if (!"\u5e97\u957f".equalsIgnoreCase(employee.getZw())) {
					notinList.add(12);
				}
				//不是分销人员,则排除分销菜单
				if (!employee.getIsdistribute()) {
					notinList.add(9);
					notinList.add(10);
				}
				//判断需要排除的菜单
				if(notinList.size()>0){
					wDeptguidemenuExample.createCriteria().andMenuidNotIn(notinList).andDepartmentidEqualTo(employee.getDepartmentid());
				}else {
					wDeptguidemenuExample.createCriteria().andDepartmentidEqualTo(employee.getDepartmentid());
				}
				wDeptguidemenuKeys = wDeptguidemenuMapper.selectByExample(wDeptguidemenuExample);
				map.put("wGuidecenters", wGuidecenters);
				map.put("menus", wDeptguidemenuKeys);
				map.put("employeeid", employee.getEmployeeid());
				
				return new ModelAndView("guide/guideenterprise",map);
			}else {
				// The cleared flag is set only on this local object, because the session is
				// written only on the success path.
				employee.setIsguide(false);
				map.put("back_url", "guidecenter/guideenterprise.html");
				return new ModelAndView("redirect:/sales/login.html",map);
			}
		}else {
			//判断是否在微信浏览器中
			String ua = request.getHeader("user-agent");
			// "MicroMessenger" in the user agent identifies WeChat's in-app browser.
			if (ua!=null && ua.indexOf("MicroMessenger")>-1) {
				List<Short> configidlist = new ArrayList<Short>();
				configidlist.add((short) 69);
				configidlist.add((short) 500);
				WConfigExample example = new WConfigExample();
				example.createCriteria().andConfigidIn(configidlist);
				// Sorting by ConfigID puts 69 (the shop home URL) before 500 (the app id), which
				// fixes the positions read below. Both rows must exist.
				example.setOrderByClause(" ConfigID ASC");
				List<WConfig> wConfigslist = configService.selectByExample(example);
				String  shopurl =  wConfigslist.get(0).getItemvalue();//店铺访问首页地址
				String corpid = wConfigslist.get(1).getItemvalue();//微信APPID
				String oauthurl = shopurl+"/qyoauth/menunotify.html";
				String url="https://open.weixin.qq.com/connect/oauth2/authorize?appid=CORPID&redirect_uri=REDIRECT_URI&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect";
				// The callback is the shop's /qyoauth/menunotify.html, URL-encoded into
				// redirect_uri. The state value "guideenterprise" travels through the OAuth round
				// trip to that callback.
				url = url.replace("CORPID", corpid).replace("REDIRECT_URI", URLEncoder.encode(oauthurl)).replace("STATE", "guideenterprise");
				return new ModelAndView("redirect:"+url);
			}else {
				map.put("back_url", "guidecenter/guideenterprise.html");
				return new ModelAndView("redirect:/sales/login.html",map);
			}
		}
		
		
	}
	/*
	 * 获取销售额/新增会员目标完成情况
	 * */
	@RequestMapping("/targetdata")
	public @ResponseBody String targetdata(HttpServletRequest request){
		// Returns JSON comparing today's or this month's sales and new members against the guide's
		// targets. sellaimtype and addviptype each choose "day", or the month for any other value.
		// A null value leaves that half out of the response. Errors are printed, and the map built
		// so far is returned.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		try {
			String sellaimtype=request.getParameter("sellaimtype");
			String addviptype = request.getParameter("addviptype");
			//获取系统当前时间日期
			Calendar calendar = Calendar.getInstance();   
			int year = calendar.get(Calendar.YEAR); 
		    int month = calendar.get(Calendar.MONTH) + 1;
		    int day = calendar.get(Calendar.DATE);
		    // rptDate is the yyyyMMdd key and rptMonth the yyyyMM key. For example, month 3 and
		    // day 5 give keys ending in 0305 and 03.
		    String rptDate = String.valueOf(year)+(month < 10 ? "0"+ String.valueOf(month): String.valueOf(month))+(day < 10 ? "0"+ String.valueOf(day) : String.valueOf(day));
		    String rptMonth = String.valueOf(year)+(month < 10 ? "0"+ String.valueOf(month): String.valueOf(month));
		    BigDecimal salerate = new BigDecimal("100.00");
		    BigDecimal totalsale =new BigDecimal(0);
		    BigDecimal sellaim = new BigDecimal(0);
		    BigDecimal addviprate = new BigDecimal("100.00");
		    BigDecimal totalvip = new BigDecimal(0);
		    BigDecimal vipaim = new BigDecimal(0);
		    //获取导购日累计
		    WGuidedayrptKey wGuidedayrptKey = new WGuidedayrptKey();
		    wGuidedayrptKey.setGuideid(employee.getEmployeeid());
		    wGuidedayrptKey.setRptdate(Integer.valueOf(rptDate));
		    WGuidedayrpt wGuidedayrpt = iwGuideDayRptService.selectByPrimaryKey(wGuidedayrptKey);
		    //获取导购日目标
		   WGuideaimKey wGuideaimKey = new WGuideaimKey();
		   wGuideaimKey.setEmployeeid(employee.getEmployeeid());
		   wGuideaimKey.setAimdate(Integer.valueOf(rptDate));
		   WGuideaim wGuideaim = wGuideaimMapper.selectByPrimaryKey(wGuideaimKey);
		 //获取月业绩
		    WGuidemonthrptKey wGuidemonthrptKey =  new WGuidemonthrptKey();
		    wGuidemonthrptKey.setGuideid(employee.getEmployeeid());
		    wGuidemonthrptKey.setRptmonth(Integer.parseInt(rptMonth));
		    WGuidemonthrpt wGuidemonthrpt = wGuidemonthrptMapper.selectByPrimaryKey(wGuidemonthrptKey);
		  //获取月目标
		    WGuidemonthaimKey wGuidemonthaimKey = new WGuidemonthaimKey();
		    wGuidemonthaimKey.setEmployeeid(employee.getEmployeeid());
		    // The month aim is keyed by separate year and month integers, unlike the month report,
		    // which is keyed by the combined yyyyMM value.
		    wGuidemonthaimKey.setAimyear(year);
		    wGuidemonthaimKey.setAimmonth(month);
		    WGuidemonthaim wGuidemonthaim = wGuidemonthaimMapper.selectByPrimaryKey(wGuidemonthaimKey);
			if (sellaimtype!=null && sellaimtype!="") {
				if (sellaimtype.equals("day")) {
					if (wGuidedayrpt!=null && wGuidedayrpt.getTotalsale()!=null) {
						totalsale = wGuidedayrpt.getTotalsale();
					}
					if (wGuideaim!=null && wGuideaim.getSellaim()!=null) {
						sellaim = wGuideaim.getSellaim();
					}
					map.put("saleactual", totalsale);
					map.put("saletarget", sellaim);
					// Rate = 100 × actual / target. The quotient is rounded half-down to 4 places
					// and the product to 2, so 1500 against 2000 gives 0.7500 × 100 = 75.00. The
					// rate is 0 when the target is 0 or when the actual's integer part is 0, so a
					// total of 0.50 also shows 0.
					if (totalsale.intValue()!=0 && sellaim.signum()!=0) {
						salerate = salerate.multiply(totalsale.divide(sellaim, 4, BigDecimal.ROUND_HALF_DOWN));
					}else {
						salerate = new BigDecimal(0);
					}
					map.put("salerate", salerate.setScale(2, BigDecimal.ROUND_HALF_DOWN));
				}else {
					if (wGuidemonthrpt!=null && wGuidemonthrpt.getTotalsale()!=null) {
						totalsale = wGuidemonthrpt.getTotalsale();
					}
					if (wGuidemonthaim!=null && wGuidemonthaim.getSellaim()!=null) {
						sellaim = wGuidemonthaim.getSellaim();
					}
					map.put("saleactual", totalsale);
					map.put("saletarget", sellaim);
					// Uses the same formula with the month report and the month aim. Missing rows
					// leave both values at 0, which gives a rate of 0.
					if (totalsale.intValue()!=0 && sellaim.signum()!=0) {
						salerate = salerate.multiply(totalsale.divide(sellaim, 4, BigDecimal.ROUND_HALF_DOWN));
					}else {
						salerate = new BigDecimal(0);
					}
					map.put("salerate", salerate.setScale(2, BigDecimal.ROUND_HALF_DOWN));
				}
			}
			if (addviptype!=null && addviptype!="") {
				if (addviptype.equals("day")) {
					if (wGuidedayrpt!=null && wGuidedayrpt.getTotalvip()!=null) {
						totalvip = new BigDecimal(wGuidedayrpt.getTotalvip().intValue());
					}
					if (wGuideaim!=null && wGuideaim.getVipaim()!=null) {
						vipaim = new BigDecimal(wGuideaim.getVipaim().intValue());
					}
					map.put("vipactual", totalvip);
					map.put("viptarget", vipaim);
					// Member counts are turned into BigDecimal from their int values. The rate is
					// 0 when the target is 0; otherwise, for example, 3 new members against a
					// target of 4 gives 75.00.
					if (vipaim.intValue()!=0) {						
					addviprate = addviprate.multiply(totalvip.divide(vipaim, 4, BigDecimal.ROUND_HALF_DOWN));
					}else {
						addviprate = new BigDecimal(0);
					}
					map.put("addviprate", addviprate.setScale(2, BigDecimal.ROUND_HALF_DOWN));
				}else{
					if (wGuidemonthrpt!=null && wGuidemonthrpt.getTotalvip()!=null) {
						totalvip = new BigDecimal(wGuidemonthrpt.getTotalvip().intValue());
					}
					if (wGuidemonthaim!=null && wGuidemonthaim.getVipaim()!=null) {
						vipaim = new BigDecimal(wGuidemonthaim.getVipaim().intValue());
					}
					map.put("vipactual", totalvip);
					map.put("viptarget", vipaim);
					if (vipaim.intValue()!=0) {						
					// Uses the same member-rate formula with the month report and the month aim.
					addviprate = addviprate.multiply(totalvip.divide(vipaim, 4, BigDecimal.ROUND_HALF_DOWN));
					}else {
						addviprate = new BigDecimal(0);
					}
					map.put("addviprate", addviprate.setScale(2, BigDecimal.ROUND_HALF_DOWN));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return JSON.toJSONString(map);
	}
	
	@RequestMapping(value = "/getdeptmonthaimData", produces = "text/html;charset=UTF-8")
	public @ResponseBody String getdeptmonthaimData(HttpServletRequest request){
		// Returns the department's aims for the current year and month. With no row, both values
		// are empty strings, so the client gets the keys either way. The produces setting sends
		// the JSON as text/html in UTF-8.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Calendar calendar = Calendar.getInstance();   
	    Employee employee = (Employee)request.getSession().getAttribute("employee");
	    int year = calendar.get(Calendar.YEAR); 
	    int month = calendar.get(Calendar.MONTH) + 1;
	    
	    WDeptmonthaimKey wDeptmonthaimKey = new WDeptmonthaimKey();
	    wDeptmonthaimKey.setAimmonth(month);
	    wDeptmonthaimKey.setAimyear(year);
	    wDeptmonthaimKey.setDepartmentid(employee.getDepartmentid());
	    WDeptmonthaim wDeptmonthaim = wDeptmonthaimMapper.selectByPrimaryKey(wDeptmonthaimKey);
	    
	    if (wDeptmonthaim!=null) {
	    	map.put("sellaim", wDeptmonthaim.getSellaim());
	    	map.put("vipaim", wDeptmonthaim.getVipaim());
		}else {
	    	map.put("sellaim", "");
	    	map.put("vipaim", "");
		}
		
		return JSON.toJSONString(map);
	}
	
	/*
	 * 获取顾客跟踪数据
	 * */
	@RequestMapping(value = "/followdata", produces = "text/html;charset=UTF-8")
	public @ResponseBody String followdata(HttpServletRequest request){
		// Returns one follow-up list, chosen by the first non-null parameter in the order
		// birthtype, registertype, feedbacktype, unconsumedtype. Once one matches, later
		// parameters are ignored. Each list is page 1 with a page size of 4.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		try {
			String  birthtype = request.getParameter("birthtype");
			String  registertype = request.getParameter("registertype");
			String  feedbacktype = request.getParameter("feedbacktype");
			String  unconsumedtype = request.getParameter("unconsumedtype");
			if (birthtype!="" && birthtype!=null) {
				PagingView page = new PagingView(1);
				page.setPageSize(4);
				Map<String, Object>	vips = iwGuideService.vipsbirth(employee.getEmployeeid(), birthtype, page);
				if (vips!=null) {
					List<LinkedHashMap<String, Object>> vipbirth = (List<LinkedHashMap<String, Object>>)vips.get("list");
					map.put("vipbirth", vipbirth);
					// The sum is the size of the returned page, not a total count over all pages.
					map.put("vipbirthsum", vipbirth.size());
				}
			}else if (registertype!=null && registertype!="") {
				PagingView page = new PagingView(1);
				page.setPageSize(4);
				Map<String, Object>	vips = iwGuideService.vipsregister(employee.getEmployeeid(), registertype, page);
				if (vips!=null) {
					List<LinkedHashMap<String, Object>> register = (List<LinkedHashMap<String, Object>>)vips.get("list");
					map.put("register", register);
					map.put("registersum", register.size());
				}
			}else if (feedbacktype!=null && feedbacktype!="") {
				PagingView page = new PagingView(1);
				page.setPageSize(4);
				// The feedback and unconsumed lists use the same guidevips call and differ only in
				// its last argument.
				Map<String, Object>	vips = iwGuideService.guidevips(employee.getEmployeeid(), feedbacktype, page,"serviceafter");
				if (vips!=null) {
					List<LinkedHashMap<String, Object>> feedback = (List<LinkedHashMap<String, Object>>)vips.get("list");
					map.put("feedback", feedback);
					map.put("feedbacksum", feedback.size());
				}
			}else if (unconsumedtype!=null && unconsumedtype!="") {
				PagingView page = new PagingView(1);
				page.setPageSize(4);
				Map<String, Object>	vips = iwGuideService.guidevips(employee.getEmployeeid(), unconsumedtype, page,"unconsumed");
				
				if (vips!=null) {
					List<LinkedHashMap<String, Object>> unconsumed = (List<LinkedHashMap<String, Object>>)vips.get("list");
					map.put("unconsumed", unconsumed);
					map.put("unconsumedsum", unconsumed.size());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return JSON.toJSONString(map);
	}
	
	/*
	 * 我今天的导购任务
	 * */
	@RequestMapping("guidetask")
	public ModelAndView guidetask(HttpServletRequest request){
		// Builds the guide's daily task page. It stores a short system version in the session,
		// checks the manager position, computes today's sales and new-member rates, loads four
		// follow-up lists and the first tasks, and applies the SendFlag/StopFlag notice check
		// last. Without a session employee, it redirects like guideenterprise, using "guidetask"
		// as the OAuth state and in the back path.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		//获取系统版本号
		String sys_version = iwConfigService.selectSystemVersion();
		if (sys_version==null) {
			sys_version = iwConfigService.selectSystemVersion();
		}
		// Keeps the version up to one character after its first dot, so "3.5.1" becomes "3.5". A
		// version without a dot keeps only its first character, and a null version throws.
		request.getSession().setAttribute("sys_version", sys_version.substring(0,sys_version.indexOf(".")+2));
		if (employee != null) {
			employee = employeeService.selectByPrimaryKey(employee.getEmployeeid());
			if (employee.getDistrictmanagerflag()) {
				return new ModelAndView("redirect:/salescenter/guidemanager.html");
			}
			
				EmployeeExample example = new EmployeeExample();
				// ismanager is "y" when the employee's zw equals the compared position value
				// exactly. This check is case-sensitive, unlike the one in guideenterprise.
				example.createCriteria().andZwEqualTo("\u5e97\u957f").andEmployeeidEqualTo(employee.getEmployeeid());
				List<Employee> employees = iEmployeeService.selectByExample(example);
				if (employees.size()>0 && employees!=null) {
					map.put("ismanager", "y");
				}else {
					map.put("ismanager", "n");
				}
				//获取系统当前时间日期
				Calendar calendar = Calendar.getInstance();   
				int year = calendar.get(Calendar.YEAR); 
			    int month = calendar.get(Calendar.MONTH) + 1;
			    int day = calendar.get(Calendar.DATE);
			    String rptDate = String.valueOf(year)+(month < 10 ? "0"+ String.valueOf(month): String.valueOf(month))+(day < 10 ? "0"+ String.valueOf(day) : String.valueOf(day));
			    BigDecimal salerate = new BigDecimal("100.00");
			    BigDecimal totalsale =new BigDecimal("0.00");
			    BigDecimal sellaim = new BigDecimal("0.00");
			    BigDecimal addviprate = new BigDecimal("100.00");
			    BigDecimal totalvip = new BigDecimal(0);
			    BigDecimal vipaim = new BigDecimal(0);
			    //获取导购日累计
			    WGuidedayrptKey wGuidedayrptKey = new WGuidedayrptKey();
			    wGuidedayrptKey.setGuideid(employee.getEmployeeid());
			    wGuidedayrptKey.setRptdate(Integer.valueOf(rptDate));
			    WGuidedayrpt wGuidedayrpt = iwGuideDayRptService.selectByPrimaryKey(wGuidedayrptKey);
			    //获取导购日目标
			   WGuideaimKey wGuideaimKey = new WGuideaimKey();
			   wGuideaimKey.setEmployeeid(employee.getEmployeeid());
			   wGuideaimKey.setAimdate(Integer.valueOf(rptDate));
			   WGuideaim wGuideaim = wGuideaimMapper.selectByPrimaryKey(wGuideaimKey);
			   if (wGuidedayrpt!=null && wGuidedayrpt.getTotalsale()!=null) {
					totalsale = wGuidedayrpt.getTotalsale();
				}
				if (wGuideaim!=null && wGuideaim.getSellaim()!=null) {
					sellaim = wGuideaim.getSellaim();
				}
				if (wGuidedayrpt!=null && wGuidedayrpt.getTotalvip()!=null) {
					totalvip = new BigDecimal(wGuidedayrpt.getTotalvip().intValue());
				}
				if (wGuideaim!=null && wGuideaim.getVipaim()!=null) {
					vipaim = new BigDecimal(wGuideaim.getVipaim().intValue());
				}
				map.put("saleactual", totalsale);
				map.put("saletarget", sellaim);
				map.put("vipactual", totalvip);
				map.put("viptarget", vipaim);
				// Unlike targetdata, the zero tests here use doubleValue, so a sales total such as
				// 0.50 still produces a rate: 0.50 against 100.00 gives 0.0050 × 100 = 0.50.
				// Totals and targets default to 0.00 when the report row or aim row is missing.
				if (totalsale.doubleValue()!=0.00 && sellaim.doubleValue()!=0.00) {
					salerate = salerate.multiply(totalsale.divide(sellaim, 4, BigDecimal.ROUND_HALF_DOWN));
				}else {
					salerate = new BigDecimal(0);
				}
				if (vipaim.doubleValue()!=0.00 && vipaim.doubleValue()!=0.00) {						
				   addviprate = addviprate.multiply(totalvip.divide(vipaim, 4, BigDecimal.ROUND_HALF_DOWN));
				}else {
					addviprate = new BigDecimal(0);
				}
				map.put("salerate", salerate.setScale(2, BigDecimal.ROUND_HALF_DOWN));
				map.put("addviprate", addviprate.setScale(2, BigDecimal.ROUND_HALF_DOWN));
				
				//获取顾客跟踪数据
				PagingView page = new PagingView(1);
				page.setPageSize(4);
				// The first four lists share one page object of size 4 and use the types "today",
				// "3hour", "today" and "3month". Each sum is the size of its page.
				Map<String, Object>	vips = iwGuideService.vipsbirth(employee.getEmployeeid(), "today", page);
				if (vips!=null) {
					List<LinkedHashMap<String, Object>> vipbirth = (List<LinkedHashMap<String, Object>>)vips.get("list");
					map.put("vipbirth", vipbirth);
					map.put("vipbirthsum", vipbirth.size());
				}
				Map<String, Object>	vips4 = iwGuideService.vipsregister(employee.getEmployeeid(), "3hour", page);
				if (vips4!=null) {
					List<LinkedHashMap<String, Object>> register = (List<LinkedHashMap<String, Object>>)vips4.get("list");
					map.put("vipregister", register);
					map.put("vipregistersum", register.size());
				}
				Map<String, Object>	vips1 = iwGuideService.guidevips(employee.getEmployeeid(), "today", page,"serviceafter");
				if (vips1!=null) {
					List<LinkedHashMap<String, Object>> serviceaftervip = (List<LinkedHashMap<String, Object>>)vips1.get("list");
					map.put("serviceaftervip", serviceaftervip);
					map.put("serviceaftervipsum", serviceaftervip.size());
				}
				Map<String, Object>	vips2 = iwGuideService.guidevips(employee.getEmployeeid(), "3month", page,"unconsumed");
				if (vips2!=null) {
					List<LinkedHashMap<String, Object>> unconsumedvip = (List<LinkedHashMap<String, Object>>)vips2.get("list");
					map.put("unconsumedvip", unconsumedvip);
					map.put("unconsumedvipsum", unconsumedvip.size());
				}
				map.put("rptDate", rptDate);
				
				//获取任务
				PagingView page1 = new PagingView(1);
				page1.setPageSize(4);
				// A separate page object, also of size 4, holds the employee's task list.
				Map<String, Object> emps = iWTaskempService.emptasklist(employee.getEmployeeid(),page1);
				if (emps!=null) {
					List<LinkedHashMap<String, Object>> emptasks = (List<LinkedHashMap<String, Object>>)emps.get("list");
					map.put("emptasks", emptasks);
					map.put("emptaskssum", emptasks.size());
				}
				
				// The notice check runs last, so the notice view receives the fully built model.
				HashMap<String, Object> employeeMap = employeeService.getEmpByVipId(employee.getEmployeeid());
				if (employeeMap!=null && employeeMap.size()>0) {
					if("false".equals(employeeMap.get("SendFlag").toString()) || "true".equals(employeeMap.get("StopFlag").toString())){
						return new ModelAndView("guide/notice",map);
					}
				}
				
				return new ModelAndView("guide/guidetask",map);
		}else {
			//判断是否在微信浏览器中
			String ua = request.getHeader("user-agent");
			if (ua!=null && ua.indexOf("MicroMessenger")>-1) {
				List<Short> configidlist = new ArrayList<Short>();
				configidlist.add((short) 69);
				configidlist.add((short) 500);
				WConfigExample example = new WConfigExample();
				example.createCriteria().andConfigidIn(configidlist);
				example.setOrderByClause(" ConfigID ASC");
				List<WConfig> wConfigslist = configService.selectByExample(example);
				String  shopurl =  wConfigslist.get(0).getItemvalue();//店铺访问首页地址
				String corpid = wConfigslist.get(1).getItemvalue();//微信APPID
				String oauthurl = shopurl+"/qyoauth/menunotify.html";
				String url="https://open.weixin.qq.com/connect/oauth2/authorize?appid=CORPID&redirect_uri=REDIRECT_URI&response_type=code&scope=snsapi_base&state=STATE#wechat_redirect";
				url = url.replace("CORPID", corpid).replace("REDIRECT_URI", URLEncoder.encode(oauthurl)).replace("STATE", "guidetask");
				return new ModelAndView("redirect:"+url);
			}else {
				map.put("back_url", "guidecenter/guidetask.html");
				return new ModelAndView("redirect:/sales/login.html",map);
			}
		}
		
	}
	
	/*
	 * 设置导购目标
	 * */
	@RequestMapping("tasksetting")
	public ModelAndView tasksetting(HttpServletRequest request){
		// Renders the task settings view with an empty model.
		HashMap<String, Object> map = new HashMap<String, Object>();
		return new ModelAndView("guide/tasksetting",map);
	}
	
	/*
	 * 任务执行情况
	 * */
	@RequestMapping("taskexecution")
	public ModelAndView taskexecution(HttpServletRequest request){
		// Shows one task assignment's result text and photos. taskempid must parse as an integer
		// and name an existing row; otherwise the request throws.
		HashMap<String, Object> map = new HashMap<String, Object>();
		String status = request.getParameter("status");
		Employee employee = (Employee) request.getSession().getAttribute("employee");
		String taskempid = request.getParameter("taskempid");
		String taskid = request.getParameter("taskid");
		//获取说明情况的照片
		WTaskempimgExample example = new WTaskempimgExample();
		example.createCriteria().andTaskempidEqualTo(Integer.parseInt(taskempid));
		List<WTaskempimg> wTaskempimgs = wTaskempimgMapper.selectByExample(example);
		WTaskemp wTaskemp = wTaskempMapper.selectByPrimaryKey(Integer.parseInt(taskempid));
		map.put("remarksinfo", wTaskemp.getResult());
		map.put("wTaskempimgs", wTaskempimgs);
		map.put("employeeid", employee.getEmployeeid());
		map.put("status", status);
		map.put("taskid", taskid);
		map.put("taskempid", taskempid);
		return new ModelAndView("guide/taskexecution",map);
	}
	
	@RequestMapping("/saveexecution")
	public @ResponseBody String saveexecution(HttpServletRequest request,HttpServletResponse response){
		// No-cache headers stop the browser from reusing an earlier answer to this AJAX call. The
		// response is "success" when the service call completes and "fail" on any exception,
		// including a missing session employee.
		response.setHeader("Pragma","no-cache");response.setHeader("Cache-Control","no-store");response.setHeader("Expires", "0"); 
		String result= "fail";
		String remarkinfo = request.getParameter("remarkinfo");
		String json = request.getParameter("json");
		String taskempid = request.getParameter("taskempid");
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		try {
			// The employee's name is passed with the assignment id, the remark and the raw json
			// parameter, and saveremark decides how they are stored.
			wTaskempimgService.saveremark(employee.getName(),taskempid,remarkinfo,json);
			result = "success";
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return result;
	}
	
	@RequestMapping("/delphoto")
	public @ResponseBody String delphoto(HttpServletRequest request,HttpServletResponse response){
		// Deletes a task photo only when it belongs to an assignment of the session employee. An
		// unknown photo id, a missing session or another employee's photo returns "fail" and
		// deletes nothing.
		response.setHeader("Pragma","no-cache");response.setHeader("Cache-Control","no-store");response.setHeader("Expires", "0"); 
		String result= "fail";
		try {
			String  taskempimgid = request.getParameter("taskempimgid");
			if (taskempimgid!=null && !"".equals(taskempimgid)) {
				Employee employee = (Employee)request.getSession().getAttribute("employee");
				WTaskempimg wTaskempimg = wTaskempimgMapper.selectByPrimaryKey(Integer.parseInt(taskempimgid));
				// A missing photo row short-circuits to null, so the owner check fails instead of
				// throwing.
				WTaskemp wTaskemp = wTaskempimg==null?null:wTaskempMapper.selectByPrimaryKey(wTaskempimg.getTaskempid());
				if (employee!=null && wTaskemp!=null && employee.getEmployeeid().equals(wTaskemp.getEmployeeid())) {
					wTaskempimgMapper.deleteByPrimaryKey(Integer.parseInt(taskempimgid));
					result= "success";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/*
	 * 设置导购目标
	 * */
	@RequestMapping("targetsetting")
	public ModelAndView targetsetting(HttpServletRequest request){
		// Prepares the target settings view: page 1 of the session employee's guides with status
		// "notout", 20 per page, plus today's yyyyMMdd key, the year and the month.
		HashMap<String, Object> map = new HashMap<String, Object>();
		String  titlename = request.getParameter("titlename");
		String  quantity = request.getParameter("quantity");
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		Calendar calendar = Calendar.getInstance();   
		int year = calendar.get(Calendar.YEAR); 
	    int month = calendar.get(Calendar.MONTH) + 1;
	    int day = calendar.get(Calendar.DATE);
	    String aimdate = String.valueOf(year)+(month < 10 ? "0"+ String.valueOf(month): String.valueOf(month))+(day < 10 ? "0"+ String.valueOf(day) : String.valueOf(day));
		//获取导购信息
	    PagingView page = new PagingView(1);
	    page.setPageSize(20);
	    String type = "";
	    //区分月目标或日目标
	    if (titlename.indexOf("\u6708")>0) {
	    	type = "aimmonth";
		}else {
			type = "aimdate";
		}
		// The chosen type, "aimmonth" or "aimdate", is passed to guideallguides together with the
		// page.
		Map<String, Object> guides = iwGuideService.guideallguides(employee.getEmployeeid(), "notout",page,type);
		List<LinkedHashMap<String, Object>> guideslist = (List<LinkedHashMap<String, Object>>) guides.get("list");
		map.put("guideslist", guideslist);
		map.put("aimdate", aimdate);
		map.put("aimyear", year);
		map.put("aimmonth", month);
		map.put("page", page);
		// guidesum counts only the guides on this one page.
		map.put("guidesum", guideslist.size());
		map.put("quantity", quantity);
		map.put("titlename", titlename);
		return new ModelAndView("guide/targetsetting",map);
	}
	
	/*
	 * 保存日导购目标
	 * */
	@RequestMapping("/savetasksetting")
	public @ResponseBody JsonMessage savetasksetting(HttpServletRequest request,@RequestBody WGuideaimExtend wGuideaimExtend){
		// Saves the posted list of daily aims in one service call, which also receives the
		// request. Any exception gives code "0" with a fixed message, so the cause is not
		// returned.
		JsonMessage jsonMessage = new JsonMessage();
		try {
			iWGuideaimServie.saveTasksetting(wGuideaimExtend.getwGuideaims(),request);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("\u4fdd\u5b58\u6210\u529f");
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("\u4fdd\u5b58\u5931\u8d25");
		}
		return jsonMessage;
	}
	
	/*
	 * 保存月导购目标
	 * */
	@RequestMapping("/savemonthtasksetting")
	public @ResponseBody JsonMessage savemonthtasksetting(HttpServletRequest request,@RequestBody WGuidemonthaimExtend wGuidemonthaimExtend){
		// Saves the posted list of monthly aims in the same way as savetasksetting, with the same
		// codes and messages.
		JsonMessage jsonMessage = new JsonMessage();
		try {
			iWGuidemonthaimService.saveTasksetting(wGuidemonthaimExtend.getwGuidemonthaims(),request);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("\u4fdd\u5b58\u6210\u529f");
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("\u4fdd\u5b58\u5931\u8d25");
		}
		return jsonMessage;
	}
	
	/*
	 * 保存部门目标
	 * */
	@RequestMapping("/saveWDepartmentaim")
	public @ResponseBody JsonMessage saveWDepartmentaim(HttpServletRequest request){
		JsonMessage jsonMessage = new JsonMessage();
		// Builds today's department aim for the session employee's department from amount, vip,
		// comeinnum and trynonum. amount is parsed as BigDecimal and the others as int. A missing
		// or non-numeric value throws while parsing and is reported as code "0" before anything is
		// saved.
		try {
			Calendar calendar = Calendar.getInstance();   
			int year = calendar.get(Calendar.YEAR); 
		    int month = calendar.get(Calendar.MONTH) + 1;
		    int day = calendar.get(Calendar.DATE);
		    Employee employee = (Employee) request.getSession().getAttribute("employee");
		    // aimdate is today's yyyyMMdd key, stored as an integer.
		    String aimdate = String.valueOf(year)+(month < 10 ? "0"+ String.valueOf(month): String.valueOf(month))+(day < 10 ? "0"+ String.valueOf(day) : String.valueOf(day));
		    String amount = request.getParameter("amount");
		    String vipaim = request.getParameter("vip");
		    String comeinnum = request.getParameter("comeinnum");
		    String trynonum = request.getParameter("trynonum");
		    WDepartmentaim wDepartmentaim = new WDepartmentaim();
		    wDepartmentaim.setAimdate(Integer.parseInt(aimdate));
		    wDepartmentaim.setDepartmentid(employee.getDepartmentid());
		    wDepartmentaim.setVipaim(Integer.parseInt(vipaim));
		    wDepartmentaim.setComeinnum(Integer.parseInt(comeinnum));
		    wDepartmentaim.setSellaim(new BigDecimal(amount));
		    wDepartmentaim.setTrynonum(Integer.parseInt(trynonum));
			iWDepartmentaimService.saveWDepartmentaim(wDepartmentaim);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("\u4fdd\u5b58\u6210\u529f");
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("\u4fdd\u5b58\u5931\u8d25");
		}
		return jsonMessage;
	}
	
	@RequestMapping("/performances")
	public ModelAndView performances(HttpServletRequest request){
		// Gathers the guide's own day, week and month reports, the store totals from the three
		// report tables and the department's month aim. From the store month totals it derives the
		// finish rate, the price per order and the items per order for the data view.
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		//获取系统当前时间日期
		Calendar calendar = Calendar.getInstance();   
		int year = calendar.get(Calendar.YEAR); 
	    int month = calendar.get(Calendar.MONTH) + 1;
	    int day = calendar.get(Calendar.DATE);
	    int week = calendar.get(Calendar.WEEK_OF_YEAR);
	    // The week key uses getWeekYear followed by the zero-padded week, so week 7 gives the
	    // week-year followed by "07". Near the end of a year, the week-year can differ from the
	    // calendar year.
	    String rptWeek = String.valueOf(calendar.getWeekYear())+ (week < 10 ? "0"+ String.valueOf(week): String.valueOf(week));
		WGuideweekrptKey wGuideweekrptKey = new WGuideweekrptKey();
		wGuideweekrptKey.setGuideid(employee.getEmployeeid());
		wGuideweekrptKey.setRptweek(Integer.valueOf(rptWeek));
		WGuideweekrpt wGuideweekrpt = iwGuideWeekRptService.selectByPrimaryKey(wGuideweekrptKey);
		String rptMonth = String.valueOf(year)+(month < 10 ? "0"+ String.valueOf(month): String.valueOf(month));
		WGuidemonthrptKey key = new WGuidemonthrptKey();
		key.setGuideid(employee.getEmployeeid());
		key.setRptmonth(Integer.valueOf(rptMonth));
		WGuidemonthrpt wGuidemonthrpt = iwGuideMonthRptService.selectByPrimaryKey(key);
		String rptDate = String.valueOf(year)+(month < 10 ? "0"+ String.valueOf(month): String.valueOf(month))+(day < 10 ? "0"+ String.valueOf(day) : String.valueOf(day));
		WGuidedayrptKey key2 = new WGuidedayrptKey();
		key2.setGuideid(employee.getEmployeeid());
		key2.setRptdate(Integer.valueOf(rptDate));
		WGuidedayrpt wGuidedayrpt = iwGuideDayRptService.selectByPrimaryKey(key2);
		//获取门店日、周、月数据
		HashMap<String, Object>  storeDay= iwGuideDayRptService.storeData("W_GuideDayRpt", "RptDate", rptDate, employee.getDepartmentid());
		HashMap<String, Object>  storeWeek= iwGuideDayRptService.storeData("W_GuideWeekRpt", "RptWeek", rptWeek, employee.getDepartmentid());
		HashMap<String, Object>  storeMonth= iwGuideDayRptService.storeData("W_GuideMonthRpt", "RptMonth", rptMonth, employee.getDepartmentid());
		
		//达成率(以月为单位)
		WDeptmonthaimKey wDeptmonthaimKey  = new WDeptmonthaimKey();
		wDeptmonthaimKey.setDepartmentid(employee.getDepartmentid());
		wDeptmonthaimKey.setAimmonth(month);
		wDeptmonthaimKey.setAimyear(year);
		WDeptmonthaim wDeptmonthaim = iwDeptmonthaimService.selectByPrimaryKey(wDeptmonthaimKey);
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		//达成率
		String TotalSales = MapUtils.getString(storeMonth, "TotalSales","");
		String TotalOrder = MapUtils.getString(storeMonth, "TotalOrder","");
		String TotalNum = MapUtils.getString(storeMonth, "TotalNum","");
		if (null != wDeptmonthaim && null!=wDeptmonthaim.getSellaim() && StringUtils.isNotBlank(TotalSales)) {
			if (wDeptmonthaim.getSellaim().compareTo(BigDecimal.ZERO)!=0) {
				// finishRate is sales divided by the aim, rounded half-up to 4 places, then
				// multiplied by 10 twice. For example, 1500 against 2000 gives 0.7500 × 100 =
				// 75.0000. It is 0 with no aim row, a null or zero aim, or blank sales.
				BigDecimal finishRate = new BigDecimal(TotalSales)
						   .divide(wDeptmonthaim.getSellaim(),4,BigDecimal.ROUND_HALF_UP)
						   .multiply(BigDecimal.TEN)
						   .multiply(BigDecimal.TEN);
				map.put("finishRate", finishRate);
			}else {
				map.put("finishRate", 0);
			}
		}else {
			map.put("finishRate", 0);
		}
		//客单价
		if (StringUtils.isNotBlank(TotalSales) && StringUtils.isNotBlank(TotalOrder) 
				&& !Objects.equals(TotalOrder, "0")) {
			// Price per order is TotalSales / TotalOrder, rounded half-up to 2 places; for
			// example, 1000 / 3 = 333.33. It is 0 when either value is blank or TotalOrder is the
			// text "0".
			BigDecimal unitprice = new BigDecimal(TotalSales).divide(new BigDecimal(TotalOrder), 2, BigDecimal.ROUND_HALF_UP);
			map.put("unitprice", unitprice);
		}else {
			map.put("unitprice", 0);
		}
		//连带率
		if (StringUtils.isNotBlank(TotalNum) && StringUtils.isNotBlank(TotalOrder)
				&& !Objects.equals(TotalOrder, "0")) {
			// Items per order is TotalNum / TotalOrder with the same guards; for example, 7 / 3 =
			// 2.33.
			BigDecimal jointrate = new BigDecimal(TotalNum).divide(new BigDecimal(TotalOrder), 2, BigDecimal.ROUND_HALF_UP);
			map.put("jointrate", jointrate);
		}else {
			map.put("jointrate", 0);
		}
		map.put("weekrpt", wGuideweekrpt);
		map.put("monthrpt", wGuidemonthrpt);
		map.put("dayrpt", wGuidedayrpt);
		map.put("storeDay", storeDay);
		map.put("storeWeek", storeWeek);
		map.put("storeMonth", storeMonth);
		map.put("wDeptmonthaim", wDeptmonthaim);
		
		return new ModelAndView("guide/data",map);
	}
	@RequestMapping("/performancesDetail")
	public ModelAndView performancesDetail(HttpServletRequest request){
		// Chooses a detail view for personal or store figures. f "per" loads the guide's own day,
		// week and month reports, and any other f loads the store totals. g "p" renders datadetail
		// with a metric title and a period label, "v" renders the member view, and any other value
		// renders the money view. f and g are always required, and type and title are required for
		// g "p"; otherwise the request throws.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		String title = request.getParameter("title");
		String  type = request.getParameter("type");
		String f = request.getParameter("f");
		String g = request.getParameter("g");
		String  tipTipsTitle = "";
		//获取系统当前时间日期
		Calendar calendar = Calendar.getInstance();   
		int year = calendar.get(Calendar.YEAR); 
	    int month = calendar.get(Calendar.MONTH) + 1;
	    int day = calendar.get(Calendar.DATE);
	    int week = calendar.get(Calendar.WEEK_OF_YEAR);
	    String rptDate = String.valueOf(year)+(month < 10 ? "0"+ String.valueOf(month): String.valueOf(month))+(day < 10 ? "0"+ String.valueOf(day) : String.valueOf(day));
	    // Uses the same week-key rule as performances: the week-year followed by the zero-padded
	    // week.
	    String rptWeek = String.valueOf(calendar.getWeekYear())+ (week < 10 ? "0"+ String.valueOf(week): String.valueOf(week));
	    String rptMonth = String.valueOf(year)+(month < 10 ? "0"+ String.valueOf(month): String.valueOf(month));
		if(f.equals("per")){
			//获取导购日累计
			WGuidedayrptKey wGuidedayrptKey = new WGuidedayrptKey();
			wGuidedayrptKey.setGuideid(employee.getEmployeeid());
			wGuidedayrptKey.setRptdate(Integer.valueOf(rptDate));
			WGuidedayrpt wGuidedayrpt = iwGuideDayRptService.selectByPrimaryKey(wGuidedayrptKey);
			//获取导购周累计
			WGuideweekrptKey wGuideweekrptKey = new WGuideweekrptKey();
			wGuideweekrptKey.setGuideid(employee.getEmployeeid());
			wGuideweekrptKey.setRptweek(Integer.valueOf(rptWeek));
			WGuideweekrpt wGuideweekrpt = iwGuideWeekRptService.selectByPrimaryKey(wGuideweekrptKey);
			//获取导购月累计
			WGuidemonthrptKey key = new WGuidemonthrptKey();
			key.setGuideid(employee.getEmployeeid());
			key.setRptmonth(Integer.valueOf(rptMonth));
			WGuidemonthrpt wGuidemonthrpt = iwGuideMonthRptService.selectByPrimaryKey(key);
			map.put("weekrpt", wGuideweekrpt);
			map.put("monthrpt", wGuidemonthrpt);
			map.put("dayrpt", wGuidedayrpt);
		}else{
			//获取门店日、周、月数据
			HashMap<String, Object>  storeDay= iwGuideDayRptService.storeData("W_GuideDayRpt", "RptDate", rptDate, employee.getDepartmentid());
			HashMap<String, Object>  storeWeek= iwGuideDayRptService.storeData("W_GuideWeekRpt", "RptWeek", rptWeek, employee.getDepartmentid());
			HashMap<String, Object>  storeMonth= iwGuideDayRptService.storeData("W_GuideMonthRpt", "RptMonth", rptMonth, employee.getDepartmentid());
			map.put("storeDay", storeDay);
			map.put("storeWeek", storeWeek);
			map.put("storeMonth", storeMonth);
		}
		map.put("type", type);
		map.put("f", f);
		
	   if (g.equals("p")) {
		  // The period label comes from type ("week", "month", or daily for anything else), and
		  // the metric label comes from title. "orders" and "sales" get the same labels, and any
		  // unknown title falls through to the last label.
		  if(type.equals("week")){
			   tipTipsTitle = "\u672c\u5468"; 
		   }else if(type.equals("month")){
			   tipTipsTitle = "\u672c\u6708"; 	  
		   }else{
			   tipTipsTitle = "\u672c\u65e5";
		   }
		  if(title.equals("orders")){
			  tipTipsTitle +="\u4e1a\u7ee9(\u5143)";
			  title = "\u4e1a\u7ee9";
		  }else if(title.equals("sales")){
			  tipTipsTitle +="\u4e1a\u7ee9(\u5143)" ;
			  title = "\u4e1a\u7ee9";
		  }else if(title.equals("vips")){
			  tipTipsTitle +="\u65b0\u589e\u4f1a\u5458";
			  title = "\u65b0\u589e\u4f1a\u5458";
		  }else{
			  tipTipsTitle +="\u63d0\u6210(\u5143)";
			  title = "\u63d0\u6210";
		  }
		  map.put("title", title);
		  map.put("tipTipsTitle", tipTipsTitle);
		  return new ModelAndView("guide/datadetail",map);
	   }else if (g.equals("v")) {
		   return new ModelAndView("guide/guidevips",map);
	   }else{
		   return new ModelAndView("guide/guidemoney",map);
	   }
	}
	
	@RequestMapping("/loadingData")
	public @ResponseBody String loadingData(HttpServletRequest request){
		// Passes the page, type and f to the report source service, along with the session
		// employee's id, vipid and department, and returns its list as JSON.
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		String  pageNo = request.getParameter("pageNo");
		String  type = request.getParameter("type");
		String  f = request.getParameter("f");
		List<Object> list = iwReportSourceService.loadingData(pageNo,type,employee.getEmployeeid(),
				employee.getVipid(),f,employee.getDepartmentid());
		return JSON.toJSONString(list);
	}
	@RequestMapping("/loadingVips")
	public @ResponseBody String loadingVips(HttpServletRequest request){
		// The member list is personal when f is "per", because the employee id is passed.
		// Otherwise it covers the whole department, because an empty id is passed. A missing f
		// throws.
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		String  type = request.getParameter("type");
		String  pageNo = request.getParameter("pageNo");
		String f = request.getParameter("f");
		HashMap<String, Object> map = iEmployeeService.guideVips(pageNo,type,f.equals("per")?employee.getEmployeeid():"",employee.getDepartmentid());
		return JSON.toJSONString(map);
	}
	
	@RequestMapping("/loadingMoney")
	public @ResponseBody String loadingMoney(HttpServletRequest request){
		// Returns profit-share figures for the session employee's id and vipid, by page and type.
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		String  type = request.getParameter("type");
		String  pageNo = request.getParameter("pageNo");
		HashMap<String, Object> map = iwProfitsharService.guideMoney(pageNo,type,employee.getEmployeeid(),employee.getVipid());
		return JSON.toJSONString(map);
	}
	@RequestMapping("/returnorderlist")
	public ModelAndView returnorderlist(HttpServletRequest request){
		// A missing, empty or literal "null" sort becomes "all" before it reaches the view.
		String sort = request.getParameter("sort");
		String keywords = request.getParameter("keywords");
		sort = sort==null?"all":sort.equals("null")?"all":sort.equals("")?"all":sort;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("sort", sort);
		map.put("keywords", keywords);
		return new ModelAndView("guide/returnorderlist",map);
	}
	@RequestMapping("/returneddata")
	public @ResponseBody String returneddata(HttpServletRequest request){
		// A non-empty search is passed through Common.unescape before the query. pageNo must parse
		// as an integer.
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		String  pageNo = request.getParameter("pageNo");
		String  type = request.getParameter("sort");
		String  search = request.getParameter("search");
		search = search==null?"":search.equals("")?"":Common.unescape(search);
		List<Object> orders = iwReturnService.orders(employee.getEmployeeid(),Integer.valueOf(pageNo),type,search);
		return JSON.toJSONString(orders);
	}
	
	
	/*
	 * 更改任务完成状态
	 * */
	@RequestMapping("/changeTaskstatus")
	public @ResponseBody  JsonMessage changeTaskstatus(HttpServletRequest request){
		// Changes the status of one assignment, keyed by taskempid. In a generated selective
		// update, every non-null field except the key is written, so the task id and the session
		// employee id are also written rather than used as conditions. The returned row count is
		// not checked, so code "1" comes back whether or not a row matched.
		JsonMessage jsonMessage = new JsonMessage();
		try {
			Employee employee = (Employee)request.getSession().getAttribute("employee");
			String status = request.getParameter("status");
			String taskid = request.getParameter("taskid");
			String taskempid = request.getParameter("taskempid");
			WTaskemp wTaskemp = new WTaskemp();
			wTaskemp.setTaskid(Integer.parseInt(taskid));
			wTaskemp.setEmployeeid(employee.getEmployeeid());
			wTaskemp.setTaskempid(Integer.parseInt(taskempid));
			wTaskemp.setStatus(Byte.valueOf(status));
			wTaskempMapper.updateByPrimaryKeySelective(wTaskemp);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("\u66f4\u65b0\u6210\u529f\uff01");
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("\u66f4\u6539\u5931\u8d25\uff01");
		}
		return jsonMessage;
	}
	
	@RequestMapping("/returnorderdetail")
	public ModelAndView orderdetail(HttpServletRequest request){
		// returnid must contain "_", and the part before it is the return id; for example, "R1_2"
		// gives "R1". Without "_", indexOf returns -1 and substring throws. The return header map
		// is reused as the view model, with the detail rows and the member added.
		String vipid = request.getParameter("vipid");
		String returnid = request.getParameter("returnid");
		Vip vip = iVipSevice.selectByPrimaryKey(vipid);
		int index = returnid.indexOf("_");
		String  rid = returnid.substring(0,index);
		HashMap<String, Object> returned = iwReturnService.SelecteReturned(rid);
		HashMap<String, Object> returndtl = iwReturnService.returndtl(rid);
		returned.put("returndtl", returndtl.get("returndtl"));
		returned.put("customer", vip);
		return new ModelAndView("guide/returnorderdtl",returned);
	}
	
	/*
	 * 转义SQL字符串字面量中的单引号
	 * */
	private static String escapeSql(String value){
		// Doubles each single quote so a value fits inside a quoted SQL string literal: a'b
		// becomes a''b. Null stays null. LIKE wildcards and other characters are left as they are.
		return value==null?null:value.replace("'", "''");
	}
	
}
