/*
 * Signs in or registers a member and keeps the local Vip record in step with an external member
 * store. That store is reached through HTTP-style calls when the active REGENT interface row has a
 * URL, key and password, and otherwise through SQL and procedures on the secondary data source.
 * login merges session, WeChat and form data, finds or creates the Vip, creates or updates the
 * external member, copies its fields back, stores the Vip in the session and runs give for new
 * members. doPressent and preseent grant coupons, points and stored value and send notices on
 * background threads, while verification, usedcoupon and CheckRegentCoupon keep coupon status
 * aligned. MultipleDataSource holds a shared key: each switch to dataSource3 is followed by a
 * switch back to dataSource, catch blocks included.
 */
package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IRegentService;
import com.telmedor.ws.api.IWFootscanService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.TpAreasMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WLogsMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WLogs;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWInviterService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.DBUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean registered as RegentService. Every field is an injected collaborator, so calls share
 * state only through the database, the HTTP session and the MultipleDataSource key.
 */
@Service("RegentService")
public class RegentService implements IRegentService {

    /**
     * Besides entity queries, vipMapper.getRegentData runs raw SQL strings against whichever data
     * source is currently selected.
     */
    @Autowired
    VipMapper vipMapper;
    @Autowired
    EmployeeMapper employeeMapper;
    @Autowired
    WDistributerMapper wDistributerMapper;
    @Autowired
    WVisitorsMapper wVisitorsMapper;
    /**
     * Wraps database procedures. In this class its fx_ calls are made only after switching to
     * dataSource3, while wx_registerVIPByWeiXin and generateTableID run on the main data source.
     */
    @Autowired
    DBUtil dbUtil;
    @Autowired
    IWGuideService iwGuideService;
    @Autowired
    WechatService wechatService;
    /**
     * Reads external member rows from the secondary database as LinkedHashMaps with keys such as
     * VIP, VipGrade and MobileTel. Callers switch to dataSource3 before calling it.
     */
    @Autowired
    IRegentApiService iRegentApiService;
    @Autowired
    ViptypeMapper viptypeMapper;
    @Autowired
    DepartmentMapper departmentMapper;
    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    TpAreasMapper tpAreasMapper;
    @Autowired
    VipdepositlogMapper vipdepositlogMapper;
    @Autowired
    DeductsalespointMapper deductsalespointMapper;
    @Autowired
    WTicketMapper wTicketMapper;
    @Autowired
    WVipticketMapper wVipticketMapper;
    @Autowired
    IWLogsService logsService;
    @Autowired
    IWVipTicketService iwVipTicketService;
    @Autowired
    IWTicketDeptService iwTicketDeptService;
    @Autowired
    WInterfaceoutMapper wInterfaceoutMapper;
    @Autowired
    IWFootscanService iwFootscanService;
    /**
     * Client for the external store's HTTP side. Each call takes the URL, key and password from
     * the interface row and returns a JSONObject whose flag is "1" on success; callers treat null
     * or any other flag as no result.
     */
    @Autowired
    IMyRegentApiService iMyRegentApiService;
    /**
     * Used directly to record caught errors as log rows of type 2.
     */
    @Autowired
    WLogsMapper wLogsMapper;
    @Autowired
    IWInviterService iwInviterService;

    // Doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        // Null passes through unchanged. For example ab'c becomes ab''c, which the concatenations
        // below then place between single quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns "notrightcode," when a supplied member code belongs to another phone, "succ," or
     * "succ,new" once the member is saved, and "" when registration fails or no external record
     * ends up matched. The session supplies WeChat attributes (openid, wxname, wxheadurl,
     * interactiontime, giftcardguideid); map holds the form fields.
     */
    @Override
    public String login(Map<String, String> map, HttpServletRequest request) {
        // Stays "" on the failure and no-match exits, so callers read an empty result as neither
        // success nor a code mismatch.
        String err = "";

        // Requires at least one active REGENT interface row; with none, get(0) throws
        // IndexOutOfBoundsException. Whether its urlsup, keysup and password are all non-empty
        // decides, at every step below, between the HTTP calls and the dataSource3 queries.
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("REGENT");
        List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
        WInterfaceout wInterfaceout = interfaceouts.get(0);

        // A time already in the session wins. The WeChat subscribe time below fills it in only
        // when this value is null or empty.
        String interactiontime = (String) request.getSession().getAttribute("interactiontime");
        String phone = map.get("mobile");

        String guideshareid = "";
        // The form value is kept unless it is empty or one of the literal texts null, NULL or
        // undefined. In that case the session attribute giftcardguideid is used instead, and that
        // attribute may itself be null.
        if (map.get("guideshareid") != null && !map.get("guideshareid").equals("")) guideshareid = map.get("guideshareid");
        if (guideshareid == null || "".equals(guideshareid) || "null".equals(guideshareid) || "NULL".equals(guideshareid) || "undefined".equals(guideshareid)){
            guideshareid =(String)request.getSession().getAttribute("giftcardguideid");
        }

        // Optional form fields default to "", so the later non-empty checks behave the same for
        // absent and blank values.
        String RecommenderCode = "";
        if (map.get("RecommenderCode") != null && !map.get("RecommenderCode").equals("")) RecommenderCode = map.get("RecommenderCode");

        String departmentid = "";
        if (map.get("departmentid") != null && !map.get("departmentid").equals("")) departmentid = map.get("departmentid");

        String registtype = "";
        if (map.get("registtype") != null && !map.get("registtype").equals("")) registtype = map.get("registtype");

        // Missing session values become "", so the later comparisons can call equals on them
        // without null checks.
        String wx_name = (String) request.getSession().getAttribute("wxname");
        String wx_headurl = (String) request.getSession().getAttribute("wxheadurl");
        String wxid = (String) request.getSession().getAttribute("openid");

        if (wx_name == null) wx_name = "";
        if (wx_headurl == null) wx_headurl = "";
        if (wxid == null) wxid = "";

        // Derives registtype when it is missing or contains the text null: 2 when a recommender
        // code is present, 1 when a WeChat openid is present, else 5. For example, no registtype
        // plus RecommenderCode V9 and an openid gives 2. The value is later parsed with
        // Integer.valueOf, so a non-numeric form value throws during registration.
        if (registtype == null || "".equals(registtype) || registtype.indexOf("null") > -1) {
            if (RecommenderCode != null && !"".equals(RecommenderCode) && RecommenderCode.indexOf("null") < 0) {
                registtype = "2";
            } else if (wxid != null && !"".equals(wxid)) {
                registtype = "1";
            } else {
                registtype = "5";
            }
        }

        // Defaults kept when there is no openid or the WeChat lookup fails: not subscribed, with
        // empty sex, province and city.
        int wx_subscribe = 0;
        String wx_sex = "";
        String wx_province = "";
        String wx_city = "";

        // Any exception from the profile lookup is printed and the defaults are kept, so login
        // carries on without WeChat data.
        if (wxid != null && !"".equals(wxid)) {
            try {
                WeixinUserInfo wInfo = new WeixinUserInfo();
                wInfo = wechatService.getUserInfo(wxid);
                wx_subscribe = (wInfo == null ? 0 : wInfo.getSubscribe());
                // Sex 0 leaves wx_sex empty, 1 gives the first label and any other non-zero value
                // gives the second.
                if (wInfo != null && wInfo.getSex() != 0) {
                    if (wInfo.getSex() == 1) wx_sex = "男";
                    else wx_sex = "女";
                }
                if (wInfo != null && wInfo.getProvince() != null && !"".equals(wInfo.getProvince()))
                    wx_province = wInfo.getProvince();
                if (wInfo != null && wInfo.getCity() != null && !"".equals(wInfo.getCity()))
                    wx_city = wInfo.getCity();

                // SubscribeTime is in seconds, and multiplying by 1000 gives the milliseconds Date
                // expects. For example, 1,600,000,000 becomes 1,600,000,000,000 before being
                // formatted as yyyy-MM-dd HH:mm:ss.
                if (wInfo != null && wInfo.getSubscribeTime() != null && !"".equals(wInfo.getSubscribeTime()) && (interactiontime == null || "".equals(interactiontime))) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Long time=new Long(wInfo.getSubscribeTime());
                    interactiontime = format.format(new Date(time * 1000));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Replaces the WeChat province with the first type-2 area whose name contains it; a value
        // ab matches any stored name with ab inside. With no match the raw WeChat text stays. City
        // is handled the same way against type 3.
        if (wx_province != null && !"".equals(wx_province)) {
            TpAreasExample example = new TpAreasExample();
            example.createCriteria().andTypeEqualTo(2).andNameLike("%"+wx_province+"%");
            List<TpAreas> tpAreaslist = tpAreasMapper.selectByExample(example);
            if (tpAreaslist != null && tpAreaslist.size() > 0) {
                wx_province = tpAreaslist.get(0).getName();
            }
        }
        if (wx_city != null && !"".equals(wx_city)) {
            TpAreasExample example = new TpAreasExample();
            example.createCriteria().andTypeEqualTo(3).andNameLike("%"+wx_city+"%");
            List<TpAreas> tpAreaslist = tpAreasMapper.selectByExample(example);
            if (tpAreaslist != null && tpAreaslist.size() > 0) {
                wx_city = tpAreaslist.get(0).getName();
            }
        }

        // CustomerVIPlist receives the external record found by phone and CustomerVIPlist2 the one
        // found by the supplied member code. Both hold maps with the same keys, whichever path
        // filled them.
        Vip vip = new Vip();
        List<LinkedHashMap<String, Object>> CustomerVIPlist = new ArrayList<LinkedHashMap<String, Object>>();
        List<LinkedHashMap<String, Object>> CustomerVIPlist2 = new ArrayList<LinkedHashMap<String, Object>>();
        String vip_code=map.get("vipcode");
        String vipname=map.get("vipname");
        String vipsex=map.get("vipsex");
        String vipbirthday=map.get("vipbirthday");
        String viparea=map.get("vipareaval");
        String vipemail=map.get("vipemail");
        String vipdepartment=map.get("vipdepartment");

        // The code check below runs only when config 170 exists with item value 1. The query
        // already filters on both, so the loop body acts once per matching row.
        List<Short> configidList = new ArrayList<Short>();
        configidList.add((short)170);
        WConfigExample wConfigsExample = new WConfigExample();
        wConfigsExample.createCriteria().andConfigidIn(configidList).andItemvalueEqualTo("1");
        List<WConfig> wConfigslist = wConfigMapper.selectByExample(wConfigsExample);
        for (int i=0;i<wConfigslist.size();i++) {
            if (wConfigslist.get(i).getConfigid().shortValue() == 170) {
                // A supplied code that already exists locally must belong to this phone; otherwise
                // login stops here with notrightcode, before anything has been written.
                if (vip_code != null && !"".equals(vip_code)) {
                    VipExample vipExample = new VipExample();
                    vipExample.createCriteria().andCodeEqualTo(vip_code);
                    List<Vip> vipList = vipMapper.selectByExample(vipExample);
                    if (vipList != null && vipList.size() > 0) {
                        if (!phone.equals(vipList.get(0).getMobilephone())) {
                            err = "notrightcode,";
                            return err;
                        }
                    } else {
                        // On a local miss the external store is asked. On the HTTP path, a record
                        // whose non-empty mobileTel differs from the phone is rejected; an empty
                        // mobileTel is accepted.
                        if (wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
                            JSONObject jsonObject = iMyRegentApiService.getCustomerVIP(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),vip_code);
                            if (jsonObject != null) {
                                String flag = jsonObject.getString("flag");
                                if ("1".equals(flag)) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String lj_mobileTel = data.getString("mobileTel");
                                    if (lj_mobileTel != null && !"".equals(lj_mobileTel)) {
                                        if (!phone.equals(lj_mobileTel)) {
                                            err = "notrightcode,";
                                            return err;
                                        }
                                    }
                                    // customer_ID is the external department code. A missing
                                    // value, or the text null or undefined in any case after
                                    // trimming, is ignored. Otherwise the matching department,
                                    // ordered by useflag and then stopflag descending, replaces
                                    // departmentid.
                                    String departmentCode = data.get("customer_ID") == null ? "" : data.getString("customer_ID");
                                    if (departmentCode != null && !"".equals(departmentCode) && !"null".equals(departmentCode.trim().toLowerCase()) && !"undefined".equals(departmentCode.trim().toLowerCase())) {
                                        DepartmentExample departmentExample = new DepartmentExample();
                                        departmentExample.createCriteria().andCodeEqualTo(departmentCode.trim());
                                        departmentExample.setOrderByClause("useflag desc,stopflag desc");
                                        List<Department> departmentList = departmentMapper.selectByExample(departmentExample);
                                        if(departmentList != null && departmentList.size() > 0){
                                            Department department = departmentList.get(0);
                                            departmentid = department.getDepartmentid();
                                        }
                                    }
                                    // Converts the camelCase JSON into the key names the database
                                    // path returns, so later code reads one shape. A T in the
                                    // dates becomes a space, so yyyy-MM-ddTHH:mm:ss turns into the
                                    // yyyy-MM-dd HH:mm:ss form parsed later.
                                    LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
                                    linkedHashMap.put("VIP", data.getString("vip"));
                                    linkedHashMap.put("VipGrade", data.getString("vipGrade"));
                                    linkedHashMap.put("Name", data.getString("name"));
                                    linkedHashMap.put("Customer_ID", departmentCode);
                                    linkedHashMap.put("Province", data.getString("province"));
                                    linkedHashMap.put("City", data.getString("city"));
                                    linkedHashMap.put("Sex", data.getString("sex"));
                                    linkedHashMap.put("BirthDate", data.getString("birthDate") == null ? "" : data.getString("birthDate").replace("T", " "));
                                    linkedHashMap.put("Email", data.getString("email"));
                                    linkedHashMap.put("BegainDate", data.getString("begainDate") == null ? "" : data.getString("begainDate").replace("T", " "));
                                    CustomerVIPlist2.add(linkedHashMap);
                                }
                            }
                        } else {
                            try {
                                // Switching back right after the call, and again in the catch,
                                // restores the main data source for the mapper calls that follow.
                                MultipleDataSource.setDataSourceKey("dataSource3");
                                CustomerVIPlist2 = iRegentApiService.getCustomerVIP_by_code(vip_code);
                                MultipleDataSource.setDataSourceKey("dataSource");
                            } catch (Exception e) {
                                e.printStackTrace();
                                MultipleDataSource.setDataSourceKey("dataSource");
                                // e.getMessage() may be null, which String.valueOf turns into the
                                // text null. Messages over 200 characters are cut to their first
                                // 199, so a 250-character message is stored as 199 characters.
                                String Opercontent = String.valueOf(e.getMessage());
                                if (Opercontent.length() > 200) Opercontent = Opercontent.substring(0, 199);
                                WLogs logs = new WLogs();
                                logs.setLogdate(new Date());
                                logs.setLogtype((byte) 2);
                                logs.setUsername("");
                                logs.setOperating("");
                                logs.setOpercontent(Opercontent);
                                wLogsMapper.insertSelective(logs);
                            }
                            // A MobileTel missing from the row becomes the text null through
                            // String.valueOf. That text does not equal the phone, so the login is
                            // rejected as notrightcode.
                            if (CustomerVIPlist2 != null && CustomerVIPlist2.size() > 0) {
                                String lj_mobile = String.valueOf(CustomerVIPlist2.get(0).get("MobileTel"));
                                if (lj_mobile != null && !"".equals(lj_mobile)) {
                                    if (!phone.equals(lj_mobile)) {
                                        err = "notrightcode,";
                                        return err;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Active local members with this phone. An empty result means a new member is created
        // below, and the same emptiness later decides the rollback delete, the welcome rewards and
        // the succ,new result.
        VipExample example = new VipExample();
        example.createCriteria().andMobilephoneEqualTo(phone).andStopflagEqualTo(false);
        List<Vip> list = vipMapper.selectByExample(example);

        // The phone lookup in the external store fills CustomerVIPlist. Only the first element of
        // the returned data array is used, and its customer_ID can again override departmentid.
        if (wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
            JSONObject jsonObject = iMyRegentApiService.getCustomerVIPbyPhone(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), phone);
            if (jsonObject != null) {
                String flag = jsonObject.getString("flag");
                if ("1".equals(flag)) {
                    LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                    String departmentCode = jsonObject2.get("customer_ID") == null ? "" : jsonObject2.getString("customer_ID");
                    if (departmentCode != null && !"".equals(departmentCode) && !"null".equals(departmentCode.trim().toLowerCase()) && !"undefined".equals(departmentCode.trim().toLowerCase())) {
                        DepartmentExample departmentExample = new DepartmentExample();
                        departmentExample.createCriteria().andCodeEqualTo(departmentCode.trim());
                        departmentExample.setOrderByClause("useflag desc,stopflag desc");
                        List<Department> departmentList = departmentMapper.selectByExample(departmentExample);
                        if(departmentList != null && departmentList.size() > 0){
                            Department department = departmentList.get(0);
                            departmentid = department.getDepartmentid();
                        }
                    }
                    linkedHashMap.put("VIP", jsonObject2.getString("vip"));
                    linkedHashMap.put("VipGrade", jsonObject2.getString("vipGrade"));
                    linkedHashMap.put("Name", jsonObject2.getString("name"));
                    linkedHashMap.put("Customer_ID", departmentCode);
                    linkedHashMap.put("Province", jsonObject2.getString("province"));
                    linkedHashMap.put("City", jsonObject2.getString("city"));
                    linkedHashMap.put("Sex", jsonObject2.getString("sex"));
                    linkedHashMap.put("BirthDate", jsonObject2.getString("birthDate") == null ? "" : jsonObject2.getString("birthDate").replace("T"," "));
                    linkedHashMap.put("Email", jsonObject2.getString("email"));
                    linkedHashMap.put("BegainDate", jsonObject2.getString("begainDate") == null ? "" : jsonObject2.getString("begainDate").replace("T"," "));
                    CustomerVIPlist.add(linkedHashMap);
                }
            }
        } else {
            // Database path for the phone lookup. A failure is logged and leaves CustomerVIPlist
            // empty, which leads to the register block below unless the code lookup found a
            // record.
            try {
                MultipleDataSource.setDataSourceKey("dataSource3");
                CustomerVIPlist = iRegentApiService.getCustomerVIP_by_mobile(phone);
                MultipleDataSource.setDataSourceKey("dataSource");
            } catch (Exception e) {
                e.printStackTrace();
                MultipleDataSource.setDataSourceKey("dataSource");
                String Opercontent = String.valueOf(e.getMessage());
                if (Opercontent.length() > 200) Opercontent = Opercontent.substring(0, 199);
                WLogs logs = new WLogs();
                logs.setLogdate(new Date());
                logs.setLogtype((byte) 2);
                logs.setUsername("");
                logs.setOperating("");
                logs.setOpercontent(Opercontent);
                wLogsMapper.insertSelective(logs);
            }
        }

        // For a new member, a departmentid that is not an active department is dropped, so
        // registration does not bind to a stopped or unknown one.
        if (list.size() < 1) {
            if (departmentid != null && !"".equals(departmentid)) {
                DepartmentExample departmentExample = new DepartmentExample();
                departmentExample.createCriteria().andDepartmentidEqualTo(departmentid).andStopflagEqualTo(false);
                List<Department> departmentslist = departmentMapper.selectByExample(departmentExample);
                if (departmentslist == null || departmentslist.size() < 1) {
                    departmentid = "";
                }
            }
            // The recommender is loaded by primary key using RecommenderCode, and RecommenderCode
            // is then replaced by that member's code, so the later code lookup and give see the
            // code. When config kind 57 is 1 and no department was chosen, the new member inherits
            // the recommender's department.
            if (RecommenderCode != null && !RecommenderCode.equals("")) {
                Vip revVip = vipMapper.selectByPrimaryKey(RecommenderCode);
                if (departmentid == null || "".equals(departmentid)) {
                    WConfigExample wConfigExample = new WConfigExample();
                    wConfigExample.createCriteria().andKindEqualTo("57");
                    List<WConfig> wConfigs = wConfigMapper.selectByExample(wConfigExample);
                    if (wConfigs != null && wConfigs.size() > 0 && wConfigs.get(0).getItemvalue().equals("1")) {
                        if (revVip != null && revVip.getDepartmentid() != null && !revVip.getDepartmentid().equals("")) {
                            departmentid = revVip.getDepartmentid();
                        }
                    }
                }
                if (revVip != null && revVip.getCode() != null && !revVip.getCode().equals("")) {
                    RecommenderCode = revVip.getCode();
                }

            }
            // The form name beats the WeChat nickname. The procedure returns the new member code
            // and the row is reloaded by it; get(0) requires that the procedure has created that
            // row.
            String name = wx_name;
            if (vipname != null && !"".equals(vipname)) name = vipname;
            String vipcode = dbUtil.wx_registerVIPByWeiXin(phone, wxid, "","", RecommenderCode, name, wx_headurl, departmentid, 0, Integer.valueOf(registtype));

            VipExample vipExample = new VipExample();
            vipExample.createCriteria().andCodeEqualTo(vipcode);
            vip = vipMapper.selectByExample(vipExample).get(0);

            // Copies the recommender's belongguide onto the new member in memory, and clones the
            // recommender's default guide row for it. The same object gets the new vipid, a fresh
            // created date and no lastchatdate, and is inserted as a new row.
            if (RecommenderCode != null && !RecommenderCode.equals("")) {
                VipExample revVipExample = new VipExample();
                revVipExample.createCriteria().andCodeEqualTo(RecommenderCode);
                List<Vip> revVipList = vipMapper.selectByExample(revVipExample);
                Vip revVip = (revVipList != null && revVipList.size() > 0) ? revVipList.get(0) : null;
                if (revVip != null && revVip.getCode() != null && !revVip.getCode().equals("")) {
                    if (revVip.getBelongguide() != null && !"".equals(revVip.getBelongguide())) {
                        vip.setBelongguide(revVip.getBelongguide());
                    }
                    WGuideExample wGuideExample = new WGuideExample();
                    wGuideExample.createCriteria().andVipidEqualTo(revVip.getVipid()).andIsdefaultEqualTo((byte) 1);
                    List<WGuide> wGuideslist = iwGuideService.selectByExample(wGuideExample);
                    if (wGuideslist != null && wGuideslist.size() > 0) {
                        WGuide defaultGuide = wGuideslist.get(0);
                        defaultGuide.setVipid(vip.getVipid());
                        defaultGuide.setCreated(new Date());
                        defaultGuide.setLastchatdate(null);
                        iwGuideService.insertSelective(defaultGuide);
                    }
                }
            }
        } else {
            // For an existing member, the first active match is used.
            vip = list.get(0);
        }

        // The WeChat avatar and openid replace the stored ones only when present and different.
        // login only ever sets attention to true; it never clears it.
        if (!"".equals(wx_headurl) && (vip.getPhotourl() == null || !wx_headurl.equals(vip.getPhotourl()))){
            vip.setPhotourl(wx_headurl);
        }

        if (!"".equals(wxid) && (vip.getWxid() == null || !wxid.equals(vip.getWxid()))){
            vip.setWxid(wxid);
        }

        if (wx_subscribe == 1) {
            vip.setAttention(true);
        }

        // A malformed session time is printed and ignored, leaving the member's interaction time
        // unchanged.
        if (interactiontime != null && !"".equals(interactiontime)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                vip.setInteractiontime(format.parse(interactiontime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A second profile lookup runs only while the member is not yet marked as following.
        // WeChat sex, province and city replace the member's values only when the member already
        // has a non-empty value.
        if (!"".equals(wxid)) {
            if (vip.getWxid() == null || !wxid.equals(vip.getWxid()))
                vip.setWxid(wxid);
            if (vip.getAttention() == null || !vip.getAttention()) {
                try {
                    WeixinUserInfo wInfo = new WeixinUserInfo();
                    wInfo = wechatService.getUserInfo(wxid);
                    int subscribe = (wInfo == null ? 0 : wInfo.getSubscribe());
                    if (subscribe == 1) {
                        vip.setAttention(true);
                    }
                    if (wInfo != null && wInfo.getSex()!=0 && vip.getSex() != null && !"".equals(vip.getSex())) {
                        if (wInfo.getSex() == 1) vip.setSex("男");
                        else vip.setSex("女");
                    }
                    if (wInfo != null && wInfo.getProvince() != null && !"".equals(wInfo.getProvince()) && vip.getProvince() != null && !"".equals(vip.getProvince()))
                        vip.setProvince(wInfo.getProvince());
                    if (wInfo != null && wInfo.getCity() != null && !"".equals(wInfo.getCity()) && vip.getCity() != null && !"".equals(vip.getCity()))
                        vip.setCity(wInfo.getCity());

                    if (wInfo != null && wInfo.getSubscribeTime() != null && !"".equals(wInfo.getSubscribeTime()) && (interactiontime == null || "".equals(interactiontime))) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Long time=new Long(wInfo.getSubscribeTime());
                        interactiontime = format.format(new Date(time * 1000));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (interactiontime != null && !"".equals(interactiontime)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    vip.setInteractiontime(format.parse(interactiontime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // Form fields override everything set so far. Sex 0 and 1 map to the two labels, and any
        // other value is ignored.
        if (vipname != null && !"".equals(vipname)){
            vip.setVip(vipname);
        }

        if (vipsex != null && !"".equals(vipsex)) {
            if ("0".equals(vipsex))
                vip.setSex("男");
            else if ("1".equals(vipsex))
                vip.setSex("女");
        }

        // The birthday must be yyyy-MM-dd; a parse failure is printed and the stored birthday is
        // left as it was.
        if (vipbirthday != null && !"".equals(vipbirthday)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = sdf.parse(vipbirthday);
                vip.setBirthday(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The area text is split on single spaces. The first token is the province and each later
        // token overwrites the city, so A B C gives province A and city C.
        if (viparea != null && !"".equals(viparea)) {
            String[] strArray = viparea.split(" ");
            for (int j = 0; j < strArray.length; j++) {
                if (j == 0) vip.setProvince(strArray[j]);
                else vip.setCity(strArray[j]);
            }
        }

        if (vipemail != null && !"".equals(vipemail)) {
            vip.setEmail(vipemail);
        }
        if (vipdepartment != null && !"".equals(vipdepartment)) {
            vip.setDepartmentid(vipdepartment);
        }

        // register_flag is false only when the phone lookup found nothing but the code lookup
        // found a record, which is then adopted as the external record. In both other cases, a
        // phone match or no match at all, the register block runs.
        Boolean register_flag = false;
        if (CustomerVIPlist != null && CustomerVIPlist.size() >= 1) {
            register_flag = true;
        }else {
            if (CustomerVIPlist2 != null && CustomerVIPlist2.size() > 0) {
                CustomerVIPlist = CustomerVIPlist2;
                register_flag = false;
            }else {
                register_flag = true;
            }
        }
        if (register_flag) {
            try {
                // Department code sent to the external store: taken from the chosen departmentid,
                // or else from the department whose id is config 30's item value. It stays "" when
                // neither resolves.
                String departmentcode = "";
                if (departmentid != null && !"".equals(departmentid)) {
                    Department department = departmentMapper.selectByPrimaryKey(departmentid);
                    if (department != null) {
                        departmentid = department.getDepartmentid();
                        departmentcode = department.getCode();
                    }
                }else {
                    WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
                    if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue())) {
                        Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());
                        if (department != null) {
                            departmentid = department.getDepartmentid();
                            departmentcode = department.getCode();
                        }
                    }
                }

                // Without a sharing guide, the department's default guide from checkDefaultGuide
                // is used, which returns "" when it finds none.
                if (guideshareid == null || "".equals(guideshareid)) guideshareid = checkDefaultGuide(departmentid);

                // HTTP path: picks a member number the store does not yet know. It starts as the
                // local code; while the store returns flag 1 for it, a new number is drawn as one
                // digit from 1 to 8 plus nine zero-padded digits, so draws 3 and 12345 give
                // 4000012345. The loop stops on null or any other flag.
                if (wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
                    String vipno = vip.getCode();
                    boolean result = true;
                    while (result) {
                        JSONObject jsonObject = iMyRegentApiService.getCustomerVIP(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vipno);
                        if (jsonObject != null) {
                            String flag = jsonObject.getString("flag");
                            if ("1".equals(flag)) {
                                String one = String.valueOf(ThreadLocalRandom.current().nextInt(8) + 1);
                                String two = String.valueOf(ThreadLocalRandom.current().nextInt(999999999));
                                if (two.length() < 9) {
                                    while (two.length() < 9) {
                                        two = "0" + two;
                                    }
                                }
                                vipno = one + two;
                            } else result = false;
                        } else result = false;
                    }
                    vip.setVipno(vipno);
                    // begainDate is the day before today at midnight, written as yyyy-MM-dd
                    // followed by 00:00:00.000.
                    Date date = new Date();
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, -1);

                    Viptype viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());

                    JSONObject jObject = new JSONObject();
                    jObject.put("vip", vipno);
                    jObject.put("begainDate", sf.format(calendar.getTime()) + " 00:00:00.000");
                    if (vip.getVip() != null && !"".equals(vip.getVip())) jObject.put("name", vip.getVip());
                    else jObject.put("name", vip.getMobilephone());
                    jObject.put("tel", vip.getMobilephone());
                    jObject.put("mobileTel", vip.getMobilephone());
                    jObject.put("customer_ID", departmentcode);
                    // Grade name and discount come from the local member type. discountrate is
                    // divided by ten, so 95 is sent as 9.5, and 1 is sent when the type row is
                    // missing.
                    jObject.put("vipGrade", viptype == null ? "" : viptype.getViptype());
                    jObject.put("discount", viptype == null ? "1" : viptype.getDiscountrate().divide(BigDecimal.TEN));
                    jObject.put("useStatus", "正常");
                    jObject.put("status", "正常");
                    // Birthday, sex, email and area are sent as the form gave them; sex is
                    // included only for form values 0 or 1.
                    jObject.put("BirthDate", vipbirthday);

                    if ("0".equals(vipsex))
                        jObject.put("Sex","男");
                    else if ("1".equals(vipsex))
                        jObject.put("Sex","女");

                    jObject.put("email", vipemail);
                    if (viparea != null && !"".equals(viparea) && viparea != null && !"".equals(viparea)) {
                        String[] strArray = viparea.split(" ");
                        for (int k = 0; k < strArray.length; k++) {
                            if (k == 0) jObject.put("Province", strArray[k]);
                            else jObject.put("City", strArray[k]);
                        }
                    }

                    // The outgoing payload is logged before the call, so a failed add still leaves
                    // a record of what was sent.
                    logsService.insert(new Date(), (byte) 1, 1, "", null, "会员注册", 0, "会员注册", jObject.toString());

                    // On success the new number becomes both code and vipno, and the record is
                    // fetched again by phone and appended to CustomerVIPlist. When the phone
                    // lookup already had a record, that earlier record stays at index 0, which is
                    // what the code below reads.
                    JSONObject jObject2 = iMyRegentApiService.AddCustomerVIP(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), jObject.toString());
                    if (jObject2 != null) {
                        String flag = jObject2.getString("flag");
                        if ("1".equals(flag)) {
                            vip.setCode(vipno);
                            vip.setVipno(vipno);

                            JSONObject jsonObject2 = iMyRegentApiService.getCustomerVIPbyPhone(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), phone);
                            if (jsonObject2 != null) {
                                String flag2 = jsonObject2.getString("flag");
                                if ("1".equals(flag2)) {
                                    LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
                                    JSONArray jsonArray = jsonObject2.getJSONArray("data");
                                    JSONObject jsonObject3 = jsonArray.getJSONObject(0);

                                    linkedHashMap.put("VIP", jsonObject3.getString("vip"));
                                    linkedHashMap.put("VipGrade", jsonObject3.getString("vipGrade"));
                                    linkedHashMap.put("Name", jsonObject3.getString("name"));
                                    linkedHashMap.put("Customer_ID", jsonObject3.getString("customer_ID"));
                                    linkedHashMap.put("Province", jsonObject3.getString("province"));
                                    linkedHashMap.put("City", jsonObject3.getString("city"));
                                    linkedHashMap.put("Sex", jsonObject3.getString("sex"));
                                    linkedHashMap.put("BirthDate", jsonObject3.getString("birthDate") == null ? "" : jsonObject3.getString("birthDate").replace("T", " "));
                                    linkedHashMap.put("Email", jsonObject3.getString("email"));
                                    linkedHashMap.put("BegainDate", jsonObject3.getString("begainDate") == null ? "" : jsonObject3.getString("begainDate").replace("T", " "));
                                    CustomerVIPlist.add(linkedHashMap);
                                }
                            }
                        }
                    }
                } else {
                    // Database path: the procedure creates the external member and returns its
                    // code, which is read back into CustomerVIPlist. Missing name, sex, province
                    // and city are passed as "".
                    MultipleDataSource.setDataSourceKey("dataSource3");
                    String name = vipname;
                    if (name == null || "".equals(name))
                        name = wx_name;
                    String lj_vipcode = dbUtil.fx_registerVIPByWx(phone, departmentcode, "", name == null ? "" : name, wx_sex == null ? "" : wx_sex, wx_province == null ? "" : wx_province, wx_city == null ? "" : wx_city, "");
                    CustomerVIPlist = iRegentApiService.getCustomerVIP_by_code(lj_vipcode);
                    MultipleDataSource.setDataSourceKey("dataSource");
                }
            } catch (Exception e) {
                e.printStackTrace();
                MultipleDataSource.setDataSourceKey("dataSource");
                if (vip != null && list.size() < 1) {
                    vipMapper.deleteByPrimaryKey(vip.getVipid());
                    vip = null;
                }
                String Opercontent = String.valueOf(e.getMessage());
                if (Opercontent.length() > 200) Opercontent = Opercontent.substring(0, 199);
                WLogs logs = new WLogs();
                logs.setLogdate(new Date());
                logs.setLogtype((byte) 2);
                logs.setUsername("");
                logs.setOperating("");
                logs.setOpercontent(Opercontent);
                wLogsMapper.insertSelective(logs);
                return err;
            }
        }

        // From here on, the first external record drives the member. String.valueOf turns missing
        // keys into the text null, which each copy below skips, along with empty values and NULL.
        if (CustomerVIPlist != null && CustomerVIPlist.size() > 0) {
            String lj_code = String.valueOf(CustomerVIPlist.get(0).get("VIP"));
            String lj_viptype = String.valueOf(CustomerVIPlist.get(0).get("VipGrade"));
            String lj_name = String.valueOf(CustomerVIPlist.get(0).get("Name"));
            String lj_departmentid = String.valueOf(CustomerVIPlist.get(0).get("Customer_ID"));
            String lj_province = String.valueOf(CustomerVIPlist.get(0).get("Province"));
            String lj_city = String.valueOf(CustomerVIPlist.get(0).get("City"));
            String lj_sex = String.valueOf(CustomerVIPlist.get(0).get("Sex"));
            String lj_birth = String.valueOf(CustomerVIPlist.get(0).get("BirthDate"));
            String lj_email = String.valueOf(CustomerVIPlist.get(0).get("Email"));
            String lj_begindate = String.valueOf(CustomerVIPlist.get(0).get("BegainDate"));

            // Orders whose wxId holds the external code and whose Vipid is empty are attached to
            // this member and flagged updated=1. The statement runs on the current data source,
            // the main one at this point, and failures are only printed.
            ViptypeExample viptypeExample = new ViptypeExample();
            viptypeExample.createCriteria().andViptypeEqualTo(lj_viptype);
            List<Viptype> viptypeslist = viptypeMapper.selectByExample(viptypeExample);
            try {
                String sql = "update WD_Orders set Vipid='" + escapeSql(vip.getVipid()) + "',wxId='" + escapeSql(vip.getWxid()) + "',updated=1 where wxId='" + escapeSql(lj_code) + "' and Vipid='' ";
                vipMapper.getRegentData(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The external code becomes both code and vipno. The member type is matched by grade
            // name; with no match, the current type is kept and is still put in the session.
            vip.setCode(lj_code);
            vip.setVipno(lj_code);

            if (viptypeslist != null && viptypeslist.size() > 0) {
                vip.setViptypeid(viptypeslist.get(0).getViptypeid());
                request.getSession().setAttribute("viptype", viptypeslist.get(0));
            } else {
                Viptype viptype = new Viptype();
                viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
                request.getSession().setAttribute("viptype", viptype);
            }
            if (lj_name != null && !"".equals(lj_name) && !"null".equals(lj_name) && !"NULL".equals(lj_name))
                vip.setVip(lj_name);
            // Customer_ID is a department code and is translated to the local departmentid; an
            // unknown code leaves the department unchanged.
            if (lj_departmentid != null && !"".equals(lj_departmentid) && !"null".equals(lj_departmentid) && !"NULL".equals(lj_departmentid)) {
                DepartmentExample departmentExample = new DepartmentExample();
                departmentExample.createCriteria().andCodeEqualTo(lj_departmentid);
                List<Department> departmentslist = departmentMapper.selectByExample(departmentExample);
                if (departmentslist != null && departmentslist.size() > 0)
                    vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
            }
            // External province, city and sex win; WeChat values fill in only when the external
            // value is absent.
            if (lj_province != null && !"".equals(lj_province) && !"null".equals(lj_province) && !"NULL".equals(lj_province))
                vip.setProvince(lj_province);
            else if (wx_province != null && !"".equals(wx_province))
                vip.setProvince(wx_province);
            if (lj_city != null && !"".equals(lj_city) && !"null".equals(lj_city) && !"NULL".equals(lj_city))
                vip.setCity(lj_city);
            else if (wx_city != null && !"".equals(wx_city))
                vip.setCity(wx_city);
            if (lj_sex != null && !"".equals(lj_sex) && !"null".equals(lj_sex) && !"NULL".equals(lj_sex))
                vip.setSex(lj_sex);
            else if (wx_sex != null && !"".equals(wx_sex))
                vip.setSex(wx_sex);
            // External dates are parsed as yyyy-MM-dd HH:mm:ss, the form produced by the
            // T-to-space conversion. A value in another shape is printed and skipped.
            if (lj_birth != null && !"".equals(lj_birth) && !"null".equals(lj_birth) && !"NULL".equals(lj_birth)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = sdf.parse(lj_birth);
                    vip.setBirthday(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if(lj_email != null && !"".equals(lj_email) && !"null".equals(lj_email) && !"NULL".equals(lj_email))
                vip.setEmail(lj_email);
            if(lj_begindate != null && !"".equals(lj_begindate) && !"null".equals(lj_begindate) && !"NULL".equals(lj_begindate)){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = sdf.parse(lj_begindate);
                    vip.setBegindate(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // Builds a CustomerVIP update that always sets MobileTel to the login phone and
            // appends one column for each non-empty form field; updateflag records whether any
            // field was added. The same fields are applied to the local member too.
            String updatesql = "update CustomerVIP set MobileTel='" + escapeSql(phone) + "' ";
            boolean updateflag = false;
            if (vip_code != null && !"".equals(vip_code)) {
                vip.setCode(vip_code);
                updatesql = updatesql + ",VIP='" + escapeSql(vip_code) + "'";
                updateflag = true;
            }
            if (vipname != null && !"".equals(vipname)) {
                vip.setVip(vipname);
                updatesql = updatesql + ",Name='" + escapeSql(vipname) + "'";
                updateflag = true;
            }
            if (vipsex != null && !"".equals(vipsex)) {
                if ("0".equals(vipsex)) {
                    vip.setSex("男");
                    updatesql = updatesql + ",Sex='男'";
                    updateflag = true;
                }else if ("1".equals(vipsex)) {
                    vip.setSex("女");
                    updatesql = updatesql + ",Sex='女'";
                    updateflag = true;
                }
            }
            if (vipbirthday != null && !"".equals(vipbirthday)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date date = sdf.parse(vipbirthday);
                    vip.setBirthday(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                updatesql = updatesql + ",BirthDate='" + escapeSql(vipbirthday) + "'";
                updateflag = true;
            }
            if (viparea != null && !"".equals(viparea) && viparea != null && !"".equals(viparea)) {
                String[] strArray = viparea.split(" ");
                for (int k = 0; k < strArray.length; k++) {
                    if (k == 0){
                        vip.setProvince(strArray[k]);
                        updatesql = updatesql + ",Province='" + escapeSql(strArray[k]) + "'";
                        updateflag = true;
                    }else {
                        vip.setCity(strArray[k]);
                        updatesql = updatesql + ",City='" + escapeSql(strArray[k]) + "'";
                        updateflag = true;
                    }
                }
            }
            if (vipemail != null && !"".equals(vipemail)) {
                vip.setEmail(vipemail);
                updatesql = updatesql + ",Email='" + escapeSql(vipemail) + "'";
                updateflag = true;
            }
            // vipdepartment is a local department id whose code is written as Customer_ID; that id
            // must exist for getCode to succeed.
            if (vipdepartment != null && !"".equals(vipdepartment)){
                vip.setDepartmentid(vipdepartment);
                Department department = departmentMapper.selectByPrimaryKey(vipdepartment);
                updatesql = updatesql + ",Customer_ID='" + escapeSql(department.getCode()) + "'";
                updateflag = true;
            }
            // Targets the supplied member code when present, otherwise the adopted external
            // record's VIP; code keeps whichever was chosen for the reload.
            if (updateflag) {
                String code = "";
                if (vip_code != null && !"".equals(vip_code)) {
                    updatesql = updatesql + " where VIP='" + escapeSql(vip_code) + "'";
                    code = vip_code;
                } else if (CustomerVIPlist != null && CustomerVIPlist.size() > 0) {
                    updatesql = updatesql + " where VIP='" + escapeSql(CustomerVIPlist.get(0).get("VIP").toString()) + "'";
                    code = CustomerVIPlist.get(0).get("VIP").toString();
                } else {
                    updateflag = false;
                }
                // HTTP path: sends the current profile under code and, on flag 1, re-reads the
                // member by phone and appends the result; dates in this re-read keep their T.
                if (wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("vip", code);
                    jObject.put("name", vip.getVip());
                    jObject.put("sex", vip.getSex());
                    jObject.put("birthDate", vipbirthday);
                    jObject.put("tel", vip.getMobilephone());
                    jObject.put("email", vip.getEmail());
                    jObject.put("province", vip.getProvince());
                    jObject.put("city", vip.getCity());
                    jObject.put("tel", vip.getMobilephone());
                    jObject.put("mobileTel", vip.getMobilephone());

                    JSONObject jsonObject = iMyRegentApiService.UpdateCustomerVIP(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), jObject.toString());
                    if (jsonObject != null) {
                        String flag = jsonObject.getString("flag");
                        if ("1".equals(flag)) {
                            JSONObject jsonObject2 = iMyRegentApiService.getCustomerVIPbyPhone(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(), phone);
                            if (jsonObject2 != null) {
                                String flag2 = jsonObject2.getString("flag");
                                if ("1".equals(flag2)) {
                                    LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
                                    JSONArray jsonArray = jsonObject2.getJSONArray("data");
                                    JSONObject jsonObject3 = jsonArray.getJSONObject(0);
                                    linkedHashMap.put("VIP", jsonObject3.getString("vip"));
                                    linkedHashMap.put("VipGrade", jsonObject3.getString("vipGrade"));
                                    linkedHashMap.put("Name", jsonObject3.getString("name"));
                                    linkedHashMap.put("Customer_ID", jsonObject3.getString("customer_ID"));
                                    linkedHashMap.put("Province", jsonObject3.getString("province"));
                                    linkedHashMap.put("City", jsonObject3.getString("city"));
                                    linkedHashMap.put("Sex", jsonObject3.getString("sex"));
                                    linkedHashMap.put("BirthDate", jsonObject3.getString("birthDate"));
                                    linkedHashMap.put("Email", jsonObject3.getString("email"));
                                    linkedHashMap.put("BegainDate", jsonObject3.getString("begainDate"));
                                    CustomerVIPlist.add(linkedHashMap);
                                }
                            }
                        }
                    }
                } else {
                    // Database path: runs the update only when a column was added, then reloads
                    // the record by code. Errors are logged and the earlier list stays.
                    try {
                        MultipleDataSource.setDataSourceKey("dataSource3");
                        if (updateflag) vipMapper.getRegentData(updatesql);
                        CustomerVIPlist = iRegentApiService.getCustomerVIP_by_code(code);
                        MultipleDataSource.setDataSourceKey("dataSource");
                    } catch (Exception e) {
                        e.printStackTrace();
                        MultipleDataSource.setDataSourceKey("dataSource");
                        String Opercontent = String.valueOf(e.getMessage());
                        if (Opercontent.length() > 200) Opercontent = Opercontent.substring(0, 199);
                        WLogs logs = new WLogs();
                        logs.setLogdate(new Date());
                        logs.setLogtype((byte) 2);
                        logs.setUsername("");
                        logs.setOperating("");
                        logs.setOpercontent(Opercontent);
                        wLogsMapper.insertSelective(logs);
                    }
                }

            }

            // Purchase totals are read from the secondary database by mobile. A failure is logged
            // and leaves vipinfo null, which skips this step.
            LinkedHashMap<String, Object> vipinfo = null;
            try {
                MultipleDataSource.setDataSourceKey("dataSource3");
                vipinfo = dbUtil.fx_getVipPointAumont(vip.getMobilephone());
                MultipleDataSource.setDataSourceKey("dataSource");
            } catch (Exception e) {
                e.printStackTrace();
                MultipleDataSource.setDataSourceKey("dataSource");
                String Opercontent = String.valueOf(e.getMessage());
                if (Opercontent.length() > 200) Opercontent = Opercontent.substring(0, 199);
                WLogs logs = new WLogs();
                logs.setLogdate(new Date());
                logs.setLogtype((byte) 2);
                logs.setUsername("");
                logs.setOperating("");
                logs.setOpercontent(Opercontent);
                wLogsMapper.insertSelective(logs);
            }
            // Each local total is filled only when missing or not positive, since compareTo(ZERO)
            // < 1 means at most zero. So a local 0 points takes the external TotalPoint while a
            // local 5 keeps 5. The last purchase date is taken only when none is stored.
            if (vipinfo != null && vipinfo.size() > 0) {
                if (vip.getBuytimes() == null || vip.getBuytimes() < 1)
                    vip.setBuytimes(Integer.valueOf(vipinfo.get("totalTimes").toString()));
                if (vip.getSalespoint() == null || vip.getSalespoint().compareTo(BigDecimal.ZERO) < 1)
                    vip.setSalespoint(new BigDecimal(vipinfo.get("TotalPoint").toString()));
                if (vip.getPurchasedamount() == null || vip.getPurchasedamount().compareTo(BigDecimal.ZERO) < 1)
                    vip.setPurchasedamount(new BigDecimal(vipinfo.get("TotalAmount").toString()));
                if(vip.getLastpurchaseddate() == null && vipinfo.get("maxTime") != null && !"".equals(vipinfo.get("maxTime").toString())){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date date = sdf.parse(vipinfo.get("maxTime").toString());
                        vip.setLastpurchaseddate(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A sharing guide is traced to the member id linked to that employee. If that id is an
            // active distributer (status 1), the visit is recorded per openid and distributer:
            // inserted with a generated id the first time, otherwise the newest visit's date is
            // moved to now.
            if (guideshareid != null && !guideshareid.equals("")) {
                Employee employee = employeeMapper.selectByPrimaryKey(guideshareid);

                if (employee != null && employee.getVipid() != null && !"".equals(employee.getVipid())) {
                    WDistributerExample distributerExample = new WDistributerExample();
                    distributerExample.createCriteria().andVipEqualTo(employee.getVipid()).andStatusEqualTo((byte) 1);
                    List<WDistributer> wlist = wDistributerMapper.selectByExample(distributerExample);
                    if (wlist != null && wlist.size() > 0) {
                        WVisitorsExample wexample = new WVisitorsExample();
                        wexample.createCriteria().andWxidEqualTo(wxid).andDistributeidEqualTo(employee.getVipid());
                        wexample.setOrderByClause(" VisitorDate DESC");
                        List<WVisitors> vList = wVisitorsMapper.selectByExample(wexample);
                        if (vList.size() < 1) {
                            WVisitors wVisitors = new WVisitors();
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
                // Binding the member to the guide is best effort; a failure is printed and login
                // still succeeds.
                try {
                    iwGuideService.addguide(guideshareid, vip,"add");
                } catch (Exception exce) {
                    exce.printStackTrace();
                }
            }

            // Members still lacking them get registtype 9 and an enrollment date of now. The
            // selective update writes only non-null fields and runs before the member and its type
            // are stored in the session.
            if (vip.getRegisttype() == null) vip.setRegisttype((byte) 9);
            if (vip.getEnrollmentdate() == null) vip.setEnrollmentdate(new Date());
            vipMapper.updateByPrimaryKeySelective(vip);
            request.getSession().setAttribute("vip", vip);
            Viptype viptype = new Viptype();
            viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
            request.getSession().setAttribute("viptype", viptype);
            err = "succ,";
            // Rewards apply only to members created in this call. A failure in give, or a
            // non-numeric inviterid rejected by Integer.valueOf, is caught and leaves the result
            // as succ,.
            if (list == null || list.size() < 1) {
                try {
                    give(vip, RecommenderCode);
                    String inviterid = map.get("inviterid");
                    if (inviterid != null && !"".equals(inviterid.trim()) && !"null".equalsIgnoreCase(inviterid.trim()) && !"undefined".equalsIgnoreCase(inviterid.trim())) {
                        iwInviterService.inviter(Integer.valueOf(inviterid.trim()),vip);
                        err = "succ,new";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MultipleDataSource.setDataSourceKey("dataSource");
                }
            }
            // Restores the main data source whatever path ran above.
            MultipleDataSource.setDataSourceKey("dataSource");

            // Pushes foot-scan data on a new thread, using the member now stored in the session.
            // login returns without waiting, and any error while preparing the thread is printed.
            try{
                Vip vip2 = (Vip)request.getSession().getAttribute("vip");
                String footid = map.get("footid");
                String key = map.get("key");
                suixinThread cThread = new suixinThread();//继承Runnable接口的类
                cThread.setFootid(footid);
                cThread.setKey(key);
                cThread.setVipid(vip2.getVipid());
                cThread.setMobilephone(vip2.getMobilephone());
                Thread t = new Thread(cThread);
                t.start();
            }catch(Exception e){
                e.printStackTrace();
            }

            return err;
        }
        return err;
    }

    /**
     * Inner, non-static Runnable, so run can reach the enclosing bean's iwFootscanService. All
     * four values must be set before it is handed to a Thread, and exceptions thrown in run are
     * not caught here.
     */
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
        public void run() {
            iwFootscanService.setfootdata(footid,key,vipid,mobilephone);
        }
    }

    /**
     * Pushes chosen form fields to the external CustomerVIP row named by vip.getCode(), then
     * copies the reloaded record back onto vip without saving it. A field is written only when the
     * list contains its config id: 171 name, 172 sex, 173 birthday, 174 area, 175 email. MobileTel
     * is always set to phone.
     */
    public void getVip(List<WConfig> wConfigslist,HttpServletRequest request,Map<String,String> map,Vip vip,String phone) throws Exception {
        String vipname=map.get("vipname");
        String vipsex=map.get("vipsex");
        String vipbirthday=map.get("vipbirthday");
        String viparea=map.get("vipareaval");
        String vipemail=map.get("vipemail");
        String sql2 = "update CustomerVIP set MobileTel='" + escapeSql(phone) + "' ";
        for (int j=0;j< wConfigslist.size();j++){
            if (wConfigslist.get(j).getConfigid().shortValue() == 171) {
                if (vipname != null && !"".equals(vipname)) {
                    sql2 = sql2 + ",Name='" + escapeSql(vipname)+"'";
                }
            }
            if (wConfigslist.get(j).getConfigid().shortValue() == 172) {
                if (vipsex != null && !"".equals(vipsex)) {
                    if ("0".equals(vipsex))
                        sql2 = sql2 + ",Sex='男'";
                    else if ("1".equals(vipsex))
                        sql2 = sql2 + ",Sex='女'";
                }
            }
            if (wConfigslist.get(j).getConfigid().shortValue() == 173) {
                if (vipbirthday != null && !"".equals(vipbirthday)) {
                    sql2 = sql2 + ",BirthDate='" + escapeSql(vipbirthday)+"'";
                }
            }
            if (wConfigslist.get(j).getConfigid().shortValue() == 174) {
                if (viparea != null && !"".equals(viparea)) {
                    String[] strArray = viparea.split(" ");
                    for (int k = 0; k < strArray.length; k++) {
                        if (k == 0) {
                            sql2 = sql2 + ",Province='" + escapeSql(strArray[k])+"'";
                        } else {
                            sql2 = sql2 + ",City='" + escapeSql(strArray[k])+"'";
                        }
                    }
                }
            }
            if (wConfigslist.get(j).getConfigid().shortValue() == 175) {
                if (vipemail != null && !"".equals(vipemail)) {
                    sql2 = sql2 + ",Email='" + escapeSql(vipemail)+"'";
                }
            }
        }
        sql2 = sql2 + " where VIP='" + escapeSql(vip.getCode()) + "'";

        List<LinkedHashMap<String, Object>> CustomerVIPlist2 = null;
        // The update and the reload share one switch to dataSource3. Any failure silently restores
        // the main data source and leaves CustomerVIPlist2 null, so nothing is copied back.
        try {
            MultipleDataSource.setDataSourceKey("dataSource3");
            vipMapper.getRegentData(sql2);
            CustomerVIPlist2 = iRegentApiService.getCustomerVIP_by_code(vip.getCode());
            MultipleDataSource.setDataSourceKey("dataSource");
        }catch(Exception e){
            MultipleDataSource.setDataSourceKey("dataSource");
        }
        // Same copy-back as in login but without WeChat fallbacks. Here an unparseable birth or
        // begin date is not caught and propagates to the caller.
        if (CustomerVIPlist2 != null && CustomerVIPlist2.size() > 0) {
            String lj_code = String.valueOf(CustomerVIPlist2.get(0).get("VIP"));
            String lj_viptype = String.valueOf(CustomerVIPlist2.get(0).get("VipGrade"));
            String lj_name = String.valueOf(CustomerVIPlist2.get(0).get("Name"));
            String lj_departmentid = String.valueOf(CustomerVIPlist2.get(0).get("Customer_ID"));
            String lj_province = String.valueOf(CustomerVIPlist2.get(0).get("Province"));
            String lj_city = String.valueOf(CustomerVIPlist2.get(0).get("City"));
            String lj_sex = String.valueOf(CustomerVIPlist2.get(0).get("Sex"));
            String lj_birth = String.valueOf(CustomerVIPlist2.get(0).get("BirthDate"));
            String lj_email = String.valueOf(CustomerVIPlist2.get(0).get("Email"));
            String lj_begindate = String.valueOf(CustomerVIPlist2.get(0).get("BegainDate"));

            ViptypeExample viptypeExample = new ViptypeExample();
            viptypeExample.createCriteria().andViptypeEqualTo(lj_viptype);
            List<Viptype> viptypeslist = viptypeMapper.selectByExample(viptypeExample);
            try {
                // Attaches unclaimed orders keyed by the external code to this member, as login
                // does; failures are only printed.
                String sql = "update WD_Orders set Vipid='" + escapeSql(vip.getVipid()) + "',wxId='" + escapeSql(vip.getWxid()) + "',updated=1 where wxId='" + escapeSql(lj_code) + "' and Vipid='' ";
                vipMapper.getRegentData(sql);
            } catch (Exception e) {
                e.printStackTrace();
            }
            vip.setCode(lj_code);
            vip.setVipno(lj_code);

            if (viptypeslist != null && viptypeslist.size() > 0){
                vip.setViptypeid(viptypeslist.get(0).getViptypeid());
                request.getSession().setAttribute("viptype",viptypeslist.get(0));
            }else{
                Viptype viptype = new Viptype();
                viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
                request.getSession().setAttribute("viptype",viptype);
            }

            if (lj_name != null && !"".equals(lj_name) && !"null".equals(lj_name) && !"NULL".equals(lj_name))
                vip.setVip(lj_name);
            if (lj_departmentid != null && !"".equals(lj_departmentid) && !"null".equals(lj_departmentid) && !"NULL".equals(lj_departmentid)) {
                DepartmentExample departmentExample = new DepartmentExample();
                departmentExample.createCriteria().andCodeEqualTo(lj_departmentid);
                List<Department> departmentslist = departmentMapper.selectByExample(departmentExample);
                if (departmentslist != null && departmentslist.size() > 0)
                    vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
            }
            if(lj_province != null && !"".equals(lj_province) && !"null".equals(lj_province) && !"NULL".equals(lj_province)) vip.setProvince(lj_province);
            if(lj_city != null && !"".equals(lj_city) && !"null".equals(lj_city) && !"NULL".equals(lj_city)) vip.setCity(lj_city);
            if (lj_sex != null && !"".equals(lj_sex) && !"null".equals(lj_sex) && !"NULL".equals(lj_sex))
                vip.setSex(lj_sex);
            if (lj_birth != null && !"".equals(lj_birth) && !"null".equals(lj_birth) && !"NULL".equals(lj_birth) ) {
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdf.parse(lj_birth);
                vip.setBirthday(date);
            }
            if(lj_email != null && !"".equals(lj_email) && !"null".equals(lj_email) && !"NULL".equals(lj_email))
                vip.setEmail(lj_email);
            if(lj_begindate != null && !"".equals(lj_begindate) && !"null".equals(lj_begindate) && !"NULL".equals(lj_begindate)) {
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = sdf.parse(lj_begindate);
                vip.setBegindate(date);
            }
        }
    }

    /**
     * Grants the configured welcome rewards to a newly registered member and, when RecommenderCode
     * matches a member's code, referral rewards to that member, each announced by a WeChat
     * template message. Most reward steps catch their own exceptions, so one failing reward does
     * not stop the rest.
     */
    private void give(Vip vip, String RecommenderCode) {
        // self and join become 1 when configs 275 and 276 hold 1. A department of kind 2 gets
        // rewards only with join set and kind 1 only with self set; other kinds always get them.
        // The member's department must exist, since its kind is read directly.
        Integer self = 0;
        Integer join = 0;
        List<Short> configIDList = new ArrayList<Short>();
        configIDList.add(Short.valueOf("275"));
        configIDList.add(Short.valueOf("276"));
        WConfigExample cExample = new WConfigExample();
        cExample.createCriteria().andConfigidIn(configIDList);
        List<WConfig> cList = wConfigMapper.selectByExample(cExample);
        if(cList != null && cList.size() > 0){
            for(int i=0;i<cList.size();i++){
                if(cList.get(i).getConfigid().intValue() == 275){
                    if(cList.get(i).getItemvalue() != null && "1".equals(cList.get(i).getItemvalue().trim())) self = 1;
                }
                if(cList.get(i).getConfigid().intValue() == 276){
                    if(cList.get(i).getItemvalue() != null && "1".equals(cList.get(i).getItemvalue().trim())) join = 1;
                }
            }
        }

        Department wdepartment = departmentMapper.selectByPrimaryKey(vip.getDepartmentid());
        if((wdepartment.getDetptkind().intValue() == 2 && join.intValue() != 1) ||
                (wdepartment.getDetptkind().intValue() == 1 && self.intValue() != 1)){
            return;
        }

        // Here the interface row is optional. Without one, an empty WInterfaceout with null fields
        // sends every reward down the database path.
        WInterfaceoutExample example = new WInterfaceoutExample();
        example.createCriteria().andActiveEqualTo((byte)1).andSubsystemEqualTo("REGENT");
        List<WInterfaceout> wInterfaceoutslist = wInterfaceoutMapper.selectByExample(example);
        WInterfaceout wInterfaceout = new WInterfaceout();
        if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
            wInterfaceout = wInterfaceoutslist.get(0);
        }

        // Reward settings are read in one query in ConfigID order; ids missing from the table
        // leave the defaults below.
        List<Short> idlist = new ArrayList<Short>();
        idlist.add(Short.valueOf((short) 46));
        idlist.add(Short.valueOf((short) 47));
        idlist.add(Short.valueOf((short) 97));
        idlist.add(Short.valueOf((short) 196));
        idlist.add(Short.valueOf((short) 197));
        idlist.add(Short.valueOf((short) 198));
        idlist.add(Short.valueOf((short) 199));
        idlist.add(Short.valueOf((short) 200));
        idlist.add(Short.valueOf((short) 206));
        idlist.add(Short.valueOf((short) 207));
        idlist.add(Short.valueOf((short) 208));
        idlist.add(Short.valueOf((short) 230));
        idlist.add(Short.valueOf((short) 231));
        idlist.add(Short.valueOf((short) 232));
        idlist.add(Short.valueOf((short) 233));
        idlist.add(Short.valueOf((short) 263));
        idlist.add(Short.valueOf((short) 264));

        WConfigExample wConfigExample = new WConfigExample();
        wConfigExample.createCriteria().andConfigidIn(idlist);
        wConfigExample.setOrderByClause("ConfigID asc");
        List<WConfig> wConfigs = wConfigMapper.selectByExample(wConfigExample);

        List<WConfig> pointList = new ArrayList<WConfig>();
        List<WConfig> amountList = new ArrayList<WConfig>();
        JSONObject jsonObject1 = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        JSONObject jsonObject3 = new JSONObject();
        JSONObject jsonObject4 = new JSONObject();
        JSONObject jsonObject5 = new JSONObject();
        JSONObject jsonObject6 = new JSONObject();
        String givepoint="0";
        String giveamt="0";
        String givecoupon="0";

        // Config 47 holds the stored-value amount and 97 the point amount. Ticket ids 46, 196,
        // 197, 230, 231 and 263 pair with quantities 198, 199, 200, 232, 233 and 264 into six
        // coupon slots. Configs 206, 207 and 208 switch points, stored value and coupons on with
        // 1.
        for(int i=0;i<wConfigs.size();i++){
            if(wConfigs.get(i).getConfigid().intValue() == 47)
                amountList.add(wConfigs.get(i));
            if(wConfigs.get(i).getConfigid().intValue() == 97)
                pointList.add(wConfigs.get(i));
            if(wConfigs.get(i).getConfigid().intValue() == 46)
                jsonObject1.put("TicketID",wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            if(wConfigs.get(i).getConfigid().intValue() == 196)
                jsonObject2.put("TicketID",wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            if(wConfigs.get(i).getConfigid().intValue() == 197)
                jsonObject3.put("TicketID",wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            if(wConfigs.get(i).getConfigid().intValue() == 198)
                jsonObject1.put("Quantity",wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            if(wConfigs.get(i).getConfigid().intValue() == 199)
                jsonObject2.put("Quantity",wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            if(wConfigs.get(i).getConfigid().intValue() == 200)
                jsonObject3.put("Quantity",wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            if(wConfigs.get(i).getConfigid().intValue() == 206)
                givepoint = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
            if(wConfigs.get(i).getConfigid().intValue() == 207)
                giveamt = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
            if(wConfigs.get(i).getConfigid().intValue() == 208)
                givecoupon = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
            if(wConfigs.get(i).getConfigid().intValue() == 230)
                jsonObject4.put("TicketID",wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            if(wConfigs.get(i).getConfigid().intValue() == 231)
                jsonObject5.put("TicketID",wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            if(wConfigs.get(i).getConfigid().intValue() == 232)
                jsonObject4.put("Quantity",wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            if(wConfigs.get(i).getConfigid().intValue() == 233)
                jsonObject5.put("Quantity",wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            if(wConfigs.get(i).getConfigid().intValue() == 263)
                jsonObject6.put("TicketID",wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
            if(wConfigs.get(i).getConfigid().intValue() == 264)
                jsonObject6.put("Quantity",wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
        }
        // All six slots are added to the array, filled or not, in the pairing order above.
        JSONArray couponjsonArray = new JSONArray();
        couponjsonArray.add(jsonObject1);
        couponjsonArray.add(jsonObject2);
        couponjsonArray.add(jsonObject3);
        couponjsonArray.add(jsonObject4);
        couponjsonArray.add(jsonObject5);
        couponjsonArray.add(jsonObject6);

        if ((pointList != null && pointList.size() > 0) || (amountList != null && amountList.size() > 0) || couponjsonArray != null && couponjsonArray.size() > 0) {

            String jf="";
            // Points are given only when switch 206 is 1. The HTTP path sends config 97 with
            // spaces removed and reads pointList.get(0), so that config must exist; the database
            // path also requires a positive whole number. jf holds a message fragment ending in
            // the list separator.
            if(givepoint != null && !"".equals(givepoint.trim()) && "1".equals(givepoint.trim())){
                if(wInterfaceout != null && wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())){
                    JSONObject jsonObject = iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),vip.getVipno(),pointList.get(0).getItemvalue().replace(" ",""),"注册赠送");
                    if(jsonObject != null){
                        String flag = jsonObject.getString("flag");
                        if("1".equals(flag)){
                            jf =pointList.get(0).getItemvalue()+"积分、";
                        }
                    }
                }else{
                    try {
                        if (pointList != null && pointList.size() > 0 && pointList.get(0).getItemvalue() != null && !"".equals(pointList.get(0).getItemvalue()) && Integer.valueOf(pointList.get(0).getItemvalue().replace(" ", "")) > 0) {
                            try {
                                MultipleDataSource.setDataSourceKey("dataSource3");
                                dbUtil.fx_VIPPoint_add(vip.getVipno(), new BigDecimal(pointList.get(0).getItemvalue().replace(" ", "")), "注册赠送");
                                jf =pointList.get(0).getItemvalue()+"积分、";
                                MultipleDataSource.setDataSourceKey("dataSource");
                            } catch (Exception e) {
                                MultipleDataSource.setDataSourceKey("dataSource");
                            }
                        }
                    } catch (Exception e) {
                        MultipleDataSource.setDataSourceKey("dataSource");
                    }
                }
            }

            String coupon="";
            try {
                // Coupons are given only when switch 208 is 1. SendCust is the code of the
                // department named by config 30, or "" when that does not resolve.
                if (givecoupon != null && !"".equals(givecoupon.trim()) && "1".equals(givecoupon.trim())) {
                    if (couponjsonArray != null && couponjsonArray.size() > 0) {
                        String SendCust = "";
                        WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
                        if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue())) {
                            Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());
                            if (department != null) {
                                if (department.getCode() != null && !"".equals(department.getCode()))
                                    SendCust = department.getCode();
                            }
                        }
                        for (int ii = 0; ii < couponjsonArray.size(); ii++) {
                            JSONObject jsonObject = (JSONObject) couponjsonArray.toArray()[ii];
                            if (jsonObject != null) {
                                // A slot is used only when both its TicketID and Quantity are
                                // non-empty. The ticket must exist, since its fields are read
                                // directly.
                                String ticketid = jsonObject.get("TicketID").toString();
                                String quantity = jsonObject.get("Quantity").toString();
                                if (ticketid != null && !"".equals(ticketid) && quantity != null && !"".equals(quantity)) {
                                    WTicket wTicket = wTicketMapper.selectByPrimaryKey(Long.valueOf(ticketid));
                                    // CustLst is 全部 for tickets usable in every shop; otherwise it
                                    // is the department codes joined by commas with the leading
                                    // comma removed, so ,S1,S2 becomes S1,S2. With no resolvable
                                    // departments it stays "".
                                    String CustLst = "";
                                    if (wTicket.getUseshop().byteValue() == 1) {
                                        CustLst = "全部";
                                    } else {
                                        WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
                                        wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
                                        List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
                                        for (int i = 0; i < wTicketdeptslist.size(); i++) {
                                            Department department = departmentMapper.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
                                            if (department != null && department.getCode() != null && !"".equals(department.getCode())) {
                                                CustLst = CustLst + "," + department.getCode();
                                            }
                                        }
                                        if (CustLst != null && !"".equals(CustLst)) CustLst = CustLst.substring(1, CustLst.length());
                                    }
                                    // Issues quantity tickets one at a time. Each non-empty ticket
                                    // number is also written to the secondary database, but only
                                    // when no HTTP credentials are configured. The message text
                                    // counts the configured quantity, not the tickets actually
                                    // issued.
                                    for (int iii = 0; iii < Integer.valueOf(quantity); iii++) {
                                        String ticketno = iwVipTicketService.getVipTicket(wTicket,vip);
                                        if (!"".equals(ticketno) && (wInterfaceout == null || wInterfaceout.getUrlsup() == null || "".equals(wInterfaceout.getUrlsup()) || wInterfaceout.getKeysup() == null || "".equals(wInterfaceout.getKeysup()) || wInterfaceout.getPassword() == null || "".equals(wInterfaceout.getPassword()))) {
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            String enddate = sdf.format(wTicket.getEndtime());

                                            sendRegentCoupon(vip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");
                                        }
                                        System.out.println("赠送优惠券成功！");
                                    }
                                    coupon = coupon + String.valueOf(wTicket.getParvalue()) + "元优惠券" + quantity + "张、";
                                }
                            }
                        }
                    }
                }
            }catch(Exception e){

            }

            String cz="";
            try {
                // Stored value is given only when switch 207 is 1 and config 47 is a positive
                // whole number, and only over HTTP: the amount is credited to the first retail
                // payment type returned. Without credentials nothing is granted.
                if (giveamt != null && !"".equals(giveamt.trim()) && "1".equals(giveamt.trim())) {
                    if (amountList != null && amountList.size() > 0 && amountList.get(0).getItemvalue() != null && !"".equals(amountList.get(0).getItemvalue()) && Integer.valueOf(amountList.get(0).getItemvalue()) > 0 ) {
                        if(wInterfaceout != null && wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())){
                            JSONObject jObject2 = iMyRegentApiService.getRetailPayment(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword());
                            if(jObject2 != null){
                                String flag1 = jObject2.getString("flag");
                                if("1".equals(flag1)){
                                    JSONArray data = jObject2.getJSONArray("data");
                                    if(data != null && data.size()>0){
                                        JSONObject jObject = data.getJSONObject(0);
                                        String paymentID = jObject.getString("paymentID");
                                        JSONObject jb = new JSONObject();
                                        jb.put("paymentID",paymentID);
                                        jb.put("amount",amountList.get(0).getItemvalue().replace(" ",""));
                                        JSONArray jsonArray = new JSONArray();
                                        jsonArray.add(jb);
                                        JSONObject jsonObject = iMyRegentApiService.VIPAddAmount(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),jsonArray,vip.getVipno(),"注册赠送");
                                        if(jsonObject != null){
                                            String flag = jsonObject.getString("flag");
                                            if("1".equals(flag)){
                                                cz =amountList.get(0).getItemvalue()+"元储值、";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }catch(Exception e){

            }

            //模板消息
            try {
                // The member is notified only with an openid and some reward text, in the order
                // coupon, points, stored value. Each fragment ends with the separator, so the last
                // character is dropped before the prefix is added. An unset begin date makes
                // format throw, which leaves registerTime empty.
                if (vip.getWxid() != null && !"".equals(vip.getWxid())) {
                    String memo = coupon+jf+cz;
                    if(!"".equals(memo)) memo = "，系统已奖励您" + memo.substring(0,memo.length()-1);
                    if (memo.length() > 0) {
                        String registerTime = "";
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            registerTime = sdf.format(vip.getBegindate());
                        } catch (Exception e) {
                        }
                        wechatService.registerTemplateByAitu(vip.getWxid(), vip.getVip(), vip.getCode(), vip.getMobilephone(), registerTime, memo);
                    }
                }
            }catch(Exception e){

            }
        }

        // Referral rewards go to the first member whose code equals RecommenderCode. Configs 93
        // (points), 94 (ticket id) and 95 (amount) are switched on by 209, 210 and 211.
        if(RecommenderCode != null && !"".equals(RecommenderCode)){
            VipExample vipExample = new VipExample();
            vipExample.createCriteria().andCodeEqualTo(RecommenderCode);
            List<Vip> viplists = vipMapper.selectByExample(vipExample);
            if(viplists.size() > 0){
                Vip reVip = viplists.get(0);
                if(reVip != null){
                    List<Short> list = new ArrayList<Short>();
                    list.add(Short.valueOf((short)93));
                    list.add(Short.valueOf((short)94));
                    list.add(Short.valueOf((short)95));
                    list.add(Short.valueOf((short)209));
                    list.add(Short.valueOf((short)210));
                    list.add(Short.valueOf((short)211));

                    WConfigExample wExample = new WConfigExample();
                    wExample.createCriteria().andConfigidIn(list);
                    wExample.setOrderByClause("ConfigID asc");
                    List<WConfig> wList = wConfigMapper.selectByExample(wExample);

                    String repoint="0";
                    String reamt="0";
                    String recoupon="0";
                    String regivepoint="0";
                    String regiveamt="0";
                    String regivecoupon="0";
                    for(int i=0;i<wList.size();i++){
                        if(wList.get(i).getConfigid().intValue() == 93)
                            repoint = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
                        if(wList.get(i).getConfigid().intValue() == 94)
                            recoupon = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
                        if(wList.get(i).getConfigid().intValue() == 95)
                            reamt = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
                        if(wList.get(i).getConfigid().intValue() == 209)
                            regivepoint = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
                        if(wList.get(i).getConfigid().intValue() == 210)
                            regiveamt = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
                        if(wList.get(i).getConfigid().intValue() == 211)
                            regivecoupon = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
                    }

                    String jf="";
                    try {
                        // Points must be a positive whole number. The HTTP path is used when
                        // credentials exist, else the database procedure.
                        if (regivepoint != null && !"".equals(regivepoint.trim()) && "1".equals(regivepoint.trim())) {
                            if (repoint != null && !"".equals(repoint) && Integer.valueOf(repoint.replace(" ", "")) > 0) {
                                if (wInterfaceout != null && wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
                                    JSONObject jsonObject = iMyRegentApiService.VIPAddIntegral(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),reVip.getVipno(),repoint.replace(" ",""),"推荐好友赠送");
                                    if(jsonObject != null){
                                        String flag = jsonObject.getString("flag");
                                        if("1".equals(flag)){
                                            jf = repoint + "积分、";
                                        }
                                    }
                                }else{
                                    try {
                                        MultipleDataSource.setDataSourceKey("dataSource3");
                                        dbUtil.fx_VIPPoint_add(reVip.getVipno(), new BigDecimal(repoint.replace(" ", "")), "推荐好友赠送");
                                        jf = repoint + "积分、";
                                        MultipleDataSource.setDataSourceKey("dataSource");
                                    } catch (Exception e) {
                                        MultipleDataSource.setDataSourceKey("dataSource");
                                    }
                                }
                            }
                        }
                    }catch(Exception e){
                        MultipleDataSource.setDataSourceKey("dataSource");
                    }

                    String coupon="";
                    try {
                        // One coupon of ticket id recoupon, given only while stock remains
                        // (pringting above sendout) and the ticket's end time has not passed. The
                        // ticket is issued first. The external write and the message then require
                        // recoupon to parse as a positive number, and the external write also
                        // requires the HTTP credentials to be absent.
                        if (regivecoupon != null && !"".equals(regivecoupon.trim()) && "1".equals(regivecoupon.trim())) {
                            if (recoupon != null && !"".equals(recoupon)) {
                                String ticketid = recoupon;
                                WTicket wTicket = wTicketMapper.selectByPrimaryKey(Long.valueOf(ticketid));
                                if (wTicket.getPringting().intValue() > wTicket.getSendout().intValue()) {
                                    Date now = new Date();
                                    if (now.getTime() <= wTicket.getEndtime().getTime()) {
                                        String ticketno = iwVipTicketService.getVipTicket(wTicket,reVip);
                                        if (Integer.valueOf(recoupon.replace(" ", "")) > 0) {
                                            if (wInterfaceout == null || wInterfaceout.getUrlsup() == null || "".equals(wInterfaceout.getUrlsup()) || wInterfaceout.getKeysup() == null || "".equals(wInterfaceout.getKeysup()) || wInterfaceout.getPassword() == null || "".equals(wInterfaceout.getPassword())) {
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                String enddate = sdf.format(wTicket.getEndtime());

                                                String CustLst ="";
                                                if (wTicket.getUseshop().byteValue() == 1) {
                                                    CustLst ="全部";
                                                }else{
                                                    WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
                                                    wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
                                                    List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
                                                    for (int i = 0; i < wTicketdeptslist.size(); i++) {
                                                        Department department = departmentMapper.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
                                                        if(department != null && department.getCode() != null && !"".equals(department.getCode())){
                                                            CustLst = CustLst + ","+department.getCode();
                                                        }
                                                    }
                                                    if(CustLst != null && !"".equals(CustLst)) CustLst = CustLst.substring(1,CustLst.length());
                                                }

                                                String SendCust = "";
                                                WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
                                                if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue())) {
                                                    Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());
                                                    if (department != null) {
                                                        if (department.getCode() != null && !"".equals(department.getCode()))
                                                            SendCust = department.getCode();
                                                    }
                                                }

                                                sendRegentCoupon(reVip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");
                                            }
                                            if (!"".equals(ticketno)) {
                                                System.out.println("赠送优惠券成功！");
                                                coupon = String.valueOf(wTicket.getParvalue()) + "元优惠券、";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }catch(Exception e){
                    }

                    String cz="";
                    try {
                        // Stored value for the recommender goes over HTTP only and is credited to
                        // the first retail payment type. jsonObject stays null when no payment
                        // type is returned, which leaves cz empty.
                        if (regiveamt != null && !"".equals(regiveamt.trim()) && "1".equals(regiveamt.trim())) {
                            if (reamt != null && !"".equals(reamt) && Integer.valueOf(reamt.replace(" ", "")) > 0) {
                                if(wInterfaceout != null && wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup()) && wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup()) && wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())){
                                    JSONObject jsonObject = null;
                                    JSONObject jObject2 = iMyRegentApiService.getRetailPayment(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword());
                                    if(jObject2 != null && "1".equals(jObject2.getString("flag"))){
                                        JSONArray data = jObject2.getJSONArray("data");
                                        if(data != null && data.size()>0){
                                            JSONObject jb = new JSONObject();
                                            jb.put("paymentID",data.getJSONObject(0).getString("paymentID"));
                                            jb.put("amount",reamt.replace(" ",""));
                                            JSONArray jsonArray = new JSONArray();
                                            jsonArray.add(jb);
                                            jsonObject = iMyRegentApiService.VIPAddAmount(wInterfaceout.getUrlsup(),wInterfaceout.getKeysup(),wInterfaceout.getPassword(),jsonArray,reVip.getVipno(),"推荐好友赠送");
                                        }
                                    }
                                    if(jsonObject != null){
                                        String flag = jsonObject.getString("flag");
                                        if("1".equals(flag)){
                                            cz =reamt+"元储值、";
                                        }
                                    }
                                }
                            }
                        }
                    }catch(Exception e){
                    }
                    //模板消息
                    try {
                        // The recommender's notice names both members and the current time. It is
                        // sent only when the recommender has an openid and at least one reward
                        // succeeded.
                        if (reVip.getWxid() != null && !"".equals(reVip.getWxid())) {
                            String memo = coupon+jf+cz;
                            if(!"".equals(memo)) memo = "，系统已奖励您" + memo.substring(0,memo.length()-1);
                            if (memo.length() > 0) {
                                SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String now = time.format(new Date());
                                wechatService.invitedTemplate(reVip.getWxid(),reVip.getVip(),vip.getVip(),vip.getMobilephone(),now,memo);
                            }
                        }
                    }catch(Exception e){
                    }
                }
            }
        }
    }

    /**
     * Gives a coupon, points and/or stored value to each member map in viplist on behalf of user;
     * an empty ticketid, points or moneys skips that reward. Returns code 0 with a message when
     * the ticket is unknown or stock is short, otherwise code 1 with the number of members who
     * received something.
     */
    @Override
    public JsonMessage doPressent(List<LinkedHashMap<String, Object>> viplist, String ticketid, String points, String moneys, WUser user,String cdndec) {
        JsonMessage msg = new JsonMessage();
        // Configs 6, 10, 69 and 120 are sorted ascending, so index 0 is 6 (appid), 1 is 10
        // (service phone), 2 is 69 (the notice key) and 3 is 120 (template id and type). All four
        // rows must exist or get throws.
        List<Short> configlist = new ArrayList<Short>();
        configlist.add((short)6);
        configlist.add((short)10);
        configlist.add((short)69);
        configlist.add((short)120);
        WConfigExample example = new WConfigExample();
        example.createCriteria().andConfigidIn(configlist);
        example.setOrderByClause(" ConfigID ASC");
        List<WConfig> list = wConfigMapper.selectByExample(example);
        String appid = list.get(0).getItemvalue();
        String servicetel = list.get(1).getItemvalue();
        String templateid = list.get(3).getItemvalue();
        String configtype = String.valueOf(list.get(3).getConfigtype() == null ? "" : list.get(3).getConfigtype());
        Date date = new Date();

        int success = 0;
        String sp = "";
        String vipstr = cdndec;
        Date senddate = new Date();
        WTicket wTicket =null;
        // Stock is checked for the whole batch: printed minus sent must cover every member. For
        // example, 100 printed and 95 sent leave 5, so 6 members are refused before anything is
        // given.
        if (ticketid != null && !ticketid.equals("")) {
            wTicket = wTicketMapper.selectByPrimaryKey(Long.valueOf(ticketid));
            if (wTicket == null){
                msg.setCode("0");
                msg.setMessage("系统找不到对应的优惠券。");
                return msg;
            }
            if (wTicket.getPringting().intValue() - wTicket.getSendout().intValue() < viplist.size()){
                msg.setCode("0");
                msg.setMessage("优惠券数量不够。");
                return msg;
            }
        }
        // Each row becomes a minimal Vip, with missing keys as "". A member counts as served when
        // preseent returns text, and sp keeps the last served member's text for the log.
        for (LinkedHashMap<String, Object> vip : viplist){
            Vip v = new Vip();
            v.setVipid(vip.get("VIPID") == null ? "" : vip.get("VIPID").toString());
            v.setVipno(vip.get("VIPNO") == null ? "" : vip.get("VIPNO").toString());
            v.setVip(vip.get("VIP") == null ? "" : vip.get("VIP").toString());
            v.setMobilephone(vip.get("MobilePhone") == null ? "" : vip.get("MobilePhone").toString());
            v.setCode(vip.get("Code") == null ? "" : vip.get("Code").toString());
            v.setWxid(vip.get("wxId") == null ? "" : vip.get("wxId").toString());
            String p = preseent(v,wTicket,points,moneys,user.getUserno(),appid,servicetel,templateid,configtype,date,list,msg);
            if (!p.equals("")) {
                success++;
                sp = p;
                // With an empty cdndec, the log lists each served member as name plus phone,
                // separated by /. Otherwise cdndec alone describes the recipients.
                if (cdndec.equals("")) {
                    if (!vipstr.equals("")) vipstr = vipstr + "/";
                    vipstr = vipstr  + v.getVip()+v.getMobilephone();
                }
            }
        }

        // The log message is written in 100-character pieces, so 230 characters give rows of 100,
        // 100 and 30, all with the same send time.
        if (success > 0 && sp != "") {
            sp = "赠送"+sp+"（" + String.valueOf(success) + "人）：" + vipstr;
            while (sp.length() > 100) {
                String str = sp.substring(0, 100);
                logsService.insert(senddate, (byte) 1, user.getUserid(), user.getUsername(), 807, "会员营销", 807003, "赠送优惠", str);
                sp = sp.substring(100);
            }
            if (sp.length() > 0)
                logsService.insert(senddate, (byte) 1, user.getUserid(), user.getUsername(), 807, "会员营销", 807003, "赠送优惠", sp);
        }
        // Code 1 is returned even when nobody was served; data carries the count.
        msg.setCode("1");
        msg.setData(success);
        return msg;
    }

    /**
     * Grants the rewards to one member and returns the reward text joined by 、, or "" when nothing
     * was granted or the point call returned flag -1. Coupon problems are reported through msg's
     * message but do not stop points or stored value.
     */
    private String preseent(Vip v,WTicket wTicket,String points,String moneys,String userno,String appid,String servicetel,String templateid,String configtype,Date date,List<WConfig> list,JsonMessage msg){
        String context="";
        String targeturl="";
        // Scans the active interface rows; a VIP or REGENT row replaces the previous pick, so the
        // last such row in result order wins. With none, interfaceout stays an empty object with a
        // null subsystem.
        WInterfaceout interfaceout = new WInterfaceout();
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
        List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
        if (interfaceouts.size() > 0){
            for (int i=0;i<interfaceouts.size();i++){
                if ("VIP".equals(interfaceouts.get(i).getSubsystem()))
                    interfaceout = interfaceouts.get(i);
                if ("REGENT".equals(interfaceouts.get(i).getSubsystem()))
                    interfaceout = interfaceouts.get(i);
            }
        }
        // A coupon is given only while stock remains and date, the batch start time, is not past
        // the ticket's end time. getVipTicket issues the ticket locally.
        if (wTicket != null) {
            if (wTicket.getPringting().intValue() > wTicket.getSendout().intValue()) {
                if (date.getTime() <= wTicket.getEndtime().getTime()) {
                    String ticketno = iwVipTicketService.getVipTicket(wTicket,v);
                    // With REGENT credentials, nothing further is written for the coupon. A REGENT
                    // row without credentials pushes it to the secondary database.
                    if(interfaceout != null && "REGENT".equals(interfaceout.getSubsystem()) && interfaceout.getUrlsup() != null && !"".equals(interfaceout.getUrlsup()) && interfaceout.getKeysup() != null && !"".equals(interfaceout.getKeysup()) && interfaceout.getPassword() != null && !"".equals(interfaceout.getPassword())){
                        context = wTicket.getParvalue().toString()+"元优惠券";
                        targeturl = "mycoupon";
                    }else if("REGENT".equals(interfaceout.getSubsystem())){
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String enddate = sdf.format(wTicket.getEndtime());
                        // A non-zero effectiveday makes the coupon end that many days after now,
                        // or after begintime when the ticket has not started yet. For example,
                        // effectiveday 30 with a begintime still ahead gives begintime plus 30
                        // days.
                        if (wTicket.getEffectiveday().intValue() !=0){
                            Calendar c = Calendar.getInstance();
                            if (date.getTime() < wTicket.getBegintime().getTime())
                                c.setTime(wTicket.getBegintime());
                            c.add(Calendar.DAY_OF_MONTH, wTicket.getEffectiveday());
                            enddate = sdf.format(c.getTime());
                        }
                        String CustLst = "";
                        if (wTicket.getUseshop().byteValue() ==1 ) {
                            CustLst="全部";
                        }else{
                            WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
                            wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
                            List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
                            for (int i=0;i<wTicketdeptslist.size();i++){
                                Department department = departmentMapper.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
                                if(department != null && department.getCode() != null && !"".equals(department.getCode())) {
                                    CustLst = CustLst + "," + department.getCode();
                                }
                            }
                            if(CustLst != null && !"".equals(CustLst)) CustLst = CustLst.substring(1,CustLst.length());
                        }

                        String SendCust = "";
                        WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
                        if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue())){
                            Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());
                            if (department != null){
                                if(department.getCode() != null && !"".equals(department.getCode()))
                                    SendCust = department.getCode();
                            }
                        }
                        sendRegentCoupon(v.getVipno(),ticketno,new BigDecimal(wTicket.getParvalue().intValue()),enddate,CustLst,SendCust,"");
                    }
                    context = wTicket.getParvalue().toString()+"元优惠券";
                    targeturl = "mycoupon";
                } else msg.setMessage("优惠券已过期。");
            } else if (msg.getMessage().equals("")) msg.setMessage("优惠券数量不够。");
        }
        // Points go over HTTP for REGENT with credentials, else through fx_VIPPoint_add on the
        // secondary database. Flag -1 logs the store's message and returns "", so the member is
        // not counted even if a coupon was issued above. points must be numeric for new
        // BigDecimal.
        if (!points.equals("")) {
            if(interfaceout != null && "REGENT".equals(interfaceout.getSubsystem()) && interfaceout.getUrlsup() != null && !"".equals(interfaceout.getUrlsup()) && interfaceout.getKeysup() != null && !"".equals(interfaceout.getKeysup()) && interfaceout.getPassword() != null && !"".equals(interfaceout.getPassword())){
                JSONObject jsonObject = iMyRegentApiService.VIPAddIntegral(interfaceout.getUrlsup(),interfaceout.getKeysup(),interfaceout.getPassword(),v.getVipno(),points,"营销赠送");
                String flag = jsonObject.getString("flag");
                if ("-1".equals(flag)) {
                    logsService.insert(new Date(), (byte)1, 1, "", 807, "会员营销", 807003, "赠送优惠", jsonObject.getString("message"));
                    return "";
                }
            }else{
                fx_VIPPoint_add(v.getVipno(), new BigDecimal(points));
            }
            // context and targeturl accumulate: the first reward decides the link (mycoupon,
            // mypoint or myamount), and later rewards only extend the text.
            context = (context == "" ? "" : context + "、") + points+"积分";
            targeturl = targeturl == "" ? "mypoint" : targeturl;
        }
        // Over HTTP, stored value is credited to the first retail payment type, and text is added
        // only on success. Otherwise a local deposit log row records the amount, and moneys must
        // be numeric.
        if (!moneys.equals("")) {
            if(interfaceout != null && "REGENT".equals(interfaceout.getSubsystem()) && interfaceout.getUrlsup() != null && !"".equals(interfaceout.getUrlsup()) && interfaceout.getKeysup() != null && !"".equals(interfaceout.getKeysup()) && interfaceout.getPassword() != null && !"".equals(interfaceout.getPassword())){
                JSONObject jsonObject = iMyRegentApiService.getRetailPayment(interfaceout.getUrlsup(),interfaceout.getKeysup(),interfaceout.getPassword());
                if(jsonObject != null){
                    String flag1 = jsonObject.getString("flag");
                    if("1".equals(flag1)){
                        JSONArray data = jsonObject.getJSONArray("data");
                        if(data != null && data.size()>0){
                            JSONObject jsonObject2 = data.getJSONObject(0);
                            String paymentID = jsonObject2.getString("paymentID");
                            JSONObject jb = new JSONObject();
                            jb.put("paymentID",paymentID);
                            jb.put("amount",moneys.replace(" ",""));
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.add(jb);
                            JSONObject jObject = iMyRegentApiService.VIPAddAmount(interfaceout.getUrlsup(),interfaceout.getKeysup(),interfaceout.getPassword(),jsonArray,v.getVipno(),"营销赠送");
                            if(jObject != null){
                                String flag = jObject.getString("flag");
                                if("1".equals(flag)){
                                    context = (context == "" ? "" : context + "、") + moneys+"元储值";
                                    targeturl = targeturl == "" ? "myamount" : targeturl;
                                }
                            }
                        }
                    }
                }
            }else{
                Vipdepositlog vipdepositlog = new Vipdepositlog();
                vipdepositlog.setVipid(v.getVipid());
                vipdepositlog.setDate(new Date());
                vipdepositlog.setDepositamount(new BigDecimal(moneys));
                vipdepositlog.setMemo("营销赠送");
                vipdepositlogMapper.insertSelective(vipdepositlog);
                context = (context == "" ? "" : context + "、") + moneys+"元储值";
                targeturl = targeturl == "" ? "myamount" : targeturl;
            }
        }
        // A notice is sent on a separate thread only when something was granted. Errors while
        // starting it are swallowed and the text is still returned.
        if (!context.equals("")){
            try{
                sendThread sThread = new sendThread();//继承Runnable接口的类
                sThread.setAppid(appid);
                sThread.setConfigtype(configtype);
                sThread.setContext("您已获得"+context);
                sThread.setKey(list.get(2).getItemvalue());
                sThread.setMobile(v.getMobilephone());
                sThread.setServicetel(servicetel);
                sThread.setTargeturl(targeturl);
                sThread.setTemplateid(templateid);
                sThread.setVipname(v.getVip());
                sThread.setWxid(v.getWxid());
                Thread t = new Thread(sThread);
                t.start();
            }catch(Exception e){

            }
        }
        return context;
    }

    /**
     * Writes an issued coupon to the secondary database through the procedure. Failures are
     * printed, not thrown, and the main data source is restored either way, so callers cannot tell
     * whether the write happened.
     */
    public void sendRegentCoupon(String vipno,String ticketno,BigDecimal Parvalue,String EndDate,String CustLst,String SendCust,String Remark){
        try {
            MultipleDataSource.setDataSourceKey("dataSource3");
            dbUtil.fx_VIPTicket_add(vipno,ticketno,Parvalue,EndDate,CustLst,SendCust,Remark);
            MultipleDataSource.setDataSourceKey("dataSource");
        }catch(Exception e){
            e.printStackTrace();
            MultipleDataSource.setDataSourceKey("dataSource");
        }
    }
    /**
     * Adds points on the secondary database with the fixed remark used by preseent. Failures are
     * printed and the main data source is restored.
     */
    public void fx_VIPPoint_add(String vipno,BigDecimal point){
        try {
            MultipleDataSource.setDataSourceKey("dataSource3");
            dbUtil.fx_VIPPoint_add(vipno, point,"营销赠送");
            MultipleDataSource.setDataSourceKey("dataSource");
        }catch(Exception e){
            e.printStackTrace();
            MultipleDataSource.setDataSourceKey("dataSource");
        }
    }

    /**
     * Carries the notice fields to a background thread, where run calls the enclosing bean's
     * wechatService. All setters should be called before start, and exceptions in run are not
     * handled here.
     */
    public class sendThread implements Runnable {
        private String vipname;
        private String mobile;
        private String context;
        private String servicetel;
        private String targeturl;
        private String wxid;
        private String key;
        private String appid;
        private String templateid;
        private String configtype;
        public void run() {
            wechatService.VipAccountChanged(vipname,mobile,context,servicetel,targeturl,wxid,key,appid,templateid,configtype);
        }
        public String getTemplateid() {
            return templateid;
        }

        public void setTemplateid(String templateid) {
            this.templateid = templateid;
        }

        public String getVipname() {
            return vipname;
        }

        public void setVipname(String vipname) {
            this.vipname = vipname;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getContext() {
            return context;
        }

        public void setContext(String context) {
            this.context = context;
        }

        public String getServicetel() {
            return servicetel;
        }

        public void setServicetel(String servicetel) {
            this.servicetel = servicetel;
        }

        public String getTargeturl() {
            return targeturl;
        }

        public void setTargeturl(String targeturl) {
            this.targeturl = targeturl;
        }

        public String getWxid() {
            return wxid;
        }

        public void setWxid(String wxid) {
            this.wxid = wxid;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getConfigtype() {
            return configtype;
        }

        public void setConfigtype(String configtype) {
            this.configtype = configtype;
        }
    }

    /**
     * Redeems a member coupon. The external store is told first, with order id 0 and the code of
     * the department named by config 30; then the local ticket is marked used (status 1) with the
     * redeeming department, guide and time. The member must exist. usedcoupon swallows its own
     * errors, so the local update and success message follow even if the external write failed.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public JsonMessage verification(WVipticket wVipticket, String employeeid, String departmentid) {
        JsonMessage jsonMessage = new JsonMessage();
        Vip vip = vipMapper.selectByPrimaryKey(wVipticket.getVipid());
        String DeptId = "";
        WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)30);
        if(wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue())){
            Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());
            if(department != null && department.getCode() != null && !"".equals(department.getCode()))
                DeptId = department.getCode();
        }
        usedcoupon(String.valueOf(wVipticket.getTicketno()),vip.getVipno(),0L,DeptId);
        Date date = new Date();
        wVipticket.setStatus((byte)1);
        wVipticket.setDepartmentid(departmentid);
        wVipticket.setUsetime(date);
        wVipticket.setGuideid(employeeid);
        iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
        jsonMessage.setCode("1");
        jsonMessage.setMessage("成功核销优惠券");
        return jsonMessage;
    }

    /**
     * Marks a coupon used on the secondary database. Errors are printed and the main data source
     * is restored.
     */
    public void usedcoupon(String ticketno,String vipno,Long EOrderID,String DeptId){
        try {
            MultipleDataSource.setDataSourceKey("dataSource3");
            dbUtil.fx_VIPTicket_used(ticketno,vipno,EOrderID,DeptId);
            MultipleDataSource.setDataSourceKey("dataSource");
        }catch(Exception e){
            e.printStackTrace();
            MultipleDataSource.setDataSourceKey("dataSource");
        }
    }

    /**
     * Marks local unused tickets (status 0) as used when the secondary database has the same
     * coupon with Depose=1 or a non-empty CheckID. Requires a member with a vipno. TokenCoilID is
     * compared as text with the local ticket number, and a failed query leaves the list null, so
     * nothing changes.
     */
    @Override
    public void CheckRegentCoupon(Vip vip) {
        if (vip != null) {
            if (vip != null && vip.getVipno() != null && !"".equals(vip.getVipno())) {
                WVipticketExample wVipticketExample = new WVipticketExample();
                wVipticketExample.createCriteria().andVipidEqualTo(vip.getVipid()).andStatusEqualTo((byte) 0);
                List<WVipticket> wVipticketslist = iwVipTicketService.selectByExample(wVipticketExample);
                if (wVipticketslist != null && wVipticketslist.size() > 0) {
                    List<LinkedHashMap<String, Object>> regentcouponlist = null;
                    try {
                        MultipleDataSource.setDataSourceKey("dataSource3");
                        String sql = "select * from TokenCoil where Vip='" + escapeSql(vip.getVipno()) + "' and (Depose=1 or (CheckID is not null and CheckID<>'')) ";
                        regentcouponlist = vipMapper.getRegentData(sql);
                        MultipleDataSource.setDataSourceKey("dataSource");
                    } catch (Exception e) {
                        e.printStackTrace();
                        MultipleDataSource.setDataSourceKey("dataSource");
                    }
                    for (int i = 0; regentcouponlist != null && i < regentcouponlist.size(); i++) {
                        String TokenCoilID = regentcouponlist.get(i).get("TokenCoilID").toString();
                        for (int j = 0; j < wVipticketslist.size(); j++) {
                            if (TokenCoilID.equals(wVipticketslist.get(j).getTicketno())) {
                                WVipticket wVipticket = wVipticketslist.get(j);
                                wVipticket.setStatus((byte) 1);
                                iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks a department's default guide: the first active employee whose zw is 店长, else the first
     * active employee, else "". Any exception also returns "", so callers always get a string.
     */
    public String checkDefaultGuide(String departmentid){
        try{
            EmployeeExample employeeExample = new EmployeeExample();
            employeeExample.createCriteria().andDepartmentidEqualTo(departmentid).andZwEqualTo("店长").andStopflagEqualTo(false);
            List<Employee> list = employeeMapper.selectByExample(employeeExample);
            if(list != null && list.size()>0){
                Employee employee = list.get(0);
                return employee.getEmployeeid();
            }else{
                employeeExample = new EmployeeExample();
                employeeExample.createCriteria().andDepartmentidEqualTo(departmentid).andStopflagEqualTo(false);
                list = employeeMapper.selectByExample(employeeExample);
                if(list != null && list.size()>0){
                    Employee employee = list.get(0);
                    return employee.getEmployeeid();
                }else{
                    return "";
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }
}
