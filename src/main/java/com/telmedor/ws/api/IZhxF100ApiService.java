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

    public JSONObject EmployeeQuit(String token);
    public JSONObject EmployeeActive(String shopCode, String token);
    /**
     * Both arguments are plain strings named token and token1, so the compiler won't catch them
     * swapped.
     */
    public JSONObject EmployeeToShop(String token, String token1);
    public JSONObject DepotInfo();
    public JSONObject DepotStyleStockByOne(String depotCode,String styleCode);
    public JSONObject DepotSkuStockByOne(String depotCode,String styleCode);


    public String login(Map<String, String> out, HttpServletRequest request);

    /**
     * Returns void, so the outcome does not show in the return value.
     */
    public void   checkVIPAndAdd(WInterfaceout out,Vip wvip);

    public JSONObject ChangeVipPoint(WInterfaceout out,Vip vip, BigDecimal point, String ifpoint, String remark);
    /**
     * Adds a trailing shopcode that the IZhxApiService version of this method lacks.
     */
    public JSONObject ChangeVipAmount(WInterfaceout out,Vip vip, BigDecimal amount,BigDecimal point, String remark, String shopcode);
    public JSONObject ChangeVipCashcard(WInterfaceout out,Vip vip, BigDecimal rechargemoney, BigDecimal amount, String remark);//(手机号 备注，充值金额 赠送金额)

    public JSONObject getvipinfo(WInterfaceout out, String phone);
    public JSONObject addVip(WInterfaceout out, Vip wvip);
    public void updateVip(WInterfaceout out, Vip wvip);

    public JSONObject pointRecord(WInterfaceout out, Vip wvip, String startdate, String endDate);
    public JSONObject amountRecord(WInterfaceout out, Vip wvip, String startdate, String endDate);
    public JSONObject updateVipInfo(WInterfaceout out,Vip wvip);
    public JSONObject pointchangeamount(WInterfaceout out,Vip wvip,BigDecimal point, BigDecimal amount);
    public JSONObject changeVipPaypassword(WInterfaceout out,Vip wvip,String oldpaypassword, String newpaypassword);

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
     * Boxed Boolean: the type admits null, and unboxing null throws NullPointerException.
     */
    public Boolean usedCoupon(WInterfaceout out,WVipticket wvipticket);
    public void updateCouponState(WInterfaceout out, Vip vip);

    public JSONArray skuStockInDepotList(String shelfno);
    public JsonMessage register(String bisonMobilePhone, String pwd, String nickname, String isvip) ;

    public JSONObject EditRetailRemark(WInterfaceout out,Eshoporder order);
    /**
     * Returns a String, not a JSONObject like the order calls above.
     */
    public String createWholesaleOrder(WInterfaceout out, Eshoporder wiohoporder);
    /**
     * Takes only a code string and no WInterfaceout, unlike the other order calls.
     */
    public JSONObject createSellPick(String wphoporderCode) ;


}
