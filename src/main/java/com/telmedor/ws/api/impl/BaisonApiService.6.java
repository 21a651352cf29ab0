package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IBaisonApiService;
import com.telmedor.ws.api.IWFootscanService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.MD5Util;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("BaisonApiService")
public class BaisonApiService implements IBaisonApiService {

    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    VipMapper vipMapper;
    @Autowired
    SysLogMapper sysLogMapper;
    @Autowired
    WTicketMapper wTicketMapper;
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
    WechatService wechatService;

    @Autowired
    IWVipTicketService iwVipTicketService;

    @Autowired
    WVisitorsMapper wVisitorsMapper;
    @Autowired
    IWGuideService iwGuideService;
    @Autowired
    IWFootscanService iwFootscanService;

    @Override
    public String saveVip(HttpServletRequest request, Map<String, String> map,WInterfaceout interfaceout) {
        String result = "";
        String vipcode = "";
        String vipidString = "";
        try {
            String phone = map.get("mobile");
            String wxid = "";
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
            if (guideshareid == null || "".equals(guideshareid) || "null".equals(guideshareid)
                    || "NULL".equals(guideshareid) || "undefined".equals(guideshareid)){
                guideshareid = (String) request.getSession().getAttribute("giftcardguideid");//获取礼品卡导购id
            }
            String registtype = "";
            if (map.get("registtype") != null && !map.get("registtype").equals("")) {
                registtype = map.get("registtype");
            }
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
            if (departmentid != null && !"".equals(departmentid)) {
                DepartmentExample departmentExample =  new DepartmentExample();
                departmentExample.createCriteria().andDepartmentidEqualTo(departmentid).andStopflagEqualTo(false);
                List<Department> departmentslist = departmentMapper.selectByExample(departmentExample);//先查询传进来的部门有没有
                if (departmentslist.size() < 1 ){
                    departmentid = "";
                }
            }

            if (RecommenderCode != null && !RecommenderCode.equals("")) {
                Vip revVip = vipMapper.selectByPrimaryKey(RecommenderCode);//更新全局部门和推荐
                //根据开关判断注册时取推荐人部门还是url传入的门店

                if (departmentid == null || "".equals(departmentid)) { //如果原部门id为空就按配置走
                    WConfigExample wConfigExample = new WConfigExample();
                    wConfigExample.createCriteria().andKindEqualTo("57");
                    List<WConfig> wConfigs = wConfigMapper.selectByExample(wConfigExample);
                    if (wConfigs != null && wConfigs.size() > 0 && wConfigs.get(0).getItemvalue().equals("1")) {
                        if (revVip != null && revVip.getDepartmentid() != null && !revVip.getDepartmentid().equals("")){
                            departmentid = revVip.getDepartmentid();
                        }
                    }
                }

                if (revVip != null && revVip.getCode() != null
                        && !revVip.getCode().equals("")) {
                    RecommenderCode = revVip.getCode();
                }
            }

            String pwd = MD5Util.sign("888888", "", "UTF-8");


            vipcode = dbUtil.wx_registerVIPByWeiXin(phone, wxid, pwd,
                    vipcode, RecommenderCode, wxname, wxheadurl, departmentid, 0,
                    Integer.valueOf(registtype));

            VipExample example = new VipExample();
            example.createCriteria().andCodeEqualTo(vipcode);
            Vip vip = vipMapper.selectByExample(example).get(0);
            vipidString = vip.getVipid();

            //根据配置更新会员卡号为手机号码
            WConfig wConfig = wConfigMapper.selectByPrimaryKey(Short.valueOf("246"));
            if(wConfig != null && wConfig.getItemvalue() != null && "2".equals(wConfig.getItemvalue().trim())){
                vip.setCode(phone);
                vipMapper.updateByPrimaryKeySelective(vip);
            }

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
                    wGuideExample.createCriteria().andVipidEqualTo(revVip.getVipid()).andIsdefaultEqualTo((byte) 1);
                    List<WGuide> wGuideslist = iwGuideService.selectByExample(wGuideExample);
                    if (wGuideslist != null && wGuideslist.size() > 0) {
                        WGuide defaultGuide = wGuideslist.get(0);
                        defaultGuide.setVipid(vip.getVipid());//设置会员
                        defaultGuide.setCreated(new Date());//设置导购建立时间
                        defaultGuide.setLastchatdate(null);//设置最后互动时间为空
                        iwGuideService.insertSelective(defaultGuide);
                    }
                }
            }

            // 新增百胜会员同步操作
            JSONObject jsonObject = null;
            Department department = departmentMapper.selectByPrimaryKey(vip.getDepartmentid());

            jsonObject = AddVip(vipcode, phone, wxname, department.getCode(), pwd, interfaceout);
            try {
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
                vipMapper.deleteByPrimaryKey(vip.getVipid());
                vip = null;
                SysLog sysLog = new SysLog();
                sysLog.setMemo("百胜接口新增会员失败3：");
                sysLog.setModelname("");
                sysLog.setTime(new Date());
                sysLogMapper.insertSelective(sysLog);
                return "apiwrong,接口新增会员失败";
            }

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

