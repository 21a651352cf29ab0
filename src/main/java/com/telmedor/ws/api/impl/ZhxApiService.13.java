package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WReturndtlMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturndtl;
import com.telmedor.ws.data.entity.WReturndtlExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.util.DBUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Each method posts JSON to wInterfaceout.getUrlsup() plus a fixed path. The body carries
 * access_token taken from getPassword(), an empty api_code and the payload under "data". Failures
 * are written to SysLog and returned, not thrown.
 */
@Service("ZhxApiService")
public class ZhxApiService implements IZhxApiService {

    // region 框架对象
    @Autowired
    IBaseService iBaseService;

    /**
     * Only register uses this, through the registration routine that returns the new member code.
     */
    @Autowired
    DBUtil dbUtil;

    /**
     * register reads and updates members through this mapper directly, while the other queries go
     * through iBaseService.
     */
    @Autowired
    VipMapper vipMapper;

    /**
     * 终端EC退款申请单接口
     */
    @Override
    public JSONObject AddECRefund(WInterfaceout wInterfaceout, Eshoporder eshoporder, WReturn wReturn, Vip vip) {
        JSONObject jsonObject = new JSONObject();
        try {
            WInterfaceconfigExample example = new WInterfaceconfigExample();
            // This is the gate shared by the EC methods: a config row with subsystem "Zhx",
            // paramid 1 and paramvalue "2" must exist. Without it no request is sent.
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
            if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
                WReturndtlExample wReturndtlExample = new WReturndtlExample();
                wReturndtlExample.createCriteria().andReturnidEqualTo(wReturn.getReturnid());
                List<WReturndtl> wReturndtlslist = iBaseService.selectByExample(wReturndtlExample, WReturndtlMapper.class, "selectByExample");
                // Every detail line gets its barcode before any request goes out. The first line
                // without one stops the whole refund, so a partial refund is never posted for that
                // reason.
                for (int i = 0; i < wReturndtlslist.size(); i++) {
                    BarcodeExample barcodeExample = new BarcodeExample();
                    barcodeExample.createCriteria().andGoodsidEqualTo(wReturndtlslist.get(i).getGoodsid()).andSizeidEqualTo(wReturndtlslist.get(i).getSizeid()).andColoridEqualTo(wReturndtlslist.get(i).getColorid());
                    List<Barcode> barcodeslist = iBaseService.selectByExample(barcodeExample, BarcodeMapper.class, "selectByExample");
                    // Only the first matching barcode row is used. An empty result or an empty
                    // barcode string counts as missing: it is logged to SysLog and returned as
                    // success 0 with the same message.
                    if (barcodeslist.size() == 0 || "".equals(barcodeslist.get(0).getBarcode())) {
                        SysLog sysLog = new SysLog();
                        String errorStr = "zhxapiEC退款申请单接口异常：商品ID(" + wReturndtlslist.get(i).getGoodsid() + ")、颜色ID(" + wReturndtlslist.get(i).getColorid() + ")、尺码ID(" + wReturndtlslist.get(i).getSizeid() + ")的商品缺少条码";
                        sysLog.setMemo(errorStr);
                        sysLog.setModelname("");
                        sysLog.setTime(new Date());
                        iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
                        jsonObject.put("success", 0);
                        jsonObject.put("message", errorStr);
                        return jsonObject;
                    } else {
                        // The barcode is kept only on the in-memory detail object and is read back
                        // as clothingid in the second loop. Nothing is written to the database.
                        wReturndtlslist.get(i).setBarcode(barcodeslist.get(0).getBarcode());
                    }
                }
                //region 构造接口传参
                for (int i = 0; i < wReturndtlslist.size(); i++) {
                    JSONObject dataJsonObject = new JSONObject();
                    dataJsonObject.put("refund_id", wReturn.getReturnno());
                    dataJsonObject.put("order_id", eshoporder.getNo());
                    dataJsonObject.put("total_fee", eshoporder.getAmountsum());
                    // A null reason id is sent as an empty string rather than null.
                    dataJsonObject.put("reason", wReturn.getReasonid() == null ? "" : wReturn.getReasonid().toString());
                    dataJsonObject.put("refund_desc", wReturn.getResean());
                    dataJsonObject.put("refund_fee", wReturndtlslist.get(i).getAmount());
                    dataJsonObject.put("logistics_name", wReturn.getPostCompanyname());
                    dataJsonObject.put("ship_no", wReturn.getPostNo());
                    dataJsonObject.put("ship_address", wReturn.getAdress());
                    // vip may be null. The refund is then sent with an empty vipcode.
                    dataJsonObject.put("vipcode", vip == null ? "" : vip.getCode());
                    dataJsonObject.put("clothingid", wReturndtlslist.get(i).getBarcode());
                    dataJsonObject.put("nums", wReturndtlslist.get(i).getQuantity());
                    JSONObject jObject = new JSONObject();
                    jObject.put("access_token", wInterfaceout.getPassword());
                    jObject.put("api_code", "");
                    jObject.put("data", dataJsonObject);
                    // The same endpoint is built on every pass.
                    String posturl = wInterfaceout.getUrlsup() + "/api/Ec/AddECRefund";
                    jsonObject = httpRequest(posturl, "POST", jObject.toString());
                }
                //endregion
            } else {
                // The skip result uses the number 5, while ECRefundStatusEdit reports its skip as
                // the string "5". Callers comparing types must allow for both.
                jsonObject.put("success", 5);
                jsonObject.put("message", "设置不生成EC订单");
            }

        } catch (Exception e) {
            e.printStackTrace();
            jsonObject.put("success", 0);
            jsonObject.put("message", e.getMessage());
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapiEC退款申请单接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * 根据手机号注册会员
     */
    @Override
    public JsonMessage register(String openid, String nickname, String headurl, String mobilephone) {
        JsonMessage jsonObject = new JsonMessage();
        Vip vip = new Vip();
        // This flag stays true only while the member is usable. It is cleared when creating the
        // member fails or the member is stopped, and then neither add_or_set_vip nor the database
        // update runs.
        Boolean add_or_set = true;
        VipExample example = new VipExample();
        example.createCriteria().andMobilephoneEqualTo(mobilephone);
        List<Vip> list = iBaseService.selectByExample(example, VipMapper.class, "selectByExample");
        // An unknown mobile phone registers a new member through dbUtil. A known one reuses the
        // first matching member, and no new record is created.
        if (list.size() < 1) {
            try {
                String enpwd = "";
                String vipcode = dbUtil.wx_registerVIPByWeiXin(mobilephone, openid, enpwd, "", "", nickname, headurl, "", 0, Integer.valueOf("5"));
                //获取插入VIP对象
                example = new VipExample();
                example.createCriteria().andCodeEqualTo(vipcode);
                // The new member is read back by the code the routine returned. If no row comes
                // back, get(0) throws, and the response becomes code "0" with that exception's
                // message.
                List<Vip> vipsList = vipMapper.selectByExample(example);
                vip = vipsList.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                add_or_set = false;
                jsonObject.setCode("0");
                jsonObject.setMessage(e.getMessage());
            }
        } else {
            vip = list.get(0);
            // A non-blank nickname only fills an empty Linenickname. An existing nickname is never
            // overwritten here.
            if (nickname != null && !"".equals(nickname.trim())) {
                if (vip.getLinenickname() == null || "".equals(vip.getLinenickname().trim())) {
                    vip.setLinenickname(nickname);
                }
            }
            // A stopped member is refused with code "0" before any update. The stored record is
            // left unchanged, including the nickname set just above.
            if (vip.getStopflag()) {
                add_or_set = false;
                jsonObject.setCode("0");
                jsonObject.setMessage("此会员已暂停使用");
            }

        }
        if (add_or_set) {
            try {
                add_or_set_vip(vip);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject.setCode("0");
                jsonObject.setMessage(e.getMessage());
            }
        }
        // Only this success path writes the member back and returns vipid and nickname as data.
        // Failure responses carry a code and message only.
        if (vip != null && add_or_set) {
            vipMapper.updateByPrimaryKeySelective(vip);
            Map<String, String> map = new HashMap<String, String>();
            map.put("vipid", vip.getVipid());
            map.put("nickname", vip.getLinenickname());
            jsonObject.setCode("1");
            jsonObject.setMessage("注册成功");
            jsonObject.setData(map);
        }
        return jsonObject;
    }

    /**
     * 销售备注
     */
    @Override
    public JSONObject EditRetailRemark(WInterfaceout wInterfaceout, Eshoporder eshoporder) {

        JSONObject jsonObject = new JSONObject();
        try {
            //region 构造接口传参
            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("retail", eshoporder.getNo());
            // The remark text is fixed, so every call marks the order with the same comment.
            dataJsonObject.put("comment", "已发货");
            JSONObject jObject = new JSONObject();
            jObject.put("access_token", wInterfaceout.getPassword());
            jObject.put("api_code", "");
            jObject.put("data", dataJsonObject);
            String posturl = wInterfaceout.getUrlsup() + "/api/Retail/EditRetailRemark";
            // There is no config gate here: the remark is posted whenever this is called. On an
            // exception the caller gets an empty object, with no success flag or message.
            jsonObject = httpRequest(posturl, "POST", jObject.toString());
            //endregion
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapi销售单备注修改接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    @Override
    public JSONObject resetVipTicket(WInterfaceout wInterfaceout, String ticketNo) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("TicketNO", ticketNo);
            JSONObject jObject = new JSONObject();
            jObject.put("access_token", wInterfaceout.getPassword());
            jObject.put("api_code", "");
            jObject.put("data", dataJsonObject);
            String posturl = wInterfaceout.getUrlsup() + "/api/Ticket/ResetVipTicket";
            jsonObject = httpRequest(posturl, "POST", jObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapi券取消使用异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }
    /**
     * 查询EC订单状态的接口
     */
    @Override
    public JSONObject ECQueryOrderStatus(WInterfaceout wInterfaceout, String orderno) {
        JSONObject jsonObject = new JSONObject();
        try {
            WInterfaceconfigExample example = new WInterfaceconfigExample();
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
            // With the gate missing, nothing is sent and the result is an empty object with no
            // success key, unlike AddECRefund and ECRefundStatusEdit.
            if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
                //region 构造接口传参
                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("order_id", orderno);
                JSONObject jObject = new JSONObject();
                jObject.put("access_token", wInterfaceout.getPassword());
                jObject.put("api_code", "");
                jObject.put("data", dataJsonObject);
                String posturl = wInterfaceout.getUrlsup() + "/api/Ec/ECQueryOrderStatus";
                jsonObject = httpRequest(posturl, "POST", jObject.toString());
                //endregion
            }

        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapiEC订单状态接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * 取消订单(EC)的接口
     */
    @Override
    public JSONObject ECOrderCancel(WInterfaceout wInterfaceout, String orderno) {
        JSONObject jsonObject = new JSONObject();
        try {
            WInterfaceconfigExample example = new WInterfaceconfigExample();
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
            // With the gate missing, the result is an empty object and no cancel request is sent.
            if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
                //region 构造接口传参
                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("order_id", orderno);
                JSONObject jObject = new JSONObject();
                jObject.put("access_token", wInterfaceout.getPassword());
                jObject.put("api_code", "");
                jObject.put("data", dataJsonObject);
                String posturl = wInterfaceout.getUrlsup() + "/api/Ec/ECOrderCancel";
                jsonObject = httpRequest(posturl, "POST", jObject.toString());
                //endregion
            }

        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapiEC取消订单接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * EC订单交易完成的接口
     */
    @Override
    public JSONObject ECOrderTransaction(WInterfaceout wInterfaceout, String orderno) {
        JSONObject jsonObject = new JSONObject();
        try {
            WInterfaceconfigExample example = new WInterfaceconfigExample();
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
            // With the gate missing, the result is an empty object and no completion request is
            // sent.
            if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
                //region 构造接口传参
                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("order_id", orderno);
                JSONObject jObject = new JSONObject();
                jObject.put("access_token", wInterfaceout.getPassword());
                jObject.put("api_code", "");
                jObject.put("data", dataJsonObject);
                String posturl = wInterfaceout.getUrlsup() + "/api/Ec/ECOrderTransaction";
                jsonObject = httpRequest(posturl, "POST", jObject.toString());
                //endregion
            }

        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapiEC订单交易完成接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * EC退货单状态查询接口
     */
    @Override
    public JSONObject ECQueryRefundStatus(WInterfaceout wInterfaceout, String returnno) {
        JSONObject jsonObject = new JSONObject();
        try {
            WInterfaceconfigExample example = new WInterfaceconfigExample();
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
            // With the gate missing, the result is an empty object and no refund-status query is
            // sent.
            if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
                //region 构造接口传参
                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("refund_id", returnno);
                JSONObject jObject = new JSONObject();
                jObject.put("access_token", wInterfaceout.getPassword());
                jObject.put("api_code", "");
                jObject.put("data", dataJsonObject);
                String posturl = wInterfaceout.getUrlsup() + "/api/Ec/ECQueryRefundStatus";
                jsonObject = httpRequest(posturl, "POST", jObject.toString());
                //endregion
            }

        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapiEC退货单状态接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * EC更新退货退款单状态接口
     */
    @Override
    public JSONObject ECRefundStatusEdit(WInterfaceout wInterfaceout, String returnno, String status) {
        JSONObject jsonObject = new JSONObject();
        try {
            WInterfaceconfigExample example = new WInterfaceconfigExample();
            example.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("1")).andParamvalueEqualTo("2");
            List<WInterfaceconfig> wInterfaceconfigsList = iBaseService.selectByExample(example, WInterfaceconfigMapper.class, "selectByExample");
            if (wInterfaceconfigsList != null && wInterfaceconfigsList.size() > 0) {
                //region 构造接口传参
                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("refund_id", returnno);
                dataJsonObject.put("refund_sys_status", status);
                JSONObject jObject = new JSONObject();
                jObject.put("access_token", wInterfaceout.getPassword());
                jObject.put("api_code", "");
                jObject.put("data", dataJsonObject);
                String posturl = wInterfaceout.getUrlsup() + "/api/Ec/ECRefundStatusEdit";
                jsonObject = httpRequest(posturl, "POST", jObject.toString());
                //endregion
            } else {
                // This is the only method that returns a skip marker without a message, and the
                // marker is a string here.
                jsonObject.put("success", "5");
            }

        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapiEC退货状态更新接口异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    @Override
    public JSONObject SelVipDiscTicketByPage(WInterfaceout wInterfaceout, String vipcode, Integer tickState, Integer pageno, Integer pagesize) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("vipcode", vipcode);
            dataJsonObject.put("tickState", tickState);
            dataJsonObject.put("Pageindex", pageno);
            dataJsonObject.put("Pagesize", pagesize);
            JSONObject jObject = new JSONObject();
            jObject.put("access_token", wInterfaceout.getPassword());
            jObject.put("api_code", "");
            jObject.put("data", dataJsonObject);
            String posturl = wInterfaceout.getUrlsup() + "/api/Ticket/SelVipDiscTicketByPage";
            jsonObject = httpRequest(posturl, "POST", jObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapi查询会员折扣券异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * 优惠券转赠接口
     */
    @Override
    public JSONObject giftGivingVipTicket(WInterfaceout wInterfaceout, String ticketNO, String vipCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            //region 构造接口传参
            JSONObject dataJsonObject = new JSONObject();
            dataJsonObject.put("TicketNO", ticketNO);
            dataJsonObject.put("VipCode", vipCode);
            JSONObject jObject = new JSONObject();
            jObject.put("access_token", wInterfaceout.getPassword());
            jObject.put("api_code", "");
            jObject.put("data", dataJsonObject);
            String posturl = wInterfaceout.getUrlsup() + "/api/Ticket/GiftGivingVipTicket";
            // Only the data payload is printed here. The access_token lives in the outer object
            // and is not in this output.
            System.out.println(dataJsonObject.toString());
            jsonObject = httpRequest(posturl, "POST", jObject.toString());
            //endregion
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("zhxapi优惠券转赠异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }
}
