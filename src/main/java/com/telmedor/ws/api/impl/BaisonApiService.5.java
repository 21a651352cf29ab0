package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IBaisonApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.TpAreasMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.Encryption;
import com.telmedor.ws.util.MD5Util;
import com.telmedor.ws.util.UnicodeUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("BaisonApiService")
public class BaisonApiService implements IBaisonApiService{

	@Autowired
	VipMapper vipMapper;
	
	@Autowired
	VipMapper vMapper;
	
	@Autowired
	TpAreasMapper tpAreasMapper;
	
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
	WVisitorsMapper wVisitorsMapper;
	
	@Autowired
	IWGuideService iwGuideService;
	
	@Override
	public String loginCheck(Map<String, String> map,
			HttpServletRequest request, WInterfaceout interfaceout) {	
		HttpSession session = request.getSession();
		String phone = map.get("mobile");
		String guideshareid = "";
		if(!(map.get("guideshareid")==null || map.get("guideshareid").equals("")))
		{
			guideshareid = map.get("guideshareid");
		}	
		
		
		//代表没有从url中获取到shareguideid，则需要从请求session中获取
		if(guideshareid == null || "".equals(guideshareid) || "null".equals(guideshareid) || "NULL".equals(guideshareid) || "undefined".equals(guideshareid)){
			guideshareid = (String)request.getSession().getAttribute("giftcardguideid");
		}
		
		String interactiontime = (String)request.getSession().getAttribute("interactiontime");
		String pwd = "";
		String err = "";
		JSONObject jsonObject = null;// 品效通会员
		
		VipExample example = new VipExample();
		//归属用户判断
		example.createCriteria().andMobilephoneEqualTo(phone).andStopflagEqualTo(false);
		List<Vip> list = vipMapper.selectByExample(example);
		//不存在此用户，需要新增
		if (list.size() < 1) {
			jsonObject = VIPbytel(phone,interfaceout);
			if(jsonObject != null){
				String status = jsonObject.getString("status");
				if("1".equals(status))//找到会员
				{
					//根据手机号码查询成功
					String wxname = (String)request.getSession().getAttribute("wxname");
					String wxheadurl = (String)request.getSession().getAttribute("wxheadurl");
					String wxid = (String)request.getSession().getAttribute("openid");
					if(wxname==null)
					{
						wxname = "";
					}
					if(wxheadurl == null)
					{
						wxheadurl = "";
					}
					if(wxid == null)
					{
						wxid = "";
					}
					String vipcode = dbUtil.wx_registerVIPByWeiXin(phone, wxid, Encryption.encrypt(pwd), "", "",
							wxname,
							wxheadurl, "", 0, 5);

					VipExample vipExample = new VipExample();
					vipExample.createCriteria().andCodeEqualTo(vipcode);
					Vip vip = vMapper.selectByExample(vipExample).get(0);
					
					//获取FE_customer
					String vip_code = jsonObject.getJSONObject("data").getJSONObject("vip").getString("vip_code");
					//FE_customer
					String customer_code =jsonObject.getJSONObject("data").getJSONObject("customer").getString("customer_code");
					String customer_id =jsonObject.getJSONObject("data").getJSONObject("customer").getString("customer_id");
					String shop_code = jsonObject.getJSONObject("data").getJSONObject("customer").getString("shop_code");
					String nickname = jsonObject.getJSONObject("data").getJSONObject("customer").getString("nickname");
					String customer_name = jsonObject.getJSONObject("data").getJSONObject("customer").getString("customer_name");
					String email = jsonObject.getJSONObject("data").getJSONObject("customer").getString("email");
					String tel = jsonObject.getJSONObject("data").getJSONObject("vip").getString("tel");
					String province = jsonObject.getJSONObject("data").getJSONObject("customer").getString("province");
					String city = jsonObject.getJSONObject("data").getJSONObject("customer").getString("city");
					String district = jsonObject.getJSONObject("data").getJSONObject("customer").getString("district");
					String birthday = jsonObject.getJSONObject("data").getJSONObject("customer").getString("birthday");
					String address = jsonObject.getJSONObject("data").getJSONObject("customer").getString("address");
					
					//赋值
					vip.setCustomerId(Integer.valueOf(customer_id));
					vip.setCode(vip_code);
					vip.setVipno(customer_code);
					if(!"".equals(shop_code)){
						DepartmentExample departmentExample = new DepartmentExample();
						departmentExample.createCriteria().andCodeEqualTo(shop_code);
						List<Department> departments = departmentMapper.selectByExample(departmentExample);
						if(departments.size() > 0){
							vip.setDepartmentid(departments.get(0).getDepartmentid());
						}
					}
					if(vip.getLinenickname()==null || "".equals(vip.getLinenickname()))
					{
						if(nickname!=null && !"".equals(nickname))
						{
							nickname = UnicodeUtil.decodeUnicode(nickname);
							vip.setLinenickname(nickname);
						}else if(customer_name!=null && !"".equals(customer_name))
						{
							customer_name = UnicodeUtil.decodeUnicode(customer_name);
							vip.setLinenickname(customer_name);
						}
					}
					if(vip.getVip()==null || "".equals(vip.getVip()))
					{
						if(nickname!=null && !"".equals(nickname))
						{
							nickname = UnicodeUtil.decodeUnicode(nickname);
							vip.setVip(nickname);
						}else if(customer_name!=null && !"".equals(customer_name))
						{
							customer_name = UnicodeUtil.decodeUnicode(customer_name);
							vip.setVip(customer_name);
						}
					}
					if(vip.getEmail()==null || "".equals(vip.getEmail()))
					{
						vip.setEmail(email);
					}
					if(vip.getTel()==null || "".equals(vip.getTel()))
					{
						vip.setTel(tel);
					}
					if((vip.getProvince()==null || "".equals(vip.getProvince())) && (province!=null && !"".equals(province)))
					{
						TpAreas tpAreas = tpAreasMapper.selectByPrimaryKey(Long.valueOf(province));
						if(tpAreas!=null)
						{
							vip.setProvince(tpAreas.getName());
						}
					}
					if((vip.getCity()==null || "".equals(vip.getCity())) && (city!=null && !"".equals(city)))
					{
						TpAreas tpAreas = tpAreasMapper.selectByPrimaryKey(Long.valueOf(city));
						if(tpAreas!=null)
						{
							vip.setCity(tpAreas.getName());
						}
					}
					if((vip.getCounty()==null || "".equals(vip.getCounty())) && (district!=null && !"".equals(district)))
					{
						TpAreas tpAreas = tpAreasMapper.selectByPrimaryKey(Long.valueOf(district));
						if(tpAreas!=null)
						{
							vip.setCounty(tpAreas.getName());
						}
					}
					if((vip.getAddress()==null || "".equals(vip.getAddress())) && (address!=null && !"".equals(address)))
					{
						address = UnicodeUtil.decodeUnicode(address);
						vip.setAddress(address);
					}
					if(vip.getBirthday()==null && (birthday!=null && !"".equals(birthday)))
					{
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");	
						Date date = null;
						try {
							date = sdf.parse(birthday);
						} catch (ParseException e) {
						}
						if(date != null)
						{
							vip.setBirthday(date);
						}
					}
					//请求session获取会员类型
					Viptype viptype = new Viptype();
					viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
					request.getSession().setAttribute("viptype", viptype);
					if (guideshareid != null && !guideshareid.equals("")) {
						Employee employee = employeeMapper.selectByPrimaryKey(guideshareid);
						if (employee != null && employee.getVipid() != null && !"".equals(employee.getVipid())) {

							//查询此分销员是否在品牌
							WDistributerExample distributerExample = new WDistributerExample();
							distributerExample.createCriteria().andVipEqualTo(employee.getVipid()).andStatusEqualTo((byte)1);
							List<WDistributer> wlist = wDistributerMapper.selectByExample(distributerExample);
							if (wlist != null && wlist.size() > 0) {	
							
								
								//判断该返利信息路进去没有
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
						try {
							iwGuideService.addguide(guideshareid, vip, "add");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					//查询门店名称
					WDistributerExample wDistributerExample = new WDistributerExample();
					wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte) 1);
					List<WDistributer> wDistributerslist = wDistributerMapper.selectByExample(wDistributerExample);
					if(wDistributerslist!=null && wDistributerslist.size()>0)
					{
						request.getSession().setAttribute("shopname", wDistributerslist.get(0).getShopname());
					}else{
						String Distribute = (String)request.getSession().getAttribute("DistributeCode");
						WDistributerExample example2 = new WDistributerExample();
						example2.createCriteria().andVipEqualTo(Distribute).andStatusEqualTo((byte)1);
						List<WDistributer> list2 = wDistributerMapper.selectByExample(example2);
						if(list2!=null && list2.size()>0)
						{
							request.getSession().setAttribute("shopname", list2.get(0).getShopname());
						}
					}
					
					if (wxid != null && !"".equals(wxid) && (vip.getAttention() == null || vip.getAttention() == false)) {
						WeixinUserInfo wInfo = new WeixinUserInfo();
						wInfo = wechatService.getUserInfo(wxid);
						int subscribe = wInfo == null ? 0 : wInfo.getSubscribe();
						if(subscribe == 1)
						{
							vip.setAttention(true);
						}
						if(wInfo != null && wInfo.getSex()!=0 && vip.getSex()!=null && !"".equals(vip.getSex()))
						{
							if(wInfo.getSex()==1)
							{
								//男
								vip.setSex("男");
							}else{
								//女
								vip.setSex("女");
							}
						}
						if(wInfo != null && wInfo.getProvince()!=null && !"".equals(wInfo.getProvince()) && vip.getProvince()!=null && !"".equals(vip.getProvince()))
						{
							vip.setProvince(wInfo.getProvince());
						}
						if(wInfo != null && wInfo.getCity()!=null && !"".equals(wInfo.getCity()) && vip.getCity()!=null && !"".equals(vip.getCity()))
						{
							vip.setCity(wInfo.getCity());
						}
						if(wInfo != null && wInfo.getSubscribeTime()!=null && !"".equals(wInfo.getSubscribeTime()) 
								&& (interactiontime == null || "".equals(interactiontime)))
						{
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 关注时间为1970年起的秒数
							Long time = new Long(wInfo.getSubscribeTime());
							interactiontime = format.format(new Date(time * 1000L));
						}
					}
					
		
					vip.setModifydate(new Date());
					if(interactiontime != null && !"".equals(interactiontime)){
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						try {
							vip.setInteractiontime(format.parse(interactiontime));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					vMapper.updateByPrimaryKeySelective(vip);	
					request.getSession().setAttribute("vip", vip);
					err = "succ,";
				}else{
					//根据手机号码查询不成功，需要新增
					err = saveVip(request, map, interfaceout);
				}			
			}else{
				//查询手机号码出现异常，需要重新新增
				err = saveVip(request, map, interfaceout);
			}
		} else {// 存在此手机用户
			//品效通会员信息推送
			Vip vip = list.get(0);
			try
			{
				if(vip.getVipno() == null || "".equals(vip.getVipno()))
				{
					JSONObject jObject = null;
					//先根据手机号码查询品效通会员
					jObject = VIPbytel(vip.getMobilephone(),interfaceout);
					if(jObject != null){
						String status = jObject.getString("status");
						if("1".equals(status))//找到会员
						{
							String customer_id = jObject.getJSONObject("data").getJSONObject("customer").getString("customer_id");
							String customer_code = jObject.getJSONObject("data").getJSONObject("customer").getString("customer_code");
							vip.setCustomerId(Integer.valueOf(customer_id));
							vip.setVipno(customer_code);
							vipMapper.updateByPrimaryKeySelective(vip);
						}else{
							JSONObject jObject2 = null;
							//再次根据手机号码查询品效通会员
							jObject2 = VIPbytel(vip.getMobilephone(),interfaceout);
							if(jObject2 != null){
								String status2 = jObject2.getString("status");
								if("1".equals(status2))//找到会员
								{
									String customer_id = jObject2.getJSONObject("data").getJSONObject("customer").getString("customer_id");
									String customer_code = jObject2.getJSONObject("data").getJSONObject("customer").getString("customer_code");
									vip.setCustomerId(Integer.valueOf(customer_id));
									vip.setVipno(customer_code);
									vipMapper.updateByPrimaryKeySelective(vip);
								}else{
									System.out.println(jObject2.toString());
								}
							}else{
								System.out.println("查询失败");
							}
						}
					}else{
						JSONObject jObject2 = null;
						//推送会员信息
						String nickname = vip.getVip();
						if(nickname==null || "".equals(nickname))
						{
							nickname = vip.getLinenickname();
							if(nickname ==null)
							{
								nickname = "";
							}
						}
						String shop_code = "";
						Department department = departmentMapper.selectByPrimaryKey(vip.getDepartmentid());
						if (department != null) {
							shop_code = department.getCode();
						}else{
							shop_code = "200022";
						}
						String password = vip.getVippassword();
						if(password==null || "".equals(password))
						{
							password = MD5Util.sign("888888", "", "UTF-8");
							vip.setVippassword(password);
						}
						jObject2 = AddVip(vip.getCode(), vip.getMobilephone(), nickname, shop_code, password,interfaceout);
						String status = jObject2.getString("status");
						if("1".equals(status))
						{
							JSONObject jObject3 = null;
							//查询品效分会员，获取customer_id和customer_code赋值
							jObject3 = VIPbytel(vip.getMobilephone(),interfaceout);
							if(jObject3 != null){
								String status3 = jObject3.getString("status");
								if("1".equals(status3))//找到会员
								{
									String customer_id = jObject3.getJSONObject("data").getJSONObject("customer").getString("customer_id");
									String customer_code = jObject3.getJSONObject("data").getJSONObject("customer").getString("customer_code");
									vip.setCustomerId(Integer.valueOf(customer_id));
									vip.setVipno(customer_code);
									vipMapper.updateByPrimaryKeySelective(vip);
								}else{
									System.out.println(jObject3.toString());
								}
							}else{
								System.out.println("查询失败");
							}
						}
					}
				}				
			}catch (Exception exec)
			{
				exec.printStackTrace();
				System.out.println(exec.getMessage());
			}
			//存在
			Viptype viptype = new Viptype();
			viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
			session.setAttribute("viptype", viptype);
			WDistributerExample wDistributerExample = new WDistributerExample();
			wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte) 1);
			List<WDistributer> wDistributerslist = wDistributerMapper.selectByExample(wDistributerExample);
			if(wDistributerslist!=null && wDistributerslist.size()>0)
			{
				request.getSession().setAttribute("shopname", wDistributerslist.get(0).getShopname());
			}
			String wxname = (String)request.getSession().getAttribute("wxname");
			String wxheadurl = (String)request.getSession().getAttribute("wxheadurl");
			String wxid = (String)request.getSession().getAttribute("openid");
			int wxsex = (int)(request.getSession().getAttribute("wxsex")==null?0:"".equals(request.getSession().getAttribute("wxsex"))?0:request.getSession().getAttribute("wxsex"));
			String wxprovince = (String)request.getSession().getAttribute("wxprovince");
			String wxcity = (String)request.getSession().getAttribute("wxcity");
			if(wxname==null)
			{
				wxname = "";
			}
			if(wxheadurl == null)
			{
				wxheadurl = "";
			}
			if(wxid == null)
			{
				wxid = "";
			}
			if(!"".equals(wxname))
			{
				if(vip.getLinenickname()==null || !wxname.equals(vip.getLinenickname()))
				{
					vip.setLinenickname(wxname);
				}
				if(vip.getVip() == null || "".equals(vip.getVip()))
				{
					vip.setVip(wxname);
				}
			}
			if(!"".equals(wxheadurl) && (vip.getPhotourl() == null || !wxheadurl.equals(vip.getPhotourl())))
			{
				vip.setPhotourl(wxheadurl);
			}
			if(0 != wxsex && (vip.getSex() == null || "".equals(vip.getSex())))
			{
				if(1 == wxsex){
					vip.setSex("男");
				}
				else{
					vip.setSex("女");
				}
			}
			if(!"".equals(wxprovince) && (vip.getProvince() == null || "".equals(vip.getProvince())))
			{
				vip.setProvince(wxprovince);
			}
			if(!"".equals(wxcity) && (vip.getCity() == null || "".equals(vip.getCity())))
			{
				vip.setCity(wxcity);
			}
			if(!"".equals(wxid)){
				if(vip.getWxid()==null || !wxid.equals(vip.getWxid()))
				{
					vip.setWxid(wxid);
				}
				if (vip.getAttention() == null || vip.getAttention() == false) {
					WeixinUserInfo wInfo = new WeixinUserInfo();
					wInfo = wechatService.getUserInfo(wxid);
					int subscribe = wInfo == null ? 0 : wInfo.getSubscribe();
					if(subscribe == 1)
					{
						vip.setAttention(true);
					}
					if(wInfo != null && wInfo.getSex()!=0 && vip.getSex()!=null && !"".equals(vip.getSex()))
					{
						if(wInfo.getSex()==1)
						{
							//男
							vip.setSex("男");
						}else{
							//女
							vip.setSex("女");
						}
					}
					if(wInfo != null && wInfo.getProvince()!=null && !"".equals(wInfo.getProvince()) && vip.getProvince()!=null && !"".equals(vip.getProvince()))
					{
						vip.setProvince(wInfo.getProvince());
					}
					if(wInfo != null && wInfo.getCity()!=null && !"".equals(wInfo.getCity()) && vip.getCity()!=null && !"".equals(vip.getCity()))
					{
						vip.setCity(wInfo.getCity());
					}
					if(wInfo != null && wInfo.getSubscribeTime()!=null && !"".equals(wInfo.getSubscribeTime()) 
							&& (interactiontime == null || "".equals(interactiontime)))
					{
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 关注时间为1970年起的秒数
						Long time = new Long(wInfo.getSubscribeTime());
						interactiontime = format.format(new Date(time * 1000L));
					}
				}	
			}
			vip.setModifydate(new Date());
			if(interactiontime != null && !"".equals(interactiontime)){
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					vip.setInteractiontime(format.parse(interactiontime));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			if(vip.getRegisttype() == null){
				vip.setRegisttype((byte)9);
			}
			if(vip.getEnrollmentdate() == null){
				vip.setEnrollmentdate(new Date());
			}
			vipMapper.updateByPrimaryKeySelective(vip);
			session.setAttribute("vip", vip);// 把用户数据保存在session域对象中
			if (guideshareid != null && !guideshareid.equals("")) {
				Employee employee = employeeMapper.selectByPrimaryKey(guideshareid);
				if(employee != null && employee.getVipid()!=null && !"".equals(employee.getVipid())){
					//查询此分销员是否在品牌
					WDistributerExample distributerExample = new WDistributerExample();
					distributerExample.createCriteria().andVipEqualTo(employee.getVipid())
					.andStatusEqualTo((byte)1);
					List<WDistributer> wlist = wDistributerMapper.selectByExample(distributerExample);
					if(wlist!=null && wlist.size()>0)
					{
						//判断该返利信息路进去没有
						WVisitorsExample wexample = new WVisitorsExample();
						wexample.createCriteria().andWxidEqualTo(wxid)
						.andDistributeidEqualTo(employee.getVipid());
						wexample.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(wexample);
						if(vList.size()<1)
						{
							WVisitors wVisitors = new WVisitors();
							String VisitorID = dbUtil.generateTableID("W_Visitors", "VisitorID");
							wVisitors.setWxid(wxid);
							wVisitors.setVisitorid((Long.valueOf(VisitorID)));
							wVisitors.setDistributeid(employee.getVipid());
							wVisitors.setVisitordate(new Date());
							wVisitorsMapper.insertSelective(wVisitors);
						}else{
							WVisitors wVisitors = vList.get(0);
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
			err = "succ,";
		}
		
		try
		{
			//给店铺发起的用户入店
			Vip vip2 = (Vip)request.getSession().getAttribute("vip");
			String footid = map.get("footid");
			String key = map.get("key");
			suixinThread cThread = new suixinThread();
			cThread.setFootid(footid);
			cThread.setKey(key);
			cThread.setVipid(vip2.getVipid());
			cThread.setMobilephone(vip2.getMobilephone());
			Thread t = new Thread(cThread);
			t.start();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		


		return err;
	
	}
	
	public class suixinThread implements Runnable{
		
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
			iwFootscanService.setfootdata(this.footid, this.key, this.vipid, this.mobilephone);			
		}
	}

}