                if (guideshareid != null && !guideshareid.equals("")) {//添加导购流转关系
                    Employee employee = employeeMapper
                            .selectByPrimaryKey(guideshareid);
                    if (employee.getVipid() != null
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
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Long time=new Long(wInfo.getSubscribeTime());
                            interactiontime = format.format(new Date(time*1000));
                        }

                    }


                    if (interactiontime != null && !"".equals(interactiontime)){
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        vip.setInteractiontime(format.parse(interactiontime));
                    }
                }//end 互动时间
                if(vip.getRegisttype() == null){
                    vip.setRegisttype((byte)9);
                }
                vipMapper.updateByPrimaryKey(vip);
                request.getSession().setAttribute("vip", vip);//保存session缓存
                request.getSession().removeAttribute("randomCode");


                // 添加优惠券金额
                List<Short> idlist = new ArrayList<>();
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

                JSONArray couponjsonArray = new JSONArray();
                couponjsonArray.add(jsonObject1);
                couponjsonArray.add(jsonObject2);
                couponjsonArray.add(jsonObject3);
                couponjsonArray.add(jsonObject4);
                couponjsonArray.add(jsonObject5);
                couponjsonArray.add(jsonObject6);


                if ((pointList != null && pointList.size() > 0)
                        || (amountList != null && amountList.size() > 0) || (couponjsonArray != null && couponjsonArray.size() > 0)) {
                    String jf = "";
                    try {
                        if(givepoint!=null && !"".equals(givepoint.trim()) && "1".equals(givepoint.trim()))//注册赠送积分开关
                        if (pointList != null && pointList.size() > 0) {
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
                        if(givecoupon!=null && !"".equals(givecoupon.trim()) && "1".equals(givecoupon.trim()))//注册赠送优惠券开关
                        if (couponjsonArray != null && couponjsonArray.size() > 0) {
                            //发送优惠券
                            for (int ii=0;ii<couponjsonArray.size();ii++) {
                                JSONObject jObject = (JSONObject) couponjsonArray.toArray()[ii];
                                if(jObject!=null) {
                                    String ticketid = jObject.get("TicketID").toString();
                                    String quantity = jObject.get("Quantity").toString();
                                    if (ticketid != null && !"".equals(ticketid) && quantity != null && !"".equals(quantity)) {
                                        WTicket wTicket = wTicketMapper.selectByPrimaryKey(Long.valueOf(ticketid));
                                        for (int iii = 0; iii < Integer.valueOf(quantity); iii++) {
                                            if (wTicket.getPringting() > wTicket.getSendout()) {//判断发送完没有
                                                Date now = new Date();
                                                //判断此券结束时间是否大于系统当前时间
                                                if (now.getTime() <= wTicket.getEndtime().getTime()) {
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
                                        coupon = coupon + String.valueOf(wTicket.getParvalue()) + "元优惠券" + quantity + "张、";//拼接文字
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    String cz = "";
                    try {
                        if (giveamt != null && !"".equals(giveamt.trim()) && "1".equals(giveamt.trim()))//注册赠送充值开关
                        if (amountList != null && amountList.size() > 0) {
                            if (amountList.get(0).getItemvalue() != null && !"".equals(amountList.get(0).getItemvalue())
                            && (Integer.valueOf(amountList.get(0).getItemvalue().replace(" ", "")) > 0)){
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
                            String memo = coupon+jf+cz;
                            if (!"".equals(memo)) {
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
                    VipExample vipExample = new VipExample();
                    vipExample.createCriteria().andCodeEqualTo(RecommenderCode);
                    List<Vip> viplists = vipMapper.selectByExample(vipExample);
                    if(viplists.size() > 0){
                        Vip reVip = viplists.get(0);
                        if (reVip != null) {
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
                                    String ticketid = recoupon;
                                    WTicket wTicket = wTicketMapper.selectByPrimaryKey(Long.valueOf(ticketid));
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
                                    String memo = coupon + jf+cz;
                                    if (!"".equals(memo)) {
                                        memo = "，恭喜您获得" + memo.substring(0, memo.length() - 1) + "奖励";
                                    }
                                    if (memo.length() > 0) {
                                        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        String now = time.format(new Date());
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
                        WVisitorsExample visitorsExample = new WVisitorsExample();
                        visitorsExample.createCriteria().andWxidEqualTo(wxid).andPointsIsNotNull();
                        List<WVisitors> visitorlist = wVisitorsMapper.selectByExample(visitorsExample);
                        if (visitorlist.size() > 0) {
                            WVisitors wVisitors = visitorlist.get(0);
                            if (wVisitors.getPoints() > 0) {
                                //调用百胜接口
                                JSONObject jObject = givepoint("系统升级前累计积分", vip.getVipno(), "", wVisitors.getPoints() + "", interfaceout);
                                if (jObject != null) {
                                    String status = jObject.getString("status");
                                    if ("1".equals(status)) {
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

                result = "succ,save";
            }
            return result;//返回新增成功信息
        } catch (Exception e) {
            e.printStackTrace();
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
            iwFootscanService.setfootdata(footid, key, vipid, mobilephone);
        }
    }

}
