/*
 * Backs the shopping-guide cart and cashier pages. Cart endpoints take the shopper from the
 * session "vip", find the Employee linked through its vipid, and read or change WGcart rows for
 * that employee. Cashier endpoints use the session "employee" directly. Orders are made by handing
 * cart rows to IEshoporderService, either from a posted list or from the employee's cart rows with
 * no fitting. Write endpoints catch exceptions and answer "success" or "fail"; most pass the word
 * through JSON.toJSONString, while deleteFromData and createGOrder return it raw.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WGcartExample;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WStoreExample;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IGoodsService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWGcartService;
import com.telmedor.ws.service.IWInterfaceoutService;
import com.telmedor.ws.service.IWStoreService;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/gcart")
@Controller
public class GCartController {
	@Autowired
	IWGcartService iwGcartService;
    @Autowired
    IEmployeeService iEmployeeService;
    @Autowired
	IEshoporderService iEshoporderService;
    @Autowired
	IVipSevice iVipSevice;
    @Autowired
	IViptypeService iViptypeService;
    @Autowired
	IWStoreService iwStoreService;
    @Autowired
	IGoodsService iGoodsService;
    @Autowired
	IWInterfaceoutService iwInterfaceoutService;
    
	@RequestMapping("/cart")
	public ModelAndView gcartlist(HttpServletRequest request) {
        // The session must hold a "vip". Its vipid locates the linked Employee; when none is
        // linked an empty Employee is used, so getGCart receives "".
        Vip vip= (Vip) request.getSession().getAttribute("vip");

        EmployeeExample example=new EmployeeExample();
        example.createCriteria().andVipidEqualTo(vip.getVipid());
        Employee employee=iEmployeeService.selectByExample(example).size() > 0 ? iEmployeeService.selectByExample(example).get(0) : new Employee();
        HashMap<String, Object> map = iwGcartService.getGCart(employee.getEmployeeid()==null?"":employee.getEmployeeid());

        // getGCart must supply a non-null "vipid", since toString is called on it before the
        // emptiness check.
        String vipid=map.get("vipid").toString();

        Vip vip2=new Vip();
        Viptype viptype2=new Viptype();
        if(vipid!=null && !vipid.equals("")){
            vip2=iVipSevice.selectByPrimaryKey(vipid);
            viptype2=iViptypeService.selectByPrimaryKey(vip2.getViptypeid());
    	}
        // With no member found, the new Viptype has no discount rate and 10 is used. Otherwise the
        // type's rate, e.g. 9.5, is sent to the view as a double.
        double discount=viptype2.getDiscountrate() == null ? 10: viptype2.getDiscountrate().doubleValue();
        map.put("discount",discount);
        map.put("vip2", vip2);
        map.put("viptype2", viptype2);
        return new ModelAndView("guide/cart",map);
    }

    @RequestMapping("/updateCart")
    @ResponseBody
    public String updateCart(HttpServletRequest request, WGcart wGCart) {
        // The previous color and size ids arrive as separate parameters next to the WGcart, which
        // Spring fills from request parameters of matching names.
        String oldcolorid= request.getParameter("oldcolorid");
        String oldsizeid= request.getParameter("oldsizeid");
        try {
            iwGcartService.updateCart(wGCart,oldcolorid,oldsizeid);
            return JSON.toJSONString("success");
        } catch (Exception e) {
            e.printStackTrace();
            return JSON.toJSONString("fail");
        }
    }

    @RequestMapping("/checkVip")
    @ResponseBody
    public String checkVip(HttpServletRequest request) {
        String mobile = request.getParameter("mobile");

        VipExample example=new VipExample();
        // Matches the mobile parameter exactly; one or more matches report "exist".
        example.createCriteria().andMobilephoneEqualTo(mobile);
        List<Vip> list=iVipSevice.selectByExample(example);
        if(list.size()>0){
        	return JSON.toJSONString("exist");
        }else{
            return JSON.toJSONString("noexist");
        }

    }

    @RequestMapping("/updateVip")
    @ResponseBody
    public String updateVip(HttpServletRequest request) {
        String result="success";
        String mobile= request.getParameter("mobile");
        Vip vip= (Vip) request.getSession().getAttribute("vip");

        try {
            // The service's string replaces the default "success"; only an exception forces
            // "fail".
            result=iwGcartService.updateCartVip(mobile,vip);
        } catch (Exception e) {
            e.printStackTrace();
            result="fail";
        }

        return JSON.toJSONString(result);
    }

    @RequestMapping("/deleteFromData")
    @ResponseBody
    public String deleteFromData(HttpServletRequest request) {
        String message="success";
        String cartid= request.getParameter("cartid");

        try {
            // Ownership check: the row is deleted only if its employeeid equals that of the
            // employee linked to the session member. An unlinked member, a missing row or another
            // employee's row returns "fail" without deleting. A non-numeric cartid throws in
            // Long.valueOf and the catch turns it into "fail".
            Vip vip= (Vip) request.getSession().getAttribute("vip");
            EmployeeExample example=new EmployeeExample();
            example.createCriteria().andVipidEqualTo(vip.getVipid());
            List<Employee> employees=iEmployeeService.selectByExample(example);
            if(employees.size() == 0 || employees.get(0).getEmployeeid() == null){
                return "fail";
            }
            WGcart gcart = iwGcartService.selectByPrimaryKey(Long.valueOf(cartid));
            if(gcart == null || !employees.get(0).getEmployeeid().equals(gcart.getEmployeeid())){
                return "fail";
            }
            iwGcartService.deleteByPrimaryKey(Long.valueOf(cartid));
        } catch (Exception e) {
            message="fail";
            e.printStackTrace();
        }

        return message;
    }


    @RequestMapping("/createGOrder")
    @ResponseBody
    public String createGOrder(HttpServletRequest request, @RequestBody List<WGcart> cartList) {
        Vip vip= (Vip) request.getSession().getAttribute("vip");
        String message="success";
        try {
            iEshoporderService.createorder3(cartList,vip);
        } catch (Exception e) {
            message="fail";
            e.printStackTrace();
        }
        return message;
    }
    
    /**
     * 加入购物车
     * @param request
     * @return
     */
    @RequestMapping("/saveToGCart")
    @ResponseBody
    public String saveToGCart(HttpServletRequest request) {
    	Vip vip= (Vip) request.getSession().getAttribute("vip");
        String goodsid= request.getParameter("goodsid");
        String colorid=request.getParameter("colorid");
        String sizeid=request.getParameter("sizeid");
        String qty=request.getParameter("qty");
        
        String message="success";
        
        try {
        	// All four parameters reach the service as raw strings; qty is not parsed here.
        	iwGcartService.saveToGCart(vip,goodsid,colorid,sizeid,qty);
        } catch (Exception e) {
            message="fail";
            e.printStackTrace();
        }
        return JSON.toJSONString(message);
    }

    /**
     * 收银台：导购录入的商品（goodsid 时另列该商品的库存）
     */
    @RequestMapping("/cashier")
    public ModelAndView cashier(HttpServletRequest request) {
        // Requires an "employee" in the session. When goodsid is non-empty, the model also gets
        // the WStore rows for that goods id and the id itself.
        Employee employee = (Employee) request.getSession().getAttribute("employee");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("list", iwGcartService.cashiergoodslist(employee.getEmployeeid()));
        String goodsid = request.getParameter("goodsid");
        if (goodsid != null && !goodsid.equals("")) {
            WStoreExample example = new WStoreExample();
            example.createCriteria().andGoodsidEqualTo(goodsid);
            map.put("stock", iwStoreService.selectByExample(example));
            map.put("goodsid", goodsid);
        }
        return new ModelAndView("guide/cashier", map);
    }

    /**
     * 收银台加入、修改（type=transfer 时按录入的价格）、清空商品
     */
    @RequestMapping("/savecashier")
    @ResponseBody
    public String savecashier(HttpServletRequest request) {
        String employeeid = ((Employee) request.getSession().getAttribute("employee")).getEmployeeid();
        String type = request.getParameter("type");
        // type picks the action. "add" adds one goods, color, size and qty line; "clear" deletes
        // all of the employee's rows; "transfer" saves goodsjson through saveTransferCashier. Any
        // other value, including a missing type, saves goodsjson through savecashier.
        try {
            if ("add".equals(type)) {
                iwGcartService.addcashier(employeeid, request.getParameter("goodsid"), request.getParameter("colorid"),
                        request.getParameter("sizeid"), request.getParameter("qty"));
            } else if ("clear".equals(type)) {
                iwGcartService.allDelete(employeeid);
            } else if ("transfer".equals(type)) {
                iwGcartService.saveTransferCashier(employeeid, request.getParameter("goodsjson"));
            } else {
                iwGcartService.savecashier(employeeid, request.getParameter("goodsjson"));
            }
            return JSON.toJSONString("success");
        } catch (Exception e) {
            e.printStackTrace();
            return JSON.toJSONString("fail");
        }
    }

    /**
     * 收银台商品生成会员（按手机号）的订单：员工销售，或 type=transfer 时转档录入（须同一仓库有齐库存）
     */
    @RequestMapping("/cashierorder")
    @ResponseBody
    public String cashierorder(HttpServletRequest request, Eshoporder eshoporder) {
        Employee employee = (Employee) request.getSession().getAttribute("employee");
        VipExample example = new VipExample();
        // The member is found by exact mobile match, and the first match is used. With no match
        // "novip" is returned before any order field is set.
        example.createCriteria().andMobilephoneEqualTo(request.getParameter("mobile"));
        List<Vip> vips = iVipSevice.selectByExample(example);
        if (vips.size() == 0) {
            return JSON.toJSONString("novip");
        }
        WGcartExample gcartExample = new WGcartExample();
        // Only this employee's rows whose fitting is null go into the cashier order.
        gcartExample.createCriteria().andEmployeeidEqualTo(employee.getEmployeeid()).andFittingIsNull();
        List<WGcart> list = iwGcartService.selectByExample(gcartExample);
        // The form-bound order is completed with the member, the employee as seller, the
        // employee's department as sending warehouse, orderkind 1 and pointorder 0.
        eshoporder.setVipid(vips.get(0).getVipid());
        eshoporder.setEmployeeid(employee.getEmployeeid());
        eshoporder.setSendWarehouseid(employee.getDepartmentid());
        eshoporder.setOrderkind((byte) 1);
        eshoporder.setPointorder((byte) 0);
        String ticketno = request.getParameter("ticketno");
        try {
            if ("transfer".equals(request.getParameter("type"))) {
                WInterfaceoutExample interfaceoutExample = new WInterfaceoutExample();
                // For transfer, the active interface rows of subsystem "Zhx" are checked with the
                // cart lines. If the stock check fails, "nostock" is returned and no order is
                // created.
                interfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("Zhx");
                if (!iGoodsService.checkGoodsStockInSameStore(list, iwInterfaceoutService.selectByExample(interfaceoutExample))) {
                    return JSON.toJSONString("nostock");
                }
                // Both order paths pass the same trailing arguments: an empty string,
                // BigDecimal.ZERO and "0". The service's result object is JSON-encoded as the
                // reply.
                return JSON.toJSONString(iEshoporderService.transferCreateorder(vips.get(0), list, eshoporder, employee.getEmployeeid(), ticketno, "", BigDecimal.ZERO, "0"));
            }
            return JSON.toJSONString(iEshoporderService.salescreateorder(vips.get(0), list, eshoporder, employee.getEmployeeid(), ticketno, "", BigDecimal.ZERO, "0"));
        } catch (Exception e) {
            e.printStackTrace();
            return JSON.toJSONString("fail");
        }
    }
}
