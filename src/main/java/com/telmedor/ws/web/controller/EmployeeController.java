/*
 * Serves the "/employee" area of a Spring MVC back office for shop guides (employees). It renders
 * the list, edit, chat, comment and member pages, and answers the AJAX calls behind them with
 * JsonMessage objects whose code is "1" on success and "0" on failure. List and export handlers
 * build a raw SQL WHERE fragment from request parameters, screening each with SqlParamFilter and
 * doubling single quotes, and pass it to IEmployeeService; users with usertype 2 are limited to
 * their own department. Lifecycle handlers (quit, shop change, reactivation) first call the
 * external Zhx API chosen from the active WInterfaceout rows, then update departments, guide
 * bindings and the employee. Most handlers read the logged-in WUser from the session attribute
 * "user" and add role rights for module 602 or 603 to their output.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.WDistrictmanagerMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Employeetype;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistrictmanagerExample;
import com.telmedor.ws.data.entity.WDistrictmanagerKey;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IDataService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IEmployeeTypeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.impl.FXmanagerService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.PagingView;
import com.telmedor.ws.util.SqlParamFilter;
import com.telmedor.ws.util.ZipFileTool;
import com.telmedor.ws.util.impl.ExcelChatData;
import com.telmedor.ws.util.impl.ExcelEmployyeList;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every field is an injected service or mapper, so handlers keep no per-request state in the
 * controller; only downloadguides synchronizes, because it reuses fixed folders under the web
 * root.
 */
@Controller
@RequestMapping({"/employee"})
public class EmployeeController {
  @Autowired
  IEmployeeService iEmployeeService;
  @Autowired
  IWGuideService guideService;
  @Autowired
  IEmployeeTypeService iEmployeeTypeService;
  @Autowired
  IDepartmentService iDepartmentService;
  @Autowired
  IVipSevice iVipSevice;
  @Autowired
  IWConfigService iwConfigService;
  // Looks up role rights per module number: selectDtlByModel rows are sent to the client as they
  // are, while showEmployee adds the string "603006" to the list that selectOperatingID returns.
  @Autowired
  RoleRightService rightservice;
  @Autowired
  IWGuideService iwGuideService;
  // Supplies the notice map whose "storesnumber" entry caps how many sending stores showEmployee
  // allows.
  @Autowired
  FXmanagerService managerService;
  @Autowired
  IZhxApiService iZhxApiService;
  // Reads WInterfaceout rows; the active row with subsystem "Zhx" and its version decide whether
  // staff changes go to iZhxF100ApiService or iZhxApiService.
  @Autowired
  WInterfaceoutMapper wInterfaceoutMapper;
  @Autowired
  IZhxF100ApiService iZhxF100ApiService;
  @Autowired
  IDataService iDataService;
  @Autowired
  WDistrictmanagerMapper wDistrictmanagerMapper;
  @Autowired
  DepartmentMapper departmentMapper;

  // Renders the chat page for the employee id passed as "parmString", giving the view both the raw
  // id and the loaded Employee; guidecomment and guidevip below do the same for their own views.
  @RequestMapping({"/guidechat"})
  @ResponseBody
  public ModelAndView guidechat(HttpServletRequest request)
  {
    HashMap map = new HashMap();

    String employeeid = request.getParameter("parmString");
    map.put("employeeid", employeeid);

    Employee employees = this.iEmployeeService.findEmployeeById(employeeid);
    map.put("employees", employees);

    return new ModelAndView("Config/guidechat", map);
  }

  @RequestMapping({"/guidecomment"})
  @ResponseBody
  public ModelAndView guidecomment(HttpServletRequest request) {
    HashMap map = new HashMap();

    String employeeid = request.getParameter("parmString");

    map.put("employeeid", employeeid);

    Employee employees = this.iEmployeeService.findEmployeeById(employeeid);
    map.put("employees", employees);
    return new ModelAndView("Config/guidecomment", map);
  }

  @RequestMapping({"/guidevip"})
  @ResponseBody
  public ModelAndView guidevip(HttpServletRequest request) {
    HashMap map = new HashMap();

    String employeeid = request.getParameter("parmString");

    Employee employees = this.iEmployeeService.findEmployeeById(employeeid);
    map.put("employees", employees);
    map.put("employeeid", employeeid);
    return new ModelAndView("Config/guidevip", map);
  }

  @RequestMapping({"/guidechatlist"})
  @ResponseBody
  public JsonMessage guidechatlist(HttpServletRequest request) {
    JsonMessage jsonMessage = new JsonMessage();
    String pagesize = request.getParameter("pagesize");
    String pageno = request.getParameter("pageno");
    String employeeid = request.getParameter("employeeid");
    // A missing or non-numeric pageno or pagesize throws NumberFormatException here, before the
    // try block, so it never becomes a code "0" reply.
    PagingView pv = new PagingView(Integer.valueOf(pageno).intValue());
    pv.setPageSize(Integer.valueOf(pagesize));
    Map chatlist = null;

    // The filter starts with "where 1=1" so the GuideID clause can be appended with "and"; an
    // empty or absent employeeid lists every chat record. Example: employeeid A'1 becomes
    // a.GuideID ='A''1'.
    String conditions = "where 1=1";
    if ((employeeid != null) && (!employeeid.equalsIgnoreCase(""))) {
      conditions = conditions + " and  a.GuideID ='" + employeeid.replace("'", "''") + "'";
    }
    try
    {
      // chat records are read from the secondary data source
      MultipleDataSource.setDataSourceKey("dataSource2");
      chatlist = this.iDataService.chatlist(conditions, pv);
      // The key is reset to "dataSource" here on success and again in the catch block, so the
      // default source is restored before the method returns either way.
      MultipleDataSource.setDataSourceKey("dataSource");
    }
    catch (Exception e) {
      e.printStackTrace();
      MultipleDataSource.setDataSourceKey("dataSource");
      jsonMessage.setCode("0");
      jsonMessage.setMessage(e.getMessage());
      return jsonMessage;
    }
    jsonMessage.setCode("1");
    jsonMessage.setData(chatlist);
    return jsonMessage;
  }

