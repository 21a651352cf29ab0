package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.DBUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ZhxF100ApiService")
public class ZhxF100ApiService implements IZhxF100ApiService {

    @Autowired
    IEmployeeService iEmployeeService;
    @Autowired
    IBaseService iBaseService;
    @Autowired
    WechatService wechatService;
    @Autowired
    DBUtil dbUtil;
    @Autowired
    IWGuideService iwGuideService;
    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    VipMapper vipMapper;

    /**
     * Carries the foot scan parameters to a background thread. run() passes the four values on to
     * setfootdata unchanged.
     */
    public class suixinThread implements Runnable
{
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

                iwFootscanService.setfootdata(this.footid,this.key,this.vipid,this.mobilephone);
            }

        }

    public String getVip(HttpServletRequest request,Map<String, String> map,Vip vip) {
        String err = "";

        // A stopped member is rejected before any field is touched or saved; callers look for the
        // "hadstop," marker in the result.
        if(vip.getStopflag() == true){
            err = "hadstop,";
            return  err;
        }
        String vipname = map.get("vipname");
        String vipsex = map.get("vipsex");
        String vipbirthday = map.get("vipbirthday");
        String viparea = map.get("vipareaval");
        String vipemail = map.get("vipemail");
        String vipdepartment = map.get("vipdepartment");
        // 基本信息设置
        List<Short> configidList = new ArrayList<Short>();
        configidList.add((short) 171);
        configidList.add((short) 172);
        configidList.add((short) 173);
        configidList.add((short) 174);
        configidList.add((short) 175);
        configidList.add((short) 181);//部门

        WConfigExample wConfigExample = new WConfigExample();
        wConfigExample.createCriteria().andConfigidIn(configidList).andItemvalueEqualTo("1");
        List<WConfig> wConfigslist =   iBaseService.selectByExample(wConfigExample,WConfigMapper.class,"selectByExample");
        // Only configs whose item value is "1" come back, and each one enables a single form
        // field. Blank form values never overwrite what the member already has.
        for(int i =0 ;i<wConfigslist.size();i++){
            if(wConfigslist.get(i).getConfigid() == (short)171 && vipname!=null && !"".equals(vipname))
                vip.setVip(vipname);
            if(wConfigslist.get(i).getConfigid() == (short)172 && vipsex!=null && !"".equals(vipsex)){
                // Only "0" and "1" map to a sex; any other code leaves the stored sex unchanged.
                if("0".equals(vipsex))
                    vip.setSex("男");
                else if("1".equals(vipsex))
                    vip.setSex("女");
            }
            if(wConfigslist.get(i).getConfigid() == (short)173 && vipbirthday!=null && !"".equals(vipbirthday)){
                // A birthday that does not parse as yyyy-MM-dd is logged and skipped, and the rest
                // of the form is still applied.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = sdf.parse(vipbirthday);
                    vip.setBirthday(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(wConfigslist.get(i).getConfigid() == (short)174 && viparea!=null && !"".equals(viparea)){
                // The area arrives space-separated. The first token becomes the province and every
                // later token overwrites the city, so "A B C" leaves province A and city C.
                String[] strArray = viparea.split(" ");
                for(int j=0 ;j<strArray.length;j++){
                    if(j==0)
                        vip.setProvince(strArray[j]);
                    else
                        vip.setCity(strArray[j]);
                }
            }
            if(wConfigslist.get(i).getConfigid() == (short)175 && vipemail!=null && !"".equals(vipemail))
                vip.setEmail(vipemail);
            if(wConfigslist.get(i).getConfigid() == (short)181 && vipdepartment!=null && !"".equals(vipdepartment))
                vip.setDepartmentid(vipdepartment);
        }
        Viptype viptype=new Viptype();
        viptype=(Viptype) iBaseService.selectByPrimaryKey(vip.getViptypeid(),ViptypeMapper.class,"selectByPrimaryKey");
        request.getSession().setAttribute("viptype",viptype);

        // 设置所属代理商
        WDistributerExample wDistributerExample = new WDistributerExample();
        wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte)1);
        List<WDistributer> wDistributerslist =   iBaseService.selectByExample(wDistributerExample,WDistributerMapper.class,"selectByExample");
        if(wDistributerslist!=null&&wDistributerslist.size()>0){
            request.getSession().setAttribute("shopname",wDistributerslist.get(0).getShopname());
        }
// 取微信中授权信息
        String wxname = (String)request.getSession().getAttribute("wxname");
        String wxheadurl = (String)request.getSession().getAttribute("wxheadurl");
        String wxid = (String)request.getSession().getAttribute("openid");
        // A missing or empty session value counts as 0, meaning "not given". Any other value must
        // already be an Integer or the cast throws.
        int wxsex = (Integer)(request.getSession().getAttribute("wxsex") == null ? 0:("".equals(request.getSession().getAttribute("wxsex")) ? 0 : request.getSession().getAttribute("wxsex")));
        String wxprovince = (String)request.getSession().getAttribute("wxprovince");
        String wxcity = (String)request.getSession().getAttribute("wxcity");
        String interactiontime = (String)request.getSession().getAttribute("interactiontime");
        // 业务员分享ID
        String guideshareid = "";
        if(map.get("guideshareid")!=null && !map.get("guideshareid").equals(""))
          guideshareid = map.get("guideshareid");

        // Missing session values become "" so the checks below can compare without null tests.
        if(wxname == null) wxname = "";
        if(wxheadurl == null) wxheadurl = "";
        if(wxid == null) wxid = "";

        if(wxprovince == null) wxprovince = "";
        if(wxcity == null) wxcity = "";
        // The WeChat nickname and head image always replace differing stored values. The member
        // name is only filled from the nickname when it is still blank.
        if(!"".equals(wxname)){
            if(vip.getLinenickname()==null || !wxname.equals(vip.getLinenickname()))
                vip.setLinenickname(wxname);
            if(vip.getVip()==null || "".equals(vip.getVip()))
                vip.setVip(wxname);
        }
        if(!"".equals(wxheadurl)){
            if(vip.getPhotourl()==null || !(wxheadurl.equals(vip.getPhotourl())))
                vip.setPhotourl(wxheadurl);
        }
        // Sex, province and city from the session only fill blanks; they never replace values the
        // member already has. 1 maps to male, any other non-zero value to female.
        if( 0 != wxsex){
            if(vip.getSex()==null || "".equals(vip.getSex())){
                if(1==wxsex)
                    vip.setSex("男");
                else
                    vip.setSex("女");
            }
        }
        if(!"".equals(wxprovince)){
            if(vip.getProvince() == null || "".equals(vip.getProvince()))
                vip.setProvince(wxprovince);
        }
        if(!"".equals(wxcity)){
            if(vip.getCity()==null || "".equals(vip.getCity()))
                vip.setCity(wxcity);
        }
        if(!"".equals(wxid)){
            if(vip.getWxid()==null || !(wxid.equals(vip.getWxid())))
                vip.setWxid(wxid);
            // WeChat is only queried while the member is not yet marked as following, so followers
            // skip the remote call on later visits.
            if(vip.getAttention()==null ||vip.getAttention()!=true) {
                WeixinUserInfo wInfo = new WeixinUserInfo();
                wInfo = wechatService.getUserInfo(wxid);
                // A failed lookup (null) is treated as not subscribed.
                int subscribe = wInfo != null ? wInfo.getSubscribe() :0;
                if (subscribe == 1)
                    vip.setAttention(true);
                if ((wInfo != null && wInfo.getSex() != 0) && (vip.getSex() != null && !"".equals(vip.getSex()))) {
                    if (wInfo.getSex() == 1) {
                        vip.setSex("男");
                    } else {
                        vip.setSex("女");
                    }
                }
                if ((wInfo != null && wInfo.getProvince() != null && !"".equals(wInfo.getProvince())) && (vip.getProvince() != null && !"".equals(vip.getProvince()))) {
                    vip.setProvince(wInfo.getProvince());
                }
                if ((wInfo != null && wInfo.getCity() != null && !"".equals(wInfo.getCity())) && (vip.getCity() != null && !"".equals(vip.getCity()))) {
                    vip.setCity(wInfo.getCity());
                }
                if(wInfo!=null && wInfo.getSubscribeTime()!=null && ! "".equals(wInfo.getSubscribeTime())) {
                    // The subscribe time only seeds the interaction time when the session did not
                    // already carry one.
                    if(interactiontime == null || "".equals(interactiontime)) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Long time = new Long(wInfo.getSubscribeTime());
                        // The subscribe time is in seconds and Date wants milliseconds. For
                        // example, 1500000000 s becomes 1500000000000 ms.
                        interactiontime = format.format(new Date(time * 1000));
                    }
                }
            }
            // The interaction time is only written when an openid is present, because this block
            // sits inside that check. A value that fails to parse is logged and the old time is
            // kept.
            if(interactiontime != null && !"".equals(interactiontime)){
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    vip.setInteractiontime(format.parse(interactiontime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        if(guideshareid!=null && !guideshareid.equals("")){
            Employee employee = iEmployeeService.selectByPrimaryKey(guideshareid);
            // A visitor row is kept only when the sharing employee is linked to a member who is an
            // active distributer.
            if(employee.getVipid()!=null && !"".equals(employee.getVipid())) {
                WDistributerExample distributerExample = new WDistributerExample();
                distributerExample.createCriteria().andVipEqualTo(employee.getVipid()).andStatusEqualTo((byte)1);
                List<WDistributer> wlist = iBaseService.selectByExample(distributerExample,WDistributerMapper.class,"selectByExample");
                if(wlist!=null && wlist.size()>0) {
                    WVisitorsExample wexample = new WVisitorsExample();
                    wexample.createCriteria().andWxidEqualTo(wxid).andDistributeidEqualTo(employee.getVipid());
                    // Newest first, so an existing pair of openid and distributer gets its latest
                    // row refreshed instead of a second row being added.
                    wexample.setOrderByClause(" VisitorDate DESC");
                    List<WVisitors> vList = iBaseService.selectByExample(wexample,WVisitorsMapper.class,"selectByExample");
                    if(vList.size() <1) {
                        WVisitors wVisitors = new WVisitors();
                        // The generated ID comes back as text and must be numeric, since it is
                        // parsed into the Long key.
                        String VisitorID = dbUtil.generateTableID("W_Visitors", "VisitorID");
                        wVisitors.setWxid(wxid);
                        wVisitors.setVisitorid(Long.valueOf(VisitorID));
                        wVisitors.setDistributeid(employee.getVipid());
                        wVisitors.setVisitordate(new Date());
                        iBaseService.insertSelective(wVisitors,WVisitorsMapper.class,"insertSelective");
                    }else{
                        WVisitors wVisitors = vList.get(0);
                        wVisitors.setVisitordate(new Date());
                        iBaseService.updateByPrimaryKeySelective(wVisitors,WVisitorsMapper.class,"updateByPrimaryKeySelective");
                    }
                }
            }
            // 添加业务员跟顾客关系
            try{
                iwGuideService.addguide(guideshareid,vip,"add");
            } catch (Exception e) {
                e.printStackTrace();
            }
         }
        // The member row is written before add_or_set_vip runs. The session copy is replaced only
        // when the result contains "succ,".
        vip.setModifydate(new Date());
        iBaseService.updateByPrimaryKeySelective(vip,VipMapper.class,"updateByPrimaryKeySelective");
        err = add_or_set_vip(vip);
        if(err!=null && err.indexOf("succ,") > -1)
            request.getSession().setAttribute("vip",vip);

        try{
            // This reads whatever member is in the session, which may be an earlier copy when the
            // save above did not report success. With no session member, the exception is caught
            // and logged, and the result is still returned.
            Vip vip2 = (Vip)request.getSession().getAttribute("vip");
            String footid = map.get("footid");
            String key = map.get("key");
            suixinThread cThread = new suixinThread();
            cThread.setFootid(footid);
            cThread.setKey(key);
            cThread.setVipid(vip2.getVipid());
            cThread.setMobilephone(vip2.getMobilephone());
            // The foot data call runs on its own unmanaged thread, so this method returns without
            // waiting for it or seeing its errors.
            Thread t=new Thread(cThread);
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return err;
    }

    // 自动设置默认业务员
    public Vip checkDefaultGuide(Vip vip){
        // If any guide row is already default, nothing changes. Otherwise the first row is
        // promoted. With no rows at all, a guide is picked from the department held in config 30.
        // The member's belongguide is changed only on the returned object; this method does not
        // save the member.
        try{
            // 是否有默认业务员
            WGuideExample wGuideExample = new WGuideExample();
            wGuideExample.createCriteria().andVipidEqualTo(vip.getVipid());
            List<WGuide> wGuideslist = iwGuideService.selectByExample(wGuideExample);
            boolean hadDefault = false;
            if (wGuideslist != null && wGuideslist.size() > 0) {
                for (int i = 0; i < wGuideslist.size(); i++) {
                    // The default flag is compared as text, so only a value whose string form is
                    // "1" counts.
                    if (wGuideslist.get(i).getIsdefault() != null && "1".equals(wGuideslist.get(i).getIsdefault().toString())) {
                        hadDefault = true;
                    }
                }
            }
            if (hadDefault == false) {
                if (wGuideslist != null && wGuideslist.size() > 0) {
                    WGuide wGuide = wGuideslist.get(0);
                    wGuide.setIsdefault(Byte.valueOf("1"));
                    iwGuideService.updateByPrimaryKeySelective(wGuide);
                } else {
                    // Config 30 holds a department id. When it is missing or blank, no guide is
                    // assigned.
                    WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
                    if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())) {
                        EmployeeExample employeeExample = new EmployeeExample();
                        // The store manager is tried first. Unlike defaultGuide, the useflag is
                        // not checked here.
                        employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim()).andZwEqualTo("店长").andStopflagEqualTo(false);
                        List<Employee> list = iEmployeeService.selectByExample(employeeExample);
                        if (list != null && list.size() > 0) {
                            Employee employee = list.get(0);
                            vip.setBelongguide(employee.getEmployeeid());
                            //跟业务员关联
                            WGuide defaultGuide = new WGuide();
                            defaultGuide.setEmployeeid(employee.getEmployeeid());
                            defaultGuide.setVipid(vip.getVipid());
                            defaultGuide.setCreated(new Date());
                            defaultGuide.setLastchatdate(null);
                            defaultGuide.setIsdefault((byte) 1);
                            defaultGuide.setPass((byte) 0);
                            iwGuideService.insertSelective(defaultGuide);
                        } else { //默认部门没有店长时，取该部门的其他员工

                            employeeExample = new EmployeeExample();
                            employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim()).andStopflagEqualTo(false);
                            list = iEmployeeService.selectByExample(employeeExample);
                            if (list != null && list.size() > 0) {
                                Employee employee = list.get(0);
                                vip.setBelongguide(employee.getEmployeeid());
                                //跟业务员关联
                                WGuide defaultGuide = new WGuide();
                                defaultGuide.setEmployeeid(employee.getEmployeeid());
                                defaultGuide.setVipid(vip.getVipid());
                                defaultGuide.setCreated(new Date());
                                defaultGuide.setLastchatdate(null);
                                defaultGuide.setIsdefault((byte) 1);
                                defaultGuide.setPass((byte) 0);
                                iwGuideService.insertSelective(defaultGuide);
                            }
                        }

                    }
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        return vip;
    }


    /**
     * Registration type "2" copies the referrer's default guide, "3" binds the department's store
     * manager, and "4" binds the given guide. When none of these binds anyone, config 30 is the
     * fallback. The member is saved at the end in every case.
     */
    public Vip defaultGuide(Vip vip,String registtype,String departmentid,String guideid,String recommenderid ){

        try {
            boolean default_guide = false;
            // 推荐顾客默认业务员是推荐人默认业务员
            if ("2".equals(registtype)) {
                Vip revVip = vipMapper.selectByPrimaryKey(recommenderid);
                // The referrer must exist and have a non-blank code; otherwise no guide is copied
                // and the fallback below runs.
                if(revVip!=null && revVip.getCode()!=null && !revVip.getCode().equals("")){
                    if(revVip!=null && revVip.getBelongguide()!=null && !"".equals(revVip.getBelongguide())){
                        vip.setBelongguide(revVip.getBelongguide());
                    }
                    WGuideExample wGuideExample = new WGuideExample();
                    wGuideExample.createCriteria().andVipidEqualTo(revVip.getVipid()).andIsdefaultEqualTo((byte)1);
                    List<WGuide> wGuideslist = iwGuideService.selectByExample(wGuideExample);
                    if(wGuideslist!=null && wGuideslist.size()>0){
                        // The referrer's default row is reused with only the member and dates
                        // changed. Employee, default flag and pass are copied as they are and
                        // inserted as a new row.
                        WGuide defaultGuide = wGuideslist.get(0);
                        defaultGuide.setVipid(vip.getVipid());
                        defaultGuide.setCreated(new java.util.Date());
                        defaultGuide.setLastchatdate(null);
                        iwGuideService.insertSelective(defaultGuide);
                        default_guide = true;
                    }
                }
            } else if ("3".equals(registtype)) { // 默认绑定所在部门店长
                EmployeeExample employeeExample = new EmployeeExample();
                employeeExample.createCriteria().andDepartmentidEqualTo(departmentid).andZwEqualTo("店长").andUseflagEqualTo(true).andStopflagEqualTo(false);
                List<Employee> list = iEmployeeService.selectByExample(employeeExample);
                if (list != null && list.size() > 0) {
                    Employee employee = list.get(0);
                    vip.setBelongguide(employee.getEmployeeid());
                    //跟业务员关联
                    WGuide defaultGuide = new WGuide();
                    defaultGuide.setEmployeeid(employee.getEmployeeid());
                    defaultGuide.setVipid(vip.getVipid());
                    defaultGuide.setCreated(new java.util.Date());
                    defaultGuide.setLastchatdate(null);
                    defaultGuide.setIsdefault((byte) 1);
                    defaultGuide.setPass((byte) 0);
                    iwGuideService.insertSelective(defaultGuide);
                    default_guide = true;
                }
            } else if ("4".equals(registtype)) {  // 默认当前业务员
                Employee employee = iEmployeeService.selectByPrimaryKey(guideid);
                vip.setBelongguide(employee.getEmployeeid());
                //跟业务员关联
                WGuide defaultGuide = new WGuide();
                defaultGuide.setEmployeeid(employee.getEmployeeid());
                defaultGuide.setVipid(vip.getVipid());
                defaultGuide.setCreated(new java.util.Date());
                defaultGuide.setLastchatdate(null);
                defaultGuide.setIsdefault((byte) 1);
                defaultGuide.setPass((byte) 0);

                // The update is tried first and a new row is inserted only when no row matched, so
                // repeated registrations do not add duplicates.
                int u = iwGuideService.updateByPrimaryKeySelective(defaultGuide);
                if(u < 1) {
                    iwGuideService.insertSelective(defaultGuide);
                }
                default_guide = true;
            }
            // The fallback runs for unknown registration types and for types "2" and "3" when they
            // found nobody.
            if (default_guide == false) {
                WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
                if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())) {
                    EmployeeExample employeeExample = new EmployeeExample();
                    employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim()).andZwEqualTo("店长").andUseflagEqualTo(true).andStopflagEqualTo(false);
                    List<Employee> list = iEmployeeService.selectByExample(employeeExample);
                    if (list != null && list.size() > 0) {
                        Employee employee = list.get(0);
                        vip.setBelongguide(employee.getEmployeeid());
                        //跟业务员关联
                        WGuide defaultGuide = new WGuide();
                        defaultGuide.setEmployeeid(employee.getEmployeeid());
                        defaultGuide.setVipid(vip.getVipid());
                        defaultGuide.setCreated(new java.util.Date());
                        defaultGuide.setLastchatdate(null);
                        defaultGuide.setIsdefault((byte) 1);
                        defaultGuide.setPass((byte) 0);
                        iwGuideService.insertSelective(defaultGuide);
                        default_guide = true;
                    } else { //默认部门没有店长时，取该部门的其他员工

                        employeeExample = new EmployeeExample();
                        // When there is no manager, the first active employee of the department is
                        // taken, in whatever order the query returns them.
                        employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim()).andUseflagEqualTo(true).andStopflagEqualTo(false);
                        list = iEmployeeService.selectByExample(employeeExample);
                        if (list != null && list.size() > 0) {
                            Employee employee = list.get(0);
                            vip.setBelongguide(employee.getEmployeeid());
                            //跟业务员关联
                            WGuide defaultGuide = new WGuide();
                            defaultGuide.setEmployeeid(employee.getEmployeeid());
                            defaultGuide.setVipid(vip.getVipid());
                            defaultGuide.setCreated(new java.util.Date());
                            defaultGuide.setLastchatdate(null);
                            defaultGuide.setIsdefault((byte) 1);
                            defaultGuide.setPass((byte) 0);
                            iwGuideService.insertSelective(defaultGuide);
                            default_guide = true;
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        // This runs even when binding threw, so a belongguide set before the failure is still
        // written.
        try{
            vipMapper.updateByPrimaryKeySelective(vip);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vip;

    }

}
