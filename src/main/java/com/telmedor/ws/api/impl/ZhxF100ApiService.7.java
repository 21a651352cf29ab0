package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWGuideService;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sends member changes to an external member system as a form POST with three fields: accesstoken,
 * apicode and a URL-encoded JSON data object. The endpoint comes from urlsup and the token from
 * the password field of WInterfaceout.
 */
@Service("ZhxF100ApiService")
public class ZhxF100ApiService implements IZhxF100ApiService {
    @Autowired
    IEmployeeService iEmployeeService;
    @Autowired
    IBaseService iBaseService;
    @Autowired
    IWGuideService iwGuideService;
    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    VipMapper vipMapper;

    /**
     * 积分调整外部接口
     *
     * @param wInterfaceout 接口参数配置
     * @param vip           会员
     */
    @Override
    public JSONObject ChangeVipPoint(WInterfaceout wInterfaceout, Vip vip, BigDecimal point, String memo, String orderid) {
        // On any exception the error is written to SysLog and an empty JSONObject is returned.
        // Callers must treat an empty result as failure.
        JSONObject jsonObject = new JSONObject();
        try {
            // Runs before the request is built. If it throws, no points request is sent.
            checkVIPAndAdd(wInterfaceout, vip);

            String dataStr = "";
            // The remote side identifies the member by mobile phone, not by the local VIP code.
            dataStr += "\"vipcode\":\"" + escapeJson(vip.getMobilephone()) + "\",";
            dataStr += "\"orderid\":\"" + escapeJson(orderid) + "\",";
            // BigDecimal.toString is used as is, so a value like 1E+3 is sent in exponent form,
            // and a null amount is sent as "null".
            dataStr += "\"centum\":\"" + point + "\",";
            dataStr += "\"comment\":\"" + escapeJson(memo) + "\"";

            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.vipcentum.edit.centum";

            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            // Only the JSON data is URL-encoded, in UTF-8, so its braces, quotes and Chinese text
            // survive form encoding.
            paramStr += "&data=" + URLEncoder.encode("{" + dataStr + "}", "UTF-8");

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员积分调整异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * 金额调整
     *
     * @param amount  //储值
     * @param bounty  //赠金
     */
    @Override
    public JSONObject ChangeVipAmount(WInterfaceout wInterfaceout, Vip vip, BigDecimal amount, BigDecimal bounty, String deptcode,
                                      String orderid) {
        JSONObject jsonObject = new JSONObject();
        try {
            checkVIPAndAdd(wInterfaceout, vip);

            Date date = new Date();
            String dataStr = "";
            dataStr += "\"vipcode\":\"" + escapeJson(vip.getMobilephone()) + "\",";
            // Only an empty orderid is replaced by the current epoch milliseconds; a null orderid
            // still becomes "null".
            dataStr += "\"orderid\":\"" + escapeJson("".equals(orderid) ? date.getTime() : orderid) + "\",";
            dataStr += "\"depotid\":\"" + escapeJson(deptcode) + "\",";
            dataStr += "\"balance\":\"" + amount + "\",";
            dataStr += "\"waysums\":\"" + bounty + "\"";

            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.vipbalance.add.balance";

            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data=" + URLEncoder.encode("{" + dataStr + "}", "UTF-8");

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员储值调整异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * Same request as ChangeVipAmount, but the order id is always the current epoch milliseconds,
     * so each call is sent as a new order.
     */
    @Override
    public JSONObject ChangeVipCashcard(WInterfaceout wInterfaceout, Vip vip, BigDecimal amount, BigDecimal bounty, String cashdepot) {
        JSONObject jsonObject = new JSONObject();
        try {
            checkVIPAndAdd(wInterfaceout, vip);

            Date date = new Date();
            String dataStr = "";
            dataStr += "\"vipcode\":\"" + escapeJson(vip.getMobilephone()) + "\",";
            dataStr += "\"orderid\":\"" + date.getTime() + "\",";
            dataStr += "\"depotid\":\"" + escapeJson(cashdepot) + "\",";
            dataStr += "\"balance\":\"" + amount + "\",";
            dataStr += "\"waysums\":\"" + bounty + "\"";

            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.vipbalance.add.balance";

            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data=" + URLEncoder.encode("{" + dataStr + "}", "UTF-8");

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员储值调整异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * 通过手机号码查询会员信息
     *
     * @param wInterfaceout 接口参数配置
     */
    @Override
    public JSONObject getvipinfo(WInterfaceout wInterfaceout, String mobilephone) {
        JSONObject jsonObject = new JSONObject();
        try {
            String paramStr = "accesstoken=" + wInterfaceout.getPassword();
            paramStr += "&apicode=vset.vip.get.vipsingle";
            paramStr += "&data=";
            // The phone number is sent in the vipcode field because that is the key this lookup
            // uses.
            paramStr += URLEncoder.encode("{\"vipcode\":\"" + escapeJson(mobilephone) + "\"}", "UTF-8");

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员信息获取异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * 添加会员
     */
    @Override
    public JSONObject addVip(WInterfaceout wInterfaceout, Vip vip) {
        JSONObject jsonObject = new JSONObject();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String birthday = "";
            if (vip.getBirthday() != null) {
                birthday = sdf.format(vip.getBirthday());
            }

            String guidecode = "";
            // A missing department makes department.getCode() below throw. The error is then
            // logged, and no member is created.
            Department department = (Department) iBaseService.selectByPrimaryKey(vip.getDepartmentid(), DepartmentMapper.class, "selectByPrimaryKey");
            if (vip.getBelongguide() != null && !"".equals(vip.getBelongguide())) {
                Employee employee = iEmployeeService.selectByPrimaryKey(vip.getBelongguide());
                if (employee != null) {
                    guidecode = employee.getCode();
                }
            }

            // The fallback uses the department id held in config item 30, not the VIP's own
            // department. It takes an active employee whose zw is 店长, or failing that any active
            // employee there.
            if (guidecode == null || "".equals(guidecode)) {
                //指定所属导购员为店铺店长
                WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
                if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())) {
                    EmployeeExample employeeExample = new EmployeeExample();
                    employeeExample.createCriteria()
                            .andDepartmentidEqualTo(wConfig.getItemvalue().trim())
                            .andZwEqualTo("店长").andStopflagEqualTo(false);
                    List<Employee> list = iEmployeeService.selectByExample(employeeExample);
                    if (list != null && list.size() > 0) {
                        guidecode = list.get(0).getCode();
                    } else {
                        employeeExample = new EmployeeExample();
                        employeeExample.createCriteria()
                                .andDepartmentidEqualTo(wConfig.getItemvalue().trim())
                                .andStopflagEqualTo(false);
                        list = iEmployeeService.selectByExample(employeeExample);
                        if (list != null && list.size() > 0) {
                            guidecode = list.get(0).getCode();
                        }
                    }
                }
            }

            String expvip_code = "";
            if (vip.getRecommendercode() != null && !"".equals(vip.getRecommendercode())) {
                VipExample vipExample = new VipExample();
                vipExample.createCriteria().andCodeEqualTo(vip.getRecommendercode());
                List<Vip> viplist = vipMapper.selectByExample(vipExample);
                // The recommender's local code is translated to their mobile phone, the key the
                // remote side uses; the first match wins.
                if (viplist.size() > 0) {
                    expvip_code = viplist.get(0).getMobilephone();
                }
            }

            String dataStr = "";
            // A null or blank name falls back to the mobile phone. If clearExText leaves nothing,
            // a fixed placeholder name is sent so vipname is never empty.
            String vipname = vip.getVip() == null ? vip.getMobilephone() : "".equals(vip.getVip().trim()) ? vip.getMobilephone() : vip.getVip();
            vipname = clearExText(vipname);
            vipname = "".equals(vipname) ? "特殊字符" : vipname;
            dataStr += "\"mobtel\":\"" + escapeJson(vip.getMobilephone()) + "\",";
            // A null or blank VIP code also falls back to the mobile phone.
            dataStr += "\"Vipcode\":\"" + escapeJson(vip.getCode() == null ? vip.getMobilephone() : "".equals(vip.getCode().trim()) ? vip.getMobilephone() : vip.getCode()) + "\",";
            dataStr += "\"vipname\":\"" + escapeJson(vipname) + "\",";
            dataStr += "\"viptypeid\":\"" + escapeJson(vip.getViptypeid()) + "\",";
            // vipbirth is left out entirely when there is no birthday, rather than sent empty.
            if (birthday != null && !"".equals(birthday.trim())) {
                dataStr += "\"vipbirth\":\"" + escapeJson(birthday) + "\",";
            }
            dataStr += "\"depotid\":\"" + escapeJson(department.getCode()) + "\",";
            dataStr += "\"vipemail\":\"" + escapeJson(vip.getEmail() == null ? "" : vip.getEmail()) + "\",";
            dataStr += "\"country\":\"" + escapeJson(vip.getProvince() == null ? "" : vip.getProvince()) + "\",";
            dataStr += "\"city\":\"" + escapeJson(vip.getCity() == null ? "" : vip.getCity()) + "\",";
            dataStr += "\"vipadd\":\"" + escapeJson(vip.getAddress() == null ? "" : vip.getAddress()) + "\",";
            dataStr += "\"employeeid\":\"" + escapeJson(guidecode) + "\",";
            dataStr += "\"expvip_code\":\"" + escapeJson(expvip_code) + "\",";
            dataStr += "\"st_idencard\":\"" + escapeJson(vip.getIdno() == null ? "" : vip.getIdno()) + "\",";
            dataStr += "\"st_sex\":\"" + escapeJson(vip.getSex()) + "\",";
            dataStr += "\"st_weixin\":\"" + escapeJson(vip.getWxid() == null ? "" : vip.getWxid()) + "\",";
            dataStr += "\"st_lx_qq\":\"\",";
            dataStr += "\"st_profession\":\"\",";
            dataStr += "\"st_lx_email\":\"" + escapeJson(vip.getEmail() == null ? "" : vip.getEmail()) + "\",";
            dataStr += "\"st_idencard\":\"" + escapeJson(vip.getIdno() == null ? "" : vip.getIdno()) + "\",";
            dataStr += "\"st_address\":\"" + escapeJson(vip.getAddress() == null ? "" : vip.getAddress()) + "\",";
            dataStr += "\"comment\":\"" + escapeJson(vip.getMemo() == null ? "" : vip.getMemo()) + "\"";
            String accessToken = wInterfaceout.getPassword();
            String apiCode = "vset.vip.add.vipadd";

            String paramStr = "accesstoken=" + accessToken;
            paramStr += "&apicode=" + apiCode;
            paramStr += "&data=" + URLEncoder.encode("{" + dataStr + "}", "UTF-8");

            String posturl = wInterfaceout.getUrlsup();
            jsonObject = httpRequest(posturl, "POST", paramStr);
        } catch (Exception e) {
            e.printStackTrace();
            SysLog sysLog = new SysLog();
            sysLog.setMemo("F100api会员新增异常：" + e.getMessage());
            sysLog.setModelname("");
            sysLog.setTime(new Date());
            iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
        }
        return jsonObject;
    }

    /**
     * 查询会员信息并更新本地会员
     *
     * @param wInterfaceout 接口参数配置
     * @param vip           会员
     */
    @Override
    public void updateVip(WInterfaceout wInterfaceout, Vip vip) {

        try {
            // getvipinfo does not throw and returns an empty object on failure, hence the isEmpty
            // check.
            JSONObject jsonObject = getvipinfo(wInterfaceout, vip.getMobilephone());
            if (jsonObject != null && !jsonObject.isEmpty()) {
                // json-lib throws when the key is missing. A reply without Success therefore lands
                // in the outer catch, and the local VIP is left unchanged.
                boolean success = jsonObject.getBoolean("Success");
                if (success) {
                    JSONObject jObject = JSONObject.fromObject(jsonObject.get("Data"));
                    if (jObject != null && !jObject.isEmpty()) {

                        // json-lib turns a JSON null into the text "null", so each field maps that
                        // text to "" (or to "0" for the two money fields). A field missing from
                        // Data throws instead and aborts the whole update.
                        String zhx_vipname = jObject.getString("vipname") == null ? ""
                                : "null".equals(jObject.getString("vipname").trim().toLowerCase()) ? "" : jObject.getString("vipname");
                        String zhx_vipcode = jObject.getString("vipcode") == null ? ""
                                : "null".equals(jObject.getString("vipcode").trim().toLowerCase()) ? "" : jObject.getString("vipcode");
                        String zhx_viptypeid = jObject.getString("viptypeid") == null ? ""
                                : "null".equals(jObject.getString("viptypeid").trim().toLowerCase()) ? "" : jObject.getString("viptypeid");
                        String zhx_vipsex = jObject.getString("vipsex") == null ? ""
                                : "null".equals(jObject.getString("vipsex").trim().toLowerCase()) ? "" : jObject.getString("vipsex");
                        String zhx_vipbirth = jObject.getString("vipbirth") == null ? ""
                                : "null".equals(jObject.getString("vipbirth").trim().toLowerCase()) ? "" : jObject.getString("vipbirth");

                        String zhx_depotid = jObject.getString("depotid") == null ? ""
                                : "null".equals(jObject.getString("depotid").trim().toLowerCase()) ? "" : jObject.getString("depotid");
                        String zhx_vipemail = jObject.getString("vipemail") == null ? ""
                                : "null".equals(jObject.getString("vipemail").trim().toLowerCase()) ? "" : jObject.getString("vipemail");
                        String zhx_country = jObject.getString("country") == null ? ""
                                : "null".equals(jObject.getString("country").trim().toLowerCase()) ? "" : jObject.getString("country");
                        String zhx_city = jObject.getString("city") == null ? ""
                                : "null".equals(jObject.getString("city").trim().toLowerCase()) ? "" : jObject.getString("city");
                        String zhx_vipadd = jObject.getString("vipadd") == null ? ""
                                : "null".equals(jObject.getString("vipadd").trim().toLowerCase()) ? "" : jObject.getString("vipadd");
                        String zhx_vipcentum = jObject.getString("vipcentum") == null ? ""
                                : "null".equals(jObject.getString("vipcentum").trim().toLowerCase()) ? "" : jObject.getString("vipcentum");
                        String zhx_vip_balance = jObject.getString("vip_balance") == null ? "0"
                                : "null".equals(jObject.getString("vip_balance").trim().toLowerCase()) ? "0" : jObject.getString("vip_balance");

                        String zhx_vip_waysums = jObject.getString("vip_waysums") == null ? "0"
                                : "null".equals(jObject.getString("vip_waysums").trim().toLowerCase()) ? "0" : jObject.getString("vip_waysums");
                        //储值+赠金
                        BigDecimal vip_balance = new BigDecimal(zhx_vip_balance);
                        BigDecimal vip_waysums = new BigDecimal(zhx_vip_waysums);
                        String zhx_vipsums = vip_balance.add(vip_waysums).toString();

                        String zhx_crdate = jObject.getString("crdate") == null ? ""
                                : "null".equals(jObject.getString("crdate").trim().toLowerCase()) ? "" : jObject.getString("crdate");
                        String tz_id = jObject.getString("tz_id") == null ? ""
                                : "null".equals(jObject.getString("tz_id").trim().toLowerCase()) ? "" : jObject.getString("tz_id");

                        String tz_name = jObject.getString("tz_name") == null ? ""
                                : "null".equals(jObject.getString("tz_name").trim().toLowerCase()) ? "" : jObject.getString("tz_name");


                        //先判断有无该卡类型
                        Viptype thisViptype = (Viptype) iBaseService.selectByPrimaryKey(zhx_viptypeid.trim(), ViptypeMapper.class, "selectByPrimaryKey");
                        if (thisViptype != null) {
                            vip.setViptypeid(zhx_viptypeid);
                        } else {
                            VipCardType();  //更新卡类型  再次赋值一次

                            vip.setViptypeid(zhx_viptypeid);
                        }

                        vip.setCode(zhx_vipcode);
                        vip.setVip(zhx_vipname);

                        vip.setSex(zhx_vipsex);
                        if (zhx_vipbirth != null && !"".equals(zhx_vipbirth.trim())
                                && !"null".equals(zhx_vipbirth.trim().toLowerCase())
                                && !"undefined".equals(zhx_vipbirth.trim().toLowerCase())) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                // SimpleDateFormat is lenient by default, so "2020-13-01" rolls
                                // over to 2021-01-01. Text after the date, such as a time, is
                                // ignored. A parse failure keeps the old birthday.
                                vip.setBirthday(sdf.parse(zhx_vipbirth));
                            } catch (Exception e) {

                            }
                        }

                        if (zhx_crdate != null && !"".equals(zhx_crdate.trim())
                                && !"null".equals(zhx_crdate.trim().toLowerCase())
                                && !"undefined".equals(zhx_crdate.trim().toLowerCase())) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                // Same rules as the birthday: only the date part of crdate is
                                // kept, and an unparseable value keeps the old begin date.
                                vip.setBegindate(sdf.parse(zhx_crdate));
                            } catch (Exception e) {

                            }
                        }

                        //先找部门 如果没有 更新部门信息
                        DepartmentExample departmentExample = new DepartmentExample();

                        // Department is matched by code, not id. If nothing matches, DepotInfo()
                        // runs and the query is repeated once. If it still fails, departmentid
                        // keeps its old value.
                        departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
                        List<Department> departmentslist = iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");
                        if (departmentslist != null && departmentslist.size() > 0) {
                            vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
                        } else {
                            DepotInfo();  //更新部门信息  再次赋值一次

                            departmentExample = new DepartmentExample();
                            departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
                            departmentslist = iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");

                            if (departmentslist != null && departmentslist.size() > 0) {
                                vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
                            }
                        }


                        //vipemail
                        if (zhx_vipemail == null || "".equals(zhx_vipemail) || "null".equals(zhx_vipemail.toLowerCase()) || "undefined".equals(zhx_vipemail.toLowerCase())) {
                            zhx_vipemail = "";
                        }
                        vip.setEmail(zhx_vipemail.trim());

                        //country
                        if (zhx_country == null || "".equals(zhx_country) || "null".equals(zhx_country.toLowerCase()) || "undefined".equals(zhx_country.toLowerCase())) {
                            zhx_country = "";
                        }
                        vip.setProvince(zhx_country.trim());//(省)国
                        //地市 city
                        if (zhx_city == null || "".equals(zhx_city) || "null".equals(zhx_city.toLowerCase()) || "undefined".equals(zhx_city.toLowerCase())) {
                            zhx_city = "";
                        }
                        vip.setCity(zhx_city.trim());
                        //地址 vipadd
                        if (zhx_vipadd == null || "".equals(zhx_vipadd) || "null".equals(zhx_vipadd.toLowerCase()) || "undefined".equals(zhx_vipadd.toLowerCase())) {
                            zhx_vipadd = "";
                        }
                        // Unlike the fields above, the address is stored untrimmed.
                        vip.setAddress(zhx_vipadd);
                        //会员可用积分
                        if (zhx_vipcentum == null || "".equals(zhx_vipcentum.trim()) || "null".equals(zhx_vipcentum.trim().toLowerCase())
                                || "undefined".equals(zhx_vipcentum.trim().toLowerCase())) {
                            zhx_vipcentum = "0";
                        }
                        //会员商城储值金额
                        if (zhx_vipsums == null || "".equals(zhx_vipsums)
                                || "null".equals(zhx_vipsums.trim().toLowerCase())
                                || "undefined".equals(zhx_vipsums.trim().toLowerCase())) {
                            zhx_vipsums = "0";
                        }

                        // Throws on a non-numeric points value, which skips the whole update,
                        // including the guide binding below.
                        vip.setUsablepoint(new BigDecimal(zhx_vipcentum.trim()));
                        vip.setUsabledepositamount(new BigDecimal(zhx_vipsums.trim()));

                        // A guide is bound only when the remote side names one and the VIP has
                        // none locally, so an existing local guide is never replaced.
                        if (tz_id != null && !"".equals(tz_id.trim())
                                && (vip.getBelongguide() == null || "".equals(vip.getBelongguide().trim()))) {

                            EmployeeExample employeeExample = new EmployeeExample();
                            employeeExample.createCriteria()
                                    .andCodeEqualTo(tz_id.trim());
                            List<Employee> employeesList = iEmployeeService.selectByExample(employeeExample);

                            if (employeesList != null && employeesList.size() > 0) {

                                Employee employee = employeesList.get(0);
                                // Employees are matched by code, and the first match wins. If no
                                // employee matches, neither belongguide nor a WGuide row is
                                // written.
                                vip.setBelongguide(employee.getEmployeeid());

                                // The binding is created as the default guide (isdefault 1) with
                                // pass 0 and no chat date yet.
                                WGuide defaultGuide = new WGuide();
                                defaultGuide.setEmployeeid(employee.getEmployeeid());
                                defaultGuide.setVipid(vip.getVipid());
                                defaultGuide.setCreated(new Date());
                                defaultGuide.setLastchatdate(null);
                                defaultGuide.setIsdefault((byte)1);
                                defaultGuide.setPass((byte)0);
                                iwGuideService.insertSelective(defaultGuide);
                            }
                        }

                        // Reached only after every field above was read and parsed without an
                        // exception.
                        iBaseService.updateByPrimaryKeySelective(vip, VipMapper.class, "updateByPrimaryKeySelective");
                    }
                }
            }
        } catch (Exception e) {
            // Failures here are only printed and not written to SysLog. The caller gets no signal
            // that the update did not happen.
            e.printStackTrace();
        }
    }

    private static String escapeJson(Object value) {
        // A null argument becomes the four letters null. A null orderid, for example, is sent as
        // "orderid":"null", not as an empty string.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
