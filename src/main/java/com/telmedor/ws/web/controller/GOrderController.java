/*
 * Serves the guide's order screens under /gorder: a list page, a paged JSON order list, an order
 * detail view, courier selection with tracking-number checking, shipping, and marking an order
 * received. The detail view is the heaviest path. It loads a single or split order, refreshes the
 * member's deposit and point balances from the matching active external interface or from the
 * local table, checks that the logged-in employee may see the order, and splits the payable amount
 * into points, stored value and remainder for the view. Several handlers read the "employee"
 * session attribute, and the detail view writes the refreshed member into the "vip" session
 * attribute. Shipping is recorded through DBUtil and then, when an active Zhx interface row
 * exists, pushed to that system.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.TpLogisticscompany;
import com.telmedor.ws.data.entity.TpLogisticscompanyExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.ITpLogisticscompanyService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWInterfaceoutService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.DBUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * 描述 导购订单管理
 */
@Controller
@RequestMapping("/gorder")
public class GOrderController {

    @Autowired
    IEshoporderService iEshoporderService;

    @Autowired
    IVipSevice iVipSevice;

    @Autowired
    ITpLogisticscompanyService iTpLogisticscompanyService;

    @Autowired
    IEmployeeService iEmployeeService;
    
    @Autowired
    IDepartmentService departmentService;
    
    @Autowired
    IViptypeService iViptypeService;
    
    @Autowired
    IWConfigService iwConfigService;
    /**
     * Read directly in orderdetail for every active interface row, while sendGoods asks
     * iWInterfaceoutService for active Zhx rows only.
     */
    @Autowired
    WInterfaceoutMapper wInterfaceoutMapper;

    @Autowired
    BaisonApiService baisonApiService;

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
    IWInterfaceoutService iWInterfaceoutService;
    
    @RequestMapping("/gorders")
    public ModelAndView gorders(HttpServletRequest request){
    	String sort = request.getParameter("sort");
    	String keywords = request.getParameter("keywords");
    	// A missing sort, an empty one, or the literal text "null" all collapse to "all", so the
    	// view never receives a null filter.
    	sort = sort == null? "all":(sort.equals("null")?"all":(sort.equals("")?"all":sort));
    	
    	Integer sellpickflag = 0;
        
        // The flag handed to the view is 1 only when config row 279 exists and its trimmed value
        // is exactly "1". Any other value, or a missing row, leaves it at 0.
        WConfig config = iwConfigService.selectByPrimaryKey(Short.valueOf("279"));
        if(config != null && config.getItemvalue()!=null && "1".equals(config.getItemvalue().trim())){
        	sellpickflag = 1;
        }
        
    	HashMap<String,Object> map = new HashMap<String, Object>();
    	map.put("sort", sort);
    	map.put("keywords", keywords);
    	map.put("sellpickflag", sellpickflag);
    	return new ModelAndView("guide/orders",map);
    }
    
    @RequestMapping("/orderslist")
    @ResponseBody
    public String orderslist(HttpServletRequest request){
    	// The employee comes from the session, and the list query is keyed on its id.
    	Employee employee = (Employee) request.getSession().getAttribute("employee");
    	String pageNo = request.getParameter("pageNo");
    	String type = request.getParameter("sort");
    	String search = request.getParameter("search");
        String source = request.getParameter("source");
    	// search is passed through Common.unescape only when it is non-empty. A missing parameter
    	// becomes "", so the service never receives null for it.
    	search = (search == null)?"":(search.equals("")?"":Common.unescape(search));
    	
    	// pageNo must be a numeric string because it is parsed with Integer.valueOf. type and
    	// source go to the service unchanged.
    	List<Object> orders = iEshoporderService.orders(employee.getEmployeeid(),Integer.valueOf(pageNo),type,search,source);
    	// fastjson serialises the service's row list as the response body.
    	return   JSON.toJSONString(orders);
    }

