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

@Service("BaisonApiService")
public class BaisonApiService implements IBaisonApiService {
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

    @Autowired
    VipMapper vMapper;

    @Autowired
    TpAreasMapper tpAreasMapper;

    @Autowired
    DepartmentMapper departmentMapper;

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

    @Autowired
    IWFootscanService iwFootscanService;

    /**
     * The URL is opened with a plain GET via openStream, and content is not sent. The body is read
     * one char at a time with the platform default charset. On an IOException the result is an
     * empty string, so callers must parse it inside a try.
     */
    public static String postHttp(String urlStr, String content) {
        String ret = "";
        try {
            URL url = new URL(urlStr);
            BufferedReader r=new BufferedReader(new InputStreamReader(url.openStream()));
            int c;
            while((c=r.read())!=-1){
                ret+=(char)c;
            }

        }catch (IOException e){
            // 只输出地址部分，避免把查询参数中的密钥写入日志
            String shown = urlStr;
            if (shown != null && shown.indexOf('?') >= 0) {
                shown = shown.substring(0, shown.indexOf('?'));
            }
            System.out.println("连接失败:"+shown);
        }
        return ret;
    }


    /**
     * 百胜接口API对接
     */
    @Override
    public void Send(){
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        // Only active order-subsystem rows for the configured supplier are read, and only the
        // first one is used. With no such row, Send does nothing.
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
            // The query window is the last two days up to now. Runs may overlap, and the
            // order-flag filter below keeps that harmless.
            c.add(Calendar.DATE,-2);//设置起时间 每次比当前时间往前2天
            String start_time = t.format(c.getTime());// 起始时间
            String end_time = t.format(date);// 结束时间
            String shipping_status = "1";
            int page_no = 1;
            int page_size = 20;
            String posturl = url + "?app_act=" + app_act + "&app_nick=" + app_nick + "&app_key=" + app_key + "&app_secret=" + app_secret
                    + "&page_no=" + String.valueOf(page_no) + "&page_size=" + String.valueOf(page_size)
                    + "&shipping_status=" + shipping_status + "&start_time=" + URLEncoder.encode(start_time) + "&end_time=" + URLEncoder.encode(end_time);
            JSONObject jsonObject = new JSONObject();
            try {
                String ret = postHttp(posturl, "");
                jsonObject = JSONObject.fromObject(ret);
            }catch (Exception e1){
                // A failed fetch or parse of page 1 ends the run without touching any order, and
                // the later pages are not requested either.
                jsonObject = null;

                SysLog sysLog = new SysLog();
                sysLog.setMemo("百胜接口订单列表查询发货异常："+e1.getMessage());
                sysLog.setModelname("");
                sysLog.setTime(new Date());
                sysLogMapper.insertSelective(sysLog);
            }
            if (jsonObject != null) {
                String total_results = jsonObject.getJSONObject("resp_data").getString("total_results");
                // Page count is integer division plus one, e.g. 45 results gives 45/20 + 1 = 3
                // pages, and 40 also gives 3. The divisor must equal page_size and the size
                // hard-coded at the second request. A missing resp_data or a non-numeric total
                // throws out of Send, because this line is outside every try.
                int page = (Integer.valueOf(total_results) / 20) + 1;
                //获取订单
                JSONArray jsonArray = jsonObject.getJSONObject("resp_data").getJSONArray("list");
                for (int i = 0; i < jsonArray.size(); i++) {
                    try {
                        JSONObject jb = (JSONObject) jsonArray.get(i);
                        //外部订单号
                        String deal_code = jb.getString("deal_code");
                        // One external trade can carry several local order numbers joined by
                        // commas, and each is matched on its own.
                        String[] no = deal_code.split(",");
                        for (int j = 0; j < no.length; j++) {
                            List<Short> orderflaglist = new ArrayList<Short>();
                            orderflaglist.add((short) 4);
                            orderflaglist.add((short) 8);
                            EshoporderExample example = new EshoporderExample();
                            // Only orders at flag 4 or 8 are picked up, and each match is moved to
                            // 5 or 7 below. That is why the overlapping two-day window does not
                            // update the same order twice. Only the first match per order number
                            // is used.
                            example.createCriteria().andNoEqualTo(no[j]).andOrderFlagIn(orderflaglist);
                            List<Eshoporder> oList = eshoporderMapper.selectByExample(example);
                            if (oList.size() > 0) {
                                Eshoporder eshoporder = oList.get(0);
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // This changes the JVM-wide default time zone, not just this
                                // formatter, so every later Date, Calendar and SimpleDateFormat in
                                // the process, including the start/end window of the next run,
                                // uses Asia/Shanghai. The formatter above was built before this
                                // call and keeps the zone that was default then.
                                System.setProperty("user.timezone", "Asia/Shanghai");
                                TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
                                TimeZone.setDefault(tz);
                                String delivery_time = jb.getString("delivery_time");
                                Long time = new Long(delivery_time);
                                // delivery_time is taken as seconds since the epoch, so it is
                                // multiplied by 1000 for milliseconds. Formatting and then parsing
                                // with the same formatter keeps the instant but drops
                                // milliseconds. A null or non-numeric value throws here and skips
                                // the rest of this deal_code entry.
                                String d = format.format(new Date(time * 1000));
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
                                // Only home-delivery orders get a tracking number and flag 5
                                // (awaiting receipt). Every other delivery type goes to flag 7
                                // (awaiting pickup).
                                if ("快递上门".equals(eshoporder.getDeliverytype())) {
                                    //快递单号
                                    String invoice_no = jb.getString("invoice_no");
                                    //物流公司
                                    String shipping_name = jb.getString("shipping_name");
                                    TpLogisticscompanyExample tExample = new TpLogisticscompanyExample();
                                    // Carrier codes are stored upper-case. If no row matches, the
                                    // company name is left unchanged and the tracking number is
                                    // still saved.
                                    tExample.createCriteria().andCodeEqualTo(shipping_name.toUpperCase());
                                    List<TpLogisticscompany> tplists = tpLogisticscompanyMapper.selectByExample(tExample);
                                    if (tplists.size() > 0) {
                                        eshoporder.setPostCompanyname(tplists.get(0).getExpresscompany());
                                    }
                                    eshoporder.setPostNo(invoice_no);
                                    //待收货
                                    eshoporder.setOrderFlag((short) 5);
                                    // The selective update writes only non-null fields: sales
                                    // time, post number, company name and the new flag.
                                    eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
                                    try {
                                        SendsTemplate(String.valueOf(eshoporder.getEshoporderid()), invoice_no, eshoporder.getVipid(), eshoporder.getNo(), eshoporder.getPostCompanyname());
                                    } catch (Exception e88) {
                                        e88.printStackTrace();
                                        // On a failed send the order is already saved at flag 5.
                                        // The continue then skips updatevippossales for this order
                                        // number only.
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
                // Page 1 was handled from the first response, so paging starts at 2. The body
                // below mirrors the page-1 loop, and a change to either loop has to be made in
                // both.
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
                    if (jsonObject2 != null) {
                        //获取订单
                        JSONArray jsonArray2 = jsonObject2.getJSONObject("resp_data").getJSONArray("list");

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
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("ORDER").andInterfacesupEqualTo("eFAST");
        List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
        WInterfaceoutExample iExample = new WInterfaceoutExample();
        iExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("VIP");
        // The VIP interface row is loaded once for all returns. Without an active one, returns are
        // still marked received but no points or deposit are given back.
        List<WInterfaceout> iList = wInterfaceoutMapper.selectByExample(iExample);
        if (interfaceouts.size() > 0){
            WInterfaceout interfaceout = interfaceouts.get(0);
            String app_act = "efast.order.return.info.fetch";
            String url = interfaceout.getUrlsup();
            String app_key = interfaceout.getKeysup();
            String app_secret = interfaceout.getPassword();
            String app_nick = interfaceout.getNicksup();

            url = url + "?app_act=" + app_act + "&app_nick=" + app_nick + "&app_key=" + app_key + "&app_secret=" + app_secret;
            //筛选待退货订单
            WReturnExample example = new WReturnExample();
            // Only returns at status 4 with a non-empty return number are queried. A return moved
            // to 5 is never queried again.
            example.createCriteria().andStatusEqualTo((byte) 4).andReturnSnIsNotNull().andReturnSnNotEqualTo("");
            List<WReturn> list = wReturnMapper.selectByExample(example);
            for (int i = 0; i < list.size(); i++){
                String posturl = url + "&return_sn=" + list.get(i).getReturnSn();
                // postHttp catches connection errors itself and returns an empty string, so a
                // failed request fails at the parse inside the try.
                String ret = postHttp(posturl,"");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = JSONObject.fromObject(ret);
                    if (jsonObject != null){
                        //退单物流状态为2时，标记退货单已收货
                        String return_shipping_status = jsonObject.getJSONObject("resp_data").getString("return_shipping_status");
                        // Shipping status is compared as text, and only "2" counts as received.
                        // Any other value leaves the return at status 4 for the next run.
                        if ("2".equals(return_shipping_status)){
                            WReturn wReturn = new WReturn();
                            wReturn.setReturnid(list.get(i).getReturnid());
                            // The status is saved before points and deposit are returned. If a
                            // refund call throws, the catch below leaves the return at 5, so that
                            // refund is not attempted again.
                            wReturn.setStatus((byte)5);
                            wReturn.setRecievedate(new Date());
                            wReturn.setReciever("系统");
                            wReturnMapper.updateByPrimaryKeySelective(wReturn);

                            if (iList.size() > 0) {
                                //返还积分
                                if (list.get(i).getReturnpoint() != null && list.get(i).getReturnpoint() > 0){
                                    // A missing VIP row throws here, and the exception is caught
                                    // per return below.
                                    Vip vip = vipMapper.selectByPrimaryKey(list.get(i).getVipid());
                                    returnpoint("", vip.getVipno(), list.get(i).getReturnSn(), list.get(i).getReturnpoint().toString(), iList.get(0));
                                }
                                //返还预存款
                                if (list.get(i).getDepositamount() != null && list.get(i).getDepositamount().compareTo(new BigDecimal(0)) > 0){
                                    Vip vip = vipMapper.selectByPrimaryKey(list.get(i).getVipid());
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

}
