/*
 * Serves the pages and JSON calls of the distributor (micro-shop) feature: it picks which
 * application page a session member sees, records applications, loads sales rankings and draws a
 * shop QR code. Most handlers read the logged-in Vip and the WeChat openid from the HTTP session,
 * so the handlers that use vip expect a login to have happened first. showfx and newapply instead
 * send anonymous visitors to log in. WConfig rows are read through configService on each request
 * and switch the behaviour, and distributor records are read and written through
 * iWDistributerService. The ranking endpoints return a fastjson array that callers read by
 * position.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WConfigdtl;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigDtlService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.MatrixToImageWriter;
import com.telmedor.ws.util.PagingView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * All routes sit under /fxcontroller. Spring creates one instance and shares it across requests,
 * so per-request data lives only in locals and in the session.
 */
@Controller
@RequestMapping(value = "/fxcontroller")
public class fxController {

    @Autowired
    IWConfigService configService;
    @Autowired
    IWConfigDtlService iwConfigDtlService;
    @Autowired
    IVipSevice iVipSevice;
    @Autowired
    WechatService wechatService;
    @Autowired
    WDistributerMapper wDistributerMapper;
    @Autowired
    IDepartmentService iDepartmentService;
    @Autowired
    IEshoporderService iEshoporderService;
    @Autowired
    WVisitorsMapper wVisitorsMapper;

    @Autowired
    private IWDistributerService iWDistributerService;

    /**
     * Lets a caller set the distributer service directly, replacing the one injected into the
     * field.
     */
    public void setIWDistributerService(IWDistributerService iWDistributerService) {
        this.iWDistributerService = iWDistributerService;
    }