    @RequestMapping("/orderdetail")
    public ModelAndView orderdetail(HttpServletRequest request){
    	HashMap<String,Object> map = new HashMap<String, Object>();
    	Employee employee = (Employee) request.getSession().getAttribute("employee");
        String no =request.getParameter("no");
        // The "no" parameter has the form id_type. For example, "123_1" selects rows whose
        // combined order number is 123, and "456_0" selects order id 456. When only orderid is
        // sent, "_0" is appended, so type 0 is assumed.
        if (no == null) no = request.getParameter("orderid") + "_0";
    	String[] no_type = no.split("_");
    	no = no_type[0];
    	String type = no_type[1];
    	
    	if(no!=null&&!no.equals("")){
        	EshoporderExample example = new EshoporderExample();
        	// Type "1" marks a split order, so several rows may share one combined order number.
        	// Any other type is treated as a single order whose id must be numeric.
        	if(type.equals("1")) //分单订单
        		example.createCriteria().andComordernoEqualTo(no);
        	else //非分单订单 eshoporderid
        		example.createCriteria().andEshoporderidEqualTo(Integer.valueOf(no));
        	List<Eshoporder> eshoporders = iEshoporderService.selectByExample(example);//订单
        	if(eshoporders != null && eshoporders.size()>0){
                JSONObject jsonObject = null;
                WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
                wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
                List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
                // The first matching row decides which member is refreshed. The refresh runs only
                // when its vipid is non-blank and the member exists locally.
                Eshoporder eshop = eshoporders.get(0);
                Vip vip = null;
                if (eshop.getVipid() != null && !"".equals(eshop.getVipid().trim())){
                    vip = iVipSevice.selectByPrimaryKey(eshop.getVipid());
                    if (vip != null){
                        if (interfaceouts.size()>0){
                            WInterfaceout wInterfaceout = new WInterfaceout();
                        //如果是百胜的vip接口并且活动的
                            for (int i =0;i< interfaceouts.size();i++){
                                if ("VIP".equals(interfaceouts.get(i).getSubsystem())){
                                    wInterfaceout =  interfaceouts.get(i);
                                }
                                if ("REGENT".equals(interfaceouts.get(i).getSubsystem())){
                                    wInterfaceout = interfaceouts.get(i);
                                }
                                if ("Zhx".equals(interfaceouts.get(i).getSubsystem())){
                                    wInterfaceout = interfaceouts.get(i);
                                }
                            }

                            if (wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())){//根据账号查询会员带出会员的账户余额与积分并更新到本地
                                // Asks the external VIP service by member number and mobile phone.
                                // Only status "1" is acted on, and only the first element of the
                                // data array is read.
                                jsonObject =  baisonApiService.getvipbytel(vip.getVipno(),vip.getMobilephone(),wInterfaceout);
                                if (jsonObject != null){
                                    String status  = jsonObject.getString("status");
                                    if ("1".equals(status)){
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                        JSONObject jb = (JSONObject) jsonArray.get(0);
                                        String left_money  = jb.getString("money");
                                        String vip_integral  = jb.getString("customer_integral");
                                        String baisonpwd  = jb.getString("password");
                                        vip.setVippassword(baisonpwd);
                                        // A blank money value becomes zero, and points
                                        // additionally treat the literal string "null" as zero.
                                        // The refreshed member, including the remote password, is
                                        // saved to the local table before it goes into the
                                        // session.
                                        if (left_money!=null && !"".equals(left_money)){
                                            vip.setUsabledepositamount(new BigDecimal(left_money));
                                        }else{
                                            vip.setUsabledepositamount(BigDecimal.ZERO);
                                        }
                                        if(vip_integral!=null && !"".equals(vip_integral) &&!"null".equals(vip_integral)){
                                            vip.setUsablepoint(new BigDecimal(vip_integral));
                                        }else{
                                            vip.setUsablepoint(BigDecimal.ZERO);
                                        }
                                        iVipSevice.updateByPrimaryKeySelective(vip);
                                        request.getSession().setAttribute("vip",vip);
                                    }
                                }else{//接口无返回时从本地查询会员
                                    // When the remote call returns nothing, the balances are
                                    // re-read from the local table so the session still gets a
                                    // member.
                                    Vip vip1 = iVipSevice.selectByPrimaryKey(vip.getVipid());
                                    vip.setUsabledepositamount(vip1.getUsabledepositamount());
                                    vip.setUsablepoint(vip1.getUsablepoint());
                                    request.getSession().setAttribute("vip", vip);
                                }

                            }else if (wInterfaceout!=null&&"REGENT".equals(wInterfaceout.getSubsystem())){
                                // Local balances are loaded first, so the member keeps a deposit
                                // value even if the Regent call fails or returns no rows. Only the
                                // point balance is then overwritten from the first row's "Point"
                                // column.
                                Vip vip1 = iVipSevice.selectByPrimaryKey(vip.getVipid());
                                vip.setUsabledepositamount(vip1.getUsabledepositamount());
                                vip.setUsablepoint(vip1.getUsablepoint());
                                //regent 查询积分信息
                                List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
                                try {
                                    // Switches MultipleDataSource to "dataSource3" for the Regent
                                    // call. The key is set back to "dataSource" on both the normal
                                    // and the exception path; otherwise later queries through
                                    // MultipleDataSource would still go to the other source.
                                    MultipleDataSource.setDataSourceKey("dataSource3");//选取sqlserver数据源调用接口
                                    CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
                                    MultipleDataSource.setDataSourceKey("dataSource");//不管接口请求是否异常最后都要重置成mysql
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    MultipleDataSource.setDataSourceKey("dataSource");//不管接口请求是否异常最后都要重置成mysql
                                }
                                if (CustomerVIPlist != null && CustomerVIPlist.size() > 0) {
                                    vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
                                }
                                request.getSession().setAttribute("vip",vip);

                            }else if (wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())){
                                // Version "F100" selects the F100 service. The member object is
                                // handed over as is, and this branch does not write it to the
                                // session.
                                if("F100".equals(wInterfaceout.getVersion())){
                                    iZhxF100ApiService.updateVip(wInterfaceout, vip);
                                }else{
                                    iZhxApiService.updateVip(wInterfaceout,vip);
                                }
                            }
                        }else { //无接口
                            // With no active interface rows at all, balances come straight from
                            // the local table.
                            Vip vip1 = iVipSevice.selectByPrimaryKey(vip.getVipid());
                            vip.setUsabledepositamount(vip1.getUsabledepositamount());
                            vip.setUsablepoint(vip1.getUsablepoint());
                            request.getSession().setAttribute("vip", vip);
                        }

                    }

                }
        		
                // Totals are gathered from one or more order rows, and a null money field counts
                // as zero.
                Department department = new Department();
                BigDecimal payed = BigDecimal.ZERO;
                BigDecimal amountsum = BigDecimal.ZERO;
                BigDecimal postFee = BigDecimal.ZERO;
                BigDecimal discountMoney = BigDecimal.ZERO;
                BigDecimal cashpaper = BigDecimal.ZERO;
                int integralSum=0;
                boolean useAmount = true;
                boolean usePoint = true;
                
                Eshoporder order = null;
        		String separateBill = "0";
                if(type.equals("1")){ //分单
                	String deptid = "";
                    for (Eshoporder o : eshoporders) {
                    	// Every row sharing the combined number is summed. Each row adds goods
                    	// plus postage minus discount minus cash paper, for example 100 + 10 - 5 -
                    	// 5 = 100. The department and the displayed order come from the first row.
                    	payed = payed.add(o.getAmountsum().add(o.getPostFee()==null?BigDecimal.ZERO:o.getPostFee()).subtract(o.getDiscountmoney()==null?BigDecimal.ZERO:o.getDiscountmoney()).subtract(o.getCashpaper()==null?BigDecimal.ZERO:o.getCashpaper()));
                    	if(deptid.equals(""))
                    		deptid = o.getSendWarehouseid();
                        amountsum = amountsum.add(o.getAmountsum() == null?BigDecimal.ZERO:o.getAmountsum());
                        postFee = postFee.add(o.getPostFee() == null?BigDecimal.ZERO:o.getPostFee());
                        discountMoney = discountMoney.add(o.getDiscountmoney() == null?BigDecimal.ZERO:o.getDiscountmoney());
                        cashpaper = cashpaper.add(o.getCashpaper() == null?BigDecimal.ZERO:o.getCashpaper());
                        integralSum += (o.getThissalespoint()==null?0:o.getThissalespoint().intValue());
                        if(order == null)
                        	order = o;
                    }
                    department = departmentService.selectByPrimaryKey(deptid);
                    // separateBill is "1" only when the combined number matched more than one row,
                    // so a split order with a single row is shown as not split.
                    if(eshoporders.size()>1)
                    	separateBill = "1";
                }else{//非分单
                    // For a single order, no is replaced by the stored order number so the goods
                    // query below can look it up by the "No" column.
                    order = iEshoporderService.selectByPrimaryKey(Integer.valueOf(no));

                    payed = order.getAmountsum().add(order.getPostFee()==null?BigDecimal.ZERO:order.getPostFee()).subtract(order.getDiscountmoney()==null?BigDecimal.ZERO:order.getDiscountmoney()).subtract(order.getCashpaper()==null?BigDecimal.ZERO:order.getCashpaper());
                	department = departmentService.selectByPrimaryKey(order.getSendWarehouseid());
                	no = order.getNo();
                	amountsum = amountsum.add(order.getAmountsum());
                    postFee = postFee.add(order.getPostFee()==null?BigDecimal.ZERO:order.getPostFee());
                    discountMoney = discountMoney.add(order.getDiscountmoney()==null?BigDecimal.ZERO:order.getDiscountmoney());
                    cashpaper = cashpaper.add(order.getCashpaper()==null?BigDecimal.ZERO:order.getCashpaper());
                	integralSum = (order.getThissalespoint()==null?0:order.getThissalespoint().intValue());
                }
                // The order's own flags decide whether points and stored value may be applied in
                // the payment split below.
                useAmount = order.getUseamount();
                usePoint = order.getUsepoint();

                // Without a member both balances stay zero, so neither points nor stored value can
                // reduce the payable amount.
                BigDecimal DepositAmount = BigDecimal.ZERO;
                BigDecimal UsablePoint = BigDecimal.ZERO;
                if(vip !=null){
                    DepositAmount = vip.getUsabledepositamount()==null?new BigDecimal(0):vip.getUsabledepositamount();//可用储值
                    UsablePoint = vip.getUsablepoint()==null?new BigDecimal(0):vip.getUsablepoint();//可用积分
                }

                //获取积分兑换比例
                BigDecimal exchangeRate = BigDecimal.ZERO;
                if(vip != null){
                	Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
                	// The rate is truncated to an integer, so 2.5 becomes 2. Without a member it
                	// stays zero, which turns off point deduction below.
                	exchangeRate = new BigDecimal(viptype.getExchangerate().intValue());//积分兑换比例
                }
                
                //积分、储值支付是否启用
                BigDecimal useEP = new BigDecimal(0);
                BigDecimal useDA = new BigDecimal(0);
                
                // Goods lines are looked up by "ComOrderNo" for split orders and by "No"
                // otherwise, filtered by the order's flag passed as text.
                List<LinkedHashMap<String,Object>> orderDetailList = eshoporderdetailMapper.getOrderGoodsList(type.equals("1")?"ComOrderNo":"No", no,order.getOrderFlag().toString());//订单商品列表

                boolean payByPoint = false;
                for (LinkedHashMap<String, Object> linkedHashMap : orderDetailList) {
                    // A single line marked PayByPoint "1" is enough to treat the whole payable
                    // amount as paid in points.
                    if(linkedHashMap.get("PayByPoint")!= null&&linkedHashMap.get("PayByPoint").toString().equals("1")){
                        payByPoint = true;
                        break;
                    }
                }

                List<LinkedHashMap<String,Object>> refunddates = new ArrayList<LinkedHashMap<String, Object>>();
                //有退货商品
                for (LinkedHashMap<String, Object> linkedHashMap : orderDetailList) {
                    // Lines with a non-empty RefundDate are collected and handed to the view as a
                    // JSON string.
                    if(linkedHashMap.get("RefundDate")!=null && !linkedHashMap.get("RefundDate").toString().equals("")){
                        refunddates.add(linkedHashMap);
                    }
                }
                Employee order_employee = iEmployeeService.selectByPrimaryKey(order.getEmployeeid());
                map.put("order_employee",order_employee);
            	map.put("order", order);
                map.put("goodsList", orderDetailList);
                map.put("employee", employee);

                map.put("customer", (vip == null?new Vip():vip));
                map.put("no", no);
                map.put("exchangeRate", exchangeRate);
                map.put("department",department);
                map.put("refunddates",JSON.toJSONString(refunddates));
                
                map.put("amountsum",amountsum);
                map.put("postFee",postFee);
                map.put("discountMoney",discountMoney);
                map.put("cashpaper",cashpaper);
                map.put("separateBill",separateBill);
                map.put("integralSum",integralSum);
                
                // Only "快递上门" maps to "0", and every other delivery type maps to "1". These are
                // the same deliverytype codes that sendGoods reads back, where "0" requires
                // courier details.
                if(order.getDeliverytype().equals("快递上门"))
                	map.put("deliverytype", "0");
                else
                	map.put("deliverytype", "1");

                // The detail is shown when any of these holds: there is no session employee, there
                // is no order employee, the employee has no vipid, the employee placed the order,
                // the employee's position is not "店员", or the employee's department is the order's
                // shipping warehouse. Otherwise the error view is returned, after the member
                // refresh above has already run.
                if(employee==null||order_employee==null||employee.getVipid()==null||employee.getEmployeeid().equals(order_employee.getEmployeeid())||!employee.getZw().equals("店员")||employee.getDepartmentid().equals(order.getSendWarehouseid())){
                    //验证通过
                }else{
                    map.put("isSameGuide","0");
                    map.put("titStr","扫一扫");
                    map.put("errFrom","gorder");
                    return new ModelAndView("common/error",map);
                }

                //获取储值储值、积分使用比例显示
                List<String> configList = new ArrayList<String>();
                // The shared config rows are read back by position. The first three entries feed
                // usedDA, usedPoint and usedMemo, each defaulting to "1" when absent or empty, and
                // the fourth feeds pointPer.
                configList.add("67");
                configList.add("68");
                configList.add("72");
                //积分(查询会员时)
                configList.add("134");

                Double pointPer = 1d;
                List<WConfig> configs = iwConfigService.selectShareConfig(configList);
                if (configs!=null&&configs.size()>0){
                    if(configs.size()>=1&&configs.get(0)!=null){
                    	map.put("usedDA", configs.get(0).getItemvalue().toString()==null?"1":(configs.get(0).getItemvalue().toString().equals("")?"1":configs.get(0).getItemvalue().toString()));
                    }else{
                    	map.put("usedDA", "1");
                    }
                    if(configs.size()>=2&&configs.get(1)!=null){
                    	map.put("usedPoint", configs.get(1).getItemvalue().toString()==null?"1":(configs.get(1).getItemvalue().toString().equals("")?"1":configs.get(1).getItemvalue().toString()));
                    }else{
                    	map.put("usedPoint", "1");
                    }
                    if(configs.size()>=3&&configs.get(2)!=null){
                    	map.put("usedMemo", configs.get(2).getItemvalue().toString()==null?"1":(configs.get(2).getItemvalue().toString().equals("")?"1":configs.get(2).getItemvalue().toString()));
                    }else{
                    	map.put("usedMemo", "1");
                    }
                    if(configs.size()>=4&&configs.get(3)!=null){
                        // The fourth value is a percentage divided by 100, so "50" gives 0.5. An
                        // empty value gives 0.1. Fewer than four entries keep the default of 1,
                        // which lets points cover the whole amount.
                        pointPer = configs.get(3).getItemvalue().toString()==null?0.1:(configs.get(3).getItemvalue().toString().equals("")?0.1:Double.valueOf(configs.get(3).getItemvalue().toString())/100);
                    }
                }else{
                	map.put("usedDA", "1");
                	map.put("usedPoint", "1");
                	map.put("usedMemo", "1");
                }

                if(payByPoint){
                    // When the order is paid by points, the full payable amount moves to useEP and
                    // stored value is not applied.
                    useEP = payed;
                    payed = BigDecimal.ZERO;
                }else{
                    // compareTo returning 1 means the rate is greater than zero.
                    if(usePoint && exchangeRate.compareTo(BigDecimal.ZERO) == 1){//开启积分使用 并且有兑换比例
                        if(pointPer>0){
                            // Example: a payable of 100 with pointPer 0.5 gives 50. A member with
                            // 2000 points at rate 100 can cover only 20, so useEP is 20 and payed
                            // drops to 80. useEP is a money amount, because the point balance is
                            // converted by dividing by the rate.
                            useEP = (amountsum.add(postFee==null?BigDecimal.ZERO:postFee).subtract(discountMoney==null?BigDecimal.ZERO:discountMoney).subtract(cashpaper==null?BigDecimal.ZERO:cashpaper)).multiply(BigDecimal.valueOf(pointPer));
                            useEP = (useEP.compareTo(UsablePoint.divide(exchangeRate, MathContext.DECIMAL128)) == 1)? UsablePoint.divide(exchangeRate, MathContext.DECIMAL128):useEP;
                            payed = payed.subtract(useEP);
                        }
                    }else{
                        useEP = BigDecimal.ZERO;
                    }
                    // Stored value then covers what is left. With 80 left and a deposit of 30,
                    // useDA is 30 and payed is 50. With a deposit of 100, useDA is 80 and payed is
                    // 0.
                    if(useAmount){
                        if(payed.compareTo(DepositAmount)==1){
                            payed = payed.subtract(DepositAmount);
                            useDA = DepositAmount;
                        }else{
                            useDA = payed;
                            payed = BigDecimal.ZERO;
                        }
                    }else{
                        useDA = BigDecimal.ZERO;
                    }
                }
                map.put("payed",payed);
                map.put("useDA",useDA);
                map.put("useEP",useEP);
                // The value of config row 86 is passed to the view as "port".
                WConfig wConfig = iwConfigService.selectByPrimaryKey((short)86);
                map.put("port",wConfig.getItemvalue());
            }else{
        		// An order number with no matching rows, or an empty one, redirects back to the
        		// list page.
        		return new ModelAndView("redirect:/gorder/gorders.html");
        	}
    	}else{
    		return new ModelAndView("redirect:/gorder/gorders.html");
    	}
    	return new ModelAndView("guide/orderdetail",map);
    }

    @RequestMapping("/logistics")
    public ModelAndView logistics(HttpServletRequest request){
        TpLogisticscompanyExample example = new TpLogisticscompanyExample();
        // Companies are listed in indexNo order.
        example.setOrderByClause(" indexNo ");
        List<TpLogisticscompany> list = iTpLogisticscompanyService.selectByExample(example);
        HashMap<String,Object> map = new HashMap<String, Object>();
        map.put("lList", list);
        // from=return is passed through so the view can tell the return flow from the shipping
        // flow.
        if(request.getParameter("from")!=null&&request.getParameter("from").equals("return"))
            map.put("from", "return");
        return new ModelAndView("guide/logistics",map);
    }

    @RequestMapping("/checkNo")
    @ResponseBody
    public String checkNo(HttpServletRequest request){
        String id = request.getParameter("id");
        String no = request.getParameter("no");
        TpLogisticscompany tpLogisticscompany = iTpLogisticscompanyService.selectByPrimaryKey(Integer.valueOf(id));
        // The company's stored pattern is compiled case-insensitively and must match the whole
        // number after spaces are removed. For example, "sf 123 456" is tested as "sf123456". The
        // reply is JSON true or false.
        Pattern pattern = Pattern.compile(tpLogisticscompany.getRegMailNo(), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(no.replace(" ",""));
        return JSON.toJSONString(matcher.matches());
    }

    /**
     * 发货
     * @param request
     * @return
     */
    @RequestMapping("/sendGoods")
    @ResponseBody
    public String sendGoods(HttpServletRequest request){
    	Employee employee = (Employee)request.getSession().getAttribute("employee");
    	String orderid = request.getParameter("orderid");
    	String orderno = request.getParameter("orderno");
        // The member id comes from the "v" parameter. When it is empty, the order's own vipid is
        // used instead once the order is loaded.
        String vipid = request.getParameter("v");
        Vip vip = iVipSevice.selectByPrimaryKey(vipid);
    	String postid = "";
    	String postno = "";
    	String postname = "";
    	String result = "success";
        String deliverytype = request.getParameter("deliverytype");//发货：快递·自提
        // Delivery type "0" is courier delivery and needs the company id, tracking number and
        // unescaped company name. Any other value ships with company id "0" and empty tracking
        // fields.
        if(deliverytype.equals("0")){
            postid = request.getParameter("postid");//物流公司主键id
            postno = request.getParameter("postno");
            postname = Common.unescape(request.getParameter("postname"));
        }else
            postid = "0";
        try {
            Eshoporder eshoporder = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));
            if (vipid == null || "".equals(vipid)){
                vip = iVipSevice.selectByPrimaryKey(eshoporder.getVipid());
            }
            //自提订单发货时，配货仓库自动选择为发货仓库
            if(Objects.equals(eshoporder.getDeliverytype(), "门店自提")){
                eshoporder.setDepartmentid(eshoporder.getSendWarehouseid());
                iEshoporderService.updateByPrimaryKey(eshoporder);
            }

            // DBUtil records the shipment. The status argument is "4" when the order flag is 8 and
            // "0" otherwise. The employee name, the member's wxid and the vip field fall back to
            // empty strings when absent.
            dbUtil.sendGoods(orderid, postid, postno,(eshoporder.getOrderFlag().shortValue() == (short)8)?"4":"0",
                    "", employee==null?"":employee.getName(),vip==null?"":vip.getWxid(),vip==null?"":vip.getVip(),orderno,postname);
            WInterfaceoutExample example = new WInterfaceoutExample();
            // Only the first active Zhx interface row is used.
            example.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("Zhx");
            List<WInterfaceout> wInterfaceoutslist = iWInterfaceoutService.selectByExample(example);
            if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0){
               // The order is read again so the push below sees the row as stored after the
               // shipment call.
               eshoporder = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));
                WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("247"));
                // When config row 247 holds "2", only a remark update is sent to Zhx; otherwise
                // the order is created there with the member code. In both cases version "F100"
                // selects the F100 service.
                if(wConfig != null && wConfig.getItemvalue()!=null && "2".equals(wConfig.getItemvalue().trim())) {
                    if("F100".equals(wInterfaceoutslist.get(0).getVersion())){
                        iZhxF100ApiService.EditRetailRemark(wInterfaceoutslist.get(0), eshoporder);
                    }else{
                        iZhxApiService.EditRetailRemark(wInterfaceoutslist.get(0), eshoporder);
                    }
                }else{
                    WConfig wConfig2 = iwConfigService.selectByPrimaryKey(Short.valueOf("247"));
                    if(wConfig2 == null || wConfig2.getItemvalue()==null || !"2".equals(wConfig2.getItemvalue().trim())) {
                        if("F100".equals(wInterfaceoutslist.get(0).getVersion())){
                            //F100版本
                            JSONObject jsonObject = iZhxF100ApiService.createOrder(wInterfaceoutslist.get(0),eshoporder,vip==null?"":vip.getCode());
                            if (jsonObject != null && !jsonObject.isEmpty()){
                                boolean success = jsonObject.getBoolean("Success");
                                if (success){

                                }
                            }
                        }else {
                            JSONObject jsonObject = iZhxApiService.createOrder(wInterfaceoutslist.get(0),eshoporder,vip==null?"":vip.getCode());
                            if (jsonObject != null && !jsonObject.isEmpty()){
                                String success = jsonObject.getString("success");
                                if("1".equals(success)){

                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including a non-numeric orderid, turns the reply into "fail".
            e.printStackTrace();
            result = "fail";
        }
        return JSON.toJSONString(result);
    }

    @RequestMapping("/takeorder")
    @ResponseBody
    public String takeorder(HttpServletRequest request){
    	String result = "";
    	try {
    		String orderid = request.getParameter("orderid");
			Eshoporder eshoporder = iEshoporderService.selectByPrimaryKey(Integer.valueOf(orderid));
			// Sets order flag 7 and the receive time to now, then saves only the non-null fields.
			eshoporder.setOrderFlag(Short.valueOf("7"));
			eshoporder.setRecievetime(new Date());
			iEshoporderService.updateByPrimaryKeySelective(eshoporder);
			result="success";
		} catch (Exception e) {
			// On failure the result stays empty, so the client receives an empty JSON string
			// instead of "success".
			e.printStackTrace();
		}
        return JSON.toJSONString(result);
    }

}
