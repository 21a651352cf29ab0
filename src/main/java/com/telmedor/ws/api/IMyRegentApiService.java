package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.Vip;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IMyRegentApiService {

    /**
     * This call takes no token. The other calls here expect token, appkey and timestamp first, in
     * that order.
     */
    public String gettoken(String resful, String appkey, String timestamp);

    /**
     * url, appKey, method and params are all plain strings, so the compiler cannot catch them
     * swapped.
     */
    public JSONObject httpRequest(String url, String appKey, String method, String params);

    public JSONObject getCustomerList(String token, String appkey, String timestamp);

    public JSONObject getCustomer(String token, String appkey, String timestamp, String customercode);

    public JSONObject getBuisnessMan(String token, String appkey, String timestamp, String code);

    public JSONObject getBuisnessManList(String token, String appkey, String timestamp);

    /**
     * Paging here comes as pagesize before pageindex, as in getCheckList and getKS2_RetailOrder.
     * getCustomerVIPList and getGoodsList put the index first. All are strings, so a swapped pair
     * still compiles.
     */
    public JSONObject getVIPAddValueList(String token, String appkey, String timestamp, String code, String pagesize, String pageindex, String shopCode, String shopType);

    public JSONObject getVIPAddValue(String token, String appkey, String timestamp, String code);

    public JSONObject VIPAddAmount(String token, String appkey, String timestamp, JSONArray json, String shopCode, String remark);

    /**
     * Amount and Integral are passed as strings, not numbers.
     */
    public JSONObject VIPAddIntegral(String token, String appkey, String timestamp, String customerCode, String Amount, String Integral);

    public JSONObject getCustomerVIP(String token, String appkey, String timestamp, String customercode);

    public JSONObject getCustomerVIPbyPhone(String token, String appkey, String timestamp, String phone);

    public JSONObject getCustomerVIPList(String token, String appkey, String timestamp, String pageindex, String pagesize);

    public JSONObject getIntegral(String token, String appkey, String timestamp, String customerCode);

    public JSONObject UpdateCustomerVIP(String token, String appkey, String timestamp, String json);

    public JSONObject AddCustomerVIP(String token, String appkey, String timestamp, String json);

    public JSONObject Register(String token, String appkey, String timestamp, String json);

    public JSONObject getGoodsList(String token, String appkey, String timestamp, String pageIndex, String pageSize);

    public JSONObject getCheckList(String token, String appkey, String timestamp, String code, String status, String shopCode, String pagesize, String pageindex);

    public JSONObject AddKS2_RetailOrder(String token, String appkey, String timestamp, String json);

    public JSONObject getKS2_RetailOrder(String token, String appkey, String timestamp, String code, String status, String user, String pagesize, String pageindex);

    public JSONObject getSingKS2_RetailOrder(String token, String appkey, String timestamp, String code);

    public JSONObject getKS2_Logistics(String token, String appkey, String timestamp);

    public JSONObject getRetailPayment(String token, String appkey, String timestamp);

    public JSONObject getStockList(String token, String appkey, String timestamp, String code, String warehouse);

    /**
     * scheme is a boxed Integer, so the type admits null. The other scalar arguments are strings,
     * and details is a JSON array.
     */
    public JSONObject AddTokenCoil(String token, String appkey, String timestamp, String vipcode,String status,String mobile,String vipname,String levelname,
                                   String ownercoils,String endtime,String remark,Integer scheme,
                                   JSONArray details);

    public JSONObject CancelCoupon(String token, String appkey, String timestamp,String ticketcode,String ticketnumber);

    public JSONObject CheckCoupon(String token, String appkey, String timestamp,String ticketcode,String ticketnumber,String customercode );


    public JSONObject getVipCoupon(String token, String appkey, String timestamp, String customercode,String startdate,String enddate,String flag);

    /**
     * Returns void, so the caller gets no response from this call.
     */
    void updatevipinfo(String token, String appkey, String timestamp, Vip wvip);
}
