package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IRegentService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.IProcedureDao;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WChatMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGrouplabel;
import com.telmedor.ws.data.entity.WGrouplabeldtlKey;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WOfficialreply;
import com.telmedor.ws.service.IAliService;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDOrdersService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWGiftCardService;
import com.telmedor.ws.service.IWGiftcardvipService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.IWGrouplabelService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWInterfaceoutService;
import com.telmedor.ws.service.IWLabelService;
import com.telmedor.ws.service.IWMapService;
import com.telmedor.ws.service.IWOfficialreplyService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWTicketgoodsService;
import com.telmedor.ws.service.IWVipLabelService;
import com.telmedor.ws.service.IWVipPhotoDtlService;
import com.telmedor.ws.service.IWVipPhotoService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.IW_GroupLabelDtlService;
import com.telmedor.ws.service.IWechatService;
import com.telmedor.ws.service.impl.VipService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.service.impl.posSalesService;
import com.telmedor.ws.util.PagingView;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Sales centre controller. It declares the injected services and mappers, and holds
 * request handlers for guides, VIP lists, allocation and group labels.
 */
@Controller
@RequestMapping("/salescenter")
public class SalesCenterController {

	@Autowired
	IProcedureDao procedureDao;

	@Autowired
	IWConfigService iwConfigService;

	@Autowired
	EmployeeMapper employeeMapper;

	@Autowired
	IWGuideService iwGuideService;

	@Autowired
	IDepartmentService iDepartmentService;

	@Autowired
	IWMapService iwMapService;

	@Autowired
	IEmployeeService iEmployeeService;

	@Autowired
	WChatMapper wChatMapper;

	@Autowired
	WechatService wechatService;

	@Autowired
	IWLabelService iwLabelService;

	@Autowired
	IVipSevice iVipSevice;

	@Autowired
	IWVipLabelService iwVipLabelService;

	@Autowired
	IWDistributerService iwDistributerService;

	@Autowired
	IWVipPhotoService iwVipPhotoService;
	
	@Autowired
	IWVipPhotoDtlService iwVipPhotoDtlService;

	@Autowired
	IWVipTicketService iwVipTicketService;

	@Autowired
	IWTicketService iwTicketService;

	@Autowired
	IWTicketDeptService iwTicketDeptService;

	@Autowired
	IWTicketgoodsService iwTicketgoodsService;

	@Autowired
	posSalesService posSalesService;

	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;

	@Autowired
	IRegentService iRegentService;

	@Autowired
	SysLogMapper sysLogMapper;

	@Autowired
	IWGiftCardService iwGiftCardService;
	
	@Autowired
	IWGiftcardvipService iwGiftcardvipService;
	
	@Autowired
	IWechatService iWechatService;
	
	@Autowired
	VipService vipService;
	
	@Autowired
	IAliService iAliService;
	
	@Autowired
	BaisonApiService baisonApiService;
	
	@Autowired
	IRegentApiService iRegentApiService;
	
	@Autowired
	IMyRegentApiService iMyRegentApiService;
	
	@Autowired
	IW_GroupLabelDtlService iw_GroupLabelDtlService;
	
	@Autowired
    IWGrouplabelService iwGrouplabelService;
	
	@Autowired
	IWGoodsService iwGoodsService;
	
	@Autowired
	IBaseService iBaseService;
	
	@Autowired
	IWInterfaceoutService iWInterfaceoutService;
	
	@Autowired
	IZhxApiService iZhxApiService;
	
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	
	@Autowired
	IWDOrdersService iWdordersService;
	
	@Autowired
	IWOfficialreplyService iWOfficialReplyService;
	
