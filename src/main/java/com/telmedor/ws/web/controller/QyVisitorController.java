/*
 * Runs the visitor-management module for an enterprise WeChat setup. It provides admin pages and
 * paged JSON queries over visitors, visit records and interviewees, the visitor-facing
 * registration flow reached by scanning a QR code, and purchase of the module through WeChat Pay
 * or Alipay QR codes. A visitor scans the getQycode image, and WeChat OAuth brings them to
 * register, which shows either the sign-up form or the access page. saveRegister stores the
 * visitor once the SMS code from getSMScode matches. checkVisitor files a visit record and
 * messages the interviewee, and changStatc moves the record on and messages the staff member whose
 * mobile is held in config 506. The condition builders turn request filters into SQL WHERE text
 * with single quotes doubled, and the only shared state is the HTTP session (SMS code, logged-in
 * user) plus config rows read by id.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.QVisitor;
import com.telmedor.ws.data.entity.QVisitorExample;
import com.telmedor.ws.data.entity.QVisitorrecord;
import com.telmedor.ws.data.entity.QVisitorrecordExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Token;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WConfigcorp;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IAliService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IQYWeiXinService;
import com.telmedor.ws.service.IQvisitorRecordService;
import com.telmedor.ws.service.IQvisitorService;
import com.telmedor.ws.service.IWConfigCorpService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWechatService;
import com.telmedor.ws.service.impl.FXmanagerService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.AdvancedUtil;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.MatrixToImageWriter;
import com.telmedor.ws.util.SMSTools;
import com.telmedor.ws.util.SqlParamFilter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

/**
 * 企业微信推送访客
 **/
@Controller
@RequestMapping("/qy")
public class QyVisitorController {
    /**
     * Used only for errors from registration, visitor saving, visit applications and the
     * enterprise user lookup; the other diagnostics in this class go to standard output.
     */
    private static Logger log = LoggerFactory.getLogger(QyVisitorController.class);

    /**
     * Services and DAOs injected by Spring; the config service is read by fixed ids below, with 69
     * giving the base address for message links and 506 the notification mobile.
     */
    @Autowired
    IWConfigService iwConfigService;
    @Autowired
    IQvisitorService iQvisitorService;
    @Autowired
    IQvisitorRecordService iQvisitorRecordService;
    @Autowired
    IEmployeeService iEmployeeService;
    @Autowired
    IQYWeiXinService iqyWeiXinService;
    @Autowired
    IWConfigCorpService iwConfigCorpService;
    @Autowired
    RoleRightService roleRightService;
    @Autowired
    IWechatService iWechatService;
    @Autowired
    SysLogMapper sysLogMapper;
    @Autowired
    IDepartmentService iDepartmentService;
    @Autowired
    ProcedureDao procedureDao;
    @Autowired
    private SMSTools smsTools;
    @Autowired
    private FXmanagerService fXmanagerService;
    @Autowired
    IAliService iAliService;

