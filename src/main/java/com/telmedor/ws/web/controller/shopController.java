package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WGoodstype;
import com.telmedor.ws.data.entity.WMold;
import com.telmedor.ws.data.entity.WShowset;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWGoodsTypeService;
import com.telmedor.ws.service.IWMoldService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.WShowsetService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.SqlParamFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 商城页管理
 */
@Controller
@RequestMapping("/shop")
public class shopController {
	/**
	 * Handles every read and write of show settings in this controller, including the paged goods
	 * list.
	 */
	@Autowired 
	WShowsetService showsetService;
	/**
	 * Supplies the goods type lists placed in the models of the ad, navigation, subtitle and goods
	 * type views.
	 */
	@Autowired 
	IWGoodsTypeService goodsTypeService;
	/**
	 * Looks up operation rights by role id, for the shop home page and the goods list.
	 */
	@Autowired 
	RoleRightService rightservice;
	
	/**
	 * Supplies the mold list for the form head view.
	 */
	@Autowired 
	IWMoldService moldService;

	
	/**
     * 商城页管理
     * @param request
     * @return
     */
	@RequestMapping("/shophome")
    public ModelAndView showhome(HttpServletRequest request) {
		// Here parmString is the bare area number, with no "|" part.
		String showarea =request.getParameter("parmString");
		
		String hashead="0";
		// Byte.valueOf throws NumberFormatException for a missing or non-numeric area, and there
		// is no try block here, so the exception leaves the handler.
		List<LinkedHashMap<String, Object>> showset = showsetService.selectshowSetByArea(Byte.valueOf(showarea));
		if(showset.size()>0){
			// The head flag is "0" when the area has no settings; otherwise it is the "MouldTye"
			// column of the first row, and a null value there throws.
			hashead=showset.get(0).get("MouldTye").toString();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		WUser user = (WUser)request.getSession().getAttribute("user");
		List<String> rights=new ArrayList<String>();
		List<String> rights1=new ArrayList<String>();
		// Rights stay as empty lists when there is no session user or the area is not 1, 3 or 4.
		// Area 1 queries with 102, area 3 with 103 and area 4 with 104, each for both the
		// operation and detail lists.
		if(user==null){
		}else if(showarea.equals("1")){
			rights = rightservice.selectOperatingID(user.getRoleid(), 102);
			rights1 = rightservice.selectDtlOperatingID(user.getRoleid(), 102);
		}else if(showarea.equals("3")){
			rights = rightservice.selectOperatingID(user.getRoleid(), 103);
			rights1 = rightservice.selectDtlOperatingID(user.getRoleid(), 103);
		}else if(showarea.equals("4")){
			rights = rightservice.selectOperatingID(user.getRoleid(), 104);
			rights1 = rightservice.selectDtlOperatingID(user.getRoleid(), 104);
		}
		
		map.put("rights", rights);
		map.put("rights1", rights1);
		map.put("showset", showset);
		map.put("showarea", showarea);
		map.put("hashead", hashead);
        return new ModelAndView("shop/shophome",map);
    }
	
	@RequestMapping("/shopsettype")
    public ModelAndView shopsettype(HttpServletRequest request) {
		// The area is passed to the view unchecked and unparsed; no service call is made.
		String showarea =request.getParameter("parmString");
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("showarea", showarea);
        return new ModelAndView("shop/shopsettype",map);
    }
	
	@RequestMapping("/shopgoods")
    public ModelAndView shopgoods(HttpServletRequest request) {
		String parm =request.getParameter("parmString");
		// The split uses an escaped pipe because split takes a regex. For "12|3", showsetid is
		// "12" and showarea is "3"; a value without "|" throws ArrayIndexOutOfBoundsException when
		// str[1] is read.
		String [] str=parm.split("\\|");
		String showsetid=str[0];
		String showarea=str[1];
		
		// Short.valueOf limits the id to -32768..32767; a larger or non-numeric id throws out of
		// the handler.
		List<LinkedHashMap<String, Object>> showset = showsetService.selectGoodsShowById(Short.valueOf(showsetid));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("showset", showset);
		map.put("showarea", showarea);
        return new ModelAndView("shop/shopgoods",map);
    }
	
	@RequestMapping("/shopad")
    public ModelAndView shopad(HttpServletRequest request) {
		String parm =request.getParameter("parmString");
		String [] str=parm.split("\\|");
		String showsetid=str[0];
		String showarea=str[1];
		
		List<LinkedHashMap<String, Object>> showset = showsetService.selectAdShowGyId(Short.valueOf(showsetid));
		// The goods type list is fetched with a null example, giving the view the choices for
		// linking an ad to a type.
		List<WGoodstype> goodstype = goodsTypeService.selectByExample(null); 
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodstype", goodstype);
		map.put("showset", showset);
		// The raw id string goes into the model under "ShowSetID" so the view can post it back
		// when saving.
		map.put("ShowSetID", showsetid);
		map.put("showarea", showarea);
        return new ModelAndView("shop/shopad",map);
    }
	
	@RequestMapping("/navigation")
	public ModelAndView navigation(HttpServletRequest request) {
		String parm =request.getParameter("parmString");
		String [] str=parm.split("\\|");
		String showsetid=str[0];
		String showarea=str[1];
		
		// Loads the same data through the same service call as shopad; only the template name
		// differs.
		List<LinkedHashMap<String, Object>> showset = showsetService.selectAdShowGyId(Short.valueOf(showsetid));
		List<WGoodstype> goodstype = goodsTypeService.selectByExample(null); 
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodstype", goodstype);
		map.put("showset", showset);
		map.put("ShowSetID", showsetid);
		map.put("showarea", showarea);
        return new ModelAndView("shop/navigation",map);
    }
	
	@RequestMapping("/subtittle")
	public ModelAndView subtittle(HttpServletRequest request) {
		String parm =request.getParameter("parmString");
		String [] str=parm.split("\\|");
		String showsetid=str[0];
		String showarea=str[1];
		
		// Also identical to shopad apart from the "shop/subtittle" template.
		List<LinkedHashMap<String, Object>> showset = showsetService.selectAdShowGyId(Short.valueOf(showsetid));
		List<WGoodstype> goodstype = goodsTypeService.selectByExample(null); 
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodstype", goodstype);
		map.put("showset", showset);
		map.put("ShowSetID", showsetid);
		map.put("showarea", showarea);
        return new ModelAndView("shop/subtittle",map);
    }
	
	@RequestMapping("/goodstype")
	public ModelAndView goodstype(HttpServletRequest request) {
		String parm =request.getParameter("parmString");
		String [] str=parm.split("\\|");
		String showsetid=str[0];
		String showarea=str[1];
		
		// The goods type view gets both the settings row by primary key and its type detail rows
		// under "showsetdtl".
		WShowset showset = showsetService.selectByPrimaryKey(Short.valueOf(showsetid));
		List<LinkedHashMap<String, Object>> showsetdtl = showsetService.selectGoodstypeGyId(Short.valueOf(showsetid));
		List<WGoodstype> goodstype = goodsTypeService.selectByExample(null); 
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodstype", goodstype);
		map.put("showset", showset);
		map.put("showsetdtl", showsetdtl);
		map.put("ShowSetID", showsetid);
		map.put("showarea", showarea);
        return new ModelAndView("shop/goodstype",map);
    }
	
	@RequestMapping("/showbank")
	public ModelAndView showbank(HttpServletRequest request) {
		String parm =request.getParameter("parmString");
		String [] str=parm.split("\\|");
		String showsetid=str[0];
		String showarea=str[1];
		
		// Only the settings row is loaded; a missing id gives whatever selectByPrimaryKey returns,
		// put into the model as is.
		WShowset showset = showsetService.selectByPrimaryKey(Short.valueOf(showsetid));
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("showset", showset);
		map.put("ShowSetID", showsetid);
		map.put("showarea", showarea);
        return new ModelAndView("shop/showbank",map);
    }
	
	@RequestMapping("/bulletin")
	public ModelAndView bulletin(HttpServletRequest request) {
		String parm =request.getParameter("parmString");
		String [] str=parm.split("\\|");
		String showsetid=str[0];
		String showarea=str[1];
		
		// Same loading as showbank, rendered with the "shop/bulletin" template.
		WShowset showset = showsetService.selectByPrimaryKey(Short.valueOf(showsetid));
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("showset", showset);
		map.put("ShowSetID", showsetid);
		map.put("showarea", showarea);
        return new ModelAndView("shop/bulletin",map);
    }
	
	

	/**
     * 删除
     * @param request
     * @return
     */
    @RequestMapping("/delshowset")
    @ResponseBody
    public JsonMessage delshowset(HttpServletRequest request) { 
    	
    	JsonMessage jsonMessage = new JsonMessage();
    	
    	try {
    		// Session check comes first, so no delete is attempted without a logged-in user.
    		WUser user = (WUser)request.getSession().getAttribute("user");
    		if(user==null){
    			jsonMessage.setCode("0");
    			jsonMessage.setMessage("请登录！");
    			return jsonMessage;
    		}
    		String showsetid = request.getParameter("showsetid");
    		
    		// A missing or non-numeric id throws NumberFormatException here, which the catch turns
    		// into code "0" with its message.
    		int i = showsetService.deleteByPrimaryKey(Short.valueOf(showsetid));
			// Only a count of exactly one deleted row counts as success; zero rows reports a
			// failed delete.
			if(i==1){
				jsonMessage.setCode("1");
				jsonMessage.setMessage("删除成功！");
			}else{
				jsonMessage.setCode("0");
				jsonMessage.setMessage("删除失败！");
			}
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
    }	
    
    /**
     * 调整
     * @param request
     * @return
     */
    @RequestMapping("/adjustshowset")
    @ResponseBody
    public JsonMessage adjustshowset(HttpServletRequest request) { 
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		WUser user = (WUser)request.getSession().getAttribute("user");
    		if(user==null){
    			jsonMessage.setCode("0");
    			jsonMessage.setMessage("请登录！");
    			return jsonMessage;
    		}
    		String showsets = request.getParameter("showset");
    		
    		// The raw "showset" parameter string is handed to the service as is, so its format is
    		// defined there; if the call throws, the success code is never set.
    		showsetService.adjustShowset(showsets);
    		jsonMessage.setCode("1");
    		jsonMessage.setMessage("调整成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
    }	
    
    /**
     * 保存广告
     * @param request
     * @return
     */
    @RequestMapping("/saveshopad")
    @ResponseBody
    public JsonMessage saveshopad(HttpServletRequest request,@RequestBody List<HashMap<String, Object>> map) { 
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		
    		WUser user = (WUser)request.getSession().getAttribute("user");
    		if(user==null){
    			jsonMessage.setCode("0");
    			jsonMessage.setMessage("请登录！");
    			return jsonMessage;
    		}
    		
    		// The request itself is passed along with the JSON list and user number, so the
    		// service can read more from it.
    		showsetService.saveShopAd(request, map, user.getUserno());
    		jsonMessage.setCode("1");
    		jsonMessage.setMessage("提交成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
    }	
    
    
    /**
     * 保存商品类别
     * @param request
     * @return
     */
    @RequestMapping("/savegoodstype")
    @ResponseBody
    public JsonMessage savegoodstype(HttpServletRequest request,@RequestBody List<HashMap<String, Object>> map) { 
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		
    		WUser user = (WUser)request.getSession().getAttribute("user");
    		if(user==null){
    			jsonMessage.setCode("0");
    			jsonMessage.setMessage("请登录！");
    			return jsonMessage;
    		}
    		// The JSON list is handed on with the user number; the success code is set only after
    		// this call returns normally.
    		showsetService.savegoodstype(map,user.getUserno());
    		jsonMessage.setCode("1");
    		jsonMessage.setMessage("提交成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
    }	
    
    /**
     * 保存银行信息
     * @param request
     * @return
     */
    @RequestMapping("/savebank")
    @ResponseBody
    public JsonMessage savebank(HttpServletRequest request,@RequestBody HashMap<String, Object> map) { 
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		
    		WUser user = (WUser)request.getSession().getAttribute("user");
    		if(user==null){
    			jsonMessage.setCode("0");
    			jsonMessage.setMessage("请登录！");
    			return jsonMessage;
    		}
    		// The JSON body is a single object rather than a list, unlike the ad and goods type
    		// saves.
    		showsetService.savebank(map,user.getUserno());
    		jsonMessage.setCode("1");
    		jsonMessage.setMessage("提交成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
    }	
    
    /**
     * 保存公告
     * @param request
     * @return
     */
    @RequestMapping("/savebulletin")
    @ResponseBody
    public JsonMessage savebulletin(HttpServletRequest request,@RequestBody HashMap<String, Object> map) { 
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		
    		WUser user = (WUser)request.getSession().getAttribute("user");
    		if(user==null){
    			jsonMessage.setCode("0");
    			jsonMessage.setMessage("请登录！");
    			return jsonMessage;
    		}
    		// Like savebank, takes one JSON object and stamps it with the user's number.
    		showsetService.savebulletin(map,user.getUserno());
    		jsonMessage.setCode("1");
    		jsonMessage.setMessage("提交成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
    }	
    
    /**
     * 保存商城搜索栏
     * @param request
     * @return
     */
    @RequestMapping("/saveshopsearch")
    @ResponseBody
    public JsonMessage saveshopsearch(HttpServletRequest request) { 
    	
    	// The area is read before the session check and passed to the service without parsing.
    	String showarea= request.getParameter("showarea");
    	
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		
    		WUser user = (WUser)request.getSession().getAttribute("user");
    		if(user==null){
    			jsonMessage.setCode("0");
    			jsonMessage.setMessage("请登录！");
    			return jsonMessage;
    		}
    		showsetService.saveShopSearch(user.getUserno(),showarea);
    		jsonMessage.setCode("1");
    		jsonMessage.setMessage("提交成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
    }	

    
    

    /**
     * 保存商品栏目
     * @param request
     * @return
     */
    @RequestMapping("/saveshopgoods")
    @ResponseBody
    public JsonMessage saveshopgoods(HttpServletRequest request,@RequestBody List<HashMap<String, Object>> map ) { 
    	
    	
    	JsonMessage jsonMessage = new JsonMessage();
    	// The login check sits outside the try here, so only the save call below is covered by the
    	// catch.
    	WUser user = (WUser)request.getSession().getAttribute("user");
		if(user==null){
			jsonMessage.setCode("0");
			jsonMessage.setMessage("请登录！");
			return jsonMessage;
		}
    	try {
    		
    		
    		// Any exception from the save is reported as code "0" with its message.
    		showsetService.saveShopGoods(map, user.getUserno());
    		jsonMessage.setCode("1");
    		jsonMessage.setMessage("提交成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
    }	
    

    /**
     * 保存副标题
     * @param request
     * @return
     */
    @RequestMapping("/savesubtittle")
    @ResponseBody
    public JsonMessage savesubtittle(HttpServletRequest request) { 
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		
    		// Parameters are read before the login check; the check still returns before any save.
    		WUser user = (WUser)request.getSession().getAttribute("user");
    		
    		String showsetid = request.getParameter("showsetid");
        	String tittlename = request.getParameter("tittlename");
        	String goodstypeid = request.getParameter("goodstypeid");
        	String adurl = request.getParameter("adurl");
        	String showarea = request.getParameter("showarea");
        	
    		if(user==null){
    			jsonMessage.setCode("0");
    			jsonMessage.setMessage("请登录！");
    			return jsonMessage;
    		}
    		
    		// A non-empty goods type id replaces the client's adurl with a goods list page URL;
    		// with no type id, adurl is saved as sent.
    		if(goodstypeid!=null&&!goodstypeid.equals("")){
    			String rootUrl = request.getScheme()+"://"+request.getHeader("host")+request.getContextPath();
    	        if(!rootUrl.endsWith("/")){
    	            // When the base ends in a backslash, replace turns every backslash in it into
    	            // "/", so the trailing one becomes the separator.
    	            if(rootUrl.endsWith("\\")){
    	                rootUrl=rootUrl.replace("\\", "/");
    	            }else{
    	                rootUrl+="/";
    	            }
    	        }
    	        
    	        // With goods type 7 the link ends in "mallgoods/7/goodslist.html" after the base.
    	        adurl = rootUrl+"mallgoods/"+goodstypeid+"/goodslist.html";
    		}
    		
    		// The title goes through Common.unescape before saving; the other values are passed as
    		// read.
    		showsetService.savesubtittle(user.getUserno(),showsetid, goodstypeid, adurl, showarea,Common.unescape(tittlename));
    		jsonMessage.setCode("1");
    		jsonMessage.setMessage("提交成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
    }	
    
    /**
     * 商品栏目商品列表
     * @param request
     * @return
     */
    @RequestMapping("/goodsdata")
    @ResponseBody
    public JsonMessage goodsdata(HttpServletRequest request) {
    	
    	WUser user = (WUser)request.getSession().getAttribute("user");
    	
    	// Every query starts from the AtList=1 filter; keyword terms are appended with "and".
    	String conditions = " a.AtList=1 ";
    	JsonMessage jsonMessage = new JsonMessage();
    	if(user==null){
    		jsonMessage.setCode("0");
    		jsonMessage.setMessage("请登录！");
    		return jsonMessage;
    	}
    	// Page size and number are read unchecked; Integer.valueOf on them runs outside any try,
    	// so a missing or non-numeric value throws out of the handler.
    	String pagesize = request.getParameter("pagesize");
    	String pageno = request.getParameter("pageno");
    	
    	try {
    		String Code = request.getParameter("GoodName");
        	
        	// A false result from SqlParamFilter.IsHaveAttack aborts with the message as code "0".
        	if (!SqlParamFilter.IsHaveAttack(Code))
            	throw new Exception("商品编号/名称包含非法字符");
        	
        	// A blank keyword adds no term. For "ab" the conditions become " a.AtList=1  and
        	// (a.Code like '%ab%' or a.GoodName like '%ab%')", matching either column.
        	if(!Code.trim().equals("")){
        		// escape quotes so the keyword stays inside the SQL literal
        		String keyword = Code.trim().replace("'", "''");
            	conditions+=" and (a.Code like '%"+keyword+"%' or a.GoodName like '%"+keyword+"%')";
        	}
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}
    	
    	
    	// The service returns a map for the page; the rights detail list is added to that same map
    	// before it is sent as data.
    	HashMap<String, Object> goods = showsetService.goodsList(conditions,Integer.valueOf(pageno),Integer.valueOf(pagesize));
    	
    	// Rights use value 201 with the user's role id, so the page can show the user's allowed
    	// actions.
    	List<LinkedHashMap<String, Object>> rights = rightservice.selectDtlByModel(user.getRoleid(), 201);
    	
    	goods.put("rights", rights);
    	jsonMessage.setCode("1");
    	jsonMessage.setData(goods);
    	return jsonMessage;
    }	
    
    
    @RequestMapping("/microformhead")
	public ModelAndView microformhead(HttpServletRequest request) {
		String parm =request.getParameter("parmString");
		// This view needs three pipe-separated parts: "5|9|1" gives showsetid "5", formid "9" and
		// showarea "1"; fewer parts throw.
		String [] str=parm.split("\\|");
		String showsetid=str[0];
		String formid=str[1];
		String showarea=str[2];
		
		List<LinkedHashMap<String, Object>> showset = showsetService.selectAdShowGyId(Short.valueOf(showsetid));
		// Molds are loaded with a null example to fill the head choices.
		List<WMold> mold = moldService.selectByExample(null);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mold", mold);
		map.put("showset", showset);
		map.put("ShowSetID", showsetid);
		map.put("formid", formid);
		map.put("showarea", showarea);
        return new ModelAndView("shop/microformhead",map);
    }
    
    @RequestMapping("/saveshophead")
	@ResponseBody
    public JsonMessage saveshophead(HttpServletRequest request,@RequestBody List<HashMap<String, Object>> map) { 
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		
    		WUser user = (WUser)request.getSession().getAttribute("user");
    		if(user==null){
    			jsonMessage.setCode("0");
    			jsonMessage.setMessage("请登录！");
    			return jsonMessage;
    		}
    		
    		// Passes the request, list and user number on just as saveshopad does, but to the head
    		// save.
    		showsetService.saveShopHead(request, map, user.getUserno());
    		jsonMessage.setCode("1");
    		jsonMessage.setMessage("提交成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
    }	
    

}
