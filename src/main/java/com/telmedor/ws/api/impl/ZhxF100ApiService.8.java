package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.WechatService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ZhxF100ApiService")
public class ZhxF100ApiService implements IZhxF100ApiService {

    @Autowired
    IEmployeeService iEmployeeService;
    @Autowired
    IBaseService iBaseService;
    @Autowired
    com.telmedor.ws.service.impl.DepartmentService departmentService;
    @Autowired
    WechatService wechatService;
    @Autowired
    IWVipTicketService iwVipTicketService;
    @Autowired
    IWLogsService iwLogsService;

    @Autowired
    WConfigMapper wConfigMapper;

    @Autowired
    VipMapper vipMapper;

    @Override
    public JSONObject pointRecord(WInterfaceout wInterfaceout,Vip vip,String pageno,String pagesize){
        // On any failure the error goes to SysLog and the empty object is returned. Callers must
        // treat an empty result as failure.
        JSONObject jsonObject = new JSONObject();
        try {
            String accessToken = "";
            String apiCode = "";
            String dataStr = "";
            String paramStr = "";
            // The remote side identifies the member by mobile phone, not by member code.
            dataStr +=  "\"vipcode\":\""+jsonText(vip.getMobilephone())+"\",";
            dataStr +=  "\"PageIndex\":\""+jsonText(pageno)+"\",";
            dataStr +=  "\"PageSize\":\""+jsonText(pagesize)+"\"";
            accessToken = wInterfaceout.getPassword();
            apiCode = "vset.vipcentum.page.get";
            paramStr = "accesstoken="+accessToken;
            paramStr += "&apicode="+apiCode;
            paramStr += "&data={"+dataStr+"}";
            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl,"POST",paramStr);
        }catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员积分流水获取异常："+e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
        }
        return jsonObject;
    }

    @Override
    public JSONObject amountRecord(WInterfaceout wInterfaceout,Vip vip,String pageno,String pagesize){
        JSONObject jsonObject = new JSONObject();
        try {
            String accessToken = "";
            String apiCode = "";
            String dataStr = "";
            String paramStr = "";
            dataStr +=  "\"vipcode\":\""+jsonText(vip.getMobilephone())+"\",";
            dataStr +=  "\"PageIndex\":\""+jsonText(pageno)+"\",";
            dataStr +=  "\"PageSize\":\""+jsonText(pagesize)+"\"";
            accessToken = wInterfaceout.getPassword();
            apiCode = "vset.vipbalance.page.get";
            paramStr = "accesstoken="+accessToken;
            paramStr += "&apicode="+apiCode;
            paramStr += "&data={"+dataStr+"}";
            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl,"POST",paramStr);
        }catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员储值流水获取异常："+e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
        }
        return jsonObject;
    }

    private String jsonText(Object value){
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '&' || c == '=' || c == '+' || c == '%') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Strips the listed punctuation from the name; letters, digits, spaces and other characters
     * stay. A null name throws here and ends in the catch-block log.
     */
    private String clearExText(String str){
        str = str.replace("'","");
        str = str.replace(";","");
        str = str.replace("/","");
        str = str.replace("?","");
        str = str.replace("<","");
        str = str.replace(">","");
        str = str.replace(".","");
        str = str.replace("#","");
        str = str.replace("&","");
        str = str.replace("%","");
        str = str.replace("^","");
        str = str.replace("@","");
        str = str.replace("(","");
        str = str.replace(")","");
        str = str.replace("*","");
        str = str.replace("~","");
        str = str.replace("`","");
        str = str.replace("$","");
        str = str.replace("+","");
        return str;
    }

    @Override
    public JSONObject updateVipInfo(WInterfaceout wInterfaceout, Vip vip){
        JSONObject jsonObject = new JSONObject();
        try {
            String dataStr = "";
            JSONObject data = new JSONObject();
            String vipname = clearExText(vip.getVip());
            // A name made only of stripped characters would be sent empty, so a fixed placeholder
            // is sent instead.
            vipname = "".equals(vipname)?"特殊字符":vipname;
            String depotid = "";
            String guidecode = "";
            Department department = (Department) iBaseService.selectByPrimaryKey(vip.getDepartmentid(), DepartmentMapper.class, "selectByPrimaryKey");
            String birthday = "";
            if(vip.getBirthday()!=null){
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    birthday = sdf.format(vip.getBirthday());
                }catch (Exception e){
                }
            }
            if(vip.getBelongguide() !=null && !"".equals(vip.getBelongguide())) {
                Employee employee = iEmployeeService.selectByPrimaryKey(vip.getBelongguide());
                guidecode = employee == null ? "" : employee.getCode();
            }
            String expvip_code = "";
            if(vip.getRecommendercode() !=null && !"".equals(vip.getRecommendercode())){
                VipExample vipExample = new VipExample();
                vipExample.createCriteria().andCodeEqualTo(vip.getRecommendercode());
                List<Vip> viplist = vipMapper.selectByExample(vipExample);
                if(viplist.size()>0){
                    // Only the first VIP with that recommender code is used, and its mobile phone
                    // is what gets sent.
                    expvip_code = viplist.get(0).getMobilephone();
                }
            }
            // depotid stays empty when the VIP's department is not found.
            if(department != null){
                WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
                if(wConfig == null ||wConfig.getItemvalue() == null || "".equals(wConfig.getItemvalue().trim())){
                    depotid = department.getCode();

                }else if(wConfig.getItemvalue().trim().equals(department.getDepartmentid().trim())){
                    depotid = department.getCode();
                }else{
                    depotid = department.getCode();
                }
            }

            String accessToken = "";
            String apiCode = "";
            String paramStr = "";
            dataStr +=  "\"mobtel\":\""+jsonText(vip.getMobilephone())+"\",";
            dataStr +=  "\"vipname\":\""+jsonText(vipname)+"\",";
            dataStr +=  "\"Vipcode\":\""+jsonText(vip.getCode())+"\",";
            dataStr +=  "\"viptypeid\":\""+jsonText(vip.getViptypeid())+"\",";
            // The text "null" in any case is sent as upper-case NULL. A real null is sent empty.
            dataStr +=  "\"vipsex\":\""+jsonText(vip.getSex() == null?"":("null".equals(vip.getSex().trim().toLowerCase())?"NULL":vip.getSex()))+"\",";
            dataStr +=  "\"vipbirth\":\""+jsonText(birthday)+"\",";
            dataStr +=  "\"depotid\":\""+jsonText(depotid)+"\",";
            dataStr +=  "\"vipemail\":\""+jsonText(vip.getEmail() == null?"":("null".equals(vip.getEmail())?"":vip.getEmail()))+"\",";
            dataStr +=  "\"country\":\""+jsonText(vip.getProvince() == null?"":("null".equals(vip.getProvince())?"":vip.getProvince()))+"\",";
            dataStr +=  "\"city\":\""+jsonText(vip.getCity() == null?"":("null".equals(vip.getCity())?"":vip.getCity()))+"\",";
            dataStr +=  "\"vipadd\":\""+jsonText(vip.getAddress() == null?"":("null".equals(vip.getAddress())?"":vip.getAddress()))+"\",";
            dataStr +=  "\"employeeid\":\""+jsonText(guidecode)+"\",";
            dataStr +=  "\"expvip_code\":\""+jsonText(expvip_code)+"\",";
            dataStr +=  "\"st_idencard\":\""+jsonText(vip.getIdno() == null?"":vip.getIdno()) +"\",";
            // Unlike vipsex, this passes the raw value, so a null sex is sent as the text null.
            dataStr +=  "\"st_sex\":\""+jsonText(vip.getSex())+"\",";
            dataStr +=  "\"st_weixin\":\""+jsonText(vip.getWxid() == null?"":vip.getWxid())+"\",";
            dataStr +=  "\"st_lx_qq\":\"\",";
            dataStr +=  "\"st_profession\":\"\",";
            dataStr +=  "\"st_lx_email\":\""+jsonText(vip.getEmail() == null?"":vip.getEmail())+"\",";
            dataStr +=  "\"st_idencard\":\""+jsonText(vip.getIdno() == null?"":vip.getIdno()) +"\",";
            dataStr +=  "\"st_address\":\""+jsonText(vip.getAddress() == null?"":vip.getAddress())+"\",";
            dataStr +=  "\"comment\":\"\"";
            accessToken = wInterfaceout.getPassword();
            apiCode = "vset.vip.edit.vipedit";
            paramStr = "accesstoken="+accessToken;
            paramStr += "&apicode="+apiCode;
            paramStr += "&data={"+dataStr+"}";
            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl,"POST",paramStr);
        }catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api修改会员资料异常："+e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
        }
        return jsonObject;
    }

    /**
     * 积分转储值
     * 1、会员验证(传过来的会员如果是不存在就创建会员，如果存在就更新资料)
     * 2、积分规则判断先不考虑
     * 3、变更会员积分
     * 4、变更会员储值
     */
    @Override
    public JSONObject pointchangeamount(WInterfaceout wInterfaceout,Vip vip,BigDecimal point,BigDecimal amount){
        JSONObject jsonObject = new JSONObject();
        try {
            checkVIPAndAdd(wInterfaceout, vip);
            //3、修改会员积分
            WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
            // Without config 30 or its department, the method returns an empty object. The VIP
            // check and add above has already run by then, but no points or amount have changed.
            if(wConfig==null || wConfig.getItemvalue() == null || "".equals(wConfig.getItemvalue().trim())){
                return jsonObject;
            }
            Department department = departmentService.selectByPrimaryKey(wConfig.getItemvalue().trim());
            if(department == null || department.getDepartmentid() == null || "".equals(department.getDepartmentid().trim()))
                return jsonObject;
            // Points are deducted first, as a negative change (100 becomes -100). The amount is
            // added only after the remote side reports Success.
            jsonObject = ChangeVipPoint(wInterfaceout,vip, point.multiply(new BigDecimal(-1)),"积分转储值","");
            if(jsonObject == null || jsonObject.isEmpty() )
                return jsonObject;
            // getBoolean throws if the reply has no Success key. The outer catch then logs it and
            // returns the reply already held.
            boolean success = jsonObject.getBoolean("Success");
            if(success){
                //4、修改会员储值
                jsonObject = ChangeVipAmount(wInterfaceout,vip,amount,BigDecimal.ZERO,department.getCode().trim(),"");
            }
        }catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员积分转储值异常："+e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
        }
        return jsonObject;
    }

    @Override
    public JSONObject changeVipPaypassword(WInterfaceout wInterfaceout,Vip vip,String oldpwd,String newpwd){
        JSONObject jsonObject = new JSONObject();
        try {
            String accessToken = "";
            String apiCode = "";
            String dataStr = "";
            String paramStr = "";
            dataStr +=  "\"mobtel\":\""+jsonText(vip.getMobilephone())+"\",";
            dataStr +=  "\"oldpwd\":\""+jsonText(oldpwd)+"\",";
            dataStr +=  "\"newpwd\":\""+jsonText(newpwd)+"\"";
            accessToken = wInterfaceout.getPassword();
            apiCode = "";
            paramStr = "accesstoken="+accessToken;
            paramStr += "&apicode="+apiCode;
            paramStr += "&data={"+dataStr+"}";
            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl,"POST",paramStr);
        }catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api更改会员储值卡密码异常："+e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog,SysLogMapper.class,"insertSelective");
        }
        return jsonObject;
    }

    @Override
    public JsonMessage doPressent(WInterfaceout wInterfaceout,List<LinkedHashMap<String, Object>> viplist,String ticketid,String points,String moneys,WUser user,String vips){
        List<Short> configlist = new ArrayList<>();
        configlist.add((short)6);
        configlist.add((short)10);
        configlist.add((short)69);
        configlist.add((short)120);
        WConfigExample example = new WConfigExample();
        example.createCriteria().andConfigidIn(configlist);
        example.setOrderByClause(" ConfigID ASC");
        List<WConfig> list = iBaseService.selectByExample(example,WConfigMapper.class,"selectByExample");
        // These positions assume all four config rows exist. Because of the ConfigID sort, 0 is 6,
        // 1 is 10, 2 is 69 and 3 is 120. If a row is missing, the later values shift or get()
        // throws.
        String appid = list.get(0).getItemvalue();
        String servicetel = list.get(1).getItemvalue();
        String templateid = list.get(3).getItemvalue();
        String configtype = list.get(3).getConfigtype() == null?"":list.get(3).getConfigtype()+"";
        String op = "";
        int success = 0;
        String sendcontext = "";
        String vipstr =vips;
        Date senddate = new Date();
        JsonMessage msg = new JsonMessage();
        WTicket wTicket = null;
        if(ticketid != null && !ticketid.equals("")){
            // A non-numeric ticketid throws here, outside the per-VIP try. It reaches the caller
            // without a SysLog entry.
            wTicket = (WTicket) iBaseService.selectByPrimaryKey(Long.valueOf(ticketid),WTicketMapper.class,"selectByPrimaryKey");
            if(wTicket==null){
                msg.setCode("0");
                msg.setMessage("系统找不到对应的优惠券。");
                return msg;
            }
            // Stock is checked against the whole list before anything is sent. With 50 printed, 45
            // sent and 6 VIPs, nothing is given out.
            if(wTicket.getPringting()-wTicket.getSendout()<viplist.size()){
                msg.setCode("0");
                msg.setMessage("优惠券数量不够。");
                return msg;
            }
        }
        for (LinkedHashMap<String, Object> vip:viplist) {
            // If VIPID is missing, the key looked up is "".
            String vipid = vip.get("VIPID")==null?"":vip.get("VIPID").toString();
            Vip newVip = (Vip) iBaseService.selectByPrimaryKey(vipid,VipMapper.class,"selectByPrimaryKey");
            try {
                String context = "";
                String targeturl = "";
                // op records the stage reached, so the failure log names the gift that threw.
                op = "优惠券";
                String vipno = vip.get("VIPNO")==null?"":vip.get("VIPNO").toString();
                String vipname = vip.get("VIP")==null?"":vip.get("VIP").toString();
                String vipcode = vip.get("Code")==null?"":(vip.get("Code")==null?"":vip.get("Code").toString());
                String mobile = vip.get("MobilePhone")==null?"":vip.get("MobilePhone").toString();
                String wxid = vip.get("wxId") == null?"":vip.get("wxId").toString();
                if(wTicket != null){
                    // The ticket is read again for each VIP, because each send can change Sendout.
                    // A VIP is skipped when stock runs out or the ticket has expired.
                    wTicket = (WTicket) iBaseService.selectByPrimaryKey(Long.valueOf(ticketid),WTicketMapper.class,"selectByPrimaryKey");
                    if(wTicket.getPringting() > wTicket.getSendout()){
                        Date now = new Date();
                        if(now.getTime() <= wTicket.getEndtime().getTime()){
                            Vip v = new Vip();
                            v.setVipid(vipid);
                            v.setVipno(vipno);
                            v.setCode(vipcode);
                            v.setMobilephone(mobile);
                            v.setWxid(wxid);
                            v.setVip(vipname);
                            iwVipTicketService.newThreadSendZhxTicket(wInterfaceout, wTicket, v);
                            context = wTicket.getParvalue().toString()+"元优惠券";
                            targeturl = "mycoupon";
                        }
                    }
                }
                op = "积分";
                // An empty string means no points are given; points must not be null. A
                // non-numeric value throws, is logged for this VIP, and the loop goes on.
                if(!points.equals("")){
                    this.ChangeVipPoint(wInterfaceout,newVip,new BigDecimal(points),"营销赠送","");
                    // Gifts are joined with 、, for example "10元优惠券、50积分". targeturl keeps the page
                    // of the first gift given.
                    context = (context==""?"":context+"、") + points+"积分";
                    targeturl = (targeturl==""?"mypoint":targeturl);
                }
                op = "储值";
                if(!moneys.equals("")){
                    String deptcode = "";
                    WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
                    if(wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())){
                        Department department = departmentService.selectByPrimaryKey(wConfig.getItemvalue());
                        if(department!=null){
                            deptcode = department.getCode();
                        }
                    }
                    // The stored-value gift is skipped without a log entry when no department code
                    // can be found.
                    if(!"".equals(deptcode)){
                        this.ChangeVipAmount(wInterfaceout,newVip,new BigDecimal(moneys),BigDecimal.ZERO,deptcode,"");
                        context = (context==""?"":context+"、") + moneys+"元储值";
                        targeturl = (targeturl ==""?"myamount":targeturl);
                    }
                }
                if(!context.equals("")){
                    // Index 2 is config 69. Only VIPs that received at least one gift are messaged
                    // and counted.
                    wechatService.VipAccountChanged(vipname,mobile,"您已获得"+context,servicetel,targeturl,wxid,list.get(2).getItemvalue(),appid,templateid,configtype);
                    success++;
                    sendcontext = context;
                    // VIP names are collected only when the caller passed no vips text, for
                    // example "ZhangSan138.../LiSi139...".
                    if(vips.equals("")){
                        if(!vipstr.equals("")){
                            vipstr += "/";
                        }
                        vipstr += vipname+mobile;
                    }
                }
            }catch (Exception ex){
                SysLog log = new SysLog();
                log.setComputer("");
                log.setMemo("会员ID："+vipid+"赠送"+op+"失败，原因："+ex.getMessage());
                log.setModelname("会员营销");
                log.setOperate("赠送");
                log.setUsername(user.getUsername());
                log.setUserno(user.getUserno());
                iBaseService.insertSelective(log,SysLogMapper.class,"insertSelective");
            }
        }
        if(success>0){
            // the log text is written in chunks of at most 100 characters
            sendcontext = "赠送"+sendcontext+"（"+String.valueOf(success)+"人）："+vipstr;
            // Worked example: a 250-character text is written as 100, 100 and then 50 characters,
            // all with the same senddate.
            while (sendcontext.length() > 100){
                String str = sendcontext.substring(0,100);
                iwLogsService.insert(senddate,(byte)1,user.getUserid(),user.getUsername(),807,"会员营销",807003,"赠送优惠",str);
                sendcontext = sendcontext.substring(100);
            }
            if(sendcontext.length()>0){
                iwLogsService.insert(senddate,(byte)1,user.getUserid(),user.getUsername(),807,"会员营销",807003,"赠送优惠",sendcontext);
            }
        }
        // Code "1" is returned even when no VIP received anything. Data carries the count.
        msg.setCode("1");
        msg.setData(success);
        return msg;
    }

}