    /**
     * Doubles each single quote so that a value can sit inside the single-quoted SQL literals in
     * the where-clause strings built below; for example a'b becomes a''b. A null input is returned
     * as null.
     */
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    //进入是否微分销店
    @RequestMapping(value = "/showfx")
    public ModelAndView showfx(HttpServletRequest request, HttpServletResponse response) throws ParseException, IOException {
        ModelAndView view = new ModelAndView();
        // Config 60 switches the distribution pages on or off: only the exact item value "1" opens
        // them. A missing row, a null value or any other value shows the not-distribution page
        // with the session openid as wxid.
        WConfig wConfig1 = configService.selectByPrimaryKey((short) 60);
        if (wConfig1 == null || wConfig1.getItemvalue() == null || !"1".equals(wConfig1.getItemvalue())) {
            String openid = (String) request.getSession().getAttribute("openid");
            view.addObject("wxid", openid);
            view.setViewName("fx/notdistribution");
        } else {
            //获取推荐vipid
            String recommendervip = request.getParameter("vipid");
            // With no member in the session, the relative path of this page is stored as backurl
            // in the session before the user is redirected to log in.
            Vip vip = (Vip) request.getSession().getAttribute("vip");
            if (vip == null) {
                String backurl = "fxcontroller/showfx.html";
                request.getSession().setAttribute("backurl", backurl);
                WConfigExample wConfigExample = new WConfigExample();
                wConfigExample.createCriteria().andKindEqualTo("61");
                List<WConfig> wConfigs = configService.selectByExample(wConfigExample);
                // With config 61 at "1", WeChat browsers are sent through WeChat OAuth with the
                // silent snsapi_base scope and come back to OAuthController.do. Other browsers go to
                // the login page.
                if (wConfigs != null && wConfigs.size() > 0 && wConfigs.get(0).getItemvalue().equals("1")) {
                    String ua = request.getHeader("user-agent");
                    if (ua != null && ua.indexOf("MicroMessenger") > -1) {//微信用户
                        WConfigExample example = new WConfigExample();
                        example.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
                        // Kind 6, number 1 must exist, because its first row is read without a
                        // size check. Its value is the appid, which is also kept in the session.
                        String appid = configService.selectByExample(example).get(0).getItemvalue();
                        request.getSession().setAttribute("appid", appid);
                        // The OAuth return address is built from scheme, host and context path
                        // without the port, and is URL-encoded before being placed in the
                        // authorize URL.
                        String oauthurl = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/OAuthController.do";
                        String autourl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri=" + URLEncoder.encode(oauthurl) +
                                "&response_type=code&scope=snsapi_base&state=autologin#wechat_redirect";
                        // sendRedirect commits the response itself, so the view returned in this
                        // branch has no name.
                        response.sendRedirect(autourl);
                    } else {
                        view.setViewName("redirect:/mall/login.html");
                    }
                } else {
                    view.setViewName("redirect:/mall/login.html");
                }

            } else {
                String vipid = vip.getVipid();
                // The distributer row keyed by the member's vipid decides the page. No row means
                // the member has not applied. Status 0 shows the submitted page, 2 shows the third
                // apply page, and 1 depends on the member's isdistribute flag.
                WDistributer wDistributer = iWDistributerService.selectByPrimaryKey(vipid);
                if (wDistributer == null) {//用户未申请
                    view.addObject("recommendervip", recommendervip);
                    String vipname = vip.getVip();
                    // Proposes a shop name: the member name, else the nickname, with the shop
                    // suffix added only when one of them is non-empty. For example, name "A" gives
                    // "A的小店"; if both are empty the value stays null or empty.
                    if (vipname == null || "".equals(vipname)) {
                        vipname = vip.getLinenickname();
                    }
                    if (vipname != null && !"".equals(vipname)) {
                        vipname = vipname + "的小店";
                    }
                    List<String> configList = new ArrayList<>();
                    configList.add("2");
                    configList.add("3");
                    // Kinds 2 and 3 are sorted by Kind ascending, so index 0 is the kind-2 value
                    // used as the logo and index 1 is the kind-3 value used as the name. Both rows
                    // must exist.
                    WConfigExample example = new WConfigExample();
                    example.createCriteria().andKindIn(configList);
                    example.setOrderByClause(" Kind ASC");
                    List<WConfig> list = configService.selectByExample(example);
                    String shoplogo = list.get(0).getItemvalue();
                    String shopname = list.get(1).getItemvalue();
                    view.addObject("shoplogo", shoplogo);
                    view.addObject("shopname", shopname);
                    view.addObject("vipname", vipname);
                    view.setViewName("fx/ApplyDistribution");
                } else if (wDistributer.getStatus() == 0) {
                    String openid = (String) request.getSession().getAttribute("openid");
                    view.addObject("wxid", openid);
                    view.setViewName("fx/distributionApply2");
                } else if (wDistributer.getStatus() == 2) {
                    String openid = (String) request.getSession().getAttribute("openid");
                    view.addObject("wxid", openid);
                    view.setViewName("fx/distributionApply3");
                } else if (wDistributer.getStatus() == 1) {
                    // For status 1 the member is reloaded from the store rather than read from the
                    // session, and its isdistribute flag is copied onto the session Vip. If the
                    // flag is set, the user goes to the sales page. Otherwise the apply page is
                    // shown again with the same data a new applicant gets.
                    Vip newVip = iVipSevice.selectByPrimaryKey(vipid);
                    if (newVip.getIsdistribute()) {
                        vip.setIsdistribute(true);
                        request.getSession().setAttribute("vip", vip);
                        view.setViewName("redirect:/fitting/vipsalesmast.do");
                    } else {
                        vip.setIsdistribute(false);
                        request.getSession().setAttribute("vip", vip);
                        view.addObject("recommendervip", recommendervip);
                        String vipname = vip.getVip();
                        if (vipname == null || "".equals(vipname)) {
                            vipname = vip.getLinenickname();
                        }
                        if (vipname != null && !"".equals(vipname)) {
                            vipname = vipname + "的小店";
                        }
                        List<String> configList = new ArrayList<>();
                        configList.add("2");
                        configList.add("3");
                        WConfigExample example = new WConfigExample();
                        example.createCriteria().andKindIn(configList);
                        example.setOrderByClause(" Kind ASC");
                        List<WConfig> list = configService.selectByExample(example);
                        String shoplogo = list.get(0).getItemvalue();
                        String shopname = list.get(1).getItemvalue();
                        view.addObject("shoplogo", shoplogo);
                        view.addObject("shopname", shopname);
                        view.addObject("vipname", vipname);
                        view.setViewName("fx/ApplyDistribution");
                    }
                }
            }
        }
        return view;
    }

