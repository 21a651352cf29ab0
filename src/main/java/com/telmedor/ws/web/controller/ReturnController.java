/*
 * Serves the mall member's return workflow: the apply form, creating return requests, listing and
 * viewing returns, recording the courier details the member sends back, and cancelling. Most
 * handlers take the logged-in member from session attribute "vip" and confirm ownership before
 * delegating to IWReturnService. Ownership is checked either by comparing the order's vip id with
 * the member's, or by querying returns filtered on both vip id and return id. JSON endpoints
 * answer a JSON-encoded string ("success", "fail" or "error"), while page handlers return a view
 * with a model map or redirect to /mall/login.do. createreturn2 also serves a back-office call in
 * which the member is loaded from the order instead of the session.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigKey;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturnExample;
import com.telmedor.ws.data.entity.WReturndtl;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IEshoporderdetailService;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWReturnDtlService;
import com.telmedor.ws.service.IWReturnService;
import com.telmedor.ws.service.impl.WInterfaceoutService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping(value = "/return")
@Controller
public class ReturnController {
	
	@Autowired
	IEshoporderService iEshoporderService;
	@Autowired
	IWReturnService iwReturnService;
	@Autowired
	IWReturnDtlService iwReturnDtlService;
	@Autowired
    IDepartmentService iDepartmentService;
	@Autowired
    IViptypeService iViptypeService;
	@Autowired
    IEshoporderdetailService iEshoporderdetailService;
	@Autowired
    IEmployeeService iEmployeeService;
	@Autowired
    IBaseService iBaseService;
	@Autowired
	IZhxApiService zhxApiService;
	@Autowired
	WInterfaceoutService interfaceoutService;
	
	/**
	 * Renders the apply-return page for one order. orderid is parsed with Integer.valueOf before
	 * any check, so a missing or non-numeric value throws rather than redirecting. The ids are
	 * compared through String.valueOf, so a null vip id on the order becomes the text "null"
	 * instead of raising an exception.
	 */
	@RequestMapping(value = "/applyReturn")
	public ModelAndView applyReturn(HttpServletRequest request){
		String orderid = request.getParameter("orderid");
		String type = request.getParameter("type");
		List<LinkedHashMap<String, Object>> orderList = iEshoporderService.orderList(orderid);
		Eshoporder order = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		if(vip == null || order == null || !String.valueOf(order.getVipid()).equals(String.valueOf(vip.getVipid()))){
			return new ModelAndView("redirect:/mall/login.do");
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderid", orderid);
		map.put("orderList", orderList);
		map.put("type", type);
		map.put("order", order);
		//Zhx接口启用时获取其参数配置
		WInterfaceout wInterfaceout = (WInterfaceout) iBaseService.selectByPrimaryKey("Zhx", WInterfaceoutMapper.class, "selectByPrimaryKey");
		if(wInterfaceout != null && wInterfaceout.getActive() != null && wInterfaceout.getActive() == (byte)1){
			WInterfaceconfigKey key = new WInterfaceconfigKey();
			key.setParamid((short)1);
			key.setSubsystem("Zhx");
			WInterfaceconfig wInterfaceconfig = (WInterfaceconfig) iBaseService.selectByPrimaryKey(key, WInterfaceconfigMapper.class, "selectByPrimaryKey");
			// Falls back to "1" when config row (param 1, subsystem Zhx) is absent or its value is
			// empty; a stored value such as "2" is passed through unchanged.
			map.put("config", wInterfaceconfig == null ? "1" : StringUtils.isEmpty(wInterfaceconfig.getParamvalue()) ? "1" : wInterfaceconfig.getParamvalue());
		}
		return new ModelAndView("return/applyreturn",map);
	}
	
	/**
	 * 会员退货申请
	 * @param request
	 * @param wReturndtls  退货商品dtl
	 * @param wReturn   退货订单
	 * @return
	 */
	@RequestMapping(value = "/createreturn")
	@ResponseBody
	public String createreturn(HttpServletRequest request,@RequestBody List<WReturndtl> wReturndtls,WReturn wReturn){
		String result = "success";
		String orderid = request.getParameter("eshoporderid");
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		try {
			// Ownership is checked against the order id bound onto wReturn, before any quantity
			// check or service call.
			Eshoporder owned = iEshoporderService.selectByPrimaryKey(wReturn.getEshoporderid());
			if (owned == null || vip == null || !vip.getVipid().equals(owned.getVipid()))
				return JSON.toJSONString("fail");
			//查询前台传入退货商品数量是否大于订单商品剩余可退数量(goodsid/colorid/sizeid都相同)
			List<LinkedHashMap<String, Object>> orderList = iEshoporderService.orderList(orderid);
			// isZero is set when any requested line exceeds what is still returnable; the loop
			// does not stop early, so every matching detail still receives its order line's
			// Integral.
			boolean isZero = false;
			for (LinkedHashMap<String, Object> map: orderList) {
			    String order_goodsid = map.get("GoodsID").toString().toLowerCase();
			    String order_colorid = map.get("ColorID").toString().toLowerCase();
			    String order_sizeid = map.get("SizeID").toString().toLowerCase();
			    // A null or empty Integral counts as 0. Any other value is cast directly to int,
			    // so a non-Integer value throws ClassCastException, which ends in "fail".
			    int Integral = map.get("Integral") == null ? 0 :
					map.get("Integral").toString().isEmpty() ? 0 : (int)map.get("Integral");
			    for(WReturndtl wReturndtl : wReturndtls){
			    	String return_goodsid = wReturndtl.getGoodsid().toLowerCase();
				    String return_colorid = wReturndtl.getColorid().toLowerCase();
				    String return_sizeid = wReturndtl.getSizeid().toLowerCase();
				    // Lines match when goods, color and size ids are equal ignoring case, since
				    // both sides are lowercased; a null id on a submitted detail throws and yields
				    // "fail".
				    if(order_goodsid.equals(return_goodsid) && order_colorid.equals(return_colorid) && order_sizeid.equals(return_sizeid)){
				    	int Quantity = Integer.valueOf(map.get("Quantity").toString());
				    	int ReturnQty = map.get("ReturnQty") == null ? 0 : Integer.valueOf(map.get("ReturnQty").toString());
				    	// Example: Quantity 3 with ReturnQty 1 leaves 2 returnable, so a request
				    	// for 3 flags the error and a request for 2 passes.
				    	if((Quantity - ReturnQty) < wReturndtl.getQuantity()){
					    	isZero = true;
				    	}
				    	wReturndtl.setIntegral(Integral);
				    }
			    }
			}
			// On "error" the service is never called, so nothing is written.
			if(isZero){
				//返回退货商品数量大于订单数量
				result = "error";
			}else{
				String returnid = iwReturnService.createreturn(request,wReturndtls,wReturn,vip);
				if("fail".equals(returnid)){
					result="fail";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result="fail";
		}
		return JSON.toJSONString(result);
	}
	
	/**
	 * 按订单全部商品创建退货申请
	 * @param request
	 * @param wReturn   退货订单
	 * @return
	 */
	@RequestMapping(value = "/createreturn2")
	@ResponseBody
	public String createreturn2(HttpServletRequest request,WReturn wReturn){
		// Builds a return covering every detail line of the order at its full ordered quantity,
		// price and integral, then delegates to the same service method as createreturn.
		String result = "success";
		String fromback = request.getParameter("fromback");
		Vip vip = new Vip();
		// Back-office path: needs a "fromback" parameter and a session "user". The member comes
		// from the order's vipid, and no ownership check runs; if the order is missing, vip stays
		// an empty Vip.
		if(fromback!=null && request.getSession().getAttribute("user")!=null){
			//退货申请来自后台订单，无会员登录
			Eshoporder eshoporder = iEshoporderService.selectByPrimaryKey(wReturn.getEshoporderid());
			if(eshoporder!=null){
				vip=(Vip) iBaseService.selectByPrimaryKey(eshoporder.getVipid(), VipMapper.class, "selectByPrimaryKey");
			}
		}else{
			vip = (Vip) request.getSession().getAttribute("vip");
			// Member path: the session member must own the order, or "fail" is returned before
			// anything is read.
			Eshoporder owned = iEshoporderService.selectByPrimaryKey(wReturn.getEshoporderid());
			if (owned == null || vip == null || !vip.getVipid().equals(owned.getVipid()))
				return JSON.toJSONString("fail");
		}
		try {
			EshoporderdetailExample example = new EshoporderdetailExample();
			example.createCriteria().andEshoporderidEqualTo(wReturn.getEshoporderid());
			List<Eshoporderdetail> list = iEshoporderdetailService.selectByExample(example);
			List<WReturndtl> returndtls = new ArrayList<WReturndtl>();
			for(Eshoporderdetail eshoporderdetail:list){
				WReturndtl wReturndtl = new WReturndtl();
				wReturndtl.setGoodsid(eshoporderdetail.getGoodsid());
				wReturndtl.setColorid(eshoporderdetail.getColorid());
				wReturndtl.setSizeid(eshoporderdetail.getSizeid());
				wReturndtl.setQuantity(eshoporderdetail.getQuantity());
				wReturndtl.setUnitprice(eshoporderdetail.getUnitprice());
				wReturndtl.setIntegral(eshoporderdetail.getIntegral());
				returndtls.add(wReturndtl);
			}
			String err = iwReturnService.createreturn(request,returndtls,wReturn,vip);
			// Only the service result "sended" is turned into "fail"; every other returned string
			// is reported as "success".
			if("sended".equals(err)){
				result="fail";
			}
		} catch (Exception e) {
			e.printStackTrace();
			result="fail";
		}
		return JSON.toJSONString(result);
	}
	
	/**
	 * 退货记录
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/returns")
	public ModelAndView returns(HttpServletRequest request){
		// Lists the session member's returns newest first (createdate desc). Each entry is a map
		// with "r" for the return and "returndtl" for its detail rows, fetched with one query per
		// return.
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		WReturnExample example = new WReturnExample();
		example.createCriteria().andVipidEqualTo(vip.getVipid());
		example.setOrderByClause(" createdate desc");
		List<WReturn> list = iwReturnService.selectByExample(example);
		List<LinkedHashMap<String, Object>> returnList = new ArrayList<LinkedHashMap<String, Object>>();
		for(WReturn wReturn:list){
			List<LinkedHashMap<String, Object>> returndtl = iwReturnDtlService.getReturnDtl(wReturn.getReturnid().toString());
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("r", wReturn);
			map.put("returndtl", returndtl);
			returnList.add(map);
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("returnList", returnList);
		return new ModelAndView("return/returns",map);
	}
	
	/**
	 * 退货详情
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/returndtl")
	public ModelAndView returndtl(HttpServletRequest request){
		//判断此退货订单是否属于当前会员，若不属于，跳转到登录页面要求重新登录
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// The query on both vip id and return id doubles as the ownership check; an empty result
		// redirects to login.
		String returnid = request.getParameter("returnid");
		WReturnExample example = new WReturnExample();
		example.createCriteria().andVipidEqualTo(vip.getVipid()).andReturnidEqualTo(Long.valueOf(returnid));
		List<WReturn> wReturns = iwReturnService.selectByExample(example);
		if(wReturns!=null&&wReturns.size()>0){
			Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
			//退货单详情
	        WReturn wReturn =iwReturnService.selectByPrimaryKey(Long.valueOf(returnid));
	        //原订单
	        Eshoporder eshoporder = iEshoporderService.selectByPrimaryKey(wReturn.getEshoporderid());
	        //退货商品清单
	        List<LinkedHashMap<String, Object>> returndtl = iwReturnDtlService.getReturnDtl(returnid);
	        HashMap<String, Object> map = new HashMap<String, Object>();
	        map.put("wReturn", wReturn);
	        map.put("returndtl", returndtl);
	        map.put("eshoporder",eshoporder);
	        // "rate" is the member type's conversion value as a Double, or the string "0" when it
	        // is null, so the view may receive either type.
	        map.put("rate", viptype.getConvdepositfromxpoint()==null?"0":Double.valueOf(viptype.getConvdepositfromxpoint().doubleValue()));
	        // The receiving shop department is added only when recieveshop is non-empty and a
	        // department row is found.
	        if(wReturn.getRecieveshop()!=null && !wReturn.getRecieveshop().equals("")){
	        	// 查询部门(收货门店)
	        	Department department = iDepartmentService.selectByPrimaryKey(wReturn.getRecieveshop());
	        	if (department != null) {
	        		map.put("department", department);
				}
	        }
	        // The guide name is added only when the order's employee id is non-blank after
	        // trimming and the employee exists.
	        if(eshoporder.getEmployeeid() != null && !"".equals(eshoporder.getEmployeeid().trim())){
	        	// 查询原订单导购员工 
	        	Employee employee = iEmployeeService.selectByPrimaryKey(eshoporder.getEmployeeid());
	        	if (employee != null) {
	        		map.put("guide", employee.getName());
				}
	        }
	        return new ModelAndView("return/returndtl", map);
		}else{
			return new ModelAndView("redirect:/mall/login.do");
		}
	}
	
	/**
	 * 上传快递信息
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/sendGoods")
	@ResponseBody
	public String sendGoods(HttpServletRequest request){
		// Requires a session member and a return matching both vip id and return id before the
		// service records postid and postno. A non-numeric returnid throws inside the try and
		// answers "fail".
		String postid = request.getParameter("postid");
		String postno = request.getParameter("postno");
		String returnid = request.getParameter("returnid");
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		try {
			if(vip == null){
				return JSON.toJSONString("fail");
			}
			WReturnExample example = new WReturnExample();
			example.createCriteria().andVipidEqualTo(vip.getVipid()).andReturnidEqualTo(Long.valueOf(returnid));
			List<WReturn> wReturns = iwReturnService.selectByExample(example);
			if(wReturns == null || wReturns.isEmpty()){
				return JSON.toJSONString("fail");
			}
			iwReturnService.sendGoods(postid,postno,returnid);
			return JSON.toJSONString("success");
		} catch (Exception e) {
			e.printStackTrace();
			return JSON.toJSONString("fail");
		}
	}
	
	/**
	 * 取消退货申请
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/cancelReturn")
	@ResponseBody
	public String cancelReturn(HttpServletRequest request){
		// Cancels a return after the same vip-and-return-id check. The service signals success
		// with an empty string, and any other text becomes "fail"; it also receives the member's
		// getVip() value.
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String returnid = request.getParameter("returnid");
		try {
			WReturnExample example = new WReturnExample();
			example.createCriteria().andVipidEqualTo(vip.getVipid()).andReturnidEqualTo(Long.valueOf(returnid));
			if(iwReturnService.selectByExample(example).isEmpty()){
				return JSON.toJSONString("fail");
			}
			String result = iwReturnService.cancelReturn(returnid,vip.getVip());
			if(!"".equals(result)){
				return JSON.toJSONString("fail");
			}else{
				return JSON.toJSONString("success");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return JSON.toJSONString("fail");
		}
	}
}
