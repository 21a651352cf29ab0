/*
 * Serves the back-office operations pages: logout, password change, page forwards that load role
 * rights or platform settings into view models, syncing of CRM data with local config rows, and
 * the upload, paged listing and Excel export of store monthly targets for sales and for new
 * members. Most handlers read the logged-in WUser from the session attribute "user" and pass its
 * role id to RoleRightService. The version type used for rights also comes from the session.
 * Writes go through the injected services, and JSON endpoints report through JsonMessage with code
 * "1" for success and "0" for failure. getcrmdata stores "crmversiontype" in the session, taken
 * either from the remote data or from the stored config rows.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WPlatform;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IWPlatformService;
import com.telmedor.ws.service.IWUserService;
import com.telmedor.ws.service.impl.FXmanagerService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.WConfigService;
import com.telmedor.ws.service.impl.WInterfaceoutService;
import com.telmedor.ws.util.Encryption;
import com.telmedor.ws.util.impl.ExcelWDeptmonthaimList;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
*
*
*	Class Name: managementController
*	Description: 运营管理Controller
*
**/
@Controller
@RequestMapping("/management")
public class managementController {

    /**
     * Loads and updates WUser rows for the password change.
     */
    @Autowired
    IWUserService userService;
    /**
     * Reads platform config rows by key and by kind, and writes back CRM values in getcrmdata.
     */
    @Autowired
    WConfigService wConfigService;
    @Autowired
    RoleRightService rightService;
    /**
     * Supplies the remote CRM notice data that getcrmdata mirrors into config rows.
     */
    @Autowired
    FXmanagerService managerService;
    @Autowired
    IWPlatformService platformService;
    @Autowired
    WInterfaceoutService interfacesout;
    /**
     * Handles target uploads, paged target lists and export rows for both sales and new-member
     * targets.
     */
    @Autowired
    IDepartmentService iDepartmentService;

    /**
     * 注销
     *@param		request
     *@return	ModelAndView
     */
    @RequestMapping("/logout")
    public ModelAndView loginout(HttpServletRequest request){
        try {
            // Invalidating drops every session attribute, "user" included, so handlers that check
            // the session user treat the caller as logged out; any exception here is ignored so
            // the redirect still happens.
            request.getSession().invalidate();
        }catch (Exception e){

        }
        return new  ModelAndView("redirect:/managelogin/login.do");
    }

