/*
 * Exposes HTTP endpoints that hand integration requests to injected services and return their
 * results as response bodies. Most handlers build a Map from query parameters (or take a JSON body
 * bound to a Map), add the caller's address under "remortip" through putRemortIP, and pass the map
 * to one service method. Three handlers take a JSON string in the "data" parameter, read fixed
 * keys from it and return the result of a WechatService template call as text. The "f100" handlers
 * unwrap a JSON string held in a "Data" field before reusing the order service methods.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.telmedor.ws.api.IColorService;
import com.telmedor.ws.api.IDepartmentService;
import com.telmedor.ws.api.IEmployeeService;
import com.telmedor.ws.api.IEshoporderService;
import com.telmedor.ws.api.ISizeService;
import com.telmedor.ws.api.ITpLogisticscompanyService;
import com.telmedor.ws.api.IWGoodsService;
import com.telmedor.ws.api.IWGoodsTypeService;
import com.telmedor.ws.api.IWReturnService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.VipInterfaceService;
import com.telmedor.ws.api.impl.WStoreService;
import com.telmedor.ws.data.entity.GameResult;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWInterfaceoutService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.Common;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/")
public class InterfaceController {

	/**
	 * Shared by getvip, uploadvip, getbyopenid and savegameresult.
	 */
	@Autowired
	VipInterfaceService vipSevice;

	@Autowired
	IEshoporderService iEshoporderService;

	@Autowired
	IDepartmentService iDepartmentService;

	@Autowired
	ITpLogisticscompanyService iTpLogisticscompanyService;

	@Autowired
	IWGoodsService iwGoodsService;

	@Autowired
	IWReturnService iwReturnService;

	@Autowired
	IWGoodsTypeService iwGoodsTypeService;

	@Autowired
	IColorService iColorService;

	@Autowired
	ISizeService iSizeService;

	@Autowired
	WStoreService storeService;
	
	@Autowired
	WechatService wechatService;
	
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IEmployeeService employeeService;

	@Autowired
	IZhxApiService zhxApiService;
	
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;

	@Autowired
	IWInterfaceoutService iWInterfaceoutService;
	
	
	/**
	 * Query parameters become the map, so every value passed on is a request parameter plus the
	 * added remortip entry.
	 */
	@RequestMapping(value = "/getvip")
	@ResponseBody
	public JsonMessage getvip(HttpServletRequest request) {
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return vipSevice.getvip(map);
	}
	
	/**
	 * Only POST is accepted, and the JSON body is bound to the map that putRemortIP then changes
	 * in place before the service sees it.
	 */
	@RequestMapping(value = "/uploadvip",method=RequestMethod.POST)
	@ResponseBody
	public JsonMessage uploadvip(HttpServletRequest request, HttpServletResponse response,
			@RequestBody Map<String, Object> map) {
		putRemortIP(map, request);
		return vipSevice.uploadvip(map);
	}
	
	@RequestMapping(value = "/uploadstore",method=RequestMethod.POST)
	@ResponseBody
	public JsonMessage uploadstore(HttpServletRequest request, HttpServletResponse response,
			@RequestBody Map<String, Object> map) {
		putRemortIP(map, request);
		return storeService.uploadstore(map);
	}
	
	@RequestMapping(value = "/getorder")
	@ResponseBody
	public JsonMessage getorder(HttpServletRequest request) {
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iEshoporderService.getorder(map);
	}
	
	@RequestMapping(value = "/getdepartment")
	@ResponseBody
	public JsonMessage getdepartment(HttpServletRequest request) {
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iDepartmentService.getdepartment(map);
	}
	
	/**
	 * Reads the order from query parameters; sendorderf100 reaches the same service method with a
	 * map unwrapped from a JSON envelope instead.
	 */
	@RequestMapping(value = "/sendorder")
	@ResponseBody
	public JsonMessage sendorder(HttpServletRequest request) {
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iEshoporderService.sendorder(map);
	}
	
	@RequestMapping(value = "/acceptreturn")
	@ResponseBody
	public JsonMessage acceptreturn(HttpServletRequest request) {
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iwReturnService.acceptreturn(map);
	}
	
	@RequestMapping(value = "/getpost")
	@ResponseBody
	public JsonMessage getpost(HttpServletRequest request) {
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iTpLogisticscompanyService.getpost(map);
	}
	
	@RequestMapping(value = "/getgoods")
	@ResponseBody
	public JsonMessage getgoods(HttpServletRequest request) {
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iwGoodsService.getgoods(map);
	}
	
	@RequestMapping(value = "/uploadgoods")
	@ResponseBody
	public JsonMessage uploadgoods(HttpServletRequest request, HttpServletResponse response,
			@RequestBody Map<String, Object> map) {
		
		putRemortIP(map, request);
		return iwGoodsService.uploadgoods(map);
	}
	
	@RequestMapping(value = "/getgoodtype")
	@ResponseBody
	public JsonMessage getgoodtype(HttpServletRequest request) {
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iwGoodsTypeService.getgoodtype(map);
	}
	
	@RequestMapping(value = "/getreturn")
	@ResponseBody
	public JsonMessage getreturn(HttpServletRequest request) {
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iwReturnService.getreturn(map);
	}
	
	@RequestMapping(value = "/getcolor")
	@ResponseBody
	public JsonMessage getcolor(HttpServletRequest request) {
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iColorService.getcolor(map);
	}
	
	@RequestMapping(value = "/getsize")
	@ResponseBody
	public JsonMessage getsize(HttpServletRequest request) {
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iSizeService.getsize(map);
	}
	
	/**
	 * Map.put replaces any existing value, so a client that sends its own "remortip" parameter or
	 * body key has it overwritten by the address from Common.getRemoteIP.
	 */
	public void putRemortIP(Map<String, Object> map,HttpServletRequest request){
		map.put("remortip", Common.getRemoteIP(request));
	}
	
	/**
	 * Returns plain text: a fixed message when "data" is missing or not JSON, an exception message
	 * when a key is absent, or otherwise the JSON text from the WeChat template call.
	 */
	@RequestMapping(value = "/dealsremind")
	@ResponseBody
	public String dealsremind(HttpServletRequest request)throws Exception{
		// Sets the request encoding before getParameter is called, because the servlet API ignores
		// it once parameters have been read.
		request.setCharacterEncoding("UTF-8");
		String data = request.getParameter("data");
		if(data == null || "".equals(data)){
			return "data value not found";
		}else{
			// Turns the parameter's characters back into bytes as ISO-8859-1 and reads those bytes
			// again as UTF-8. For example, a character sent as the three UTF-8 bytes E4 B8 AD but
			// decoded as Latin-1 arrives as three characters, and this step turns them back into
			// that one character.
			String jString =  new String(data.getBytes("ISO-8859-1"), "UTF-8");
			JSONObject jsonObject = new JSONObject();
			String vipname = "",department ="",wxid = "",type ="",money ="",amount ="",integral = "",time="";
			try {
				// Any parse failure is reduced to a fixed message, and the parser's details are
				// not returned.
				jsonObject = JSONObject.fromObject(jString);
			} catch (Exception e) {
				return "data value not json";
			}
			// json-lib's getString throws when a key is missing, so all eight keys must be
			// present; the message of the first failure becomes the response.
			try {
				vipname = jsonObject.getString("vipname");
				department = jsonObject.getString("department");
				wxid = jsonObject.getString("wxid");
				type = jsonObject.getString("type");
				money = jsonObject.getString("money");
				amount = jsonObject.getString("amount");
				integral = jsonObject.getString("integral");
				time = jsonObject.getString("time");
			} catch (Exception e) {
				return e.getMessage();
			}
			// The values go to the template call in this fixed positional order, so the order of
			// the arguments must match the service's signature.
			JSONObject jObject = wechatService.dealsremindTemplate(vipname, department, wxid, type, money, amount, integral, time);
			return jObject.toString();
		}
		
	}
	
	/**
	 * Follows the same decode, parse and key checks as dealsremind, with six required keys for a
	 * shipment notice.
	 */
	@RequestMapping(value = "/goodsend")
	@ResponseBody
	public String goodsend(HttpServletRequest request)throws Exception{
		request.setCharacterEncoding("UTF-8");
		String data = request.getParameter("data");
		if(data == null || "".equals(data)){
			return "data value not found";
		}else{
			String jString =  new String(data.getBytes("ISO-8859-1"), "UTF-8");
			JSONObject jsonObject = new JSONObject();
			String orderid = "",wxid ="",vipname ="",orderno ="",postcompany ="",postno ="";
			try {
				jsonObject = JSONObject.fromObject(jString);
			} catch (Exception e) {
				return "data value not json";
			}
			try {
				orderid = jsonObject.getString("orderid");
				wxid = jsonObject.getString("wxid");
				vipname = jsonObject.getString("vipname");
				orderno = jsonObject.getString("orderno");
				postcompany = jsonObject.getString("postcompany");
				postno = jsonObject.getString("postno");
			} catch (Exception e) {
				return e.getMessage();
			}
			JSONObject jObject = wechatService.SendsTemplate(orderid, wxid, vipname, orderno, postcompany, postno);
			return jObject.toString();
		}
		
	}
	
	/**
	 * Same checks as dealsremind with four keys; the literal "erp" is always passed as the last
	 * argument to VipTypeUpgradeNews.
	 */
	@RequestMapping(value = "/vipupgrade")
	@ResponseBody
	public String vipupgrade(HttpServletRequest request)throws Exception{
		request.setCharacterEncoding("UTF-8");
		String data = request.getParameter("data");
		if(data == null || "".equals(data)){
			return "data value not found";
		}else{
			String jString =  new String(data.getBytes("ISO-8859-1"), "UTF-8");
			JSONObject jsonObject = new JSONObject();
			String wxid = "",vipname ="",upgradename ="",time ="";
			try {
				jsonObject = JSONObject.fromObject(jString);
			} catch (Exception e) {
				return "data value not json";
			}
			try {
				vipname = jsonObject.getString("vipname");
				wxid = jsonObject.getString("wxid");
				upgradename = jsonObject.getString("upgradename");
				time = jsonObject.getString("time");
			} catch (Exception e) {
				return e.getMessage();
			}
			JSONObject jObject = wechatService.VipTypeUpgradeNews(vipname,wxid,upgradename,time,"erp");
			return jObject.toString();
		}
		
	}
	
	@RequestMapping(value="/uploaddepartment")
	@ResponseBody
	public JsonMessage uploaddepartment(HttpServletRequest request, HttpServletResponse response, @RequestBody Map<String, Object> map){
		putRemortIP(map, request);
		return iDepartmentService.uploaddepartment(map);
	}
	
	@RequestMapping(value="/uploademployee")
	@ResponseBody
	public JsonMessage uploademployee(HttpServletRequest request, HttpServletResponse response,@RequestBody Map<String, Object> map){
		putRemortIP(map, request);
		return employeeService.uploademployee(map);
	}

	/**
	 * ontheshelves and offtheshelves call the same goodsshelves method and differ only in the
	 * flag, 1 here and 0 in offtheshelves.
	 */
	@RequestMapping(value = "/ontheshelves")
	@ResponseBody
	public JsonMessage ontheshelves(HttpServletRequest request){
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iwGoodsService.goodsshelves(map,(byte)1);
	}

	@RequestMapping(value = "/offtheshelves")
	@ResponseBody
	public JsonMessage offtheshelves(HttpServletRequest request){
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iwGoodsService.goodsshelves(map,(byte)0);
	}

	@RequestMapping(value = "/getbarcode")
	@ResponseBody
	public JsonMessage getbarcode(HttpServletRequest request){
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iwGoodsService.getbarcode(map);
	}
	
	@RequestMapping(value="/updatestorebycode")
	@ResponseBody
	public JsonMessage updatestorebycode(HttpServletRequest request){
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iwGoodsService.updatestorebycode(map);
	}
	
	@RequestMapping(value="/updatestore")
	@ResponseBody
	public JsonMessage updatestore(HttpServletRequest request){
		Map<String, Object> map = Common.getParameterStringMap(request);
		putRemortIP(map, request);
		return iwGoodsService.updatestore(map);
	}
	
	/**
	 * Passes only the raw "openid" parameter, which is null when absent, and adds no remortip.
	 */
	@RequestMapping("/getbyopenid")
	@ResponseBody
	public JsonMessage getbyopenid(HttpServletRequest request){
		String openid = request.getParameter("openid");
		return this.vipSevice.getbyopenid(openid);
	}

	/**
	 * Missing parameters become empty strings rather than null, so the register methods always
	 * receive four non-null strings.
	 */
	@RequestMapping("/registervip")
    @ResponseBody
	public JsonMessage registervip(HttpServletRequest request){
	    Map<String, Object> map = Common.getParameterStringMap(request);
	    String openid = map.get("openid") == null ? "" : map.get("openid").toString();
		String nickname = map.get("nickname") == null ? "" : map.get("nickname").toString();
		String photourl = map.get("photourl") == null ? "" : map.get("photourl").toString();
		String mobilephone = map.get("mobilephone") == null ? "" : map.get("mobilephone").toString();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		// Selects interface configuration rows with active = 1 and subsystem "Zhx"; this choice
		// decides which register implementation handles the call.
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("Zhx");
		List<WInterfaceout> list = iWInterfaceoutService.selectByExample(wInterfaceoutExample);
		// Only the first matching row is used; if no row matches, get(0) throws
		// IndexOutOfBoundsException and no registration takes place.
		WInterfaceout wInterfaceout = list.get(0);
        // Comparing with the constant first means a null version gives false and falls through to
        // zhxApiService instead of throwing.
        if("F100".equals(wInterfaceout.getVersion())){
        	return iZhxF100ApiService.register(openid, nickname, photourl, mobilephone);
        }
		return this.zhxApiService.register(openid, nickname, photourl, mobilephone);
    }
	/**
	 * The JSON body is bound directly to a GameResult and passed on without a remortip entry.
	 */
	@RequestMapping("/savegameresult")
    @ResponseBody
	public JsonMessage savegameresult(HttpServletRequest request,@RequestBody GameResult gameResult) {
		return this.vipSevice.savegameresult(gameResult);
	}
	
    /**
     * Stores the "accesstoken" parameter as the item value of one fixed config row and stamps its
     * modified time.
     */
    @RequestMapping("refreshtoken")
    @ResponseBody
	public JsonMessage refreshtoken(HttpServletRequest request) throws UnsupportedEncodingException{
		JsonMessage jsonMessage = new JsonMessage();
		String accesstoken = request.getParameter("accesstoken");
        WConfig config = new WConfig();
        // The target row is fixed at configid 502; this line does not depend on the request.
        config.setConfigid(Short.valueOf("502"));
        config.setItemvalue(accesstoken);
        config.setModified(new Date());
        iwConfigService.updateByPrimaryKeySelective(config);
        // An empty, newly built JsonMessage is returned whatever the update did.
        return jsonMessage;
	}
    
	/**
	 * Expects a body whose "Data" field holds JSON text, for example
	 * {"Data":"{\"orderno\":\"A1\"}"}, which becomes the map {orderno=A1} passed to sendorder.
	 */
	@RequestMapping("/sendorderf100")
	@ResponseBody
	public JsonMessage sendorderf100(HttpServletRequest request,@RequestBody() Map<String,Object> map){
		JSONObject jsonObjectFromMap = JSONObject.fromObject(map);
		// Writes the whole envelope to standard output with print, so consecutive requests run
		// together on one line.
		System.out.print(jsonObjectFromMap.toString());
		String jsonData = jsonObjectFromMap.getString("Data");
		// Replaces the body map with fastjson's parse of the Data text. AllowISO8601DateFormat
		// lets ISO-8601 date strings be read as dates, and no remortip is added afterwards.
		map = JSON.parseObject(jsonData, new TypeReference<HashMap<String,Object>>(){}, Feature.AllowISO8601DateFormat);
		return iEshoporderService.sendorder(map);
	}
    
    /**
     * Uses the same Data unwrapping as sendorderf100 but calls cancelOrder.
     */
    @RequestMapping("/cancelorderf100")
    @ResponseBody
    public JsonMessage cancelorderf100(HttpServletRequest request,@RequestBody() Map<String,Object> map){
    	JSONObject jsonObjectFromMap = JSONObject.fromObject(map);
		String jsonData = jsonObjectFromMap.getString("Data");
		map = JSON.parseObject(jsonData, new TypeReference<HashMap<String,Object>>(){}, Feature.AllowISO8601DateFormat);
    	return iEshoporderService.cancelOrder(map);
    }
    
    /**
     * Uses the same Data unwrapping as sendorderf100 but calls receiveOrder.
     */
    @RequestMapping("/receiveorderf100")
    @ResponseBody
    public JsonMessage receiveorderf100(HttpServletRequest request,@RequestBody() Map<String,Object> map){
    	JSONObject jsonObjectFromMap = JSONObject.fromObject(map);
		String jsonData = jsonObjectFromMap.getString("Data");
		map = JSON.parseObject(jsonData, new TypeReference<HashMap<String,Object>>(){}, Feature.AllowISO8601DateFormat);
    	return iEshoporderService.receiveOrder(map);
    }
}