  // Streams every chat record of one guide as an .xls file built by ExcelChatData. On any failure
  // it logs, restores the default data source key and answers HTTP 500 instead of a file.
  @RequestMapping({"/downloadChatlog"})
  public void downloadChatlog(HttpServletRequest request, HttpServletResponse response)
    throws ParseException
  {
    try
    {
      request.getParameter("pagesize");
      String pageno = request.getParameter("pageno");
      String employeeid = request.getParameter("employeeid");
      PagingView pv = new PagingView(Integer.valueOf(pageno).intValue());
      // The page size is fixed at 999999, so one page of the chat query carries all rows up to
      // that count, whatever page size the client asked for.
      pv.setPageSize(Integer.valueOf(999999));
      MultipleDataSource.setDataSourceKey("dataSource2");
      ObjectMapper mapper = new ObjectMapper();
      String conditions = "where 1=1";
      if ((employeeid != null) && (!employeeid.equalsIgnoreCase(""))) {
        conditions = conditions + " and  a.GuideID ='" + employeeid.replace("'", "''") + "'";
      }

      Map chatdata = this.iDataService.chatlist(conditions, pv);
      // The service returns a map; its "list" entry is converted with Jackson into an ArrayList so
      // the Excel writer gets a plain list of rows.
      List chatlist = mapper.convertValue(chatdata.get("list"), ArrayList.class);
      String encode = "UTF-8";
      MultipleDataSource.setDataSourceKey("dataSource");
      // The encoding passed to the Excel writer depends on the browser. A User-Agent containing
      // "Mozilla" switches it to ISO8859-1. A missing header makes indexOf throw; the empty catch
      // absorbs that and UTF-8 stays.
      try
      {
        String userAgent = request.getHeader("USER-AGENT");
        if (userAgent.indexOf("Mozilla") >= 0)
          encode = "ISO8859-1";
      }
      catch (Exception e)
      {
      }
      ExcelChatData excelChatData = new ExcelChatData();
      excelChatData.downloadFile(response, encode, chatlist, "对话记录列表.xls");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      MultipleDataSource.setDataSourceKey("dataSource");
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  // Changes a member's mobile number after two checks, made in this order: does the new number
  // equal the member's current one, and does some member already have it. Either case gives code
  // "0" with a message. Only when both checks pass is the number set and wxid set to null before
  // updateByPrimaryKeySelective is called. Example: a member asking for their own current number
  // hits the first branch, even though the lookup at the top also finds that member.
  @RequestMapping({"/changevipphone"})
  @ResponseBody
  public JsonMessage changevipphone(HttpServletRequest request)
  {
    JsonMessage jsonMessage = new JsonMessage();
    String phone = request.getParameter("phone");
    String vipid = request.getParameter("vipid");
    VipExample example = new VipExample();
    example.createCriteria().andMobilephoneEqualTo(phone);
    List vips = this.iVipSevice.selectByExample(example);
    Vip vip = this.iVipSevice.selectByPrimaryKey(vipid);
    if (phone.equalsIgnoreCase(vip.getMobilephone())) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage("修改的号码与原手机号一样！");
    } else if (vips.size() > 0) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage("修改的号码已存在！");
    } else {
      vip.setMobilephone(phone);
      vip.setWxid(null);
      this.iVipSevice.updateByPrimaryKeySelective(vip);
      jsonMessage.setCode("1");
      jsonMessage.setMessage("修改成功");
    }

    return jsonMessage;
  }

  // Returns one page of the members bound to a guide from IWGuideService.guidevips. The caller's
  // role rights for module 602 go into the same map under "rights", so the service must return a
  // mutable map. A session user is required, and pagesize and pageno must parse as integers.
  @RequestMapping({"/guidevips"})
  @ResponseBody
  public JsonMessage guidevips(HttpServletRequest request)
  {
    WUser user = (WUser)request.getSession().getAttribute("user");
    JsonMessage jsonMessage = new JsonMessage();
    Integer pagesize = Integer.valueOf(Integer.parseInt(request.getParameter("pagesize")));
    Integer pageno = Integer.valueOf(Integer.parseInt(request.getParameter("pageno")));
    String employeeid = request.getParameter("employeeid");
    PagingView page = new PagingView(pageno.intValue());
    page.setPageSize(pagesize);
    Map vips = this.iwGuideService.guidevips(employeeid, page);
    List rights = this.rightservice.selectDtlByModel(user.getRoleid(), 602);
    vips.put("rights", rights);
    jsonMessage.setCode("1");
    jsonMessage.setData(vips);

    return jsonMessage;
  }

  // Works like guidevips but returns a guide's comments, optionally narrowed by comlevel, which
  // goes to the service unchanged.
  @RequestMapping({"/guidecomments"})
  @ResponseBody
  public JsonMessage guidecomments(HttpServletRequest request)
  {
    WUser user = (WUser)request.getSession().getAttribute("user");
    JsonMessage jsonMessage = new JsonMessage();
    Integer pagesize = Integer.valueOf(Integer.parseInt(request.getParameter("pagesize")));
    Integer pageno = Integer.valueOf(Integer.parseInt(request.getParameter("pageno")));
    String comlevel = request.getParameter("comlevel");
    String employeeid = request.getParameter("employeeid");
    PagingView page = new PagingView(pageno.intValue());
    page.setPageSize(pagesize);
    Map guidecomments = this.iwGuideService.guidecomments(employeeid, page, comlevel);
    List rights = this.rightservice.selectDtlByModel(user.getRoleid(), 602);
    guidecomments.put("rights", rights);
    jsonMessage.setCode("1");
    jsonMessage.setData(guidecomments);

    return jsonMessage;
  }