    //首页
    @RequestMapping(value = "/newapply")
    public ModelAndView newapply(HttpServletRequest request) {
        // Unlike showfx, this handler puts an absolute backurl, including the port, into the model
        // of the login redirect. Spring's redirect view appends simple model attributes like this
        // one to the redirect URL as query parameters.
        Map<String, Object> map = new HashMap<>();
        WConfig wConfig = configService.selectByPrimaryKey((short) 60);
        if (wConfig != null && (wConfig.getItemvalue() != null && "1".equals(wConfig.getItemvalue()))) {
            Vip vip = (Vip) request.getSession().getAttribute("vip");
            if (vip == null) {
                String backurl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() +
                        request.getContextPath() + "/fxcontroller/newapply.html";
                map.put("backurl", backurl);
                return new ModelAndView("redirect:/mall/login.html", map);
            }
            // The logo and name configs are loaded in both cases. A member who already has a
            // distributer record keeps its saved shop name; only a member with no record gets the
            // name built from the member name or nickname.
            WDistributer wDistributer = iWDistributerService.selectByPrimaryKey(vip.getVipid());
            List<String> configList = new ArrayList<>();
            configList.add("2");
            configList.add("3");
            WConfigExample example = new WConfigExample();
            example.createCriteria().andKindIn(configList);
            example.setOrderByClause(" Kind ASC");
            List<WConfig> list = configService.selectByExample(example);
            String shoplogo = list.get(0).getItemvalue();
            String shopname = list.get(1).getItemvalue();
            map.put("shoplogo", shoplogo);
            map.put("shopname", shopname);
            if (wDistributer == null) {
                String vipname = vip.getVip();
                if (vipname == null || "".equals(vipname)) {
                    vipname = vip.getLinenickname();
                }
                if (vipname != null && !"".equals(vipname)) {
                    vipname = vipname + "的小店";
                }
                map.put("vipname", vipname);
            } else {
                map.put("vipname", wDistributer.getShopname());
            }
            return new ModelAndView("fx/ApplyDistribution", map);
        } else {
            String openid = (String) request.getSession().getAttribute("openid");
            map.put("wxid", openid);
            return new ModelAndView("fx/notdistribution", map);
        }
    }

    /**
     * 申请成为微分销店
     */
    @RequestMapping(value = "/savefx", produces = "application/json;charset=UTF-8", method = {RequestMethod.POST})
    @ResponseBody
    public String savefx(HttpServletRequest request, HttpServletResponse response) throws ParseException {
        // Status starts at "0", and config kind 49 may change it: value "1" gives "1", value "2"
        // gives "2", and anything else leaves "0". The insert itself, including how the mobile
        // number is stored, is done by insertWDistributer using the raw request.
        String status = "0";//默认待审核
        String mobile = request.getParameter("mobile");

        WConfigExample example = new WConfigExample();
        example.createCriteria().andKindEqualTo("49");
        List<WConfig> wConfigs = configService.selectByExample(example);
        if (wConfigs != null && wConfigs.size() > 0) {
            if (wConfigs.get(0).getItemvalue() != null && "1".equals(wConfigs.get(0).getItemvalue())) {
                status = "1";
            } else if (wConfigs.get(0).getItemvalue() != null && "2".equals(wConfigs.get(0).getItemvalue())) {
                status = "2";
            }
        }
        String msg = "";

        int sum1 = iWDistributerService.insertWDistributer(request, response, status, mobile);

        // One or more inserted rows counts as success, and "success1" marks the status-1 case.
        // fastjson serialises the message as a JSON string literal, so the body is, for example,
        // "success" in quotes.
        if (sum1 >= 1) {
            if (status.equals("1")) {
                msg = "success1";
            } else {
                msg = "success";
            }
        } else {
            msg = "Failure";
        }
        return JSON.toJSONString(msg);
    }

