/*
 * Handles management login: it checks a user number and encrypted password against the stored
 * user, demands a verification code after repeated failures, and on success replaces the session
 * and renders the management page. Failed attempts are counted both in the session and in the
 * server-side errCounts map keyed by user number, and a successful login clears both. A version id
 * chosen from notice data, with config row 265 as fallback, selects the role rights shown.
 * getImageSize adds size and help-link settings to both the re-entry and the fresh-login paths.
 * Two endpoints stream verification-code images as uncached JPEGs.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WUserExample;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.service.IWSupplierService;
import com.telmedor.ws.service.IWUserService;
import com.telmedor.ws.service.impl.FXmanagerService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.WConfigService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.Encryption;
import com.telmedor.ws.util.SecurityCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/managelogin")
public class manageloginController {

    @Autowired
    IWUserService userService;

    @Autowired
    WConfigService wConfigService;

    @Autowired
    RoleRightService rightService;

    @Autowired
    IDepartmentService deptservice;

    @Autowired
    IWSupplierService supplierService;

    @Autowired
    FXmanagerService manangerserveice;

    @Autowired
    IWLogsService logsService;

    @Autowired
    private SecurityCode securityCode;

    /**
     * Attempt counts per user number, kept across sessions; a ConcurrentHashMap so that parallel
     * requests for the same user merge their counts atomically.
     */
    private final Map<String, Integer> errCounts = new ConcurrentHashMap<String, Integer>();

    /**
     * Serves both a fresh login (userno present) and a return to the management page by a user
     * already stored in the session (userno absent). Every failure forwards to login.jsp with
     * errMsg and errCount in the model.
     */
    @RequestMapping("/login")
    public ModelAndView login(HttpServletRequest request) throws Exception {
        String userno = request.getParameter("userno");
        String password = request.getParameter("password");
        // The password is encrypted up front, so the check against the stored user compares
        // encrypted forms.
        password = Encryption.encrypt(password);
        // A missing checkword becomes "" so the case-insensitive comparison below never runs on
        // null.
        String checkword = request.getParameter("checkword") == null ? "" : request.getParameter("checkword");

        // 登录错误次数，同时按用户编号记在服务端，换掉 session 也不清零
        Object errCountObj = request.getSession().getAttribute("errCount");
        int errCount = errCountObj instanceof Integer ? (Integer) errCountObj : 0;
        // Every request that carries a userno counts as an attempt, before any check. If the user
        // is unknown to the map, session count + 1 is stored. Otherwise the map keeps max(stored +
        // 1, session + 1): with 5 stored and a fresh session at 0 the result is max(6, 1) = 6, so
        // a new session does not reset it. Without a userno the count is left unchanged.
        errCount = userno != null ? errCounts.merge(userno, errCount + 1, (counted, now) -> Math.max(counted + 1, now)) : errCount;
        request.getSession().setAttribute("errCount", errCount);
        HashMap<String, Object> err = new HashMap<String, Object>();
        // 验证
        if (errCount > 3) {
            String securityCode = (String) request.getSession().getAttribute("RANDOMVALIDATECODEKEY");
            if (securityCode == null || !checkword.equalsIgnoreCase(securityCode)) {
                err.put("errMsg", "验证码错误!");
                err.put("errCount", errCount);
                return new ModelAndView("forward:/login.jsp", err);
            }
            // Dropping the matched code means the next check fails until a new code is put in the
            // session.
            request.getSession().removeAttribute("RANDOMVALIDATECODEKEY");
        }

        // No user number means a return visit: the menu is rebuilt for the user already in the
        // session, or an empty errMsg is shown if there is none.
        if (userno == null) {
            WUser aUser = (WUser) request.getSession().getAttribute("user");
            if (aUser == null) {
                err.put("errMsg", "");
                err.put("errCount", errCount);
                return new ModelAndView("forward:/login.jsp", err);
            }

            String versiontypeid = "";
            Map map2 = manangerserveice.getNoticeData();
            WConfig wConfig = wConfigService.selectByPrimaryKey(Short.valueOf("265"));
            // The version text is matched by substring in a fixed order, and the first hit wins:
            // "标准"→2, "企业"→3, "开发"→4, "咨询"→5, "旗舰"→6, anything else →1. Without notice data,
            // config 265's value is used, then "1".
            if (map2 != null && StringUtils.isNotBlank(map2.get("versiontype").toString())) {
                String versiontype = map2.get("versiontype").toString();
                if (versiontype.indexOf("标准") > -1) {
                    versiontypeid = "2";
                } else if (versiontype.indexOf("企业") > -1) {
                    versiontypeid = "3";
                } else if (versiontype.indexOf("开发") > -1) {
                    versiontypeid = "4";
                } else if (versiontype.indexOf("咨询") > -1) {
                    versiontypeid = "5";
                } else if (versiontype.indexOf("旗舰") > -1) {
                    versiontypeid = "6";
                } else {
                    versiontypeid = "1";
                }
                if (wConfig != null) {
                    wConfig.setItemvalue(versiontypeid);
                } else {
                    wConfig = new WConfig();
                    wConfig.setConfigid(Short.valueOf("265"));
                    wConfig.setItemname("系统版本");
                    wConfig.setKind("265");
                    wConfig.setConfigno("1");
                    wConfig.setItemvalue(versiontypeid);
                    wConfig.setItemdec("系统版本(1简易 2标准 3企业)");
                    wConfig.setConfigtype(Byte.valueOf("0"));
                    wConfig.setSysflag(Byte.valueOf("0"));
                    wConfigService.insertSelective(wConfig);
                }
            } else if (wConfig != null && StringUtils.isNotBlank(wConfig.getItemvalue())) {
                versiontypeid = wConfig.getItemvalue();
            } else {
                versiontypeid = "1";
            }
            List<LinkedHashMap<String, Object>> rights = rightService.selectByRole(aUser.getRoleid(), versiontypeid);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("rights", rights);
            Map configmap = getImageSize();
            map.put("ScaleImgSize", configmap.get("ScaleImgSize"));
            map.put("ImgSize", configmap.get("ImgSize"));
            map.put("helpurl", configmap.get("helpurl"));
            return new ModelAndView("management/management", map);
        } else {
            // Only users whose activeflag is false are matched.
            WUserExample example = new WUserExample();
            example.createCriteria()
                    .andUsernoEqualTo(userno)
                    .andActiveflagEqualTo(false);
            List<WUser> list = userService.selectByExample(example);
            WUser user = null;
            // If several rows share the user number, the first returned is used.
            if (list.size() > 0) {
                user = list.get(0);
            }
            if (user != null) {
                if (password.equals(user.getPassword())) {

                    // 系统服务已关闭时转到关闭页面
                    try {
                        String mString = manangerserveice.chkSyeSvs();
                        if (mString.equals("closed")) {
                            return new ModelAndView("forward:/close.jsp");
                        }
                    } catch (Exception ex) {

                    }
                    // An allowdate earlier than now rejects the login even with a correct
                    // password.
                    if (user.getAllowdate().getTime() < new Date().getTime()) {
                        err.put("errMsg", "使用期限已到，不能再登录系统!");
                        err.put("errCount", errCount);
                        return new ModelAndView("forward:/login.jsp", err);
                    } else {
                        // 将部部门名称取出
                        String deptid = user.getDepartmentid();
                        // Department and supplier names are copied onto the user before it is
                        // stored in the session; a missing or zero supplier id gives an empty
                        // supplier name.
                        if (deptid != null && !deptid.equals("")) {
                            Department dept = deptservice.selectByPrimaryKey(deptid);
                            if (dept != null) {
                                user.setDepartmentname(dept.getDepartment());
                            }
                        }

                        // 将供应商名称取出
                        Integer supplierid = user.getSupplierid();
                        if (supplierid != null && supplierid != 0) {
                            WSupplier sup = supplierService
                                    .selectByPrimaryKey(supplierid);
                            if (sup != null) {
                                user.setSuppliername(sup.getSuppliername());
                            }
                        } else {
                            user.setSuppliername("");
                        }
                        WConfig wConfig = wConfigService.selectByPrimaryKey(Short.valueOf("265"));
                        // Invalidating first gives the authenticated user a new session and drops
                        // old attributes, such as a leftover verification code. The next
                        // getSession() call creates that session, so the attributes must be set
                        // after it.
                        request.getSession().invalidate();
                        request.getSession().setAttribute("user", user);
                        request.getSession().removeAttribute("errCount");
                        // Clearing the server-side count on success means the next failure starts
                        // again at 1.
                        errCounts.remove(userno);
                        Map map2 = manangerserveice.getNoticeData();
                        // Rights are fetched with the raw versiontype text from the notice data
                        // when present, otherwise with config 265's value, otherwise "1".
                        List<LinkedHashMap<String, Object>> rights = rightService.selectByRole(user.getRoleid(),
                                map2 != null && StringUtils.isNotBlank(map2.get("versiontype").toString())
                                        ? map2.get("versiontype").toString()
                                        : wConfig != null ? wConfig.getItemvalue() : "1");
                        String versiontypeid = "1";
                        // The same text-to-id mapping as the re-entry path, but here an existing
                        // row 265 is updated with the logged-in user as modifier. The id is also
                        // stored in the session as versiontype.
                        if (map2 != null && StringUtils.isNotBlank(map2.get("versiontype").toString())) {
                            String versiontype = map2.get("versiontype").toString();
                            if (versiontype.indexOf("标准") > -1) {
                                versiontypeid = "2";
                            } else if (versiontype.indexOf("企业") > -1) {
                                versiontypeid = "3";
                            } else if (versiontype.indexOf("开发") > -1) {
                                versiontypeid = "4";
                            } else if (versiontype.indexOf("咨询") > -1) {
                                versiontypeid = "5";
                            } else if (versiontype.indexOf("旗舰") > -1) {
                                versiontypeid = "6";
                            } else {
                                versiontypeid = "1";
                            }
                            if (wConfig != null) {
                                wConfig.setItemvalue(versiontypeid);
                                wConfig.setModified(new Date());
                                wConfig.setModifier(user.getUsername());
                                wConfigService.updateByPrimaryKeySelective(wConfig);
                            } else {
                                wConfig = new WConfig();
                                wConfig.setConfigid(Short.valueOf("265"));
                                wConfig.setItemname("系统版本");
                                wConfig.setKind("265");
                                wConfig.setConfigno("1");
                                wConfig.setItemvalue(versiontypeid);
                                wConfig.setItemdec("系统版本(1简易 2标准 3企业)");
                                wConfig.setConfigtype(Byte.valueOf("0"));
                                wConfig.setSysflag(Byte.valueOf("0"));
                                wConfigService.insertSelective(wConfig);
                            }
                            request.getSession().setAttribute("versiontype",
                                    versiontypeid);
                        } else {
                            // Without notice data, a non-blank stored value is kept, otherwise the
                            // id defaults to "1".
                            if (wConfig != null && StringUtils.isNotBlank(wConfig.getItemvalue())) {
                                versiontypeid = wConfig.getItemvalue();
                            } else {
                                versiontypeid = "1";
                            }
                            request.getSession().setAttribute("versiontype",
                                    versiontypeid);
                        }
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("rights", rights);
                        Map configmap = getImageSize();
                        map.put("ScaleImgSize", configmap.get("ScaleImgSize"));
                        map.put("ImgSize", configmap.get("ImgSize"));
                        map.put("helpurl", configmap.get("helpurl"));
                        // Each successful login writes a log entry with the user's id and name,
                        // the IP from Common.getRealIp and the network-card address from
                        // Common.getMacAddress.
                        logsService.insert(new Date(), Byte.valueOf("1"),
                                user.getUserid(), user.getUsername(), null, Common.getRealIp(),
                                null, "登录", "网卡地址:" + Common.getMacAddress());
                        request.getSession().setAttribute("maincolor", "#DD0000");
                        return new ModelAndView("management/management", map);
                    }
                } else {
                    err.put("errMsg", "密码错误!");
                    err.put("errCount", errCount);
                    return new ModelAndView("forward:/login.jsp", err);
                }
            } else {
                err.put("errMsg", "用户不存在!");
                err.put("errCount", errCount);
                return new ModelAndView("forward:/login.jsp", err);
            }
        }
    }

    /**
     * Loads config rows 125, 126 and 162 in one query and maps them to ScaleImgSize, ImgSize and
     * helpurl. A missing row leaves 0 or "" in the result.
     */
    private Map<String, Object> getImageSize() {
        List<Short> configid = new ArrayList<Short>();
        configid.add(Short.valueOf("125"));
        configid.add(Short.valueOf("126"));
        configid.add(Short.valueOf("162"));

        WConfigExample example = new WConfigExample();
        example.createCriteria().andConfigidIn(configid);

        List<WConfig> list = wConfigService.selectByExample(example);

        int ScaleImgSize = 0;
        int ImgSize = 0;
        String helpurl = "";

        // Any row that is neither 125 nor 126 is taken as the help URL; the query can only return
        // 162 besides those two.
        for (WConfig wConfig : list) {
            if (wConfig.getConfigid().equals(Short.valueOf("125"))) {
                // A blank value gives 0; a non-numeric value makes Integer.valueOf throw
                // NumberFormatException, which aborts the page.
                ScaleImgSize = wConfig.getItemvalue().trim().equals("") ? 0
                        : Integer.valueOf(wConfig.getItemvalue().trim());
            } else if (wConfig.getConfigid().equals(Short.valueOf("126"))) {
                ImgSize = wConfig.getItemvalue().trim().equals("") ? 0
                        : Integer.valueOf(wConfig.getItemvalue().trim());
            } else {
                // helpurl
                helpurl = wConfig.getItemvalue();
            }
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ScaleImgSize", ScaleImgSize);
        map.put("ImgSize", ImgSize);
        map.put("helpurl", helpurl);
        return map;
    }

    @RequestMapping("/hasCodeImage")
    public void hasCodeImage(HttpServletRequest request,
                             HttpServletResponse response) throws Exception {
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "No-cache");
        response.setDateHeader("Expires", 0);
        response.setContentType("image/jpeg");
        ImageIO.write(securityCode.getRandcode(request, response), "JPEG",
                response.getOutputStream());

    }

    @RequestMapping("/codeImage")
    public void codeImage(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "No-cache");
        response.setDateHeader("Expires", 0);
        response.setContentType("image/jpeg");
        // Same response setup as hasCodeImage, but the image comes from getRandcodes with the flag
        // true.
        ImageIO.write(securityCode.getRandcodes(request, response, true),
                "JPEG", response.getOutputStream());
    }
}
