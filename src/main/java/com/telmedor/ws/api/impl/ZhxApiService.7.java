package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.WechatService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Grants registration and referral rewards (points, coupons and stored value) according to WConfig
 * rows, logs each grant, and notifies the member through WeChat.
 */
@Service("ZhxApiService")
public class ZhxApiService implements IZhxApiService {

    @Autowired
    IBaseService iBaseService;

    @Autowired
    com.telmedor.ws.service.impl.DepartmentService departmentService;

    @Autowired
    WechatService wechatService;

    @Autowired
    IWVipTicketService iwVipTicketService;

    @Autowired
    WConfigMapper wConfigMapper;

    /**
     * 注册赠送
     * @param vip
     */
    public void register_send(WInterfaceout interfaceout, Vip vip) {
        //获取注册赠送开关
        Integer self = 0;
        Integer join = 0;
        // Config rows 275 and 276 hold the "1" switches for the two department kinds checked
        // below. Any other value, or a missing row, counts as off.
        List<Short> configIDList = new ArrayList<>();
        configIDList.add((short) 275);
        configIDList.add((short)276);
        WConfigExample cExample = new WConfigExample();
        cExample.createCriteria().andConfigidIn(configIDList);
        List<WConfig> cList = wConfigMapper.selectByExample(cExample);
        if(cList != null && cList.size() > 0){
            for(int i=0;i<cList.size();i++){
                if(cList.get(i).getConfigid() == 275 && cList.get(i).getItemvalue() != null && "1".equals(cList.get(i).getItemvalue().trim())){
                    self = 1;
                }
                if(cList.get(i).getConfigid() == 276 && cList.get(i).getItemvalue() != null && "1".equals(cList.get(i).getItemvalue().trim())){
                    join = 1;
                }
            }
        }
        Department department = departmentService.selectByPrimaryKey(vip.getDepartmentid());
        // Kind-2 departments need switch 276 and kind-1 departments need switch 275 set to "1". A
        // missing config row leaves the switch at 0, which blocks that kind. Departments of any
        // other kind always continue.
        if(department.getDetptkind() == 2 && join != 1){
            return;
        }
        if(department.getDetptkind() == 1 && self != 1){
            return;
        }

        List<Short> idlist = new ArrayList<>();
        idlist.add((short) 46);
        idlist.add((short) 47);
        idlist.add((short) 97);
        idlist.add((short) 196);
        idlist.add((short) 197);
        idlist.add((short) 198);
        idlist.add((short) 199);
        idlist.add((short) 200);
        idlist.add((short) 206);
        idlist.add((short) 207);
        idlist.add((short) 208);
        idlist.add((short) 230);
        idlist.add((short) 231);
        idlist.add((short) 232);
        idlist.add((short) 233);
        idlist.add((short) 263);
        idlist.add((short) 264);
        WConfigExample wConfigExample = new WConfigExample();
        wConfigExample.createCriteria().andConfigidIn(idlist);
        // If a ConfigID appears in more than one row, later rows overwrite the ticket and switch
        // fields. The point and stored-value amounts, however, come from the first row of their
        // list.
        wConfigExample.setOrderByClause("ConfigID asc");
        List<WConfig> wConfigs = iBaseService.selectByExample(wConfigExample, WConfigMapper.class, "selectByExample");
        List<WConfig> pointList = new ArrayList<>();
        List<WConfig> amountList = new ArrayList<>();
        // Six coupon slots are built, each pairing a TicketID row with a Quantity row: 46/198,
        // 196/199, 197/200, 230/232, 231/233 and 263/264. Slots whose rows are absent stay empty
        // and are skipped when coupons are issued.
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        JSONObject jsonObject3 = new JSONObject();
        JSONObject jsonObject4 = new JSONObject();
        JSONObject jsonObject5 = new JSONObject();
        JSONObject jsonObject6 = new JSONObject();
        String givepoint ="0";
        String giveamt ="0";
        String givecoupon ="0";
        for(int i=0;i<wConfigs.size();i++) {
            if (wConfigs.get(i).getConfigid() == 47) {
                amountList.add(wConfigs.get(i));
            }
            if (wConfigs.get(i).getConfigid() == 97) {
                pointList.add(wConfigs.get(i));
            }
            if (wConfigs.get(i).getConfigid() == 46) {
                jsonObject1.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 196) {
                jsonObject2.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 197) {
                jsonObject3.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 198) {
                jsonObject1.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 199) {
                jsonObject2.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 200) {
                jsonObject3.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 206) {
                givepoint = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
            }
            if (wConfigs.get(i).getConfigid() == 207) {
                giveamt = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
            }
            if (wConfigs.get(i).getConfigid() == 208) {
                givecoupon = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
            }
            if (wConfigs.get(i).getConfigid() == 230) {
                jsonObject4.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 231) {
                jsonObject5.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 232) {
                jsonObject4.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 233) {
                jsonObject5.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 263) {
                jsonObject6.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
            if (wConfigs.get(i).getConfigid() == 264) {
                jsonObject6.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            }
        }

        JSONArray couponjsonArray = new JSONArray();
        couponjsonArray.add(jsonObject1);
        couponjsonArray.add(jsonObject2);
        couponjsonArray.add(jsonObject3);
        couponjsonArray.add(jsonObject4);
        couponjsonArray.add(jsonObject5);
        couponjsonArray.add(jsonObject6);
        // Each gift below sits in its own try block, so a failure in one (for example a
        // NumberFormatException from a non-integer value such as "10.5") only prints a stack
        // trace. The remaining gifts and the WeChat message still run.
        if ((pointList != null && pointList.size() > 0) || (amountList != null && amountList.size() > 0)|| (couponjsonArray != null && couponjsonArray.size() > 0)) {
            String jf = "";
            try{
                // Points are granted only when switch 206 is "1" and row 97 parses, after removing
                // spaces, to an integer greater than zero.
                if (givepoint != null && !"".equals(givepoint.trim()) && "1".equals(givepoint.trim()) && pointList != null && pointList.size() > 0 && pointList.get(0).getItemvalue() != null && !"".equals(pointList.get(0).getItemvalue()) && Integer.valueOf(pointList.get(0).getItemvalue().replace(" ", "")) > 0) {
                    //更新用户积分
                    JSONObject jsonObject = ChangeVipPoint(interfaceout, vip, new BigDecimal(pointList.get(0).getItemvalue().replace(" ", "")), "注册赠送", "");
                    if (jsonObject != null && !jsonObject.isEmpty()) {
                        String success = jsonObject.getString("success");
                        // The ledger row and the message text are produced only when the response
                        // has success "1" and a non-empty jfid.
                        if ("1".equals(success)) {
                            JSONObject obj = jsonObject.getJSONObject("obj");
                            if(obj != null && !obj.isEmpty()){
                                String jfid = obj.getString("jfid");
                                if(jfid != null && !"".equals(jfid)) {
                                    Deductsalespoint deductsalespoint = new Deductsalespoint();
                                    deductsalespoint.setVipid(vip.getVipid());
                                    // The granted points are stored in the deduction ledger as a
                                    // negative deduction with style 3, so a config value of 100 is
                                    // written as -100.
                                    deductsalespoint.setDeductsalespoint(new BigDecimal(pointList.get(0).getItemvalue().replace(" ", "")).multiply(new BigDecimal(-1)));
                                    deductsalespoint.setDeductreason("注册赠送");
                                    deductsalespoint.setDeductdate(new Date());
                                    deductsalespoint.setEditor("系统管理员");
                                    deductsalespoint.setStyle((byte) 3);
                                    iBaseService.insertSelective(deductsalespoint, DeductsalespointMapper.class, "insertSelective");
                                    jf = pointList.get(0).getItemvalue() + "积分、";
                                }
                            }
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            String coupon = "";
            try{
                // Coupons are issued only when switch 208 is "1". Each slot issues its ticket
                // Quantity times.
                if (givecoupon != null && !"".equals(givecoupon.trim()) && "1".equals(givecoupon.trim()) && couponjsonArray != null && couponjsonArray.size() > 0) {
                    for (int ii = 0; ii < couponjsonArray.size(); ii++) {
                        JSONObject jsonObject = (JSONObject) couponjsonArray.toArray()[ii];
                        if (jsonObject != null && !jsonObject.isEmpty()) {
                            // If an object has only one of TicketID or Quantity set, the missing
                            // key gives null and toString throws. The catch below then ends the
                            // whole coupon loop, so later entries are not issued.
                            String ticketid = jsonObject.get("TicketID").toString();
                            String quantity = jsonObject.get("Quantity").toString();
                            if(ticketid != null && !"".equals(ticketid) && quantity != null && !"".equals(quantity)) {
                                WTicket wTicket = (WTicket) iBaseService.selectByPrimaryKey(Long.valueOf(ticketid), WTicketMapper.class, "selectByPrimaryKey");
                                for(int iii=0;iii<Integer.valueOf(quantity);iii++){
                                    //发行代金券
                                    iwVipTicketService.getVipTicket(wTicket, vip);
                                }
                                // For example, a ticket with par value 10 and quantity 2 adds
                                // "10元优惠券2张、" to the message.
                                coupon += String.valueOf(wTicket.getParvalue()) + "元优惠券"+quantity+"张、";
                            }
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            String cz = "";
            try{
                // Stored value is granted only when switch 207 is "1" and row 47 parses to a
                // positive integer. The deposit log is written only when the response has success
                // "1".
                if (giveamt != null && !"".equals(giveamt.trim()) && "1".equals(giveamt.trim()) && amountList != null && amountList.size() > 0 && amountList.get(0).getItemvalue() != null && !"".equals(amountList.get(0).getItemvalue()) && Integer.valueOf(amountList.get(0).getItemvalue().replace(" ", "")) > 0){
                    JSONObject jsonObject = ChangeVipAmount(interfaceout, vip, new BigDecimal(amountList.get(0).getItemvalue().replace(" ", "")), BigDecimal.ZERO, "");
                    if (jsonObject != null && !jsonObject.isEmpty()){
                        String success = jsonObject.getString("success");
                        if ("1".equals(success)) {
                            Vipdepositlog vipdepositlog = new Vipdepositlog();
                            vipdepositlog.setVipid(vip.getVipid());
                            vipdepositlog.setDate(new Date());
                            vipdepositlog.setDepositamount(new BigDecimal(amountList.get(0).getItemvalue().replace(" ", "")));
                            vipdepositlog.setMemo("注册赠送储值");
                            iBaseService.insertSelective(vipdepositlog, VipdepositlogMapper.class, "insertSelective");
                            cz = amountList.get(0).getItemvalue() + "元储值、";
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
            try{
                // The WeChat template is sent only to members with a non-empty wxid, and only if
                // at least one gift produced message text.
                if(vip.getWxid() != null && !"".equals(vip.getWxid())) {
                    String memo = coupon+jf+cz;
                    if(!"".equals(memo)){
                        // The parts are joined in coupon, points, stored-value order and the
                        // trailing "、" is dropped. For example, "10元优惠券2张、" + "100积分、" becomes
                        // "，系统已奖励您10元优惠券2张、100积分".
                        memo = "，系统已奖励您"+memo.substring(0,memo.length()-1);
                    }
                    if(memo.length()>0) {
                        wechatService.registerTemplate(vip.getWxid(), vip.getVip(), vip.getMobilephone(), memo);
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 推荐赠送
     * @param vip
     */
    public void recommend_send(WInterfaceout interfaceout,Vip reVip,Vip vip) {
        //获取推荐赠送开关
        List<Short> list = new ArrayList<>();
        // Rows 93, 94 and 95 hold the referral point amount, coupon ticket ID and stored-value
        // amount. Rows 209, 211 and 210 are their "1" switches.
        list.add((short) 93);
        list.add((short) 94);
        list.add((short) 95);
        list.add((short) 209);
        list.add((short) 210);
        list.add((short) 211);
        WConfigExample wExample = new WConfigExample();
        wExample.createCriteria().andConfigidIn(list);
        wExample.setOrderByClause("ConfigID asc");
        List<WConfig> wList = iBaseService.selectByExample(wExample, WConfigMapper.class, "selectByExample");
        String repoint ="0";
        String reamt ="0";
        String recoupon ="0";
        String regivepoint ="0";
        String regiveamt ="0";
        String regivecoupon ="0";
        // Every reward in this method goes to the referrer reVip. The new member vip is used only
        // in the notification text.
        for(int i=0;i<wList.size();i++){
            if (wList.get(i).getConfigid() == 93) {
                repoint = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
            }
            if (wList.get(i).getConfigid() == 94) {
                recoupon = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
            }
            if (wList.get(i).getConfigid() == 95) {
                reamt = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
            }
            if (wList.get(i).getConfigid() == 209) {
                regivepoint = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
            }
            if (wList.get(i).getConfigid() == 210) {
                regiveamt = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
            }
            if (wList.get(i).getConfigid() == 211) {
                regivecoupon = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
            }
        }
        String jf="";
        try{
            // Points are granted only when switch 209 is "1" and row 93 parses to a positive
            // integer.
            if (regivepoint != null && !"".equals(regivepoint.trim()) && "1".equals(regivepoint.trim()) && repoint != null && !"".equals(repoint) && Integer.valueOf(repoint.replace(" ", "")) > 0) {
                JSONObject jsonObject = ChangeVipPoint(interfaceout, reVip, new BigDecimal(repoint.replace(" ", "")), "推荐好友赠送", "");
                if(jsonObject != null && !jsonObject.isEmpty()){
                    String success = jsonObject.getString("success");
                    if ("1".equals(success)) {
                        JSONObject obj = jsonObject.getJSONObject("obj");
                        if(obj != null && !obj.isEmpty()){
                            String jfid = obj.getString("jfid");
                            if(jfid != null && !"".equals(jfid)) {
                                Deductsalespoint deductsalespoint = new Deductsalespoint();
                                deductsalespoint.setVipid(reVip.getVipid());
                                // As in registration, the grant is stored as a negative deduction,
                                // so 50 points is written as -50.
                                deductsalespoint.setDeductsalespoint(new BigDecimal(repoint.replace(" ", "")).multiply(new BigDecimal(-1)));
                                deductsalespoint.setDeductreason("推荐好友赠送");
                                deductsalespoint.setDeductdate(new Date());
                                deductsalespoint.setEditor("系统管理员");
                                deductsalespoint.setStyle((byte) 3);
                                iBaseService.insertSelective(deductsalespoint, DeductsalespointMapper.class, "insertSelective");
                                jf = repoint + "积分、";
                            }
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        String coupon="";
        try{
            // Row 94 is the ticket ID itself rather than a quantity, so exactly one coupon is
            // issued.
            if (regivecoupon != null && !"".equals(regivecoupon.trim()) && "1".equals(regivecoupon.trim()) && recoupon != null && !"".equals(recoupon)) {
                String ticketid = recoupon;
                WTicket wTicket = (WTicket) iBaseService.selectByPrimaryKey(Long.valueOf(ticketid), WTicketMapper.class, "selectByPrimaryKey");
                // The coupon is issued only while more tickets are printed than sent out and the
                // current time is not later than the ticket's end time.
                if (wTicket.getPringting() > wTicket.getSendout()) {
                    Date now = new Date();
                    if(now.getTime() <= wTicket.getEndtime().getTime()){
                        //发行代金券
                        iwVipTicketService.getVipTicket(wTicket, reVip);
                        coupon = String.valueOf(wTicket.getParvalue()) + "元优惠券、";
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        String cz="";
        try{
            // Stored value is granted only when switch 210 is "1" and row 95 parses to a positive
            // integer.
            if (regiveamt != null && !"".equals(regiveamt.trim()) && "1".equals(regiveamt.trim()) && reamt != null && !"".equals(reamt) && Integer.valueOf(reamt.replace(" ", "")) > 0) {
                JSONObject jsonObject = ChangeVipAmount(interfaceout, reVip, new BigDecimal(reamt.replace(" ", "")), BigDecimal.ZERO, "");
                if(jsonObject != null && !jsonObject.isEmpty()){
                    String success = jsonObject.getString("success");
                    if ("1".equals(success)) {
                        Vipdepositlog vipdepositlog = new Vipdepositlog();
                        vipdepositlog.setVipid(reVip.getVipid());
                        vipdepositlog.setDate(new Date());
                        vipdepositlog.setDepositamount(new BigDecimal(reamt.replace(" ","")));
                        vipdepositlog.setMemo("推荐好友赠送");
                        iBaseService.insertSelective(vipdepositlog, VipdepositlogMapper.class, "insertSelective");
                        cz = reamt+"元储值、";
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        try{
            if(reVip.getWxid() != null && !"".equals(reVip.getWxid())) {
                String memo = coupon+jf+cz;
                if(!"".equals(memo)){
                    // For example, "10元优惠券、" + "50积分、" becomes "，恭喜您获得10元优惠券、50积分奖励".
                    memo = "，恭喜您获得"+memo.substring(0,memo.length()-1)+"奖励";
                }
                if(memo.length()>0) {
                    // A local SimpleDateFormat is used because that class is not thread-safe and
                    // this service is a shared bean.
                    SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String now = time.format(new Date());
                    wechatService.invitedTemplate(reVip.getWxid(), reVip.getVip(), vip.getVip(), vip.getMobilephone(), now, memo);
                }
            }
        }catch (Exception e) {
        }
    }
}
