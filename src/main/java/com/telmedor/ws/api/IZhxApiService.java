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
     * Page arguments are boxed Integers here and in the other paged calls, so null passes the type
     * check.
     */
    public JSONObject StyleInfoByPage(Integer page,Integer pagesize);
    public JSONObject StyleInfoByOne(String stylecode);
    public JSONObject VipCardType();
    /**
     * Most VIP, order and ticket calls take a WInterfaceout as their first argument.
     */
    public JSONObject pointRecord(WInterfaceout out, Vip wvip, String startdate, String endDate);

    public Vip SelVipInfoByOne(String mobile);
    /**
     * mobile comes first here but last in SelVipCashcardByPage.
     */
    public JSONObject SelVipCentumByPage(String mobile, Integer pageIndex, Integer pageSize);
    public JSONObject EmployeeQuit(String token);
    public JSONObject EmployeeActive(String shopCode, String token);
    /**
     * Both arguments are plain strings named token and token1, so the compiler does not check
     * their order.
     */
    public JSONObject EmployeeToShop(String token, String token1);
    public JSONObject DepotInfo();
    public JSONObject DepotStyleStockByOne(String depotCode,String styleCode);
    public JSONObject DepotSkuStockByOne(String depotCode,String styleCode);
    public JSONObject DepotSkuStockByPage(String depotCode,String styleCode, Integer pageIndex, Integer pageSize);


    public JSONObject VipScoreToCashcard(String token, BigDecimal point, BigDecimal amount);
    public JSONObject SelVipCashcardByPage(Integer page,Integer pagesize,String mobile);
    public JSONObject VipCashcard(String mobile, String remark, BigDecimal rechargemoney, BigDecimal amount);//(手机号 备注，充值金额 赠送金额)


    public String login(Map<String, String> out, HttpServletRequest request);
    public JSONObject ChangeVipPoint(WInterfaceout out,Vip vip, BigDecimal point, String ifpoint, String remark);
    /**
     * Unlike the IZhxF100ApiService version, this one takes no shop code.
     */
    public JSONObject ChangeVipAmount(WInterfaceout out,Vip vip, BigDecimal amount,BigDecimal point, String remark);
    public JSONObject ChangeVipCashcard(WInterfaceout out,Vip vip, BigDecimal rechargemoney, BigDecimal amount, String remark);//(手机号 备注，充值金额 赠送金额)

    public JSONObject getvipinfo(WInterfaceout out, String phone);
    public JSONObject addVip(WInterfaceout out, Vip wvip);
    /**
     * updateVip and updateCouponState return void, while updateVipInfo returns a JSONObject.
     */
    public void updateVip(WInterfaceout out, Vip wvip);

    public JSONObject amountRecord(WInterfaceout out, Vip wvip, String startdate, String endDate);
    public JSONObject updateVipInfo(WInterfaceout out,Vip wvip);
    public JSONObject pointchangeamount(WInterfaceout out,Vip wvip,BigDecimal point, BigDecimal amount);
    public JSONObject changeVipPaypassword(WInterfaceout out,Vip wvip,String oldpaypassword, String newpaypassword);

    /**
     * Returns a JsonMessage, while most calls here return a raw JSONObject.
     */
    public JsonMessage doPressent(WInterfaceout out, List<LinkedHashMap<String, Object>> json, String regentshopid, String mobile, String shelfno, WUser user, String wholesale);
    public JSONObject createOrder(WInterfaceout out,Eshoporder order, String vipcard);
    public JSONObject createReturnOrder(WInterfaceout out, WReturn wreturn, String shopcode);

    public JSONObject AddVipTicket(WInterfaceout out,WVipticket vipticket, WTicket wticket, Vip wvip);
    public JSONObject SelVipTicketState(WInterfaceout out,String couponno);
    /**
     * date is a boxed Integer, and the other ticket arguments are strings.
     */
    public JSONObject TakeVipTicket(WInterfaceout out,String token, String coupontype, String couponno, Integer date);
    /**
     * Returns a boxed Boolean. The type admits null, and unboxing a null throws
     * NullPointerException.
     */
    public Boolean usedCoupon(WInterfaceout out,WVipticket wvipticket);
    public JSONObject resetVipTicket(WInterfaceout out,String couponno);
    public void updateCouponState(WInterfaceout out, Vip vip);

    public JSONArray skuStockInDepotList(String shelfno);

    public JSONObject AddECOrder(WInterfaceout out, Eshoporder order, Vip vip);
    public JSONObject AddECRefund(WInterfaceout out, Eshoporder order, WReturn wreturn, Vip wvip);

    public JsonMessage register(String bisonMobilePhone, String pwd, String nickname, String isvip) ;

    public JSONObject EditRetailRemark(WInterfaceout out,Eshoporder order);
    public JSONObject ECQueryOrderStatus(WInterfaceout out,String orderno);
    public JSONObject ECOrderCancel(WInterfaceout out,String orderno);
    public JSONObject ECOrderTransaction(WInterfaceout out,String orderno);
    public JSONObject ECQueryRefundStatus(WInterfaceout out,String returnno);
    public JSONObject ECRefundStatusEdit(WInterfaceout out,String returnno, String status);//status 0审核通过 ；1审核拒绝
    public JSONObject SelVipDiscTicketByPage(WInterfaceout out,String mobile, Integer independent, Integer page, Integer pagesize);
    public JSONObject giftGivingVipTicket(WInterfaceout out,String scheme, String mobile);
}
