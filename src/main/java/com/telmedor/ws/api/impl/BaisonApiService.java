/*
 * Connects the shop's local database to a remote order system and a remote member system (points,
 * coupons, stored value) by HTTP GET requests. Each remote call takes its endpoint and credentials
 * from the first active WInterfaceout row for subsystem "ORDER" or "VIP", or from WInterfaceconfig
 * rows, and sends them through postHttp with every parameter in the query string. Batch methods
 * pull shipments, returns, stock and coupons, or push approved orders, and write results back
 * through the mappers. Per-request methods log in or register one member, change a password, or
 * settle and push one order. Failures are mostly caught, logged to SysLog or WExporder, and
 * returned as null.
 */
package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IBaisonApiService;
import com.telmedor.ws.api.IWFootscanService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.TpAreasMapper;
import com.telmedor.ws.data.dao.TpLogisticscompanyMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WExporderMapper;
import com.telmedor.ws.data.dao.WGuideMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WReturnMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.TpLogisticscompany;
import com.telmedor.ws.data.entity.TpLogisticscompanyExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturnExample;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.MallService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.DBUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WExporder;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.util.FunctionTextMd5;
import com.telmedor.ws.util.MD5Util;
import com.telmedor.ws.util.UnicodeUtil;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.util.Encryption;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.util.AdvancedUtil;
import com.telmedor.ws.util.CommonUtil;
import java.util.SortedMap;
import java.util.TreeMap;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WUser;

/**
 * Spring registers this bean under the given name. Apart from the injected collaborators it keeps
 * no state between calls, so every method reads its interface row and config rows afresh each time
 * it runs.
 */
@Service("BaisonApiService")
public class BaisonApiService implements IBaisonApiService {
    /**
     * Source of the remote endpoint rows. Every method takes the first active row for a subsystem,
     * so when several rows match, the order in which the mapper returns them decides which
     * endpoint and credentials are used.
     */
    @Autowired
    WInterfaceoutMapper wInterfaceoutMapper;

    @Autowired
    EshoporderMapper eshoporderMapper;

    @Autowired
    TpLogisticscompanyMapper tpLogisticscompanyMapper;

    @Autowired
    WReturnMapper wReturnMapper;

    @Autowired
    WConfigMapper wConfigMapper;

    @Autowired
    BarcodeMapper barcodeMapper;

    @Autowired
    WStoreMapper wStoreMapper;

    @Autowired
    WVipticketMapper wVipticketMapper;

    @Autowired
    VipMapper vipMapper;

    @Autowired
    EshoporderdetailMapper eshoporderdetailMapper;

    @Autowired
    SysLogMapper sysLogMapper;

    @Autowired
    WTicketMapper wTicketMapper;

    @Autowired
    WInterfaceconfigMapper wInterfaceconfigMapper;

    /**
     * Same mapper type as vipMapper. The remote-found branch of loginCheck reads and saves the
     * member through this reference, while the other paths use vipMapper.
     */
    @Autowired
    VipMapper vMapper;

    @Autowired
    TpAreasMapper tpAreasMapper;

    @Autowired
    DepartmentMapper departmentMapper;

    /**
     * Used to register local members (wx_registerVIPByWeiXin returns the new member code, which
     * callers then select by) and to generate W_Visitors ids as strings that are parsed to Long.
     */
    @Autowired
    DBUtil dbUtil;

    @Autowired
    ViptypeMapper viptypeMapper;

    @Autowired
    EmployeeMapper employeeMapper;

    @Autowired
    WDistributerMapper wDistributerMapper;

    @Autowired
    WGuideMapper wGuideMapper;

    /**
     * Used for follower lookups (getUserInfo), for signing the pay query in wxorderquery, and for
     * the template notices sent after shipping, registration, invitation and gifting.
     */
    @Autowired
    WechatService wechatService;

    @Autowired
    IWVipTicketService iwVipTicketService;

    @Autowired
    WVisitorsMapper wVisitorsMapper;

    @Autowired
    MallService mallService;

    @Autowired
    WExporderMapper wExporderMapper;

    @Autowired
    IWGuideService iwGuideService;

    @Autowired
    IWLogsService logsService;

    /**
     * Called only from suixinThread.run, on the separate thread that loginCheck starts once the
     * member is in the session.
     */
    @Autowired
    IWFootscanService iwFootscanService;

    /**
     * Sends a GET by opening the URL's stream and reads the body one char at a time with the
     * platform default charset. It returns the whole body, or "" when the connection or the read
     * fails. Callers then parse whatever came back, so a failed call reaches them as an empty or
     * unparsable reply.
     */
    public static String postHttp(String urlStr, String content) {
        String ret = "";
        try {
            URL url = new URL(urlStr);
            // try-with-resources closes the reader and stream even when a read throws part way
            // through the body.
            try (BufferedReader r=new BufferedReader(new InputStreamReader(url.openStream()))) {
                int c;
                // read() returns -1 only at end of stream, so the loop collects every char the
                // server sends.
                while((c=r.read())!=-1){
                    ret+=(char)c;
                }
            }

        }catch (IOException e){
            // 只输出地址部分，避免把查询参数中的密钥写入日志
            String shown = urlStr;
            // Cutting at the first '?' keeps the path and drops the whole query string, e.g.
            // "base?app_key=k&app_secret=s" is printed as "base".
            if (shown != null && shown.indexOf('?') >= 0) {
                shown = shown.substring(0, shown.indexOf('?'));
            }
            System.out.println("连接失败:"+shown);
        }
        // ret is still "" when the try failed before or during reading, and partial text is
        // possible only if the failure came mid-stream.
        return ret;
    }


