package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.Vip;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IMyRegentApiService {

    /**
     * This call takes no token. The other calls here expect domainname, userno and password first, in
     * that order.
     */
    public String gettoken(String domainname, String userno, String password);

    /**
     * url, requestMethod, outputStr and token are all plain strings, so the compiler cannot catch them
     * swapped.
     */
    public JSONObject httpRequest(String url, String requestMethod, String outputStr, String token);

    public JSONObject getCustomerList(String domainname, String userno, String password);

    public JSONObject getCustomer(String domainname, String userno, String password, String customercode);

    public JSONObject getBuisnessMan(String domainname, String userno, String password, String code);

    public JSONObject getBuisnessManList(String domainname, String userno, String password);

    /**
     * Paging here comes as page before pagesize, as in getCustomerVIPList and getGoodsList.
     * getCheckList and getKS2_RetailOrder put the size first. All are strings, so a swapped pair
     * still compiles.
     */
    public JSONObject getVIPAddValueList(String domainname, String userno, String password, String vipno, String page, String pagesize, String shopCode, String shopType);

    public JSONObject getVIPAddValue(String domainname, String userno, String password, String vipno);

    public JSONObject VIPAddAmount(String domainname, String userno, String password, JSONArray json, String vipno, String remark);

    /**
     * integral is passed as a string, not a number.
     */
    public JSONObject VIPAddIntegral(String domainname, String userno, String password, String vipno, String integral, String remark);

    public JSONObject getCustomerVIP(String domainname, String userno, String password, String vipno);

    public JSONObject getCustomerVIPbyPhone(String domainname, String userno, String password, String phone);

    public JSONObject getCustomerVIPList(String domainname, String userno, String password, String pageindex, String pagesize);

    public JSONObject getIntegral(String domainname, String userno, String password, String vipno);

    public JSONObject UpdateCustomerVIP(String domainname, String userno, String password, String json);

    public JSONObject AddCustomerVIP(String domainname, String userno, String password, String json);

    public JSONObject Register(String domainname, String userno, String password, String json);

    public JSONObject getGoodsList(String domainname, String userno, String password, String pageIndex, String pageSize);

    public JSONObject getCheckList(String domainname, String userno, String password, String code, String status, String shopCode, String pagesize, String pageindex);

    public JSONObject AddKS2_RetailOrder(String domainname, String userno, String password, String json);

    public JSONObject getKS2_RetailOrder(String domainname, String userno, String password, String code, String status, String user, String pagesize, String pageindex);

    public JSONObject getSingKS2_RetailOrder(String domainname, String userno, String password, String code);

    public JSONObject getKS2_Logistics(String domainname, String userno, String password);

    public JSONObject getRetailPayment(String domainname, String userno, String password);

    public JSONObject getStockList(String domainname, String userno, String password, String code, String warehouse);

    /**
     * LowerLimit is a boxed Integer, so the type admits null. The other scalar arguments are strings,
     * and details is a JSON array.
     */
    public JSONObject AddTokenCoil(String domainname, String userno, String password, String couponno,String amount,String TakeEffectDt,String LapseDate,String Input_Date,
                                   String vipno,String PaymentID,String SendCardCust,Integer LowerLimit,
                                   JSONArray details);

    public JSONObject CancelCoupon(String domainname, String userno, String password,String vipno,String ticketnumber);

    public JSONObject CheckCoupon(String domainname, String userno, String password,String vipno,String ticketnumber,String customercode );


    public JSONObject getVipCoupon(String domainname, String userno, String password, String vipno,String tokenCoilID,String page,String pagesize);

    /**
     * Returns void, so the caller gets no response from this call.
     */
    void updatevipinfo(String domainname, String userno, String password, Vip wvip);
}