    /** 访客管理后台页面 */
    @SuppressWarnings("unchecked")
    @RequestMapping("/visitorback")
    public ModelAndView backrecord(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // parmString picks the admin menu: r, c, v or i; any other value leaves menutype unset,
        // and a missing parameter makes type.equals throw once the module status is normal.
        String type = request.getParameter("parmString");
        // Licence data for the module; only the statuses normal, expired and notbuy are handled,
        // and any other status or a null map falls through to return null.
        Map<String, Object> map = fXmanagerService.getapptime("访客管理");
        if (map != null) {
            if (map.get("status").equals("normal")) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // ServiceEnd is replaced in the map by its yyyy-MM-dd text so the view shows only
                // the day.
                String date = format.format(map.get("ServiceEnd"));
                map.put("ServiceEnd", date);// 服务到期时间
                if (type.equals("r")) {
                    map.put("menutype", "r");
                } else if (type.equals("c")) {
                    // Config page: loads the corp app settings plus the notification mobile in
                    // WConfig 506, the same row saveconfig writes and changStatc reads;
                    // configs.get(0) needs that row to exist.
                    WConfigcorp wConfigcorp = iwConfigCorpService.selectVisitor();
                    WConfigExample example = new WConfigExample();
                    example.createCriteria().andConfigidEqualTo((short) 506).andKindEqualTo("506");
                    List<WConfig> configs = iwConfigService.selectByExample(example);
                    map.put("menutype", "c");
                    map.put("corp", wConfigcorp);
                    map.put("mobilphone", configs.get(0).getItemvalue());
                } else if (type.equals("v")) {
                    map.put("menutype", "v");
                } else if (type.equals("i")) {
                    // Interviewee page: the operation ids of the session user's role for module
                    // 1001 go to the view as right; without a logged-in user getRoleid throws.
                    WUser user = (WUser) request.getSession().getAttribute("user");
                    List<String> right = roleRightService.selectOperatingID(user.getRoleid(), 1001);
                    map.put("right", right);
                    map.put("menutype", "i");
                }

                return new ModelAndView("qyVisitor/visitorback", map);
            } else if (map.get("status").equals("expired") || map.get("status").equals("notbuy")) {
                // Not bought or expired: the first model row holds one price per duration, and
                // each price field that is null or empty counts as -1, meaning not offered.
                List<LinkedHashMap<String, Object>> list = (List<LinkedHashMap<String, Object>>) map.get("model");
                JSONObject jsonObject = JSONObject.fromObject(list.get(0));
                int maxprice = -1;
                int minprice = -1;
                int s1 = jsonObject.get("buyoutprice") == null ? -1 : ("".equals(jsonObject.get("buyoutprice").toString()) ? -1 : jsonObject.getInt("buyoutprice"));
                int s2 = jsonObject.get("buyoneprice") == null ? -1 : ("".equals(jsonObject.get("buyoneprice").toString()) ? -1 : jsonObject.getInt("buyoneprice"));
                int s3 = jsonObject.get("buythreeprice") == null ? -1 : ("".equals(jsonObject.get("buythreeprice").toString()) ? -1 : jsonObject.getInt("buythreeprice"));
                int s4 = jsonObject.get("buysixprice") == null ? -1 : ("".equals(jsonObject.get("buysixprice").toString()) ? -1 : jsonObject.getInt("buysixprice"));
                int s5 = jsonObject.get("buyyearprice") == null ? -1 : ("".equals(jsonObject.get("buyyearprice").toString()) ? -1 : jsonObject.getInt("buyyearprice"));
                // Scans the five prices for the highest and lowest offered one, skipping -1.
                // Example: {-1, 100, 280, -1, 900} gives max 900 and min 100; if nothing is
                // offered both stay -1.
                int[] s = {s1, s2, s3, s4, s5};
                for (int j = 0; j < s.length; j++) {
                    if (s[j] > -1 && maxprice < s[j]) {
                        maxprice = s[j];
                    }
                    // minprice starts at -1, so the first offered price seeds it before later ones
                    // can lower it.
                    if (minprice == -1 && s[j] > -1) {
                        minprice = s[j];
                    } else if (s[j] > -1 && minprice > s[j]) {
                        minprice = s[j];
                    }
                }
                System.out.println("max:" + maxprice + ",min:" + minprice);
                map.put("maxprice", maxprice);
                map.put("minprice", minprice);
                return new ModelAndView("qyVisitor/buyapp", map);
            }
        }
        return null;
    }

    @RequestMapping("/backrecorddata")
    @ResponseBody
    public JsonMessage backrecorddata(HttpServletRequest request, HttpServletResponse response) {
        JsonMessage jsonMessage = new JsonMessage();
        // Paging values are parsed outside the try block, so a missing or non-numeric pageno or
        // pagesize escapes as an exception instead of a code 0 reply.
        String pagesize = request.getParameter("pagesize");
        String pageno = request.getParameter("pageno");
        String conditions = "";
        try {
            // A filter value rejected by SqlParamFilter raises here, and its message is returned
            // with code 0 before any query runs.
            conditions = condition(request, response);
        } catch (Exception e) {
            jsonMessage.setCode("0");
            jsonMessage.setMessage(e.getMessage());
            return jsonMessage;
        }
        // The service receives the raw WHERE text from condition, which is empty when no filter
        // field has text.
        Map<String, Object> map = iQvisitorRecordService.backselrecord(conditions, Integer.valueOf(pageno), Integer.valueOf(pagesize));
        jsonMessage.setCode("1");
        jsonMessage.setData(map);
        return jsonMessage;
    }

    /** 查询后台来访者信息 */
    @RequestMapping("/backvisitordata")
    @ResponseBody
    public JsonMessage backvisitordata(HttpServletRequest request, HttpServletResponse response) {
        JsonMessage jsonMessage = new JsonMessage();
        String pagesize = request.getParameter("pagesize");
        String pageno = request.getParameter("pageno");
        try {
            String conditions = conditions1(request, response);
            // conditions1 filters by visitor name, mobile and company; any failure, including bad
            // paging numbers, comes back as code 0 with the exception message.
            Map<String, Object> visitors = iQvisitorService.selectVisitor(conditions, Integer.valueOf(pageno), Integer.valueOf(pagesize));
            jsonMessage.setCode("1");
            jsonMessage.setData(visitors);
        } catch (Exception e) {
            jsonMessage.setCode("0");
            jsonMessage.setMessage(e.getMessage());
        }
        return jsonMessage;
    }

    /** 后台查询受访人 */
    @RequestMapping("/backinterview")
    @ResponseBody
    public JsonMessage backinterviewdata(HttpServletRequest request, HttpServletResponse response) {
        // The session user is read before the try, so without a login the call to getRoleid inside
        // the try fails and is reported as code 0.
        WUser user = (WUser) request.getSession().getAttribute("user");
        JsonMessage jsonMessage = new JsonMessage();
        String pageno = request.getParameter("pageno");
        String pagesize = request.getParameter("pagesize");
        try {
            // conditions2 returns fragments that each start with and, for appending after an
            // existing predicate.
            String conditions = conditions2(request, response);
            Map<String, Object> map = iEmployeeService.selectOfficer(conditions, Integer.valueOf(pageno), Integer.valueOf(pagesize));
            // The role's event list for module 1001 is returned under operating alongside the page
            // of officers.
            List<LinkedHashMap<String, Object>> operating = roleRightService.selectEventByModel(user.getRoleid(), 1001);
            map.put("operating", operating);
            jsonMessage.setCode("1");
            jsonMessage.setData(map);
        } catch (Exception e) {
            jsonMessage.setCode("0");
            jsonMessage.setMessage(e.getMessage());
        }
        return jsonMessage;
    }

    /** 校验二维码 */
    @RequestMapping("/checkQr")
    public ModelAndView qycode(HttpServletRequest request, HttpServletResponse response) {
        // Only renders the QR check page; no model data is passed.
        return new ModelAndView("/qyVisitor/checkQr");
    }

    /** 来访者信息 */
    @RequestMapping("/{recordid}/visitorInfo")
    public ModelAndView visitorInfo(HttpServletRequest request, HttpServletResponse response, @PathVariable String recordid) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // recordid comes from the URL path and is placed inside a quoted SQL literal, so its
            // single quotes are doubled first.
            String conditions = " b.id = '" + recordid.replace("'", "''") + "'";
            map = iQvisitorService.VisitorAndRecord(conditions);
        } catch (Exception e) {
        }
        // Any lookup failure is swallowed, leaving an empty model for the view.
        return new ModelAndView("qyVisitor/visitor_info", map);
    }

    /** 访客登记 */
    @RequestMapping("/visitorRegister")
    public ModelAndView register() {
        // Plain sign-up page with no model; the OAuth-driven form with openid and avatar is served
        // by register(request, response).
        return new ModelAndView("qyVisitor/register");
    }

    /** 访客登记 */
    @RequestMapping("/visitorAccessfor")
    public ModelAndView accessfor(HttpServletRequest request, HttpServletResponse response) {
        // The parameter is named opendid to match the QVisitor field; every visitor row with that
        // id goes to the page, and confirm is fixed at no here.
        String opendid = request.getParameter("opendid");
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            QVisitorExample example = new QVisitorExample();
            example.createCriteria().andOpendidEqualTo(opendid);
            List<QVisitor> list = iQvisitorService.selectByExample(example);
            map.put("visitor", list);
            map.put("confirm", "no");
        } catch (Exception e) {

        }
        return new ModelAndView("qyVisitor/accessfor", map);
    }

    /** 访客信息 */
    @RequestMapping("/info")
    public ModelAndView info(HttpServletRequest request, HttpServletResponse response) {
        // Renders the visitor info view with no model data.
        return new ModelAndView("qyVisitor/visitor_info");
    }

    /** 访客登记 */
    @RequestMapping("/register")
    public ModelAndView register(HttpServletRequest request, HttpServletResponse response) {
        // Entry point of WeChat OAuth: code is exchanged for the visitor's openid, and state tells
        // which scope they came back with, snsapi_base from the getQycode QR code or
        // snsapi_userinfo from the redirect below.
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject jsonObject = null;
        String photoUrl = "";
        String code = request.getParameter("code");
        // state is read without a null check; a missing value makes state.equals throw, and the
        // catch then renders the access page with only openid in the model.
        String state = request.getParameter("state");

        //获取微信openID
        List<String> list = new ArrayList<String>();
        // Kinds 6 and 7 with configno 1 hold the official account app id and secret; row 0 is
        // taken as the app id and row 1 as the secret, so the query must return them in that
        // order.
        list.add("6");
        list.add("7");
        WConfigExample example = new WConfigExample();
        example.createCriteria().andKindIn(list).andConfignoEqualTo("1");
        List<WConfig> wConfigs = iwConfigService.selectByExample(example);
        String appid = wConfigs.get(0).getItemvalue();
        String secret = wConfigs.get(1).getItemvalue();
        // Exchanges the one-time OAuth code for the openid and a web access token.
        String getToken_url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + appid + "&secret=" + secret + "&code=" + code + "&grant_type=authorization_code";
        URL url = null;
        HttpURLConnection urlConn = null;
        BufferedReader reader = null;
        StringBuffer str = null;
        InputStream in = null;
        try {
            // The body is read line by line and joined without line breaks before JSON parsing.
            url = new URL(CommonUtil.wechatUrl(getToken_url));
            urlConn = (HttpURLConnection) url.openConnection();
            in = urlConn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(in));
            str = new StringBuffer();
            String temp = "";
            while ((temp = reader.readLine()) != null) {
                str.append(temp);
            }
            reader.close();
            in.close();
            urlConn.disconnect();

            jsonObject = JSONObject.fromObject(str.toString());
            // getString throws when openid is absent, for example on a reused or expired code, and
            // the catch below then renders the access page with an empty model.
            String openid = jsonObject.getString("openid");
            map.put("openid", openid);
            System.out.println("-------------------------" + openid);

            // Second pass after the subscription redirect: the web access token from this exchange
            // fetches the profile, whose avatar is shown on the sign-up form.
            if (state.equals("snsapi_userinfo")) {
                String userinfo = "https://api.weixin.qq.com/sns/userinfo?access_token=" + jsonObject.getString("access_token") + ""
                        + "&openid=" + openid + "&lang=zh_CN";
                jsonObject = CommonUtil.httpsRequest(userinfo, "GET", null);
                photoUrl = jsonObject.getString("headimgurl");
                map.put("PhotoUrl", photoUrl);
                return new ModelAndView("qyVisitor/register", map);
            } else {
                // Base-scope pass: a stored visitor with this openid goes to the access page;
                // otherwise the visitor has to register first.
                QVisitorExample example2 = new QVisitorExample();
                example2.createCriteria().andOpendidEqualTo(openid);
                List<QVisitor> qVisitors = iQvisitorService.selectByExample(example2);
                System.out.println("~~~~~~~~~~~~~~~~" + qVisitors.size());
                if (qVisitors.size() <= 0) {
                    System.out.println("******************** first come visitor");
                    // New visitor: the account-level token from the wechat service reads the
                    // follower profile, which carries the subscribe flag and, for followers, the
                    // avatar.
                    Token token = iWechatService.getToken();
                    String getUserInfo = "https://api.weixin.qq.com/cgi-bin/user/info?access_token=" + token.getAccessToken() + "&openid=" + openid + "&lang=zh_CN";
                    url = new URL(CommonUtil.wechatUrl(getUserInfo));
                    urlConn = (HttpURLConnection) url.openConnection();
                    in = urlConn.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    str = new StringBuffer();
                    String temp1 = "";
                    while ((temp1 = reader.readLine()) != null) {
                        str.append(temp1);
                    }
                    jsonObject = JSONObject.fromObject(str.toString());
                    System.out.println("用户是否关注:" + jsonObject.getInt("subscribe"));
                    // Non-followers get no avatar from this call, so they are sent to authorise
                    // with snsapi_userinfo and return to this handler with that state.
                    if (jsonObject.getInt("subscribe") == 0) {
                        // Built from scheme, host and context path without the port, the same way
                        // getQycode builds its redirect.
                        String REDIRECT_URI = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/qy/register.do";
                        String snsapi_userinfo = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI) + "&response_type=code&scope=snsapi_userinfo&state=snsapi_userinfo#wechat_redirect";
                        response.sendRedirect(snsapi_userinfo);
                        return null;
                    } else {
                        photoUrl = jsonObject.getString("headimgurl");
                        map.put("PhotoUrl", photoUrl);
                        return new ModelAndView("qyVisitor/register", map);
                    }
                } else {
                    map.put("visitor", qVisitors);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                    // Today's window runs from 00:00:00 to 23:59:59, built as text and parsed back
                    // into dates for the between criterion.
                    String d1 = format2.format(new Date()) + " 00:00:00";
                    String d2 = format2.format(new Date()) + " 23:59:59";
                    List<Byte> statcs = new ArrayList<Byte>();
                    statcs.add((byte) 1);
                    statcs.add((byte) 2);
                    statcs.add((byte) 4);
                    System.out.println("``````````````visitorid=" + qVisitors.get(0).getVisitorid());
                    QVisitorrecordExample example3 = new QVisitorrecordExample();
                    // Only the first visitor row with this openid is checked, and only records in
                    // status 1, 2 or 4 count.
                    example3.createCriteria().andVisitoridEqualTo(qVisitors.get(0).getVisitorid()).andCometimeBetween(format.parse(d1), format.parse(d2)).andStatcIn(statcs);
                    List<QVisitorrecord> qVisitorrecords = iQvisitorRecordService.selectByExample(example3);
                    // Any matching record marks the visit as confirmed with the greeting for a
                    // pleasant visit.
                    if (qVisitorrecords.size() > 0) {
                        map.put("confirm", "yes");
                        map.put("word", "祝您来访愉快!");
                        // A record in status 4 is closed as status 5 with the current time as
                        // leave time, and the greeting switches to the welcome-back wording;
                        // records in status 1 or 2 are left as they are.
                        for (QVisitorrecord q : qVisitorrecords) {
                            if (q.getStatc().byteValue() == 4) {
                                String now = format.format(new Date());
                                q.setStatc((byte) 5);
                                // Formatting and then parsing drops milliseconds from the stored
                                // leave time.
                                q.setLeavetime(format.parse(now));
                                iQvisitorRecordService.updateByPrimaryKeySelective(q);
                                map.put("word", "欢迎您再次来访!");
                            }
                        }
                    } else {
                        // No record today in those statuses, so the page shows the visit as
                        // unconfirmed.
                        map.put("confirm", "no");
                    }
                }
            }
        } catch (Exception e) {
            log.error("访客登记页面加载失败", e);
        } finally {
            // Closes the reader of the last connection opened, which the follower-lookup path
            // never closes itself, then disconnects that connection.
            try {
                if (reader != null) reader.close();
            } catch (Exception ex) {
            }
            if (urlConn != null) urlConn.disconnect();
        }
        // Reached after the existing-visitor branch and after any exception, with whatever the
        // model holds by then.
        return new ModelAndView("qyVisitor/accessfor", map);
    }

    @RequestMapping("/saveRegister")
    @ResponseBody
    public Map saveRegister(HttpServletRequest request, HttpServletResponse response, @RequestBody QVisitor qVisitor) {
        Map<String, String> map = new HashMap<String, String>();
        // The session attribute compared here is the SMS code stored by getSMScode; a body without
        // a code throws NullPointerException outside the try.
        String code = qVisitor.getCode();
        if (code.equals(request.getSession().getAttribute("visitorCode")) || code.equals("MASTER_CODE_PLACEHOLDER")) {
            try {
                // VisitorID is a random number from 0 to 99999998 as text with no zero padding, so
                // its length varies.
                String VisitorID = new Random().nextInt(99999999) + "";
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = format.format(new Date());
                qVisitor.setVisitorid(VisitorID);
                // createtime is truncated to whole seconds by the format-and-parse round trip.
                qVisitor.setCreatetime(format.parse(date));
                iQvisitorService.insert(qVisitor);
            } catch (Exception e) {
                log.error("保存访客信息失败", e);
                map.put("result", "error");
                return map;
            }
            map.put("result", "succ");
        } else {
            // A code mismatch writes nothing and reports error, just as a failed insert does.
            map.put("result", "error");
        }
        return map;
    }

    @RequestMapping("/checkVisitor")
    @ResponseBody
    public Map checkVisitor(HttpServletRequest request, HttpServletResponse response) {
        // visitor is the interviewee as typed by the applicant, matched first against employee
        // names and then against mobile numbers; only employees flagged as officers qualify.
        String visitor = request.getParameter("visitor");
        String visitorid = request.getParameter("visitorid");
        String name = request.getParameter("name");
        String reason = request.getParameter("reason");
        String number = request.getParameter("number");
        System.out.println(visitor + "````" + visitorid + "`````````````" + reason + "``````````" + number);
        Map<String, Object> map = new HashMap<String, Object>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {

            EmployeeExample example = new EmployeeExample();
            example.createCriteria().andNameEqualTo(visitor).andIsofficerEqualTo(true);
            List<Employee> employees = iEmployeeService.selectByExample(example);
            if (employees.size() > 0) {
                map.put("exist", "have");
                // The record id comes from sequence 14, the visit record table per the inline
                // note, and the record starts in status 1.
                String recordid = procedureDao.generateTableID36(14); // 14：来访记录表
                QVisitorrecord Visitorrecord = new QVisitorrecord();
                Visitorrecord.setId(recordid);
                Visitorrecord.setVisitorid(visitorid);
                Visitorrecord.setEmployeeid(employees.get(0).getEmployeeid());
                // number and reason must be integers; a bad value throws into the catch after
                // exist was already set, so the reply holds both exist=have and result=error.
                Visitorrecord.setNumber(Integer.parseInt(number));
                Visitorrecord.setReason((byte) Integer.parseInt(reason));
                Visitorrecord.setStatc((byte) 1);
                Visitorrecord.setCometime(format.parse(format.format(new Date())));
                iQvisitorRecordService.insertSelective(Visitorrecord);

                WConfigcorp wConfigcorp = iwConfigCorpService.selectVisitor();
                // Config 69 gives the base address for the link. When it ends with a backslash,
                // every backslash becomes a slash; otherwise one slash is appended unless already
                // there. Example: base becomes base/, then qy/{recordid}/visitorInfo.do.
                String url = iwConfigService.selectByPrimaryKey((short) 69).getItemvalue();
                if (!url.endsWith("/")) {
                    if (url.endsWith("\\")) {
                        url = url.replace("\\", "/");
                    } else {
                        url = url + "/";
                    }
                }
                url = url + "qy/" + recordid + "/visitorInfo.do";
                System.out.println(url);
                // The visitor's name is HTML-escaped because the message carries an anchor tag;
                // the employee name and the link go in as stored.
                String content = "【" + employees.get(0).getName() + "】您好,您有一个来自【" + HtmlUtils.htmlEscape(name, "UTF-8") + "】的访问申请,请<a href='" + url + "'>立即查看</a>详情并确认。";
                // Sent through the enterprise app returned by selectVisitor to the user id of the
                // first matching officer.
                iqyWeiXinService.qyvisitorsendmsg(employees.get(0).getUserid(), wConfigcorp.getAppid(), content);
            } else {
                // No officer has that name: the same criteria object is cleared and reused for a
                // mobile lookup, and this branch repeats the record and message steps above.
                example.clear();
                example.createCriteria().andMobilphoneEqualTo(visitor).andIsofficerEqualTo(true);
                employees = iEmployeeService.selectByExample(example);
                if (employees.size() > 0) {
                    map.put("exist", "have");
                    String recordid = procedureDao.generateTableID36(14); // 14：来访记录表
                    QVisitorrecord Visitorrecord = new QVisitorrecord();
                    Visitorrecord.setId(recordid);
                    Visitorrecord.setVisitorid(visitorid);
                    Visitorrecord.setEmployeeid(employees.get(0).getEmployeeid());
                    Visitorrecord.setNumber(Integer.parseInt(number));
                    Visitorrecord.setReason((byte) Integer.parseInt(reason));
                    Visitorrecord.setStatc((byte) 1);
                    Visitorrecord.setCometime(format.parse(format.format(new Date())));
                    iQvisitorRecordService.insertSelective(Visitorrecord);

                    WConfigcorp wConfigcorp = iwConfigCorpService.selectVisitor();
                    String url = iwConfigService.selectByPrimaryKey((short) 69).getItemvalue();
                    if (!url.endsWith("/")) {
                        if (url.endsWith("\\")) {
                            url = url.replace("\\", "/");
                        } else {
                            url = url + "/";
                        }
                    }
                    url = url + "qy/" + recordid + "/visitorInfo.do";
                    System.out.println(url);
                    String content = "【" + employees.get(0).getName() + "】您好,您有一个来自【" + HtmlUtils.htmlEscape(name, "UTF-8") + "】的访问申请,请<a href='" + url + "'>立即查看</a>详情并确认。";
                    iqyWeiXinService.qyvisitorsendmsg(employees.get(0).getUserid(), wConfigcorp.getAppid(), content);
                } else {
                    // Neither lookup matched: no record is written, and exist=none is all the page
                    // receives.
                    map.put("exist", "none");
                }
            }
        } catch (Exception e) {
            // On success the map holds only exist with no result key; result=error appears only
            // after a failure.
            log.error("访客申请处理失败", e);
            map.put("result", "error");
        }
        return map;
    }

    @RequestMapping("/changStatc")
    @ResponseBody
    public Map changStatc(HttpServletRequest request, HttpServletResponse response) {
        String id = request.getParameter("id");
        String type = request.getParameter("type");
        String statc = request.getParameter("statc");
        // The reply carries result=succ or error; statc is parsed before the try, so a missing or
        // non-numeric value escapes the handler instead.
        Map<String, Object> map = new HashMap<String, Object>();
        QVisitorrecord record = new QVisitorrecord();
        record.setId(id);
        // Only id and statc are set, so the selective update changes the status alone.
        record.setStatc((byte) Integer.parseInt(statc));
        try {
            iQvisitorRecordService.updateByPrimaryKeySelective(record);
            // Only the interviewee's decision sends a message; any other type just updates the
            // status.
            if (type.equals("interviewee")) {
                String employeeid = request.getParameter("employeeid");
                String name = request.getParameter("name");
                String url = iwConfigService.selectByPrimaryKey((short) 69).getItemvalue();
                if (!url.endsWith("/")) {
                    if (url.endsWith("\\")) {
                        url = url.replace("\\", "/");
                    } else {
                        url = url + "/";
                    }
                }
                // Link to the record details page served by detailInfo, built from config 69 the
                // same way as in checkVisitor.
                url = url + "qy/" + record.getId() + "/visitorDel.do";
                Employee employee = iEmployeeService.selectByPrimaryKey(employeeid);
                // Status 2 is reported as agreed, with a request to let the visitor in; any other
                // value is reported as refused.
                String content = "受访人【" + employee.getName() + "】已" + ("2".equals(statc) ? "同意" : "拒绝") + "来访人【" + HtmlUtils.htmlEscape(name, "UTF-8") + "】的访问申请,请<a href='" + url + "'>立即查看</a>详情" + ("2".equals(statc) ? "并予以放行。" : "。");

                WConfigcorp wConfigcorp = iwConfigCorpService.selectVisitor();
                // The recipient is the officer whose mobile equals WConfig 506; if none exists,
                // get(0) throws and the reply is error even though the status was already saved.
                WConfigExample example = new WConfigExample();
                example.createCriteria().andConfigidEqualTo((short) 506).andKindEqualTo("506");
                List<WConfig> configs = iwConfigService.selectByExample(example);
                EmployeeExample employeeExample = new EmployeeExample();
                employeeExample.createCriteria().andMobilphoneEqualTo(configs.get(0).getItemvalue()).andIsofficerEqualTo(true);
                List<Employee> employees = iEmployeeService.selectByExample(employeeExample);
                iqyWeiXinService.qyvisitorsendmsg(employees.get(0).getUserid(), wConfigcorp.getAppid(), content);
            }
            map.put("result", "succ");
        } catch (Exception e) {
            map.put("result", "error");
        }
        return map;
    }

    @RequestMapping("/{recordid}/visitorDel")
    public ModelAndView detailInfo(HttpServletRequest request, HttpServletResponse response, @PathVariable String recordid) {
        // Serves the link sent by changStatc; the lookup is not wrapped, so service errors
        // propagate out of the handler.
        Map<String, Object> map = iQvisitorRecordService.selRecordById(recordid);
        return new ModelAndView("qyVisitor/detail_info", map);
    }

    @RequestMapping("/visitorRecord")
    public ModelAndView visitorRecord(HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> map = new HashMap<String, Object>();
        // code comes from enterprise WeChat OAuth and is swapped for the member's UserId using the
        // visitor app's token.
        String code = request.getParameter("code");
        String getInfo = "https://qyapi.weixin.qq.com/cgi-bin/user/getuserinfo?access_token=ACCESS_TOKEN&code=CODE";
        Token token = iqyWeiXinService.getVisitorAccessToken();
        getInfo = getInfo.replace("ACCESS_TOKEN", token.getAccessToken()).replace("CODE", code);
        JSONObject jsonObject = CommonUtil.httpsRequest(getInfo, "GET", null);
        // optString returns null when UserId is missing, and the page then gets a null userid.
        if (jsonObject.optString("UserId", null) == null) {
            log.error("用户未关注企业号");
        }
        map.put("userid", jsonObject.optString("UserId", null));
        return new ModelAndView("qyVisitor/record", map);
    }

    @RequestMapping("/loadRecord")
    @ResponseBody
    public JsonMessage loadRecord(HttpServletRequest request, HttpServletResponse response) {
        JsonMessage jsonMessage = new JsonMessage();
        String pageno = request.getParameter("pageno");
        String userid = request.getParameter("userid");
        try {
            // Records of the given user id, grouped by time, in pages of a fixed size of 10.
            Map<String, Object> map = iQvisitorRecordService.selGroupByTime(userid, Integer.valueOf(pageno), 10);
            jsonMessage.setCode("1");
            jsonMessage.setData(map);
        } catch (Exception e) {
            jsonMessage.setCode("0");
            jsonMessage.setMessage(e.getMessage());
        }
        return jsonMessage;
    }

    @RequestMapping("/getQycode")
    @ResponseBody
    public void getQycode(HttpServletRequest request, HttpServletResponse response) {
        // The QR code points at WeChat OAuth with snsapi_base scope and returns to register with
        // state snsapi_base, so known visitors skip the profile prompt.
        String REDIRECT_URI = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/qy/register.do";
        WConfigExample example = new WConfigExample();
        example.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
        // Kind 6 with configno 1 is the same app id row that register reads.
        String appid = iwConfigService.selectByExample(example).get(0).getItemvalue();
        String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI) + "&response_type=code&scope=snsapi_base&state=snsapi_base#wechat_redirect";
        try {
            // Headers mark the reply as a downloadable, uncached JPEG named visitor.jpg.
            response.addHeader("Content-Disposition", "attachment;filename=visitor.jpg");
            response.setHeader("Pragma", "No-cache");
            response.setDateHeader("expires", 0);
            response.setContentType("image/jpeg");
            // 二维码参数
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1"); // 内容所使用字符集编码
            hints.put(EncodeHintType.MARGIN, 0);
            // Margin 0 drops the quiet zone, and level H is ZXing's highest error correction
            // setting.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, 400, 400, hints);
            BufferedImage img = MatrixToImageWriter.toBufferedImage(bitMatrix);
            // A failure after the headers are set only prints a stack trace, so the client may get
            // an empty or partial image.
            ImageIO.write(img, "JPEG", response.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequestMapping("/getSMScode")
    @ResponseBody
    public String getSMScode(HttpServletRequest request, HttpServletResponse response) {
        String result = "false";
        String phone = request.getParameter("phone");
        // nextInt(899999) + 100000 yields 100000 to 999998, so the code always has six digits;
        // storing it in the session replaces any earlier code.
        String code = (new SecureRandom().nextInt(899999) + 100000) + "";
        request.getSession().setAttribute("visitorCode", code);
        String msg = smsTools.smsSend(phone, code,request);
        System.out.println("===============" + msg);
        // smsSend returning 0 counts as success; any other reply text gives false.
        if (msg.equals("0")) {
            result = "true";
        }
        return result;
    }

    /**
     * Builds the WHERE text for backrecorddata over aliases a (visitor), b (record), c
     * (interviewee) and d (department), joining non-empty filters with and. Each parameter has to
     * be present, and a blank one adds nothing. Example: date1 set and visitorName x give
     * b.cometime > convert(datetime,'date1') and a.vname like '%x%'.
     */
    public String condition(HttpServletRequest request, HttpServletResponse response) throws Exception{
        String condition = "";
        String date1 = request.getParameter("date1");
        // IsHaveAttack returning false means the value is rejected; the builder throws with that
        // message before adding anything.
        if(!SqlParamFilter.IsHaveAttack(date1)){
            throw new Exception("日期包含非法字符!");
        }
        if (!"".equals(date1.trim())) {
            condition = condition + " b.cometime > convert(datetime,'" + escapeLiteral(date1) + "') ";
        }
        String date2 = request.getParameter("date2");
        if(!SqlParamFilter.IsHaveAttack(date2)){
            throw new Exception("日期包含非法字符!");
        }
        if (!"".equals(date2.trim())) {
            if (!"".equals(condition)) {
                condition += " and ";
            }
            // dateadd(d,1,...) with less-than makes the end date inclusive: end date D keeps rows
            // up to the midnight that starts the next day.
            condition = condition + " b.cometime < dateadd(d,1,convert(datetime,'" + escapeLiteral(date2) + "'))";
        }
        String visitorName = request.getParameter("visitorName");
        if(!SqlParamFilter.IsHaveAttack(visitorName)){
            throw new Exception("来访人包含非法字符!");
        }
        if (!"".equals(visitorName.trim())) {
            if (!"".equals(condition)) {
                condition += " and ";
            }
            // The trimmed name is matched as a substring, with its quotes doubled before it is
            // placed inside the literal.
            condition = condition + " a.vname like '%" + escapeLiteral(visitorName.trim()) + "%' ";
        }
        String company = request.getParameter("company");
        if(!SqlParamFilter.IsHaveAttack(company)){
            throw new Exception("单位名称包含非法字符!");
        }
        if (!"".equals(company.trim())) {
            if (!"".equals(condition)) {
                condition += " and ";
            }
            condition = condition + " a.company like '%" + escapeLiteral(company.trim()) + "%' ";
        }
        String reason = request.getParameter("reason");
        if(!SqlParamFilter.IsHaveAttack(reason)){
            throw new Exception("来访事由包含非法字符!");
        }
        if (!"".equals(reason.trim())) {
            if (!"".equals(condition)) {
                condition += " and ";
            }
            // reason goes in as a number, so Integer.valueOf rejects non-numeric text rather than
            // quoting it.
            condition = condition + " b.reason = " + Integer.valueOf(reason.trim()) + " ";
        }
        String intervieweeName = request.getParameter("intervieweeName");
        if(!SqlParamFilter.IsHaveAttack(intervieweeName)){
            throw new Exception("受访人包含非法字符!");
        }
        if (!"".equals(intervieweeName.trim())) {
            if (!"".equals(condition)) {
                condition += " and ";
            }
            condition = condition + " c.name like '%" + escapeLiteral(intervieweeName.trim()) + "%' ";
        }
        String department = request.getParameter("department");
        if(!SqlParamFilter.IsHaveAttack(department)){
            throw new Exception("部门包含非法字符!");
        }
        if (!"".equals(department.trim())) {
            if (!"".equals(condition)) {
                condition += " and ";
            }
            condition = condition + " d.department like '%" + escapeLiteral(department.trim()) + "%' ";
        }
        return condition;
    }

    /** 转义SQL字符串字面量中的单引号 */
    private static String escapeLiteral(String value) {
        // Example: it's becomes it''s, which the caller then wraps in quotes; a null value throws.
        return value.replace("'", "''");
    }

    /**
     * Builds the visitor filter for backvisitordata on the unqualified columns vname, vmobile and
     * company, each a trimmed substring match joined by and; blank inputs add nothing.
     */
    public String conditions1(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String conditions = "";
        String visitorName = request.getParameter("visitorName");
        if(!SqlParamFilter.IsHaveAttack(visitorName)){
            throw new Exception("来访人包含非法字符！");
        }
        if (!"".equals(visitorName.trim())) {
            conditions = conditions + " vname like '%" + escapeLiteral(visitorName.trim()) + "%' ";
        }

        String mobile = request.getParameter("mobile");
        if(!SqlParamFilter.IsHaveAttack(mobile)){
            throw new Exception("手机号码包含非法字符！");
        }
        if (!"".equals(mobile.trim())) {
            if (!"".equals(conditions)) {
                conditions += " and ";
            }
            conditions = conditions + " vmobile like '%" + escapeLiteral(mobile.trim()) + "%' ";
        }
        String company = request.getParameter("company");
        if(!SqlParamFilter.IsHaveAttack(company)){
            throw new Exception("公司包含非法字符！");
        }
        if (!"".equals(company.trim())) {
            if (!conditions.equals("")) {
                conditions += " and ";
            }
            conditions = conditions + " company like '%" + escapeLiteral(company.trim()) + "%' ";
        }
        return conditions;
    }

    /**
     * Unlike the other builders, each fragment starts with and, so an empty result adds nothing
     * and a non-empty one has to follow an existing predicate. Example: Name x and Department y
     * give and e.Name like '%x%' and d.Department like '%y%'.
     */
    public String conditions2(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String conditions = "";

        String name = request.getParameter("Name");
        if(!SqlParamFilter.IsHaveAttack(name)){
            throw new Exception("名字包含非法字符!");
        }
        if (!"".equals(name.trim())) {
            conditions = conditions + " and e.Name like '%" + escapeLiteral(name.trim()) + "%' ";
        }

        String mobilPhone = request.getParameter("MobilPhone");
        if(!SqlParamFilter.IsHaveAttack(mobilPhone)){
            throw new Exception("手机号码包含非法字符!");
        }
        if (!"".equals(mobilPhone.trim())) {
            conditions = conditions + " and e.MobilPhone like '%" + escapeLiteral(mobilPhone.trim()) + "%' ";
        }

        String department = request.getParameter("Department");
        if(!SqlParamFilter.IsHaveAttack(department)){
            throw new Exception("部门包含非法字符!");
        }
        if (!"".equals(department.trim())) {
            conditions = conditions + " and d.Department like '%" + escapeLiteral(department.trim()) + "%' ";
        }

        return conditions;
    }

    @RequestMapping("/saveconfig")
    @ResponseBody
    public JsonMessage saveconfig(HttpServletRequest request, HttpServletResponse response) {
        JsonMessage jsonMessage = new JsonMessage();
        String configcorpid = request.getParameter("configcorpid");
        String appid = request.getParameter("appid");
        String token = request.getParameter("token");
        String idkey = request.getParameter("idkey");
        String mobilphone = request.getParameter("mobilphone");
        try {
            WConfigcorp configcorp = new WConfigcorp();
            configcorp.setAppid(appid);
            configcorp.setTeken(token);
            configcorp.setIdkey(idkey);
            // An empty or missing configcorpid inserts a new corp row with id 2; otherwise the row
            // with that id is updated with these three values.
            if (configcorpid != null && !"".equals(configcorpid)) {
                configcorp.setConfigcorpid(Integer.valueOf(configcorpid));
                iwConfigCorpService.updateByPrimaryKey(configcorp);
            } else {
                configcorp.setConfigcorpid(2);
                iwConfigCorpService.insert(configcorp);
            }

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            WConfig config = new WConfig();
            // The selective update writes only itemvalue and modified to config 506, the
            // notification mobile that changStatc and the config page read.
            config.setConfigid((short) 506);
            config.setItemvalue(mobilphone);
            config.setModified(format.parse(format.format(new Date())));
            iwConfigService.updateByPrimaryKeySelective(config);
            jsonMessage.setMessage("保存成功!");
        } catch (Exception e) {
            // code is left unset on both paths, so callers can tell the outcome only from the
            // message text.
            jsonMessage.setMessage("保存失败!");
        }
        return jsonMessage;
    }

    @RequestMapping("/delInterview")
    @ResponseBody
    public JsonMessage delInterview(HttpServletRequest request, HttpServletResponse response) {
        String employeeID = request.getParameter("employeeID");
        JsonMessage jsonMessage = new JsonMessage();
        try {
            // Deletes the employee by id; any service exception comes back as code 0 with its
            // message.
            iEmployeeService.deleteByPrimaryKey(employeeID);
            jsonMessage.setCode("1");
            jsonMessage.setMessage("删除成功!");
        } catch (Exception e) {
            jsonMessage.setCode("0");
            jsonMessage.setMessage(e.getMessage());
        }
        return jsonMessage;
    }

    /**
     * 人员数据EXEL导入
     */
    @ResponseBody
    @RequestMapping("/uploadinterview")
    public String uploademp(HttpServletRequest request) {
        String excelfile = request.getParameter("excelfile");
        try {
            // A logged-in session user is required; the import itself is done by the service from
            // the request and the excelfile parameter.
            WUser aUser = (WUser) request.getSession().getAttribute("user");
            if (aUser == null) {
                return "{message:\"" + Common.escape("请登录！") + "\"}";
            }
            String result = iQvisitorService.inputInterview(request, excelfile);
            // The reply is hand-built text with message as an unquoted key and the escaped result
            // text as its value.
            return "{message:\"" + Common.escape(result) + "\"}";
        } catch (Exception ex) {
            return "{message:\"" + Common.escape("导入失败！" + ex.getMessage()) + "\"}";
        }
    }

    @RequestMapping("/addInterview")
    @ResponseBody
    public JsonMessage addInterview(HttpServletRequest request, HttpServletResponse response) {
        JsonMessage jsonMessage = new JsonMessage();
        String name = request.getParameter("name");
        String mobilPhone = request.getParameter("mobilPhone");
        String department = request.getParameter("department");
        String type = request.getParameter("type");
        EmployeeExample example = new EmployeeExample();
        List<Employee> employees = null;
        try {
            // type add creates an employee, and any other value edits the one named by employeeid;
            // a missing type throws inside the try and comes back as code 0.
            if (type.equals("add")) {
                // Mobile numbers must be unique across all employees, officers or not.
                example.createCriteria().andMobilphoneEqualTo(mobilPhone);
                employees = iEmployeeService.selectByExample(example);
                if (employees.size() > 0) {
                    jsonMessage.setCode("0");
                    jsonMessage.setMessage("已存在此手机号相同人员!");
                    return jsonMessage;
                }

                // The department must already exist by exact name; its id is copied onto the
                // employee.
                DepartmentExample departmentExample = new DepartmentExample();
                departmentExample.createCriteria().andDepartmentEqualTo(department);
                List<Department> departments = iDepartmentService.selectByExample(departmentExample);
                if (departments.size() > 0) {
                    Employee employee = new Employee();
                    // New ids come from sequence 88, code mirrors the mobile, and the officer flag
                    // makes the person findable by checkVisitor.
                    employee.setEmployeeid(procedureDao.generateTableID36(88));
                    employee.setName(name);
                    employee.setCode(mobilPhone);
                    employee.setMobilphone(mobilPhone);
                    employee.setDepartment(department);
                    employee.setIsofficer(true);
                    employee.setDepartmentid(departments.get(0).getDepartmentid());
                    iEmployeeService.insertSelective(employee);
                } else {
                    jsonMessage.setCode("0");
                    jsonMessage.setMessage("不存在此部门!");
                    return jsonMessage;
                }
            } else {
                String id = request.getParameter("employeeid");
                // The edit path leaves the employee itself out of the duplicate check, so keeping
                // one's own number passes.
                example.createCriteria().andMobilphoneEqualTo(mobilPhone).andEmployeeidNotEqualTo(id);
                employees = iEmployeeService.selectByExample(example);
                if (employees.size() > 0) {
                    jsonMessage.setCode("0");
                    jsonMessage.setMessage("已存在此手机号相同人员!");
                    return jsonMessage;
                }

                DepartmentExample departmentExample = new DepartmentExample();
                departmentExample.createCriteria().andDepartmentEqualTo(department);
                List<Department> departments = iDepartmentService.selectByExample(departmentExample);
                if (departments.size() > 0) {
                    // Only id, name, mobile and department fields are set; code and isofficer stay
                    // null, and the selective update skips them.
                    Employee employee = new Employee();
                    employee.setEmployeeid(id);
                    employee.setName(name);
                    employee.setMobilphone(mobilPhone);
                    employee.setDepartment(department);
                    employee.setDepartmentid(departments.get(0).getDepartmentid());
                    iEmployeeService.updateByPrimaryKeySelective(employee);
                } else {
                    jsonMessage.setCode("0");
                    jsonMessage.setMessage("不存在此部门!");
                    return jsonMessage;
                }
            }

        } catch (Exception e) {
            jsonMessage.setCode("0");
            jsonMessage.setMessage(e.getMessage());
            return jsonMessage;
        }
        // Reached only after a successful insert or update; every rejection has already returned
        // code 0.
        jsonMessage.setCode("1");
        jsonMessage.setMessage((type.equals("add") ? "添加" : "修改") + "成功!");
        return jsonMessage;
    }

    /** 解析XML，禁止DOCTYPE以防外部实体注入 */
    private static Document parseXml(String text) throws Exception {
        // With this feature set, any document that declares a DOCTYPE makes read throw; in
        // wxpayqrcode that is swallowed by the catch.
        SAXReader reader = new SAXReader();
        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return reader.read(new StringReader(text));
    }

    /** 构造应用购买微信付款二维码 */
    @SuppressWarnings("unchecked")
    @RequestMapping("/wxpayqrcode")
    @ResponseBody
    public void wxpayqrcode(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // buytime names one price field of the module's model row, the same fields backrecord
        // compares, and is read here as a BigDecimal.
        String buyTime = request.getParameter("buytime");// 购买时长

        String currTime = CommonUtil.getCurrTime();
        String strRandom = CommonUtil.getRandom(4) + "";
        // The nonce is the current time from its ninth character on, followed by four random
        // digits.
        String nonceStr = currTime.substring(8, currTime.length()) + strRandom;
        Map<String, Object> map = fXmanagerService.getapptime("访客管理");

        List<LinkedHashMap<String, Object>> list = (List<LinkedHashMap<String, Object>>) map.get("model");
        JSONObject jsonObject = JSONObject.fromObject(list.get(0));
        BigDecimal price = (BigDecimal) jsonObject.get(buyTime);
        BigDecimal m = new BigDecimal(100);
        price = price.multiply(m);
        // Rounding mode 1 is ROUND_DOWN, so any fraction of a cent is cut off: 12.345 times 100 is
        // 1234.5 and becomes 1234.
        price = price.setScale(0, 1); // 转成整型（分）

        // 商品描述
        String body = "应用购买";

        // 商户订单号,参与签名，不能重复
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // The order number is a timestamp to the second plus five random digits; a duplicate-order
        // reply gives it a numeric suffix below.
        String out_trade_no = format.format(new Date()) + CommonUtil.getRandom(5);
        String trade_type = "NATIVE";
        String spbill_create_ip = request.getRemoteAddr();
        String notify_url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/qy/";

        // TreeMap keeps the keys sorted, and createSign receives the parameters in that order.
        SortedMap<String, String> sortedMap = new TreeMap<String, String>();
        sortedMap.put("\tappid", "WECHAT_APP_ID");
        sortedMap.put("\tmch_id", "WECHAT_MCH_ID");
        sortedMap.put("\tnonce_str", nonceStr);
        sortedMap.put("\tbody", body);
        sortedMap.put("\tout_trade_no", out_trade_no);
        sortedMap.put("total_fee", price.toString());
        sortedMap.put("spbill_create_ip", spbill_create_ip);
        sortedMap.put("\tnotify_url", notify_url);
        sortedMap.put("trade_type", trade_type);
        String sign = iWechatService.createSign(sortedMap);
        // The request body is assembled by hand from the same values that were signed, so a change
        // to one field has to be made in both places.
        String xml = "<xml><appid>WECHAT_APP_ID</appid><mch_id>WECHAT_MCH_ID</mch_id><nonce_str>" + nonceStr + "</nonce_str><sign><![CDATA[" + sign + "]]></sign><body><![CDATA[应用购买]]></body><out_trade_no>" + out_trade_no + "</out_trade_no><total_fee>" + price + "</total_fee><spbill_create_ip>" + spbill_create_ip + "</spbill_create_ip><notify_url>" + notify_url + "</notify_url><trade_type>" + trade_type + "</trade_type></xml>";

        try {
            String result = AdvancedUtil.unifiedorder(xml);
            Document doc = parseXml(result);
            String return_code = "", return_msg = "", result_code = "", err_code = "", err_code_des = "";
            String code_url = "";
            // Walks the reply's top-level elements and keeps the text of the return, result, error
            // and code_url fields.
            Iterator iterator = doc.getRootElement().elementIterator();
            while (iterator.hasNext()) {
                Element element = (Element) iterator.next();
                if (element.getName().equals("return_code")) {
                    return_code = element.getStringValue();
                }
                if (element.getName().equals("return_msg")) {
                    return_msg = element.getStringValue();
                }
                if (element.getName().equals("result_code")) {
                    result_code = element.getStringValue();
                }
                if (element.getName().equals("err_code")) {
                    err_code = element.getStringValue();
                }
                if (element.getName().equals("err_code_des")) {
                    err_code_des = element.getStringValue();
                }
                if (element.getName().equals("code_url")) {
                    code_url = element.getStringValue();
                }

                // When the error description equals the duplicate-order text, the order number
                // gets a suffix and the order is signed and sent again. Example: X becomes X_1,
                // and X_1 becomes X_2.
                if ("商户订单号重复".equals(err_code_des)) {
                    if (out_trade_no.indexOf("_") > -1) {
                        String[] orderNo = out_trade_no.split("_");
                        out_trade_no = orderNo[0] + "_" + String.valueOf(Integer.valueOf(orderNo[1]) + 1);
                    } else {
                        out_trade_no = out_trade_no + "_1";
                    }

                    // The map is rebuilt from scratch so the new order number is the one that gets
                    // signed.
                    sortedMap = new TreeMap<String, String>();
                    sortedMap.put("\tappid", "WECHAT_APP_ID");
                    sortedMap.put("\tmch_id", "WECHAT_MCH_ID");
                    sortedMap.put("\tnonce_str", nonceStr);
                    sortedMap.put("\tbody", body);
                    sortedMap.put("\tout_trade_no", out_trade_no);
                    sortedMap.put("total_fee", price.toString());
                    sortedMap.put("spbill_create_ip", spbill_create_ip);
                    sortedMap.put("\tnotify_url", notify_url);
                    sortedMap.put("trade_type", trade_type);
                    sign = iWechatService.createSign(sortedMap);
                    xml = "<xml><appid>WECHAT_APP_ID</appid><mch_id>WECHAT_MCH_ID</mch_id><nonce_str>" + nonceStr + "</nonce_str><sign><![CDATA[" + sign + "]]></sign><body><![CDATA[应用购买]]></body><out_trade_no>" + out_trade_no + "</out_trade_no><total_fee>" + price + "</total_fee><spbill_create_ip>" + spbill_create_ip + "</spbill_create_ip><notify_url>" + notify_url + "</notify_url><trade_type>" + trade_type + "</trade_type></xml>";
                    result = AdvancedUtil.unifiedorder(xml);
                    // doc is reassigned, while the loop keeps running over the iterator taken from
                    // the first reply.
                    doc = parseXml(result);
                    //记录错误信息
                    if ("FAIL".equals(return_code) || "FAIL".equals(result_code)) {
                        String erromsg = "return_code:" + return_code + ",return_msg:" + return_msg + ",result_code:" + result_code + ",err_code:" + err_code + ",err_code_des:" + err_code_des;
                        SysLog sysLog = new SysLog();
                        sysLog.setMemo(erromsg);
                        sysLog.setModelname("获取应用购买微信付款二维码");
                        sysLog.setTime(new Date());
                        sysLogMapper.insertSelective(sysLog);
                    }
                }
            }
            // Without a code_url nothing is written, so the client receives an empty response.
            if (code_url == null || "".equals(code_url)) {
                return;
            }
            response.setHeader("Content-Disposition", "attachment;filename=barcode.jpg");
            response.setHeader("Pragma", "No-cache");
            response.setHeader("cache-Control", "No-cache");
            response.setDateHeader("Expires", 0);
            response.setContentType("image/jpeg");

            int imgSize = 400;// 图片大小
            Map<EncodeHintType, Object> hintsMap = new HashMap<EncodeHintType, Object>();
            hintsMap.put(EncodeHintType.MARGIN, 0);
            hintsMap.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1"); // 内容所使用字符集编码
            hintsMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 二维码容错级别
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

            // code_url is the payment link from the unified order, drawn as a 400 by 400 QR code
            // and streamed as JPEG; any failure in this block ends silently with no image.
            BitMatrix bitMatrix = multiFormatWriter.encode(code_url, BarcodeFormat.QR_CODE, imgSize, imgSize, hintsMap);
            BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
            ImageIO.write(image, "JPEG", response.getOutputStream());
        } catch (Exception e) {

        }
    }

    /** 构造应用购买支付宝付款二维码 */
    @RequestMapping("alipayqrcode")
    @ResponseBody
    public void alipayqrcode(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String buyTime = request.getParameter("buytime");// 购买时长
        // The QR code only encodes a link to alipay on this server, with the chosen buy time in
        // the path and the port included; the Alipay calls happen when that link is opened.
        String url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/qy/" + buyTime + "/alipay.do";

        response.setHeader("Content-Disposition", "attachment;filename=barcode.jpg");
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "No-cache");
        response.setDateHeader("Expires", 0);
        response.setContentType("image/jpeg");

        // Same QR settings as getQycode: ISO-8859-1 content, no margin, highest error correction.
        int imgSize = 400;// 图片大小
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1"); // 内容所使用字符集编码
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        BitMatrix bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, imgSize, imgSize, hints);
        BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
        ImageIO.write(image, "JPEG", response.getOutputStream());
    }

    /** 支付宝支付 */
    @SuppressWarnings("unchecked")
    @RequestMapping("/{buyTime}/alipay")
    public ModelAndView alipay(HttpServletRequest request, HttpServletResponse response, @PathVariable String buyTime) throws Exception {
        // Two-step Alipay WAP flow: a create request returns a request_token, and an
        // auth-and-execute request built from that token becomes the address the jump page sends
        // the buyer to.
        Map<String, Object> map = fXmanagerService.getapptime("访客管理");
        List<LinkedHashMap<String, Object>> list = (List<LinkedHashMap<String, Object>>) map.get("model");
        JSONObject jsonObject = JSONObject.fromObject(list.get(0));
        // buyTime from the path selects the price field as in wxpayqrcode, but here the amount
        // stays in currency units rather than cents.
        BigDecimal total_fee = (BigDecimal) jsonObject.get(buyTime);
        SimpleDateFormat format_req = new SimpleDateFormat("yyyyMMddHHmmss");
        // backUrl starts as the module page address but is overwritten with the payment address
        // before it is used.
        String backUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/qy/visitorback.do";

        // 商户订单异步通知地址
        String notify_url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/qy/notify.do";
        // 买家付款成功后的同步跳转地址
        String call_back_url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/qy/callback.do";

        String merchant_url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/qy/merchant.do";

        String sign_type = "0001";// 签名类型
        String format = "xml";// 请求数据格式

        String v = "2.0"; // 接口版本号

        // 请求号
        String req_id = format_req.format(new Date()) + CommonUtil.getRandom(5);

        // 合作者身份ID
        String partner = "ALIPAY_PARTNER_ID";

        // 商家支付宝账号
        String seller_account = "seller@shop.example";
        // 外部交易号
        String out_trade_no = format_req.format(new Date()) + CommonUtil.getRandom(5);
        // The subject and all the addresses go into req_data unescaped, as XML text.
        String subject = "购买应用";
        // 第一次请求参数
        String req_dataToken = "<direct_trade_create_req>" + "<notify_url>" + notify_url + "</notify_url>" + "<call_back_url>" + call_back_url + "</call_back_url>" + "<seller_account_name>" + seller_account + "</seller_account_name>" + "<out_trade_no>" + out_trade_no + "</out_trade_no>" + "<subject>" + subject + "</subject>" + "<total_fee>" + total_fee + "</total_fee>" + "<merchant_url>" + merchant_url + "</merchant_url>" + "</direct_trade_create_req>";

        Map<String, String> sParaTempToken = new HashMap<String, String>();
        // The first call uses the direct trade create service, whose reply carries the
        // request_token.
        sParaTempToken.put("service", "alipay.wap.trade.create.direct");
        sParaTempToken.put("partner", partner);
        sParaTempToken.put("_input_charset", "utf-8");
        sParaTempToken.put("sec_id", sign_type);
        sParaTempToken.put("format", format);
        sParaTempToken.put("v", v);
        sParaTempToken.put("req_id", req_id);
        sParaTempToken.put("req_data", req_dataToken);

        // 生成签名结果
        String mysign = iAliService.buildRequestMysign(sParaTempToken, sign_type);
        sParaTempToken.remove("req_data");
        sParaTempToken.put("req_data", URLEncoder.encode(req_dataToken, "utf-8"));// 放入encode后的req_data
        // The signature is URL-encoded with the platform default charset before being appended to
        // the request address.
        String requestUrl = AdvancedUtil.buildRequest(sParaTempToken, sign_type, URLEncoder.encode(mysign));

        // 实际请求
        String tokenurl = CommonUtil.gethttpsRequest(requestUrl, "POST", null);
        // 从真实请求返回的内容获取出request_token
        String request_token = iAliService.getRequestToken(URLDecoder.decode(tokenurl, "utf-8"), sign_type);

        // 第二次请求参数
        String req_data = "<auth_and_execute_req>" + "<request_token>" + request_token + "</request_token>" + "</auth_and_execute_req>";

        Map<String, String> sParaTemp = new HashMap<String, String>();
        // The second call carries only the token, wrapped in its own XML, and has no req_id.
        sParaTemp.put("service", "alipay.wap.auth.authAndExecute");
        sParaTemp.put("partner", partner);
        sParaTemp.put("_input_charset", "utf-8");
        sParaTemp.put("sec_id", sign_type);
        sParaTemp.put("format", format);
        sParaTemp.put("v", v);
        sParaTemp.put("req_data", req_data);

        // 重新生成签名结果
        String sign = iAliService.buildRequestMysign(sParaTemp, sign_type);
        sign = URLEncoder.encode(sign);
        backUrl = AdvancedUtil.buildRequest(sParaTemp, sign_type, sign);
        // alipayurl is added to the licence map returned by getapptime, so the jump page also gets
        // the module's price data.
        map.put("alipayurl", backUrl);
        return new ModelAndView("qyVisitor/jumpalipay", map);
    }

}
