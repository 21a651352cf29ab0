package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.IProcedureDao;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGrouplabel;
import com.telmedor.ws.data.entity.WGrouplabeldtlKey;
import com.telmedor.ws.data.entity.WLabel;
import com.telmedor.ws.data.entity.WLabelExample;
import com.telmedor.ws.data.entity.WOfficialreply;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGrouplabelService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWLabelService;
import com.telmedor.ws.service.IWOfficialreplyService;
import com.telmedor.ws.service.IW_GroupLabelDtlService;
import com.telmedor.ws.util.PagingView;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/salescenter")
public class SalesCenterController{
	@Autowired
	IProcedureDao  procedureDao;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IWGuideService  iwGuideService;
	@Autowired
	IEmployeeService  iEmployeeService;
	@Autowired
	IWLabelService iwLabelService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	IW_GroupLabelDtlService iw_GroupLabelDtlService;
	@Autowired
	IWGrouplabelService iwGrouplabelService;
	@Autowired
	IBaseService iBaseService;
	@Autowired
	IWOfficialreplyService iWOfficialReplyService;
	@RequestMapping("/vipsaddgroup")
	@ResponseBody
	public int vipsaddgroup(HttpServletRequest request,HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
		int result=0;
		try{
			String employeeid = request.getParameter("employeeid");
			String groupid=request.getParameter("groupid");
			String labelid = request.getParameter("labelid");
			String groupname = request.getParameter("groupname");
			Integer lid = Integer.parseInt(labelid);
			WGrouplabeldtlKey key = new WGrouplabeldtlKey();
		    WGrouplabel wGrouplabel = new WGrouplabel();
		    Integer gid = Integer.parseInt(groupid);
			if(gid>0){
		       key.setGrouplabelid(gid);
		       key.setLabelid(lid);
			   iw_GroupLabelDtlService.insert(key);
			   result=gid;
		     }else{
			  String id = procedureDao.generateTableID("W_GroupLabel", "GroupLabelID");
			  wGrouplabel.setCreated(new Date());
			  wGrouplabel.setGrouplabelname(groupname);
			  wGrouplabel.setModified(new Date());
			  wGrouplabel.setEmployeeid(employeeid);
			  wGrouplabel.setGrouplabelid(Integer.parseInt(id));
			  int i = iwGrouplabelService.insert(wGrouplabel);
			  if(i>0){
			      key.setGrouplabelid(wGrouplabel.getGrouplabelid());
				  key.setLabelid(lid);
				  iw_GroupLabelDtlService.insert(key);
				  result=Integer.parseInt(id);
			  }
		  } 
		}catch(Exception e){
			e.printStackTrace();
		}
	return result;}
	/*
	 * RFM微粒分类,关怀分类,会员类型
	 * */
	@RequestMapping("/vipclassify")
	@ResponseBody
	public String vipclassify(HttpServletRequest request,HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
		HashMap<String,Object> map = new HashMap<String,Object>();
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		/*查询会员类型*/
		ViptypeExample example = new ViptypeExample();
		example.createCriteria().andViptypeidNotEqualTo("-111");
		List<Viptype> viptypes = iBaseService.selectByExample(example,ViptypeMapper.class,"selectByExample");
		/*查询rfm微粒*/
		WLabelExample example1 = new WLabelExample();
		example1.createCriteria().andLabeltypeEqualTo((byte)3);	/*RFM微粒*/
		example1.setOrderByClause(" ShowIndex asc");
		List<WLabel> rfms = iwLabelService.selectByExample(example1);
		
		/*查询关怀分类*/
		WLabelExample example2 = new WLabelExample();
		example2.createCriteria().andLabeltypeEqualTo((byte)10);	/*关怀分类标签*/
		example2.setOrderByClause(" ShowIndex asc");
		List<WLabel> atvs = iwLabelService.selectByExample(example2);
		map.put("viptypes",viptypes);
		map.put("rfms",rfms);
		map.put("atvs",atvs);
		map.put("page",page);
		return JSON.toJSONString(map);
	}
	/*查询会员分组,参数:雇员id*/
	@RequestMapping("/vipsgroup")
	@ResponseBody
	public String vipsgroup(HttpServletRequest request,HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
		HashMap<String,Object> map = new HashMap<String,Object>();
		String employeeid = request.getParameter("employeeid");
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		String groupid=request.getParameter("groupid");
		iwGuideService.vipsgroup(employeeid, page);
		List<LinkedHashMap<String, Object>> groups   = iwLabelService.selectlabel((byte)3);
		List<LinkedHashMap<String, Object>> goods    = iwLabelService.selectlabel((byte)2); 
		List<LinkedHashMap<String, Object>> bodys    = iwLabelService.selectlabel((byte)1);
		List<LinkedHashMap<String, Object>> shops    = iwLabelService.selectlabel((byte)4); 
		List<LinkedHashMap<String, Object>> works = iwLabelService.selectlabel((byte)5);
		List<LinkedHashMap<String, Object>> familys = iwLabelService.selectlabel((byte)6);
		List<LinkedHashMap<String, Object>> hobbys = iwLabelService.selectlabel((byte)7);
		List<WGrouplabeldtlKey> equals = null;
		if(groupid!=null && !groupid.equals("")){
			 equals = iw_GroupLabelDtlService.selectEqualLabelID(Integer.parseInt(groupid));
			 map.put("equals",equals);
		}
		List<WGrouplabeldtlKey> vipgroups = iw_GroupLabelDtlService.selectByEmployeeId(employeeid);
		map.put("shops",shops);
		map.put("groups",groups);
		map.put("goods",goods);
		map.put("bodys",bodys);
		map.put("vipgroups",vipgroups);
		map.put("page",page);
		map.put("works", works);
		map.put("familys", familys);
		map.put("hobbys", hobbys);
		return JSON.toJSONString(map);
	}
	@RequestMapping("/vipsbirth")
	@ResponseBody
	public String vipsbirth(HttpServletRequest request,HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
		HashMap<String,Object> map = new HashMap<String,Object>();
		String employeeid = request.getParameter("employeeid");
		String birthsort = request.getParameter("birthsort");
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(20);
		Map<String,Object> vips = iwGuideService.vipsbirth(employeeid,birthsort,page);
		List<LinkedHashMap<String,Object>> vipbirth = (List<LinkedHashMap<String,Object>>)vips.get("list");
		
		map.put("vipbirth", vipbirth);
		map.put("page", page);
		map.put("vipbirthsize", vipbirth.size());
		return JSON.toJSONString(map);
	}
	@RequestMapping("/vipconsult")
	@ResponseBody
	public String vipconsult (HttpServletRequest request,HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
		HashMap<String,Object> map = new HashMap<String,Object>();
		try {
			String employeeid = request.getParameter("employeeid");
			String keyword = request.getParameter("keyword");
			int pageNo = Integer.valueOf(request.getParameter("pageNo"));
			PagingView page = new PagingView(pageNo);
			page.setPageSize(20);
			MultipleDataSource.setDataSourceKey("dataSource2");
			Map<String,Object> consultation = iwGuideService.vipsconsult(employeeid, keyword, "","", page);
			MultipleDataSource.setDataSourceKey("dataSource");
			List<LinkedHashMap<String,Object>> consultlist = (List<LinkedHashMap<String,Object>>)consultation.get("list");
			//收集会话中的VIPID,再查询照片和昵称
			String vipidlist = "";
			for(int i=0;i<consultlist.size();i++){
				vipidlist += ",'"+consultlist.get(i).get("VIPID").toString()+"'";
			}
			if(vipidlist!=null && !"".equals(vipidlist)){
				vipidlist = vipidlist.substring(1,vipidlist.length());
				Map<String,Object> vipdata = iwGuideService.vipsconsult(employeeid, keyword, "photo", vipidlist, page);
				List<LinkedHashMap<String,Object>> viplist = (List<LinkedHashMap<String,Object>>)vipdata.get("list");
				for (int i = consultlist.size() - 1; i > -1; i--) {
					boolean delflag = true;
					for (int j = 0; j < viplist.size(); j++) {
						if(consultlist.get(i).get("VIPID").equals(viplist.get(j).get("VIPID"))){
							consultlist.get(i).put("PhotoUrl", viplist.get(j).get("PhotoUrl") == null ? "" : viplist.get(j).get("PhotoUrl"));
							consultlist.get(i).put("VIP", viplist.get(j).get("VIP") == null ? "" : viplist.get(j).get("VIP"));
							delflag = false;
							break;
						}
					}
					if(delflag){
						consultlist.remove(i);
					}
				}
			} 
			
			map.put("consultlist", consultlist);
			map.put("page", page);
		} catch (Exception e) {
			MultipleDataSource.setDataSourceKey("dataSource");
		}
		return JSON.toJSONString(map);
	}
	@RequestMapping("/chat_text")
	public ModelAndView chat_text (HttpServletRequest request,HttpServletResponse response){
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
		HashMap<String,Object> map = new HashMap<String,Object>();
		String employeeid = request.getParameter("employeeid");
		String vipid = request.getParameter("vipid");
		String type = request.getParameter("type");
		String typeid = request.getParameter("typeid");
		String rfmid = request.getParameter("rfmid");
		String subsort = request.getParameter("subsort");
		String birthsort = request.getParameter("birthsort");
		String sort = request.getParameter("sort");
		String subtype = request.getParameter("subtype");
		String keyword = request.getParameter("keyword");
		if(!vipid.equals("undefined")){
			Vip vip = iVipSevice.selectByPrimaryKey(vipid);
			map.put("type", type);
			Employee employee = iEmployeeService.findEmployeeById(employeeid);
			map.put("employeeid", employee.getEmployeeid());
			map.put("ename", employee.getName());
			map.put("vipid",vipid);
			map.put("vipnick",vip.getVip());
			map.put("employeeid",employeeid);
			map.put("keyword",keyword);
			map.put("typeid",typeid);
			map.put("subtype",subtype);
			map.put("subsort",subsort);
			map.put("rfmid",rfmid);
			map.put("birthsort",birthsort);
			return new ModelAndView("guide/chattext",map);
		}else{
			try {
				if(keyword!=null && !"".equals(keyword)){
					keyword = new String(keyword.getBytes("ISO-8859-1"),"UTF-8");
				}else{
					keyword="";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			map.put("employeeid",employeeid);
			map.put("keyword",keyword);
			map.put("sort",sort);
			map.put("subsort",subsort);
			map.put("birthsort",birthsort);
		}
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)66);
		 if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
			 map.put("chaturl", wConfig.getItemvalue());
		 }
		return new ModelAndView("guide/vipmanage",map);
	}
	
	@RequestMapping("/labelinvip")
	public ModelAndView labelinvip(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
        HashMap<String,Object> map = new HashMap<String,Object>();
        Employee employee = (Employee)request.getSession().getAttribute("employee");
        String type=request.getParameter("type");
		String showtype=request.getParameter("showtype");
		String labelid =request.getParameter("labelid");
		String subsort = request.getParameter("subsort");
		String keyword = request.getParameter("keyword");
		String labelname="";
		String birthtype = request.getParameter("birthtype");
		String registertype = request.getParameter("registertype");
		String unconsumedtype = request.getParameter("unconsumedtype");
		String feedbacktype = request.getParameter("feedbacktype");
		if(showtype!=null){
			labelname= request.getParameter("labelname");
			map.put("showtype", showtype);
		}else{
			 try {
				 if(keyword!=null && !"".equals(keyword)){
					 keyword = new String(keyword.getBytes("ISO-8859-1"),"UTF-8");
				 }else{
					 keyword="";
				 }
				WGrouplabel wGrouplabel = iwGrouplabelService.selectByPrimaryKey(Integer.parseInt(labelid));
				labelname = wGrouplabel.getGrouplabelname();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	     List<WOfficialreply>  wOfficialreplies = 	iWOfficialReplyService.selectByExample(null);
	     map.put("phrase", wOfficialreplies);
	     map.put("type",type);
		 map.put("keyword",keyword);
		 map.put("labelid",labelid);
		 map.put("subsort",subsort);
		 map.put("employeeid", employee.getEmployeeid());
		 map.put("labelname", labelname);
		 map.put("birthtype", birthtype);
		 map.put("unconsumedtype", unconsumedtype);
		 map.put("feedbacktype",feedbacktype);
		 map.put("registertype", registertype);
		return new ModelAndView("guide/labelinvip",map);
	}

	@RequestMapping("/viptypeclassify")
	public ModelAndView viptypeclassify(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
        HashMap<String,Object> map = new HashMap<String,Object>();
        Employee employee = (Employee)request.getSession().getAttribute("employee");
        String type=request.getParameter("type");
		String viptypeid =request.getParameter("viptypeid");
		String labelid = request.getParameter("labelid");
		String rfmid = request.getParameter("rfmid");
		String atvid = request.getParameter("atvid");
		String subsort = request.getParameter("subsort");
		String keyword = request.getParameter("keyword");
		String typename="";
		try {
			 if(keyword!=null && !"".equals(keyword)){
				 keyword = new String(keyword.getBytes("ISO-8859-1"),"UTF-8");
			 }else{
				 keyword="";
			 }
			 if(type.equalsIgnoreCase("classify") ){
				 ViptypeExample example = new ViptypeExample();
				 example.createCriteria().andViptypeidEqualTo(viptypeid);
				 List<Viptype> temp =(List<Viptype>) iBaseService.selectByExample(example,ViptypeMapper.class,"selectByExample");
				 Viptype viptype=temp.get(0);
				 typename=viptype.getViptype();
			}else if(type.equalsIgnoreCase("atv")){//关怀分类
				WLabelExample example2 = new WLabelExample();
				example2.createCriteria().andLabeltypeEqualTo((byte)10).andLabelidEqualTo(Integer.parseInt(atvid));
				example2.setOrderByClause(" ShowIndex asc");
				List<WLabel> labels = iwLabelService.selectByExample(example2);
				WLabel wLabel=labels.get(0);
				typename=wLabel.getLabelname(); 
			}else{//RFM
				WLabelExample example1 = new WLabelExample();
				example1.createCriteria().andLabeltypeEqualTo((byte)3).andLabelidEqualTo(Integer.parseInt(rfmid));
				example1.setOrderByClause(" ShowIndex asc");
				List<WLabel> labels = iwLabelService.selectByExample(example1);
				WLabel wLabel=labels.get(0);
				typename=wLabel.getLabelname(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	     List<WOfficialreply>  wOfficialreplies = 	iWOfficialReplyService.selectByExample(null);
	     map.put("phrase", wOfficialreplies);
	     map.put("rfmid", rfmid);
	     map.put("atvid", atvid);
		 map.put("labelid",labelid);
		 map.put("type",type);
		 map.put("labelname", typename);
		 map.put("viptypeid", viptypeid);
		 map.put("employeeid", employee.getEmployeeid());
		 map.put("keyword",keyword);
		 map.put("subsort",subsort);
		return new ModelAndView("guide/labelinvip",map);
	}
	@RequestMapping("/labelvips")
	@ResponseBody
	public String labelvips(HttpServletRequest request,HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-store");
        response.setHeader("Expires", "0");
		HashMap<String,Object> map = new HashMap<String,Object>();
		Employee employee = (Employee)request.getSession().getAttribute("employee");
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		PagingView page = new PagingView(pageNo);
		page.setPageSize(5);
		String rfmid = request.getParameter("rfmid");
		String atvid = request.getParameter("atvid");
		String keyword = request.getParameter("keyword");
		String labelid  = request.getParameter("labelid");
		String sort_dec = request.getParameter("sort_dec");
		String viptypeid = request.getParameter("viptypeid");
		String showtype = request.getParameter("showtype");
		String birthtype = request.getParameter("birthtype");
		String unconsumedtype = request.getParameter("unconsumedtype");
		String feedbacktype = request.getParameter("feedbacktype");
		String registertype = request.getParameter("registertype");
		if(showtype.equals("")){
			if(!viptypeid.equals(null)&&!viptypeid.equals("")&&!"".equals(viptypeid)){
				Map<String,Object> vips = iwGuideService.viptypevips(employee.getEmployeeid(), viptypeid, keyword,sort_dec, page);
				List<LinkedHashMap<String,Object>> viplist = (List<LinkedHashMap<String,Object>>)vips.get("list");
				map.put("viplist", viplist);
				map.put("page", page);
				map.put("viplistsize", viplist.size());
			}else{
				if(!rfmid.equals(null) &&!rfmid.equals("")&&!"".equals(rfmid)){
					Map<String,Object> vips = iwGuideService.rfmvips(employee.getEmployeeid(), rfmid, keyword,sort_dec, page);
					List<LinkedHashMap<String,Object>> viplist = (List<LinkedHashMap<String,Object>>)vips.get("list");
					map.put("viplist", viplist);
					map.put("page", page);
					map.put("viplistsize", viplist.size());
				}else if(!atvid.equals(null)&&!atvid.equals("")&&!"".equals(atvid)){
					Map<String,Object> vips = iwGuideService.atvvips(employee.getEmployeeid(), atvid, keyword,sort_dec, page);
					List<LinkedHashMap<String,Object>> viplist = (List<LinkedHashMap<String,Object>>)vips.get("list");
					map.put("viplist", viplist);
					map.put("page", page);
					map.put("viplistsize", viplist.size());
				}else{
					Map<String,Object> vips= iwGuideService.labelvips(employee.getEmployeeid(),  labelid,keyword, sort_dec, page);
					List<LinkedHashMap<String,Object>> viplist = (List<LinkedHashMap<String,Object>>)vips.get("list");
					map.put("viplist", viplist);
					map.put("viplistsize", viplist.size());
					map.put("page", page);
				}
			}
		}else if(showtype.equals("vipbirth")){
			Map<String,Object> vips = iwGuideService.vipsbirth(employee.getEmployeeid(),birthtype,page);
			List<LinkedHashMap<String,Object>> vipbirth = (List<LinkedHashMap<String,Object>>)vips.get("list");
			map.put("viplist", vipbirth);
			map.put("page", page);
			map.put("viplistsize", vipbirth.size());
		}else if(showtype.equals("vipregister")){
			Map<String,Object> vips = iwGuideService.vipsregister(employee.getEmployeeid(),registertype,page);
			List<LinkedHashMap<String,Object>> register = (List<LinkedHashMap<String,Object>>)vips.get("list");
			map.put("viplist", register);
			map.put("page", page);
			map.put("viplistsize", register.size());
		}else if(showtype.equals("serviceaftervip")){
			Map<String,Object> vips = iwGuideService.guidevips(employee.getEmployeeid(),feedbacktype,page,"serviceaftervip");
			List<LinkedHashMap<String,Object>> feedback = (List<LinkedHashMap<String,Object>>)vips.get("list");
			map.put("viplist", feedback);
			map.put("page", page);
			map.put("viplistsize", feedback.size());
		}else if(showtype.equals("vipunconsumed")){
			Map<String,Object> vips = iwGuideService.guidevips(employee.getEmployeeid(),unconsumedtype,page,"unconsumed");
			List<LinkedHashMap<String,Object>> unconsumed = (List<LinkedHashMap<String,Object>>)vips.get("list");
			map.put("viplist", unconsumed);
			map.put("page", page);
			map.put("viplistsize", unconsumed.size());
		}
		return JSON.toJSONString(map);
	}
}
