package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWGcartService;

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
    
	@RequestMapping("/cart")
	public ModelAndView gcartlist(HttpServletRequest request) {
        Vip vip= (Vip) request.getSession().getAttribute("vip");

        EmployeeExample example=new EmployeeExample();
        example.createCriteria().andVipidEqualTo(vip.getVipid());
        Employee employee=iEmployeeService.selectByExample(example).size() > 0 ? iEmployeeService.selectByExample(example).get(0) : new Employee();
        HashMap<String, Object> map = iwGcartService.getGCart(employee.getEmployeeid()==null?"":employee.getEmployeeid());

        String vipid=map.get("vipid").toString();

        Vip vip2=new Vip();
        Viptype viptype2=new Viptype();
        if(vipid!=null && !vipid.equals("")){
            vip2=iVipSevice.selectByPrimaryKey(vipid);
            viptype2=iViptypeService.selectByPrimaryKey(vip2.getViptypeid());
    	}
        double discount=viptype2.getDiscountrate() == null ? 10: viptype2.getDiscountrate().doubleValue();
        map.put("discount",discount);
        map.put("vip2", vip2);
        map.put("viptype2", viptype2);
        return new ModelAndView("guide/cart",map);
    }

    @RequestMapping("/updateCart")
    @ResponseBody
    public String updateCart(HttpServletRequest request, WGcart wGCart) {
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
        	iwGcartService.saveToGCart(vip,goodsid,colorid,sizeid,qty);
        } catch (Exception e) {
            message="fail";
            e.printStackTrace();
        }
        return JSON.toJSONString(message);
    }
    
}
