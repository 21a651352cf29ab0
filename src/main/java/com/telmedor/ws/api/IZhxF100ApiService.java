/*
 * Declares a narrower sibling of IZhxApiService: many signatures match it, and it adds
 * checkVIPAndAdd, createWholesaleOrder and createSellPick. The two are separate interfaces with no
 * inheritance, so an implementation of one cannot be passed where the other is expected. As there,
 * calls that take a Vip, an order entity or a ticket entity put a caller-supplied WInterfaceout
 * first. The catalogue, depot and employee reads do not take it.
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

public interface IZhxF100ApiService {

    public JSONObject ColorInfo();
    public JSONObject SizeInfo();
    public JSONObject VipCardType();

    public JSONObject EmployeeQuit(String employeeid);
    public JSONObject EmployeeActive(String employeeid, String departmentid);
    /**
     * Both arguments are plain strings named employeeid and departmentid, so the compiler won't catch them
     * swapped.
     */
    public JSONObject EmployeeToShop(String employeeid, String departmentid);
    public JSONObject DepotInfo();
    /**
     * The depot argument is named depotid here and depid in DepotSkuStockByOne; both are strings.
     */
    public JSONObject DepotStyleStockByOne(String styleid,String depotid);
    public JSONObject DepotSkuStockByOne(String sku,String depid);


    public String login(Map<String, String> map, HttpServletRequest request);

    /**
     * Returns nothing, so the caller gets no result value from the check.
     */
    public void   checkVIPAndAdd(WInterfaceout out,Vip wvip);

    public JSONObject ChangeVipPoint(WInterfaceout out,Vip vip, BigDecimal point, String memo, String orderid);
    /**
     * Adds a deptcode that the IZhxApiService version of this method lacks.
     */
    public JSONObject ChangeVipAmount(WInterfaceout out,Vip vip, BigDecimal amount,BigDecimal bounty, String deptcode, String orderid);
    public JSONObject ChangeVipCashcard(WInterfaceout out,Vip vip, BigDecimal rechargemoney, BigDecimal bounty, String cashdepot);//(会员 充值金额 赠送金额，充值门店)

    public JSONObject getvipinfo(WInterfaceout out, String phone);
    public JSONObject addVip(WInterfaceout out, Vip wvip);
    public void updateVip(WInterfaceout out, Vip wvip);

    public JSONObject pointRecord(WInterfaceout out, Vip wvip, String pageno, String pagesize);
    public JSONObject amountRecord(WInterfaceout out, Vip wvip, String pageno, String pagesize);
    public JSONObject updateVipInfo(WInterfaceout out,Vip wvip);
    public JSONObject pointchangeamount(WInterfaceout out,Vip wvip,BigDecimal point, BigDecimal amount);
    /**
     * oldpaypassword precedes newpaypassword, and both are strings, so the compiler does not catch
     * them swapped.
     */
    public JSONObject changeVipPaypassword(WInterfaceout out,Vip wvip,String oldpaypassword, String newpaypassword);

    /**
     * points and moneys arrive as strings, and vips is a trailing String after the WUser.
     */
    public JsonMessage doPressent(WInterfaceout out, List<LinkedHashMap<String, Object>> viplist, String ticketid, String points, String moneys, WUser user, String vips);
    /**
     * Returns a JSONObject. createWholesaleOrder takes the Eshoporder without a vip card and
     * returns a String.
     */
    public JSONObject createOrder(WInterfaceout out,Eshoporder order, String vipcard);
    public JSONObject createReturnOrder(WInterfaceout out, WReturn wreturn, String vipcode);


    public JSONObject AddVipTicket(WInterfaceout out,WVipticket vipticket, WTicket wticket, Vip wvip);
    public JSONObject SelVipTicketState(WInterfaceout out,String couponno);
    /**
     * FactSums is a boxed Integer, and the other ticket arguments are strings.
     */
    public JSONObject TakeVipTicket(WInterfaceout out,String TicketNO, String DeptCode, String GetName, Integer FactSums);
    /**
     * Returns a boxed Boolean, so unboxing a null result would throw NullPointerException.
     */
    public Boolean usedCoupon(WInterfaceout out,WVipticket wvipticket);
    public void updateCouponState(WInterfaceout out, Vip vip);

    /**
     * Takes all SKUs in one String and returns a JSONArray, with no WInterfaceout.
     */
    public JSONArray skuStockInDepotList(String skus);
    public JsonMessage register(String openid, String nickname, String headurl, String mobilephone) ;

    public JSONObject EditRetailRemark(WInterfaceout out,Eshoporder order);
    public String createWholesaleOrder(WInterfaceout out, Eshoporder eshoporder);
    /**
     * Takes only an order number string, with no WInterfaceout, unlike the other order calls here.
     */
    public JSONObject createSellPick(String orderno) ;


}
