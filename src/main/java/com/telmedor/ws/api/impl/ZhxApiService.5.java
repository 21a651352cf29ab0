package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxApiService;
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

@Service("ZhxApiService")
public class ZhxApiService implements IZhxApiService{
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

	public String getVip(HttpServletRequest request, Map<String, String>map,Vip vip){
		
		String err= "";
		// A stopped vip returns "hadstop," at once, with nothing read, changed or saved. Callers
		// look for such markers with indexOf, as with "succ," below.
		if (vip.getStopflag()){
			err = "hadstop,";
			return err;
		}

			String vipname = map.get("vipname");
	        String vipsex = map.get("vipsex");
	        String vipbirthday = map.get("vipbirthday");
	        String viparea = map.get("vipareaval");
	        String vipemail = map.get("vipemail");
	        String vipdepartment = map.get("vipdepartment");
	        
	        List<Short> configidList = new ArrayList<Short>();
	        configidList.add((short) 171);
	        configidList.add((short) 172);
	        configidList.add((short) 173);
	        configidList.add((short) 174);
	        configidList.add((short) 175);
	        configidList.add((short) 181);
	        WConfigExample wConfigExample = new WConfigExample();
	        // Only configs whose itemvalue is "1" come back. Each id from 171 to 175 and 181
	        // switches on one form field in the loop below, so a field whose config is off is
	        // ignored.
	        wConfigExample.createCriteria().andConfigidIn(configidList).andItemvalueEqualTo("1");
    		List<WConfig> wConfigslist = iBaseService.selectByExample(wConfigExample,WConfigMapper.class,"selectByExample");
	        
	        
			//注册会员信息编辑保存
	        for(int i=0;i<wConfigslist.size();i++)
	        {
	        	if(wConfigslist.get(i).getConfigid().shortValue()==171&&vipname!=null&&!"".equals(vipname)){
	        		vip.setVip(vipname);
	        	}
	        	if(wConfigslist.get(i).getConfigid().shortValue()==172&&vipsex!=null&&!"".equals(vipsex))
	        	{
	        		// "0" gives 男 and "1" gives 女. Any other value leaves sex as it was.
	        		if("0".equals(vipsex))
	        		{vip.setSex("男");}
	        		else if (("1".equals(vipsex))){

		        		vip.setSex("女");
					
	        		}
	        	}
	        	if(wConfigslist.get(i).getConfigid().shortValue()==173&&vipbirthday!=null&&!"".equals(vipbirthday))
	        	{
		        	try {
		        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		        		Date date = sdf.parse(vipbirthday);
		        		// An unparsable birthday is logged, and the old birthday is kept.
		        		vip.setBirthday(date);
					} catch (Exception e) {
						e.printStackTrace();
					}
	        	}
	        	if(wConfigslist.get(i).getConfigid().shortValue()==174&&viparea!=null&&!"".equals(viparea))
	        	{
	        		// The first token is the province, and every later token overwrites city, so
	        		// "A B C" gives province A and city C.
	        		String[] strArray=viparea.split(" ");
				    for(int j=0;j<strArray.length;j++)
				    {
				    	if(j==0)
				    	{vip.setProvince(strArray[j]);}
				    	else
				    	{vip.setCity(strArray[j]);}
				    }
	        	}
	        	if(wConfigslist.get(i).getConfigid().shortValue()==175&&vipemail!=null&&!"".equals(vipemail))
	        	{
	        		vip.setEmail(vipemail);
	        	}
	        	
	        	if(wConfigslist.get(i).getConfigid().shortValue()==181&&vipdepartment!=null&&!"".equals(vipdepartment))
	        	{
	        		vip.setDepartmentid(vipdepartment);
	        	}
	        }
				Viptype viptype = new Viptype();
				viptype = (Viptype) iBaseService.selectByPrimaryKey(vip.getViptypeid(),ViptypeMapper.class,"selectByPrimaryKey");
				request.getSession().setAttribute("viptype", viptype);
			
		
		WDistributerExample wDistributerExample=new WDistributerExample();
		wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte)1);
		List<WDistributer> wDistributerslist = iBaseService.selectByExample(wDistributerExample,WDistributerMapper.class,"selectByExample");
				
		if(wDistributerslist!=null&&wDistributerslist.size()>0){
		
			// Only the first active distributer row (status 1) is used. With none, an earlier
			// shopname stays in the session.
			request.getSession().setAttribute("shopname",wDistributerslist.get(0).getShopname());
			
		}
		
		String wxname = (String) request.getSession().getAttribute("wxname");
		String wxheadurl = (String) request.getSession().getAttribute("wxheadurl");
		String wxid = (String) request.getSession().getAttribute("openid");
		// A missing or empty session value counts as 0, meaning no sex reported. Any other value
		// is unboxed as an Integer.
		int wxsex = (Integer) (request.getSession().getAttribute("wxsex") == null ? 0:"".equals(request.getSession().getAttribute("wxsex"))?0:request.getSession().getAttribute("wxsex"));
		String wxprovince = (String) request.getSession().getAttribute("wxprovince");
		String wxcity = (String) request.getSession().getAttribute("wxcity");
		String interactiontime = (String) request.getSession().getAttribute("interactiontime");
		String guideshareid = "";
		if (map.get("guideshareid") != null && !map.get("guideshareid").equals("")) {
			guideshareid = map.get("guideshareid");
		}
		if (wxname == null) {
			wxname = "";
		}
		if (wxheadurl == null) {
			wxheadurl = "";
		}
		if (wxid == null) {
			wxid = "";
		}
		if (wxprovince == null) {
			wxprovince = "";
		}
		if (wxcity == null) {
			wxcity = "";
		}
		
		// Nickname, photo and wxid are overwritten whenever the session value differs. Name, sex,
		// province and city are only filled when empty, so form values set above take precedence.
		if (!"".equals(wxname)) {
			if (vip.getLinenickname() == null || !wxname.equals(vip.getLinenickname()))
				vip.setLinenickname(wxname);
			if (vip.getVip() == null || "".equals(vip.getVip()))
				vip.setVip(wxname);
		}
		if (!"".equals(wxheadurl)) {
			if (vip.getPhotourl() == null || !wxheadurl.equals(vip.getPhotourl()))
				vip.setPhotourl(wxheadurl);
		}

		if (0 != (wxsex)) {
			if (vip.getSex() == null || "".equals(vip.getSex())) {
				if (1 == wxsex) {

					vip.setSex("男");
				} else {

					vip.setSex("女");
				}
			}
		}

		if (!"".equals(wxprovince)) {
			if (vip.getProvince() == null || "".equals(vip.getProvince()))
				vip.setProvince(wxprovince);
		}
		if (!"".equals(wxcity)) {
			if (vip.getCity() == null || "".equals(vip.getCity()))
				vip.setCity(wxcity);
		}
		if (!"".equals(wxid)) {	
			if (vip.getWxid() == null || !wxid.equals(vip.getWxid()))
				vip.setWxid(wxid);
			// WeChat is queried only while the vip is not marked as following. Once attention is
			// true, later calls skip the remote lookup and this refresh.
			if (vip.getAttention() ==null ||!vip.getAttention()) {//判断是否已关注
				WeixinUserInfo wInfo = new WeixinUserInfo();
				wInfo = wechatService.getUserInfo(wxid);
				int subscribe = wInfo == null?0:wInfo.getSubscribe();
				// Attention is only ever set to true here, never back to false.
				if (subscribe == 1) {
					vip.setAttention(true);
				}
				// Unlike the session block above, this runs only when the vip already has a value,
				// and then overwrites it with WeChat's.
				if (wInfo!= null && wInfo.getSex() != 0 && vip.getSex() != null && !"".equals(vip.getSex())) {
					if (wInfo.getSex() == 1) {
						vip.setSex("男");
					} else {
						vip.setSex("女");
					}
				}

				if (wInfo!= null && wInfo.getProvince() != null && !"".equals(wInfo.getProvince()) && vip.getProvince() != null
						&& !"".equals(vip.getProvince())) {
					vip.setProvince(wInfo.getProvince());
				}
				if (wInfo!= null && wInfo.getCity() != null && !"".equals(wInfo.getCity()) && vip.getCity() != null
						&& !"".equals(vip.getCity())) {
					vip.setCity(wInfo.getCity());
				}
				if(wInfo!= null && wInfo.getSubscribeTime() != null && !"".equals(wInfo.getSubscribeTime())){
					// A session interactiontime takes precedence. The subscribe time fills it only
					// when absent.
					if(interactiontime == null || "".equals(interactiontime)){
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Long time = new Long(wInfo.getSubscribeTime());
						// The subscribe time is in seconds, while Date takes milliseconds:
						// 1500000000 becomes 1500000000000. Long arithmetic keeps the product from
						// overflowing int.
						interactiontime = format.format(new java.util.Date(time*1000));
					}
				}
			}
			// The session string must use the same "yyyy-MM-dd HH:mm:ss" pattern. Otherwise the
			// ParseException is logged and interactiontime is left unchanged.
			if(interactiontime != null && !"".equals(interactiontime)){
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					vip.setInteractiontime(format.parse(interactiontime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		}

		if (guideshareid != null && !guideshareid.equals("")) {
			Employee employee = iEmployeeService.selectByPrimaryKey(guideshareid);
			if (employee.getVipid() != null && !"".equals(employee.getVipid())) {
				WDistributerExample distributerExample = new WDistributerExample();
				distributerExample.createCriteria().andVipEqualTo(employee.getVipid()).andStatusEqualTo((byte) 1);
				List<WDistributer> wlist = iBaseService.selectByExample(distributerExample,WDistributerMapper.class,"selectByExample");
				if(wlist != null && wlist.size()>0){
					WVisitorsExample wexample = new WVisitorsExample();
					// The visit is keyed by wxid and the sharing employee's vipid. wxid may be ""
					// when the session had no openid.
					wexample.createCriteria().andWxidEqualTo(wxid)
					.andDistributeidEqualTo(employee.getVipid());
					wexample.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = iBaseService.selectByExample(wexample,WVisitorsMapper.class,"selectByExample");
					// With no earlier visit a row is inserted. Otherwise only the newest visit, by
					// VisitorDate, gets its date refreshed.
					if (vList.size() < 1) {
						WVisitors wVisitors = new WVisitors();
						String VisitorID = dbUtil.generateTableID("W_Visitors", "VisitorID");
						wVisitors.setWxid(wxid);
						// The generated id must be numeric, or Long.valueOf throws.
						wVisitors.setVisitorid(Long.valueOf(VisitorID));
						wVisitors.setDistributeid(employee.getVipid());
						wVisitors.setVisitordate(new java.util.Date());
						iBaseService.insertSelective(wVisitors,WVisitorsMapper.class,"insertSelective");
					} else {
						WVisitors wVisitors = vList.get(0);
						wVisitors.setVisitordate(new java.util.Date());
						iBaseService.updateByPrimaryKeySelective(wVisitors,WVisitorsMapper.class,"updateByPrimaryKeySelective");
					}
				}
			
			}
			// A failure here is logged and does not stop the vip from being saved.
			try {
				iwGuideService.addguide(guideshareid, vip,"add");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		vip.setModifydate(new java.util.Date());
		// This save happens before add_or_set_vip. The session vip is replaced only when its
		// result contains "succ,".
		iBaseService.updateByPrimaryKeySelective(vip,VipMapper.class,"updateByPrimaryKeySelective");
		
		err = add_or_set_vip(vip);
		if(err!=null && err.indexOf("succ,")>-1)
		{
			request.getSession().setAttribute("vip", vip);
		}
		
		try
		{
			// This reads the session vip, not the local one. If none is there, the exception is
			// logged and no thread starts.
			Vip vip2 = (Vip) request.getSession().getAttribute("vip");
			String footid = map.get("footid");
			String key =map.get("key");
			suixinThread cThread = new suixinThread();
			cThread.setFootid(footid);
			cThread.setKey(key);
			cThread.setVipid(vip2.getVipid());
			cThread.setMobilephone(vip2.getMobilephone());
			// The thread runs on its own, and getVip returns without waiting for it.
			Thread t = new Thread(cThread);
			t.start();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return err;
	}
	
	/**
	 * This is an inner, non-static class, so run() can reach the enclosing service's fields.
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
		@Override
		public void run() {
			iwFootscanService.setfootdata(footid, key, vipid, mobilephone);
		}
	}

	/**
	 * registtype "2" copies the recommender's default guide, "3" uses the given department's
	 * active 店长, and "4" uses guideid. If none of these assigns one, the department in config 30
	 * is tried: its 店长 first, then any active employee. Errors are logged and the vip is saved
	 * either way.
	 */
	public Vip defaultGuide(Vip vip, String registtype, String departmentid, String guideid, String recommenderid) {
		try {
			boolean default_guide = false;
			if ("2".equals(registtype)) {
				Vip revVip = vipMapper.selectByPrimaryKey(recommenderid);
				if (revVip != null && revVip.getCode() != null && !revVip.getCode().equals("")) {
					if(revVip.getBelongguide() != null && !"".equals(revVip.getBelongguide())){
						vip.setBelongguide(revVip.getBelongguide());
					}
					WGuideExample wGuideExample = new WGuideExample();
					wGuideExample.createCriteria().andVipidEqualTo(revVip.getVipid()).andIsdefaultEqualTo((byte)1);
					List<WGuide> wGuideslist = iwGuideService.selectByExample(wGuideExample);
					if(wGuideslist != null && wGuideslist.size() > 0){
						WGuide defaultGuide = wGuideslist.get(0);
						// The fetched row is reused with the new vipid, so the insert creates a
						// copy for this vip. Only the first default row is copied.
						defaultGuide.setVipid(vip.getVipid());
						defaultGuide.setCreated(new java.util.Date());
						defaultGuide.setLastchatdate(null);
						iwGuideService.insertSelective(defaultGuide);
						default_guide = true;
					}
				}
			} else if ("3".equals(registtype)) {

				EmployeeExample employeeExample = new EmployeeExample();
				employeeExample.createCriteria().andDepartmentidEqualTo(departmentid).andZwEqualTo("店长").andUseflagEqualTo(true).andStopflagEqualTo(false);
				List<Employee> list = iEmployeeService.selectByExample(employeeExample);
				if (list != null && list.size() > 0) {
					Employee employee = list.get(0);
					vip.setBelongguide(employee.getEmployeeid());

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
			} else if ("4".equals(registtype)) {
				Employee employee = iEmployeeService.selectByPrimaryKey(guideid);
				vip.setBelongguide(employee.getEmployeeid());
				WGuide defaultGuide = new WGuide();
				defaultGuide.setEmployeeid(employee.getEmployeeid());
				defaultGuide.setVipid(vip.getVipid());
				defaultGuide.setCreated(new java.util.Date());
				defaultGuide.setLastchatdate(null);
				defaultGuide.setIsdefault((byte) 1);
				defaultGuide.setPass((byte) 0);
				// Zero updated rows means no row with this key exists yet, so it is inserted
				// instead.
				int u = iwGuideService.updateByPrimaryKeySelective(defaultGuide);
				if(u < 1){
					iwGuideService.insertSelective(defaultGuide);
				}
				default_guide = true;
			}
			if (!default_guide) {
				// Config 30's trimmed itemvalue is taken as a department id.
				WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
				if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())) {

					EmployeeExample employeeExample = new EmployeeExample();
					employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim())
							.andZwEqualTo("店长").andUseflagEqualTo(true).andStopflagEqualTo(false);
					List<Employee> list = iEmployeeService.selectByExample(employeeExample);
					if (list != null && list.size() > 0) {
						Employee employee = list.get(0);
						vip.setBelongguide(employee.getEmployeeid());

						WGuide defaultGuide = new WGuide();
						defaultGuide.setEmployeeid(employee.getEmployeeid());
						defaultGuide.setVipid(vip.getVipid());
						defaultGuide.setCreated(new java.util.Date());
						defaultGuide.setLastchatdate(null);
						defaultGuide.setIsdefault((byte) 1);
						defaultGuide.setPass((byte) 0);
						iwGuideService.insertSelective(defaultGuide);
						default_guide = true;
					} else {
						// With no active 店长, the first active, not-stopped employee of that
						// department is used.
						employeeExample = new EmployeeExample();
						employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim())
								.andUseflagEqualTo(true).andStopflagEqualTo(false);
						list = iEmployeeService.selectByExample(employeeExample);
						if (list != null && list.size() > 0) {
							Employee employee = list.get(0);
							vip.setBelongguide(employee.getEmployeeid());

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
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is a separate try, so the vip is still saved when guide assignment threw.
		try {
			vipMapper.updateByPrimaryKeySelective(vip);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vip;
	}

	
}