	/**
	 * 导购详情
	 * 
	 * @return
	 */
	@RequestMapping("/guidemanager")
	public ModelAndView guidemanager(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		HashMap<String, Object> map = new HashMap<String, Object>();

		Employee employee = (Employee) request.getSession().getAttribute("employee");
		employee = iEmployeeService.selectByPrimaryKey(employee.getEmployeeid());

		if (employee.getZw().equalsIgnoreCase("店员")) {
			return new ModelAndView("redirect:/guidecenter/guidetask.html");
		}

		String sort = request.getParameter("sort");

		String subsort = request.getParameter("subsort");

		String birthsort = request.getParameter("birthsort");

		// 搜索的内容
		String keyword = request.getParameter("keyword");

		try {
			if (keyword == null || "".equals(keyword)) {
				keyword = "";

			} else {
				if (keyword.equals(new String(keyword.getBytes("iso8859-1"), "iso8859-1"))) {
					keyword = new String(keyword.getBytes("ISO-8859-1"), "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		map.put("districtmanagerflag", employee.getDistrictmanagerflag());
		map.put("employeeid", employee.getEmployeeid());
		map.put("keyword", keyword);
		map.put("sort", sort);
		map.put("subsort", subsort);
		map.put("birthsort", birthsort);

	    WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 66);
		//聊天地址
		if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
			map.put("chaturl", wConfig.getItemvalue());
		}

		return new ModelAndView("guide/guidemanager", map);
	}

	/**
	 * 会员管理页面
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/vipmanage")
	public ModelAndView vipmanage(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		HashMap<String, Object> map = new HashMap<String, Object>();

		String isguidemanager = request.getParameter("isguidemanager");

		String p_guideid = request.getParameter("p_guideid");

		map.put("isguidemanager", isguidemanager);
		map.put("p_guideid", p_guideid);

		Employee employee = new Employee();

		String guideid = request.getParameter("guideid");
		if (guideid == null || "".equals(guideid.trim())) {
			employee = (Employee) request.getSession().getAttribute("employee");
		} else {
			employee = iEmployeeService.selectByPrimaryKey(guideid);
		}

		String sort = request.getParameter("sort");

		String subsort = request.getParameter("subsort");

		String birthsort = request.getParameter("birthsort");

		// 搜索的内容
		String keyword = request.getParameter("keyword");

		try {
			if (keyword == null || "".equals(keyword)) {
				keyword = "";

			} else {
				if (keyword.equals(new String(keyword.getBytes("iso8859-1"), "iso8859-1"))) {
					keyword = new String(keyword.getBytes("ISO-8859-1"), "UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		map.put("employeeid", employee.getEmployeeid());
		map.put("keyword", keyword);
		map.put("sort", sort);
		map.put("sort", sort);
		map.put("subsort", subsort);
		map.put("birthsort", birthsort);

		WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 66);
		//聊天地址
		if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
			map.put("chaturl", wConfig.getItemvalue());
		}
		
		//系统回复短语
		List<WOfficialreply> wOfficialreplies=iWOfficialReplyService.selectByExample(null);
		map.put("phrase", wOfficialreplies);
		
		return new ModelAndView("guide/vipmanage", map);
	}



	/**
	 * 分页获取所有导购
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/guideallguides")
	@ResponseBody
	public String guideallguides(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		HashMap<String, Object> map = new HashMap<String, Object>();

		String employeeid = request.getParameter("employeeid");

		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		String sort_dec = request.getParameter("sort_dec");
		PagingView page2 = new PagingView(pageNo);

		Map<String, Object> guides = iwGuideService.guideallguides(employeeid, sort_dec, page, "all");
		List<LinkedHashMap<String, Object>> guideslist = (List<LinkedHashMap<String, Object>>) guides.get("list");
		map.put("guideslist", guideslist);

		map.put("page", page);
		return JSON.toJSONString(map);
	}

	/**
	 * 进入导购移交界面
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/allocatingvips")
	public ModelAndView allocatingvips(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		// employeeid 总监or店长的id
		String employeeid = request.getParameter("employeeid");
		// 要移交的导购id
		String guideid = request.getParameter("guideid");
		// 分配的类型 主会员(member) 正式（formal） 临时(temporary)
		String allocatingtype = request.getParameter("allocatingtype");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("employeeid", employeeid);
		map.put("guideid", guideid);
		map.put("allocatingtype", allocatingtype);

		return new ModelAndView("guide/allocatingvips", map);
	}

	/**
	 * 页面滚动刷新获取数据
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/vipslist")
	@ResponseBody
	public String vipslist(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		// 被分配的导购id
		String employeeid = request.getParameter("employeeid");

		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(100);

		// 分配的类型 主会员(member) 正式（formal） 临时(temporary)
		String allocatingtype = request.getParameter("allocatingtype");

		List<LinkedHashMap<String, Object>> record = iwGuideService.vipslist(employeeid, page, allocatingtype.trim());

		List<Object> list = new ArrayList<Object>();

		list.add(record);
		list.add(page);

		return JSON.toJSONString(list);
	}

	/**
	 * 进入导购分配界面
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/allocating")
	public ModelAndView allocating(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		String employeeid = request.getParameter("employeeid");
		String guideid = request.getParameter("guideid");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("employeeid", employeeid);
		map.put("guideid", guideid);
		return new ModelAndView("guide/allocating", map);
	}

	/**
	 * 修改会员的所属导购
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/changeguide")
	@ResponseBody
	public JsonMessage changeguide(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		JsonMessage jsonMessage = new JsonMessage();

		try {
			// 要分配的导购id
			String selectguideid = request.getParameter("selectguideid");

			// 被分配的导购id
			String changeguideid = request.getParameter("changeguideid");

			// 依次拿到要修改导购的guideid
			String selectvipid = request.getParameter("selectvipid");

			iwGuideService.allocating(selectguideid, changeguideid, selectvipid);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("分配成功！");
		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());

		}

		return jsonMessage;
	}

	/**
	 * 离职
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/guideresign")
	@ResponseBody
	public JsonMessage guideresign(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		JsonMessage jsonMessage = new JsonMessage();

		try {
			String guideid = request.getParameter("guideid");

			Employee employee = employeeMapper.selectByPrimaryKey(guideid);

			employee.setStopflag(true);
			employee.setDepartmentid(null);
			employee.setDepartment(null);
			employeeMapper.updateByPrimaryKey(employee);

			WGuideExample wGuideExample = new WGuideExample();
			wGuideExample.createCriteria().andEmployeeidEqualTo(employee.getEmployeeid());
			List<WGuide> wGuides = iwGuideService.selectByExample(wGuideExample);

			for (WGuide wGuide : wGuides) {
				iwGuideService.deleteByPrimaryKey(wGuide);
			}

			jsonMessage.setCode("1");
			jsonMessage.setMessage("离职成功！");
		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
		}

		return jsonMessage;

	}

	@RequestMapping("/guideallvips")
	@ResponseBody
	public String guideallvips(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		HashMap<String, Object> map = new HashMap<String, Object>();

		String employeeid = request.getParameter("employeeid");

		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		String keyword = request.getParameter("keyword");
		String sort_dec = request.getParameter("sort_dec");
		PagingView page1 = new PagingView(pageNo);
		page1.setPageSize(999999999);
		// 当前页的会员
		Map<String, Object> vips = iwGuideService.guideallvips(employeeid, keyword, sort_dec, page);

		// 不分页查询，用于统计会员总数
		Map<String, Object> vips1 = iwGuideService.guideallvips(employeeid, keyword, sort_dec, page1);

		List<LinkedHashMap<String, Object>> viplist1 = (List<LinkedHashMap<String, Object>>) vips1.get("list");

		List<LinkedHashMap<String, Object>> viplist = (List<LinkedHashMap<String, Object>>) vips.get("list");
		System.out.println(viplist1.size());
		map.put("viplist", viplist);
		map.put("page", page);
		map.put("membersum", viplist1.size());

		return JSON.toJSONString(map);
	}

	/**
	 * 导购的会员列表
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/allvips")
	@ResponseBody
	public String allvips(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		HashMap<String, Object> map = new HashMap<String, Object>();

		String employeeid = request.getParameter("employeeid");

		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		String keyword = request.getParameter("keyword");

		String sort_dec = request.getParameter("sort_dec");

		Map<String, Object> vips = iwGuideService.guidevips(employeeid, keyword, sort_dec, page);
		List<LinkedHashMap<String, Object>> viplist = (List<LinkedHashMap<String, Object>>) vips.get("list");
		map.put("viplist", viplist);
		map.put("page", page);
		map.put("viplistsize", viplist.size());

		return JSON.toJSONString(map);
	}

	/**
	 * 所有标签
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/vipslable")
	@ResponseBody
	public String vipslable(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		HashMap<String, Object> map = new HashMap<String, Object>();

		String employeeid = request.getParameter("employeeid");

		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		Map<String, Object> vips = iwGuideService.vipslabel(employeeid, page);
		List<LinkedHashMap<String, Object>> viplabels = (List<LinkedHashMap<String, Object>>) vips.get("list");

		map.put("viplabels", viplabels);
		map.put("page", page);

		return JSON.toJSONString(map);
	}

	/**
	 * 删除组过标签
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/vipsdelgroup")
	@ResponseBody
	public String vipsdelgroup(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		String result = "fail";
		try {
			String guideid = request.getParameter("guideid");
			iwGrouplabelService.deleteByPrimaryKey(Integer.parseInt(guideid));

			result = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	


	/**
	 * 修改组过标签
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/vipsupdategroup")
	@ResponseBody
	public String vipsupdategroup(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		String result = "fail";
		// 组名
		String groupname = request.getParameter("groupname");
		// 组过标签id
		String grouplabelid = request.getParameter("grouplabelid");
		// 获得组id
		Integer gid = Integer.parseInt(grouplabelid);
		WGrouplabel wGrouplabel = iwGrouplabelService.selectByPrimaryKey(gid);
		wGrouplabel.setModified(new Date());
		wGrouplabel.setGrouplabelname(groupname);
		try {
			iwGrouplabelService.updateByPrimaryKey(wGrouplabel);
			result = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除组过标签 里面的标签
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/vipsdelallgrouplabel")
	@ResponseBody
	public String vipsdelallgrouplabel(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		String result = "fail";
		
		String groupid = request.getParameter("groupid");
		String json = request.getParameter("json");
		Integer gid = Integer.parseInt(groupid);
		JSONObject jsonObject = JSONObject.fromObject(json);
		JSONArray jsonArray = jsonObject.getJSONArray("json");
		for(int i = 0 ;i<jsonArray.size();i++){
			JSONObject jsonobj = jsonArray.getJSONObject(i);
			String id = jsonobj.get("labelid").toString();
			int labelid = Integer.parseInt(id);
			WGrouplabeldtlKey wGrouplabeldtlKey = new WGrouplabeldtlKey();
			wGrouplabeldtlKey.setGrouplabelid(gid);
			wGrouplabeldtlKey.setLabelid(labelid);
			iw_GroupLabelDtlService.deleteByLabelIDandGroupLabelID(wGrouplabeldtlKey);
			result = "success";
		}
		return result;
	}

	/**
	 * 删除组过标签 里面的标签(单个)
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/vipsdelgrouplabel")
	@ResponseBody
	public String vipsdelgrouplabel(HttpServletRequest request, HttpServletResponse response) {

		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		String result = "fail";
		// 组id
		String groupid = request.getParameter("groupid");
		String labelid = request.getParameter("labelid");

		Integer gid = Integer.parseInt(groupid);
		Integer lid = Integer.parseInt(labelid);
		WGrouplabeldtlKey key = new WGrouplabeldtlKey();
		try {
			key.setLabelid(lid);
			key.setGrouplabelid(gid);
			iw_GroupLabelDtlService.deleteByLabelIDandGroupLabelID(key);
			result = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
