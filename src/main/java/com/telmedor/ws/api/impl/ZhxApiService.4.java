package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IWFootscanService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IWInviterService;
import com.telmedor.ws.service.impl.WechatService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ZhxApiService")
public class ZhxApiService implements IZhxApiService {

	@Autowired
	IBaseService iBaseService;
	
	@Autowired 
	WechatService wechatService;
	
	@Autowired 
	IWFootscanService iwFootscanService;
	
	@Autowired
	WConfigMapper wConfigMapper; 
	
	@Autowired
	IWInviterService iwInviterService;
	
	@Override
	public JSONObject SelVipCashcardByPage(Integer page, Integer pageSize, String mobilephone) {
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		// Only the first active Zhx interface row is used. If there is none, no request is made
		// and an empty JSONObject is returned.
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			Map<Object, Object> map = new HashMap<Object, Object>();
			String api_code ="";
			
			// If any paging argument is missing, the request still goes out with an empty data
			// map.
			if(page == null || pageSize == null || mobilephone.equals("") || mobilephone.equals(null)) {
				
			}else {
				map.put("page", page);
				map.put("pageSize", pageSize);
				map.put("mobtel", mobilephone);
			}
			
			JSONObject jObject = new JSONObject();
			// The interface row's password is sent as the access token.
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", api_code);
			jObject.put("data", map);
			
			String posturl= wInterfaceout.getUrlsup()+"/api/Vip/SelVipCashcardByPage";
			jsonObject = httpRequest(posturl, "POST", jObject.toString());
			String success = jsonObject.getString("success");
			// Only the string "1" counts as success. Any other reply is written to SysLog.
			if(!"1".equals(success)) {
				SysLog sysLog = new SysLog();
				System.out.println(jsonObject.getString("message"));
				sysLog.setMemo("zhxapi分页查询指定会员储值流水记录失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class,"insertSelective");
			}
		}
		return jsonObject;
	}