  // Renders the employee list page after a store-count check against the authorised number.
  // Departments that are e-shop sending, sending and not stopped are counted against
  // "storesnumber" from managerService. Example: 12 such stores with storesnumber 10 show the
  // message view instead. A storesnumber of 0 or absent disables the check, and a null notice map
  // skips it.
  @RequestMapping({"/showEmployee"})
  public ModelAndView showEmployee(HttpServletRequest request, HttpServletResponse response)
    throws ParseException
  {
    ModelAndView view = new ModelAndView();

    List employeetypes = this.iEmployeeTypeService.selectByExample(null);

    DepartmentExample example = new DepartmentExample();
    example.createCriteria().andEshopsendflagEqualTo(Boolean.valueOf(true)).andStopflagEqualTo(Boolean.valueOf(false)).andSendflagEqualTo(Boolean.valueOf(true));
    List departments = this.iDepartmentService.selectByExample(example);
    Map crmmap = this.managerService.getNoticeData();
    if (crmmap != null) {
      // storesnumber is parsed from its toString form, so it may arrive as a number or a string
      // but must be numeric.
      Integer depts = crmmap.get("storesnumber") == null ? Integer.valueOf(0) : Integer.valueOf(Integer.parseInt(crmmap.get("storesnumber").toString()));

      if ((departments.size() > depts.intValue()) && (depts.intValue() > 0)) {
        view.addObject("message", "门店数已超出授权数，请暂停部分门店或购买授权");
        view.setViewName("management/message");

        return view;
      }
    }

    // Config kind "39", number "1" supplies the usedfx flag for the view; with no such row it
    // stays "0". The same lookup repeats in showaddEmployee and showEditEmployee.
    List config = this.iwConfigService.selectByKindvalue("39", "1");
    String usedfx = "0";
    if (config.size() > 0)
    {
      usedfx = ((WConfig)config.get(0)).getItemvalue();
    }

    WUser user = (WUser)request.getSession().getAttribute("user");
    List rights = this.rightservice.selectOperatingID(user.getRoleid(), 603);
    // Operation id "603006" is granted on this page in addition to the role's own rights for
    // module 603.
    rights.add("603006");

    view.addObject("employeetypes", employeetypes);
    view.addObject("departments", departments);
    // A usertype 2 user gets their own department preselected; other users get empty strings, so
    // the page offers every department.
    if (user.getUsertype().intValue() == 2) {
      view.addObject("deptid", user.getDepartmentid());
      view.addObject("deptname", user.getDepartmentname());
    } else {
      view.addObject("deptid", "");
      view.addObject("deptname", "");
    }
    view.addObject("usertype", user.getUsertype());
    view.addObject("usedfx", usedfx);
    view.addObject("rights", rights);
    view.setViewName("Config/employee");
    return view;
  }

  // Answers the paged employee grid. Each filter parameter is first passed to
  // SqlParamFilter.IsHaveAttack; a false result stops with code "0" and a field-specific message.
  // Non-blank values are then appended to the condition string with single quotes doubled. The
  // string, orderby and the parsed page numbers go to IEmployeeService.employeelist.
  @RequestMapping({"/employeelistdata"})
  @ResponseBody
  public JsonMessage employeelistdata(HttpServletRequest request)
  {
    String conditions = "";
    WUser user = (WUser)request.getSession().getAttribute("user");
    JsonMessage jsonMessage = new JsonMessage();
    String pagesize = request.getParameter("pagesize");
    String pageno = request.getParameter("pageno");

    String Code = request.getParameter("Code");
    String orderby = request.getParameter("orderby");

    // Because conditions starts as " 1=1 ", every later filter is joined with " and ". Example:
    // Code "A1" and ZW "X" give " 1=1  and  a.Code like '%A1%'  and  a.ZW = 'X' ".
    conditions = " 1=1 ";
    if (!SqlParamFilter.IsHaveAttack(Code)) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage("导购员编号包含非法字符");

      return jsonMessage;
    }if (!Code.trim().equals(""))
    {
      conditions = conditions + " and ";
      conditions = conditions + " a.Code like '%" + Code.trim().replace("'", "''") + "%' ";
    }

    String EmployeeName = request.getParameter("EmployeeName");
    if (!SqlParamFilter.IsHaveAttack(EmployeeName)) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage("导购员姓名包含非法字符");