    /**
     * 申请成为微分销店
     */
    @RequestMapping(value = "/applydistribution")
    @ResponseBody
    public String applydistribution(HttpServletRequest request) {
        String msg = "";
        int result = 0;
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        String wxId = (String) request.getSession().getAttribute("openid");
        //微分销允许申请条件
        WConfig wConfig1 = configService.selectByPrimaryKey((short) 169);
        if (wConfig1 != null && !"".equals(wConfig1.getItemvalue()) && Double.valueOf(wConfig1.getItemvalue()) > 0) {
            double allotsales = iEshoporderService.SumAllotSales(vip.getVipid());//可用订货额
            if (allotsales < Double.valueOf(wConfig1.getItemvalue())) {
                return "notenough," + wConfig1.getItemvalue();
            }
        }
        // Approval defaults to 1 (approved). Only config 49 with the exact value "0" makes the
        // application pending. This mapping differs from savefx, where "1" means approved and
        // anything unmatched means pending.
        int status = 1;//已审核
        //根据配置的审核信息，判断是否需要后台审核
        WConfig wConfig = configService.selectByPrimaryKey((short) 49);
        if (wConfig != null && (wConfig.getItemvalue() != null && "0".equals(wConfig.getItemvalue()))) {
            status = 0;//待审核
        }
        String recommenderid = request.getParameter("recommenderid");
        // A recommender that is absent, empty or contains "null" is replaced by the newest visitor
        // record for this openid that has a non-empty distributeid, taken by VisitorDate
        // descending. If the openid is unusable or no such record exists, the recommender stays
        // empty.
        if (recommenderid == null || "".equals(recommenderid) || recommenderid.indexOf("null") > -1) {
            recommenderid = "";
            if (wxId != null && !"".equals(wxId.trim()) && !"null".equals(wxId.trim().toLowerCase()) && !"undefined".equals(wxId.trim().toLowerCase())) {
                WVisitorsExample example = new WVisitorsExample();
                example.createCriteria().andWxidEqualTo(wxId).andDistributeidNotEqualTo("").andDistributeidIsNotNull();
                example.setOrderByClause(" VisitorDate desc");
                List<WVisitors> list = wVisitorsMapper.selectByExample(example);
                if (list != null && list.size() > 0) {
                    recommenderid = list.get(0).getDistributeid();
                }
            }
        }
        String shopname = request.getParameter("shopname");
        // Any exception from the service is printed and treated as result 0, so the caller gets
        // "failure" rather than an error page. Unlike savefx, the reply is a plain string, and
        // "success1" here means pending rather than approved.
        try {
            result = iWDistributerService.applydistribution(request, status, recommenderid, shopname);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        if (result > 0) {
            if (status == 0) {
                msg = "success1";
            } else {
                msg = "success";
            }
        } else {
            msg = "failure";
        }
        return msg;
    }

    //已提交申请界面
    @RequestMapping(value = "/gofx")
    public ModelAndView gofx(HttpServletRequest request, HttpServletResponse response) throws ParseException {
        // Shows the submitted-application page with the session openid as wxid, the same view
        // showfx uses for status 0.
        String openid = (String) request.getSession().getAttribute("openid");
        ModelAndView view = new ModelAndView();
        view.addObject("wxid", openid);
        view.setViewName("fx/distributionApply2");
        return view;
    }

    //恭喜成为微分销店界面
    @RequestMapping(value = "/succfx")
    public ModelAndView succfx(HttpServletRequest request, HttpServletResponse response) throws ParseException {
        ModelAndView view = new ModelAndView();
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        // subscribe defaults to 1 and is replaced by the WeChat user-info value only when the
        // session member has a non-empty wxid. This means visitors without a wxid are shown as
        // subscribed.
        WeixinUserInfo wInfo = new WeixinUserInfo();
        int subscribe = 1;
        if (vip != null && vip.getWxid() != null && !vip.getWxid().equals("")) {
            wInfo = wechatService.getUserInfo(vip.getWxid());
            subscribe = wInfo.getSubscribe();
        }
        WConfigExample example = new WConfigExample();
        example.createCriteria().andKindEqualTo("15");
        List<WConfig> wConfigs = configService.selectByExample(example);
        // When a config row of kind 15 exists, its value becomes the sublink on the page;
        // otherwise no sublink attribute is added.
        if (wConfigs != null && wConfigs.size() > 0) {
            view.addObject("sublink", wConfigs.get(0).getItemvalue());
        }
        view.addObject("subscribe", subscribe);
        view.setViewName("fx/distributionApply4");
        // The result template message is sent on every render of this page whenever the member has
        // a wxid, so reloading the page sends it again.
        if (vip != null && vip.getWxid() != null && !"".equals(vip.getWxid())) {
            wechatService.ShopResultTemplate(vip.getVip(), vip.getWxid(), "success");
        }
        return view;
    }

    @RequestMapping(value = "/agreement")
    public ModelAndView agreement(HttpServletRequest request, HttpServletResponse response) throws ParseException {
        ModelAndView view = new ModelAndView();
        // Config detail 50 holds the agreement text. A missing row or an empty value yields an
        // empty string, so the view always receives the attribute.
        WConfigdtl wConfigdtl = iwConfigDtlService.selectByPrimaryKey((short) 50);
        if (wConfigdtl != null && wConfigdtl.getItemvalue() != null && !wConfigdtl.getItemvalue().equals("")) {
            view.addObject("agreement", wConfigdtl.getItemvalue());
        } else {
            view.addObject("agreement", "");
        }
        view.setViewName("fx/agreement");
        return view;
    }

    //去逛首页
    @RequestMapping(value = "/gomall")
    public ModelAndView gomall(HttpServletRequest request, HttpServletResponse response) throws ParseException {
        ModelAndView view = new ModelAndView();
        view.setViewName("mall/mall");
        return view;
    }

    /**
     * 微分销员我的店
     */
    @RequestMapping(value = "/showwdsr")
    public ModelAndView showwdsr(HttpServletRequest request) {
        // Renders only the view; its data come from the ranking endpoints below, which the page
        // calls separately.
        return new ModelAndView("fx/distributionHero");
    }

    /**
     * 载入微分销员我的店-微店成交金额排行
     */
    @RequestMapping(value = "/shopallload")
    @ResponseBody
    public String shopallload(HttpServletRequest request) {
        // Replies with a JSON array read by position: vipid, the page of up to 20 ranked shops,
        // and the PagingView. On pages below 2 the member's own ranking row is added as a fourth
        // element. When config 53 is not "1" the reply is an empty array. The config 53 row must
        // exist.
        List<Object> list = new ArrayList<>();
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        WConfig wConfig = configService.selectByPrimaryKey((short) 53);
        if (wConfig.getItemvalue() != null && "1".equals(wConfig.getItemvalue())) {
            // pageNo is required and must parse as an int.
            int pageNo = Integer.valueOf(request.getParameter("pageNo"));
            Map<String, Object> m = iWDistributerService.wdistributerSalesRanking("", pageNo, 20);
            @SuppressWarnings("unchecked")
            List<LinkedHashMap<String, Object>> all = (List<LinkedHashMap<String, Object>>) m.get("list");
            PagingView page = (PagingView) m.get("pv"); //分页对象
            list.add(vip.getVipid());
            list.add(all);
            list.add(page);
            if (pageNo < 2) {
                // The member's own row comes from the same ranking query narrowed to t.vipid with
                // a page size of 1. It is fetched only with the first page (pageNo 0 or 1), so
                // later pages return three elements.
                String queryStr = " where t.vipid='" + sqlLiteral(vip.getVipid()) + "' ";
                Map<String, Object> m2 = iWDistributerService.wdistributerSalesRanking(queryStr, pageNo, 1);
                @SuppressWarnings("unchecked")
                List<LinkedHashMap<String, Object>> mysale = (List<LinkedHashMap<String, Object>>) m2.get("list");
                list.add(mysale);
            }
        }
        return JSON.toJSONString(list);
    }

    /**
     * 载入微分销员我的店-微店本月成交金额排行
     */
    @RequestMapping(value = "/shopmonthload")
    @ResponseBody
    public String shopmonthload(HttpServletRequest request) {
        List<Object> list = new ArrayList<>();
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        WConfig wConfig = configService.selectByPrimaryKey((short) 53);
        if (wConfig.getItemvalue() != null && "1".equals(wConfig.getItemvalue())) {
            int pageNo = Integer.valueOf(request.getParameter("pageNo"));
            // begindate is the first day of the current month at 00:00:00 in the server's default
            // time zone; for example, any time on the 17th gives the 1st of that month at
            // 00:00:00. Adding 0 months leaves the date unchanged. Milliseconds keep their value,
            // but the pattern does not print them.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.MONTH, 0);
            c.set(Calendar.DATE, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);//00:00时
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            String begindate = format.format(c.getTime());
            Map<String, Object> m = iWDistributerService.wdistributerSalesRanking3("", pageNo, 20, begindate);
            @SuppressWarnings("unchecked")
            List<LinkedHashMap<String, Object>> all = (List<LinkedHashMap<String, Object>>) m.get("list");
            PagingView page = (PagingView) m.get("pv"); //分页对象
            list.add(vip.getVipid());
            list.add(all);
            list.add(page);
            if (pageNo < 2) {
                // Same narrowing as the all-time ranking, here with begindate limiting the totals
                // to the current month.
                String queryStr = " where t.VIPID='" + sqlLiteral(vip.getVipid()) + "' ";
                Map<String, Object> m2 = iWDistributerService.wdistributerSalesRanking3(queryStr, pageNo, 1, begindate);
                @SuppressWarnings("unchecked")
                List<LinkedHashMap<String, Object>> mysale = (List<LinkedHashMap<String, Object>>) m2.get("list");
                list.add(mysale);
            }
        }

        return JSON.toJSONString(list);
    }

    /**
     * 载入微分销员我的店-亲友成交金额排行
     */
    @RequestMapping(value = "/teamallload")
    @ResponseBody
    public String teamallload(HttpServletRequest request) {
        List<Object> list = new ArrayList<>();
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        int pageNo = Integer.valueOf(request.getParameter("pageNo"));
        // Ranks only approved distributers (Status=1) whose RecommenderVIP is the session member,
        // 20 per page. The reply is just the rows and the PagingView, with no vipid prefix and no
        // own-row element.
        String queryStr = " where w.Status=1 and w.RecommenderVIP='" + sqlLiteral(vip.getVipid()) + "' ";
        Map<String, Object> m = iWDistributerService.wdistributerSalesRanking2(queryStr, pageNo, 20);
        @SuppressWarnings("unchecked")
        List<LinkedHashMap<String, Object>> all = (List<LinkedHashMap<String, Object>>) m.get("list");
        PagingView page = (PagingView) m.get("pv"); //分页对象
        list.add(all);
        list.add(page);
        return JSON.toJSONString(list);
    }

    /**
     * 载入微分销员我的店-亲友本月成交金额排行
     */
    @RequestMapping(value = "/teammonthload")
    @ResponseBody
    public String teammonthload(HttpServletRequest request) {
        List<Object> list = new ArrayList<>();
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        int pageNo = Integer.valueOf(request.getParameter("pageNo"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 0);
        c.set(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);//00:00时
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Same recommender filter as teamallload, with the start-of-month begindate computed as in
        // shopmonthload passed to wdistributerSalesRanking4.
        String begindate = format.format(c.getTime());
        String queryStr = " where w.Status=1 and w.RecommenderVIP='" + sqlLiteral(vip.getVipid()) + "' ";
        Map<String, Object> m = iWDistributerService.wdistributerSalesRanking4(queryStr, pageNo, 20, begindate);
        @SuppressWarnings("unchecked")
        List<LinkedHashMap<String, Object>> all = (List<LinkedHashMap<String, Object>>) m.get("list");
        PagingView page = (PagingView) m.get("pv"); //分页对象
        list.add(all);
        list.add(page);
        return JSON.toJSONString(list);
    }

    /**
     * 载入微分销员我的店-热卖商品排行
     */
    @RequestMapping(value = "/goodsload")
    @ResponseBody
    public String goodsload(HttpServletRequest request) {
        List<Object> list = new ArrayList<>();
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        int pageNo = Integer.valueOf(request.getParameter("pageNo"));
        String type = request.getParameter("type");
        // type "qty" passes amtflag false; any other value, or none, passes true. The rankings are
        // scoped by the session member's vipid, 20 per page.
        Boolean amtflag = true;
        if ("qty".equals(type)) {
            amtflag = false;
        }
        Map<String, Object> m = iWDistributerService.wdistributerSalesRanking5(amtflag, pageNo, 20, vip.getVipid());
        @SuppressWarnings("unchecked")
        List<LinkedHashMap<String, Object>> all = (List<LinkedHashMap<String, Object>>) m.get("list");
        PagingView page = (PagingView) m.get("pv"); //分页对象
        list.add(all);
        list.add(page);
        return JSON.toJSONString(list);
    }

    /**
     * 载入微分销员我的店-本月热卖商品排行
     */
    @RequestMapping(value = "/goodsmonthload")
    @ResponseBody
    public String goodsmonthload(HttpServletRequest request) {
        List<Object> list = new ArrayList<>();
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        int pageNo = Integer.valueOf(request.getParameter("pageNo"));
        String type = request.getParameter("type");
        Boolean amtflag = true;
        if ("qty".equals(type)) {
            amtflag = false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 0);
        c.set(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);//00:00时
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Combines the qty/amount switch of goodsload with the start-of-month begindate used by
        // the monthly shop ranking.
        String begindate = format.format(c.getTime());
        Map<String, Object> m = iWDistributerService.wdistributerSalesRanking6(amtflag, pageNo, 20, vip.getVipid(), begindate);
        @SuppressWarnings("unchecked")
        List<LinkedHashMap<String, Object>> all = (List<LinkedHashMap<String, Object>>) m.get("list");
        PagingView page = (PagingView) m.get("pv"); //分页对象
        list.add(all);
        list.add(page);
        return JSON.toJSONString(list);
    }

    /**
     * 微店二维码
     */
    @RequestMapping(value = "/shopbrcode")
    public ModelAndView shopbrcode(HttpServletRequest request) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A non-empty DistributeCode parameter is stored in the session. The displayed data are
        // looked up by distributeid, which serves as the key of both the member and the
        // distributer record.
        String distributeid = request.getParameter("distributeid");
        String distributeCode = request.getParameter("DistributeCode");
        if (distributeCode != null && !"".equals(distributeCode)) {
            request.getSession().setAttribute("DistributeCode", distributeCode);
        }
        Vip vip = iVipSevice.selectByPrimaryKey(distributeid);
        //微分销店铺名称获取
        WDistributer wDistributer = iWDistributerService.selectByPrimaryKey(distributeid);
        String shopname = "";
        String shoplogo = "";
        if (wDistributer != null) {
            // Config 98 chooses where the shop name and logo come from. With "1", the name is the
            // department name when a department id is set, otherwise the shop name, member name or
            // nickname in that order, and the logo is config 2. With "2", config IDs 2 and 3 give
            // the logo and name. Any other value uses the name fallback with the member's photo as
            // the logo. With no distributer record, both stay empty.
            WConfig wConfig = configService.selectByPrimaryKey((short) 98);
            if (wConfig != null && "1".equals(wConfig.getItemvalue())) {
                if (wDistributer.getDepartmentid() != null && !"".equals(wDistributer.getDepartmentid()) && wDistributer.getDepartmentid().indexOf("null") < 0) {
                    Department department = iDepartmentService.selectByPrimaryKey(wDistributer.getDepartmentid());
                    shopname = department.getDepartment();//取部门名称为微店名称
                } else {
                    shopname = wDistributer.getShopname() == null ? "" : wDistributer.getShopname();
                    if (shopname.equals("")) {
                        shopname = vip.getVip() == null ? "" : vip.getVip();
                        if (shopname.equals(""))
                            shopname = vip.getLinenickname() == null ? "" : vip.getLinenickname();
                    }
                }
                WConfig config = configService.selectByPrimaryKey((short) 2);
                shoplogo = config.getItemvalue() == null ? "" : config.getItemvalue();
            } else if (wConfig != null && "2".equals(wConfig.getItemvalue())) {
                List<Short> list = new ArrayList<Short>();
                list.add((short) 2);
                list.add((short) 3);
                WConfigExample example = new WConfigExample();
                example.createCriteria().andConfigidIn(list);
                // Sorting by ConfigID ascending makes index 0 config 2 (logo) and index 1 config 3
                // (name). Both rows must exist.
                example.setOrderByClause(" ConfigID ASC");
                List<WConfig> configlist = configService.selectByExample(example);
                shoplogo = configlist.get(0).getItemvalue();
                shopname = configlist.get(1).getItemvalue();
            } else {
                shopname = wDistributer.getShopname() == null ? "" : wDistributer.getShopname();
                if (shopname.equals("")) {
                    shopname = vip.getVip() == null ? "" : vip.getVip();
                    if (shopname.equals(""))
                        shopname = vip.getLinenickname() == null ? "" : vip.getLinenickname();
                }
                shoplogo = vip.getPhotourl() == null ? "" : vip.getPhotourl();
            }
        }
        map.put("distribute", vip);
        //微分销店铺名称显示

        map.put("shopname", shopname);
        //微分销显示店铺logo
        map.put("shoplogo", shoplogo);
        return new ModelAndView("fx/shopbrcode", map);
    }

    /**
     * 微店二维码
     */
    @RequestMapping(value = "/distributeqrcode")
    @ResponseBody
    public void distributeqrcode(HttpServletRequest request, HttpServletResponse response) {
        try {
            String distributeid = request.getParameter("distributeid");
            response.addHeader("Content-Disposition", "attachment;filename=" + "barcode" + ".jpg");
            response.setHeader("Pragma", "No-cache");
            response.setHeader("Cache-Control", "No-cache");
            response.setDateHeader("Expires", 0);
            response.setContentType("image/jpeg");

            // Geometry: the code is 400x400 and the logo box is 80x80, centred at (160,160), that
            // is (400-80)/2. The box is framed by a rounded rectangle with 20-pixel corner arcs
            // and a 7-pixel stroke.
            int qrWidth = 400;//二维码整体宽度
            int qrHeight = 400;//二维码整体高度
            int widthRect = 80;//矩形宽度
            int heightRect = 80;//矩形高度
            int sWidth = 20;//圆角宽度
            int sHeight = 20;//圆角高度
            float bsWidth = 7.0f;//边框宽度
            //1.生成二维码
            String sharelink = request.getScheme() + "://" + request.getServerName() + request.getContextPath()
                    + "/AllShareController.do?DistributeCode=" + distributeid;

            Map hints = new HashMap();
            hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
            // A margin of 0 drops the quiet zone around the modules.
            hints.put(EncodeHintType.MARGIN, 0);
            // Error correction level H is the highest ZXing offers, which leaves room for the logo
            // to cover the centre; the 80x80 box covers 6400 of 160000 pixels, or 4 percent.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = multiFormatWriter.encode(sharelink, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
            BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
            //2.加载矩形内LOGO图片
            //2.1获取logo;
            List<WConfig> configs = configService.selectByKindvalue("2", "1");
            WConfig config = configs.size() != 0 ? configs.get(0) : new WConfig();
            if (config.getItemvalue() != null && !config.getItemvalue().equals("")) {
                String logoPath = config.getItemvalue();
                if (logoPath.toLowerCase().indexOf("https://") == -1 && logoPath.toLowerCase().indexOf("http://") == -1) {
                    logoPath = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + "/" + logoPath;
                }
                try {
                    URL u = new URL(logoPath);
                    URLConnection con = u.openConnection();
                    // A connect timeout of 0 makes URLConnection wait without limit.
                    // setDefaultUseCaches(false) also changes the default for later connections.
                    con.setConnectTimeout(0);
                    con.setUseCaches(false);
                    con.setDefaultUseCaches(false);
                    InputStream is = con.getInputStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream(8192);
                    byte[] b = new byte[1024];
                    int len = 0;
                    // The whole logo is buffered in memory, and the network stream is closed in
                    // finally before ImageIO decodes the bytes.
                    try {
                        while ((len = is.read(b)) != -1) {
                            buf.write(b, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                    is = new ByteArrayInputStream(buf.toByteArray());
                    BufferedImage img = ImageIO.read(is);
                    int xRect = (qrWidth - widthRect) / 2;//计算矩形左上角 x坐标点
                    int yRect = (qrHeight - heightRect) / 2;//计算矩形左上角 y坐标点
                    // The logo is scaled into the centre box first, and the rounded frame is then
                    // drawn over its edge. The Graphics2D is disposed after drawing.
                    Graphics2D graphics = image.createGraphics();
                    graphics.drawImage(img, xRect, yRect, widthRect, heightRect, null);
                    Shape shape = new RoundRectangle2D.Float(xRect, yRect, widthRect, heightRect, sWidth, sHeight);
                    graphics.setStroke(new BasicStroke(bsWidth));
                    graphics.draw(shape);
                    graphics.dispose();
                    img.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Any failure outside the logo step is printed, and no error status is set on the
            // response.
            ImageIO.write(image, "JPEG", response.getOutputStream());

        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }

    }

}
