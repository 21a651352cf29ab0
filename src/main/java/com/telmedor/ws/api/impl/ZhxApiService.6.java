package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWInviterService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.DBUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ZhxApiService")
public class ZhxApiService implements IZhxApiService {
	
	@Autowired
	IEmployeeService iEmployeeService;
	
	@Autowired
	IBaseService iBaseService;
	
	@Autowired
	com.telmedor.ws.service.impl.DepartmentService departmentService;
	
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
	
	@Autowired
	IWInviterService iwInviterService;
	
	/**
	 * 保存vip
	 * @param request
	 * @param map
	 * @return  注册结果
	 */
	public String saveVip(HttpServletRequest request,Map<String, String> map){
             String err="";
                String phone = map.get("mobile");
		String wxid = "";
		if(map.get("wxid")!=null&&!map.get("wxid").equals("")){
			wxid = map.get("wxid");
		}
		
		String RecommenderCode = "";
		if(map.get("RecommenderCode")!=null&&!map.get("RecommenderCode").equals("")){
			RecommenderCode = map.get("RecommenderCode");
		}
		
		String wxname = "";
		if(map.get("wxname")!=null&&!map.get("wxname").equals("")){
			wxname = map.get("wxname");
		}
		
		String wxheadurl = "";
		if(map.get("wxheadurl")!=null&&!map.get("wxheadurl").equals("")){
			wxheadurl = map.get("wxheadurl");
		}
		
		String departmentid = "";
		if(map.get("departmentid") != null && !map.get("departmentid").equals("")){
			departmentid = map.get("departmentid");
		}
		String guideshareid = "";
		if(map.get("guideshareid")!=null&&!map.get("guideshareid").equals("")){
			guideshareid = map.get("guideshareid");
		}
		
		// A client may send the literal text "null" or "undefined". In that case the guide comes
		// from the session, which may also be null, and line 287 checks for that.
		if(guideshareid==null||"".equals(guideshareid)
				||"null".equals(guideshareid)
				||"NULL".equals(guideshareid)
				||"undefined".equals(guideshareid)){
			guideshareid = (String)request.getSession().getAttribute("giftcardguideid");
		}

		String registtype = "";
		if(map.get("registtype")!=null&&!map.get("registtype").equals("")){
			registtype = map.get("registtype");
		}
		int wxsex = 0;
		if (map.get("wxsex")!= null&&!map.get("wxsex").equals("")){
			// This parse runs outside the try, so a non-numeric wxsex throws out of saveVip
			// instead of returning err.
			wxsex=Integer.valueOf(map.get("wxsex")==null?"0":"".equals(map.get("wxsex"))?"0":map.get("wxsex"));
		}
		String wxprovince = "";
		if(map.get("wxprovince")!=null&&!map.get("wxprovince").equals("")){
			wxprovince = map.get("wxprovince");
		}
		String wxcity = "";
		if(map.get("wxcity")!=null&&!map.get("wxcity").equals("")){
			wxcity = map.get("wxcity");
		}
		String recommenderid = "";
		// recommenderid keeps the code exactly as received. Line 170 may later replace
		// RecommenderCode with the recommender's stored Code, so the guide lookup by primary key
		// uses this copy, while the notification lookup by Code uses RecommenderCode.
		recommenderid = RecommenderCode;
		
		String interactiontime = (String) request.getSession().getAttribute("interactiontime");
		
		// When no type is given, a recommender gives type 2, a WeChat id gives 1, and anything
		// else gives 5. The value must stay numeric for Integer.valueOf at 175.
		if(registtype == null || "".equals(registtype)|| registtype.indexOf("null")>-1){
			if(RecommenderCode!=null&&!"".equals(RecommenderCode)&&RecommenderCode.indexOf("null")<0){
				registtype = "2";
			}else if(wxid!=null&&!"".equals(wxid)){
				registtype = "1";
			}else {
				registtype = "5";
			}
		}
		// A department that is unknown or has stopflag set is dropped, so the registration goes
		// ahead without one.
		if (departmentid != null && !"".equals(departmentid)){
			DepartmentExample departmentExample = new DepartmentExample();
			departmentExample.createCriteria().andDepartmentidEqualTo(departmentid).andStopflagEqualTo(false);
			List<Department> departmentslist = departmentService.selectByExample(departmentExample);
			if (departmentslist.size() < 1){
				departmentid = "";
			}
		}
		if(RecommenderCode!=null && !RecommenderCode.equals("")){
			Vip revVip = (Vip) iBaseService.selectByPrimaryKey(RecommenderCode, VipMapper.class, "selectByPrimaryKey");
			// The recommender's department is inherited only when the first kind-57 config row has
			// item value "1" and no valid department was given.
			if(departmentid == null || "".equals(departmentid)){
				WConfigExample wConfigExample = new WConfigExample();
				wConfigExample.createCriteria().andKindEqualTo("57");
				List<WConfig> wConfigs = iBaseService.selectByExample(wConfigExample, WConfigMapper.class, "selectByExample");
				if (null != wConfigs && wConfigs.size()>0 && wConfigs.get(0).getItemvalue().equals("1")){
					if (revVip !=null && revVip.getDepartmentid() != null && !revVip.getDepartmentid().equals("")){
						departmentid = revVip.getDepartmentid();
					}
				}
				
			}
			if (revVip != null && revVip.getCode() != null && !revVip.getCode().equals("")){
				RecommenderCode = revVip.getCode();
			}
		}
		try{
			String enpwd = "";
			String vipcode = dbUtil.wx_registerVIPByWeiXin(phone, wxid, enpwd, "", RecommenderCode, wxname, wxheadurl, departmentid, 0,Integer.valueOf(registtype));

			VipExample example = new VipExample();
			example.createCriteria().andCodeEqualTo(vipcode);
			
			// This assumes the procedure has created a row with the returned code. With no row,
			// get(0) throws into the outer catch.
			Vip vip = (Vip)this.iBaseService.selectByExample(example, VipMapper.class, "selectByExample").get(0);
			// A null field is skipped by the selective update at 186, so enrollmentdate is left as
			// stored there.
			vip.setEnrollmentdate(null);
			
			WConfig wConfig=wConfigMapper.selectByPrimaryKey(Short.valueOf("246"));
			if(wConfig!=null&&wConfig.getItemvalue()!=null&&"2".equals(wConfig.getItemvalue().trim())){
				// When config 246 is "2", the phone number replaces the generated vip code.
				vip.setCode(phone);
				vipMapper.updateByPrimaryKeySelective(vip);
			}

			
			if(recommenderid != null && !recommenderid.equals("")){
				Vip revVip = vipMapper.selectByPrimaryKey(recommenderid);
				if(revVip != null && revVip.getCode()!=null && !revVip.getCode().equals("")){
					if(revVip.getBelongguide() != null && !"".equals(revVip.getBelongguide())){
						vip.setBelongguide(revVip.getBelongguide());
					}
					WGuideExample wGuideExample  = new WGuideExample();
					// The recommender's default guide row is copied to the new vip with a fresh
					// created time and no last chat date.
					wGuideExample.createCriteria().andVipidEqualTo(revVip.getVipid()).andIsdefaultEqualTo((byte)1);
					List<WGuide> wGuideslist = (List<WGuide>) iwGuideService.selectByExample(wGuideExample);
					if (wGuideslist!= null && wGuideslist.size()>0){
						WGuide defaultGuide = wGuideslist.get(0);
						defaultGuide.setVipid(vip.getVipid());
						defaultGuide.setCreated(new Date());
						defaultGuide.setLastchatdate(null);
						iwGuideService.insertSelective(defaultGuide);
					}
				}
			}
			vip = this.defaultGuide(vip, registtype, departmentid, guideshareid, recommenderid);
			
			Viptype viptype =new Viptype();
			viptype = (Viptype) iBaseService.selectByPrimaryKey(
					vip.getViptypeid(), ViptypeMapper.class,
					"selectByPrimaryKey");
			request.getSession().setAttribute("viptype", viptype);
			
			
			
			String vipname=map.get("vipname");
			String vipsex=map.get("vipsex");
			String vipbirthday=map.get("vipbirthday");
			String viparea=map.get("vipareaval");
			String vipemail=map.get("vipemail");
			String vipdepartment=map.get("vipdepartment");//门店
			

			List<Short> configidList =new ArrayList<Short>();
			configidList.add((short)171);
			configidList.add((short)172);
			configidList.add((short)173);
			configidList.add((short)174);
			configidList.add((short)175);
			configidList.add((short)181);
			WConfigExample wConfigsExample=new WConfigExample();
			wConfigsExample.createCriteria().andConfigidIn(configidList).andItemvalueEqualTo("1");
			List<WConfig>wConfiglist=iBaseService.selectByExample(wConfigsExample, WConfigMapper.class, "selectByExample");
			
			// Each enabled config id applies only its own form field, and only when that field is
			// non-empty.
			for(int i=0;i<wConfiglist.size();i++){
				if(wConfiglist.get(i).getConfigid().shortValue()==171&&vipname!=null&&!"".equals(vipname)){
					vip.setVip(vipname);
				}
				if(wConfiglist.get(i).getConfigid().shortValue()==172&&vipsex!=null&&!"".equals(vipsex)){
					// Form sex uses "0" for 男 and "1" for 女, and any other value leaves sex
					// unchanged. wxsex at 333 instead maps 1 to 男 and every other non-zero value
					// to 女.
					if("0".equals(vipsex)){
						vip.setSex("男");
					}else if("1".equals(vipsex)){
						vip.setSex("女");
					}
					
				}
				if(wConfiglist.get(i).getConfigid().shortValue()==173&&vipbirthday!=null&&!"".equals(vipbirthday)){
					try{
					 SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
					 // A birthday that fails to parse is only logged, and the birthday stays
					 // unchanged.
					 Date date = sdf.parse(vipbirthday);
					 vip.setBirthday(date);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(wConfiglist.get(i).getConfigid().shortValue()==174&&viparea!=null&&!"".equals(viparea)){
					 // The area is split on single spaces. The first token is the province, and
					 // every later token overwrites city, so "P C1 C2" gives province P and city
					 // C2.
					 String strArray[] = viparea.split(" ");
					  for(int j=0;j<strArray.length;j++){
						  if(j==0){
							  vip.setProvince(strArray[j]);
						  }else{
							  vip.setCity(strArray[j]);
						  }
					  
					  }
					
				}
				if(wConfiglist.get(i).getConfigid().shortValue()==175&&vipemail!=null&&!"".equals(vipemail)){
					vip.setEmail(vipemail);
					
				}
				if( wConfiglist.get(i).getConfigid().shortValue()==181&& vipdepartment!=null&&!"".equals(vipdepartment)){
					vip.setDepartmentid(vipdepartment);
				}
				
			}
			//获取门店名称 
			WDistributerExample wDistributerExample = new WDistributerExample();
			wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte) 1);
			List<WDistributer> wDistributerslist = (List<WDistributer>) iBaseService.selectByExample(wDistributerExample,WDistributerMapper.class,"selectByExample");
			if (null != wDistributerslist && wDistributerslist.size() > 0) {
				request.getSession().setAttribute("shopname", wDistributerslist.get(0).getShopname());
			}
			
			if(guideshareid != null && !guideshareid.equals("")){

					Employee employee = iEmployeeService
						.selectByPrimaryKey(guideshareid);
				
					if (employee.getVipid() != null && !"".equals(employee.getVipid())){
						
						WDistributerExample distributerExample = new WDistributerExample();
						distributerExample
								.createCriteria()
								.andVipEqualTo(employee.getVipid()).andStatusEqualTo((byte) 1);
						List<WDistributer> wlist = (List<WDistributer>) iBaseService
								.selectByExample(distributerExample, WDistributerMapper.class,
										"selectByExample");
						if (wlist != null && wlist.size() > 0) {
							WVisitorsExample wexample = new WVisitorsExample();
							wexample.createCriteria().andWxidEqualTo(wxid)
									.andDistributeidEqualTo(employee.getVipid());
							// Only the newest visitor row for this wxid and distributor gets its
							// date refreshed. A new row is made only when none exists.
							wexample.setOrderByClause(" VisitorDate DESC");

							List<WVisitors> vList = (List<WVisitors>) iBaseService
									.selectByExample(wexample,WVisitorsMapper.class,"selectByExample");
							if (vList.size() < 1) {
								WVisitors wVisitors = new WVisitors();
								String VisitorID = dbUtil.generateTableID(
										"W_Visitors", "VisitorID");
								wVisitors.setWxid(wxid);
								wVisitors.setVisitorid(Long.valueOf(VisitorID));
								wVisitors.setDistributeid(employee.getVipid());
								wVisitors.setVisitordate(new Date());
								iBaseService.insertSelective(wVisitors,WVisitorsMapper.class,"insertSelective");
							} else {
								WVisitors wVisitors = vList.get(0);
								wVisitors.setVisitordate(new Date());
								iBaseService.updateByPrimaryKeySelective(wVisitors,WVisitorsMapper.class,"updateByPrimaryKeySelective");
							}

						}
					}
					// A failure in addguide is logged and does not stop the registration.
					try {
						iwGuideService.addguide(guideshareid, vip, "add");
						} catch (Exception exce) {
								exce.printStackTrace();
						} 
			}   			
			// WeChat sex, province and city fill in only fields the form left empty. A wxsex of 0
			// is ignored.
			if (0!=wxsex&&(vip.getSex()==null||"".equals(vip.getSex()))){
				if (1==wxsex){
					vip.setSex("男");
				}else{
					vip.setSex("女");
				}
			}
			if (!"".equals(wxprovince)&&(vip.getProvince()==null||"".equals(vip.getProvince()))){
				vip.setProvince(wxprovince);
			}
			if (!"".equals(wxcity)&&(vip.getCity()==null||"".equals(vip.getCity()))){
				vip.setCity(wxcity);
			}
			
			if (wxid!=null && !"".equals(wxid)){
				// WeChat user info is fetched only while attention is not already true.
				if (vip.getAttention() ==null || vip.getAttention() !=true ){
					WeixinUserInfo wInfo = new WeixinUserInfo();
					wInfo = wechatService.getUserInfo(wxid);
					int subscribe = wInfo == null ? 0 :wInfo.getSubscribe();
					
					if (subscribe == 1){
						vip.setAttention(true);
					}
					
					if (wInfo !=null && wInfo.getSex() !=0 && vip.getSex()!=null&&!"".equals(vip.getSex())){
						if (wInfo.getSex() == 1){
							vip.setSex("男");
						}else{
							vip.setSex("女");
						}
					}
					if (wInfo !=null && wInfo.getProvince() !=null && !"".equals(wInfo.getProvince())
							&&vip.getProvince()!=null&&!"".equals(vip.getProvince())){
						vip.setProvince(wInfo.getProvince());
					}
					if (wInfo !=null && wInfo.getCity() !=null && !"".equals(wInfo.getCity())
							&&vip.getCity()!=null&&!"".equals(vip.getCity())){
						vip.setCity(wInfo.getCity());
					}
					if (wInfo !=null && wInfo.getSubscribeTime() !=null && !"".equals(wInfo.getSubscribeTime())
							&&(interactiontime == null || "".equals(interactiontime))){
						SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// The subscribe time is read as seconds and scaled to milliseconds for
						// Date, so 60 becomes 60000.
						Long time=new Long(wInfo.getSubscribeTime());
						interactiontime =format.format(new Date(time*1000));
					}
				}
				// A session interactiontime wins over the WeChat subscribe time. It must match
				// yyyy-MM-dd HH:mm:ss, or the parse error ends the method with err still "".
				if (interactiontime != null && !"".equals(interactiontime)){
					SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					vip.setInteractiontime(format.parse(interactiontime));
				}
			}
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample(); 
			wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
			
			List<WInterfaceout> interfaceouts = iBaseService.selectByExample(wInterfaceoutExample, WInterfaceoutMapper.class, "selectByExample");
			// An active interface row for subsystem "Zhx" is required here. With none, get(0)
			// throws, the outer catch logs it, and the method returns "" without saving the vip.
			WInterfaceout interfaceout = interfaceouts.get(0);
			// Only a result containing "succ," writes the vip row and stores it in the session.
			// Any other result is returned as is, and nothing below runs.
			err=add_or_set_vip(vip);
                    if(err!=null&&err.indexOf("succ,")>-1){
                        		iBaseService.updateByPrimaryKey(vip, VipMapper.class,"updateByPrimaryKey");
                                request.getSession().setAttribute("vip", vip);
                                // The verification code is removed once the vip is saved, so it
                                // cannot be reused.
                                request.getSession().removeAttribute("randomCode");
                                WConfig config =wConfigMapper.selectByPrimaryKey(Short.valueOf("278"));
                                    // Notifications go out unless config 278 exists with value
                                    // "1".
                                    if(config==null||config.getItemvalue()==null||!"1".equals(config.getItemvalue().trim())){
                                    register_send(interfaceout,vip);
                                            if(RecommenderCode!=null&&!"".equals(RecommenderCode)){
                                            VipExample vipExample=new VipExample();
                                            vipExample.createCriteria().andCodeEqualTo(RecommenderCode);
                                                List<Vip> viplists=iBaseService.selectByExample(vipExample, VipMapper.class, "selectByExample");
                                                if(viplists.size()>0){
                                                 Vip reVip = viplists.get(0);
                                                recommend_send(interfaceout,reVip,vip);
                                                }
                                          if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"1".equals(wConfig.getItemvalue().trim())){
						            String inviterid =map.get("inviterid");//邀请码
							    if((inviterid!=null&&!"".equals(inviterid.trim())) 
							     && (!("null".equalsIgnoreCase(inviterid.trim())) 
							      && !("undefined".equalsIgnoreCase(inviterid.trim())))){
								    // inviterid must parse as an integer. Otherwise the exception
								    // reaches the outer catch and err keeps the value from
								    // add_or_set_vip. err becomes "succ,new" only after inviter
								    // returns.
								    iwInviterService.inviter(Integer.valueOf(inviterid.trim()), vip);
								    err = "succ,new";
							    }
                                             }
                                        }
                                }    
             }
		}catch(Exception e)
		{
			e.printStackTrace();			
		}
		
		return err;
	}

}