      return jsonMessage;
    }if (!EmployeeName.trim().equals(""))
    {
      if (!conditions.equals("")) {
        conditions = conditions + " and ";
      }
      // The name arrives escaped from the client. It is decoded with Common.unescape, its quotes
      // are doubled, and it is matched anywhere in a.Name with LIKE; the mobile filter below is an
      // exact match instead.
      conditions = conditions + " a.Name like '%" + Common.unescape(EmployeeName.trim()).replace("'", "''") + "%' ";
    }

    String MobilPhone = request.getParameter("MobilPhone");
    if (!SqlParamFilter.IsHaveAttack(MobilPhone)) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage("手机包含非法字符");

      return jsonMessage;
    }if (!MobilPhone.trim().equals(""))
    {
      if (!conditions.equals("")) {
        conditions = conditions + " and ";
      }
      conditions = conditions + " a.MobilPhone = '" + MobilPhone.replace("'", "''") + "' ";
    }

    String DepartmentID = request.getParameter("Department");
    if (!SqlParamFilter.IsHaveAttack(DepartmentID)) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage("所属门店包含非法字符");

      return jsonMessage;
    }

    // For usertype 2 the session user's DepartmentID replaces whatever Department the client sent,
    // so such a user only ever lists their own store's employees.
    if (user.getUsertype().intValue() == 2) {
      if (!conditions.equals("")) {
        conditions = conditions + " and ";
      }
      conditions = conditions + " a.DepartmentID = '" + user.getDepartmentid() + "' ";
    } else if (!DepartmentID.trim().equals("")) {
      if (!conditions.equals("")) {
        conditions = conditions + " and ";
      }
      conditions = conditions + " a.DepartmentID = '" + DepartmentID.replace("'", "''") + "' ";
    }

    String ZW = request.getParameter("ZW");
    if (!SqlParamFilter.IsHaveAttack(ZW)) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage("职位包含非法字符");

      return jsonMessage;
    }
    if (!ZW.trim().equals(""))
    {
      if (!conditions.equals("")) {
        conditions = conditions + " and ";
      }
      conditions = conditions + " a.ZW = '" + ZW.replace("'", "''") + "' ";
    }

    String Vipcode = request.getParameter("Vipcode");
    if (!SqlParamFilter.IsHaveAttack(Vipcode)) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage("导购员编号包含非法字符");

      return jsonMessage;
    }
    if (!Vipcode.trim().equals(""))
    {
      if (!conditions.equals("")) {
        conditions = conditions + " and ";
      }
      // The Vipcode and IsDistribute filters use the v alias rather than a; both aliases come from
      // the query inside the employee service.
      conditions = conditions + " v.code = '" + Vipcode.replace("'", "''") + "' ";
    }

    String StopFlag = request.getParameter("StopFlag");
    if (!SqlParamFilter.IsHaveAttack(StopFlag)) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage("会员编号包含非法字符");

      return jsonMessage;
    }
    if (!StopFlag.trim().equals(""))
    {
      if (!conditions.equals("")) {
        conditions = conditions + " and ";
      }
      conditions = conditions + " a.StopFlag = '" + StopFlag.replace("'", "''") + "' ";
    }

    String IsDistribute = request.getParameter("IsDistribute");
    if (!SqlParamFilter.IsHaveAttack(IsDistribute)) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage("是否分销商包含非法字符");

      return jsonMessage;
    }
    if (!IsDistribute.trim().equals(""))
    {
      if (!conditions.equals("")) {
        conditions = conditions + " and ";
      }
      conditions = conditions + " v.IsDistribute = '" + IsDistribute.replace("'", "''") + "' ";
    }
    Map employees = this.iEmployeeService.employeelist(conditions, orderby, Integer.valueOf(Integer.parseInt(pageno)), Integer.valueOf(Integer.parseInt(pagesize)));
    List rights = this.rightservice.selectDtlByModel(user.getRoleid(), 603);
    // An extra action row is added to the rights list on every response, whatever the role's own
    // rights: operation 603007 under parent 603, labelled with the QR-code text. Its Event opens
    // employee/guidebarcode.html in a new window with the @keyvalue placeholder as guideid.
    LinkedHashMap moreview = new LinkedHashMap();
    moreview.put("RoleID", user.getRoleid());
    moreview.put("OperatingID", Integer.valueOf(603007));
    moreview.put("PoperatingID", Integer.valueOf(603));
    moreview.put("Operating", "二维码");
    moreview.put("OPeratetype", Integer.valueOf(2));
    moreview.put("Event", "window.open('employee/guidebarcode.html?guideid=@keyvalue')");
    rights.add(moreview);
    employees.put("rights", rights);

    jsonMessage.setCode("1");
    jsonMessage.setData(employees);

    return jsonMessage;
  }

  // Renders the shared add/edit form with addedit "add", the employee types and the usedfx flag;
  // no employee is loaded.
  @RequestMapping({"/showaddEmployee"})
  public ModelAndView showaddEmployee(HttpServletRequest request, HttpServletResponse response)
    throws ParseException
  {
    ModelAndView view = new ModelAndView();

    List employeetypes = this.iEmployeeTypeService.selectByExample(null);
    view.addObject("employeetypes", employeetypes);
    List config = this.iwConfigService.selectByKindvalue("39", "1");
    String usedfx = "0";
    if (config.size() > 0)
    {
      usedfx = ((WConfig)config.get(0)).getItemvalue();
    }
    view.addObject("usedfx", usedfx);
    view.addObject("addedit", "add");
    view.setViewName("Config/addOrEditEmployee");
    return view;
  }

  // Feeds the store picker. For type "dept" it returns all departments, or those whose name
  // contains keyword, plus the WDistrictmanager rows already linked to employeeid under
  // "choicedepts". Any other type returns the empty JSON object "{}". The map is serialised to a
  // string with fastjson.
  @RequestMapping({"/deptChoiceLoading"})
  @ResponseBody
  public String deptChoiceLoading(HttpServletRequest request)
  {
    String type = request.getParameter("type");
    String employeeid = request.getParameter("employeeid");
    String keyword = request.getParameter("keyword");

    HashMap map = new HashMap();
    if (type.equals("dept")) {
      DepartmentExample example = new DepartmentExample();
      if (keyword != null)
      {
        // A null keyword leaves the example without criteria, so every department is returned;
        // otherwise the keyword is wrapped in % on both sides for the LIKE match.
        example.createCriteria().andDepartmentLike("%" + keyword + "%");
      }
      List list = this.departmentMapper.selectByExample(example);

      WDistrictmanagerExample wDistrictmanagerExample = new WDistrictmanagerExample();
      wDistrictmanagerExample.createCriteria().andEmployeeidEqualTo(employeeid);
      List wDistrictmanagerKeys = this.wDistrictmanagerMapper.selectByExample(wDistrictmanagerExample);
      map.put("choicedepts", wDistrictmanagerKeys);
      map.put("list", list);
    }
    return JSON.toJSONString(map);
  }

  // Loads one employee for the shared form with addedit "edit", plus the point value from
  // findEmployeePointById. The id comes from "employeeID" or, when that is absent, from
  // "parmString".
  @RequestMapping({"/showEditEmployee"})
  public ModelAndView showEditEmployee(HttpServletRequest request, HttpServletResponse response)
    throws ParseException
  {
    ModelAndView view = new ModelAndView();

    String employeeid = request.getParameter("employeeID");
    if (employeeid == null) {
      employeeid = request.getParameter("parmString");
    }

    Employee employees = this.iEmployeeService.findEmployeeById(employeeid);

    String point = this.iEmployeeService.findEmployeePointById(employeeid);

    view.addObject("employees", employees);

    view.addObject("point", point);

    List employeetypes = this.iEmployeeTypeService.selectByExample(null);
    view.addObject("employeetypes", employeetypes);
    List config = this.iwConfigService.selectByKindvalue("39", "1");
    String usedfx = "0";
    if (config.size() > 0)
    {
      usedfx = ((WConfig)config.get(0)).getItemvalue();
    }

    view.addObject("usedfx", usedfx);

    view.addObject("addedit", "edit");

    view.setViewName("Config/addOrEditEmployee");
    return view;
  }

  // Imports employees from the spreadsheet named by excelfile through
  // IEmployeeService.inpuEmployee. The reply is a hand-written JSON-like string {message:"..."}
  // whose text goes through Common.escape. A missing session user or any exception produces the
  // same shape; for an exception the text is the import-failed message followed by the exception
  // message.
  @RequestMapping({"/uploademp"})
  @ResponseBody
  public String uploademp(HttpServletRequest request)
  {
    String excelfile = request.getParameter("excelfile");

    try {
      WUser aUser = (WUser)request.getSession().getAttribute("user");
      if (aUser == null) {
        return "{message:\"" + Common.escape("请登录！") + "\"}";
      }

      String result = this.iEmployeeService.inpuEmployee(request, excelfile);
      return "{message:\"" + Common.escape(result) + "\"}";
    } catch (Exception e) {
      return "{message:\"" + Common.escape(new StringBuilder().append("导入失败！").append(e.getMessage()).toString()) + "\"}";
    }
  }

  // Accepts only POST and returns UTF-8 JSON. It passes the form fields to
  // IEmployeeService.saveEmployee with null as the third argument; depts and districtmanagerflag
  // go through as raw strings. Any exception becomes code "0" with the submit-failed text and its
  // message.
  @RequestMapping(value={"/saveEmployee"}, produces={"application/json;charset=UTF-8"}, method={RequestMethod.POST})
  @ResponseBody
  public JsonMessage saveEmployee(HttpServletRequest request, HttpServletResponse response)
    throws Exception
  {
    JsonMessage jsonMessage = new JsonMessage();

    String employeeid = request.getParameter("employeeid");
    String code = request.getParameter("Code");
    // EmployeeName is the only parameter in this handler decoded with Common.unescape.
    String name = Common.unescape(request.getParameter("EmployeeName"));
    String mobilphone = request.getParameter("MobilPhone");
    String departmentid = request.getParameter("Departmentid");
    String ZW = request.getParameter("ZW");
    String districtmanagerflag = request.getParameter("districtmanagerflag");
    String depts = request.getParameter("depts");
    String isdistribute = request.getParameter("isdistribute");
    try {
      this.iEmployeeService.saveEmployee(employeeid, code, null, name, mobilphone, departmentid, ZW, isdistribute, depts, districtmanagerflag);
      jsonMessage.setCode("1");
      jsonMessage.setMessage("提交成功。");
    } catch (Exception ex) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage(new StringBuilder().append("提交失败。原因：").append(ex.getMessage()).toString());
    }

    return jsonMessage;
  }

  // Returns the guide list from IWGuideService.autoguide as a fastjson string; on an exception it
  // prints the trace and returns null.
  @RequestMapping({"/autoguidelist"})
  @ResponseBody
  public String autoguidelist(HttpServletRequest request)
  {
    try {
      List guides = this.iwGuideService.autoguide();
      return JSON.toJSONString(guides);
    }
    catch (Exception e) {
      e.printStackTrace(); }
    return null;
  }

  // Looks up a member by exact mobile number and returns the first match's vipid, vipcode and
  // vipname with code "1". No match keeps code "0" with a message quoting the number. If several
  // members share the number, only the first row returned is used.
  @RequestMapping({"/getvip"})
  @ResponseBody
  public JsonMessage getvip(HttpServletRequest request)
  {
    JsonMessage jsonMessage = new JsonMessage();
    jsonMessage.setCode("0");
    String mobile = request.getParameter("mobile");
    try {
      VipExample example = new VipExample();
      example.createCriteria().andMobilephoneEqualTo(mobile);
      List vip = this.iVipSevice.selectByExample(example);
      Map map = new HashMap();
      if (vip.size() > 0) {
        map.put("vipid", ((Vip)vip.get(0)).getVipid());
        map.put("vipcode", ((Vip)vip.get(0)).getCode());
        map.put("vipname", ((Vip)vip.get(0)).getVip());
        jsonMessage.setCode("1");
        jsonMessage.setData(map);
      }
      else {
        jsonMessage.setMessage("无手机号为“" + mobile + "”的会员。");
      }

      return jsonMessage;
    } catch (Exception e) {
      e.printStackTrace();
      jsonMessage.setMessage(e.getMessage());
    }

    return jsonMessage;
  }

  // Builds one QR-code JPEG per employee from getForBarcode, zips the images and streams the zip
  // as a download. The method is synchronized because every call reuses the same temp image folder
  // and zip path under the web root, so overlapping calls on this controller would delete each
  // other's files. With no employees nothing is written and the response body stays empty.
  @RequestMapping({"/downloadguides"})
  @ResponseBody
  public synchronized void downloadguides(HttpServletRequest request, HttpServletResponse response)
    throws Exception
  {
    List<LinkedHashMap<String, Object>> emps = this.iEmployeeService.getForBarcode();
    if (emps.size() > 0) {
      // The web root path is made to end with the platform separator. A path ending in "/" on a
      // system with a different separator has every "/" replaced; otherwise one separator is
      // appended. Example: on Linux "/srv/app/" already ends with the separator and is used as it
      // is.
      String filePath = request.getSession().getServletContext().getRealPath("/");
      if (!filePath.endsWith(File.separator)) {
        if (filePath.endsWith("/")) {
          filePath = filePath.replace("/", File.separator);
        }
        else {
          filePath = filePath + File.separator;
        }
      }
      String zipath = filePath + "barcodezipimgdir";
      File file = new File(zipath);
      if ((!file.exists()) && 
        (!file.mkdir())) {
        throw new Exception("系统文件路径设置错误！");
      }

      // The temp folder is created if missing; if it exists, files left from earlier runs are
      // deleted so only this run's images go into the zip.
      filePath = filePath + "barcodeimgtempdir";
      file = new File(filePath);
      if (!file.exists()) {
        if (!file.mkdir()) {
          throw new Exception("系统文件路径设置错误！");
        }

      }
      else
      {
        file = new File(filePath + File.separator);
        for (File ifile : file.listFiles()) {
          ifile.delete();
        }
      }
      // The image side length defaults to 800 and is replaced by config row 92 when that row
      // exists; its value must parse as an integer after trimming.
      int imgsqu = 800;
      WConfig configs = this.iwConfigService.selectByPrimaryKey(Short.valueOf("92"));
      if (configs != null) {
        imgsqu = Integer.valueOf(configs.getItemvalue().trim()).intValue();
      }

      WConfigExample example1 = new WConfigExample();
      example1.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
      // The appid comes from config kind "6", number "1"; get(0) needs that row to exist, or the
      // exception aborts the whole download.
      String appid = this.iwConfigService.selectByExample(example1).get(0).getItemvalue();
      ZipFileTool ziptool = new ZipFileTool();
      for (LinkedHashMap<String, Object> emp : emps) {
        try
        {
          String guideid = emp.get("EmployeeID").toString();
          // Image files are named Department_Name, plus _MobilPhone when a phone exists, followed
          // by "）.jpg". Example: Department "S1", Name "N1" and no phone give S1_N1）.jpg. An
          // employee whose image fails, for example because Department or Name is null, is skipped
          // by the empty catch.
          String pathString = filePath + File.separator + emp.get("Department").toString() + "_" + emp.get("Name").toString() + (emp.get("MobilPhone") == null ? "" : new StringBuilder().append("_").append(emp.get("MobilPhone").toString()).toString()) + "）.jpg";
          BufferedImage img = ziptool.buildBarcodeFile(request, appid, imgsqu, guideid);
          file = new File(pathString);
          ImageIO.write(img, "JPEG", file);
          img = null;
        }
        catch (Exception e)
        {
        }
      }
      file = new File(filePath + File.separator);
      // The zip path is joined with a literal backslash and the fixed name Sales_QRCode.zip; the
      // temp images are deleted right after zipping.
      ziptool.zip(file.listFiles(), "", zipath + "\\" + "Sales" + "_" + "QRCode" + ".zip");
      ziptool = null;
      for (File ifile : file.listFiles()) {
        ifile.delete();
      }
      file = null;
      file = new File(zipath + "\\" + "Sales" + "_" + "QRCode" + ".zip");

      if (!file.exists()) {
        response.sendError(404, "File not found!");
        return;
      }
      // reset() clears any buffered output, then the zip is copied to the response in 1024-byte
      // chunks. The header file name is built from its gb2312 bytes read back as ISO8859-1. The
      // input stream is closed in finally, and the zip is deleted only after the copy completes
      // without an exception.
      BufferedInputStream br = new BufferedInputStream(new FileInputStream(file));
      try {
      byte[] buf = new byte[1024];
      int len = 0;
      response.reset();
      response.setContentType("application/x-msdownload");
      response.setHeader("Content-Disposition", "attachment; filename=" + new String(file.getName().getBytes("gb2312"), "ISO8859-1"));
      OutputStream out = response.getOutputStream();
      while ((len = br.read(buf)) > 0) {
        out.write(buf, 0, len);
      }
      out.close();
      } finally {
        br.close();
      }
      file.delete();
    }
  }

  // Renders the single-guide QR-code page and passes guideid through unchanged; the Event row
  // added in employeelistdata points at employee/guidebarcode.html with this parameter.
  @RequestMapping({"/guidebarcode"})
  public ModelAndView guidebarcode(HttpServletRequest request)
    throws UnsupportedEncodingException
  {
    String guideid = request.getParameter("guideid");

    HashMap map = new HashMap();
    map.put("guideid", guideid);
    return new ModelAndView("/Config/guidebarcode", map);
  }

  // Records that an employee left. The Zhx API is called first, so if it throws, nothing local
  // changes and code "0" carries the message. Next, the first department naming this employee has
  // its employeeid cleared and every WGuide row for the employee is deleted.
  // IEmployeeService.newsetTurnover then finishes the local update.
  @RequestMapping({"/setturnover"})
  @ResponseBody
  public JsonMessage setturnover(HttpServletRequest request)
  {
    JsonMessage jsonMessage = new JsonMessage();
    jsonMessage.setCode("0");

    WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
    wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf((byte)1));
    List interfaceouts = this.wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
    WInterfaceout wInterfaceout = new WInterfaceout();
    // The loop keeps the last active row whose subsystem is "Zhx". With no such row, wInterfaceout
    // stays the freshly built object, and unless its version equals "F100" the call goes to
    // iZhxApiService.
    for (int i = 0; i < interfaceouts.size(); i++) {
      if ("Zhx".equals(((WInterfaceout)interfaceouts.get(i)).getSubsystem())) {
        wInterfaceout = (WInterfaceout)interfaceouts.get(i);
      }
    }

    try
    {
      String employeeid = request.getParameter("employeeid");

      if ("F100".equals(wInterfaceout.getVersion())) {
        this.iZhxF100ApiService.EmployeeQuit(employeeid);
      }
      else {
        this.iZhxApiService.EmployeeQuit(employeeid);
      }
      DepartmentExample departmentExample = new DepartmentExample();
      departmentExample.createCriteria().andEmployeeidEqualTo(employeeid);
      List departments = this.iDepartmentService.selectByExample(departmentExample);
      // Only the first department whose employeeid matches is cleared; any further matches keep
      // their value.
      if (departments != null) {
        if (departments.size() > 0) {
          Department department = (Department)departments.get(0);
          department.setEmployeeid(null);
          this.iDepartmentService.updateByPrimaryKey(department);
        }
      }

      WGuideExample wGuideExample = new WGuideExample();
      wGuideExample.createCriteria().andEmployeeidEqualTo(employeeid);
      List<WGuide> wGuides = this.iwGuideService.selectByExample(wGuideExample);

      // Each WGuide row for the employee is removed individually, with the row itself passed as
      // the key.
      for (WGuide wGuide : wGuides) {
        this.iwGuideService.deleteByPrimaryKey(wGuide);
      }

      this.iEmployeeService.newsetTurnover(employeeid);
      jsonMessage.setCode("1");
    } catch (Exception e) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage(e.getMessage());
    }

    return jsonMessage;
  }

  // Moves an employee to another store, starting by clearing the department that names this
  // employee. With savevip "1" the employee's WGuide rows are deleted; with any other value they
  // are kept and each bound member's departmentid is set to the new store. The Zhx API is told
  // only when an active Zhx interface row exists. IEmployeeService.changeShop runs last, with null
  // as its middle argument.
  @RequestMapping({"/changeshop"})
  @ResponseBody
  public JsonMessage changeshop(HttpServletRequest request)
  {
    JsonMessage jsonMessage = new JsonMessage();
    jsonMessage.setCode("0");
    try
    {
      String employeeid = request.getParameter("employeeid");
      String departmentid = request.getParameter("departmentid");
      String savevip = request.getParameter("savevip");
      DepartmentExample departmentExample = new DepartmentExample();
      departmentExample.createCriteria().andEmployeeidEqualTo(employeeid);
      List departments = this.iDepartmentService.selectByExample(departmentExample);
      if (departments != null) {
        if (departments.size() > 0) {
          Department department = (Department)departments.get(0);
          department.setEmployeeid(null);
          this.iDepartmentService.updateByPrimaryKey(department);
        }
      }
      WGuideExample wGuideExample = new WGuideExample();
      wGuideExample.createCriteria().andEmployeeidEqualTo(employeeid);
      List<WGuide> wGuides = this.iwGuideService.selectByExample(wGuideExample);
      if (savevip.equals("1")) {
        for (WGuide wGuide : wGuides) {
          this.iwGuideService.deleteByPrimaryKey(wGuide);
        }
      }
      else {
        for (WGuide wGuide : wGuides) {
          Vip vip = this.iVipSevice.selectByPrimaryKey(wGuide.getVipid());
          // Bindings whose member is not found in the Vip table are skipped; the binding rows
          // themselves stay in place.
          if (vip != null) {
            vip.setDepartmentid(departmentid);
            this.iVipSevice.updateByPrimaryKey(vip);
          }
        }
      }
      WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
      wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf((byte)1)).andSubsystemEqualTo("Zhx");
      List list = this.wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
      if (list.size() > 0) {
        WInterfaceout wInterfaceout = (WInterfaceout)list.get(0);
        if ("F100".equals(wInterfaceout.getVersion())) {
          this.iZhxF100ApiService.EmployeeToShop(employeeid, departmentid);
        }
        else {
          this.iZhxApiService.EmployeeToShop(employeeid, departmentid);
        }
      }
      this.iEmployeeService.changeShop(employeeid, null, departmentid);

      jsonMessage.setCode("1");
    } catch (Exception e) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage(e.getMessage());
    }
    return jsonMessage;
  }

  // Reactivates an employee in a department. The F100 service is used only when an active Zhx row
  // with version "F100" exists; in every other case, including no active Zhx row at all,
  // iZhxApiService.EmployeeActive is called. The local activeemployee update runs after the
  // external call, so an API failure leaves local data unchanged.
  @RequestMapping({"/activeemployee"})
  @ResponseBody
  public JsonMessage activeemployee(HttpServletRequest request)
  {
    JsonMessage jsonMessage = new JsonMessage();
    jsonMessage.setCode("0");
    try
    {
      String employeeid = request.getParameter("employeeid");
      String departmentid = request.getParameter("departmentid");
      WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
      wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf((byte)1)).andSubsystemEqualTo("Zhx").andVersionEqualTo("F100");
      List list = this.wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
      if (list.size() > 0)
        this.iZhxF100ApiService.EmployeeActive(employeeid, departmentid);
      else {
        this.iZhxApiService.EmployeeActive(employeeid, departmentid);
      }
      this.iEmployeeService.activeemployee(employeeid, departmentid);

      jsonMessage.setCode("1");
    } catch (Exception e) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage(e.getMessage());
    }
    return jsonMessage;
  }

  // Returns the employees of one department from getEmpByDeptId; errors become code "0" with the
  // exception message.
  @RequestMapping({"/getempbydeptid"})
  @ResponseBody
  public JsonMessage getempbydeptid(HttpServletRequest request)
  {
    JsonMessage jsonMessage = new JsonMessage();
    jsonMessage.setCode("0");
    try
    {
      String departmentid = request.getParameter("departmentid");
      List emp = this.iEmployeeService.getEmpByDeptId(departmentid);
      jsonMessage.setCode("1");
      jsonMessage.setData(emp);
    } catch (Exception e) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage(e.getMessage());
    }
    return jsonMessage;
  }

  // Returns the employee row whose code matches, as a LinkedHashMap from selectEmpBycode; a null
  // result is still sent with code "1".
  @RequestMapping({"/getempbycode"})
  @ResponseBody
  public JsonMessage getempbycode(HttpServletRequest request)
  {
    JsonMessage jsonMessage = new JsonMessage();
    jsonMessage.setCode("0");
    try
    {
      String code = request.getParameter("code");
      LinkedHashMap emp = this.iEmployeeService.selectEmpBycode(code);
      jsonMessage.setCode("1");
      jsonMessage.setData(emp);
    } catch (Exception e) {
      jsonMessage.setCode("0");
      jsonMessage.setMessage(e.getMessage());
    }
    return jsonMessage;
  }

  // Exports the filtered employee list as an .xls download. Filters are built as in
  // employeelistdata, but a failed SqlParamFilter check throws instead of returning JSON. Every
  // exception is only printed, so the client then receives no file. The list comes from
  // outemployeelist with no paging or ordering.
  @RequestMapping({"/outputemplose"})
  public void outputemployee(HttpServletRequest request, HttpServletResponse response)
    throws ParseException
  {
    String conditions = "1=1";
    try
    {
      WUser user = (WUser)request.getSession().getAttribute("user");
      String Code = request.getParameter("Code");
      if (!SqlParamFilter.IsHaveAttack(Code)) {
        throw new Exception("导购员编号包含非法字符");
      }
      if (!Code.trim().equals(""))
      {
        conditions = conditions + " and ";
        conditions = conditions + " a.Code like '%" + Code.trim().replace("'", "''") + "%' ";
      }

      String EmployeeName = request.getParameter("EmployeeName");
      if (!SqlParamFilter.IsHaveAttack(EmployeeName)) {
        throw new Exception("导购员姓名包含非法字符");
      }if (!EmployeeName.trim().equals(""))
      {
        if (!conditions.equals("")) {
          conditions = conditions + " and ";
        }
        conditions = conditions + " a.Name like '%" + Common.unescape(EmployeeName.trim()).replace("'", "''") + "%' ";
      }

      String MobilPhone = request.getParameter("MobilPhone");
      if (!SqlParamFilter.IsHaveAttack(MobilPhone)) {
        throw new Exception("手机包含非法字符");
      }if (!MobilPhone.trim().equals(""))
      {
        if (!conditions.equals("")) {
          conditions = conditions + " and ";
        }
        conditions = conditions + " a.MobilPhone = '" + MobilPhone.replace("'", "''") + "' ";
      }

      String DepartmentID = request.getParameter("Department");
      if (!SqlParamFilter.IsHaveAttack(DepartmentID)) {
        throw new Exception("所属门店包含非法字符");
      }
      // As in employeelistdata, a usertype 2 user is confined to the department stored in the
      // session.
      if (user.getUsertype().intValue() == 2) {
        if (!conditions.equals("")) {
          conditions = conditions + " and ";
        }
        conditions = conditions + " a.DepartmentID = '" + user.getDepartmentid() + "' ";
      } else if (!DepartmentID.trim().equals("")) {
        if (!conditions.equals("")) {
          conditions = conditions + " and ";
        }
        conditions = conditions + " a.DepartmentID = '" + DepartmentID.replace("'", "''") + "' ";
      }

      String ZW = request.getParameter("ZW");
      if (!SqlParamFilter.IsHaveAttack(ZW)) {
        throw new Exception("职位包含非法字符");
      }
      if (!ZW.trim().equals(""))
      {
        if (!conditions.equals("")) {
          conditions = conditions + " and ";
        }
        conditions = conditions + " a.ZW = '" + ZW.replace("'", "''") + "' ";
      }

      String Vipcode = request.getParameter("Vipcode");
      if (!SqlParamFilter.IsHaveAttack(Vipcode)) {
        throw new Exception("导购员编号包含非法字符");
      }
      if (!Vipcode.trim().equals(""))
      {
        if (!conditions.equals("")) {
          conditions = conditions + " and ";
        }
        conditions = conditions + " v.code = '" + Vipcode.replace("'", "''") + "' ";
      }

      String StopFlag = request.getParameter("StopFlag");
      if (!SqlParamFilter.IsHaveAttack(StopFlag)) {
        throw new Exception("会员编号包含非法字符");
      }
      if (!StopFlag.trim().equals(""))
      {
        if (!conditions.equals("")) {
          conditions = conditions + " and ";
        }
        conditions = conditions + " a.StopFlag = '" + StopFlag.replace("'", "''") + "' ";
      }

      String IsDistribute = request.getParameter("IsDistribute");
      if (!SqlParamFilter.IsHaveAttack(IsDistribute)) {
        throw new Exception("是否分销商包含非法字符");
      }
      // Unlike the other filters, IsDistribute is not trimmed before the empty check, so only an
      // exactly empty value skips this clause.
      if (!"".equals(IsDistribute))
      {
        if (!conditions.equals("")) {
          conditions = conditions + " and ";
        }
        conditions = conditions + " v.IsDistribute = '" + IsDistribute.replace("'", "''") + "' ";
      }

      List employeelist = this.iEmployeeService.outemployeelist(conditions);
      // Uses the same User-Agent rule as downloadChatlog: "Mozilla" selects ISO8859-1 for the
      // Excel writer, and a missing header leaves UTF-8.
      String encode = "UTF-8";
      try
      {
        String userAgent = request.getHeader("USER-AGENT");
        if (userAgent.indexOf("Mozilla") >= 0)
          encode = "ISO8859-1";
      }
      catch (Exception e)
      {
      }
      ExcelEmployyeList employyefile = new ExcelEmployyeList();
      employyefile.downloadFile(response, encode, employeelist, "导购列表.xls");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