	@Override
	public JSONObject VipCashcard(String mobilephone, String orderid, BigDecimal usabledepositamount,BigDecimal bounty) {
		JSONObject jsonObject = new JSONObject();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
		if(wInterfaceoutslist!=null&&wInterfaceoutslist.size()>0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			Map<Object, Object> map = new HashMap<Object, Object>();
			String api_code ="";
			
			// If any argument is blank, the request is sent with an empty data map.
			if(mobilephone.equalsIgnoreCase("") || mobilephone.equalsIgnoreCase(null) || orderid.equalsIgnoreCase("") || orderid.equalsIgnoreCase(null) 
					|| usabledepositamount.equals(null) ) {
				
			}else {
				map.put("mobtel", mobilephone);
				map.put("orderid", orderid);
				map.put("insums", usabledepositamount);
				map.put("bounty", usabledepositamount);
			}
			
			JSONObject jObject = new JSONObject();
			jObject.put("access_token", wInterfaceout.getPassword());
			jObject.put("api_code", api_code);
			jObject.put("data", map);
			
			String posturl= wInterfaceout.getUrlsup()+"/api/Vip/VipCashcard";
			jsonObject = httpRequest(posturl, "POST", jObject.toString());
			String success = jsonObject.getString("success");
			if(!"1".equals(success)) {
				SysLog sysLog = new SysLog();
				System.out.println(jsonObject.getString("message"));
				sysLog.setMemo("zhxapi分页查询指定会员储值流水记录失败："+jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				iBaseService.insertSelective(sysLog, SysLogMapper.class,"insertSelective");
			}
		}
		return jsonObject;
	}

	@Override
	public String login(Map<String, String> map, HttpServletRequest request) {
		// getSession() creates the session if none exists, so the session reads and the final
		// setAttribute have one to use.
		request.getSession();
		
		String phone=map.get("mobile");
		String err="";
		
		VipExample example=new VipExample();
		example.createCriteria().andMobilephoneEqualTo(phone);
		List<Vip> list=iBaseService.selectByExample(example, VipMapper.class,"selectByExample");

		// No member has this phone. When config 170 is "1", a supplied vipcode binds this phone to
		// an existing member instead of creating a new one.
		if(list.size()<1){		
			String vip_code = map.get("vipcode");
			WConfigExample wConfigExample = new WConfigExample();
			wConfigExample.createCriteria().andConfigidEqualTo((short) 170).andItemvalueEqualTo("1");
			List<WConfig> wConfiglist = iBaseService.selectByExample(wConfigExample, WConfigMapper.class, "selectByExample");
			if(wConfiglist!=null&&wConfiglist.size()>0) {
				if(vip_code== null || "".equals(vip_code)) {
					err = saveVip(request, map);
				}else {
					VipExample vipExample = new VipExample();
					vipExample.createCriteria().andCodeEqualTo(vip_code);
					List<Vip> vipList = iBaseService.selectByExample(vipExample, VipMapper.class, "selectByExample");
					if(vipList==null||vipList.size()<=0) {
						err = "notexist,";
						// This returns early, so no profile fields or WeChat data are written.
						return err;//证件号码不存在
					}else {
						// A member found by code with no mobile gets this phone and registtype 9.
						if(vipList.get(0).getMobilephone()==""||vipList.get(0).getMobilephone()==null||"".equals(vipList.get(0).getMobilephone())) {
							Vip vip = vipList.get(0);
							vip.setMobilephone(phone);
							vip.setRegisttype((byte) 9);
							err = getVip(request, map, vip);
						}else {
							// The same phone simply re-binds. A different phone returns
							// "notrightcode," at once and skips the profile update.
							if(phone.equals(vipList.get(0).getMobilephone())) {
								Vip vip = vipList.get(0);
								vip.setMobilephone(phone);
								vip.setRegisttype((byte) 9);
								err = getVip(request, map, vip);
							}else {
								err = "notrightcode,";
								return err;//证件号不属于该手机号
							}
						}
					}
				}
			}else {
				err = saveVip(request, map);
			}
		}else{
			Vip vip=list.get(0);
			err=getVip(request, map, vip);
		}
		
		// This re-reads the member by phone, limited to records whose stopflag is false, so it
		// picks up a record saved or bound above. A stopped member gets no profile update and
		// keeps the err from the earlier branch.
		VipExample vipExample = new VipExample();
		vipExample.createCriteria().andMobilephoneEqualTo(phone).andStopflagEqualTo(false);
		List<Vip> vipList = iBaseService.selectByExample(vipExample, VipMapper.class, "selectByExample");
		if(vipList!=null&&vipList.size()>0) {
			Vip vip = vipList.get(0);
			String vipname =map.get("vipname");//会员姓名
			String vipsex =map.get("vipsex");//会员性别
			String vipbirthday =map.get("vipbirthday");//会员生日
			String viparea =map.get("vipareaval");//省份 城市
			String vipemail =map.get("vipemail");//邮箱
			String vipdepartment =map.get("vipdepartment");//部门id
			boolean update_flag=false;
			// Empty, "null" and "undefined" (any case) all count as absent, and the field keeps
			// its stored value.
			if(vipname==null||"".equals(vipname)||"null".equals(vipname.toLowerCase())||"undefined".equals(vipname.toLowerCase())) {

			}else {
				update_flag=true;
				vip.setVip(vipname);
			}
			if(vipsex==null||"".equals(vipsex)||"null".equals(vipsex.toLowerCase())||"undefined".equals(vipsex.toLowerCase())) {
				
			}else {
				// "0" maps to 男 and "1" to 女. Any other value leaves sex unchanged but still sets
				// update_flag.
				if("0".equals(vipsex)) {
					vip.setSex("男");
				}else if("1".equals(vipsex)) {
					vip.setSex("女");
				}
				update_flag=true;
			}
			if(vipbirthday==null||"".equals(vipbirthday)||"null".equals(vipbirthday.toLowerCase())||"undefined".equals(vipbirthday.toLowerCase())) {
				
			}else {
				// The birthday must be yyyy-MM-dd. SimpleDateFormat is lenient by default, so
				// "2020-13-01" rolls over to 2021-01-01. A parse failure is only printed, and the
				// birthday is left as it was.
				try {
					SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
					Date date = sdf.parse(vipbirthday);
					vip.setBirthday(date);
					update_flag=true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(viparea==null||"".equals(viparea)||"null".equals(viparea.toLowerCase())||"undefined".equals(viparea.toLowerCase())) {
				
			}else {
				// The area string is split on single spaces. The first token becomes the province
				// and every later token overwrites the city, so "A B C" gives province A and city
				// C.
				String strArray[] = viparea.split(" ");
				for (int j = 0; j < strArray.length; j++) {
					if(j==0) {
						vip.setProvince(strArray[j]);
					}else {
						vip.setCity(strArray[j]);
					}
					update_flag=true;
				}
			}
			if(vipemail==null||"".equals(vipemail)||"null".equals(vipemail.toLowerCase())||"undefined".equals(vipemail.toLowerCase())) {
				
			}else {
				vip.setEmail(vipemail);
				update_flag=true;
			}
			if(vipdepartment==null||"".equals(vipdepartment)||"null".equals(vipdepartment.toLowerCase())||"undefined".equals(vipdepartment.toLowerCase())) {
				
			}else {
				vip.setDepartmentid(vipdepartment);
				update_flag=true;
			}
			// 微信昵称、头像和openid
			String wxname = (String) request.getSession().getAttribute("wxname");
			String wxheadurl = (String) request.getSession().getAttribute("wxheadurl");
			String wxid = (String) request.getSession().getAttribute("openid");
			
			if(wxname==null||"".equals(wxname.trim())) {
			}else {
				// WeChat values are written only when they differ from the stored ones.
				if ((vip.getLinenickname() == null || !wxname.trim().equals(vip.getLinenickname()))) {
					vip.setLinenickname(wxname.trim());
					update_flag = true;
				}
				// The name falls back to the WeChat nickname only while it is still empty.
				if(vip.getVip()==null||"".equals(vip.getVip())) {
					vip.setVip(wxname.trim());
					update_flag=true;
				}
			}
			if(wxheadurl==null||"".equals(wxheadurl.trim())) {
				
			}else {
				if((vip.getPhotourl()==null||!wxheadurl.trim().equals(vip.getPhotourl()))) {
					vip.setPhotourl(wxheadurl.trim());
					update_flag=true;
				}
			}
			
			if(wxid==null||"".equals(wxid.trim())) {
				
			}else {
				if(vip.getWxid()==null||!wxid.trim().equals(vip.getWxid())) {
					vip.setWxid(wxid.trim());
					update_flag=true;
				}
			}
			
			if(wxid==null||"".equals(wxid)) {
				
			}else {
				WeixinUserInfo wInfo = new WeixinUserInfo();
				wInfo = wechatService.getUserInfo(wxid);
				// A null user info counts as not subscribed. Attention is only ever set to true
				// here, never cleared.
				int subscribe = wInfo==null ? 0 : wInfo.getSubscribe();
				if(subscribe==0) {
					
				}else {
					vip.setAttention(true);
				}
				update_flag=true;
			}
			WInterfaceoutExample wInterfaceoutExample= new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("Zhx");
			List<WInterfaceout> wInterfaceouts = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
			
			// This assumes at least one active Zhx row. With none, get(0) throws
			// IndexOutOfBoundsException.
			WInterfaceout interfaceout = wInterfaceouts.get(0);
			// This runs before the enrollment date is filled in below, so on a first login the vip
			// passed here still has a null enrollment date.
			updateVipInfo(interfaceout, vip);
			
			// A null enrollment date marks a first login. It is filled in here and stored by the
			// update below, so the register and recommend sends run only once per member.
			if(vip.getEnrollmentdate()==null) {
				vip.setEnrollmentdate(new Date());
				// Register and recommend messages go out only when config 278's value, trimmed, is
				// "1".
				WConfig configs = wConfigMapper.selectByPrimaryKey(Short.valueOf("278"));
				if(configs!=null&&configs.getItemvalue()!=null&&"1".equals(configs.getItemvalue().trim())) {
					register_send(interfaceout, vip);
					
					if(vip.getRecommendercode()!=null&&!"".equals(vip.getRecommendercode().trim())) {
						VipExample vExample = new VipExample();
						vExample.createCriteria().andCodeEqualTo(vip.getRecommendercode().trim());
						List<Vip> viplists =iBaseService.selectByExample(vExample, VipMapper.class, "selectByExample");
						if(viplists.size()>0) {
							Vip reVip =viplists.get(0);
							recommend_send(interfaceout, reVip,vip);
						}
						//判断是否要增加邀请绑定
						if(configs!=null&&configs.getItemvalue()!=null&&"1".equals(configs.getItemvalue().trim())) {
							String inviterid =map.get("inviterid");//邀请人id
							if(inviterid!=null&&!"".equals(inviterid.trim())&&!"null".equalsIgnoreCase(inviterid.trim())&&!"undefined".equalsIgnoreCase(inviterid.trim())) {
								//说明有邀请人id
								iwInviterService.inviter(Integer.valueOf(inviterid.trim()),vip);
								err = "succ,new";
							}
						}
					}
				}
			}
			
			// The selective update writes every non-null field of vip, whether or not update_flag
			// was set.
			iBaseService.updateByPrimaryKeySelective(vip, VipMapper.class, "updateByPrimaryKeySelective");
			request.getSession().setAttribute("vip", vip);
		}
		return err;
	}

	/**
	 * Looks the member up in Zhx by mobile. If found, the Zhx fields are copied into the local vip
	 * and saved. Otherwise the member is created in Zhx and the returned vipid is set as vipno,
	 * but vip is not saved in that branch. Returns "succ,save" on success and "" on failure or any
	 * caught exception.
	 */
	public String add_or_set_vip(Vip vip) {
		String err = "";
		try {
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
			List<WInterfaceout> interfaceouts = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
			if(interfaceouts!=null&&interfaceouts.size()>0) {
				WInterfaceout interfaceout = interfaceouts.get(0);
				JSONObject jsonObject = getvipinfo(interfaceout, vip.getMobilephone());
				if(jsonObject!=null&&!jsonObject.isEmpty()) {
					String success = jsonObject.getString("success");
					// The member counts as existing only when obj is a non-empty array.
					if("1".equals(success)&&jsonObject.has("obj")&&!jsonObject.getJSONArray("obj").isEmpty()) {
						//VIP存在
						JSONArray jsonArray = jsonObject.getJSONArray("obj");
						JSONObject jObject = jsonArray.getJSONObject(0);
						
						String zhx_vipname =jObject.getString("vipname");
						String zhx_vipcode =jObject.getString("vipcode");
						String zhx_viptypeid = jObject.getString("viptypeid");
						String zhx_vipsex = jObject.getString("vipsex");
						String zhx_vipbirth = jObject.getString("vipbirth");
						String zhx_depotid = jObject.getString("depotid");
						String zhx_vipemail = jObject.getString("vipemail");
						String zhx_country = jObject.getString("country");
						String zhx_city = jObject.getString("city");
						String zhx_vipadd = jObject.getString("vipadd");
						String zhx_vipcentum = jObject.getString("vipcentum");
						String zhx_vipsums = jObject.getString("vipsums");
						
						// An unknown viptypeid triggers VipCardType(), and the id is then set
						// either way.
						Viptype thisViptype = (Viptype) iBaseService.selectByPrimaryKey(zhx_viptypeid.trim(),ViptypeMapper.class, "selectByPrimaryKey");
			            if(thisViptype!=null) {
			            	vip.setViptypeid(zhx_viptypeid);
			            }else {
			            	VipCardType();
			            	vip.setViptypeid(zhx_viptypeid);
			            }
						vip.setCode(zhx_vipcode);
						vip.setVip(zhx_vipname);
						vip.setSex(zhx_vipsex);
						if(zhx_vipbirth==null||"".equals(zhx_vipbirth.toString())||"null".equals(zhx_vipbirth.toString().trim().toLowerCase())) {
							
						}else {
							SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
							vip.setBirthday(sdf.parse(zhx_vipbirth));
						}
						
						DepartmentExample departmentExample = new DepartmentExample();
			            departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
			            List<Department> departmentslist = iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");
			            if(departmentslist!=null&&departmentslist.size()>0) {
			            	vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
			            }else {
			            	// An unknown depot code triggers DepotInfo() and one retry of the
			            	// lookup. If it is still missing, departmentid stays as it was.
			            	DepotInfo();
			            	departmentExample = new DepartmentExample();
				            departmentExample.createCriteria().andCodeEqualTo(zhx_depotid.trim());
				            departmentslist = iBaseService.selectByExample(departmentExample, DepartmentMapper.class, "selectByExample");
				            if(departmentslist!=null&&departmentslist.size()>0) {
				            	vip.setDepartmentid(departmentslist.get(0).getDepartmentid());
				            }
			            }
						
			            vip.setEmail(zhx_vipemail.trim());
			            vip.setCountry(zhx_country.trim());
			            vip.setCity(zhx_city.trim());
			            vip.setAddress(zhx_vipadd);
			            
			            // Blank or "null" points and balances become 0. Any other non-numeric text
			            // makes BigDecimal throw, the outer catch takes it, and vip is not saved.
			            if(zhx_vipcentum==null||"".equals(zhx_vipcentum.toString())||"null".equals(zhx_vipcentum.toString().trim().toLowerCase())) {
			            	zhx_vipcentum="0";
	                    }
	                    if(zhx_vipsums==null||"".equals(zhx_vipsums)||"null".equals(zhx_vipsums.toString().trim().toLowerCase())) {
	                    	zhx_vipsums="0";
	                    }
			            vip.setUsablepoint(new BigDecimal(zhx_vipcentum.trim()));
			            vip.setUsabledepositamount(new BigDecimal(zhx_vipsums.trim()));
			            //最后保存vip
			            iBaseService.updateByPrimaryKeySelective(vip, VipMapper.class, "updateByPrimaryKeySelective");
			            err = "succ,save";
					}else {
						//调用VIP接口
						jsonObject = addVip(interfaceout, vip);
						if(jsonObject!=null&&!jsonObject.isEmpty()) {
							String flag = jsonObject.getString("success");
							if("1".equals(flag)) {
								if(jsonObject.has("obj")&&!jsonObject.getJSONObject("obj").isEmpty()) {
									JSONObject jObject = jsonObject.getJSONObject("obj");
									if(jObject!=null&&jObject.has("vipid")&&!jObject.getString("vipid").isEmpty()) {
										vip.setVipno(jObject.getString("vipid"));
									}
								}
								err = "succ,save";
							}else {
								return err;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return err;
	}
	/**
	 * Forwards the four fields to setfootdata when run. The setters must be called before the
	 * Runnable is started. It is a non-static inner class so that it can reach the outer service.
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

			iwFootscanService.setfootdata(footid,key,vipid,mobilephone);
			
		}			
    }
}
