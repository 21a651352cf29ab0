/*
 * Declares one large contract that mixes catalogue, depot stock, employee, member, points,
 * stored-value, coupon and order calls, most answered as a net.sf.json JSONObject. Calls that take
 * a Vip, an order entity or a ticket entity put a caller-supplied WInterfaceout first. The
 * catalogue, depot and employee reads and a few mobile-based member calls omit it. SelVipInfoByOne
 * returns a Vip, login a String, usedCoupon a Boolean, skuStockInDepotList a JSONArray, doPressent
 * and register a JsonMessage, and updateVip and updateCouponState return nothing.
 */
package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WVipticket;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IZhxApiService {

    public JSONObject ColorInfo();
    public JSONObject SizeInfo();
    /**
     * The by-page methods take Integer page numbers and sizes, but pointRecord and amountRecord
     * take them as strings.
     */
    public JSONObject StyleInfoByPage(Integer page,Integer pagesize);
    public JSONObject StyleInfoByOne(String stylecode);
    public JSONObject VipCardType();
    public JSONObject pointRecord(WInterfaceout out, Vip wvip, String pageno, String pagesize);

    public Vip SelVipInfoByOne(String mobile);
    /**
     * vipcode comes first here, but mobile comes last in SelVipCashcardByPage.
     */
    public JSONObject SelVipCentumByPage(String vipcode, Integer pageIndex, Integer pageSize);
    public JSONObject EmployeeQuit(String employeeid);
    public JSONObject EmployeeActive(String employeeid, String departmentid);
    /**
     * Both arguments are plain strings named employeeid and departmentid, so the compiler does not check
     * their order.
     */
    public JSONObject EmployeeToShop(String employeeid, String departmentid);
    public JSONObject DepotInfo();
    public JSONObject DepotStyleStockByOne(String styleid,String depotid);
    /**
     * The depot argument is named depid here and depotid in DepotStyleStockByOne; both are
     * strings.
     */
    public JSONObject DepotSkuStockByOne(String sku,String depid);
    public JSONObject DepotSkuStockByPage(String depotCode,String styleCode, Integer pageIndex, Integer pageSize);


    /**
     * Works from a mobile number with no WInterfaceout. pointchangeamount and ChangeVipCashcard
     * take a Vip and the WInterfaceout instead.
     */
    public JSONObject VipScoreToCashcard(String mobilephone, BigDecimal usabledepositamount, BigDecimal usablepoint);
    public JSONObject SelVipCashcardByPage(Integer page,Integer pagesize,String mobile);
    public JSONObject VipCashcard(String mobile, String orderid, BigDecimal rechargemoney, BigDecimal bounty);//(手机号 订单号，充值金额 赠送金额)


    public String login(Map<String, String> map, HttpServletRequest request);
    /**
     * memo and orderid are adjacent strings, so swapping them still compiles.
     */
    public JSONObject ChangeVipPoint(WInterfaceout out,Vip vip, BigDecimal point, String memo, String orderid);
    /**
     * amount and bounty are adjacent BigDecimals, so their order is not type-checked.
     */
    public JSONObject ChangeVipAmount(WInterfaceout out,Vip vip, BigDecimal amount,BigDecimal bounty, String orderid);
    public JSONObject ChangeVipCashcard(WInterfaceout out,Vip vip, BigDecimal rechargemoney, BigDecimal bounty, String cashdepot);//(会员 充值金额 赠送金额，充值门店)

    public JSONObject getvipinfo(WInterfaceout out, String phone);
    public JSONObject addVip(WInterfaceout out, Vip wvip);
    /**
     * Returns nothing, while addVip and updateVipInfo return a JSONObject.
     */
    public void updateVip(WInterfaceout out, Vip wvip);

    public JSONObject amountRecord(WInterfaceout out, Vip wvip, String pageno, String pagesize);
    public JSONObject updateVipInfo(WInterfaceout out,Vip wvip);
    public JSONObject pointchangeamount(WInterfaceout out,Vip wvip,BigDecimal point, BigDecimal amount);
    public JSONObject changeVipPaypassword(WInterfaceout out,Vip wvip,String oldpaypassword, String newpaypassword);

    /**
     * points and moneys come in as strings. IRegentService.doPressent has the same leading list
     * and strings but no WInterfaceout and ends with cdndec instead of vips.
     */
    public JsonMessage doPressent(WInterfaceout out, List<LinkedHashMap<String, Object>> viplist, String ticketid, String points, String moneys, WUser user, String vips);
    public JSONObject createOrder(WInterfaceout out,Eshoporder order, String vipcard);
    public JSONObject createReturnOrder(WInterfaceout out, WReturn wreturn, String vipcode);

    public JSONObject AddVipTicket(WInterfaceout out,WVipticket vipticket, WTicket wticket, Vip wvip);
    public JSONObject SelVipTicketState(WInterfaceout out,String couponno);
    /**
     * FactSums is a boxed Integer, and the other ticket arguments are strings.
     */
    public JSONObject TakeVipTicket(WInterfaceout out,String TicketNO, String DeptCode, String GetName, Integer FactSums);
    /**
     * Returns a boxed Boolean, so a null result is allowed by the type, and unboxing it would
     * throw NullPointerException.
     */
    public Boolean usedCoupon(WInterfaceout out,WVipticket wvipticket);
    public JSONObject resetVipTicket(WInterfaceout out,String couponno);
    public void updateCouponState(WInterfaceout out, Vip vip);

    /**
     * Takes all SKUs in one String and answers with a JSONArray, with no WInterfaceout.
     */
    public JSONArray skuStockInDepotList(String skus);

    public JSONObject AddECOrder(WInterfaceout out, Eshoporder order, Vip vip);
    /**
     * Needs both the Eshoporder and the WReturn, while createReturnOrder takes only the WReturn
     * and a vip code.
     */
    public JSONObject AddECRefund(WInterfaceout out, Eshoporder order, WReturn wreturn, Vip wvip);

    public JsonMessage register(String openid, String nickname, String headurl, String mobilephone) ;

    public JSONObject EditRetailRemark(WInterfaceout out,Eshoporder order);
    public JSONObject ECQueryOrderStatus(WInterfaceout out,String orderno);
    public JSONObject ECOrderCancel(WInterfaceout out,String orderno);
    public JSONObject ECOrderTransaction(WInterfaceout out,String orderno);
    public JSONObject ECQueryRefundStatus(WInterfaceout out,String returnno);
    public JSONObject ECRefundStatusEdit(WInterfaceout out,String returnno, String status);//status 0审核通过 ；1审核拒绝
    /**
     * tickState, page and pagesize are adjacent Integers, so their order is not type-checked.
     */
    public JSONObject SelVipDiscTicketByPage(WInterfaceout out,String vipcode, Integer tickState, Integer page, Integer pagesize);
    public JSONObject giftGivingVipTicket(WInterfaceout out,String ticketNO, String vipCode);
}