    /**
     * 修改后台登陆用户密码
     *@param		request
     *@return	修改密码是否成功的结果字符串
     */
    @RequestMapping(value = "/chPsd", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public
    @ResponseBody String chPsd(HttpServletRequest request) {
        WUser user = (WUser) request.getSession().getAttribute("user");
        // Reloads the user from the database so the comparison uses the stored password, not the
        // session copy.
        WUser user1=userService.selectByPrimaryKey(user.getUserid());
        String password = user1.getPassword();
        String oldPass = request.getParameter("oldPass");
        // The typed old password is encrypted the same way as the new one at save time, so the
        // comparison below is between two encrypted forms.
        oldPass= Encryption.encrypt(oldPass);
        String newPass = request.getParameter("newPass");
        if(oldPass.equals(password)){
            user1.setPassword(Encryption.encrypt(newPass));
            // Selective update writes only the non-null fields of the reloaded row, which here
            // carries the new password alongside its existing values.
            userService.updateByPrimaryKeySelective(user1);
            return "修改成功!";
        }
        // A mismatch leaves the stored row untouched.
        return "旧密码不匹配";
    }

    /**
     * 跳转到分销设置页面
     *@param		request
     *@return	ModelAndView
     */
    @RequestMapping("/distribute")
    public ModelAndView distribute(HttpServletRequest request){
        WUser aUser = (WUser)request.getSession().getAttribute("user");
        String distributeid=request.getParameter("did");
        String versiontypeid = (String) request.getSession().getAttribute("versiontype");
        HashMap<String,Object> map = new HashMap<String,Object>();
        // The "did" parameter is stored before the login check and is null when absent.
        map.put("distributeid",distributeid);
        if(aUser==null){
            return new ModelAndView("forward:/login.jsp");
        }
        // Rights are filtered by both the role and the session version type; the view
        // "management/management" is shared with giftcardviplist.
        List<LinkedHashMap<String, Object>> rights = rightService.selectByRole(aUser.getRoleid(),versiontypeid);
        map.put("rights", rights);
        return new ModelAndView("management/management",map);
    }

    /**
     * 跳转到平台设置页面
     *@param		request
     *@return	ModelAndView
     */
    @RequestMapping("/platform")
    public ModelAndView platform(HttpServletRequest request){
        WUser aUser = (WUser)request.getSession().getAttribute("user");
        Map<String,Object> map = new HashMap<String,Object>();
        if(aUser==null){
            return new ModelAndView("forward:/login.jsp");
        }
        //初始化平台设置页面
        List<WPlatform> platforms=platformService.selectplatvalue();
        map.put("platforms", platforms);
        WConfig config ;
        //初始化商户名称
        String corpname="";
        // Each config lookup falls back to an empty string when its row is absent, so the view
        // gets a non-null corpname, logo and wechatno.
        config = wConfigService.selectByPrimaryKey(Short.valueOf("142"));
        if(config!=null){
            corpname=config.getItemvalue();
        }
        //初始化商户logo
        String logo="";
        config = wConfigService.selectByPrimaryKey(Short.valueOf("2"));
        if(config!=null){
            logo=config.getItemvalue();
        }
        //初始化微信号设置
        String wechatno="";
        config=wConfigService.selectByPrimaryKey(Short.valueOf("149"));
        if(config!=null){
            wechatno=config.getItemvalue();
        }
        map.put("corpname", corpname);
        map.put("version", wConfigService.selectSystemVersion());
        map.put("logo", logo);
        map.put("wechatno",wechatno);
        
        return new ModelAndView("management/platform",map); 
    }

    /**
     * 获取CRM数据，并与本地配置同步
     *@param		request
     *@return	Map
     */
    @RequestMapping("/getcrmdata")
    public @ResponseBody
	Map getcrmdata(HttpServletRequest request) {
        // A null result means no remote data, and the else branch then rebuilds the same keys from
        // the locally stored config rows.
        Map map = managerService.getNoticeData();

        // Rows of kind "192" are read before the branch because both paths need them; configno "1"
        // to "4" map to versiontype, serviceend, storesnumber and accountsid.
        List<WConfig> configs = wConfigService.selectByKindvalue("192",null);
        if (map!=null){
            request.getSession().setAttribute("crmversiontype", map.get("versiontype").toString());
            if (configs.size()>0){
                for (WConfig wg:configs){
                    if(wg.getConfigno().equals("1")){
                        wg.setItemvalue(map.get("versiontype").toString());
                        wConfigService.updateByPrimaryKeySelective(wg);
                    }
                    else if(wg.getConfigno().equals("2")){
                        // serviceend is saved as its string form; the offline branch below parses
                        // that value with Long.valueOf, so it rebuilds a Date only when the saved
                        // text is a millisecond count.
                        wg.setItemvalue(String.valueOf(map.get("serviceend").toString()));
                        wConfigService.updateByPrimaryKeySelective(wg);
                    }
                    else if(wg.getConfigno().equals("3")){
                        wg.setItemvalue(map.get("storesnumber").toString());
                        wConfigService.updateByPrimaryKeySelective(wg);
                    }
                    else if(wg.getConfigno().equals("4")){
                        wg.setItemvalue(map.get("accountsid").toString());
                        wConfigService.updateByPrimaryKeySelective(wg);
                    }
                }
            }
        }
        else{
            // A fresh map is built; only keys whose config rows exist are added.
            map = new HashMap<>();
            if (configs.size()>0){
                for (WConfig wg:configs){
                    if(wg.getConfigno().equals("1")){
                        map.put("versiontype",wg.getItemvalue());
                        request.getSession().setAttribute("crmversiontype",wg.getItemvalue());
                    }
                    else if(wg.getConfigno().equals("2")){
                        // A null or empty serviceend leaves the key out instead of failing in
                        // Long.valueOf.
                        if (wg.getItemvalue()!=null&&!wg.getItemvalue().equals("")) {
                            Date date = new Date ();
                            // Date.setTime reads the stored value as milliseconds since the epoch.
                            date.setTime(Long.valueOf(wg.getItemvalue()));
                            map.put("serviceend", date);
                        }
                    }
                    else if(wg.getConfigno().equals("3")){
                        map.put("storesnumber",wg.getItemvalue());
                    }
                    else if(wg.getConfigno().equals("4")){
                        map.put("accountsid",wg.getItemvalue());
                    }
                }
            }
        }
        // Returns the remote map as received, or the rebuilt one when the remote call gave null.
        return map; 
    }


    /**
     * 跳转到关闭页面
     *@param		request
     *@return	ModelAndView
     */
    @RequestMapping("/close")
    public ModelAndView close(HttpServletRequest request){
        return new ModelAndView("forward:/close.jsp");
    }

    /**
     * 跳转到礼品卡VIP等级关系页面
     *@param		request
     *@return	ModelAndView
     */
    @RequestMapping("/giftcardviplist")
    public ModelAndView giftcardviplist(HttpServletRequest request){
        WUser aUser = (WUser)request.getSession().getAttribute("user");
        String giftcardid=request.getParameter("giftcardid");
        String versiontypeid = (String) request.getSession().getAttribute("versiontype");
        HashMap<String,Object> map = new HashMap<String,Object>();
        // Same flow as distribute, differing only in carrying "giftcardid" to the shared view.
        map.put("giftcardid",giftcardid);
        if(aUser==null){
            return new ModelAndView("forward:/login.jsp");
        }
        List<LinkedHashMap<String, Object>> rights = rightService.selectByRole(aUser.getRoleid(),versiontypeid);
        map.put("rights", rights);
        return new ModelAndView("management/management",map);
    }

    /**
     * 跳转到门店业绩目标页面
     *@param		request
     *@return	ModelAndView
     */
    @RequestMapping("/departmentalgoals")
    public ModelAndView departmentalgoals(HttpServletRequest request){
        WUser user = (WUser) request.getSession().getAttribute("user");
        HashMap<String,Object> map = new HashMap<String,Object>();
        // Only the operation ids the role holds under right id 607 are passed, the same id that
        // addvip uses.
        List<String> rights =rightService.selectOperatingID(user.getRoleid(), 607);
        map.put("rights",rights);
        return new ModelAndView("management/departmentalgoals",map);
    }

    /**
     * 跳转到门店新增会员目标页面
     *@param		request
     *@return	ModelAndView
     */
    @RequestMapping("/addvip")
    public ModelAndView addvip(HttpServletRequest request){
        WUser user = (WUser) request.getSession().getAttribute("user");
        HashMap<String,Object> map = new HashMap<String,Object>();
        List<String> rights =rightService.selectOperatingID(user.getRoleid(), 607);
        map.put("rights",rights);
        return new ModelAndView("management/departmentalvipgoals",map);
    }
    
    /**
     * 上传门店目标
     *@param request 请求
     *@return Json
     */
    @RequestMapping("/uploadtarget")
    public @ResponseBody
    JsonMessage uploadtarget(HttpServletRequest request) {
        // The excelfile parameter is passed unchanged together with the request to the department
        // service.
        String excelfile = request.getParameter("excelfile");
        JsonMessage jsonMessage = new JsonMessage();
        try {
            WUser aUser = (WUser) request.getSession().getAttribute("user");
            if (null == aUser) {
                jsonMessage.setCode("0");
                jsonMessage.setMessage("请登录！");
            } else {
                // An empty returned message means success; any other text is an error shown to the
                // user as it stands.
                String msg = iDepartmentService.inputTarget(request,excelfile,aUser);
                if (msg.equals("")) {
                    jsonMessage.setCode("1");
                    jsonMessage.setMessage("上传成功！");
                } else {
                    jsonMessage.setCode("0");
                    jsonMessage.setMessage(msg);
                }
            }
        } catch (Exception e) {
            // Every exception, whatever its cause, is reported with this fixed non-numeric-input
            // message.
            jsonMessage.setCode("0");
            jsonMessage.setMessage("上传失败！门店目标销售额输入非数字");
        }
        return jsonMessage;
    }
    
    /**
     * 获取所有门店目标数据列表
     *@param request 请求
     *@return Json
     */
    @RequestMapping("/wdeptmonthaimlistdata")
    public @ResponseBody
    JsonMessage wdeptmonthaimlistdata(HttpServletRequest request) {
        // Starting from "1=1" lets each filter be appended with " and " without special-casing the
        // first one.
        String conditions="1=1";
        JsonMessage jsonMessage = new JsonMessage();
        String pagesize=request.getParameter("pagesize");
        String pageno=request.getParameter("pageno");
        String year=request.getParameter("year");
        try {
            // A missing year parameter makes trim throw and an empty year adds no filter, so ""
            // leaves conditions as "1=1".
            if(!year.trim().equals("")){
                conditions+=" and ";
                // The year is parsed to an int before concatenation, so a non-numeric year throws
                // NumberFormatException and the catch returns code "0".
                conditions+=" a.AimYear ="+Integer.parseInt(year.trim());
            }
            // pageno and pagesize must be integer strings; a missing or non-numeric one throws and
            // ends in the error response.
            HashMap<String,Object> wdeptmonthaim=iDepartmentService.selectWDeptmonthaimlist(conditions,Integer.valueOf(pageno),Integer.valueOf(pagesize));
            jsonMessage.setCode("1");
            jsonMessage.setData(wdeptmonthaim);
        } catch (Exception e) {
            e.printStackTrace();
            jsonMessage.setCode("0");
            // The error text goes into data rather than message, matching where success puts the
            // list.
            jsonMessage.setData("加载数据异常");
        }
        return jsonMessage;
    }
    
    /**
     * 获取所有门店会员目标数据列表
     *@param request 请求
     *@return Json
     */
    @RequestMapping("/wdeptmonthaimviplistdata")
    public @ResponseBody
    JsonMessage wdeptmonthaimviplistdata(HttpServletRequest request) {
        // Same flow as wdeptmonthaimlistdata, but reads the new-member target list.
        String conditions="1=1";
        JsonMessage jsonMessage = new JsonMessage();
        String pagesize=request.getParameter("pagesize");
        String pageno=request.getParameter("pageno");
        String year=request.getParameter("year");
        try {
            if(!year.trim().equals("")){
                conditions+=" and ";
                conditions+=" a.AimYear ="+Integer.parseInt(year.trim());
            }
            HashMap<String,Object> wdeptmonthaim=iDepartmentService.selectWDeptmonthaimviplist(conditions,Integer.valueOf(pageno),Integer.valueOf(pagesize));
            jsonMessage.setCode("1");
            jsonMessage.setData(wdeptmonthaim);
        } catch (Exception e) {
            e.printStackTrace();
            jsonMessage.setCode("0");
            jsonMessage.setData("加载数据异常");
        }
        return jsonMessage;
    }
    
    /**
     * 导出门店销售额目标列表
     *@param request 请求
     *@param response 响应
     *@throws ParseException 异常
     */
    @RequestMapping("/outputwdeptmonthaim")
    public void outputwdeptmonthaim(HttpServletRequest request,HttpServletResponse response)throws ParseException {
        // Conditions are built exactly as in the list endpoints, but this export is not paged.
        String conditions="1=1";
        String year=request.getParameter("year");
        try {
            if(!year.trim().equals("")){
                conditions+=" and ";
                conditions+=" a.AimYear ="+Integer.parseInt(year.trim());
            }
            List<LinkedHashMap<String, Object>> wdeptmonthaim=iDepartmentService.outputWDeptmonthaim(conditions);
            String encode = "UTF-8";
            try {
                // Any user agent containing "Mozilla" switches the encoding to ISO8859-1; a
                // missing header throws inside this inner try and leaves UTF-8.
                String userAgent=request.getHeader("USER-AGENT");
                if(userAgent.indexOf("Mozilla")>=0)
                    encode = "ISO8859-1";

            } catch (Exception e) { }
            // The same ExcelWDeptmonthaimList class writes both exports; only the rows and the
            // file name differ.
            ExcelWDeptmonthaimList wdeptmonthaimfile =new ExcelWDeptmonthaimList();
            wdeptmonthaimfile.downloadFile(response, encode , wdeptmonthaim, "门店销售额目标列表.xls");
        } catch (Exception e) {
            // Failures are only printed; no error body is written by this method.
            e.printStackTrace();
        }
    }
    
    /**
     * 导出门店会员目标数据列表
     *@param request 请求
     *@param response 响应
     *@throws ParseException 异常
     */
    @RequestMapping("/outputwdeptmonthaimvip")
    public void outputwdeptmonthaimvip(HttpServletRequest request,HttpServletResponse response)throws ParseException {
        // Mirrors outputwdeptmonthaim with the new-member target rows and file name.
        String conditions="1=1";
        String year=request.getParameter("year");
        try {
            if(!year.trim().equals("")){
                conditions+=" and ";
                conditions+=" a.AimYear ="+Integer.parseInt(year.trim());
            }
            List<LinkedHashMap<String, Object>> wdeptmonthaim=iDepartmentService.outputWDeptmonthaimVip(conditions);
            String encode = "UTF-8";
            try {
                String userAgent=request.getHeader("USER-AGENT");
                if(userAgent.indexOf("Mozilla")>=0)
                    encode = "ISO8859-1";

            } catch (Exception e) { }
            ExcelWDeptmonthaimList wdeptmonthaimfile =new ExcelWDeptmonthaimList();
            wdeptmonthaimfile.downloadFile(response, encode , wdeptmonthaim, "门店新增会员目标列表.xls");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 上传门店会员新增目标
     *@param request 请求
     *@return Json
     */
    @RequestMapping("/uploadviptarget")
    public @ResponseBody
    JsonMessage uploadviptarget(HttpServletRequest request) {
        String excelfile = request.getParameter("excelfile");
        JsonMessage jsonMessage = new JsonMessage();
        try {
            WUser aUser = (WUser) request.getSession().getAttribute("user");
            if (null == aUser) {
                jsonMessage.setCode("0");
                jsonMessage.setMessage("请登录！");
            } else {
                // Uses inputvipTarget with the same empty-message-means-success rule as
                // uploadtarget.
                String msg = iDepartmentService.inputvipTarget(request,excelfile,aUser);
                if (msg.equals("")) {
                    jsonMessage.setCode("1");
                    jsonMessage.setMessage("上传成功！");
                } else {
                    jsonMessage.setCode("0");
                    jsonMessage.setMessage(msg);
                }
            }
        } catch (Exception e) {
            jsonMessage.setCode("0");
            // Every exception is reported with this fixed message about non-numeric member counts.
            jsonMessage.setMessage("上传失败！门店目标新增会员量输入非数字");
        }
        return jsonMessage;
    }
    
    
    
}