    /**
     * 百胜接口API对接
     */
    @Override
    public void Send(){
        // Pulls orders shipped in the last two days from the order system, page by page, and moves
        // each matching local order forward. Courier orders get tracking data and flag 5 plus a
        // notice, other orders get flag 7, and in both cases the member's purchase totals are
        // refreshed from the member system.
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        // Only an active ORDER row whose interfacesup equals the literal here is used. With no
        // such row Send does nothing at all.
        wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("ORDER").andInterfacesupEqualTo("eFAST");
        List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
        if (interfaceouts.size() > 0){
            WInterfaceout interfaceout = interfaceouts.get(0);
            String app_act = "efast.trade.list.get";
            String url = interfaceout.getUrlsup();
            String app_key = interfaceout.getKeysup();
            String app_secret = interfaceout.getPassword();
            String app_nick = interfaceout.getNicksup();
            Date date = new Date();
            SimpleDateFormat t=new SimpleDateFormat ( "yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DATE,-2);//设置起时间 每次比当前时间往前2天
            // Both bounds are URL-encoded below because the pattern contains a space and colons.
            String start_time = t.format(c.getTime());// 起始时间
            String end_time = t.format(date);// 结束时间
            // page_size 20 must stay equal to the 20 used in the page count and in the later page
            // loop, or pages would be skipped or repeated.
            String shipping_status = "1";
            int page_no = 1;
            int page_size = 20;
            // These order calls carry key and secret as plain query parameters and, unlike the
            // member calls, carry no signature, so parameter order does not matter here.
            String posturl = url + "?app_act=" + app_act + "&app_nick=" + app_nick + "&app_key=" + app_key + "&app_secret=" + app_secret
                    + "&page_no=" + String.valueOf(page_no) + "&page_size=" + String.valueOf(page_size)
                    + "&shipping_status=" + shipping_status + "&start_time=" + URLEncoder.encode(start_time) + "&end_time=" + URLEncoder.encode(end_time);
            JSONObject jsonObject = new JSONObject();
            try {
                String ret = postHttp(posturl, "");
                jsonObject = JSONObject.fromObject(ret);
            }catch (Exception e1){
                // A null here skips all processing, including the later pages, for this run.
                jsonObject = null;

                SysLog sysLog = new SysLog();
                sysLog.setMemo("百胜接口订单列表查询发货异常："+e1.getMessage());
                sysLog.setModelname("");
                sysLog.setTime(new Date());
                sysLogMapper.insertSelective(sysLog);
            }
            if (jsonObject != null) {
                // Read outside any try, so a reply without resp_data or total_results throws out
                // of Send and no page is processed.
                String total_results = jsonObject.getJSONObject("resp_data").getString("total_results");
                // Integer division then plus one: 45 results give 45/20 = 2, +1 = 3 pages, and 40
                // results also give 3. Page 1 is this reply, so the loop below starts at page 2.
                int page = (Integer.valueOf(total_results) / 20) + 1;
                //获取订单
                JSONArray jsonArray = jsonObject.getJSONObject("resp_data").getJSONArray("list");
                // Each entry has its own try, so one bad entry is logged to SysLog and the
                // remaining entries are still handled.
                for (int i = 0; i < jsonArray.size(); i++) {
                    try {
                        JSONObject jb = (JSONObject) jsonArray.get(i);
                        //外部订单号
                        String deal_code = jb.getString("deal_code");
                        // deal_code may carry several local order numbers joined by commas, e.g.
                        // "A1,A2" is handled as two separate orders.
                        String[] no = deal_code.split(",");
                        for (int j = 0; j < no.length; j++) {
                            // Only local orders in flag 4 or 8 match. An order already moved to 5
                            // or 7 no longer matches, so reading the same two-day window again on
                            // the next run does not update it a second time.
                            List<Short> orderflaglist = new ArrayList<Short>();
                            orderflaglist.add((short) 4);
                            orderflaglist.add((short) 8);
                            EshoporderExample example = new EshoporderExample();
                            example.createCriteria().andNoEqualTo(no[j]).andOrderFlagIn(orderflaglist);
                            List<Eshoporder> oList = eshoporderMapper.selectByExample(example);
                            if (oList.size() > 0) {
                                Eshoporder eshoporder = oList.get(0);
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // These calls change the JVM-wide default time zone each time a
                                // match is found, which affects every other date handling in the
                                // process, not just this method.
                                System.setProperty("user.timezone", "Asia/Shanghai");
                                TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
                                TimeZone.setDefault(tz);
                                String delivery_time = jb.getString("delivery_time");
                                // delivery_time is seconds since the epoch; multiplying by 1000
                                // gives the milliseconds Date needs. A non-numeric value throws
                                // NumberFormatException, which the per-entry catch logs.
                                Long time = new Long(delivery_time);
                                String d = format.format(new Date(time * 1000));
                                // Formatting and then parsing with the same formatter yields a
                                // Date at whole-second precision for the sales time.
                                try {
                                    eshoporder.setSalesTime(format.parse(d));
                                } catch (ParseException e) {
                                    e.printStackTrace();

                                    SysLog sysLog = new SysLog();
                                    sysLog.setMemo("百胜接口订单列表查询发货异常："+e.getMessage());
                                    sysLog.setModelname("");
                                    sysLog.setTime(new Date());
                                    sysLogMapper.insertSelective(sysLog);
                                }
                                // Only the literal "快递上门" selects the courier branch. Any other
                                // delivery type, including null, is treated as pickup and gets
                                // flag 7.
                                if ("快递上门".equals(eshoporder.getDeliverytype())) {
                                    //快递单号
                                    String invoice_no = jb.getString("invoice_no");
                                    //物流公司
                                    String shipping_name = jb.getString("shipping_name");
                                    TpLogisticscompanyExample tExample = new TpLogisticscompanyExample();
                                    // The carrier code from the reply is upper-cased before
                                    // matching. With no matching row, postCompanyname keeps its
                                    // old value while the tracking number is still stored.
                                    tExample.createCriteria().andCodeEqualTo(shipping_name.toUpperCase());
                                    List<TpLogisticscompany> tplists = tpLogisticscompanyMapper.selectByExample(tExample);
                                    if (tplists.size() > 0) {
                                        eshoporder.setPostCompanyname(tplists.get(0).getExpresscompany());
                                    }
                                    eshoporder.setPostNo(invoice_no);
                                    //待收货
                                    eshoporder.setOrderFlag((short) 5);
                                    // The order is saved before the notice is sent, so a failing
                                    // notice cannot undo the status change already written.
                                    eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
                                    try {
                                        SendsTemplate(String.valueOf(eshoporder.getEshoporderid()), invoice_no, eshoporder.getVipid(), eshoporder.getNo(), eshoporder.getPostCompanyname());
                                    } catch (Exception e88) {
                                        e88.printStackTrace();
                                        // When the notice throws, continue moves to the next order
                                        // number and skips updatevippossales for this one.
                                        continue;
                                    }
                                } else {
                                    //待提货
                                    eshoporder.setOrderFlag((short) 7);
                                    eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
                                }
                                try {
                                    // A failure while refreshing purchase totals is printed only;
                                    // the order update above is already saved.
                                    updatevippossales(eshoporder.getVipid());
                                } catch (Exception e89) {
                                    e89.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        SysLog sysLog = new SysLog();
                        sysLog.setMemo("百胜接口订单列表查询发货异常："+e.getMessage());
                        sysLog.setModelname("");
                        sysLog.setTime(new Date());
                        sysLogMapper.insertSelective(sysLog);
                    }
                }
                // Pages 2 through page repeat the page 1 handling with z as page_no. Each page is
                // fetched and parsed on its own.
                for (int z = 2; z <= page; z++) {
                    String posturl2 = url + "?app_act=" + app_act + "&app_nick=" + app_nick + "&app_key=" + app_key + "&app_secret=" + app_secret
                            + "&page_no=" + String.valueOf(z) + "&page_size=" + String.valueOf(20)
                            + "&shipping_status=" + shipping_status + "&start_time=" + URLEncoder.encode(start_time) + "&end_time=" + URLEncoder.encode(end_time);
                    JSONObject jsonObject2 = new JSONObject();
                    try {
                        String ret = postHttp(posturl2, "");
                        jsonObject2 = JSONObject.fromObject(ret);
                    }catch (Exception e4){
                        e4.printStackTrace();
                        jsonObject2 = null;

                        SysLog sysLog = new SysLog();
                        sysLog.setMemo("百胜接口订单列表查询发货异常："+e4.getMessage());
                        sysLog.setModelname("");
                        sysLog.setTime(new Date());
                        sysLogMapper.insertSelective(sysLog);
                    }
                    // As on page 1, a reply lacking resp_data or list throws outside the per-entry
                    // try and ends Send, so later pages are not fetched.
                    if (jsonObject2 != null) {
                        //获取订单
                        JSONArray jsonArray2 = jsonObject2.getJSONObject("resp_data").getJSONArray("list");

                        // Same per-entry rules as page 1: split deal_code, match flags 4 or 8, set
                        // flag 5 or 7, notify, refresh totals.
                        for (int j = 0; j < jsonArray2.size(); j++) {
                            try {
                                JSONObject jb = (JSONObject) jsonArray2.get(j);
                                //外部订单号
                                String deal_code = jb.getString("deal_code");
                                String[] no = deal_code.split(",");
                                for (int k = 0; k < no.length; k++) {
                                    List<Short> orderflaglist = new ArrayList<Short>();
                                    orderflaglist.add((short) 4);
                                    orderflaglist.add((short) 8);
                                    EshoporderExample example = new EshoporderExample();
                                    example.createCriteria().andNoEqualTo(no[k]).andOrderFlagIn(orderflaglist);
                                    List<Eshoporder> oList = eshoporderMapper.selectByExample(example);
                                    if (oList.size() > 0) {
                                        Eshoporder eshoporder = oList.get(0);
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        System.setProperty("user.timezone", "Asia/Shanghai");
                                        TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
                                        TimeZone.setDefault(tz);
                                        String delivery_time = jb.getString("delivery_time");
                                        Long time = new Long(delivery_time);
                                        String d = format.format(new Date(time * 1000));
                                        try {
                                            eshoporder.setSalesTime(format.parse(d));
                                        } catch (ParseException e6) {

                                            SysLog sysLog = new SysLog();
                                            sysLog.setMemo("百胜接口订单列表查询发货异常："+e6.getMessage());
                                            sysLog.setModelname("");
                                            sysLog.setTime(new Date());
                                            sysLogMapper.insertSelective(sysLog);
                                        }
                                        if ("快递上门".equals(eshoporder.getDeliverytype())) {
                                            //快递单号
                                            String invoice_no = jb.getString("invoice_no");
                                            //物流公司
                                            String shipping_name = jb.getString("shipping_name");
                                            TpLogisticscompanyExample tExample = new TpLogisticscompanyExample();
                                            tExample.createCriteria().andCodeEqualTo(shipping_name.toUpperCase());
                                            List<TpLogisticscompany> tplists = tpLogisticscompanyMapper.selectByExample(tExample);
                                            if (tplists.size() > 0) {
                                                eshoporder.setPostCompanyname(tplists.get(0).getExpresscompany());
                                            }
                                            eshoporder.setPostNo(invoice_no);
                                            //待收货
                                            eshoporder.setOrderFlag((short) 5);
                                            eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
                                            try {
                                                SendsTemplate(String.valueOf(eshoporder.getEshoporderid()), invoice_no, eshoporder.getVipid(), eshoporder.getNo(), eshoporder.getPostCompanyname());
                                            } catch (Exception e99) {
                                                e99.printStackTrace();
                                                // As on page 1, a failed notice skips the
                                                // purchase-total refresh for this order number.
                                                continue;
                                            }
                                        } else {
                                            //待提货
                                            eshoporder.setOrderFlag((short) 7);
                                            eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
                                        }
                                        try {
                                            updatevippossales(eshoporder.getVipid());
                                        } catch (Exception e89) {
                                            e89.printStackTrace();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                SysLog sysLog = new SysLog();
                                sysLog.setMemo("百胜接口订单列表查询发货异常："+e.getMessage());
                                sysLog.setModelname("");
                                sysLog.setTime(new Date());
                                sysLogMapper.insertSelective(sysLog);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 扫描待退货单，查询百胜退单物流状态
     */
    @Override
    public void BackGoods(){
        // For each return in status 4 that has a return number, asks the order system for its
        // return shipping status. Status "2" marks the return received, status 5, and then gives
        // points and deposit back through the member system.
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("ORDER").andInterfacesupEqualTo("eFAST");
        List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
        // The VIP row is read even though the order row drives the loop. It is used only for
        // refunds, so with no VIP row returns are still marked received but nothing is refunded.
        WInterfaceoutExample iExample = new WInterfaceoutExample();
        iExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("VIP");
        List<WInterfaceout> iList = wInterfaceoutMapper.selectByExample(iExample);
        if (interfaceouts.size() > 0){
            WInterfaceout interfaceout = interfaceouts.get(0);
            String app_act = "efast.order.return.info.fetch";
            String url = interfaceout.getUrlsup();
            String app_key = interfaceout.getKeysup();
            String app_secret = interfaceout.getPassword();
            String app_nick = interfaceout.getNicksup();

            // The base URL with credentials is built once and each return number is appended per
            // return below.
            url = url + "?app_act=" + app_act + "&app_nick=" + app_nick + "&app_key=" + app_key + "&app_secret=" + app_secret;
            //筛选待退货订单
            WReturnExample example = new WReturnExample();
            // Only status 4 with a non-null, non-empty return_sn is selected. Once a return moves
            // to status 5, later runs no longer select it.
            example.createCriteria().andStatusEqualTo((byte) 4).andReturnSnIsNotNull().andReturnSnNotEqualTo("");
            List<WReturn> list = wReturnMapper.selectByExample(example);
            for (int i = 0; i < list.size(); i++){
                String posturl = url + "&return_sn=" + list.get(i).getReturnSn();
                String ret = postHttp(posturl,"");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = JSONObject.fromObject(ret);
                    if (jsonObject != null){
                        //退单物流状态为2时，标记退货单已收货
                        String return_shipping_status = jsonObject.getJSONObject("resp_data").getString("return_shipping_status");
                        if ("2".equals(return_shipping_status)){
                            // A fresh WReturn with only the id and changed fields makes the
                            // selective update touch just status, received date and receiver,
                            // leaving the rest of the row as is.
                            WReturn wReturn = new WReturn();
                            wReturn.setReturnid(list.get(i).getReturnid());
                            wReturn.setStatus((byte)5);
                            wReturn.setRecievedate(new Date());
                            wReturn.setReciever("系统");
                            wReturnMapper.updateByPrimaryKeySelective(wReturn);

                            if (iList.size() > 0) {
                                //返还积分
                                if (list.get(i).getReturnpoint() != null && list.get(i).getReturnpoint() > 0){
                                    Vip vip = vipMapper.selectByPrimaryKey(list.get(i).getVipid());
                                    // The first argument of returnpoint is passed as ""; the
                                    // remark sent is built from the return number.
                                    returnpoint("", vip.getVipno(), list.get(i).getReturnSn(), list.get(i).getReturnpoint().toString(), iList.get(0));
                                }
                                //返还预存款
                                if (list.get(i).getDepositamount() != null && list.get(i).getDepositamount().compareTo(new BigDecimal(0)) > 0){
                                    Vip vip = vipMapper.selectByPrimaryKey(list.get(i).getVipid());
                                    // The stored-value call is keyed by the member code, while the
                                    // point call above is keyed by vipno.
                                    changemoney(vip.getCode(), list.get(i).getDepositamount().toString(), iList.get(0));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }



    /**
     * 同步百胜商品库存 efast.sku.stock.get
     */
    @Override
    public void ProductStockUpdate(){

        // For each local barcode, asks the order system for stock and writes the quantity to
        // WStore. A reply without an entry for the barcode sets quantity 0, and an unparsable
        // reply leaves the row untouched.
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("ORDER").andInterfacesupEqualTo("eFAST");
        List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
        if(interfaceouts.size()>0){
            WInterfaceout interfaceout = interfaceouts.get(0);
            String app_act = "efast.sku.stock.get";//方法
            String url = interfaceout.getUrlsup();//地址
            String app_key = interfaceout.getKeysup();//App Key
            String app_secret = interfaceout.getPassword();//密钥
            String app_nick = interfaceout.getNicksup();//账号
            //程序参数设置
            WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);//提取参数30的值
            // sd_id comes from config row 30. Without a non-empty value no barcode is checked.
            if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
                String sd_id = wConfig.getItemvalue();
                //查询后台所有条形码商品编号，逐一更新库存
                List<Barcode> list = barcodeMapper.selectByExample(null);
                if(list.size()>0){
                    for(int i=0;i<list.size();i++){
                        //调用百胜查询商品库存方法
                        String sku = list.get(i).getBarcode();//商品条码
                        // Each barcode is sent as the sku parameter as it stands, next to the
                        // shared credentials.
                        String posturl = url+"?"+"app_act="+app_act+"&app_nick="+app_nick+"&app_key="+app_key+"&app_secret="+app_secret+"&sd_id="+sd_id+"&sku="+sku;
                        String ret = postHttp(posturl, "");
                        JSONObject jsonObject = new JSONObject();
                        //JSON字符串验证
                        try{
                            // A reply that is not JSON leaves jsonObject null, so no WStore update
                            // happens for that barcode.
                            jsonObject=JSONObject.fromObject(ret);//将json字符串转换为json对象
                        }catch(Exception e){
                            //结果不是json
                            jsonObject=null;
                        }
                        //处理提交的结果
                        if(jsonObject!=null){
                            try{
                                // The stock is read under resp_data, then the key equal to the sku
                                // itself, then "sl". It must parse as an int.
                                String sl= jsonObject.getJSONObject("resp_data").getJSONObject(sku).getString("sl");
                                //更新库存到数据库
                                WStore store = new WStore();
                                store.setGoodsid(list.get(i).getGoodsid());
                                store.setColorid(list.get(i).getColorid());//颜色
                                store.setSizeid(list.get(i).getSizeid());//尺码
                                store.setQuantity(Integer.valueOf(sl));//数量
                                wStoreMapper.updateByPrimaryKeySelective(store);
                            }catch (Exception e){
                                // Reached when the sku key or "sl" is missing or not numeric; the
                                // row is then written with quantity 0.
                                WStore store = new WStore();
                                store.setGoodsid(list.get(i).getGoodsid());
                                store.setColorid(list.get(i).getColorid());//颜色
                                store.setSizeid(list.get(i).getSizeid());//尺码
                                store.setQuantity(0);//数量
                                wStoreMapper.updateByPrimaryKeySelective(store);
                                System.out.println("没有找到商品库存");
                            }
                        }
                        //线程休眠
                        try {
                            // Runs once per barcode, even after a failed reply, so a run over 1000
                            // barcodes spends about 25 minutes sleeping. An interrupt is printed,
                            // the interrupt flag is kept and the loop stops.
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            System.out.println("线程睡眠报错");
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 百胜创建订单API
     * efast.trade.new.add
     */
    @Override
    public void CreateOrder(){
        // Pushes approved local orders (flag 4 per the existing comment) that have no sales number
        // yet to the order system. The number returned for each is stored in salesno.
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        // Unlike Send, this filter does not check interfacesup, so the first active ORDER row of
        // any kind is used.
        wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("ORDER");
        List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
        if(list.size()>0){
            //获取Baison接口设置
            WInterfaceout interfaceout = list.get(0);
            //查询后台的已审核订单
            EshoporderExample example = new EshoporderExample();
            // Orders with flag 4 are read; those that already hold a sales number are skipped below.
            example.createCriteria().andOrderFlagEqualTo((short)4);
            List<Eshoporder> eshoporderlists = eshoporderMapper.selectByExample(example);
            //提交创建订单
            if(eshoporderlists.size()>0){
                //查询tpdepartmentid的值：百胜仓库编号
                WConfig wconfig = wConfigMapper.selectByPrimaryKey((short)30);
                String tpdepartmentid = wconfig.getItemvalue();
                for(int i=0;i<eshoporderlists.size();i++){
                    try {
                    Eshoporder eshoporder = eshoporderlists.get(i);
                    // Orders that already hold a sales number are skipped, so each order is pushed
                    // at most until one push succeeds.
                    if(eshoporder.getSalesno()!=null&&!"".equals(eshoporder.getSalesno())){
                        continue;
                    }
                    //查询所使用的会员帐号
                    Vip vip = vipMapper.selectByPrimaryKey(eshoporder.getVipid());
                    //判断是否有邮费
                    if(eshoporder.getPostFee()==null){
                        // Set on the loaded object, so when creation succeeds the selective update
                        // below also stores the zero post fee.
                        eshoporder.setPostFee(BigDecimal.ZERO);
                    }
                    //判断是否有优惠券
                    BigDecimal parvalue = BigDecimal.ZERO;
                    // Parvalue counts as a discount only when present and its integer value is
                    // non-zero. A decimal string such as "5.5" makes Integer.valueOf throw, and
                    // the per-order catch logs it.
                    HashMap<String, Object> getOrderTicket = wVipticketMapper.getOrderTicket(String.valueOf(eshoporder.getEshoporderid()));
                    if(getOrderTicket!=null&&getOrderTicket.size()>0&&getOrderTicket.get("Parvalue")!=null&&Integer.valueOf(getOrderTicket.get("Parvalue").toString())!=0){
                        parvalue = new BigDecimal(getOrderTicket.get("Parvalue").toString());
                        // compareTo < 1 means the value is zero or negative, and then no discount
                        // is applied.
                        if(parvalue.compareTo(BigDecimal.ZERO)<1){
                            //0或者小于0没有优惠
                            parvalue = BigDecimal.ZERO;
                        }
                    }
                    //info:json对象字符串
                    String to_buyer = "";
                    SimpleDateFormat time= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    //商品明细的处理在明细SQL处理
                    //获取会员帐号
                    String user_name = vip.getVip();
                    // A member without a name is sent by mobile number instead.
                    if(user_name==null||"".equals(user_name)){
                        user_name = vip.getMobilephone();//使用手机号代替
                    }
                    //json对象都必须存在，不管是否有值
                    JSONObject jObject = new JSONObject();
                    jObject.put("sd_id",tpdepartmentid);//仓库编号
                    jObject.put("is_zushop",1);//是否自提
                    jObject.put("province_name",eshoporder.getBuyerProvince());//收货省份
                    jObject.put("city_name",eshoporder.getBuyerCity());//收货城市
                    jObject.put("district_name",eshoporder.getDistrict());//收货区县
                    jObject.put("shipping_name","sto");//配送方式编号
                    // "微信支付" maps to weixinpay, "支付宝支付" to alipay, and any other payment type
                    // sends an empty pay_name.
                    jObject.put("pay_name","微信支付".equals(eshoporder.getPaymenttype())?"weixinpay":"支付宝支付".equals(eshoporder.getPaymenttype())?"alipay":"");//付款方式编号
                    jObject.put("oid",eshoporder.getNo());//原始订单号
                    jObject.put("consignee",eshoporder.getCarriermen());//收货人
                    jObject.put("address",eshoporder.getAddress());//收货地址
                    jObject.put("zipcode",eshoporder.getZip()==null?"":eshoporder.getZip());//邮编
                    jObject.put("mobile",eshoporder.getMobilephone());//手机
                    jObject.put("tel",eshoporder.getTel()==null?"":eshoporder.getTel());//电话
                    jObject.put("user_name",user_name);//会员帐号
                    jObject.put("email",vip.getEmail()==null?"":vip.getEmail());//电子邮箱
                    jObject.put("postscript","");//订单备注
                    jObject.put("to_buyer",to_buyer);//给买家留言
                    // A null order date or pay time makes format throw, and the per-order catch
                    // logs the order id.
                    jObject.put("add_time",time.format(eshoporder.getDate()));//下单时间
                    jObject.put("pay_time",time.format(eshoporder.getPayTime()));//付款时间
                    jObject.put("goods_count",eshoporder.getQuantitysum()); //订单商品数量
                    jObject.put("goods_amount",eshoporder.getAmountsum()); //订单商品总金额
                    // Example: goods 100, post fee 10, discount 20 give total_amount 110 and both
                    // order_amount and money_paid 90.
                    jObject.put("total_amount",eshoporder.getAmountsum().add(eshoporder.getPostFee()));//订单总金额
                    jObject.put("shipping_fee",eshoporder.getPostFee());//运费金额
                    jObject.put("order_amount",eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));//订单应交金额
                    jObject.put("money_paid",eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));//已收款金额
                    jObject.put("shipping_time","");//配送时间
                    jObject.put("shipping_days","");//配送天数
                    jObject.put("is_yushou",0);//是否预售 1:是 0：否
                    jObject.put("inv_statu","");//发票抬头
                    jObject.put("inv_payee","");//发票金额
                    jObject.put("inv_content","");//发票内容
                    jObject.put("discount",parvalue);//订单优惠
                    jObject.put("weigh",0);//订单重量
                    //明细
                    List<LinkedHashMap<String, Object>> eshoporderdetaillist =eshoporderdetailMapper.getorderdetailbyapi(eshoporder.getEshoporderid());
                    jObject.put("orders",eshoporderdetaillist);
                    //String转换
                    String info = jObject.toString();
                    //添加订单
                    JSONObject jsonObject = addorderbyBaison(info,interfaceout,eshoporder.getEshoporderid());
                    if(jsonObject!=null){
                        // The reply key is spelled "oder_sn", matching what addorderbyBaison
                        // checks for.
                        String oder_sn = jsonObject.getJSONObject("resp_data").getString("oder_sn");
                        //更新销货单号到订单上
                        eshoporder.setSalesno(oder_sn);
                        // Only salesno and the zero post fee set above change here. The order flag
                        // stays 4, but the stored salesno makes the next run skip this order.
                        eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SysLog sysLog = new SysLog();
                        sysLog.setMemo("百胜接口创建订单异常："+e.getMessage());
                        sysLog.setModelname(String.valueOf(eshoporderlists.get(i).getEshoporderid()));
                        sysLog.setTime(new Date());
                        sysLogMapper.insertSelective(sysLog);
                    }
                }
            }
        }
    }

    /**
     * 提交信息到百胜,创建订单
     * @param info
     * @param interfaceout
     * @param eshoporderid 用来记录失败的原因，关联订单编号
     * @return
     */
    public JSONObject addorderbyBaison(String info, WInterfaceout interfaceout,Integer eshoporderid) {
        JSONObject jsonObject=null;//json对应
        try {
            String app_act = "efast.trade.new.add";//方法
            String url = interfaceout.getUrlsup();//地址
            String app_key = interfaceout.getKeysup();//App Key
            String app_secret = interfaceout.getPassword();//密钥
            String app_nick = interfaceout.getNicksup();//账号
            // info is the full order JSON and can be long, since it travels in the query string of
            // a GET.
            url = url + "?app_act=" +app_act+"&app_nick="+app_nick+ "&app_key=" + app_key + "&app_secret=" + app_secret+ "&info=" + URLEncoder.encode(info, "UTF-8")+"";//参数
            String ret = postHttp(url, "");//提交
            jsonObject = JSONObject.fromObject(ret.toString());//将json字符串转换为json对象
            try {
                //此处为了判断是否有结果
                jsonObject.getJSONObject("resp_data").getString("oder_sn");
                System.out.println(jsonObject.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                //返回后台错误显示
                //要解析数据中的msg
                String msg= jsonObject.getJSONObject("resp_data").getString("msg");
                jsonObject=null;
                msg = UnicodeUtil.decodeUnicode(msg);
                //将消息显示到wexporder中
                WExporder wExporder = new WExporder();
                wExporder.setEshoporderid(eshoporderid);
                wExporder.setReason(msg);
                // Status 0 marks a failed push; throworder writes a status 1 row with the sales
                // number when a later push succeeds.
                wExporder.setStatus((byte)0);
                wExporder.setCreated(new Date());
                wExporderMapper.insertSelective(wExporder);
            }
        }catch (Exception e){
            jsonObject=null;
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("百胜接口创建订单异常："+e.getMessage());
            sysLog.setTime(new Date());
            sysLogMapper.insertSelective(sysLog);
        }
        return jsonObject;
    }

    /**
     * 百胜会员消费扣减余额
     * @param card_no
     * @param money
     * @param tpdepartmentid
     * @return
     */
    public JSONObject useamount(String card_no,String money,String tpdepartmentid){
        // Changes a member card's stored value by money; a negative string deducts and a positive
        // one refunds. Success is code "A00006". The parsed reply is returned even on other codes,
        // and null only when the call or parsing throws.
        JSONObject jsonObject=null;//json对应
        String result="";
        try{
            //调用百胜扣款接口
            WInterfaceconfigExample example = new WInterfaceconfigExample();
            // At least two rows must match: index 0 is the URL and index 1 the key. All selected
            // rows share ParamName "1", so which row is which rests on how the database orders
            // these ties.
            example.createCriteria().andSubsystemEqualTo("VIP").andParamnameEqualTo("1");
            example.setOrderByClause(" ParamName ASC");
            List<WInterfaceconfig> list = wInterfaceconfigMapper.selectByExample(example);
            String url=list.get(0).getParamvalue();//接口地址
            String APIKey=list.get(1).getParamvalue();//接口Key
            //单号由时间和随机数组成
            Date date = new Date();
            SimpleDateFormat time= new SimpleDateFormat("yyyyMMddHHmmss");//yyyyMMddHHmmss
            Random random = new Random();
            // nextInt(8999) gives 0..8998, so the code is 1000..9998 and always four digits.
            // order_number is the 14-digit timestamp plus these 4 digits, 18 characters in all.
            Integer randomCode = random.nextInt(8999)+1000;
            String order_number = time.format(date)+String.valueOf(randomCode);
            String t = time.format(date);
            String sbs_id = tpdepartmentid;
            // The signed text joins shop id, card, amount, order number, timestamp and key with no
            // separators. The amount must be the exact text sent, e.g. "-25.00".
            String signString =  sbs_id+card_no+money+order_number+t+APIKey;
            String sign = MD5Util.sign(signString,  "", "UTF-8");
            url = url+ "?sbs_id=" +sbs_id+"&card_no="+card_no+ "&amount=" + money + "&order_number=" + order_number+ "&t=" + t+"&sign="+sign;//参数
            String ret = postHttp(url, "");//提交
            result = ret.toString();
            jsonObject = JSONObject.fromObject(ret.toString());//将json字符串转换为json对象
            String code = jsonObject.getString("code");
            // Replies with other codes are logged but still returned; callers compare code
            // themselves.
            if(!"A00006".equals(code)){
                //扣款失败时记录日志
                SysLog sysLog = new SysLog();
                sysLog.setMemo("百胜接口消费扣减余额失败："+ jsonObject.toString());
                sysLog.setModelname("");
                sysLog.setTime(new Date());
                sysLogMapper.insertSelective(sysLog);
            }
        }catch (Exception e){
            e.printStackTrace();
            jsonObject=null;
            SysLog sysLog = new SysLog();
            sysLog.setMemo("百胜接口消费扣减余额异常："+ e.getMessage());
            // For the exception log, modelname carries the raw reply text, or "" if the call
            // failed before a reply arrived.
            sysLog.setModelname(result);
            sysLog.setTime(new Date());
            sysLogMapper.insertSelective(sysLog);
        }
        return jsonObject;
    }

    /**
     * 用来生成积分抵现，同时，当积分发生问题时，立刻返回
     * @param customer_code
     * @param relation_code
     * @param integral
     * @param type
     * @return
     */
    public JSONObject usepoint(String customer_code,String relation_code,BigDecimal integral,String type){
        // Changes a member's points, with create_type 4 in every case and an empty relation_code.
        // Type "2" or "3" only changes the remark to the return wording. Returns the parsed reply,
        // logging status other than "1", or null on exception.
        JSONObject jsonObject=null;//json对应
        String result="";
        try{
            //调用百胜按会员编号变更积分接口
            WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
            wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("VIP");
            List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
            WInterfaceout interfaceout = list.get(0);
            String app_act = "crm/customer/change_integral_by_customer_code";//方法
            String url = interfaceout.getUrlsup();//地址
            String app_key = interfaceout.getKeysup();//App Key
            String app_secret = interfaceout.getPassword();//密钥

            String relationcode="";//单据编号
            String remark="单据"+relation_code+"积分抵现";//说明
            String create_type="4";//积分改变类型 4抵现
            // Any type other than "2" or "3", including "1", keeps the deduction remark built
            // above.
            if("2".equals(type))
            {
                relationcode="";//单据编号
                remark="单据"+relation_code+"返还积分";//说明
            }else if("3".equals(type))
            {
                relationcode="";//单据编号
                remark="单据"+relation_code+"返还积分";//说明
            }

            // Math.ceil rounds toward positive infinity: 12.5 becomes 13, but the -12.5 that
            // sendbaisonorder passes becomes -12.
            int jf=(int)Math.ceil(integral.doubleValue());//向上取整
            //MD5签名
            long time = new Date().getTime();
            // Parameters are joined as name plus value in alphabetical name order, then wrapped
            // with the app key in front and the secret behind before hashing. The remark is signed
            // unencoded but sent URL-encoded, so both strings must change together.
            String sign="create_type"+create_type+"customer_code"+customer_code+"integral"+jf+"key"+app_key+"relation_code"+relationcode+"remark"+remark+"timestamp"+String.valueOf(time);
            sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
            // Every value here must match the signed text exactly, or the remote side computes a
            // different signature.
            url = url+ "?app_act=" +app_act+"&timestamp="+time+ "&key=" + app_key+"&sign="+sign+"&customer_code="+customer_code+"&relation_code="+relationcode+"&remark="+URLEncoder.encode(remark, "UTF-8")+"&integral="+jf+"&create_type="+create_type;//参数
            String ret = postHttp(url, "");//提交
            result = ret.toString();
            jsonObject=JSONObject.fromObject(ret.toString());//将json字符串转换为json对象
            String status = jsonObject.getString("status");
            // The raw reply is logged along with customer and order number, and the reply is still
            // returned.
            if(!"1".equals(status)){
                //状态不为1时记录日志
                SysLog sysLog = new SysLog();
                sysLog.setMemo("百胜接口积分抵现失败："+ result);
                sysLog.setModelname(customer_code+","+relation_code);
                sysLog.setTime(new Date());
                sysLogMapper.insertSelective(sysLog);
            }
        }catch (Exception e){
            e.printStackTrace();
            jsonObject=null;
            SysLog sysLog = new SysLog();
            sysLog.setMemo("百胜接口积分抵现异常："+ e.getMessage());
            sysLog.setModelname(customer_code+","+relation_code);
            sysLog.setTime(new Date());
            sysLogMapper.insertSelective(sysLog);
        }
        return jsonObject;
    }

    /**
     * 使用优惠券的核销方式
     * @param code 优惠券编号
     * @param consume 消费总金额
     * @param consume_detail 订单号
     */
    public JSONObject usecoupon(String code,String consume,String consume_detail){
        // Redeems one coupon code in the member system. Callers pass "" for consume and
        // consume_detail. The reply is returned only if it has a status field, otherwise null
        // after a SysLog row.
        JSONObject jsonObject=null;//json对应
        try{
            WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
            wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("VIP");
            List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
            WInterfaceout interfaceout = list.get(0);
            String app_act = "crm/coupon/user";//方法
            String url = interfaceout.getUrlsup();//地址
            String app_key = interfaceout.getKeysup();//App Key
            String app_secret = interfaceout.getPassword();//密钥
            String is_consume="0";//是否单次消耗全部优惠券 1：仅单次核销，0：可以多次核销
            //MD5签名
            long time = new Date().getTime();
            // Signed fields are in alphabetical order: code, consume, consume_detail, is_consume,
            // key, timestamp.
            String sign="code"+code+"consume"+consume+"consume_detail"+consume_detail+"is_consume"+is_consume+"key"+app_key+"timestamp"+String.valueOf(time);
                sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
            url = url+ "?app_act=" +app_act+"&timestamp="+time+ "&key=" + app_key+"&sign="+sign+"&code="+code+"&is_consume="+is_consume+"&consume="+consume+"&consume_detail="+consume_detail;//参数
            String ret = postHttp(url, "");//提交
            // The parsed reply is returned whatever its status value; only a missing status leads
            // to null.
            jsonObject=JSONObject.fromObject(ret.toString());//将json字符串转换为json对象
            //没有status时抛出异常
            jsonObject.getString("status");
        }catch (Exception e){
            e.printStackTrace();
            jsonObject=null;
            SysLog sysLog = new SysLog();
            sysLog.setMemo("百胜接口生成订单优惠券核销异常："+ e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            sysLogMapper.insertSelective(sysLog);
        }
        return jsonObject;
    }




	@Override
	public boolean createBaisonOrder(Vip vip, Integer orderid, BigDecimal useamount, BigDecimal usepoint, String tpdepartmentid, String orderno) {
		// Loads an order by id, redeems its coupon, then pushes it to the order system and stores
		// the returned sales number. It returns true in every case except an exception outside the
		// inner tries; erro names the step that was running for that log.
		boolean result = true;
		String erro = "";
		try {
			BigDecimal parvalue = BigDecimal.ZERO;
			String ticketno = "";
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("ORDER");
			List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			// With no active ORDER row nothing is done and true is returned.
			if (list.size() > 0) {
				WInterfaceout interfaceout = list.get(0);
				Eshoporder eshoporder = eshoporderMapper.selectByPrimaryKey(orderid);
				String pay_name = "weixinpay";
				if ("支付宝支付".equals(eshoporder.getPaymenttype())) {
					pay_name = "alipay";
				}
				if (eshoporder.getPostFee() == null) {
					eshoporder.setPostFee(BigDecimal.ZERO);
				}
				// compareTo(...) == 1 means strictly positive, so the discount is cash paper plus
				// discount money, e.g. 10 + 5 gives 15.
				if (eshoporder.getCashpaper() != null && eshoporder.getCashpaper().compareTo(BigDecimal.ZERO) == 1) {
					parvalue = parvalue.add(eshoporder.getCashpaper());
				}
				if (eshoporder.getDiscountmoney() != null && eshoporder.getDiscountmoney().compareTo(BigDecimal.ZERO) == 1) {
					parvalue = parvalue.add(eshoporder.getDiscountmoney());
				}
				// A non-empty cash paper number is taken as the coupon code to redeem.
				if (eshoporder.getCashpaperno() != null && !"".equals(eshoporder.getCashpaperno())) {
					ticketno = eshoporder.getCashpaperno();
				}
				String to_buyer = "";

				try {
					// payticketmemo becomes 1 before the call and 2 when the reply status is "1".
					// It is set on the object only, and written only when the successful push
					// below saves eshoporder.
					if (ticketno != null && !"".equals(ticketno)) {
						erro = "优惠券核销";
						eshoporder.setPayticketmemo((byte) 1);
						// Redemption failures are swallowed here and do not block the order push.
						JSONObject jsonObject = usecoupon(ticketno, "", "");
						if (jsonObject != null) {
							String status = jsonObject.getString("status");
							if ("1".equals(status)) {
								eshoporder.setPayticketmemo((byte) 2);
							}
						}
					}
				} catch (Exception ex) {

				}
				// 生成订单
				if (result) {
					erro = "订单生成";
					try {
						SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String user_name = vip.getVip();
						if (user_name == null || "".equals(user_name)) {
							user_name = vip.getMobilephone();
						}
						JSONObject jObject = new JSONObject();
						// sd_id is the order's own TpDepartmentid here, not config 30 as in
						// CreateOrder.
						jObject.put("sd_id", eshoporder.getTpDepartmentid());// 实体店id
						jObject.put("is_zushop", 1);//是否是云店
						jObject.put("province_name", eshoporder.getBuyerProvince());// 省
						jObject.put("city_name", eshoporder.getBuyerCity());// 市
						jObject.put("district_name", eshoporder.getDistrict());// 区
						jObject.put("shipping_name", "sto");// 配送方式
						jObject.put("pay_name", pay_name);
						jObject.put("oid", eshoporder.getNo());// 订单编号
						jObject.put("consignee", eshoporder.getCarriermen());// 收货人
						jObject.put("address", eshoporder.getAddress());// 收获地址
						jObject.put("zipcode", eshoporder.getZip() == null ? "" : eshoporder.getZip());// 收获邮编
						jObject.put("mobile", eshoporder.getMobilephone());// 收获手机
						jObject.put("tel", eshoporder.getTel() == null ? "" : eshoporder.getTel());// 收获电话
						jObject.put("user_name", user_name);// 下单人用户名
						jObject.put("email", vip.getEmail() == null ? "" : vip.getEmail());
						jObject.put("postscript", eshoporder.getMemo() == null ? "" : eshoporder.getMemo());
						jObject.put("to_buyer", to_buyer);
						// 下单时间
						jObject.put("add_time", time.format(eshoporder.getDate()));
						// 支付时间
						jObject.put("pay_time", time.format(new Date()));
						// 商品总数量
						jObject.put("goods_count", eshoporder.getQuantitysum());
						// 商品总金额
						jObject.put("goods_amount", eshoporder.getAmountsum());
						jObject.put("total_amount", eshoporder.getAmountsum().add(eshoporder.getPostFee()));
						// 运费
						jObject.put("shipping_fee", eshoporder.getPostFee());
						// order_amount and money_paid are goods plus post fee minus the discount;
						// e.g. 200 + 0 - 15 gives 185.
						jObject.put("order_amount", eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));
						jObject.put("money_paid", eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));
						jObject.put("shipping_time", "");
						jObject.put("shipping_days", "");
						jObject.put("is_yushou", 0);
						jObject.put("inv_statu", "");
						jObject.put("inv_payee", "");
						jObject.put("inv_content", "");
						jObject.put("discount", parvalue);
						jObject.put("weigh", 0);
						// 商品信息
						List<LinkedHashMap<String, Object>> eshoporderdetaillist = eshoporderdetailMapper .getorderdetailbyapi(eshoporder.getEshoporderid());
						jObject.put("orders", eshoporderdetaillist);

						String info = jObject.toString();
						JSONObject jsonObject = addorderbyBaison(info, interfaceout, eshoporder.getEshoporderid());
						// Only success updates the order; failures were already recorded by
						// addorderbyBaison.
						if (jsonObject != null) {
							String oder_sn = jsonObject.getJSONObject("resp_data").getString("oder_sn");
							eshoporder.setSalesno(oder_sn);
							eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
							result = true;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						// result stays true even when building or sending the order throws; the
						// failure appears only in SysLog.
						result = true;
						SysLog sysLog = new SysLog();
						sysLog.setMemo("百胜接口创建订单过程报错：" + ex.getMessage());
						sysLog.setModelname(String.valueOf(orderid));
						sysLog.setTime(new Date());
						sysLogMapper.insertSelective(sysLog);
					}
				}
			} else {
				// With no active ORDER row nothing is done and true is returned.
				result = true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// false is returned only from here, e.g. when a missing order makes getPaymenttype
			// throw before the inner steps run.
			result = false;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口创建订单过程异常：" + ex.getMessage());
			// modelname records which step was running when the outer exception occurred.
			sysLog.setModelname(erro);
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);

		}
		return result;
	}
	
	@Override
	public boolean sendbaisonorder(Vip vip, Eshoporder eshoporder, BigDecimal useamount, BigDecimal usepoint, String tpdepartmentid, String orderno) {
		// Settles and pushes an order already loaded by the caller: deducts stored value and
		// points, redeems the coupon, saves the three outcome flags, then pushes the order. Each
		// flag is 2 when its call succeeded and 1 when it failed. The return value follows the
		// same rules as createBaisonOrder.
		boolean result = true;
		String erro = "";
		try {
			BigDecimal parvalue = BigDecimal.ZERO;
			String ticketno = "";
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("ORDER");
			List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			if (list.size() > 0) {
				WInterfaceout interfaceout = list.get(0);
				String pay_name = "weixinpay";
				if ("支付宝支付".equals(eshoporder.getPaymenttype())) {
					pay_name = "alipay";
				}
				if (eshoporder.getPostFee() == null) {
					eshoporder.setPostFee(BigDecimal.ZERO);
				}
				if (eshoporder.getCashpaper() != null && eshoporder.getCashpaper().compareTo(BigDecimal.ZERO) == 1) {
					parvalue = parvalue.add(eshoporder.getCashpaper());
				}
				if (eshoporder.getDiscountmoney() != null && eshoporder.getDiscountmoney().compareTo(BigDecimal.ZERO) == 1) {
					parvalue = parvalue.add(eshoporder.getDiscountmoney());
				}
				if (eshoporder.getCashpaperno() != null && !"".equals(eshoporder.getCashpaperno())) {
					ticketno = eshoporder.getCashpaperno();
				}
				String to_buyer = "";
				// newEshoporder holds only the id and payment fields, so its selective update
				// writes just those columns and leaves the rest of the row unchanged.
				Eshoporder newEshoporder = new Eshoporder();
				newEshoporder.setEshoporderid(eshoporder.getEshoporderid());
				newEshoporder.setPaydepositnum(useamount);
				newEshoporder.setPaypointnum(usepoint);
				try {
					//扣减余额
					if (useamount.compareTo(BigDecimal.ZERO)>0) {
						// A null useamount throws inside this try and sets the deposit flag to 1
						// without any remote call.
						erro = "扣减余额";
						// The amount is negated, so 25.00 is sent as "-25.00", which useamount
						// treats as a deduction.
						JSONObject jsonObject = useamount(vip.getCode(),String.valueOf(useamount.multiply(new BigDecimal(-1))), tpdepartmentid);
						if (jsonObject != null) {
							String code = jsonObject.getString("code");
							if ("A00006".equals(code)) {
								newEshoporder.setPaydepositmemo((byte) 2);
							}else {
								newEshoporder.setPaydepositmemo((byte) 1);
							}
						}else {
							newEshoporder.setPaydepositmemo((byte) 1);
						}
					}
				} catch (Exception ex) {
					newEshoporder.setPaydepositmemo((byte) 1);
				}
				try {
					//积分抵扣
					if (usepoint.compareTo(BigDecimal.ZERO)>0) {
						// Only a positive usepoint calls the member system; zero leaves the point
						// flag unset.
						erro = "积分抵扣";
						// Points are negated and passed with type "1": 12.5 becomes -12.5, which
						// usepoint rounds up to -12, with the deduction remark.
						JSONObject jsonObject = usepoint(vip.getVipno(),orderno,usepoint.multiply(new BigDecimal(-1)),"1");
						if (jsonObject != null) {
							String status = jsonObject.getString("status");
							if ("1".equals(status)) {
								newEshoporder.setPaypointmemo((byte) 2);
							}else {
								newEshoporder.setPaypointmemo((byte) 1);
								SysLog sysLog = new SysLog();
								sysLog.setMemo("百胜接口积分抵扣失败：" + jsonObject.toString() );
								sysLog.setModelname(erro);
								sysLog.setTime(new Date());
								sysLogMapper.insertSelective(sysLog);
							}
						}else {
							newEshoporder.setPaypointmemo((byte) 1);
						}
					}
				} catch (Exception ex) {
					newEshoporder.setPaypointmemo((byte) 1);
				}
				
				try {
					// Same redemption rule as createBaisonOrder, but the flag is recorded on
					// newEshoporder and saved below.
					if (ticketno != null && !"".equals(ticketno)) {
						erro = "优惠券核销";
						newEshoporder.setPayticketmemo((byte) 1);
						JSONObject jsonObject = usecoupon(ticketno, "", "");
						if (jsonObject != null) {
							String status = jsonObject.getString("status");
							if ("1".equals(status)) {
								newEshoporder.setPayticketmemo((byte) 2);
							}
						}
					}
				} catch (Exception ex) {

				}
				// The payment outcomes are saved before the push, so they are kept even when the
				// push fails.
				eshoporderMapper.updateByPrimaryKeySelective(newEshoporder);
				// Copying the amounts and flags onto the caller's object keeps them in the later
				// full selective update and visible to the caller.
				eshoporder.setPaydepositnum(useamount);
				eshoporder.setPaypointnum(usepoint);
				eshoporder.setPaypointmemo(newEshoporder.getPaypointmemo());
				eshoporder.setPaydepositmemo(newEshoporder.getPaydepositmemo());
				eshoporder.setPayticketmemo(newEshoporder.getPayticketmemo());
				
				// 生成订单
				if (result) {
					// From here the push matches createBaisonOrder: the same JSON fields, the same
					// result rules, and salesno saved only on success.
					erro = "订单生成";
					try {
						SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String user_name = vip.getVip();
						if (user_name == null || "".equals(user_name)) {
							user_name = vip.getMobilephone();
						}
						JSONObject jObject = new JSONObject();
						jObject.put("sd_id", eshoporder.getTpDepartmentid());// 实体店id
						jObject.put("is_zushop", 1);//是否是云店
						jObject.put("province_name", eshoporder.getBuyerProvince());// 省
						jObject.put("city_name", eshoporder.getBuyerCity());// 市
						jObject.put("district_name", eshoporder.getDistrict());// 区
						jObject.put("shipping_name", "sto");// 配送方式
						jObject.put("pay_name", pay_name);
						jObject.put("oid", eshoporder.getNo());// 订单编号
						jObject.put("consignee", eshoporder.getCarriermen());// 收货人
						jObject.put("address", eshoporder.getAddress());// 收获地址
						jObject.put("zipcode", eshoporder.getZip() == null ? "" : eshoporder.getZip());// 收获邮编
						jObject.put("mobile", eshoporder.getMobilephone());// 收获手机
						jObject.put("tel", eshoporder.getTel() == null ? "" : eshoporder.getTel());// 收获电话
						jObject.put("user_name", user_name);// 下单人用户名
						jObject.put("email", vip.getEmail() == null ? "" : vip.getEmail());
						jObject.put("postscript", eshoporder.getMemo() == null ? "" : eshoporder.getMemo());
						jObject.put("to_buyer", to_buyer);
						// 下单时间
						jObject.put("add_time", time.format(eshoporder.getDate()));
						// 支付时间
						jObject.put("pay_time", time.format(new Date()));
						// 商品总数量
						jObject.put("goods_count", eshoporder.getQuantitysum());
						// 商品总金额
						jObject.put("goods_amount", eshoporder.getAmountsum());
						jObject.put("total_amount", eshoporder.getAmountsum().add(eshoporder.getPostFee()));
						// 运费
						jObject.put("shipping_fee", eshoporder.getPostFee());
						jObject.put("order_amount", eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));
						jObject.put("money_paid", eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));
						jObject.put("shipping_time", "");
						jObject.put("shipping_days", "");
						jObject.put("is_yushou", 0);
						jObject.put("inv_statu", "");
						jObject.put("inv_payee", "");
						jObject.put("inv_content", "");
						jObject.put("discount", parvalue);
						jObject.put("weigh", 0);
						// 商品信息
						List<LinkedHashMap<String, Object>> eshoporderdetaillist = eshoporderdetailMapper .getorderdetailbyapi(eshoporder.getEshoporderid());
						jObject.put("orders", eshoporderdetaillist);

						String info = jObject.toString();
						JSONObject jsonObject = addorderbyBaison(info, interfaceout, eshoporder.getEshoporderid());
						if (jsonObject != null) {
							String oder_sn = jsonObject.getJSONObject("resp_data").getString("oder_sn");
							eshoporder.setSalesno(oder_sn);
							eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
							result = true;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						result = true;
						SysLog sysLog = new SysLog();
						sysLog.setMemo("百胜接口创建订单过程报错：" + ex.getMessage());
						sysLog.setModelname(String.valueOf(eshoporder.getEshoporderid()));
						sysLog.setTime(new Date());
						sysLogMapper.insertSelective(sysLog);
					}
				}
			} else {
				result = true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口创建订单过程异常：" + ex.getMessage());
			sysLog.setModelname(erro);
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);

		}
		return result;
	}

	public JSONObject getcouponbyapi(WInterfaceout interfaceout) {
		// Fetches the coupon list from the member system with is_check 1 and is_cancel 0. It
		// returns the parsed reply, or null when the reply has no status field.
		JSONObject jsonObject = null;

		try {
			String app_act = "crm/coupon/get_list";// 接口方法
			String url = interfaceout.getUrlsup();
			String app_key = interfaceout.getKeysup();// APP_KEY
			String app_secret = interfaceout.getPassword();// APP_SECRET
			String is_check = "1";
			String is_cancel = "0";

			long time = new Date().getTime();

			// Signed fields are in alphabetical order: is_cancel, is_check, key, timestamp.
			String sign = "is_cancel" + is_cancel + "is_check" + is_check + "key" + app_key + "timestamp" + String.valueOf(time);

			sign = new FunctionTextMd5().md5_3(app_key + sign + app_secret);// 签名，用于身份验证

			url = url + "?app_act=" + app_act // 方法
					+ "&timestamp=" + time // 时间戳
					+ "&key=" + app_key // 验证key
					+ "&sign=" + sign // 签名
					+ "&is_check=" + is_check
					+ "&is_cancel=" + is_cancel;

			String ret = postHttp(url, "");// 参数已拼在URL上

			// The reply is returned whatever its status value; getcoupon then reads its "data"
			// array.
			jsonObject = JSONObject.fromObject(ret.toString());
			// 响应中没有status时抛出异常
			jsonObject.getString("status");
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口获取优惠券列表异常：" + ex.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}

		return jsonObject;
	}

	@Override
	public void getcoupon() {
		// Copies remote coupon definitions of type "0" into WTicket: existing rows are updated,
		// new ones inserted.
		try {
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("VIP");
			List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			if (interfaceouts.size() > 0) {
				WInterfaceout interfaceout = interfaceouts.get(0);
				JSONObject jsonObject = getcouponbyapi(interfaceout);
				// A null reply or one without data throws here, and the outer catch logs it to
				// SysLog.
				JSONArray couponArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < couponArray.size(); i++) {
					JSONObject jb = (JSONObject) couponArray.get(i);
					String type = jb.getString("type").toString();
					// Entries of any other type are skipped.
					if ("0".equals(type)) {
						String ticketname = UnicodeUtil.decodeUnicode(jb.getString("coupon_name").toString());
						String parvalue = jb.getString("money").toString();
						String pringting = jb.getString("num").toString();
						String begintime = jb.getString("start_time").toString();
						String endtime = jb.getString("end_time").toString();
						String memo = UnicodeUtil.decodeUnicode(jb.getString("remark").toString());
						String created = jb.getString("is_check_time").toString();
						String creater = UnicodeUtil.decodeUnicode(jb.getString("is_check_person").toString());
						String ticketno = jb.getString("record_code").toString();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						WTicket ticket = new WTicket();
						ticket.setTicketname(ticketname);
						// The face value is truncated to an int, e.g. "20.50" becomes 20.
						ticket.setParvalue(Double.valueOf(parvalue).intValue());
						// A start or end time not in yyyy-MM-dd HH:mm:ss throws to the outer catch
						// and ends the whole sync. Failures in the write below only skip that
						// entry.
						ticket.setBegintime(sdf.parse(begintime));
						ticket.setEndtime(sdf.parse(endtime));
						ticket.setParuse(false);
						ticket.setMemo(memo);
						ticket.setTicketno(ticketno);
						try {
							// updateBybaison returns the number of rows changed. Zero means no
							// existing row, so the ticket is inserted with the extra creation
							// fields set next.
							int u = wTicketMapper.updateBybaison(ticket);
							if (u < 1) {
								ticket.setPringting(Double.valueOf(pringting).intValue());
								ticket.setMinconsumption(0);
								ticket.setParvip(1);
								ticket.setCreated(sdf.parse(created));
								ticket.setCreater(creater);
								wTicketMapper.insertSelective(ticket);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("获取优惠券列表异常：" + ex.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
	}





	@Override
	public JSONObject givepoint(String type,String customer_code,String relation_code,String integral,WInterfaceout interfaceout){
		// Adds or removes a member's points with create_type 10 and returns the parsed reply, or
		// null on exception. integral may be negative or decimal.
		JSONObject jsonObject=null;
		try {
			String app_act="crm/customer/change_integral_by_customer_code";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			// The remark is the type plus "赠送", except for the six listed types, which are sent as
			// they are; e.g. "注册" becomes "注册赠送" while "签到赠送" stays unchanged.
			String remark=type+"赠送";
			if ("系统升级前累计积分".equals(type)){
				remark="系统升级前累计积分";
			}else if("幸运抽奖赠送".equals(type)){
				remark="幸运抽奖赠送";
			}else if("签到赠送".equals(type)){
				remark="签到赠送";
			}else if("积分转储值".equals(type)){
				remark="积分转储值";
			}else if("积分转储值失败".equals(type)){
				remark="积分转储值失败";
			}else if("推荐会员退货扣减".equals(type)){
				remark="推荐会员退货扣减";
			}
			String create_type="10";
			// The point string is truncated, not rounded: "100.9" gives 100 and "-30" gives -30. A
			// non-numeric string throws and null is returned.
			int jf=Double.valueOf(integral).intValue();

			long time = new Date().getTime();
			// Signed fields are in alphabetical order, with the remark unencoded even though it is
			// sent URL-encoded.
			String sign="create_type"+create_type+"customer_code"+customer_code+"integral"+jf+"key"+app_key+"relation_code"+relation_code+"remark"+remark+"timestamp"+String.valueOf(time);
			sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
			url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&customer_code="+customer_code+"&relation_code="+relation_code+"&remark="+ URLEncoder.encode(remark,"UTF-8")+"&integral="+jf+"&create_type="+create_type;
			String ret = postHttp(url, "");
			jsonObject = JSONObject.fromObject(ret.toString());
			String status = jsonObject.getString("status");
			if (!"1".equals(status)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口赠送积分失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject=null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口赠送积分异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}

	@Override
	public JSONObject returnpoint(String type, String customer_code, String relation_code, String integral, WInterfaceout interfaceout){
		// Sends the same point change as givepoint with create_type 10, but the remark is built
		// from relation_code.
		JSONObject jsonObject=null;
		try {
			String app_act="crm/customer/change_integral_by_customer_code";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			// The remark names the return number, e.g. relation_code R1 gives "退货单R1返回积分".
			String remark="退货单"+relation_code+"返回积分";
			String create_type="10";
			int jf=Double.valueOf(integral).intValue();
			long time = new Date().getTime();
			String sign="create_type"+create_type+"customer_code"+customer_code+"integral"+jf+"key"+app_key+"relation_code"+relation_code+"remark"+remark+"timestamp"+String.valueOf(time);
			sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
			url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&customer_code="+customer_code+"&relation_code="+relation_code+"&remark="+ URLEncoder.encode(remark,"UTF-8")+"&integral="+jf+"&create_type="+create_type;
			String ret = postHttp(url, "");
			jsonObject = JSONObject.fromObject(ret.toString());
			String status = jsonObject.getString("status");
			if (!"1".equals(status)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口赠送积分失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject=null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口赠送积分异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	@Override
	public JSONObject sendcoupon(String customer_code, String record_code,WInterfaceout interfaceout){
		// Issues the coupon record_code to one customer in the member system. It returns the
		// parsed reply, logging status other than "1", or null on exception.
		JSONObject jsonObject=null;
		try {
			String app_act="crm/coupon/get";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			long time = new Date().getTime();
			// Signed fields are in alphabetical order: customer_code, key, record_code, timestamp.
			String sign="customer_code"+customer_code+"key"+app_key+"record_code"+record_code+"timestamp"+String.valueOf(time);
			sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
			url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&customer_code="+customer_code+"&record_code="+record_code;
			String ret = postHttp(url, "");
			jsonObject = JSONObject.fromObject(ret.toString());
			String status = jsonObject.getString("status");
			if (!"1".equals(status)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口发放优惠券失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			jsonObject=null;
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口发放优惠券异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	@Override
	public JSONObject changemoney(String card_no,String money,WInterfaceout interfaceout){
		// Changes stored value like useamount, but finds its config rows by the given row's
		// subsystem and reads the shop id from config 30. The sign of money decides whether the
		// change adds or deducts.
		JSONObject jsonObject=null;
		try {
			WInterfaceconfigExample example=new WInterfaceconfigExample();
			// As in useamount, index 0 must be the URL and index 1 the key among rows that all
			// share ParamName "1".
			example.createCriteria().andSubsystemEqualTo(interfaceout.getSubsystem()).andParamnameEqualTo("1");
			example.setOrderByClause(" ParamName ASC");
			List<WInterfaceconfig> list=wInterfaceconfigMapper.selectByExample(example);
			String url=list.get(0).getParamvalue();
			String APIKey=list.get(1).getParamvalue();
			//生成订单
			Date date=new Date();
			SimpleDateFormat time=new SimpleDateFormat("yyyyMMddHHmmss");
			Random random=new Random();
			Integer randomCode=random.nextInt(8999)+1000;
			String order_number=time.format(date)+String.valueOf(randomCode);
			String t=time.format(date);
			// Without config row 30 this throws; the catch logs it and null is returned.
			String sbs_id=wConfigMapper.selectByPrimaryKey((short)30).getItemvalue();
			String signString=sbs_id+card_no+money+order_number+t+APIKey;
			String sign=MD5Util.sign(signString,"","UTF-8");
			url=url+"?sbs_id="+sbs_id+"&card_no="+card_no+"&amount="+money+"&order_number="+order_number+"&t="+t+"&sign="+sign;
			String ret=postHttp(url,"");
			jsonObject=JSONObject.fromObject(ret.toString());
			String code=jsonObject.getString("code");
			if (!"A00006".equals(code)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口生成订单更新余额失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject=null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口生成订单更新余额异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	@Override
	public JSONObject VIPbytel(String mobilephone,WInterfaceout interfaceout){
		// Looks up a remote member by mobile number, trying each source code in turn. It returns
		// the first reply with status "1" that holds data.vip.vip_code. Otherwise it returns the
		// last reply parsed with another status, or null when the last attempt threw.
		JSONObject jsonObject=null;
		try {
			String app_act="crm/vip/get_detail_by_tel";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			// The ten source codes are tried in array order, so a member found under an earlier
			// code is never looked up under later ones.
			String[] source=new String[]{"6","9","11","13","14","16","23","29","31","39"};
			// One timestamp is shared by every attempt, so each signature differs only in the
			// source value.
			long time = new Date().getTime();
			// try each source until one returns a member
			for (int i=0;i<source.length;i++){
				String sign="key"+app_key+"source"+source[i]+"tel"+mobilephone+"timestamp"+String.valueOf(time);
				sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
				String requestUrl = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&tel="+mobilephone+"&source="+source[i]+"&sign="+sign;
				String ret = postHttp(requestUrl, "");
				try {
					jsonObject = JSONObject.fromObject(ret.toString());
					String status = jsonObject.getString("status");
					if ("1".equals(status)){
						// throws when the response holds no member code
						jsonObject.getJSONObject("data").getJSONObject("vip").getString("vip_code");
						// Returning here ends the loop on the first usable member.
						return jsonObject;
					}
				}catch (Exception e){
					// A reply that cannot be parsed, or status "1" without a member code, counts
					// as not found and the next source is tried.
					jsonObject=null;
				}
			}
		} catch (Exception e) {
			jsonObject=null;
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口通过手机号查询会员异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	@Override
	public JSONObject AddVip(String vipcode,String mobilephone,String nickname,String shop_code,String password, WInterfaceout interfaceout){
		// Creates a remote member from local values and returns the parsed reply, logging status
		// other than "1", or null on exception.
		JSONObject jsonObject=null;
		try {
			String app_act="crm/customer/add_vip";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			// An empty nickname falls back to the member code; a null nickname is passed on and
			// written as the text null by escapeJson.
			String customer_name ="".equals(nickname) ? vipcode:nickname;
			// A fixed birthday is always sent, whatever the local member holds.
			String birthday="1990-01-01";
			long time = new Date().getTime();
			// The data JSON is built by hand, and escapeJson keeps each value from breaking it,
			// e.g. a nickname containing a quote.
			String data="{\"vip_code\":\""+escapeJson(vipcode)+"\",\"customer_name\":\""+escapeJson(customer_name)+"\",\"tel\":\""+escapeJson(mobilephone)+"\",\"birthday\":\""+birthday+"\",\"source\":\"31\",\"shop_code\":\""+escapeJson(shop_code)+"\",\"password\":\""+escapeJson(password)+"\",\"customer_tel\":\""+escapeJson(mobilephone)+"\"}";
			// The signature covers the raw JSON text, while the URL carries it URL-encoded.
			String sign="data"+data+"key"+app_key+"timestamp"+String.valueOf(time);
			sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
			// data is URL-encoded here, but the signature above was made from the unencoded text.
			url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&data="+URLEncoder.encode(data,"UTF-8")+"&sign="+sign;
			String ret = postHttp(url, "");
			jsonObject = JSONObject.fromObject(ret.toString());
			String status = jsonObject.getString("status");
			if (!"1".equals(status)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口新增会员失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			jsonObject=null;
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口新增会员异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	private static String escapeJson(String value){
		if (value==null){
			return "null";
		}
		StringBuilder sb=new StringBuilder(value.length());
		for (int i=0;i<value.length();i++){
			char c=value.charAt(i);
			if (c=='"'||c=='\\'){
				sb.append('\\').append(c);
			}else if (c<0x20){
				sb.append(String.format("\\u%04x",(int)c));
			}else{
				sb.append(c);
			}
		}
		return sb.toString();
	}
	@Override
	public JSONObject deitvip(String data,WInterfaceout interfaceout){
		// Updates a remote member with caller-built JSON data, such as customer id and password in
		// changepwd. It returns the parsed reply, or null on exception.
		JSONObject jsonObject=null;
		try {
			String app_act="crm/customer/edit_action";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			long time = new Date().getTime();
			// The signature covers the raw data string, which is sent URL-encoded.
			String sign="data"+data+"key"+app_key+"timestamp"+String.valueOf(time);
			sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
			url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&data="+URLEncoder.encode(data,"UTF-8");
			String ret = postHttp(url, "");
			jsonObject = JSONObject.fromObject(ret.toString());
			String status = jsonObject.getString("status");
			if (!"1".equals(status)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口编辑会员失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			jsonObject=null;
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口编辑会员异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	@Override
	public JSONObject getintegral(String customer_code,String pageNum,String num,WInterfaceout interfaceout){
		// Reads one page of a customer's point ledger; pageNum and num are passed through as
		// given.
		JSONObject jsonObject=null;
		try {
			String app_act="crm/customer/get_integral_by_customer_code";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			// fields "*" asks for every field, and the same value is signed and sent.
			String fields="*";
			long time = new Date().getTime();
			String sign="customer_code"+customer_code+"fields"+fields+"key"+app_key+"num"+num+"pageNum"+pageNum+"timestamp"+String.valueOf(time);
			sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
			url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&fields="+fields+"&customer_code="+customer_code+"&pageNum="+pageNum+"&num="+num;
			String ret = postHttp(url, "");
			jsonObject = JSONObject.fromObject(ret.toString());
			String status = jsonObject.getString("status");
			if (!"1".equals(status)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口通过顾客代码查询积分流水失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			jsonObject=null;
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口通过顾客代码查询积分流水异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}
	@Override
	public JSONObject getvipbytel(String customer_code,String customer_tel,WInterfaceout interfaceout){
		// Looks up customers by phone. updatevippossales reads the returned data array and picks
		// the entry matching the member's customer id.
		JSONObject jsonObject=null;
		try {
			String app_act="crm/customer/get_customer_by_tel";
			String url=interfaceout.getUrlsup();
			String app_key=interfaceout.getKeysup();
			String app_secret=interfaceout.getPassword();
			// The first argument is sent, and signed, under the name fields.
			String fields=customer_code;
			long time = new Date().getTime();
			String sign="customer_tel"+customer_tel+"fields"+fields+"key"+app_key+"timestamp"+String.valueOf(time);
			sign=new FunctionTextMd5().md5_3(app_key+sign+app_secret);
			url = url+"?app_act="+app_act+"&timestamp="+time+"&key="+app_key+"&sign="+sign+"&fields="+fields+"&customer_tel="+customer_tel;
			String ret = postHttp(url, "");
			jsonObject = JSONObject.fromObject(ret.toString());
			String status = jsonObject.getString("status");
			if (!"1".equals(status)){
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口手机号查询顾客失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			jsonObject=null;
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口手机号查询顾客异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}



	
	
	
	
	
	
	
	
	
	
	
	@Override
	public String loginCheck(Map<String, String> map,
			HttpServletRequest request, WInterfaceout interfaceout) {	
		// Logs a member in by mobile number. It links local and remote records, fills session
		// attributes (vip, viptype, shopname), records guide and visitor links, and starts the
		// foot scan save. It returns "succ," or whatever saveVip returns.
		HttpSession session = request.getSession();
		String phone = map.get("mobile");
		String guideshareid = "";
		// A blank map value leaves guideshareid empty, and then it is taken from the session
		// below.
		if(!(map.get("guideshareid")==null || map.get("guideshareid").equals("")))
		{
			guideshareid = map.get("guideshareid");
		}	
		
		
		//代表没有从url中获取到shareguideid，则需要从请求session中获取
		if(guideshareid == null || "".equals(guideshareid) || "null".equals(guideshareid) || "NULL".equals(guideshareid) || "undefined".equals(guideshareid)){
			// Besides empty, the texts "null", "NULL" and "undefined" also fall back to the
			// session's gift card guide id.
			guideshareid = (String)request.getSession().getAttribute("giftcardguideid");
		}
		
		// A session interactiontime takes precedence over the follow time read later from WeChat.
		String interactiontime = (String)request.getSession().getAttribute("interactiontime");
		String pwd = "";
		String err = "";
		JSONObject jsonObject = null;// 品效通会员
		
		VipExample example = new VipExample();
		//归属用户判断
		example.createCriteria().andMobilephoneEqualTo(phone).andStopflagEqualTo(false);
		// Only a member with exactly this mobile number that is not stopped counts as existing
		// locally.
		List<Vip> list = vipMapper.selectByExample(example);
		//不存在此用户，需要新增
		if (list.size() < 1) {
			// With no local member, a remote member found by phone is registered locally and
			// copied in. Not found, or a failed lookup, goes to saveVip.
			jsonObject = VIPbytel(phone,interfaceout);
			if(jsonObject != null){
				String status = jsonObject.getString("status");
				if("1".equals(status))//找到会员
				{
					//根据手机号码查询成功
					String wxname = (String)request.getSession().getAttribute("wxname");
					String wxheadurl = (String)request.getSession().getAttribute("wxheadurl");
					String wxid = (String)request.getSession().getAttribute("openid");
					if(wxname==null)
					{
						wxname = "";
					}
					if(wxheadurl == null)
					{
						wxheadurl = "";
					}
					if(wxid == null)
					{
						wxid = "";
					}
					// Registers with an encrypted empty password, no recommender, and 5 as the
					// last argument.
					String vipcode = dbUtil.wx_registerVIPByWeiXin(phone, wxid, Encryption.encrypt(pwd), "", "",
							wxname,
							wxheadurl, "", 0, 5);

					VipExample vipExample = new VipExample();
					vipExample.createCriteria().andCodeEqualTo(vipcode);
					// The member just registered is read back by the code that
					// wx_registerVIPByWeiXin returned.
					Vip vip = vMapper.selectByExample(vipExample).get(0);
					
					//获取FE_customer
					String vip_code = jsonObject.getJSONObject("data").getJSONObject("vip").getString("vip_code");
					//FE_customer
					String customer_code =jsonObject.getJSONObject("data").getJSONObject("customer").getString("customer_code");
					String customer_id =jsonObject.getJSONObject("data").getJSONObject("customer").getString("customer_id");
					String shop_code = jsonObject.getJSONObject("data").getJSONObject("customer").getString("shop_code");
					String nickname = jsonObject.getJSONObject("data").getJSONObject("customer").getString("nickname");
					String customer_name = jsonObject.getJSONObject("data").getJSONObject("customer").getString("customer_name");
					String email = jsonObject.getJSONObject("data").getJSONObject("customer").getString("email");
					String tel = jsonObject.getJSONObject("data").getJSONObject("vip").getString("tel");
					String province = jsonObject.getJSONObject("data").getJSONObject("customer").getString("province");
					String city = jsonObject.getJSONObject("data").getJSONObject("customer").getString("city");
					String district = jsonObject.getJSONObject("data").getJSONObject("customer").getString("district");
					String birthday = jsonObject.getJSONObject("data").getJSONObject("customer").getString("birthday");
					String address = jsonObject.getJSONObject("data").getJSONObject("customer").getString("address");
					
					//赋值
					vip.setCustomerId(Integer.valueOf(customer_id));
					vip.setCode(vip_code);
					vip.setVipno(customer_code);
					// A remote shop code is mapped to a local department by code; an unknown code
					// leaves the department unchanged.
					if(!"".equals(shop_code)){
						DepartmentExample departmentExample = new DepartmentExample();
						departmentExample.createCriteria().andCodeEqualTo(shop_code);
						List<Department> departments = departmentMapper.selectByExample(departmentExample);
						if(departments.size() > 0){
							vip.setDepartmentid(departments.get(0).getDepartmentid());
						}
					}
					// Remote values only fill local fields that are blank, with nickname preferred
					// over customer name.
					if(vip.getLinenickname()==null || "".equals(vip.getLinenickname()))
					{
						if(nickname!=null && !"".equals(nickname))
						{
							nickname = UnicodeUtil.decodeUnicode(nickname);
							vip.setLinenickname(nickname);
						}else if(customer_name!=null && !"".equals(customer_name))
						{
							customer_name = UnicodeUtil.decodeUnicode(customer_name);
							vip.setLinenickname(customer_name);
						}
					}
					if(vip.getVip()==null || "".equals(vip.getVip()))
					{
						if(nickname!=null && !"".equals(nickname))
						{
							nickname = UnicodeUtil.decodeUnicode(nickname);
							vip.setVip(nickname);
						}else if(customer_name!=null && !"".equals(customer_name))
						{
							customer_name = UnicodeUtil.decodeUnicode(customer_name);
							vip.setVip(customer_name);
						}
					}
					if(vip.getEmail()==null || "".equals(vip.getEmail()))
					{
						vip.setEmail(email);
					}
					if(vip.getTel()==null || "".equals(vip.getTel()))
					{
						vip.setTel(tel);
					}
					if((vip.getProvince()==null || "".equals(vip.getProvince())) && (province!=null && !"".equals(province)))
					{
						// Province, city and district arrive as area ids and are stored as TpAreas
						// names. A non-numeric id throws out of loginCheck.
						TpAreas tpAreas = tpAreasMapper.selectByPrimaryKey(Long.valueOf(province));
						if(tpAreas!=null)
						{
							vip.setProvince(tpAreas.getName());
						}
					}
					if((vip.getCity()==null || "".equals(vip.getCity())) && (city!=null && !"".equals(city)))
					{
						TpAreas tpAreas = tpAreasMapper.selectByPrimaryKey(Long.valueOf(city));
						if(tpAreas!=null)
						{
							vip.setCity(tpAreas.getName());
						}
					}
					if((vip.getCounty()==null || "".equals(vip.getCounty())) && (district!=null && !"".equals(district)))
					{
						TpAreas tpAreas = tpAreasMapper.selectByPrimaryKey(Long.valueOf(district));
						if(tpAreas!=null)
						{
							vip.setCounty(tpAreas.getName());
						}
					}
					if((vip.getAddress()==null || "".equals(vip.getAddress())) && (address!=null && !"".equals(address)))
					{
						address = UnicodeUtil.decodeUnicode(address);
						vip.setAddress(address);
					}
					// An unparsable birthday is ignored and the field stays empty.
					if(vip.getBirthday()==null && (birthday!=null && !"".equals(birthday)))
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");	
						Date date = null;
						try {
							date = sdf.parse(birthday);
						} catch (ParseException e) {
						}
						if(date != null)
						{
							vip.setBirthday(date);
						}
					}
					//请求session获取会员类型
					Viptype viptype = new Viptype();
					// The member type is cached in the session next to the member.
					viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
					request.getSession().setAttribute("viptype", viptype);
					// With a guide id, the guide's member must be an active distributor. Then the
					// visitor row for this WeChat id and distributor is created or its date
					// refreshed.
					if (guideshareid != null && !guideshareid.equals("")) {
						Employee employee = employeeMapper.selectByPrimaryKey(guideshareid);
						if (employee != null && employee.getVipid() != null && !"".equals(employee.getVipid())) {

							//查询此分销员是否在品牌
							WDistributerExample distributerExample = new WDistributerExample();
							// Status 1 selects active distributor rows only.
							distributerExample.createCriteria().andVipEqualTo(employee.getVipid()).andStatusEqualTo((byte)1);
							List<WDistributer> wlist = wDistributerMapper.selectByExample(distributerExample);
							if (wlist != null && wlist.size() > 0) {	
							
								
								//判断该返利信息路进去没有
								WVisitorsExample wexample = new WVisitorsExample();
								wexample.createCriteria().andWxidEqualTo(wxid).andDistributeidEqualTo(employee.getVipid());
								// Newest first, so get(0) below refreshes the most recent visitor
								// row.
								wexample.setOrderByClause(" VisitorDate DESC");
								List<WVisitors> vList = wVisitorsMapper.selectByExample(wexample);
								if (vList.size() < 1) {
									WVisitors wVisitors = new WVisitors();
									// dbUtil returns the next id as a string, which is parsed to
									// Long.
									String VisitorID = dbUtil.generateTableID("W_Visitors", "VisitorID");
									wVisitors.setWxid(wxid);
									wVisitors.setVisitorid(Long.valueOf(VisitorID));
									wVisitors.setDistributeid(employee.getVipid());
									wVisitors.setVisitordate(new Date());
									wVisitorsMapper.insertSelective(wVisitors);
								} else {
									WVisitors wVisitors = vList.get(0);
									wVisitors.setVisitordate(new Date());
									wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
								}
							}
						}
						try {
							// Guide link failures are printed and do not stop the login.
							iwGuideService.addguide(guideshareid, vip, "add");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					//查询门店名称
					WDistributerExample wDistributerExample = new WDistributerExample();
					// The shop name comes from the member's own active distributor row, or else
					// from the distributor code kept in the session.
					wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte) 1);
					List<WDistributer> wDistributerslist = wDistributerMapper.selectByExample(wDistributerExample);
					if(wDistributerslist!=null && wDistributerslist.size()>0)
					{
						request.getSession().setAttribute("shopname", wDistributerslist.get(0).getShopname());
					}else{
						// DistributeCode is read from the session here; if it is null, the lookup
						// finds no row and shopname is not set.
						String Distribute = (String)request.getSession().getAttribute("DistributeCode");
						WDistributerExample example2 = new WDistributerExample();
						example2.createCriteria().andVipEqualTo(Distribute).andStatusEqualTo((byte)1);
						List<WDistributer> list2 = wDistributerMapper.selectByExample(example2);
						if(list2!=null && list2.size()>0)
						{
							request.getSession().setAttribute("shopname", list2.get(0).getShopname());
						}
					}
					
					// WeChat is asked only when there is an openid and the member is not yet
					// marked as following. Subscribe 1 marks attention true.
					if (wxid != null && !"".equals(wxid) && (vip.getAttention() == null || vip.getAttention() == false)) {
						WeixinUserInfo wInfo = new WeixinUserInfo();
						wInfo = wechatService.getUserInfo(wxid);
						// A null reply counts as not subscribed.
						int subscribe = wInfo == null ? 0 : wInfo.getSubscribe();
						if(subscribe == 1)
						{
							vip.setAttention(true);
						}
						if(wInfo != null && wInfo.getSex()!=0 && vip.getSex()!=null && !"".equals(vip.getSex()))
						{
							if(wInfo.getSex()==1)
							{
								//男
								vip.setSex("男");
							}else{
								//女
								vip.setSex("女");
							}
						}
						if(wInfo != null && wInfo.getProvince()!=null && !"".equals(wInfo.getProvince()) && vip.getProvince()!=null && !"".equals(vip.getProvince()))
						{
							vip.setProvince(wInfo.getProvince());
						}
						if(wInfo != null && wInfo.getCity()!=null && !"".equals(wInfo.getCity()) && vip.getCity()!=null && !"".equals(vip.getCity()))
						{
							vip.setCity(wInfo.getCity());
						}
						if(wInfo != null && wInfo.getSubscribeTime()!=null && !"".equals(wInfo.getSubscribeTime()) 
								&& (interactiontime == null || "".equals(interactiontime)))
						{
							// WeChat subscribe time is in seconds, so it is multiplied by 1000,
							// and it is used only when the session held no interactiontime.
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 关注时间为1970年起的秒数
							Long time = new Long(wInfo.getSubscribeTime());
							interactiontime = format.format(new Date(time * 1000L));
						}
					}
					
		
					vip.setModifydate(new Date());
					// An unparsable interaction time is printed and the field is left unchanged.
					if(interactiontime != null && !"".equals(interactiontime)){
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							vip.setInteractiontime(format.parse(interactiontime));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// Saved before the member is put in the session, so the session copy matches
					// the stored row.
					vMapper.updateByPrimaryKeySelective(vip);	
					request.getSession().setAttribute("vip", vip);
					err = "succ,";
				}else{
					//根据手机号码查询不成功，需要新增
					err = saveVip(request, map, interfaceout);
				}			
			}else{
				//查询手机号码出现异常，需要重新新增
				err = saveVip(request, map, interfaceout);
			}
		} else {// 存在此手机用户
			//品效通会员信息推送
			Vip vip = list.get(0);
			try
			{
				// Only a member without a remote customer code is linked. Found by phone: the code
				// is copied. Other status: a second lookup is tried. Lookup failed (null): the
				// member is created remotely and then looked up.
				if(vip.getVipno() == null || "".equals(vip.getVipno()))
				{
					JSONObject jObject = null;
					//先根据手机号码查询品效通会员
					jObject = VIPbytel(vip.getMobilephone(),interfaceout);
					if(jObject != null){
						String status = jObject.getString("status");
						if("1".equals(status))//找到会员
						{
							String customer_id = jObject.getJSONObject("data").getJSONObject("customer").getString("customer_id");
							String customer_code = jObject.getJSONObject("data").getJSONObject("customer").getString("customer_code");
							vip.setCustomerId(Integer.valueOf(customer_id));
							vip.setVipno(customer_code);
							vipMapper.updateByPrimaryKeySelective(vip);
						}else{
							// The second lookup repeats the first, and a second failure is only
							// printed.
							JSONObject jObject2 = null;
							//再次根据手机号码查询品效通会员
							jObject2 = VIPbytel(vip.getMobilephone(),interfaceout);
							if(jObject2 != null){
								String status2 = jObject2.getString("status");
								if("1".equals(status2))//找到会员
								{
									String customer_id = jObject2.getJSONObject("data").getJSONObject("customer").getString("customer_id");
									String customer_code = jObject2.getJSONObject("data").getJSONObject("customer").getString("customer_code");
									vip.setCustomerId(Integer.valueOf(customer_id));
									vip.setVipno(customer_code);
									vipMapper.updateByPrimaryKeySelective(vip);
								}else{
									System.out.println(jObject2.toString());
								}
							}else{
								System.out.println("查询失败");
							}
						}
					}else{
						// Reached when the first lookup returned null. The member is created
						// remotely from local data, then looked up to get its ids.
						JSONObject jObject2 = null;
						//推送会员信息
						String nickname = vip.getVip();
						if(nickname==null || "".equals(nickname))
						{
							nickname = vip.getLinenickname();
							if(nickname ==null)
							{
								nickname = "";
							}
						}
						String shop_code = "";
						// A member without a department is sent with a fixed shop code.
						Department department = departmentMapper.selectByPrimaryKey(vip.getDepartmentid());
						if (department != null) {
							shop_code = department.getCode();
						}else{
							shop_code = "200022";
						}
						String password = vip.getVippassword();
						if(password==null || "".equals(password))
						{
							// A blank password is replaced by the MD5 of a fixed default and kept
							// on vip, which the later update saves.
							password = MD5Util.sign("888888", "", "UTF-8");
							vip.setVippassword(password);
						}
						// A null reply from AddVip makes the status read below throw; the catch
						// prints it and login goes on.
						jObject2 = AddVip(vip.getCode(), vip.getMobilephone(), nickname, shop_code, password,interfaceout);
						// Only status "1" leads to the follow-up lookup; other statuses leave the
						// member without a remote code.
						String status = jObject2.getString("status");
						if("1".equals(status))
						{
							JSONObject jObject3 = null;
							//查询品效分会员，获取customer_id和customer_code赋值
							jObject3 = VIPbytel(vip.getMobilephone(),interfaceout);
							if(jObject3 != null){
								String status3 = jObject3.getString("status");
								if("1".equals(status3))//找到会员
								{
									String customer_id = jObject3.getJSONObject("data").getJSONObject("customer").getString("customer_id");
									String customer_code = jObject3.getJSONObject("data").getJSONObject("customer").getString("customer_code");
									vip.setCustomerId(Integer.valueOf(customer_id));
									vip.setVipno(customer_code);
									vipMapper.updateByPrimaryKeySelective(vip);
								}else{
									System.out.println(jObject3.toString());
								}
							}else{
								System.out.println("查询失败");
							}
						}
					}
				}				
			}catch (Exception exec)
			{
				// Remote linking problems never stop the login; the member is still updated and
				// placed in the session below.
				exec.printStackTrace();
				System.out.println(exec.getMessage());
			}
			//存在
			Viptype viptype = new Viptype();
			// The member type is cached in the session for later pages.
			viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
			session.setAttribute("viptype", viptype);
			WDistributerExample wDistributerExample = new WDistributerExample();
			wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte) 1);
			List<WDistributer> wDistributerslist = wDistributerMapper.selectByExample(wDistributerExample);
			if(wDistributerslist!=null && wDistributerslist.size()>0)
			{
				request.getSession().setAttribute("shopname", wDistributerslist.get(0).getShopname());
			}
			String wxname = (String)request.getSession().getAttribute("wxname");
			String wxheadurl = (String)request.getSession().getAttribute("wxheadurl");
			String wxid = (String)request.getSession().getAttribute("openid");
			// The session value must be an Integer when set; null or "" count as 0.
			int wxsex = (int)(request.getSession().getAttribute("wxsex")==null?0:"".equals(request.getSession().getAttribute("wxsex"))?0:request.getSession().getAttribute("wxsex"));
			String wxprovince = (String)request.getSession().getAttribute("wxprovince");
			String wxcity = (String)request.getSession().getAttribute("wxcity");
			if(wxname==null)
			{
				wxname = "";
			}
			if(wxheadurl == null)
			{
				wxheadurl = "";
			}
			if(wxid == null)
			{
				wxid = "";
			}
			if(!"".equals(wxname))
			{
				// A WeChat name replaces the line nickname whenever they differ, but fills the
				// member name only when it is blank.
				if(vip.getLinenickname()==null || !wxname.equals(vip.getLinenickname()))
				{
					vip.setLinenickname(wxname);
				}
				if(vip.getVip() == null || "".equals(vip.getVip()))
				{
					vip.setVip(wxname);
				}
			}
			// The photo follows the WeChat head image whenever a non-empty one differs from it.
			if(!"".equals(wxheadurl) && (vip.getPhotourl() == null || !wxheadurl.equals(vip.getPhotourl())))
			{
				vip.setPhotourl(wxheadurl);
			}
			// 1 maps to "男" and any other non-zero value to "女", applied only when sex is blank.
			if(0 != wxsex && (vip.getSex() == null || "".equals(vip.getSex())))
			{
				if(1 == wxsex){
					vip.setSex("男");
				}
				else{
					vip.setSex("女");
				}
			}
			if(!"".equals(wxprovince) && (vip.getProvince() == null || "".equals(vip.getProvince())))
			{
				vip.setProvince(wxprovince);
			}
			if(!"".equals(wxcity) && (vip.getCity() == null || "".equals(vip.getCity())))
			{
				vip.setCity(wxcity);
			}
			// A new openid replaces the stored wxid, then the follow status is checked as in the
			// new-member branch.
			if(!"".equals(wxid)){
				if(vip.getWxid()==null || !wxid.equals(vip.getWxid()))
				{
					vip.setWxid(wxid);
				}
				// WeChat is only asked while the member is not yet marked as following.
				if (vip.getAttention() == null || vip.getAttention() == false) {
					WeixinUserInfo wInfo = new WeixinUserInfo();
					wInfo = wechatService.getUserInfo(wxid);
					int subscribe = wInfo == null ? 0 : wInfo.getSubscribe();
					if(subscribe == 1)
					{
						vip.setAttention(true);
					}
					if(wInfo != null && wInfo.getSex()!=0 && vip.getSex()!=null && !"".equals(vip.getSex()))
					{
						if(wInfo.getSex()==1)
						{
							//男
							vip.setSex("男");
						}else{
							//女
							vip.setSex("女");
						}
					}
					if(wInfo != null && wInfo.getProvince()!=null && !"".equals(wInfo.getProvince()) && vip.getProvince()!=null && !"".equals(vip.getProvince()))
					{
						vip.setProvince(wInfo.getProvince());
					}
					if(wInfo != null && wInfo.getCity()!=null && !"".equals(wInfo.getCity()) && vip.getCity()!=null && !"".equals(vip.getCity()))
					{
						vip.setCity(wInfo.getCity());
					}
					if(wInfo != null && wInfo.getSubscribeTime()!=null && !"".equals(wInfo.getSubscribeTime()) 
							&& (interactiontime == null || "".equals(interactiontime)))
					{
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 关注时间为1970年起的秒数
						Long time = new Long(wInfo.getSubscribeTime());
						interactiontime = format.format(new Date(time * 1000L));
					}
				}	
			}
			// Modify date is always refreshed, and interaction time set when known, before the
			// save.
			vip.setModifydate(new Date());
			if(interactiontime != null && !"".equals(interactiontime)){
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					vip.setInteractiontime(format.parse(interactiontime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Members without a registration type get 9, and those without an enrollment date get
			// today.
			if(vip.getRegisttype() == null){
				vip.setRegisttype((byte)9);
			}
			if(vip.getEnrollmentdate() == null){
				vip.setEnrollmentdate(new Date());
			}
			// Saved before the session copy is taken, so both hold the same values.
			vipMapper.updateByPrimaryKeySelective(vip);
			session.setAttribute("vip", vip);// 把用户数据保存在session域对象中
			// Same guide and visitor handling as the new-member branch.
			if (guideshareid != null && !guideshareid.equals("")) {
				Employee employee = employeeMapper.selectByPrimaryKey(guideshareid);
				if(employee != null && employee.getVipid()!=null && !"".equals(employee.getVipid())){
					//查询此分销员是否在品牌
					WDistributerExample distributerExample = new WDistributerExample();
					distributerExample.createCriteria().andVipEqualTo(employee.getVipid())
					.andStatusEqualTo((byte)1);
					List<WDistributer> wlist = wDistributerMapper.selectByExample(distributerExample);
					if(wlist!=null && wlist.size()>0)
					{
						//判断该返利信息路进去没有
						WVisitorsExample wexample = new WVisitorsExample();
						wexample.createCriteria().andWxidEqualTo(wxid)
						.andDistributeidEqualTo(employee.getVipid());
						wexample.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(wexample);
						if(vList.size()<1)
						{
							WVisitors wVisitors = new WVisitors();
							String VisitorID = dbUtil.generateTableID("W_Visitors", "VisitorID");
							wVisitors.setWxid(wxid);
							wVisitors.setVisitorid((Long.valueOf(VisitorID)));
							wVisitors.setDistributeid(employee.getVipid());
							wVisitors.setVisitordate(new Date());
							wVisitorsMapper.insertSelective(wVisitors);
						}else{
							WVisitors wVisitors = vList.get(0);
							wVisitors.setVisitordate(new Date());
							wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
						}
					}
				}
				try {
					iwGuideService.addguide(guideshareid, vip, "add");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			err = "succ,";
		}
		
		// Runs after both branches and reads the member from the session. When registration failed
		// and no member was stored, the null access is caught and printed.
		try
		{
			//给店铺发起的用户入店
			Vip vip2 = (Vip)request.getSession().getAttribute("vip");
			String footid = map.get("footid");
			String key = map.get("key");
			// The foot scan save runs on a new, unmanaged thread, so login returns without waiting
			// for it.
			suixinThread cThread = new suixinThread();
			cThread.setFootid(footid);
			cThread.setKey(key);
			cThread.setVipid(vip2.getVipid());
			cThread.setMobilephone(vip2.getMobilephone());
			// Fields are set before start(), which makes them visible to run() under the Java
			// memory model.
			Thread t = new Thread(cThread);
			t.start();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		


		return err;
	
	}
	
    @Override
    public String saveVip(HttpServletRequest request, Map<String, String> map,WInterfaceout interfaceout) {
        // Registers a new member locally, creates the remote member, and copies its codes back.
        // Any remote failure deletes the local row and returns "apiwrong,...". After that it
        // grants registration and referral rewards, notifies the member, and returns "succ,save",
        // or "" on an unexpected exception.
        String result = "";
        String vipcode = "";
        try {
            String phone = map.get("mobile");
            String wxid = "";
            // Each optional map value left blank stays "", so later checks only test for empty.
            if (map.get("wxid") != null && !map.get("wxid").equals("")) {
                wxid = map.get("wxid");
            }
            String RecommenderCode = "";
            if (map.get("RecommenderCode") != null
                    && !map.get("RecommenderCode").equals("")) {
                RecommenderCode = map.get("RecommenderCode");
            }

            String wxname = "";
            if (map.get("wxname") != null && !map.get("wxname").equals("")) {
                wxname = map.get("wxname");
            }
            String wxheadurl = "";
            if (map.get("wxheadurl") != null && !map.get("wxheadurl").equals("")) {
                wxheadurl = map.get("wxheadurl");
            }
            String departmentid = "";
            if (map.get("departmentid") != null && !map.get("departmentid").equals("")) {
                departmentid = map.get("departmentid");

            }
            String guideshareid = "";
            if (map.get("guideshareid") != null && !map.get("guideshareid").equals("")) {
                guideshareid = map.get("guideshareid");

            }
            // As in loginCheck, blank or the texts "null"/"NULL"/"undefined" fall back to the
            // session's gift card guide id.
            if (guideshareid == null || "".equals(guideshareid) || "null".equals(guideshareid)
                    || "NULL".equals(guideshareid) || "undefined".equals(guideshareid)){
                guideshareid = (String) request.getSession().getAttribute("giftcardguideid");//获取礼品卡导购id
            }
            String registtype = "";
            if (map.get("registtype") != null && !map.get("registtype").equals("")) {
                registtype = map.get("registtype");
            }
            // Without a usable type: a recommender gives "2", else a WeChat id gives "1", else
            // "5". A value containing "null", such as "null", is also replaced.
            if (registtype == null || "".equals(registtype) || registtype.indexOf("null") > -1) {
                if(RecommenderCode != null && !"".equals(RecommenderCode) && RecommenderCode.indexOf("null") < 0){ //如果有推荐人
                    registtype = "2";
                }else if(wxid != null && !"".equals(wxid)){
                    registtype = "1";
                }else{
                    registtype = "5";
                }
            }

            String interactiontime = (String) request.getSession().getAttribute("interactiontime");
            // A department id is kept only if it names an active department; otherwise it is
            // cleared.
            if (departmentid != null && !"".equals(departmentid)) {
                DepartmentExample departmentExample =  new DepartmentExample();
                departmentExample.createCriteria().andDepartmentidEqualTo(departmentid).andStopflagEqualTo(false);
                List<Department> departmentslist = departmentMapper.selectByExample(departmentExample);//先查询传进来的部门有没有
                if (departmentslist.size() < 1 ){
                    departmentid = "";
                }
            }

            // The recommender value is looked up as a member primary key. When found, it is
            // replaced by that member's code before registration.
            if (RecommenderCode != null && !RecommenderCode.equals("")) {
                Vip revVip = vipMapper.selectByPrimaryKey(RecommenderCode);//更新全局部门和推荐
                //根据开关判断注册时取推荐人部门还是url传入的门店

                if (departmentid == null || "".equals(departmentid)) { //如果原部门id为空就按配置走
                    // When no department was passed, config kind 57 equal to "1" makes the new
                    // member take the recommender's department.
                    WConfigExample wConfigExample = new WConfigExample();
                    wConfigExample.createCriteria().andKindEqualTo("57");
                    List<WConfig> wConfigs = wConfigMapper.selectByExample(wConfigExample);
                    if (wConfigs != null && wConfigs.size() > 0 && wConfigs.get(0).getItemvalue().equals("1")) {
                        if (revVip != null && revVip.getDepartmentid() != null && !revVip.getDepartmentid().equals("")){
                            departmentid = revVip.getDepartmentid();
                        }
                    }
                }

                // Only a recommender with a non-empty code replaces the value passed in.
                if (revVip != null && revVip.getCode() != null
                        && !revVip.getCode().equals("")) {
                    RecommenderCode = revVip.getCode();
                }
            }

            // New members get the MD5 of a fixed default password, which is also sent to the
            // remote member.
            String pwd = MD5Util.sign("888888", "", "UTF-8");


            // vipcode is still "" when passed in; the returned value is the new member's code,
            // used to select the row.
            vipcode = dbUtil.wx_registerVIPByWeiXin(phone, wxid, pwd,
                    vipcode, RecommenderCode, wxname, wxheadurl, departmentid, 0,
                    Integer.valueOf(registtype));

            VipExample example = new VipExample();
            example.createCriteria().andCodeEqualTo(vipcode);
            // The row just registered is read back by that code.
            Vip vip = vipMapper.selectByExample(example).get(0);

            //根据配置更新会员卡号为手机号码
            WConfig wConfig = wConfigMapper.selectByPrimaryKey(Short.valueOf("246"));
            // Config 246 equal to "2" (trimmed) makes the card code the phone number. The remote
            // vip_code copied later replaces it again.
            if(wConfig != null && wConfig.getItemvalue() != null && "2".equals(wConfig.getItemvalue().trim())){
                vip.setCode(phone);
                vipMapper.updateByPrimaryKeySelective(vip);
            }

            // When this primary-key lookup finds a member, its owning guide and its default WGuide
            // row are copied to the new member.
            if (RecommenderCode != null && !RecommenderCode.equals("")) {
                Vip revVip = vipMapper.selectByPrimaryKey(RecommenderCode);
                if (revVip != null && revVip.getCode() != null
                        && !revVip.getCode().equals("")) {
                    if (revVip.getBelongguide() != null
                            && !"".equals(revVip.getBelongguide())) {//更新归属导购
                        vip.setBelongguide(revVip.getBelongguide());
                    }
                    //获取默认导购
                    WGuideExample wGuideExample = new WGuideExample();
                    // Only the recommender's guide marked default (isdefault 1) is cloned.
                    wGuideExample.createCriteria().andVipidEqualTo(revVip.getVipid()).andIsdefaultEqualTo((byte) 1);
                    List<WGuide> wGuideslist = iwGuideService.selectByExample(wGuideExample);
                    if (wGuideslist != null && wGuideslist.size() > 0) {
                        WGuide defaultGuide = wGuideslist.get(0);
                        defaultGuide.setVipid(vip.getVipid());//设置会员
                        defaultGuide.setCreated(new Date());//设置导购建立时间
                        defaultGuide.setLastchatdate(null);//设置最后互动时间为空
                        // The cloned guide row gets the new member id and a fresh creation date,
                        // with no last chat date.
                        iwGuideService.insertSelective(defaultGuide);
                    }
                }
            }

            // 新增百胜会员同步操作
            JSONObject jsonObject = null;
            // A member without a matching department makes getCode throw to the outer catch, which
            // returns "" and leaves the local member in place.
            Department department = departmentMapper.selectByPrimaryKey(vip.getDepartmentid());

            // Local code, phone, name, shop and default password become the remote member's
            // fields.
            jsonObject = AddVip(vipcode, phone, wxname, department.getCode(), pwd, interfaceout);
            try {
                // A null reply, a status other than "1", a failed lookup after creation, or an
                // exception all delete the local member and return the same "apiwrong," text.
                if (jsonObject == null) {
                    vipMapper.deleteByPrimaryKey(vip.getVipid());
                    vip = null;
                    SysLog sysLog = new SysLog();
                    sysLog.setMemo("百胜接口新增会员失败2：");
                    sysLog.setModelname("");
                    sysLog.setTime(new Date());
                    sysLogMapper.insertSelective(sysLog);
                    return "apiwrong,接口新增会员失败";
                } else {
                    String status = jsonObject.getString("status");
                    if (!"1".equals(status)) {
                        vipMapper.deleteByPrimaryKey(vip.getVipid());
                        vip = null;
                        SysLog sysLog = new SysLog();
                        sysLog.setMemo("百胜接口新增会员失败1：" + jsonObject.toString());
                        sysLog.setModelname("");
                        sysLog.setTime(new Date());
                        sysLogMapper.insertSelective(sysLog);
                        return "apiwrong,接口新增会员失败";
                    } else {
                        // The remote member is read back by phone to learn the ids the remote side
                        // assigned.
                        jsonObject = VIPbytel(phone, interfaceout);
                        if (jsonObject == null) {
                            vipMapper.deleteByPrimaryKey(vip.getVipid());
                            vip = null;
                            SysLog sysLog = new SysLog();
                            sysLog.setMemo("百胜接口手机号查询会员失败2：");
                            sysLog.setModelname("");
                            sysLog.setTime(new Date());
                            sysLogMapper.insertSelective(sysLog);
                            return "apiwrong,接口新增会员失败";
                        } else {
                            String status1 = jsonObject.getString("status");
                            if (!"1".equals(status1)) {
                                vipMapper.deleteByPrimaryKey(vip.getVipid());
                                vip = null;
                                SysLog sysLog = new SysLog();
                                sysLog.setMemo("百胜接口手机号查询会员失败1：" + jsonObject.toString());
                                sysLog.setModelname("");
                                sysLog.setTime(new Date());
                                sysLogMapper.insertSelective(sysLog);
                                return "apiwrong,接口新增会员失败";
                            } else {
                                // The remote customer id, customer code and vip code are copied
                                // onto the local member.
                                String customer_id = jsonObject.getJSONObject("data").getJSONObject("customer").getString("customer_id");
                                String customer_code = jsonObject.getJSONObject("data").getJSONObject("customer").getString("customer_code");
                                String vip_code = jsonObject.getJSONObject("data").getJSONObject("vip").getString("vip_code");
                                vip.setCustomerId(Integer.valueOf(customer_id));
                                vip.setVipno(customer_code);
                                vip.setCode(vip_code);
                                vipMapper.updateByPrimaryKeySelective(vip);
                            }
                        }
                    }
                }
            } catch (Exception exec) {
                exec.printStackTrace();
                // Any exception while linking also deletes the local member, so no unlinked local
                // member is kept.
                vipMapper.deleteByPrimaryKey(vip.getVipid());
                vip = null;
                SysLog sysLog = new SysLog();
                sysLog.setMemo("百胜接口新增会员失败3：");
                sysLog.setModelname("");
                sysLog.setTime(new Date());
                sysLogMapper.insertSelective(sysLog);
                return "apiwrong,接口新增会员失败";
            }

            // vip is non-null here because every failure above has already returned.
            if (vip != null) {
                Viptype viptype = new Viptype();
                viptype = viptypeMapper.selectByPrimaryKey(vip
                        .getViptypeid());
                request.getSession().setAttribute("viptype", viptype);
                //获取默认分销商
                WDistributerExample wDistributerExample = new WDistributerExample();
                wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte) 1);

                List<WDistributer> wDistributerslist = wDistributerMapper.selectByExample(wDistributerExample);
                if (wDistributerslist != null && wDistributerslist.size() > 0) {
                    request.getSession().setAttribute("shopname", wDistributerslist.get(0).getShopname());
                }

                // Same guide and visitor handling as loginCheck, keyed by the WeChat id from the
                // map.
                if (guideshareid != null && !guideshareid.equals("")) {//添加导购流转关系
                    Employee employee = employeeMapper
                            .selectByPrimaryKey(guideshareid);
                    if (employee != null && employee.getVipid() != null
                            && !"".equals(employee.getVipid())) {
                        WDistributerExample distributerExample = new WDistributerExample();//判断是否为分销商
                        distributerExample.createCriteria().andVipEqualTo(employee.getVipid()).andStatusEqualTo((byte)1);
                        List<WDistributer> wlist = wDistributerMapper.selectByExample(distributerExample);
                        if (wlist != null && wlist.size() > 0 ) {
                            WVisitorsExample wexample = new WVisitorsExample();
                            wexample.createCriteria().andWxidEqualTo(wxid).andDistributeidEqualTo(employee.getVipid());
                            wexample.setOrderByClause(" VisitorDate DESC");
                            List<WVisitors> vList = wVisitorsMapper.selectByExample(wexample);
                            if (vList.size() < 1) {
                                WVisitors wVisitors = new WVisitors();//建立关系
                                String VisitorID = dbUtil.generateTableID("W_Visitors", "VisitorID");
                                wVisitors.setWxid(wxid);
                                wVisitors.setVisitorid(Long.valueOf(VisitorID));
                                wVisitors.setDistributeid(employee.getVipid());
                                wVisitors.setVisitordate(new Date());
                                wVisitorsMapper.insertSelective(wVisitors);
                            } else {
                                WVisitors wVisitors = vList.get(0);//修改时间
                                wVisitors.setVisitordate(new Date());
                                wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
                            }
                        }
                    }

                    try {
                        iwGuideService.addguide(guideshareid, vip, "add");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Follow status and interaction time are filled only for members registered with a
                // WeChat id.
                if (wxid != null && !"".equals(wxid)) {
                    //如果没传递值，那就从公众号获取
                    if (vip.getAttention() == null || vip.getAttention() == false) {
                        WeixinUserInfo wInfo = new WeixinUserInfo();
                        wInfo = wechatService.getUserInfo(wxid);

                        int subscribe = wInfo == null ? 0 : wInfo.getSubscribe();
                        if (subscribe == 1) {
                            vip.setAttention(true);
                        }
                        if(wInfo != null && wInfo.getSex() != 0 && vip.getSex() != null && !"".equals(vip.getSex())){
                            if(wInfo.getSex() == 1)
                            vip.setSex("男");
                            else
                            vip.setSex("女");
                        }

                        if (wInfo != null && wInfo.getProvince() != null && !"".equals(wInfo.getProvince()) && vip.getProvince() != null && !"".equals(vip.getProvince())) {
                            vip.setProvince(wInfo.getProvince());
                        }
                        if (wInfo != null && wInfo.getCity() != null && !"".equals(wInfo.getCity()) && vip.getCity() != null && !"".equals(vip.getCity())) {
                            vip.setCity(wInfo.getCity());
                        }
                        //互动时间从session部分获取优先
                        if (wInfo != null && wInfo.getSubscribeTime() != null && !"".equals(wInfo.getSubscribeTime()) && (interactiontime == null || "".equals(interactiontime)) ){
                            // The follow time in seconds becomes milliseconds and is used only
                            // when the session gave no interaction time.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Long time=new Long(wInfo.getSubscribeTime());
                            interactiontime = format.format(new Date(time*1000));
                        }

                    }


                    // parse throws on a bad format here, and the outer catch then returns "".
                    if (interactiontime != null && !"".equals(interactiontime)){
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        vip.setInteractiontime(format.parse(interactiontime));
                    }
                }//end 互动时间
                // Members without a registration type get 9, as in loginCheck.
                if(vip.getRegisttype() == null){
                    vip.setRegisttype((byte)9);
                }
                // A full, not selective, update writes every column from the in-memory member,
                // including null fields.
                vipMapper.updateByPrimaryKey(vip);
                request.getSession().setAttribute("vip", vip);//保存session缓存
                // The session verification code is removed once registration has succeeded.
                request.getSession().removeAttribute("randomCode");


                // 添加优惠券金额
                List<Short> idlist = new ArrayList<>();
                // Config rows read here feed the reward setup: coupon ids and quantities, stored
                // value, points and the three switches.
                idlist.add((short) 46);
                idlist.add((short) 47);
                idlist.add((short) 97);

                idlist.add((short) 196);
                idlist.add((short) 197);
                idlist.add((short) 198);
                idlist.add((short) 199);
                idlist.add((short) 200);

                idlist.add((short) 206);//注册赠送积分开关
                idlist.add((short) 207);//注册赠送充值开关
                idlist.add((short) 208);//注册赠送优惠券领取开关
                idlist.add((short) 230); //优惠券Id4
                idlist.add((short) 231);
                idlist.add((short) 232);
                idlist.add((short) 233);

                idlist.add((short) 263);
                idlist.add((short) 264);

                // Rows are read in ConfigID order, but each row is matched by id below, so the
                // order does not matter.
                WConfigExample wConfigExample = new WConfigExample();
                wConfigExample.createCriteria().andConfigidIn(idlist);
                wConfigExample.setOrderByClause("ConfigID asc");
                List<WConfig> wConfigs = wConfigMapper.selectByExample(wConfigExample);
                List<WConfig> pointList = new ArrayList<>();
                List<WConfig> amountList = new ArrayList<>();

                JSONObject jsonObject1 = new JSONObject();
                JSONObject jsonObject2 = new JSONObject();
                JSONObject jsonObject3 = new JSONObject();
                JSONObject jsonObject4 = new JSONObject();
                JSONObject jsonObject5 = new JSONObject();
                JSONObject jsonObject6 = new JSONObject();

                String givepoint = "0";
                String giveamt = "0";
                String givecoupon = "0";


                // Six coupon slots are filled as TicketID/Quantity pairs: 46/198, 196/199,
                // 197/200, 230/232, 231/233, 263/264. 47 gives the stored value, 97 the points,
                // and 206-208 the three switches.
                for (int i = 0; i < wConfigs.size(); i++) {
                    if (wConfigs.get(i).getConfigid().intValue() == 47)
                        amountList.add(wConfigs.get(i));
                    if (wConfigs.get(i).getConfigid().intValue() == 97)
                        pointList.add(wConfigs.get(i));

                    if (wConfigs.get(i).getConfigid().intValue() == 46) {
                        jsonObject1.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());//优惠券Id1
                    }
                    if (wConfigs.get(i).getConfigid().intValue() == 196) {
                        jsonObject2.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());//优惠券Id2
                    }
                    if (wConfigs.get(i).getConfigid().intValue() == 197) {
                        jsonObject3.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());//优惠券Id3
                    }
                    if (wConfigs.get(i).getConfigid().intValue() == 198) {
                        jsonObject1.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());//优惠券Id1
                    }
                    if (wConfigs.get(i).getConfigid().intValue() == 199) {
                        jsonObject2.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());//优惠券Id2
                    }
                    if (wConfigs.get(i).getConfigid().intValue() == 200) {
                        jsonObject3.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());//优惠券Id3
                    }
                    //开关函数
                    if (wConfigs.get(i).getConfigid().intValue() == 206) {
                        givepoint = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
                    }
                    if (wConfigs.get(i).getConfigid().intValue() == 207) {
                        giveamt = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
                    }
                    if (wConfigs.get(i).getConfigid().intValue() == 208) {
                        givecoupon = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
                    }
                    if (wConfigs.get(i).getConfigid().intValue() == 230) {
                        jsonObject4.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());//优惠券Id4
                    }
                    if (wConfigs.get(i).getConfigid().intValue() == 231) {
                        jsonObject5.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());//优惠券Id5
                    }
                    if (wConfigs.get(i).getConfigid().intValue() == 232) {
                        jsonObject4.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());//优惠券Id4
                    }
                    if (wConfigs.get(i).getConfigid().intValue() == 233) {
                        jsonObject5.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());//优惠券Id5
                    }

                    if (wConfigs.get(i).getConfigid().intValue() == 263) {
                        jsonObject6.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());//优惠券Id6
                    }
                    if (wConfigs.get(i).getConfigid().intValue() == 264) {
                        jsonObject6.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());//优惠券Id6
                    }
                }

                // A slot whose config rows are missing stays an empty JSON object.
                JSONArray couponjsonArray = new JSONArray();
                couponjsonArray.add(jsonObject1);
                couponjsonArray.add(jsonObject2);
                couponjsonArray.add(jsonObject3);
                couponjsonArray.add(jsonObject4);
                couponjsonArray.add(jsonObject5);
                couponjsonArray.add(jsonObject6);


                // couponjsonArray always holds six objects, so this block always runs; each switch
                // below decides what is given.
                if ((pointList != null && pointList.size() > 0)
                        || (amountList != null && amountList.size() > 0) || (couponjsonArray != null && couponjsonArray.size() > 0)) {
                    String jf = "";
                    try {
                        // A switch counts as on only when it is exactly "1" after trimming.
                        if(givepoint!=null && !"".equals(givepoint.trim()) && "1".equals(givepoint.trim()))//注册赠送积分开关
                        if (pointList != null && pointList.size() > 0) {
                            // The point value with spaces removed must parse as a positive int;
                            // e.g. "100" gives 100 points with remark "注册赠送".
                            if (pointList.get(0).getItemvalue() != null && !"".equals(pointList.get(0).getItemvalue())
                              && (Integer.valueOf(pointList.get(0).getItemvalue().replace(" ", "")) > 0
                            )) {
                                givepoint("注册", vip.getVipno(), "", pointList.get(0).getItemvalue().replace(" ", ""), interfaceout);
                                jf = pointList.get(0).getItemvalue() + "积分、";
                            }
                        }
                    } catch (Exception e) {
                    }

                    String coupon = "";
                    try {
                        // The coupon switch must also be exactly "1" after trimming.
                        if(givecoupon!=null && !"".equals(givecoupon.trim()) && "1".equals(givecoupon.trim()))//注册赠送优惠券开关
                        if (couponjsonArray != null && couponjsonArray.size() > 0) {
                            //发送优惠券
                            for (int ii=0;ii<couponjsonArray.size();ii++) {
                                try {
                                // An empty slot has no TicketID, so get returns null and toString
                                // throws; the per-slot catch logs it and the next slot goes on.
                                JSONObject jObject = (JSONObject) couponjsonArray.toArray()[ii];
                                if(jObject!=null) {
                                    // A slot with an empty id or quantity is skipped without a
                                    // log.
                                    String ticketid = jObject.get("TicketID").toString();
                                    String quantity = jObject.get("Quantity").toString();
                                    if (ticketid != null && !"".equals(ticketid) && quantity != null && !"".equals(quantity)) {
                                        // The ticket is read once per slot, so the stock check
                                        // below uses the counts read here for every copy.
                                        WTicket wTicket = wTicketMapper.selectByPrimaryKey(Long.valueOf(ticketid));
                                        for (int iii = 0; iii < Integer.valueOf(quantity); iii++) {
                                            // Up to quantity copies are sent, each only while
                                            // printed exceeds sent out and the ticket has not
                                            // ended.
                                            if (wTicket.getPringting() > wTicket.getSendout()) {//判断发送完没有
                                                Date now = new Date();
                                                //判断此券结束时间是否大于系统当前时间
                                                if (now.getTime() <= wTicket.getEndtime().getTime()) {
                                                    // A copy is saved locally only when the remote issue
                                                    // returns status "1".
                                                    JSONObject jb = sendcoupon(vip.getVipno(), wTicket.getTicketno(), interfaceout);
                                                    if (jb != null) {
                                                        String status = jb.getString("status");
                                                        if ("1".equals(status)) {
                                                            iwVipTicketService.getVipTicket(wTicket, vip);//保存此优惠券
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The text counts the configured quantity, e.g.
                                        // "10元优惠券2张、", even if fewer copies were sent.
                                        coupon = coupon + String.valueOf(wTicket.getParvalue()) + "元优惠券" + quantity + "张、";//拼接文字
                                    }
                                }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    SysLog sysLog = new SysLog();
                                    sysLog.setMemo("注册赠送优惠券异常：" + ex.getMessage());
                                    sysLog.setModelname("");
                                    sysLog.setTime(new Date());
                                    sysLogMapper.insertSelective(sysLog);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    String cz = "";
                    try {
                        // The stored-value switch must be exactly "1" after trimming.
                        if (giveamt != null && !"".equals(giveamt.trim()) && "1".equals(giveamt.trim()))//注册赠送充值开关
                        if (amountList != null && amountList.size() > 0) {
                            if (amountList.get(0).getItemvalue() != null && !"".equals(amountList.get(0).getItemvalue())
                            && (Integer.valueOf(amountList.get(0).getItemvalue().replace(" ", "")) > 0)){
                                // The configured amount is passed as a positive change to the new
                                // member's stored value.
                                changemoney(vip.getCode(), amountList.get(0).getItemvalue().replace(" ", ""), interfaceout);
                                cz = amountList.get(0).getItemvalue() + "元储值、";
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        //发送注册通知给注册人
                        //1、判断是否有微信号
                        if (vip.getWxid() != null && !"".equals(vip.getWxid())) {
                            // Pieces end with "、", and the last one is cut off: "100积分、" becomes
                            // "，系统已奖励您100积分".
                            String memo = coupon+jf+cz;
                            if (!"".equals(memo)) {
                                // The substring drops the trailing "、" of the last piece.
                                memo = "，系统已奖励您" + memo.substring(0, memo.length() - 1);
                            }
                            if (memo.length() > 0) {
                                wechatService.registerTemplate(vip.getWxid(), vip.getVip(), vip.getMobilephone(), memo);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                //判断是否推荐加入会员，如果推荐了，赠送推荐积分
                if (RecommenderCode != null && !"".equals(RecommenderCode)) {
                    // The recommender is now found by member code, which the value was turned into
                    // earlier.
                    VipExample vipExample = new VipExample();
                    vipExample.createCriteria().andCodeEqualTo(RecommenderCode);
                    List<Vip> viplists = vipMapper.selectByExample(vipExample);
                    if(viplists.size() > 0){
                        Vip reVip = viplists.get(0);
                        if (reVip != null) {
                            // Referral rewards use their own values (93 points, 94 coupon id, 95
                            // stored value) and switches (209-211).
                            List<Short> list = new ArrayList<>();
                            list.add((short) 93);//积分
                            list.add((short) 94);//优惠券
                            list.add((short) 95);//储值金额
                            //接下来加3个开关
                            list.add((short) 209);//积分赠送开关
                            list.add((short) 210);//储值赠送开关
                            list.add((short) 211);//优惠券赠送开关

                            WConfigExample wExample = new WConfigExample();
                            wExample.createCriteria().andConfigidIn(list);
                            wExample.setOrderByClause("ConfigID asc");
                            List<WConfig> wList = wConfigMapper.selectByExample(wExample);

                            String repoint = "0";
                            String reamt = "0";
                            String recoupon = "0";
                            String regivepoint = "0";
                            String regiveamt = "0";
                            String regivecoupon = "0";
                            // Each row is matched by id, and missing rows leave "0", which counts
                            // as off or nothing.
                            for (int i = 0; i < wList.size(); i++) {
                                if (wList.get(i).getConfigid().intValue() == 93) {
                                    repoint = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
                                }
                                if (wList.get(i).getConfigid().intValue() == 94) {
                                    recoupon = wList.get(i).getItemvalue()==null?"0":wList.get(i).getItemvalue().trim();
                                }
                                if(wList.get(i).getConfigid().intValue()==95){
                                    reamt = wList.get(i).getItemvalue()==null?"0":wList.get(i).getItemvalue().trim();
                                }
                                if (wList.get(i).getConfigid().intValue() == 209) {
                                    regivepoint = wList.get(i).getItemvalue()==null?"0":wList.get(i).getItemvalue().trim();
                                }
                                if(wList.get(i).getConfigid().intValue()==210){
                                    regiveamt = wList.get(i).getItemvalue()==null?"0":wList.get(i).getItemvalue().trim();
                                }
                                if (wList.get(i).getConfigid().intValue() == 211) {
                                    regivecoupon = wList.get(i).getItemvalue()==null?"0":wList.get(i).getItemvalue().trim();
                                }
                            }
                            String jf = "";
                            try {
                                if(regivepoint!=null && !"".equals(regivepoint.trim()) && "1".equals(regivepoint.trim()))//邀请赠送积分开关
                                if (repoint != null && !"".equals(repoint)) {
                                    if(Integer.valueOf(repoint.replace(" ", "")) > 0){
                                        // Referral points go to the recommender with remark
                                        // "推荐赠送", and the text is added only on status "1".
                                        JSONObject jObject = givepoint("推荐", reVip.getVipno(), "", repoint.replace(" ", ""), interfaceout);
                                        if(jObject != null ){
                                            String status = jObject.getString("status");
                                            if("1".equals(status)){
                                                jf = repoint + "积分、";//拼接文字
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                            String coupon = "";
                            try {
                                if(regivecoupon!=null && !"".equals(regivecoupon.trim()) && "1".equals(regivecoupon.trim()))//邀请赠送优惠券开关
                                if (recoupon != null && !"".equals(recoupon)) {
                                    // The coupon value is a ticket id, and one copy is issued to
                                    // the recommender.
                                    String ticketid = recoupon;
                                    WTicket wTicket = wTicketMapper.selectByPrimaryKey(Long.valueOf(ticketid));
                                    // The same stock and end-time checks as the registration
                                    // coupons apply.
                                    if(wTicket.getPringting() > wTicket.getSendout()){//判断发送完没有
                                        Date now = new Date();
                                        //判断此券结束时间是否大于系统当前时间
                                        if(now.getTime() <= wTicket.getEndtime().getTime()){
                                            //调用百胜接口，发送优惠券
                                            JSONObject jb = sendcoupon(reVip.getVipno(), wTicket.getTicketno(),interfaceout);
                                            if(jb != null ){
                                                String status = jb.getString("status");
                                                if("1".equals(status)){
                                                    iwVipTicketService.getVipTicket(wTicket,reVip);//保存此卡卷
                                                    coupon = String.valueOf(wTicket.getParvalue()) + "元优惠券、";//拼接文字
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                            String cz = "";
                            try {
                                if(regiveamt!=null && !"".equals(regiveamt.trim()) && "1".equals(regiveamt.trim()))//邀请赠送充值开关
                                if (reamt != null && !"".equals(reamt)) {
                                    // The stored value must parse as a positive int and is added
                                    // to the recommender's card.
                                    if(Integer.valueOf(reamt.replace(" ", "")) > 0){
                                        //调用百胜接口
                                        JSONObject jObject = changemoney(reVip.getCode(),reamt.replace(" ", ""),interfaceout);
                                        if(jObject != null ){
                                            String status = jObject.getString("code");
                                            if("A00006".equals(status)){
                                                cz = reamt + "元储值、";//拼接文字
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }

                            //根据微信号，给推荐人发送推荐通知
                            try {
                                if (reVip.getWxid() != null && !"".equals(reVip.getWxid())) {
                                    // Pieces are joined and the last "、" cut, e.g. "100积分、"
                                    // becomes "，恭喜您获得100积分奖励".
                                    String memo = coupon + jf+cz;
                                    if (!"".equals(memo)) {
                                        memo = "，恭喜您获得" + memo.substring(0, memo.length() - 1) + "奖励";
                                    }
                                    if (memo.length() > 0) {
                                        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        String now = time.format(new Date());
                                        // The invitation notice names both the recommender and the
                                        // new member, with the current time.
                                        wechatService.invitedTemplate(reVip.getWxid(), reVip.getVip(), vip.getVip(), vip.getMobilephone(), now, memo);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                //将访客表中累计的积分赠送给新会员
                try {
                    if (wxid != null && !"".equals(wxid)) {
                        // Points gathered on visitor rows before registration are moved to the new
                        // member.
                        WVisitorsExample visitorsExample = new WVisitorsExample();
                        visitorsExample.createCriteria().andWxidEqualTo(wxid).andPointsIsNotNull();
                        List<WVisitors> visitorlist = wVisitorsMapper.selectByExample(visitorsExample);
                        if (visitorlist.size() > 0) {
                            WVisitors wVisitors = visitorlist.get(0);
                            // The not-null filter ensures getPoints is set; only a positive
                            // balance is sent.
                            if (wVisitors.getPoints() > 0) {
                                //调用百胜接口
                                JSONObject jObject = givepoint("系统升级前累计积分", vip.getVipno(), "", wVisitors.getPoints() + "", interfaceout);
                                if (jObject != null) {
                                    String status = jObject.getString("status");
                                    if ("1".equals(status)) {
                                        // The visitor balance is zeroed only after the remote
                                        // grant succeeds, so the same points are not granted
                                        // twice.
                                        wVisitors.setPoints(0);//积分清零
                                        wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception eee) {
                    eee.printStackTrace();
                    SysLog sysLog = new SysLog();
                    sysLog.setMemo("W_Visitors表赠送积分异常：" + eee.getMessage());
                    sysLog.setModelname("");
                    sysLog.setTime(new Date());
                    sysLogMapper.insertSelective(sysLog);
                }

                // Reaching here means the member was created and linked; reward failures do not
                // change this result.
                result = "succ,save";
            }
            // result stays "" if vip was null, which the returns above rule out.
            return result;//返回新增成功信息
        } catch (Exception e) {
            e.printStackTrace();
            // An empty string tells the caller registration failed without the "apiwrong" prefix.
            result = "";
            SysLog sysLog = new SysLog();
            sysLog.setMemo("会员注册异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            sysLogMapper.insertSelective(sysLog);
            return result;
        }
    }

    //异步保存足部扫描数据
    public class suixinThread implements Runnable {
        /**
         * Values copied in by loginCheck before the thread starts. start() makes them visible to
         * run().
         */
        private String footid;

        private String key;

        private String vipid;

        private String mobilephone;

        public String getFootid() {
            return footid;
        }

        public void setFootid(String footid) {
            this.footid = footid;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getVipid() {
            return vipid;
        }

        public void setVipid(String vipid) {
            this.vipid = vipid;
        }

        public String getMobilephone() {
            return mobilephone;
        }

        public void setMobilephone(String mobilephone) {
            this.mobilephone = mobilephone;
        }

        @Override
        public void run() {
            // Runs on the new thread, so exceptions here end that thread only and never reach the
            // login request.
            iwFootscanService.setfootdata(footid, key, vipid, mobilephone);
        }
    }


	/**
	 * 修改会员密码
	 */
	@Override
	public String changepwd(HttpServletRequest request, Map<String, String> map, WInterfaceout interfaceout) {
		// Sets a member's password locally and remotely, and returns "true" only when the remote
		// edit reports status "1". A phone with no local member but a remote one is registered
		// locally first; if the remote edit then fails, that new local row is deleted.
		String result = "false";
		try {
			Vip vip = new Vip();
			VipExample example = new VipExample();
			// The phone comes from map key "phone", not "mobile" as in loginCheck.
			example.createCriteria().andMobilephoneEqualTo(map.get("phone")).andStopflagEqualTo(false);
			List<Vip> list = vipMapper.selectByExample(example);
			
			if(list.size()>0){
				
				vip = list.get(0);
		    	// The encrypted value is only kept if the remote edit fails to throw. Success
		    	// replaces it with the MD5 below, and failure saves nothing.
		    	vip.setVippassword(Encryption.encrypt(map.get("password")));
			    String wxname =  (String) request.getSession().getAttribute("wxname");
			    // A different WeChat name updates the line nickname, and fills the member name
			    // only when it is blank.
			    if(wxname!=null&& !wxname.equals("")&&!wxname.equals(vip.getLinenickname())){
			    	vip.setLinenickname(wxname);
			    	if(vip.getVip()==null||"".equals(vip.getVip())){
			    		vip.setVip(wxname);
			    	}
			    }
			    String wxheadurl = (String) request.getSession().getAttribute("wxheadurl");
			    if(wxheadurl!=null&& !wxheadurl.equals("")&&!wxheadurl.equals(vip.getPhotourl())){
			    	vip.setPhotourl(wxheadurl);
			    }
			    // The remote side receives the MD5 of the password, and the same value is stored
			    // locally on success.
			    String pwd = MD5Util.sign(map.get("password"), "", "UTF-8");
			    
			    // The JSON is built by hand; a missing customer id is written as the text null.
			    String dataString= "{\"customer_id\":\""+vip.getCustomerId()+"\",\"password\":\""+pwd+"\"}";
			    JSONObject jsonObject= deitvip(dataString,interfaceout);
				if(jsonObject!=null){
					String status = jsonObject.getString("status");
					if("1".equals(status)){
						// The local row is saved only after the remote change succeeds, so the two
						// stay in step.
						vip.setVippassword(pwd);
						vipMapper.updateByPrimaryKeySelective(vip);
						Viptype viptype = new Viptype();
				    	viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
				    	request.getSession().setAttribute("viptype", viptype);
				    	WDistributerExample wDistributerExample=new WDistributerExample();
				    	wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte)1);
				    	List<WDistributer> wDistributerslist=wDistributerMapper.selectByExample(wDistributerExample);
				    	if(wDistributerslist!=null&&wDistributerslist.size()>0){
				    		request.getSession().setAttribute("shopname",wDistributerslist.get(0).getShopname());
				    	}else{
				    		// Without a distributor row of their own, the shop name comes from the
				    		// session distributor code, as in loginCheck.
				    		String Distribute =  (String) request.getSession().getAttribute("DistributeCode");
							WDistributerExample example2 = new  WDistributerExample();
							example2.createCriteria().andVipEqualTo(Distribute).andStatusEqualTo( (byte) 1);
							List<WDistributer> list2 = wDistributerMapper.selectByExample(example2);
							if(list2!=null&&list2.size()>0){
								request.getSession().setAttribute("shopname",list2.get(0).getShopname());
							}
				    	}
		    	    	request.getSession().setAttribute("vip",vip);
		    	    	request.getSession().removeAttribute("randomCode");
						result = "true";
					}
				}
			}else{
				// No local member: the remote one is looked up by phone and, when found,
				// registered locally with registration type 5.
				JSONObject jsonObject = VIPbytel(map.get("phone"), interfaceout);
				if(jsonObject!=null){
					String status = jsonObject.getString("status");
					if("1".equals(status)){
					    String wxname =  (String) request.getSession().getAttribute("wxname");
					    String wxheadurl = (String) request.getSession().getAttribute("wxheadurl");
					    String wxid = (String) request.getSession().getAttribute("openid");
					    if(wxname==null)
					    	wxname = "";
					    if(wxheadurl==null)
					    	wxheadurl = "";
					    if(wxid==null)
					    	wxid = "";
					    // The encrypted password is stored at registration and replaced by the MD5
					    // once the remote edit succeeds.
					    String vipcode = dbUtil.wx_registerVIPByWeiXin( map.get("phone"), wxid, Encryption.encrypt(map.get("password")), "", "",wxname,wxheadurl,"", 0, 5);
					    
					    VipExample vipExample=new VipExample();
					    vipExample.createCriteria().andCodeEqualTo(vipcode);
					    vip=vipMapper.selectByExample(vipExample).get(0);
						
				    	String vip_code = jsonObject.getJSONObject("data").getJSONObject("vip").getString("vip_code");
				    	// Balance and points come from the remote vip block and fill the usable
				    	// amounts below.
				    	String left_money = jsonObject.getJSONObject("data").getJSONObject("vip").getString("left_money");
				    	String vip_integral = jsonObject.getJSONObject("data").getJSONObject("vip").getString("vip_integral");
				    	String customer_code = jsonObject.getJSONObject("data").getJSONObject("customer").getString("customer_code");
				    	String customer_id = jsonObject.getJSONObject("data").getJSONObject("customer").getString("customer_id");
				    	String shop_code = jsonObject.getJSONObject("data").getJSONObject("customer").getString("shop_code");
				    	String nickname = jsonObject.getJSONObject("data").getJSONObject("customer").getString("nickname");
				    	String email = jsonObject.getJSONObject("data").getJSONObject("customer").getString("email");
				    	String tel = jsonObject.getJSONObject("data").getJSONObject("vip").getString("tel");
				    	String province = jsonObject.getJSONObject("data").getJSONObject("customer").getString("province");
				    	String city = jsonObject.getJSONObject("data").getJSONObject("customer").getString("city");
				    	String district = jsonObject.getJSONObject("data").getJSONObject("customer").getString("district");
				    	String birthday = jsonObject.getJSONObject("data").getJSONObject("customer").getString("birthday");
				    	String address  = jsonObject.getJSONObject("data").getJSONObject("customer").getString("address");
				    	vip.setCustomerId(Integer.valueOf(customer_id));
				    	vip.setCode(vip_code);
				    	vip.setVipno(customer_code);
				    	// A blank balance or point value leaves the local amounts untouched.
				    	if(left_money!=null&&!"".equals(left_money))
						  vip.setUsabledepositamount(new BigDecimal(left_money));
						if(vip_integral!=null&&!"".equals(vip_integral))
						  vip.setUsablepoint(new BigDecimal(vip_integral));
						 // A remote shop code maps to a local department by code, as in
						 // loginCheck.
						 if(!"".equals(shop_code)){
							 DepartmentExample departmentExample=new DepartmentExample();
							 departmentExample.createCriteria().andCodeEqualTo(shop_code);
							 List<Department> departments=departmentMapper.selectByExample(departmentExample);
							 if(departments.size()>0)
							   vip.setDepartmentid(departments.get(0).getDepartmentid());
						  }
						  if((vip.getLinenickname()==null||"".equals(vip.getLinenickname()))&&nickname!=null&&!"".equals(nickname)){
							  nickname = UnicodeUtil.decodeUnicode(nickname);
							  vip.setLinenickname(nickname);
						  }
						  if((vip.getVip()==null||"".equals(vip.getVip()))&&nickname!=null&&!"".equals(nickname)){
							  nickname = UnicodeUtil.decodeUnicode(nickname);
							  vip.setVip(nickname);
						  }
						  if(vip.getEmail()==null||"".equals(vip.getEmail())){
							  vip.setEmail(email);
						  }
						  if(vip.getTel()==null||"".equals(vip.getTel())){
							  vip.setTel(tel);
						  }
						  if((vip.getProvince()==null||"".equals(vip.getProvince()))&&province!=null&&!"".equals(province)){
							TpAreas tpAreas=tpAreasMapper.selectByPrimaryKey(Long.valueOf(province));
							if(tpAreas!=null){
								vip.setProvince(tpAreas.getName());
							}
						  }
						  if((vip.getCity()==null||"".equals(vip.getCity()))&&city!=null&&!"".equals(city)){
							TpAreas tpAreas=tpAreasMapper.selectByPrimaryKey(Long.valueOf(city));
							if(tpAreas!=null){
								vip.setCity(tpAreas.getName());
							}
						  }
						  if((vip.getCounty()==null||"".equals(vip.getCounty()))&&district!=null&&!"".equals(district)){
							TpAreas tpAreas=tpAreasMapper.selectByPrimaryKey(Long.valueOf(district));
							if(tpAreas!=null){
								vip.setCounty(tpAreas.getName());
							}
						  }
						  if((vip.getAddress()==null||"".equals(vip.getAddress()))&&address!=null&&!"".equals(address)){
							  address = UnicodeUtil.decodeUnicode(address);
							  vip.setAddress(address);
						  }
						  if(vip.getBirthday()==null&&birthday!=null&&!"".equals(birthday)){
							  SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							  // An unparsable birthday throws to the outer catch, which returns
							  // "false" and keeps the local member just registered.
							  Date date  = sdf.parse(birthday);
							  vip.setBirthday(date);
						  }
						  // The MD5 hash is sent, keyed by the remote customer id read above.
						  String pwd = MD5Util.sign(map.get("password"), "", "UTF-8");
						  String dataString= "{\"customer_id\":\""+customer_id+"\",\"password\":\""+pwd+"\"}";
						    jsonObject= deitvip(dataString,interfaceout);
							if(jsonObject!=null){
								String status1 = jsonObject.getString("status");
								if("1".equals(status1)){
								vip.setVippassword(pwd);
								vipMapper.updateByPrimaryKeySelective(vip);
								Viptype viptype = new Viptype();
						    	viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
						    	request.getSession().setAttribute("viptype", viptype);
						    	WDistributerExample wDistributerExample=new WDistributerExample();
						    	wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte)1);
						    	List<WDistributer> wDistributerslist=wDistributerMapper.selectByExample(wDistributerExample);
						    	if(wDistributerslist!=null&&wDistributerslist.size()>0){
						    		request.getSession().setAttribute("shopname",wDistributerslist.get(0).getShopname());
						    	}else{
						    		String Distribute =  (String) request.getSession().getAttribute("DistributeCode");
									WDistributerExample example2 = new  WDistributerExample();
									example2.createCriteria().andVipEqualTo(Distribute).andStatusEqualTo( (byte) 1);
									List<WDistributer> list2 = wDistributerMapper.selectByExample(example2);
									if(list2!=null&&list2.size()>0){
										request.getSession().setAttribute("shopname",list2.get(0).getShopname());
									}
						    	}
				    	    	request.getSession().setAttribute("vip",vip);
				    	    	request.getSession().removeAttribute("randomCode");
								result = "true";
								}else{
									// A remote edit that fails, by status or by a null reply,
									// deletes the member registered above.
									vipMapper.deleteByPrimaryKey(vip.getVipid());
								}
							}else{
								vipMapper.deleteByPrimaryKey(vip.getVipid());
							}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 发送模板消息
	 * @param orderid
	 * @param postno
	 * @param vipid
	 * @param orderno
	 * @param postcompanyname
	 */
	public void SendsTemplate(String orderid,String postno,String vipid,String orderno,String postcompanyname) {
		// Sends the shipping notice to the member's WeChat id. A missing member throws to the
		// caller, and Send catches it.
		Vip vip = vipMapper.selectByPrimaryKey(vipid);
		String wxid = vip.getWxid();
		String vipname = vip.getVip();
		// Nothing is sent when the tracking number is empty or the member has no WeChat id.
		if(!"".equals(postno)&&wxid!=null&&!"".equals(wxid))
			wechatService.SendsTemplate(orderid, wxid, vipname, orderno, postcompanyname, postno);
	}
	
	/**
	 * 更新会员购买价格和购买次数
	 * @param vipid
	 */
	public void updatevippossales(String vipid) {
		 // Refreshes a member's total spend, buy count and average price from the member system.
		 // With no active VIP row nothing happens.
		 WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
		 wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf("1")).andSubsystemEqualTo("VIP");
		 List<WInterfaceout> interfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		 if(interfaceouts.size()>0){
			   WInterfaceout interfaceout=interfaceouts.get(0);
			   Vip vip = vipMapper.selectByPrimaryKey(vipid);
			   // The member's customer code and phone are passed to getvipbytel.
			   JSONObject jsonObject=getvipbytel(vip.getVipno(),vip.getMobilephone(), interfaceout);
				if(jsonObject!=null){
					String status = jsonObject.getString("status");
					if("1".equals(status)){
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for(int i=0;i<jsonArray.size();i++){
							JSONObject jb = (JSONObject) jsonArray.get(i);
							String customer_id = jb.getString("customer_id");
							// Only the entry whose customer_id equals the local customer id is
							// applied.
							if(customer_id.equals(String.valueOf(vip.getCustomerId()))){
								   String consume_money = jb.getString("consume_money");
								   String consume_num=jb.getString("consume_num");
								   vip.setPurchasedamount(new BigDecimal(consume_money));
								   vip.setBuytimes(Integer.valueOf(consume_num));
								   if(vip.getBuytimes()>0){
									  // Integer division: 1000.50 spent over 3 buys gives 1000 / 3
									  // = 333 as the average. Zero buys leave the average
									  // unchanged.
									  int amt=vip.getPurchasedamount().intValue()/vip.getBuytimes();
									  vip.setBuyprice(new BigDecimal(amt));
								   }
								   vipMapper.updateByPrimaryKeySelective(vip);
							}
						}
					}
				}
			 
		 }
	}
	

	/**
	 * 检测超趁未支付订单，退款积分和金额
	 */
	@Override
	public void checkbaisonorder() {
		// Gives back points and stored value that were deducted for flag 1 orders whose cancel
		// time is less than five days ago, newest first. Each refund that succeeds sets its flag
		// to 0, so later runs skip it.
		WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf("1")).andSubsystemEqualTo("VIP");
		List<WInterfaceout> list=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if(list.size()>0){
			Date date=new Date();
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			// Five days back from now sets the lower bound for the cancel time.
			c.add(Calendar.DATE, - 5);
			Date canceltime=c.getTime();	
			EshoporderExample eshoporderExample=new EshoporderExample();
			// Orders whose cancel time falls before the five-day mark are no longer refunded here.
			eshoporderExample.createCriteria().andOrderFlagEqualTo( ((short)1)).andConceltimeGreaterThan(canceltime);
			eshoporderExample.setOrderByClause(" EShopOrderID desc");
			List<Eshoporder> orderlist=eshoporderMapper.selectByExample(eshoporderExample);
			for(int i=0;i<orderlist.size();i++){
				boolean result=false;
				Eshoporder eshoporder=orderlist.get(i);
				try {
					Vip vip=vipMapper.selectByPrimaryKey(eshoporder.getVipid());
					// Flag 2 marks a deduction that sendbaisonorder completed. The positive amount
					// is sent with type "2", so usepoint rounds it up, e.g. 12.5 gives 13.
					if(eshoporder.getPaypointmemo().byteValue()==2&&eshoporder.getPaypointnum().compareTo(BigDecimal.ZERO)==1){
						JSONObject jObject=usepoint( vip.getVipno(), eshoporder.getNo(), eshoporder.getPaypointnum(),"2");
						  if(jObject!=null){
								String status=jObject.getString("status");
								if("1".equals(status)){
									result=true;
									// Clearing the flag keeps the next run from refunding the same
									// points again.
									eshoporder.setPaypointmemo((byte) 0);
								}
							}
					 }
					 if(eshoporder.getPaydepositmemo().byteValue()==2&&eshoporder.getPaydepositnum().compareTo(BigDecimal.ZERO)==1){
						 // The stored deducted amount is sent positive, which reverses the
						 // negative deduction.
						 JSONObject jObject=useamount( vip.getCode(), String.valueOf(eshoporder.getPaydepositnum()), eshoporder.getTpDepartmentid());
						 String code=jObject.getString("code");
						 if("A00006".equals(code)){
							 	result=true;
								eshoporder.setPaydepositmemo((byte) 0);
						 }
					 }
					 // The order is saved only when at least one refund succeeded.
					 if(result){
						 eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
					 }
					
				} catch (Exception e) {
					// If the stored-value refund throws after a point refund succeeded, the point
					// flag is still saved here.
					if(result){
						 eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
					 }
				}
				
			
			}
			
		}
		
	}
	
	
	/**
	 * Asks WeChat Pay for the state of an order number with a signed XML request. It returns the
	 * fields parsed from the reply, or an empty map on failure.
	 */
	public  Map<String,String> wxorderquery(String orderno){
		Map<String,String> map=new HashMap<String,String>();
		List<Short> list=new ArrayList<Short>();
		list.add((short) 6);//微信APPID
		list.add((short) 11);//微信商户号
		WConfigExample example=new WConfigExample();
		example.createCriteria().andConfigidIn(list);
	    example.setOrderByClause(" ConfigID asc");
		List<WConfig> configslist=wConfigMapper.selectByExample(example);
		// Both config rows must exist; ascending ConfigID order puts 6 at index 0 and 11 at index
		// 1.
		String appid =configslist.get(0).getItemvalue();
		String mch_id=configslist.get(1).getItemvalue();
		
		String out_trade_no=orderno; 
		String currTime = CommonUtil.getCurrTime();
		String strRandom = CommonUtil.getRandom(4) + "";
		// The nonce is the current time text from index 8 onward plus four random digits.
		String nonce_str = currTime.substring(8, currTime.length()) + strRandom;  
		
		// TreeMap iterates keys in ascending order, and createSign receives them in that order.
		SortedMap<String, String> sortedMap=new TreeMap<String, String>();
		sortedMap.put("appid", appid);
		sortedMap.put("mch_id", mch_id);
		sortedMap.put("out_trade_no", out_trade_no);
		sortedMap.put("nonce_str", nonce_str);
		String sign=wechatService.createSign(sortedMap);
		
		// Values are placed in the XML without escaping, and the signature is wrapped in CDATA.
		String xml="<xml>"+
					"<appid>"+appid+"</appid>"+
					"<mch_id>"+mch_id+"</mch_id>"+
					"<out_trade_no>"+out_trade_no+"</out_trade_no>"+
					"<nonce_str>"+nonce_str+"</nonce_str>"+
					"<sign><![CDATA["+sign+"]]></sign>"+
				 "</xml>";
		
		try {
			// A failed call leaves the empty map created above.
			map=AdvancedUtil.getWeiXinOrder(xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}


	  /**
	   * Gives a coupon, points and/or stored value to each listed member, sends each a WeChat
	   * notice, and logs the batch. It returns code "0" with a message when the coupon is missing
	   * or short, else code "1" with the number of members who got anything.
	   */
	  public JsonMessage sendPressent(List<LinkedHashMap<String,Object>> viplist,String ticketid, String points, String moneys,WUser user,String cdndec) {
		  WInterfaceoutExample interfaceoutExample=new WInterfaceoutExample();
			interfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("VIP");
			List<WInterfaceout> interfaceouts =wInterfaceoutMapper.selectByExample(interfaceoutExample);
			
			List<Short> configlist=new ArrayList<>();
			configlist.add((short)6);
			configlist.add((short)10);
			configlist.add((short)69);
			configlist.add((short)120);
            WConfigExample example=new WConfigExample();
            example.createCriteria().andConfigidIn(configlist);
            example.setOrderByClause(" ConfigID ASC");
            // The four rows must all exist; in ConfigID order they are 6, 10, 69, 120 at indexes 0
            // to 3.
            List<WConfig> list=wConfigMapper.selectByExample(example);
            String appid=list.get(0).getItemvalue();
            String servicetel=list.get(1).getItemvalue();
            // The row for 120 supplies both the template id and its config type.
            String templateid=list.get(3).getItemvalue();
            String configtype=String.valueOf(list.get(3).getConfigtype()==null?"":list.get(3).getConfigtype());
            String op="";
            int success =0;
            String sendcontext="";
            String vipstr=cdndec;
		  Date senddate=new Date();
		  JsonMessage msg=new JsonMessage();
		  WTicket wTicket=null;
		  // An empty ticket id means no coupon is sent, only points or stored value.
		  if(ticketid!=null&&!ticketid.equals("")){
              wTicket=wTicketMapper.selectByPrimaryKey(Long.valueOf(ticketid));
              if(wTicket==null){
                 msg.setCode("0");
                 msg.setMessage("系统找不到对应的优惠券。");
                 return msg;
              }
            // Stock is checked before sending: 100 printed, 95 sent and 10 members gives 5 < 10,
            // so nothing is sent.
            if(wTicket.getPringting()-wTicket.getSendout()<viplist.size()){
            	msg.setCode("0");
            	msg.setMessage("优惠券数量不够。");
            	return msg;
            }
          }
          for (LinkedHashMap<String,Object> vip:viplist) {
        	  // Each member is handled in its own try, and op tells the failure log which gift was
        	  // being sent.
        	  String vipid=(vip.get("VIPID")==null?"":vip.get("VIPID").toString());
        	  try {
        	  String context="";
    		  String targeturl="";
        	  op="优惠券";
        	  String vipno=(vip.get("VIPNO")==null?"":vip.get("VIPNO").toString());
        	  String vipname=(vip.get("VIP")==null?"":vip.get("VIP").toString());
        	  String vipcode=(vip.get("Code")==null?"":(vip.get("Code")==null?"":vip.get("Code").toString()));
        	  String mobile=(vip.get("MobilePhone")==null?"":vip.get("MobilePhone").toString());
        	  String wxid=(vip.get("wxId")==null?"":vip.get("wxId").toString());
        	  if(wTicket!=null)
        	  {
        		// The ticket is reloaded for each member, so each check sees the current row.
        		wTicket=wTicketMapper.selectByPrimaryKey(Long.valueOf(ticketid));
	            if(wTicket.getPringting()>wTicket.getSendout()){
	  	          Date now=new Date();
	  	          // expired coupons are skipped, points and stored value are still given
	  	          if(now.getTime()<=wTicket.getEndtime().getTime()) {
	  	          // An expired or used-up coupon is skipped for this member, while points and
	  	          // stored value are still given.
	  	          JSONObject jb =sendcoupon(vipno, wTicket.getTicketno(), interfaceouts.get(0));
		          // A coupon counts as sent only when the reply holds a non-empty coupon_code.
		          if(jb!=null&&jb.getJSONObject("data")!=null&&jb.getJSONObject("data").getString("coupon_code")!=null&&!jb.getJSONObject("data").getString("coupon_code").toString().equals("")) { 
		        	  Vip v=new Vip();
		        	  v.setVipid(vipid);
		        	  v.setVipno(vipno);
		        	  iwVipTicketService.getVipTicket(wTicket, v);  
		        	  context=wTicket.getParvalue().toString()+"元优惠券";
		    		  targeturl="mycoupon";
		          }
	  	          }
	            }
        	  }
        	  // An empty points string skips the point grant.
        	  op="积分";
        	  if(!points.equals("")){
	              // Points are granted with remark "赠送赠送", since givepoint appends "赠送" to the
	              // type.
	              JSONObject pj=givepoint("赠送", vipno, "", points, interfaceouts.get(0));
	              if(pj!=null&&"1".equals(pj.getString("status"))){
	              // Gifts join with "、", e.g. "10元优惠券、100积分"; the notice links to the first kind
	              // given.
	              context=(context==""?"":context+"、")+points+"积分";
	              targeturl=(targeturl==""?"mypoint":targeturl);
	              }
        	   }
        	  op="储值";
              if(!moneys.equals("")){
	              JSONObject mj=changemoney(vipcode, moneys, interfaceouts.get(0));
	              if(mj!=null&&"A00006".equals(mj.getString("code"))){
	              context=(context==""?"":context+"、")+moneys+"元储值";
	              targeturl=(targeturl==""?"myamount":targeturl);
	              }
               }
              // Only members who received something get a notice and are counted in success.
              if(!context.equals("")) {
            	  wechatService.VipAccountChanged(vipname, mobile, "您已获得"+context, servicetel, targeturl,wxid, list.get(2).getItemvalue(), appid, templateid,configtype);
            	  success++;
            	  sendcontext=context;
            	  // When cdndec is empty the log lists members as name+mobile joined by "/";
            	  // otherwise it uses cdndec alone.
            	  if(cdndec.equals(""))
            	  {
            		  if(!vipstr.equals(""))
            			  vipstr+="/";
            		  vipstr=vipstr+vipname+mobile;
            	  }
              }
              } catch (Exception ex) {
            	  // A failure for one member is logged with the operator and does not stop the
            	  // others.
            	  SysLog log = new SysLog();
	                log.setComputer("");
	                log.setMemo("会员ID："+vipid+"赠送"+op+"失败，原因："+ex.getMessage());
	                log.setModelname("会员营销");
	                log.setOperate("赠送");
	                log.setUsername(user.getUsername());
	                log.setUserno(user.getUserno());
	                sysLogMapper.insertSelective(log); 
	          }
	     }
          // The summary is written in 100-character pieces: 250 characters give rows of 100, 100
          // and 50.
          if(success>0) {
        	  sendcontext="赠送"+sendcontext+"（"+String.valueOf(success)+"人）："+vipstr;  
        	  // the log text is written in chunks of 100 characters
        	  while(sendcontext.length()>100)
        	  {
        		  // Every piece shares the same send time, user and operation codes.
        		  String str=sendcontext.substring(0,100);
        		  logsService.insert(senddate, Byte.valueOf("1"), user.getUserid(), user.getUsername(),807, "会员营销", 807003, "赠送优惠", str);
  		          sendcontext=sendcontext.substring(100);
        	  }
        	  // Writes the remaining tail of fewer than 100 characters, if any.
        	  if(sendcontext.length()>0)
  		          logsService.insert(senddate, Byte.valueOf("1"), user.getUserid(), user.getUsername(),807, "会员营销", 807003, "赠送优惠", sendcontext);              
          }
        // Code "1" is returned even when success is 0.
        msg.setCode("1");
		msg.setData(success);
		return msg;
	  }
  /**
   * Refunds deducted points (type "3") and stored value for an order, saving after each refund
   * that succeeds. With no active VIP row nothing happens.
   */
  public void updatepostfee(Eshoporder eshoporder){
	  WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
	  wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("VIP");
	  List<WInterfaceout> list=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
	  if(list.size()>0){
       Vip vip=vipMapper.selectByPrimaryKey(eshoporder.getVipid());
       // A null flag or amount throws to the caller, since there is no catch here.
       if(eshoporder.getPaypointmemo()==2&&eshoporder.getPaypointnum().compareTo(BigDecimal.ZERO)==1){
    	   // Type "3" selects the return remark, and the positive amount is rounded up.
    	   JSONObject jsonObject=usepoint(vip.getVipno(), eshoporder.getNo(), eshoporder.getPaypointnum(), "3");
           if(jsonObject!=null){
        	  String status=jsonObject.getString("status");
        	  if("1".equals(status)){
        		  eshoporder.setPaypointmemo((byte)0);
        		  eshoporderMapper.updateByPrimaryKeySelective(eshoporder); 
        	  }
           }
       }
       // A positive stored amount sent to useamount reverses the deduction.
       if(eshoporder.getPaydepositmemo()==2&&eshoporder.getPaydepositnum().compareTo(BigDecimal.ZERO)==1)   {  
    	   JSONObject jsonObject=useamount(vip.getCode(), String.valueOf(eshoporder.getPaydepositnum()), eshoporder.getTpDepartmentid());
           if(jsonObject!=null){
        	  String code=jsonObject.getString("code");
        	  if("A00006".equals(code)){
        		  eshoporder.setPaydepositmemo((byte)0);
        		  eshoporderMapper.updateByPrimaryKeySelective(eshoporder);  
        	  }
           }
       }
	  }
  } 
	@Override
	public HashMap<String,Object> listdata() {
    	HashMap<String,Object> map =new HashMap<>();
    	// An empty parameter map is passed to nothroworders, and its rows are returned under the
    	// key "listdata".
    	List<LinkedHashMap<String,Object>> listdata=wExporderMapper.nothroworders(map);
    	HashMap<String,Object> map1=new HashMap<>();
    	map1.put("listdata", listdata);
		return map1;
	}
  @Override
  public String throworder(String orderid) {
  	String result="";
	  // orderid is a comma-separated list of numeric order ids, e.g. "12,15".
	  String[] id=orderid.split(",");
 	  WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
	  wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("ORDER");
	  List<WInterfaceout> list=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
	  // With no active ORDER row this throws out of throworder.
	  WInterfaceout interfaceout=list.get(0);
	  List<Integer> list2=new ArrayList<>();
      for(int i=0;i<id.length;i++)
      {
    	  // A non-numeric id throws before any order is sent.
    	  list2.add(Integer.valueOf(id[i]));
      }
      EshoporderExample example=new EshoporderExample();
      example.createCriteria().andEshoporderidIn(list2);
      // Ids that match no order are skipped silently.
      List<Eshoporder> eshoporderlist=eshoporderMapper.selectByExample(example);
      for(int i=0;i<eshoporderlist.size();i++)
      {
    	  Eshoporder eshoporder=eshoporderlist.get(i);
    	  Vip vip=vipMapper.selectByPrimaryKey(eshoporder.getVipid());
    	  BigDecimal parvalue=BigDecimal.ZERO;
    	  // Each order is pushed in its own try, so one failure does not stop the rest.
    	  try {
    		  String to_buyer="";
    		  String pay_name="weixinpay";
    		  if("支付宝支付".equals(eshoporder.getPaymenttype()))
    			  pay_name="alipay";
    		  if(eshoporder.getPostFee()==null)
    			  eshoporder.setPostFee(BigDecimal.ZERO);
			if(eshoporder.getCashpaper()!=null&&eshoporder.getCashpaper().compareTo(BigDecimal.ZERO)==1){
        		parvalue=parvalue.add(eshoporder.getCashpaper());
			}
        	if(eshoporder.getDiscountmoney()!=null&&eshoporder.getDiscountmoney().compareTo(BigDecimal.ZERO)==1){
        		
        		parvalue=parvalue.add(eshoporder.getDiscountmoney());
			}
        	SimpleDateFormat time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	String user_name=vip.getVip();
        	if(user_name==null||"".equals(user_name))
        		user_name=vip.getMobilephone();
            JSONObject jObject=new JSONObject(); 
            jObject.put("sd_id", eshoporder.getTpDepartmentid());
            jObject.put("is_zushop", 1);
            jObject.put("province_name", eshoporder.getBuyerProvince());
            jObject.put("city_name", eshoporder.getBuyerCity());
            jObject.put("district_name", eshoporder.getDistrict());
            jObject.put("shipping_name", "sto");
            jObject.put("pay_name", pay_name);
            jObject.put("oid", eshoporder.getNo());
            jObject.put("consignee", eshoporder.getCarriermen());
            jObject.put("address", eshoporder.getAddress());
            jObject.put("zipcode",eshoporder.getZip()==null?"":eshoporder.getZip());
            jObject.put("mobile", eshoporder.getMobilephone());
            jObject.put("tel", eshoporder.getTel()==null?"":eshoporder.getTel());
            jObject.put("user_name", user_name);
            jObject.put("email", vip.getEmail()==null?"":vip.getEmail());
            jObject.put("postscript", eshoporder.getMemo()==null?"":eshoporder.getMemo());
            jObject.put("to_buyer", to_buyer);
            jObject.put("add_time", time.format(eshoporder.getDate()));
            jObject.put("pay_time", time.format(new Date()));
            jObject.put("goods_count", eshoporder.getQuantitysum());
            jObject.put("goods_amount", eshoporder.getAmountsum());
            jObject.put("total_amount", eshoporder.getAmountsum().add(eshoporder.getPostFee()));
            jObject.put("shipping_fee", eshoporder.getPostFee());
            jObject.put("order_amount", eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));
            jObject.put("money_paid", eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));
            jObject.put("shipping_time", "");
            jObject.put("shipping_days", "");
            jObject.put("is_yushou", 0);
            jObject.put("inv_statu", "");
            jObject.put("inv_payee", "");
            jObject.put("inv_content", "");
            jObject.put("discount", parvalue);
            jObject.put("weigh", 0);
            List<LinkedHashMap<String,Object>> eshoporderdetaillist =eshoporderdetailMapper.getorderdetailbyapi(eshoporder.getEshoporderid());
            jObject.put("orders", eshoporderdetaillist);
            String info=jObject.toString();
            
            // Failures are recorded by addorderbyBaison as status 0 WExporder rows.
            JSONObject jsonObject=addorderbyBaison(info, interfaceout, eshoporder.getEshoporderid());
            if(jsonObject!=null){
              String oder_sn=jsonObject.getJSONObject("resp_data").getString("oder_sn");
              eshoporder.setSalesno(oder_sn);
              eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
              // A status 1 row with "成功," plus the sales number records the successful resend.
              WExporder wExporder=new WExporder();
              wExporder.setEshoporderid(eshoporder.getEshoporderid());
              wExporder.setReason("成功,"+oder_sn);
              wExporder.setStatus((byte)1);
              wExporder.setCreated(new Date());
              wExporderMapper.insertSelective(wExporder);
            }
			} catch (Exception e) {
         e.printStackTrace();
			}
      }
	// Always returns "", so callers learn the outcome only from the WExporder rows.
	return result;
  }
}
