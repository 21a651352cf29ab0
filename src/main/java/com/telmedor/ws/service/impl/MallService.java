/*
 * Runs a mall's member and order back end: phone login and registration, profile merging from
 * request fields and session data, registration and referral rewards, password reset, and order
 * completion. loginCheck registers a new phone through saveVip, binds an existing card through
 * getVip, or updates the member it finds, and it or saveVip then calls register_send and
 * recommend_send. updateorder spreads an order's sales over its lines, writes WProfitshar rows and
 * points, then calls presentpoint and wInterfaceOut. Profitshar finishes SUCCESS orders through
 * updateorder. WConfig rows, read by numeric id, switch most steps, and HTTP session attributes
 * such as vip, viptype and openid carry member state between calls.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IWFootscanService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.TpAreasMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WProfitsharMapper;
import com.telmedor.ws.data.dao.WReturnMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WProfitshar;
import com.telmedor.ws.data.entity.WProfitsharExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.data.entity.WeixinUserInfo;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IEshoporderdetailService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IVipdepositlogService;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWDistributerService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWInviterService;
import com.telmedor.ws.service.IWProfitsharService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.Encryption;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("MallService")
public class MallService {

	/**
	 * 会员
	 */
	@Autowired
	private VipMapper vipMapper;
	/**
	 * 数据库基本操作
	 */
	@Autowired
	private DBUtil myBatisUtil;
	/**
	 * IViptypeService接口
	 */
	@Autowired
	IViptypeService iViptypeService;
	/**
	 * 订单详细接口
	 */
	@Autowired
	IEshoporderdetailService iEshoporderdetailService;
	/**
	 * 会员
	 */
	@Autowired
	IVipSevice iVipSevice;
	/**
	 * 商品
	 */
	@Autowired
	IWGoodsService iwGoodsService;
	/**
	 * 参数配置
	 */
	@Autowired
	IWConfigService iwConfigService;
	/**
	 * 佣金
	 */
	@Autowired
	IWProfitsharService iwProfitsharService;
	/**
	 * 经销商
	 */
	@Autowired
	IWDistributerService iwDistributerService;
	
	@Autowired
	IEmployeeService iEmployeeService;
	
	@Autowired
	IWGuideService iwGuideService;
	
	@Autowired
	IWTicketService iwTicketService;
	
	@Autowired
	IWVipTicketService iwVipTicketService;
	
	@Autowired
	IVipdepositlogService iVipdepositlogService;
	
	@Autowired
	DepartmentService departmentService;
	
	@Autowired
	IEshoporderService iEshoporderService;
	
	@Autowired
	SysLogMapper sysLogMapper;
	
	@Autowired
	VipService vipService;
	
	@Autowired
	EshoporderdetailMapper eshoporderdetailMapper;
	
	@Autowired 
	WDistributerMapper wDistributerMapper;
	
	@Autowired
	WConfigMapper wConfigMapper;
	
	@Autowired
	WGoodsMapper wGoodsMapper;
	
	@Autowired
	WProfitsharMapper wProfitsharMapper;
	
	@Autowired
	EshoporderMapper eshoporderMapper;
	
	@Autowired
	VipdepositlogMapper vipdepositlogMapper;
	
	@Autowired
	WTicketMapper wTicketMapper;
	
	@Autowired
	WVipticketMapper wVipticketMapper;
	
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	
	@Autowired
	TpAreasMapper tpAreasMapper;
	
	@Autowired
	WReturnMapper wReturnMapper;
	
	@Autowired
	DeductsalespointMapper deductsalespointMapper;
	
	/**
	 * Supplies subscriber info for an openid through getUserInfo, and sends the registration and
	 * invitation template messages used by register_send and recommend_send.
	 */
	@Autowired
	WechatService wechatService;
	
	@Autowired
	WInterfaceconfigMapper wInterfaceconfigMapper;
	
	@Autowired
	BaisonApiService baisonApiService;
	
	@Autowired
	WVisitorsMapper wVisitorsMapper;
	
	@Autowired
	DepartmentMapper departmentMapper;
	
	@Autowired
	IWTicketDeptService iwTicketDeptService;
	
	@Autowired
	IWFootscanService iwFootscanService;
	
	@Autowired
	IZhxApiService iZhxApiService;
	
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	
	@Autowired
	IWInviterService iwInviterService;
	
	/**
	 * Used only by Profitshar to reach the proxied instance of this service. A plain
	 * this.updateorder call would bypass the transaction proxy.
	 */
	@Autowired
	private ApplicationContext applicationContext;
	
	/**
	 * Logs a member in by mobile phone and returns a status string: "hadstop," for a stopped
	 * member, "notrightcode," or "notexist," when a submitted vipcode fails to match, otherwise
	 * "succ," or "succ,new". An unknown phone is registered through saveVip, or bound to an
	 * existing card through getVip when config 170 is on. The final block reloads the member by
	 * phone and overwrites err for every path that did not return early, so "succ,save" set here
	 * is replaced when an active member with that phone exists.
	 */
	public String loginCheck(Map<String, String> map,
			HttpServletRequest request) {
		// Later steps call request.getSession() again. Both reach the same session, so attributes
		// set through either reference are visible to the caller.
		HttpSession session=request.getSession();
		String phone=map.get("mobile");
		String err="";
		Vip vip = null;
		VipExample example=new VipExample();
		example.createCriteria().andMobilephoneEqualTo(phone);
		List<Vip> list=vipMapper.selectByExample(example);   
		// No member has this phone. Either a new account is created or, with config 170 on, the
		// submitted card code is attached to this phone.
		if(list.size()<1)
		{
			String vip_code = map.get("vipcode");
			WConfigExample wConfigExample = new WConfigExample();
			// Only a config 170 row whose value is exactly "1" is returned. An empty list means
			// card binding is off, and the else branch below registers a new member.
			wConfigExample.createCriteria().andConfigidEqualTo((short)170).andItemvalueEqualTo("1");
			List<WConfig> wConfiglist = iwConfigService.selectByExample(wConfigExample);
			if(wConfiglist!=null && wConfiglist.size()>0){
				// With no card code, saveVip registers the phone. A non-empty returned code means
				// the stored procedure created the member.
				if(vip_code==null || "".equals(vip_code)){
					if(!"".equals(saveVip(request,map))){
						err = "succ,save"; 
					}
				}else{
					VipExample vipExample = new VipExample();
					vipExample.createCriteria().andCodeEqualTo(vip_code);
					List<Vip> vipList = iVipSevice.selectByExample(vipExample);
					if(vipList!=null && vipList.size()>0){
						// A card with no phone yet takes this phone and registtype 9, then getVip
						// merges the profile fields and session data and saves.
						if(vipList.get(0).getMobilephone()==null || "".equals(vipList.get(0).getMobilephone())){
							vip = vipList.get(0);
							vip.setMobilephone(phone);
							vip.setRegisttype((byte)9);
							err=getVip(request,map,vip);
						}else{
							if(phone.equals(vipList.get(0).getMobilephone())){
								vip = vipList.get(0);
								vip.setMobilephone(phone);
								vip.setRegisttype((byte)9);
								err=getVip(request,map,vip);
							}else{
								err = "notrightcode,"; 
								return err;
							}
						}
					}else{
						err = "notexist,"; 
						return err;
					}
				}
			}else{
				// With card binding off, every unknown phone is registered as a new member.
				if(!"".equals(saveVip(request,map))){
					err = "succ,save"; 
				}
			}
			
		}else{
			vip=list.get(0); 
			// A stopped member cannot log in. The early return also skips the final reload and the
			// footscan thread.
			if(vip.getStopflag())
			{
				err="hadstop,";
				return err;
			}
			
			String vipcode = map.get("vipcode");
			String vipname = map.get("vipname");
			String vipsex = map.get("vipsex");
			String vipbirthday = map.get("vipbirthday");
			String viparea = map.get("vipareaval");
			String vipemail = map.get("vipemail");
			String vipdepartment = map.get("vipdepartment");
			
			// Each id switches one profile field on when its value is "1": 171 name, 172 sex, 173
			// birthday, 174 area, 175 email, 181 department. 170 checks the card code. Rows with
			// other values are not returned, so their fields stay as stored.
			List<Short> configidList = new ArrayList<Short>();
			configidList.add((short)170);
			configidList.add((short)171);
			configidList.add((short)172);
			configidList.add((short)173);
			configidList.add((short)174);
			configidList.add((short)175);
			configidList.add((short)181);
			
			WConfigExample wConfigExample = new WConfigExample();
			wConfigExample.createCriteria().andConfigidIn(configidList).andItemvalueEqualTo("1");
			List<WConfig> wConfigslist = iwConfigService.selectByExample(wConfigExample);
			// Each enabled row other than 170 sets registtype to 9 through the else branch. Row
			// 170 also sets 9 when the card code is blank or its card carries this member's phone,
			// and returns "notrightcode," or "notexist," otherwise.
			for(int i=0;i<wConfigslist.size();i++){
				if(wConfigslist.get(i).getConfigid().shortValue()==170){
					if(vipcode==null || "".equals(vipcode)){
						vip.setRegisttype((byte)9);
					}else{
						VipExample vipExample = new VipExample();
						vipExample.createCriteria().andCodeEqualTo(vipcode);
						List<Vip> vipList = iVipSevice.selectByExample(vipExample);
						if(vipList!=null && vipList.size()>0){
							if(vip.getMobilephone().equals(vipList.get(0).getMobilephone())){
								vip.setRegisttype((byte)9);
							}else{
								err = "notrightcode,"; 
								return err;
							}
						}else{
							err = "notexist,"; 
							return err;
						}
					}
				}else{
					vip.setRegisttype((byte)9);
				}
				
				if(wConfigslist.get(i).getConfigid().shortValue()==171){
					if(vipname!=null && !"".equals(vipname)){
						vip.setVip(vipname);
					}
				}
				if(wConfigslist.get(i).getConfigid().shortValue()==172){
					if(vipsex!=null && !"".equals(vipsex)){
						// "0" maps to the male label and "1" to the female label. Any other value
						// leaves the stored sex untouched.
						if("0".equals(vipsex)){
							vip.setSex("男");
						}else if("1".equals(vipsex)){
							vip.setSex("女");
						}
					}
				}
				if(wConfigslist.get(i).getConfigid().shortValue()==173){
					if(vipbirthday !=null && !"".equals(vipbirthday)){
						try {
							// The birthday must be yyyy-MM-dd. A parse failure is printed and the
							// old birthday is kept, so login continues.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							Date date = sdf.parse(vipbirthday);
							vip.setBirthday(date);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if(wConfigslist.get(i).getConfigid().shortValue()==174){
					if(viparea!=null && !"".equals(viparea)){
						// The first space-separated token becomes the province and every later
						// token overwrites the city, so the last token wins. For example, "A B C"
						// gives province "A" and city "C". A value with no space sets only the
						// province.
						String[] strArray = viparea.split(" ");  
						for (int j=0;j<strArray.length;j++) {
					        if(j==0){
					        	vip.setProvince(strArray[j]);
					        }else{
					        	vip.setCity(strArray[j]);
					        }
					    }  
					}
				}
				if(wConfigslist.get(i).getConfigid().shortValue()==175){
					if(vipemail!=null && !"".equals(vipemail)){
						vip.setEmail(vipemail);
					}
				}
				if(wConfigslist.get(i).getConfigid().shortValue()==181){
					if(vipdepartment!=null && !"".equals(vipdepartment)){
						vip.setDepartmentid(vipdepartment);
					}
				}
			}
			
			Viptype viptype = new Viptype();
			// The Viptype created on the line above is discarded. The session receives whatever
			// selectByPrimaryKey returns for the member's type, which may be null.
			viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
			session.setAttribute("viptype", viptype);
			
			WDistributerExample wDistributerExample = new WDistributerExample();
			// shopname is put in the session only when the member is an active distributor (status
			// 1). The first matching row is used.
			wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte)1);
			List<WDistributer> wDistributerslist = wDistributerMapper.selectByExample(wDistributerExample);
			if(wDistributerslist!=null && wDistributerslist.size()>0){
				request.getSession().setAttribute("shopname", wDistributerslist.get(0).getShopname());
			}
			
			String wxname=(String) request.getSession().getAttribute("wxname");
			String wxheadurl=(String) request.getSession().getAttribute("wxheadurl");
			String wxid= (String) request.getSession().getAttribute("openid");
			// The wxsex session attribute may be absent, an empty string, or an Integer. Absent
			// and empty both give 0, which means no sex is known, and any other type fails the
			// cast.
			int wxsex= (request.getSession().getAttribute("wxsex") == null ? 0 : ("".equals(request.getSession().getAttribute("wxsex")) ? 0 : (Integer) request.getSession().getAttribute("wxsex")));
			String wxprovince=(String) request.getSession().getAttribute("wxprovince");
			String wxcity=(String) request.getSession().getAttribute("wxcity");
			String interactiontime=(String) request.getSession().getAttribute("interactiontime");
			
			String guideshareid = "";
			if(map.get("guideshareid")!=null && !map.get("guideshareid").equals("")){
				guideshareid = map.get("guideshareid");
			}
			
			// A blank guide share id, or the literal texts "null", "NULL" or "undefined", falls
			// back to the session's giftcardguideid, which itself may be null and then skips the
			// guide step.
			if(guideshareid==null || "".equals(guideshareid) || "null".equals(guideshareid) || "NULL".equals(guideshareid) || "undefined".equals(guideshareid)){
				guideshareid = (String) request.getSession().getAttribute("giftcardguideid");
			}
			
			// Turns missing session values into empty strings so the equals checks below cannot
			// see null.
			if(wxname==null){
				wxname = "";
			}
			if(wxheadurl==null){
				wxheadurl = "";
			}
			if(wxid==null){
				wxid = "";
			}
			if(wxprovince==null){
				wxprovince = "";
			}
			if(wxcity==null){
				wxcity = "";
			}
			// A WeChat nickname from the session always replaces linenickname, but fills the
			// member name only when the name is empty. Names the member typed are kept.
			if(!"".equals(wxname)){
				 if(vip.getLinenickname()==null || !wxname.equals(vip.getLinenickname())){
					 vip.setLinenickname(wxname);
				 }
				 if(vip.getVip()==null || "".equals(vip.getVip())){
					 vip.setVip(wxname);
				 }
			}
			
			if(!"".equals(wxheadurl)){
				if(vip.getPhotourl()==null || !wxheadurl.equals(vip.getPhotourl())){
					 vip.setPhotourl(wxheadurl);
				}	
			}
			// The session sex fills only an empty sex: 1 gives the male label and any other
			// non-zero value the female label.
			if(0 != wxsex){
				if(vip.getSex()==null || "".equals(vip.getSex())){
					if(1 == wxsex){
						vip.setSex("男");
					}else {
						vip.setSex("女");
					}
				}
			}
			
			
			if(!"".equals(wxprovince)){
				if(vip.getProvince()==null || "".equals(vip.getProvince())){
					vip.setProvince(wxprovince);
				}
			}
			if(!"".equals(wxcity)){
				if(vip.getCity()==null || "".equals(vip.getCity())){
					vip.setCity(wxcity);
				}
			}
			if(!"".equals(wxid))
			{
				 if(vip.getWxid()==null || !wxid.equals(vip.getWxid()))
				 {
					  vip.setWxid(wxid); 
				 }
				 
				 // The subscriber lookup runs only while attention is not yet true. Once a lookup
				 // has marked the member as subscribed, later logins skip the remote call.
				 if(vip.getAttention()==null || !vip.getAttention()){
						WeixinUserInfo wInfo = new WeixinUserInfo();
						wInfo = wechatService.getUserInfo(wxid);
						int subscribe = wInfo==null?0:wInfo.getSubscribe();
	    				if(subscribe==1){
	    					vip.setAttention(true);
	    				}
	    				// These updates from the subscriber info replace sex, province and city
	    				// only when the member already has a value. Empty fields stay empty.
	    				if(wInfo!=null && wInfo.getSex()!=0 && vip.getSex()!=null && !"".equals(vip.getSex())){
	    					if(wInfo.getSex()==1){
	    						vip.setSex("男");
	    					}else {
	    						vip.setSex("女");
	    					}
	    				}
	    				if(wInfo!=null && wInfo.getProvince()!=null && !"".equals(wInfo.getProvince()) && vip.getProvince()!=null && !"".equals(vip.getProvince())){
	    					vip.setProvince(wInfo.getProvince());
	    				}
	    				if(wInfo!=null && wInfo.getCity()!=null && !"".equals(wInfo.getCity()) && vip.getCity()!=null && !"".equals(vip.getCity())){
	    					vip.setCity(wInfo.getCity());
	    				}
	    				if(wInfo!=null && wInfo.getSubscribeTime()!=null && !"".equals(wInfo.getSubscribeTime())){
	    					if(interactiontime==null || "".equals(interactiontime)){
	    						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	    						// The subscribe time is in seconds and is multiplied by 1000 for
	    						// Date. It fills interactiontime only when the session did not
	    						// supply one.
	    						Long time=new Long(wInfo.getSubscribeTime());
	    						interactiontime = format.format(new Date(time*1000)); 
	    					}
	    				}
				 }
				 
				 // The text is parsed back with the same pattern before storing. A malformed
				 // session value is printed and ignored.
				 if(interactiontime!=null && !"".equals(interactiontime)){
					 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
					 try {
						vip.setInteractiontime(format.parse(interactiontime));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				 }
			}
			
			// The employee behind the guide share id must map to an active distributor. Then the
			// visitor row for this openid and that distributor is created with a generated
			// VisitorID, or its date is refreshed. Rows are read newest first, so the latest row
			// is refreshed.
			if(guideshareid!=null && !guideshareid.equals("")){
				Employee employee = iEmployeeService.selectByPrimaryKey(guideshareid);
				if(employee!=null && employee.getVipid()!=null && !"".equals(employee.getVipid())){
					WDistributerExample distributerExample = new WDistributerExample();
					distributerExample.createCriteria().andVipEqualTo(employee.getVipid()).andStatusEqualTo((byte)1);
					List<WDistributer> wlist = iwDistributerService.selectByExample(distributerExample);
					if(wlist!=null && wlist.size()>0){
						WVisitorsExample wexample = new WVisitorsExample();
						wexample.createCriteria().andWxidEqualTo(wxid).andDistributeidEqualTo(employee.getVipid());
						wexample.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(wexample);
						if(vList.size()<1){
							WVisitors wVisitors = new WVisitors();
							String VisitorID = myBatisUtil.generateTableID("W_Visitors", "VisitorID");
							wVisitors.setWxid(wxid);
							wVisitors.setVisitorid(Long.valueOf(VisitorID));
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
					// A failure linking the guide is printed and swallowed, so the member update
					// below still runs.
					iwGuideService.addguide(guideshareid, vip, "add");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			vip.setModifydate(new Date());
			// Keeps registtype non-null when no config row set it in the loop above.
			if(vip.getRegisttype()==null){
				vip.setRegisttype((byte)9);
			}
			vipMapper.updateByPrimaryKeySelective(vip);
		}
		// Reloads the member by phone among non-stopped members. This covers both a member just
		// created by saveVip and one updated above, and the first row found is used.
		VipExample vExample = new VipExample();
		vExample.createCriteria().andMobilephoneEqualTo(phone).andStopflagEqualTo(false);
		List<Vip> vipList = iVipSevice.selectByExample(vExample);
		if(vipList!=null && vipList.size()>0){
			vip = vipList.get(0);
			String isNew = "";
			// A null enrollmentdate marks the first completed login: saveVip clears it on
			// creation. The date is stamped now, and with config 278 set to "1" the registration
			// rewards are sent here instead of in saveVip.
			if(vip!=null && vip.getEnrollmentdate()==null){
				vip.setEnrollmentdate(new Date());
				WConfig wConfig = wConfigMapper.selectByPrimaryKey(Short.valueOf("278"));
				if(wConfig!=null && wConfig.getItemvalue()!=null && "1".equals(wConfig.getItemvalue().trim())){  
					register_send(vip);
					if(vip.getRecommendercode()!=null && !"".equals(vip.getRecommendercode().trim())){
						VipExample vipExample = new VipExample();
						vipExample.createCriteria().andCodeEqualTo(vip.getRecommendercode().trim());
						List<Vip> viplists = iVipSevice.selectByExample(vipExample);
						if(viplists.size()>0){
							Vip reVip = viplists.get(0);
							recommend_send(vip, reVip);
						}
						
						if(wConfig!=null && wConfig.getItemvalue()!=null && "1".equals(wConfig.getItemvalue().trim())){
							String inviterid = map.get("inviterid");
							// A usable inviterid, meaning non-blank and not the text "null" or
							// "undefined" in any case, is passed to the inviter service, and the
							// result becomes "succ,new". This step runs only inside the
							// recommender branch.
							if(inviterid!=null && !"".equals(inviterid.trim()) && !"null".equalsIgnoreCase(inviterid.trim()) && !"undefined".equalsIgnoreCase(inviterid.trim()))
							{
								iwInviterService.inviter(Integer.valueOf(inviterid.trim()), vip); 
								isNew = "new";
							}
						}
					}
				}
			}
			// Persists the enrollment date and puts the reloaded member in the session as "vip",
			// which the footscan step below reads back.
			vipMapper.updateByPrimaryKeySelective(vip);
			session.setAttribute("vip", vip);
			err = "succ,"+isNew;
		}
		
		try{
			// If no vip is in the session the exception is caught and printed, and no thread
			// starts. The footid and key request values are passed on unchecked.
			Vip vip2=(Vip) request.getSession().getAttribute("vip");
				String footid = map.get("footid");
				String key = map.get("key");
				suixinThread cThread = new suixinThread();
				cThread.setFootid(footid);
				cThread.setKey(key);
				cThread.setVipid(vip2.getVipid());
				cThread.setMobilephone(vip2.getMobilephone());
				Thread t =new Thread(cThread);
				t.start();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return err;
	}
	
	/**
	 * Carries footid, key, vipid and mobilephone to iwFootscanService.setfootdata on a separate
	 * thread, so loginCheck returns without waiting for it. It is an inner class, so it reaches
	 * the enclosing service's injected field.
	 */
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
			iwFootscanService.setfootdata(footid, key, vipid,mobilephone);
		}
	}
	
	/**
	 * Finishes binding an existing card. It applies profile switches 171–175 and 181 (not 170),
	 * puts viptype and shopname in the session, merges WeChat data, records the guide visit, saves
	 * and stores the member as "vip". It returns "hadstop," for a stopped card, otherwise "succ,".
	 */
	public String getVip(HttpServletRequest request,Map<String, String> map,Vip vip)
	{
		String err = "";
		if(vip.getStopflag())
		{
			err="hadstop,";
			return err;
		}
		
		String vipname = map.get("vipname");
		String vipsex = map.get("vipsex");
		String vipbirthday = map.get("vipbirthday");
		String viparea = map.get("vipareaval");
		String vipemail = map.get("vipemail");
		String vipdepartment = map.get("vipdepartment");
		
		List<Short> configidList = new ArrayList<Short>();
		configidList.add((short)171);
		configidList.add((short)172);
		configidList.add((short)173);
		configidList.add((short)174);
		configidList.add((short)175);
		configidList.add((short)181);
		
		WConfigExample wConfigExample = new WConfigExample();
		wConfigExample.createCriteria().andConfigidIn(configidList).andItemvalueEqualTo("1");
		List<WConfig> wConfigslist = iwConfigService.selectByExample(wConfigExample);
		for(int i=0;i<wConfigslist.size();i++){
			if(wConfigslist.get(i).getConfigid().shortValue()==171){
				if(vipname!=null && !"".equals(vipname)){
					vip.setVip(vipname);
				}
			}
			if(wConfigslist.get(i).getConfigid().shortValue()==172){
				if(vipsex!=null && !"".equals(vipsex)){
					if("0".equals(vipsex)){
						vip.setSex("男");
					}else if("1".equals(vipsex)){
						vip.setSex("女");
					}
				}
			}
			if(wConfigslist.get(i).getConfigid().shortValue()==173){
				if(vipbirthday !=null && !"".equals(vipbirthday)){
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date date = sdf.parse(vipbirthday);
						vip.setBirthday(date);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(wConfigslist.get(i).getConfigid().shortValue()==174){
				if(viparea!=null && !"".equals(viparea)){
					String[] strArray = viparea.split(" ");  
					for (int j=0;j<strArray.length;j++) {
				        if(j==0){
				        	vip.setProvince(strArray[j]);
				        }else{
				        	vip.setCity(strArray[j]);
				        }
				    }  
				}
			}
			if(wConfigslist.get(i).getConfigid().shortValue()==175){
				if(vipemail!=null && !"".equals(vipemail)){
					vip.setEmail(vipemail);
				}
			}
			if(wConfigslist.get(i).getConfigid().shortValue()==181){
				if(vipdepartment!=null && !"".equals(vipdepartment)){
					vip.setDepartmentid(vipdepartment);
				}
			}
		}
		
		Viptype viptype = new Viptype();
		viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
		request.getSession().setAttribute("viptype", viptype);
		
		WDistributerExample wDistributerExample = new WDistributerExample();
		wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte)1);
		List<WDistributer> wDistributerslist = wDistributerMapper.selectByExample(wDistributerExample);
		if(wDistributerslist!=null && wDistributerslist.size()>0){
			request.getSession().setAttribute("shopname", wDistributerslist.get(0).getShopname());
		}
		
		String wxname=(String) request.getSession().getAttribute("wxname");
		String wxheadurl=(String) request.getSession().getAttribute("wxheadurl");
		String wxid= (String) request.getSession().getAttribute("openid");
		int wxsex= (request.getSession().getAttribute("wxsex") == null ? 0 : ("".equals(request.getSession().getAttribute("wxsex")) ? 0 : (Integer) request.getSession().getAttribute("wxsex")));
		String wxprovince=(String) request.getSession().getAttribute("wxprovince");
		String wxcity=(String) request.getSession().getAttribute("wxcity");
		
		String interactiontime=(String) request.getSession().getAttribute("interactiontime");
		
		// Unlike loginCheck and saveVip, a blank guideshareid here does not fall back to the
		// session's giftcardguideid.
		String guideshareid = "";
		if(map.get("guideshareid")!=null && !map.get("guideshareid").equals("")){
			guideshareid = map.get("guideshareid");
		}
		
		if(wxname==null){
			wxname = "";
		}
		if(wxheadurl==null){
			wxheadurl = "";
		}
		if(wxid==null){
			wxid = "";
		}
		if(wxprovince==null){
			wxprovince = "";
		}
		if(wxcity==null){
			wxcity = "";
		}
		if(!"".equals(wxname)){
			 if(vip.getLinenickname()==null || !wxname.equals(vip.getLinenickname())){
				 vip.setLinenickname(wxname);
			 }
			 if(vip.getVip()==null || "".equals(vip.getVip())){
				 vip.setVip(wxname);
			 }
		}
		
		if(!"".equals(wxheadurl)){
			if(vip.getPhotourl()==null || !wxheadurl.equals(vip.getPhotourl())){
				 vip.setPhotourl(wxheadurl);
			}	
		}
		if(0 != wxsex){
			if(vip.getSex()==null || "".equals(vip.getSex())){
				if(1 == wxsex){
					vip.setSex("男");
				}else {
					vip.setSex("女");
				}
			}
		}
		
		if(!"".equals(wxprovince)){
			if(vip.getProvince()==null || "".equals(vip.getProvince())){
				vip.setProvince(wxprovince);
			}
		}
		if(!"".equals(wxcity)){
			if(vip.getCity()==null || "".equals(vip.getCity())){
				vip.setCity(wxcity);
			}
		}
		if(!"".equals(wxid))
		{
			 if(vip.getWxid()==null || !wxid.equals(vip.getWxid()))
			 {
				  vip.setWxid(wxid); 
			 }
			 
			 // Same subscriber merge as in loginCheck. The remote lookup runs only until attention
			 // is true, and its sex, province and city replace only values already set.
			 if(vip.getAttention()==null || !vip.getAttention()){
					WeixinUserInfo wInfo = new WeixinUserInfo();
					wInfo = wechatService.getUserInfo(wxid);
					int subscribe = wInfo==null?0:wInfo.getSubscribe();
    				if(subscribe==1){
    					vip.setAttention(true);
    				}
    				if(wInfo!=null && wInfo.getSex()!=0 && vip.getSex()!=null && !"".equals(vip.getSex())){
    					if(wInfo.getSex()==1){
    						vip.setSex("男");
    					}else {
    						vip.setSex("女");
    					}
    				}
    				if(wInfo!=null && wInfo.getProvince()!=null && !"".equals(wInfo.getProvince()) && vip.getProvince()!=null && !"".equals(vip.getProvince())){
    					vip.setProvince(wInfo.getProvince());
    				}
    				if(wInfo!=null && wInfo.getCity()!=null && !"".equals(wInfo.getCity()) && vip.getCity()!=null && !"".equals(vip.getCity())){
    					vip.setCity(wInfo.getCity());
    				}
    				if(wInfo!=null && wInfo.getSubscribeTime()!=null && !"".equals(wInfo.getSubscribeTime())){
    					if(interactiontime==null || "".equals(interactiontime)){
    						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
    						Long time=new Long(wInfo.getSubscribeTime());
    						interactiontime = format.format(new Date(time*1000)); 
    					}
    				}
			 }
			 
			 if(interactiontime!=null && !"".equals(interactiontime)){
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
			if(employee!=null && employee.getVipid()!=null && !"".equals(employee.getVipid())){
				WDistributerExample distributerExample = new WDistributerExample();
				distributerExample.createCriteria().andVipEqualTo(employee.getVipid()).andStatusEqualTo((byte)1);
				List<WDistributer> wlist = iwDistributerService.selectByExample(distributerExample);
				if(wlist!=null && wlist.size()>0){
					WVisitorsExample wexample = new WVisitorsExample();
					wexample.createCriteria().andWxidEqualTo(wxid).andDistributeidEqualTo(employee.getVipid());
					wexample.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(wexample);
					if(vList.size()<1){
						WVisitors wVisitors = new WVisitors();
						String VisitorID = myBatisUtil.generateTableID("W_Visitors", "VisitorID");
						wVisitors.setWxid(wxid);
						wVisitors.setVisitorid(Long.valueOf(VisitorID));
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
				iwGuideService.addguide(guideshareid, vip,"add");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		vip.setModifydate(new Date());
		// The selective update writes only the non-null fields set above, then the same object
		// becomes the session "vip".
		vipMapper.updateByPrimaryKeySelective(vip);
		
		request.getSession().setAttribute("vip", vip);
		err = "succ,";
		return err;
	}
	
	
	/**
	 * Registers a new member from request fields through the wx_registerVIPByWeiXin procedure. It
	 * then loads the member by the returned code and applies the profile switches, guide, visitor
	 * and WeChat data before saving. It returns the new code, or "" if registration itself failed.
	 * Any exception is printed and swallowed, so a later failure still returns the code.
	 */
	public String saveVip(HttpServletRequest request,Map<String, String> map) {
		String vipcode = "";
		String phone=map.get("mobile");
		String wxid = "";
		if(map.get("wxid")!=null && !map.get("wxid").equals("")){
			wxid = map.get("wxid");
		}
		
		String RecommenderCode = "";
		if(map.get("RecommenderCode")!=null && !map.get("RecommenderCode").equals("")){
			RecommenderCode = map.get("RecommenderCode");
		}
		
		String wxname = "";
		if(map.get("wxname")!=null && !map.get("wxname").equals("")){
			wxname = map.get("wxname");
		}
		
		String wxheadurl = "";
		if(map.get("wxheadurl")!=null && !map.get("wxheadurl").equals("")){
			wxheadurl = map.get("wxheadurl");
		}
		
		String departmentid = "";
		if(map.get("departmentid")!=null && !map.get("departmentid").equals("")){
			departmentid = map.get("departmentid");
		}
		
		String guideshareid = "";
		if(map.get("guideshareid")!=null && !map.get("guideshareid").equals("")){
			guideshareid = map.get("guideshareid");
		}
		
		// Same fallback as loginCheck: a blank or placeholder guide share id uses the session's
		// giftcardguideid.
		if(guideshareid==null || "".equals(guideshareid) || "null".equals(guideshareid) || "NULL".equals(guideshareid) || "undefined".equals(guideshareid)){
			guideshareid = (String) request.getSession().getAttribute("giftcardguideid");
		}
		
		String registtype = "";
		if(map.get("registtype")!=null && !map.get("registtype").equals("")){
			registtype = map.get("registtype");
		}
		
		int wxsex= 0;
		if(map.get("wxsex")!=null && !map.get("wxsex").equals("")){
			// A non-empty wxsex must be numeric, since it is parsed with Integer.valueOf before
			// the try block below.
			wxsex= Integer.valueOf(map.get("wxsex")==null?"0":("".equals(map.get("wxsex"))?"0": map.get("wxsex")));
		} 
		 
		String wxprovince = "";
		if(map.get("wxprovince")!=null && !map.get("wxprovince").equals("")){
			wxprovince = map.get("wxprovince");
		}
		
		String wxcity = "";
		if(map.get("wxcity")!=null && !map.get("wxcity").equals("")){
			wxcity = map.get("wxcity");
		}
		
		String interactiontime=(String) request.getSession().getAttribute("interactiontime");
		
		
		// Derives registtype when none usable is given: "2" with a recommender code, "1" with an
		// openid, otherwise "5". For example, a request with wxid set and no RecommenderCode
		// registers as type 1. A value containing "null" counts as missing.
		if(registtype==null || "".equals(registtype) || registtype.indexOf("null")>-1){
			if(RecommenderCode!=null && !"".equals(RecommenderCode) && RecommenderCode.indexOf("null")<0){
				registtype = "2";
			}else if(wxid!=null && !"".equals(wxid)){
				registtype = "1";
			}else{
				registtype = "5";
			}
		}
		
		// A department id that is not an active department is cleared, so the procedure receives
		// "" instead.
		if(departmentid!=null && !"".equals(departmentid)){
			DepartmentExample departmentExample = new DepartmentExample();
			departmentExample.createCriteria().andDepartmentidEqualTo(departmentid).andStopflagEqualTo(false);
			List<Department> departmentslist = departmentService.selectByExample(departmentExample);
			if(departmentslist.size()<1){
				departmentid = "";
			}
		}
		if(RecommenderCode!=null &&  !RecommenderCode.equals("")){
			// RecommenderCode is first looked up as a primary key. If found, it is replaced by
			// that member's code. With no department given and the first kind-57 config row equal
			// to "1", the recommender's department is inherited.
			Vip revVip = iVipSevice.selectByPrimaryKey(RecommenderCode);
			
			if(departmentid==null || "".equals(departmentid)){
				WConfigExample wConfigExample = new WConfigExample();
				wConfigExample.createCriteria().andKindEqualTo("57");
				List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);
				if(wConfigs!=null && wConfigs.size()>0 && wConfigs.get(0).getItemvalue().equals("1") && revVip!=null && revVip.getDepartmentid()!=null && !revVip.getDepartmentid().equals("")){
					departmentid = revVip.getDepartmentid();
				}
			}
			if(revVip!=null && revVip.getCode()!=null && !revVip.getCode().equals("")){
				RecommenderCode = revVip.getCode();
			}
		}
		try {
			String enpwd = "";
			// The procedure receives an empty password and an empty vipcode, and returns the code
			// it assigns. That code is then used to load the new row.
			vipcode = myBatisUtil.wx_registerVIPByWeiXin(phone, wxid, enpwd, vipcode, RecommenderCode, wxname, wxheadurl, departmentid, 0, Integer.valueOf(registtype));
			VipExample example=new VipExample();
			example.createCriteria().andCodeEqualTo(vipcode);
			Vip vip = iVipSevice.selectByExample(example).get(0);
			// Clears the enrollment date. Together with the full update further down, this stores
			// null, which loginCheck later reads as the first login.
			vip.setEnrollmentdate(null);
			
			WConfig wConfig1 = wConfigMapper.selectByPrimaryKey(Short.valueOf("246"));
			// With config 246 set to "2", the member code becomes the phone number and is saved at
			// once.
			if(wConfig1!=null && wConfig1.getItemvalue()!=null && "2".equals(wConfig1.getItemvalue().trim())){
				vip.setCode(phone);
				vipMapper.updateByPrimaryKeySelective(vip);
			}
			
			if(vip.getRecommendercode()!=null && !vip.getRecommendercode().equals("")){
				VipExample vipExample = new VipExample();
				vipExample.createCriteria().andCodeEqualTo(vip.getRecommendercode());
				List<Vip> viplist = iVipSevice.selectByExample(vipExample);
				Vip revVip = null;
				if(viplist!=null && viplist.size()>0){
					revVip = viplist.get(0);
				}
				if(revVip!=null && revVip.getCode()!=null && !revVip.getCode().equals("")){
					if(revVip.getBelongguide()!=null && !"".equals(revVip.getBelongguide())){
						vip.setBelongguide(revVip.getBelongguide());
					}
					
					// Copies the recommender's default guide row (isdefault 1) to the new member
					// with a fresh created date and no last chat date, so both share that guide.
					WGuideExample wGuideExample = new WGuideExample();
					wGuideExample.createCriteria().andVipidEqualTo(revVip.getVipid()).andIsdefaultEqualTo((byte)1);
					List<WGuide> wGuideslist = iwGuideService.selectByExample(wGuideExample);
					if(wGuideslist!=null && wGuideslist.size()>0){
						WGuide defaultGuide = wGuideslist.get(0);
						defaultGuide.setVipid(vip.getVipid());
						defaultGuide.setCreated(new Date());
						defaultGuide.setLastchatdate(null);
						iwGuideService.insertSelective(defaultGuide);
					}
				}
			}
			
			Viptype viptype = new Viptype();
			viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
			request.getSession().setAttribute("viptype", viptype);
			
			String vipname = map.get("vipname");
			String vipsex = map.get("vipsex");
			String vipbirthday = map.get("vipbirthday");
			String viparea = map.get("vipareaval");
			String vipemail = map.get("vipemail");
			String vipdepartment = map.get("vipdepartment");
			
			List<Short> configidList = new ArrayList<Short>();
			configidList.add((short)171);
			configidList.add((short)172);
			configidList.add((short)173);
			configidList.add((short)174);
			configidList.add((short)175);
			configidList.add((short)181);
			
			WConfigExample wConfigsExample = new WConfigExample();
			wConfigsExample.createCriteria().andConfigidIn(configidList).andItemvalueEqualTo("1");
			List<WConfig> wConfiglist = iwConfigService.selectByExample(wConfigsExample);
			for(int i=0;i<wConfiglist.size();i++){
				if(wConfiglist.get(i).getConfigid().shortValue()==171){
					if(vipname!=null && !"".equals(vipname)){
						vip.setVip(vipname);
					}
				}
				if(wConfiglist.get(i).getConfigid().shortValue()==172){
					if(vipsex!=null && !"".equals(vipsex)){
						if("0".equals(vipsex)){
							vip.setSex("男");
						}else if("1".equals(vipsex)){
							vip.setSex("女");
						}
					}
				}
				if(wConfiglist.get(i).getConfigid().shortValue()==173){
					if(vipbirthday !=null && !"".equals(vipbirthday)){
						try {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							Date date = sdf.parse(vipbirthday);
							vip.setBirthday(date);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if(wConfiglist.get(i).getConfigid().shortValue()==174){
					if(viparea!=null && !"".equals(viparea)){
						String[] strArray = viparea.split(" ");  
						for (int j=0;j<strArray.length;j++) {
					        if(j==0){
					        	vip.setProvince(strArray[j]);
					        }else{
					        	vip.setCity(strArray[j]);
					        }
					    }  
					}
				}
				if(wConfiglist.get(i).getConfigid().shortValue()==175){
					if(vipemail!=null && !"".equals(vipemail)){
						vip.setEmail(vipemail);
					}
				}
				if(wConfiglist.get(i).getConfigid().shortValue()==181){
					if(vipdepartment!=null && !"".equals(vipdepartment)){
						vip.setDepartmentid(vipdepartment);
					}
				}
			}
			
			WDistributerExample wDistributerExample = new WDistributerExample();
			wDistributerExample.createCriteria().andVipEqualTo(vip.getVipid()).andStatusEqualTo((byte)1);
			List<WDistributer> wDistributerslist = wDistributerMapper.selectByExample(wDistributerExample);
			if(wDistributerslist!=null && wDistributerslist.size()>0){
				request.getSession().setAttribute("shopname", wDistributerslist.get(0).getShopname());
			}
			
			// Same visitor and guide linking as in loginCheck, except the visitor row is keyed by
			// the wxid from the request map rather than the session openid.
			if(guideshareid!=null && !guideshareid.equals("")){
				Employee employee = iEmployeeService.selectByPrimaryKey(guideshareid);
				if(employee!=null && employee.getVipid()!=null && !"".equals(employee.getVipid())){
					WDistributerExample distributerExample = new WDistributerExample();
					distributerExample.createCriteria().andVipEqualTo(employee.getVipid()).andStatusEqualTo((byte)1);
					List<WDistributer> wlist = iwDistributerService.selectByExample(distributerExample);
					if(wlist!=null && wlist.size()>0){
						WVisitorsExample wexample = new WVisitorsExample();
						wexample.createCriteria().andWxidEqualTo(wxid).andDistributeidEqualTo(employee.getVipid());
						wexample.setOrderByClause(" VisitorDate DESC");
						List<WVisitors> vList = wVisitorsMapper.selectByExample(wexample);
						if(vList.size()<1){
							WVisitors wVisitors = new WVisitors();
							String VisitorID = myBatisUtil.generateTableID("W_Visitors", "VisitorID");
							wVisitors.setWxid(wxid);
							wVisitors.setVisitorid(Long.valueOf(VisitorID));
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
					iwGuideService.addguide(guideshareid, vip,"add");
				}catch(Exception exce){
					exce.printStackTrace();
				}
			}
			
			// Fills sex, province and city from request values only where the profile switches
			// above left them empty.
			if(0 != wxsex){
				if(vip.getSex()==null || "".equals(vip.getSex())){
					if(1 == wxsex){
						vip.setSex("男");
					}else {
						vip.setSex("女");
					}
				}
			}
			
			if(!"".equals(wxprovince)){
				if(vip.getProvince()==null || "".equals(vip.getProvince())){
					vip.setProvince(wxprovince);
				}
			}
			if(!"".equals(wxcity)){
				if(vip.getCity()==null || "".equals(vip.getCity())){
					vip.setCity(wxcity);
				}
			}
			
			if(wxid!=null && !"".equals(wxid))
			{
				 if(vip.getAttention()==null || !vip.getAttention()){
						WeixinUserInfo wInfo = new WeixinUserInfo();
						wInfo = wechatService.getUserInfo(wxid);
						int subscribe = wInfo==null?0:wInfo.getSubscribe();
	    				if(subscribe==1){
	    					vip.setAttention(true);
	    				}
	    				if(wInfo!=null && wInfo.getSex()!=0 && vip.getSex()!=null && !"".equals(vip.getSex())){
	    					if(wInfo.getSex()==1){
	    						vip.setSex("男");
	    					}else {
	    						vip.setSex("女");
	    					}
	    				}
	    				if(wInfo!=null && wInfo.getProvince()!=null && !"".equals(wInfo.getProvince()) && vip.getProvince()!=null && !"".equals(vip.getProvince())){
	    					vip.setProvince(wInfo.getProvince());
	    				}
	    				if(wInfo!=null && wInfo.getCity()!=null && !"".equals(wInfo.getCity()) && vip.getCity()!=null && !"".equals(vip.getCity())){
	    					vip.setCity(wInfo.getCity());
	    				}
	    				if(wInfo!=null && wInfo.getSubscribeTime()!=null && !"".equals(wInfo.getSubscribeTime())){
	    					if(interactiontime==null || "".equals(interactiontime)){
	    						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	    						Long time=new Long(wInfo.getSubscribeTime());
	    						interactiontime = format.format(new Date(time*1000)); 
	    					}
	    				}
				 }
				// A malformed interactiontime throws here. The outer catch then skips the save
				// below and the rewards, but still returns the new code.
				if(interactiontime!=null && !"".equals(interactiontime)){
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					vip.setInteractiontime(format.parse(interactiontime));
				}
			}
			
			// A full update, unlike the selective ones elsewhere, so null fields are written too.
			// This is how the cleared enrollment date reaches the database.
			vipMapper.updateByPrimaryKey(vip);
			
			request.getSession().setAttribute("vip", vip);
			// Removes randomCode from the session once registration has been saved.
			request.getSession().removeAttribute("randomCode");
			
			WConfig config = wConfigMapper.selectByPrimaryKey(Short.valueOf("278"));
			// Sends the registration rewards now unless config 278 is "1". When it is "1",
			// loginCheck sends them at first enrollment instead, so each setting uses one of the
			// two paths.
			if(config==null || config.getItemvalue()==null || !"1".equals(config.getItemvalue().trim())){
				
				register_send(vip);
				if(RecommenderCode!=null &&  !"".equals(RecommenderCode)){
					VipExample vipExample = new VipExample();
					vipExample.createCriteria().andCodeEqualTo(RecommenderCode);
					List<Vip> viplists = iVipSevice.selectByExample(vipExample); 
					if(viplists.size()>0){
						Vip reVip = viplists.get(0);
						if(reVip!=null){
							recommend_send(vip, reVip);
						}
					}
					
					// Repeats the check above but also needs the config row to exist. With config
					// 278 missing, rewards are still sent while the inviter call is skipped.
					if(config!=null && config.getItemvalue()!=null && !"1".equals(config.getItemvalue().trim())){
						String inviterid = map.get("inviterid");
						if(inviterid!=null && !"".equals(inviterid.trim()) && !"null".equalsIgnoreCase(inviterid.trim()) && !"undefined".equalsIgnoreCase(inviterid.trim())){
							iwInviterService.inviter(Integer.valueOf(inviterid.trim()), vip);
						}
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vipcode;
	}
	
	/**
	 * Grants registration rewards to a new member: points, up to six coupon kinds, and a
	 * stored-value credit, each behind its own switch. It then sends one template message listing
	 * what was given. Each reward runs in its own try block, so one failing reward does not stop
	 * the others.
	 */
	public void register_send(Vip vip){
		Integer self = 0;
		Integer join = 0;
		List<Short> configIDList = new ArrayList<Short>();
		configIDList.add(Short.valueOf("275"));
		configIDList.add(Short.valueOf("276"));
		WConfigExample cExample = new WConfigExample();
		cExample.createCriteria().andConfigidIn(configIDList);
		List<WConfig> cList = iwConfigService.selectByExample(cExample);
		if(cList!=null && cList.size()>0){
			for(int i=0;i<cList.size();i++){
				if(cList.get(i).getConfigid().intValue()==275  && cList.get(i).getItemvalue()!=null && "1".equals(cList.get(i).getItemvalue().trim())){
					self = 1;
				}
				if(cList.get(i).getConfigid().intValue()==276  && cList.get(i).getItemvalue()!=null && "1".equals(cList.get(i).getItemvalue().trim())){
					join = 1;
				}
			}
		}
		// Configs 275 and 276 must be "1" for members of department kind 1 and kind 2
		// respectively, or no reward is given. A missing department or any other kind always
		// proceeds.
		Department dept = departmentMapper.selectByPrimaryKey(vip.getDepartmentid());
		if(dept!=null && ( (dept.getDetptkind().intValue()==2 && join.intValue()!=1) || (dept.getDetptkind().intValue()==1 && self.intValue()!=1))){
			return;
		}
		
		
		// Ids used below: 47 stored-value amount, 97 point amount, and 206/207/208 switches for
		// points, stored value and coupons. Six coupon slots take their ticket id and quantity
		// from the pairs 46/198, 196/199, 197/200, 230/232, 231/233 and 263/264.
		List<Short> idlist = new ArrayList<Short>();
		idlist.add((short) 46);
		idlist.add((short) 47);
		idlist.add((short) 97);
		idlist.add((short) 196);
		idlist.add((short) 197);
		idlist.add((short) 198);
		idlist.add((short) 199);
		idlist.add((short) 200);
		idlist.add((short) 206);
		idlist.add((short) 207);
		idlist.add((short) 208);
		idlist.add((short) 230);
		idlist.add((short) 231);
		idlist.add((short) 232);
		idlist.add((short) 233);
		idlist.add((short) 263);
		idlist.add((short) 264);
		WConfigExample wConfigExample = new WConfigExample();
		wConfigExample.createCriteria().andConfigidIn(idlist);
		wConfigExample.setOrderByClause("ConfigID asc");
		List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);
		
		List<WConfig> pointList = new ArrayList<WConfig>();
		List<WConfig> amountList = new ArrayList<WConfig>();
		
		JSONObject jsonObject1 = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		JSONObject jsonObject3 = new JSONObject();
		JSONObject jsonObject4 = new JSONObject();
		JSONObject jsonObject5 = new JSONObject();
		JSONObject jsonObject6 = new JSONObject();
		
		String givepoint = "0";
		String giveamt = "0";
		String givecoupon = "0";
		for(int i=0;i<wConfigs.size();i++){
			if(wConfigs.get(i).getConfigid().intValue()==47){
				amountList.add(wConfigs.get(i));
			}
			if(wConfigs.get(i).getConfigid().intValue()==97){
				pointList.add(wConfigs.get(i));
			}
			
			if(wConfigs.get(i).getConfigid().intValue()==46){
				jsonObject1.put("TicketID", (wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim()));
			}
			if(wConfigs.get(i).getConfigid().intValue()==196){
				jsonObject2.put("TicketID", (wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim()));
			}
			if(wConfigs.get(i).getConfigid().intValue()==197){
				jsonObject3.put("TicketID", (wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim()));
			}
			if(wConfigs.get(i).getConfigid().intValue()==198){
				jsonObject1.put("Quantity", (wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim()));
			}
			if(wConfigs.get(i).getConfigid().intValue()==199){
				jsonObject2.put("Quantity", (wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim()));
			}
			if(wConfigs.get(i).getConfigid().intValue()==200){
				jsonObject3.put("Quantity", (wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim()));
			}
			
			if(wConfigs.get(i).getConfigid().intValue()==206){
				givepoint = (wConfigs.get(i).getItemvalue()==null?"0":wConfigs.get(i).getItemvalue().trim());
			}
			if(wConfigs.get(i).getConfigid().intValue()==207){
				giveamt = (wConfigs.get(i).getItemvalue()==null?"0":wConfigs.get(i).getItemvalue().trim());
			}
			if(wConfigs.get(i).getConfigid().intValue()==208){
				givecoupon = (wConfigs.get(i).getItemvalue()==null?"0":wConfigs.get(i).getItemvalue().trim());
			}
			
			if(wConfigs.get(i).getConfigid().intValue()==230){
				jsonObject4.put("TicketID", (wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim()));
			}
			if(wConfigs.get(i).getConfigid().intValue()==231){
				jsonObject5.put("TicketID", (wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim()));
			}
			if(wConfigs.get(i).getConfigid().intValue()==232){
				jsonObject4.put("Quantity", (wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim()));
			}
			if(wConfigs.get(i).getConfigid().intValue()==233){
				jsonObject5.put("Quantity", (wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim()));
			}
			if(wConfigs.get(i).getConfigid().intValue()==263){
				jsonObject6.put("TicketID", (wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim()));
			}
			if(wConfigs.get(i).getConfigid().intValue()==264){
				jsonObject6.put("Quantity", (wConfigs.get(i).getItemvalue()==null?"":wConfigs.get(i).getItemvalue().trim()));
			}
		}
		
		JSONArray couponjsonArray = new JSONArray();
		couponjsonArray.add(jsonObject1);
		couponjsonArray.add(jsonObject2);
		couponjsonArray.add(jsonObject3);
		couponjsonArray.add(jsonObject4);
		couponjsonArray.add(jsonObject5);
		couponjsonArray.add(jsonObject6);
		
		// couponjsonArray always holds six objects, so this test always passes. Each reward below
		// is gated only by its own switch.
		if((pointList!=null && pointList.size()>0) || (amountList!=null && amountList.size()>0) ||  (couponjsonArray!=null && couponjsonArray.size()>0)){
			String jf = "";
			try {
				// Points need switch 206 set to "1" and a positive integer in config 97 after
				// removing spaces. The grant is stored as a negative deduction, as other grants in
				// this class are, so "50" becomes -50 and jf becomes "50积分、". Non-integer text
				// throws and is silently skipped.
				if(givepoint!=null && !"".equals(givepoint.trim()) && "1".equals(givepoint.trim()) && pointList!=null && pointList.size()>0 && pointList.get(0).getItemvalue()!=null && !"".equals(pointList.get(0).getItemvalue()) && Integer.valueOf(pointList.get(0).getItemvalue().replace(" ", "")).intValue()>0){
					Deductsalespoint deductsalespoint = new Deductsalespoint();
					deductsalespoint.setVipid(vip.getVipid());
					deductsalespoint.setDeductsalespoint(new BigDecimal(pointList.get(0).getItemvalue().replace(" ", "")).multiply(new BigDecimal(-1)));
					deductsalespoint.setDeductreason("注册赠送");
					deductsalespoint.setDeductdate(new Date());
					deductsalespoint.setEditor("系统管理员");
					deductsalespoint.setStyle((byte)3);
					deductsalespointMapper.insertSelective(deductsalespoint);
					jf = pointList.get(0).getItemvalue()+"积分、";
				}
			}catch(Exception e){
			}
			
			String coupon = "";
			try {
				if(givecoupon!=null && !"".equals(givecoupon.trim()) && "1".equals(givecoupon.trim()) && couponjsonArray!=null && couponjsonArray.size()>0){
					WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
					wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
					List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
					// SendCust: 发放门店
					String SendCust = "";
					// Among active interface rows, the last one whose subsystem is "VIP" or
					// "REGENT" is kept. With none, interfaceout stays an empty object whose
					// subsystem is null.
					WInterfaceout interfaceout = new WInterfaceout();
					for(int i=0;i<interfaceouts.size();i++){
						if("VIP".equals(interfaceouts.get(i).getSubsystem())){
							interfaceout = interfaceouts.get(i);
						}
						if("REGENT".equals(interfaceouts.get(i).getSubsystem())){
							interfaceout = interfaceouts.get(i);
						}
					}
					// For REGENT, the issuing store is the code of the department named by config
					// 30. It stays "" if either lookup fails.
					if("REGENT".equals(interfaceout.getSubsystem())){//REGENT接口时取配置30对应部门作为发放门店
						WConfig wConfig = iwConfigService.selectByPrimaryKey((short)30);
						if(wConfig!=null && wConfig.getItemvalue()!=null && !"".equals(wConfig.getItemvalue())){
							Department department = departmentService.selectByPrimaryKey(wConfig.getItemvalue());
							if(department!=null && department.getCode()!=null && !"".equals(department.getCode())){
								SendCust = department.getCode();
							}
						}
					}
					
					for(int ii=0;ii<couponjsonArray.size();ii++){
						JSONObject jsonObject = (JSONObject) couponjsonArray.toArray()[ii];
						if(jsonObject!=null){
							// Each slot needs both its TicketID and its Quantity config rows. A
							// missing key makes get return null, and the exception exits through
							// the catch below, so later slots are not issued.
							String ticketid=jsonObject.get("TicketID").toString();
							String quantity = jsonObject.get("Quantity").toString();
							if(ticketid!=null && !"".equals(ticketid) && quantity!=null && !"".equals(quantity)){
								WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
										String CustLst = "";
										// useshop 1 means the coupon is valid in every store.
										// Otherwise the valid store codes are joined with commas
										// and the leading comma is cut, so ",A01,B02" becomes
										// "A01,B02".
										if(wTicket.getUseshop().byteValue()==1){
											CustLst = "全部";
										}else{
											WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
											wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
											List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
											for(int i=0;i<wTicketdeptslist.size();i++){
												Department department = departmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
												if(department!=null && department.getCode()!=null && !"".equals(department.getCode())){
													CustLst = CustLst + "," + department.getCode();
												}
											}
											if(CustLst!=null && !"".equals(CustLst)){
												CustLst = CustLst.substring(1, CustLst.length());
											}
										}
										// Issues quantity separate coupons, one getVipTicket call
										// each. Under REGENT each is also pushed to the ERP with
										// the face value truncated to an integer.
										for(int iii=0;iii<Integer.valueOf(quantity).intValue();iii++){
											String ticketno = iwVipTicketService.getVipTicket(wTicket, vip);
											if(interfaceouts.size()>0 && "REGENT".equals(interfaceout.getSubsystem())){
												SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												String enddate = sdf.format(wTicket.getEndtime());
												sendRegentCoupon(vip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");
											}
										}
										System.out.println("赠送优惠券成功！");
										// Appends one entry such as "20元优惠券2张、" per slot that
										// reached this line. The trailing separator is removed
										// when the message is built.
										coupon = coupon + String.valueOf(wTicket.getParvalue())+"元优惠券"+quantity+"张、";
							}
						}
					}
				}
			}catch(Exception e){
			}
			
			String cz = "";
			try {
				// Stored value needs switch 207 set to "1" and a positive integer in config 47. It
				// is logged as a positive deposit with the memo 注册赠送储值.
				if(giveamt!=null && !"".equals(giveamt.trim()) && "1".equals(giveamt.trim()) && amountList!=null && amountList.size()>0 && amountList.get(0).getItemvalue()!=null && !"".equals(amountList.get(0).getItemvalue()) && Integer.valueOf(amountList.get(0).getItemvalue().replace(" ", "")).intValue()>0){
					Vipdepositlog vipdepositlog = new Vipdepositlog();
					vipdepositlog.setVipid(vip.getVipid());
					vipdepositlog.setDate(new Date());
					vipdepositlog.setDepositamount(new BigDecimal(amountList.get(0).getItemvalue().replace(" ", "")));
					vipdepositlog.setMemo("注册赠送储值");
					iVipdepositlogService.insertSelective(vipdepositlog);
					System.out.println("赠送储值成功！");
					cz = amountList.get(0).getItemvalue() + "元储值、";
				}
			}catch(Exception e){
			}
			
			try {
				// The message goes only to members with a wxid. The coupon, jf and cz texts are
				// joined, the last separator is dropped and a prefix is added. For example,
				// "50积分、" becomes "，系统已奖励您50积分". Nothing is sent when no reward was given.
				if(vip.getWxid()!=null && !"".equals(vip.getWxid())){
					String memo = coupon+jf+cz;
					if(!"".equals(memo)){
						memo = "，系统已奖励您"+memo.substring(0, memo.length()-1);
					}
					if(memo.length()>0){
						wechatService.registerTemplate(vip.getWxid(), vip.getVip(), vip.getMobilephone(), memo);
					}
				}
			}catch (Exception ee){
			}
		}
	}
	
	/****
	 * 推广挖人送赠送积分、优惠券、储值
	 * vip 被推荐会员
	 * revVip 推荐会员
	 */
	public void recommend_send(Vip vip,Vip revVip){
		
		// Ids used below: 93 point amount, 94 coupon ticket id, 95 stored-value amount, and
		// 209/210/211 the switches for points, stored value and coupon. All rewards go to revVip,
		// the recommender.
		List<Short> list = new ArrayList<Short>();
		list.add((short) 93);
		list.add((short) 94);
		list.add((short) 95);
		list.add((short) 209);
		list.add((short) 210);
		list.add((short) 211);
		
		WConfigExample wExample = new WConfigExample();
		wExample.createCriteria().andConfigidIn(list);
		wExample.setOrderByClause("ConfigID asc");
		List<WConfig> wList = iwConfigService.selectByExample(wExample);
		
		String repoint = "0"; 
		String reamt = "0";
		String recoupon = "0";
		String regivepoint = "0";
		String regiveamt = "0";
		String regivecoupon = "0";
		for(int i=0;i<wList.size();i++){
			if(wList.get(i).getConfigid().intValue()==93){
				repoint = (wList.get(i).getItemvalue()==null?"0":wList.get(i).getItemvalue().trim());
			}
			if(wList.get(i).getConfigid().intValue()==94){
				recoupon = (wList.get(i).getItemvalue()==null?"0":wList.get(i).getItemvalue().trim());
			}
			if(wList.get(i).getConfigid().intValue()==95){
				reamt = (wList.get(i).getItemvalue()==null?"0":wList.get(i).getItemvalue().trim());
			}
			
			if(wList.get(i).getConfigid().intValue()==209){
				regivepoint = (wList.get(i).getItemvalue()==null?"0":wList.get(i).getItemvalue().trim());
			}
			if(wList.get(i).getConfigid().intValue()==210){
				regiveamt = (wList.get(i).getItemvalue()==null?"0":wList.get(i).getItemvalue().trim());
			}
			if(wList.get(i).getConfigid().intValue()==211){
				regivecoupon = (wList.get(i).getItemvalue()==null?"0":wList.get(i).getItemvalue().trim());
			}
		}
		
		String jf = "";
		try {
			// Recommender points need switch 209 set to "1" and a positive integer in config 93.
			// Like registration points they are stored negated, so 30 becomes -30.
			if(regivepoint!=null && !"".equals(regivepoint.trim()) && "1".equals(regivepoint.trim()) && repoint!=null && !"".equals(repoint) && Integer.valueOf(repoint.replace(" ", "")).intValue()>0){
				Deductsalespoint deductsalespoint = new Deductsalespoint();
				deductsalespoint.setVipid(revVip.getVipid());
				deductsalespoint.setDeductsalespoint((new BigDecimal(repoint.replace(" ", ""))).multiply(new BigDecimal(-1)));
				deductsalespoint.setDeductreason("推荐好友赠送");
				deductsalespoint.setDeductdate(new Date());
				deductsalespoint.setEditor("系统管理员");
				deductsalespoint.setStyle((byte)3);
				deductsalespointMapper.insertSelective(deductsalespoint);
				jf = repoint+"积分、";
			}
		}catch(Exception e){
		}
		
		String coupon = "";
		try {
			if(regivecoupon!=null && !"".equals(regivecoupon.trim()) && "1".equals(regivecoupon.trim()) && recoupon!=null && !"".equals(recoupon)){
				String ticketid = recoupon;
				WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
				// A coupon is given only while issued count pringting exceeds sendout and the
				// ticket's end time has not passed. Otherwise coupon stays empty and is left out
				// of the message.
				if(wTicket.getPringting().intValue()>wTicket.getSendout().intValue()){
					Date now = new Date();
					if(now.getTime()<=wTicket.getEndtime().getTime()){
						String ticketno = iwVipTicketService.getVipTicket(wTicket, revVip);
						
						WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
						wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
						List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
						if(interfaceouts.size()>0){
							WInterfaceout interfaceout = new WInterfaceout();
							for(int i=0;i<interfaceouts.size();i++){
								if("VIP".equals(interfaceouts.get(i).getSubsystem())){
									interfaceout = interfaceouts.get(i);
								}
								if("REGENT".equals(interfaceouts.get(i).getSubsystem())){
									interfaceout = interfaceouts.get(i);
								}
							}
							// Only the REGENT subsystem pushes the coupon to the ERP. The
							// valid-store list and issuing store are built the same way as in
							// register_send.
							if("REGENT".equals(interfaceout.getSubsystem())){
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String enddate = sdf.format(wTicket.getEndtime());
								String CustLst = "";
								if(wTicket.getUseshop().byteValue()==1){
									CustLst = "全部";
								}else{
									WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
									wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
									List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
									for(int i=0;i<wTicketdeptslist.size();i++){
										Department department = departmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
										if(department!=null && department.getCode()!=null && !"".equals(department.getCode())){
											CustLst = CustLst + "," + department.getCode();
										}
									}
									if(CustLst!=null && !"".equals(CustLst)){
										CustLst = CustLst.substring(1, CustLst.length());
									}
								}
								
								String SendCust = "";
								WConfig wConfig = iwConfigService.selectByPrimaryKey((short)30);
								if(wConfig!=null && wConfig.getItemvalue()!=null && !"".equals(wConfig.getItemvalue())){
									Department department = departmentService.selectByPrimaryKey(wConfig.getItemvalue());
									if(department!=null && department.getCode()!=null && !"".equals(department.getCode())){
										SendCust = department.getCode();
									}
								}
								sendRegentCoupon(revVip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");
							}
						}
						System.out.println("赠送优惠券成功！");
						coupon = String.valueOf(wTicket.getParvalue())+"元优惠券、";
					}
				}
			}
		}catch(Exception e){
		}
		
		String cz = "";
		try {
			// Stored value for the recommender needs switch 210 set to "1" and a positive integer
			// in config 95.
			if(regiveamt!=null && !"".equals(regiveamt.trim()) && "1".equals(regiveamt.trim()) && reamt!=null && !"".equals(reamt) && Integer.valueOf(reamt.replace(" ", "")).intValue()>0){
				Vipdepositlog vipdepositlog = new Vipdepositlog();
				vipdepositlog.setVipid(revVip.getVipid());
				vipdepositlog.setDate(new Date());
				vipdepositlog.setDepositamount(new BigDecimal(reamt.replace(" ", "")));
				vipdepositlog.setMemo("推荐好友赠送");
				iVipdepositlogService.insertSelective(vipdepositlog);
				cz = reamt + "元储值、";
			}
		}catch(Exception e){
		}
		
		try {
			// The invitation message goes to the recommender and names the new member and phone
			// with the current time. The memo has its last separator removed and is wrapped, as in
			// "，恭喜您获得30积分奖励".
			if(revVip.getWxid()!=null && !"".equals(revVip.getWxid())){
				String memo = coupon+jf+cz;
				if(!"".equals(memo)){
					memo = "，恭喜您获得"+memo.substring(0, memo.length()-1)+"奖励";
				}
				if(memo.length()>0){
					SimpleDateFormat time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String now = time.format(new Date());
					wechatService.invitedTemplate(revVip.getWxid(), revVip.getVip(), vip.getVip(), vip.getMobilephone(), now, memo);
				}
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * 通过ERP接口发放优惠券
	 * @param vipno
	 * @param ticketno
	 * @param Parvalue
	 * @param EndDate
	 * @param CustLst
	 * @param SendCust
	 * @param Remark
	 */
	public void sendRegentCoupon(String vipno,String ticketno,BigDecimal Parvalue,String EndDate,String CustLst,String SendCust,String Remark)
	{
		try {
			// Points the data source key at dataSource3 for the procedure call and back to
			// dataSource afterwards. The catch resets it too, so later queries return to the
			// default source even when the call fails.
			MultipleDataSource.setDataSourceKey("dataSource3");
			myBatisUtil.fx_VIPTicket_add(vipno, ticketno, Parvalue, EndDate, CustLst, SendCust, Remark);
			MultipleDataSource.setDataSourceKey("dataSource");
		} catch (Exception e) {
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
		}
	}
	
	/**
	 * 找回密码
	 * @param request
	 * @param map
	 * @return
	 */
	public String changepwd(HttpServletRequest request,Map<String, String> map)
	{
		// Sets a new password for the active member with the phone from map. It returns "true"
		// when a member was found and saved, otherwise "false", and any exception leaves "false".
		String result = "false";
		try {
			Vip vip=new Vip();
			VipExample example = new VipExample();
			example.createCriteria().andMobilephoneEqualTo(map.get("phone")).andStopflagEqualTo(false);
			List<Vip> list=vipMapper.selectByExample(example);
			if(list.size()>0)
			{
				vip=list.get(0);
				// Stores the password in the form Encryption.encrypt produces, not the raw request
				// value.
				vip.setVippassword(Encryption.encrypt(map.get("password")));
				
				String wxname=(String) request.getSession().getAttribute("wxname");
				// A session nickname that differs from linenickname replaces it, and fills the
				// member name only when that name is empty.
				if(wxname!=null && !wxname.equals("")){
					if(!wxname.equals(vip.getLinenickname())){
						vip.setLinenickname(wxname);
						if(vip.getVip()==null || "".equals(vip.getVip())){
							vip.setVip(wxname);
						}
					}
				}
				String wxheadurl=(String) request.getSession().getAttribute("wxheadurl");
				if(wxheadurl!=null && !wxheadurl.equals("")){
					if(!wxheadurl.equals(vip.getPhotourl())){
						vip.setPhotourl(wxheadurl);
					}
				}
				vipMapper.updateByPrimaryKeySelective(vip);
				// After saving, setvipsession refreshes the member in the session and the
				// verification randomCode is removed.
				vipService.setvipsession(request, vip);
				request.getSession().removeAttribute("randomCode");
				result = "true";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 订单完成处理：计算分润、赠送积分并记录储值和积分扣减
	 * @param order
	 * @param vip
	 * @param useamount
	 * @param usablepoint
	 */
	@Transactional(rollbackFor = Exception.class)
	public void updateorder(Eshoporder order,Vip vip,BigDecimal useamount,BigDecimal usablepoint){

		// Completes a paid order inside one transaction, rolled back on any exception that
		// escapes. It sets allotted sales and sales points on each line, writes profit-share rows,
		// updates distributor totals, and records deposit and point use. It then pushes point and
		// balance changes to the active external subsystem. useamount and usablepoint are the
		// stored value and points spent on the order.
		Integer orderid = order.getEshoporderid();
		
		// Rows come back as maps keyed GoodsID, AmountSum, Quantity and EmployeeID. The second
		// loop writes one WProfitshar per row.
		List<LinkedHashMap<String, Object>> eshoporderdetaillist = eshoporderdetailMapper.getProfitsharorder(orderid);	
		
		//订单用户推荐人
		String Recommendervip = "";
		Vip reVip = null;
		// The recommender is found by the member's recommendercode. Only when found do
		// Recommendervip and reVip get set, which later turns on the referral share and
		// presentpoint.
		if(vip.getRecommendercode()!=null && !vip.getRecommendercode().equals("")){
			VipExample vipExample = new VipExample();
			vipExample.createCriteria().andCodeEqualTo(vip.getRecommendercode());
			List<Vip> viplist = vipMapper.selectByExample(vipExample);
            if(viplist.size()>0){
            	reVip = viplist.get(0);
            	Recommendervip = viplist.get(0).getVipid();
            }
		}
		
		
		//订单经销商
		String Distributer = "";
		if(order.getDistributecode()!=null && !order.getDistributecode().equals("")){
			Distributer = order.getDistributecode();
		}
		
		//订单上级经销商
		String Parentdistributer = "";
		
		//订单经销商部门
		String Distributerdept = "";
		
		// The order's distribute code must belong to an active distributor, or Distributer is
		// cleared. A parent distributor counts only when its own row is also active.
		if(!"".equals(Distributer)){
			WDistributerExample example = new WDistributerExample();
	        example.createCriteria().andVipEqualTo(Distributer).andStatusEqualTo((byte)1);
	        List<WDistributer> wDistributerslist = wDistributerMapper.selectByExample(example);
	        if(wDistributerslist!=null && wDistributerslist.size()>0){
	        	WDistributer wDistributer = wDistributerslist.get(0);
	        	Distributer = wDistributer.getVip();
	        	if(wDistributer!=null && wDistributer.getRecommendervip()!=null && !wDistributer.getRecommendervip().equals("")){
	         		WDistributerExample example2 = new WDistributerExample();
			        example2.createCriteria().andVipEqualTo(wDistributer.getRecommendervip()).andStatusEqualTo((byte)1);
			        List<WDistributer> wDistributerslist2 = wDistributerMapper.selectByExample(example2);
			        if(wDistributerslist2!=null && wDistributerslist2.size()>0){
			        	Parentdistributer = wDistributer.getRecommendervip();
			        }else{
			        	Parentdistributer = "";
			        }
	         	}
	        	
	        	if(wDistributer!=null && wDistributer.getDepartmentid()!=null && !wDistributer.getDepartmentid().equals("")){
	         		Distributerdept = wDistributer.getDepartmentid();
	         	}
	        }else{
	        	Distributer = "";
	        }
		}
		
		// Kind-23 rows ordered by ConfigNo are read by position when a good has gaintype 0: 0
		// owner, 1 business department, 2 employee, 3 distributor, 4 parent distributor, 6 guide,
		// 7 recommender, 8 distributor shop. At least nine rows are then needed, and blanks count
		// as "0".
		WConfigExample wConfigExample = new WConfigExample();
		wConfigExample.createCriteria().andKindEqualTo("23");
		wConfigExample.setOrderByClause("ConfigNo");
		List<WConfig> configlist = wConfigMapper.selectByExample(wConfigExample);
		for(int i=0;i<configlist.size();i++){
			if(configlist.get(i).getItemvalue()==null || "".equals(configlist.get(i).getItemvalue())){
				configlist.get(i).setItemvalue("0");
			}
		}
		
		String fixedrate = "0";
		WConfig wConfig = wConfigMapper.selectByPrimaryKey((short)133);
		// With config 133 set to "1", the distributor's rate is reduced by the parent's rate
		// whenever a parent distributor exists.
		if(wConfig!=null && wConfig.getItemvalue()!=null && "1".equals(wConfig.getItemvalue())){
			fixedrate = "1";
		}
		
		BigDecimal repointrate = BigDecimal.ZERO;
		WConfigExample wExample = new WConfigExample();
		wExample.createCriteria().andConfigidEqualTo((short) 112);
		List<WConfig> cList = wConfigMapper.selectByExample(wExample);
		// Config 112 is the referral point percentage. It stays zero when the row or its value is
		// missing, which turns presentpoint off.
		if (cList.size() > 0) {
			String rate = cList.get(0).getItemvalue();
			if (rate != null && !"".equals(rate))
				repointrate = new BigDecimal(rate);
		}
		
		BigDecimal dSale = BigDecimal.ZERO; 	//经销商销售额
		BigDecimal dRebate = BigDecimal.ZERO; 	//经销商返利释放
		BigDecimal pRebate = BigDecimal.ZERO; 	//上级经销商返利释放
		
		Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
		BigDecimal rate1 = viptype.getNormaltimes(); 
		BigDecimal rate2 = viptype.getBirthdaytimes(); 
		BigDecimal rate3 = viptype.getBirthmonthtimes(); 
		BigDecimal salespoint = BigDecimal.ZERO;
		BigDecimal pointrate = BigDecimal.ZERO;
		
		// Picks the point multiplier. On the birthday (same MM-dd) it tries birthday, then
		// birth-month, then normal times. Within the birth month it tries birth-month, then
		// normal. Otherwise, or with no birthday, it uses normal. A zero or missing rate falls
		// through, so a member with all three rates zero gets a multiplier of 0.
		if(vip.getBirthday()!=null){
			SimpleDateFormat time=new SimpleDateFormat("MM-dd");
			Date date=new Date();
			String vipbirthday=time.format(vip.getBirthday());
			String thistime=time.format(date);
			if(thistime.equals(vipbirthday))
			{
				if((rate2!=null && !"".equals(rate2) && !BigDecimal.ZERO.equals(rate2))){
					pointrate = rate2;
				}else if((rate3!=null && !"".equals(rate3) && !BigDecimal.ZERO.equals(rate3))){
					pointrate = rate3;
				}else if(rate1!=null && !"".equals(rate1) && !BigDecimal.ZERO.equals(rate1)){
					pointrate = rate1;
				} 
			}else{
				SimpleDateFormat time2=new SimpleDateFormat("MM");
				vipbirthday=time2.format(vip.getBirthday());
				thistime=time2.format(date);
				if(thistime.equals(vipbirthday)){
					if((rate3!=null && !"".equals(rate3) && !BigDecimal.ZERO.equals(rate3))){
						pointrate = rate3;
					}else if(rate1!=null && !"".equals(rate1) && !BigDecimal.ZERO.equals(rate1)){
						pointrate = rate1;
					}
				}else{
					if(rate1!=null && !"".equals(rate1) && !BigDecimal.ZERO.equals(rate1)){
						pointrate = rate1;
					}
				}
			}
		}else{
			if(rate1!=null && !"".equals(rate1) && !BigDecimal.ZERO.equals(rate1)){
				pointrate = rate1;
			}
		}
		
		// Configs 138–141, ordered by id, are read by position 0–3 and decide whether postage,
		// coupons, points and balance enter allotted sales. All four rows must exist.
		List<Short> configidlist = new ArrayList<Short>();
		configidlist.add((short)138);
		configidlist.add((short)139);
		configidlist.add((short)140);
		configidlist.add((short)141);
		WConfigExample newconfigExample = new WConfigExample();
		newconfigExample.createCriteria().andConfigidIn(configidlist);
		newconfigExample.setOrderByClause(" ConfigID ASC");
		List<WConfig> wConfigslist = wConfigMapper.selectByExample(newconfigExample); 
		for(int i=0;i<wConfigslist.size();i++)
		{
			if(wConfigslist.get(i).getItemvalue()==null || "".equals(wConfigslist.get(i).getItemvalue())){
				wConfigslist.get(i).setItemvalue("0");
			}
		}
	 	
	 	String changeamtrate = String.valueOf(viptype.getExchangerate());//会员金额比例
		String includedpostfee = wConfigslist.get(0).getItemvalue();//配送费用
		String includedcoupon = wConfigslist.get(1).getItemvalue();//优惠券
		String includedpoint = wConfigslist.get(2).getItemvalue();//积分
		String includedbalance = wConfigslist.get(3).getItemvalue();//余额 
		
		BigDecimal allgoodsamt = BigDecimal.ZERO;
		BigDecimal allgoodscoupon = BigDecimal.ZERO;
		BigDecimal allgoodspoint = BigDecimal.ZERO;
		BigDecimal allgoodsnopoint = BigDecimal.ZERO;
		
		
		BigDecimal thisdiscount = order.getDiscountmoney()==null?BigDecimal.ZERO:order.getDiscountmoney();
		BigDecimal retail_discount = thisdiscount;
		BigDecimal thispostfee = order.getPostFee()==null?BigDecimal.ZERO:order.getPostFee();
		BigDecimal thisbalance = order.getDepositamount()==null?BigDecimal.ZERO:order.getDepositamount();
		BigDecimal thispoint = order.getExchangedpoint()==null?BigDecimal.ZERO:order.getExchangedpoint();
		BigDecimal thiscoupon = order.getCashpaper()==null?BigDecimal.ZERO:order.getCashpaper();
		BigDecimal allsalesmoney = BigDecimal.ZERO;
		
		// Totals the grouped line amounts: all goods, goods that accept coupons (nouseticket 0),
		// goods not payable by points, and goods payable by points.
		for(int i=0;i<eshoporderdetaillist.size();i++)
		{
			WGoods wGoods = wGoodsMapper.selectByPrimaryKey(eshoporderdetaillist.get(i).get("GoodsID").toString());
	        
			BigDecimal thisgoodsprice = new BigDecimal(eshoporderdetaillist.get(i).get("AmountSum").toString());
			allgoodsamt = allgoodsamt.add(thisgoodsprice);
			if(wGoods.getNouseticket().intValue()==0){
				allgoodscoupon = allgoodscoupon.add(thisgoodsprice);
			}
			if(wGoods.getPaybypoint().intValue()==0){
				allgoodsnopoint = allgoodsnopoint.add(thisgoodsprice);
			}else{
				allgoodspoint  = allgoodspoint.add(thisgoodsprice);
			}
			allsalesmoney = allsalesmoney.add(thisgoodsprice);
		}
		
		// The postage switch works the opposite way to the others. Postage is added only when its
		// switch is "1", while coupon, point and balance amounts are subtracted only when their
		// switch is not "1".
		if(!"1".equals(includedpostfee)){thispostfee = BigDecimal.ZERO;}
		if("1".equals(includedcoupon)){thiscoupon = BigDecimal.ZERO;}
		if("1".equals(includedpoint)){thispoint = BigDecimal.ZERO;}
		if("1".equals(includedbalance)){thisbalance = BigDecimal.ZERO;}
		// Example: goods 150, discount 10, postage 5 with its switch on, coupon 20 with its switch
		// off and no points or balance give 150 - 10 + 5 - 20 = 125. A negative result is raised
		// to zero.
		allsalesmoney = allsalesmoney.subtract(thisdiscount).add(thispostfee).subtract(thiscoupon).subtract(thispoint).subtract(thisbalance);
		if(allsalesmoney.compareTo(BigDecimal.ZERO)<0){allsalesmoney = BigDecimal.ZERO;}
		// For a point-exchange order, allotted sales equal the points exchanged when points are
		// included, otherwise zero.
		if(order.getPointorder()!=null && order.getPointorder().byteValue()==1){
			if("1".equals(includedpoint)){
				allsalesmoney = order.getExchangedpoint();
			}else{
				allsalesmoney = BigDecimal.ZERO;
			}
		}
		
		// A partial order carrying only the fields to change, so the selective update at the end
		// leaves other columns alone. The caller's order object gets the same values.
		Eshoporder eshoporder = new Eshoporder();
		eshoporder.setEshoporderid(orderid);
		eshoporder.setBuyerPayMemo("FINISH");
		eshoporder.setRecpointrate(repointrate);
		eshoporder.setAllotsales(allsalesmoney);
		eshoporder.setSendtimes(pointrate);
		
		order.setRecpointrate(repointrate);
		order.setAllotsales(allsalesmoney);
		order.setSendtimes(pointrate);
		
		EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
		eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(orderid);
		List<Eshoporderdetail> eshoporderdetails = eshoporderdetailMapper.selectByExample(eshoporderdetailExample);
		
		// Each line except the last gets a proportional share rounded to cents, and the last takes
		// what remains of the total. The line sales therefore add up to exactly the order total.
		BigDecimal goodsallsalesmoney = allsalesmoney;
		BigDecimal retail_goodsallsalesmoney = allsalesmoney;
		for(int i=0;i<eshoporderdetails.size();i++)
		{
			Eshoporderdetail eshoporderdetail = eshoporderdetails.get(i);
			WGoods wGoods = wGoodsMapper.selectByPrimaryKey(eshoporderdetail.getGoodsid());
			
			BigDecimal thisgoodssalesmoney = BigDecimal.ZERO; 
			BigDecimal this_retailsales = BigDecimal.ZERO;
			if(eshoporderdetails.size()>=2 && (i+1)<eshoporderdetails.size())
			{
				BigDecimal goodsprice = eshoporderdetail.getAmount();
				BigDecimal goodscoupon = BigDecimal.ZERO;
				// goodscoupon is the coupon amount divided by the coupon-eligible total, a ratio
				// taken off this line's factor. For example, 20 / 150 = 0.13333333.
				if(!"1".equals(includedcoupon) && order.getCashpaper()!=null && order.getCashpaper().compareTo(BigDecimal.ZERO)>0  && allgoodscoupon.compareTo(BigDecimal.ZERO)>0 && wGoods.getNouseticket().intValue()==0)
				{
					goodscoupon = (order.getCashpaper()).divide(allgoodscoupon,8,BigDecimal.ROUND_HALF_UP);
				}
				BigDecimal paypointmoney = order.getExchangedpoint()==null?BigDecimal.ZERO:order.getExchangedpoint();
				BigDecimal goodspoint = BigDecimal.ZERO;
				// When points are excluded, a good not payable by points takes its price share of
				// the points paid beyond the point-payable goods total. Any other good takes its
				// whole price here, so its share drops to zero after the clamp below.
				if(!"1".equals(includedpoint))
				{
					if(allgoodsnopoint.compareTo(BigDecimal.ZERO)>0  && wGoods.getPaybypoint().intValue()==0)
					{
						goodspoint = goodsprice.multiply(paypointmoney.subtract(allgoodspoint)).divide(allgoodsnopoint,8,BigDecimal.ROUND_HALF_UP);
					}else{
						goodspoint = goodsprice;
					}
				}
				
				// Factor = 1 + (postage - discount - balance) / goods total - coupon ratio.
				// Example: price 100, total 150, discount 10, postage 5, coupon ratio 0.13333333
				// gives 1 - 0.03333333 - 0.13333333 = 0.83333334. Times 100 that is 83.33 after
				// rounding, and the last line then gets 125 - 83.33 = 41.67.
				thisgoodssalesmoney = goodsprice.multiply(((BigDecimal.ONE).add((thisdiscount.multiply(new BigDecimal(-1))).add(thispostfee).subtract(thisbalance).divide(allgoodsamt,8,BigDecimal.ROUND_HALF_UP))).subtract(goodscoupon)).subtract(goodspoint); 
				thisgoodssalesmoney = thisgoodssalesmoney.setScale(2,BigDecimal.ROUND_HALF_UP);
				
				// compareTo < 1 means the share is zero or negative, and both become zero.
				if(thisgoodssalesmoney.compareTo(BigDecimal.ZERO)<1){thisgoodssalesmoney = BigDecimal.ZERO;}
				goodsallsalesmoney = goodsallsalesmoney.subtract(thisgoodssalesmoney);
				
				 //营业额
				this_retailsales = goodsprice.multiply((BigDecimal.ONE).add((retail_discount.multiply(new BigDecimal(-1)).divide(allgoodsamt,8,BigDecimal.ROUND_HALF_UP))).subtract(goodscoupon)).subtract(goodspoint); 
				this_retailsales = this_retailsales.setScale(2,BigDecimal.ROUND_HALF_UP);
				retail_goodsallsalesmoney = retail_goodsallsalesmoney.subtract(this_retailsales); //折扣营业额
				
			}else{
				thisgoodssalesmoney = goodsallsalesmoney;
				this_retailsales = retail_goodsallsalesmoney;
			}
			
			// In a point order the line's sales are its integral divided by the member type's
			// exchange rate, to 2 decimals. For example, 500 points at rate 100 give 5.00, and a
			// rate of zero or below gives 0.
			if(order.getPointorder()!=null && order.getPointorder().byteValue()==1){
				if("1".equals(includedpoint)){
					BigDecimal changerate = new BigDecimal(changeamtrate);
					if(changerate.compareTo(BigDecimal.ZERO)>0){
						thisgoodssalesmoney = new BigDecimal(eshoporderdetail.getIntegral().intValue()).divide(changerate,2,BigDecimal.ROUND_HALF_UP);
					}else{
						thisgoodssalesmoney = BigDecimal.ZERO;
					}
				}else{
					thisgoodssalesmoney = BigDecimal.ZERO;
				}
			}
			
			BigDecimal thissalespoint = BigDecimal.ZERO; 
			// Only goods with hasbuypoint 1 earn points: allotted sales times the multiplier,
			// rounded down. For example, 83.33 × 2 = 166.66 gives 166.
			if(wGoods.getHasbuypoint()!=null && wGoods.getHasbuypoint().intValue()==1){
				thissalespoint = thisgoodssalesmoney.multiply(pointrate); 
				thissalespoint = thissalespoint.setScale(0,BigDecimal.ROUND_DOWN);
				salespoint = salespoint.add(thissalespoint);
			}
			eshoporderdetail.setSendpoint(thissalespoint.intValue());
			eshoporderdetail.setSendtimes(pointrate);
			
			eshoporderdetail.setAllotsales(thisgoodssalesmoney);
			Integer qty = eshoporderdetail.getQuantity()==null?1:eshoporderdetail.getQuantity().intValue();
			eshoporderdetail.setRetailsales(this_retailsales); 
			// Retail amount is the line's turnover times its quantity, and a null quantity counts
			// as 1.
			eshoporderdetail.setRetailamount(this_retailsales.multiply(new BigDecimal(qty.intValue()))); 
			eshoporderdetailMapper.updateByPrimaryKeySelective(eshoporderdetail);
		}
		
		// Repeats the proportional split over the grouped rows using AmountSum. It uses
		// allsalesmoney itself as the remainder, so the last row gets what the earlier rows left.
		for(int i=0;i<eshoporderdetaillist.size();i++)
		{
			WGoods wGoods = wGoodsMapper.selectByPrimaryKey(eshoporderdetaillist.get(i).get("GoodsID").toString());
			
			BigDecimal thisgoodssalesmoney = BigDecimal.ZERO;
			if(eshoporderdetaillist.size()>=2 && (i+1)<eshoporderdetaillist.size())
			{
				BigDecimal goodsprice = new BigDecimal(eshoporderdetaillist.get(i).get("AmountSum").toString());
				BigDecimal goodscoupon = BigDecimal.ZERO;
				if(!"1".equals(includedcoupon) && order.getCashpaper()!=null && order.getCashpaper().compareTo(BigDecimal.ZERO)>0  && allgoodscoupon.compareTo(BigDecimal.ZERO)>0 && wGoods.getNouseticket().intValue()==0)
				{
					goodscoupon = (order.getCashpaper()).divide(allgoodscoupon,8,BigDecimal.ROUND_HALF_UP);
				}
				BigDecimal paypointmoney = order.getExchangedpoint()==null?BigDecimal.ZERO:order.getExchangedpoint();
				BigDecimal goodspoint = BigDecimal.ZERO;
				if(!"1".equals(includedpoint))
				{
					if(allgoodsnopoint.compareTo(BigDecimal.ZERO)>0  && wGoods.getPaybypoint().intValue()==0)
					{
						goodspoint = goodsprice.multiply(paypointmoney.subtract(allgoodspoint)).divide(allgoodsnopoint,8,BigDecimal.ROUND_HALF_UP);
					}else{
						goodspoint = goodsprice;
					}
				}
				thisgoodssalesmoney = goodsprice.multiply(((BigDecimal.ONE).add((thisdiscount.multiply(new BigDecimal(-1))).add(thispostfee).subtract(thisbalance).divide(allgoodsamt,8,BigDecimal.ROUND_HALF_UP))).subtract(goodscoupon)).subtract(goodspoint); 
				thisgoodssalesmoney = thisgoodssalesmoney.setScale(2,BigDecimal.ROUND_HALF_UP);
				
				if(thisgoodssalesmoney.compareTo(BigDecimal.ZERO)<1){thisgoodssalesmoney = BigDecimal.ZERO;}
				allsalesmoney = allsalesmoney.subtract(thisgoodssalesmoney);
			}else{
				thisgoodssalesmoney = allsalesmoney;
			}
			
			WProfitshar wProfitshar = new WProfitshar();
			wProfitshar.setEshoporderid(orderid);
			wProfitshar.setGoodsid(eshoporderdetaillist.get(i).get("GoodsID").toString());
			wProfitshar.setTotalsale(new BigDecimal(eshoporderdetaillist.get(i).get("AmountSum").toString()));
			wProfitshar.setSaleqty((Integer.valueOf(eshoporderdetaillist.get(i).get("Quantity").toString())));
			wProfitshar.setAllotsales(thisgoodssalesmoney); 
			dSale = dSale.add(wProfitshar.getAllotsales()); //经销商销售额
			
			wProfitshar.setOwnerdeptid(vip.getDepartmentid());
			wProfitshar.setVipid(order.getVipid());
			wProfitshar.setWxid(order.getWxid());
			wProfitshar.setReturnrate(BigDecimal.ZERO);
			wProfitshar.setReturnamt(BigDecimal.ZERO);
			wProfitshar.setRecommendervip(Recommendervip);
			
			// Defaults for the referral share. Both branches below replace them with the
			// configured or per-goods rate.
			wProfitshar.setRecReturnrate(BigDecimal.ZERO);  //邀请返利奖励
			wProfitshar.setRecReturnamt(BigDecimal.ZERO);  //邀请返利奖励
				
			wProfitshar.setBusinessdept(order.getTpDepartmentid()==null?"":order.getTpDepartmentid());
			String Employee = ""; 
			if(eshoporderdetaillist.get(i).get("EmployeeID")!=null){
				Employee = eshoporderdetaillist.get(i).get("EmployeeID").toString();
			}
			wProfitshar.setEmployee(Employee);
			wProfitshar.setDistributer(Distributer);
			wProfitshar.setParentdistributer(Parentdistributer);  
			wProfitshar.setGuideid(vip.getBelongguide()==null?"":vip.getBelongguide()); 
			wProfitshar.setDistribshopid(Distributerdept);
			wProfitshar.setCreated(order.getPayTime());
			
			// New profit-share rows start with status 0.
			wProfitshar.setStatus((byte)0);
			
			if(Distributer!=null && !"".equals(Distributer)){
				
			}
			
			// gaintype 0 takes every rate from the kind-23 config list, and any other gaintype
			// takes the rates stored on the goods. Every rate is a percentage of the row's
			// allotted sales. For example, 83.33 × 5 / 100 = 4.1665, stored as 4.17. Dividing by
			// 100 is always exact, so it needs no rounding mode.
			if(wGoods.getGaintype().byteValue()==0)
			{
				BigDecimal Ownerrate = new BigDecimal(configlist.get(0).getItemvalue()==null?"0":("".equals(configlist.get(0).getItemvalue())?"0":configlist.get(0).getItemvalue())); 
				wProfitshar.setOwnerrate(Ownerrate);
				BigDecimal Owneramt = wProfitshar.getAllotsales().multiply((Ownerrate).divide(new BigDecimal(100))); 
				Owneramt = Owneramt.setScale(2,BigDecimal.ROUND_HALF_UP);
				wProfitshar.setOwneramt(Owneramt);
				
				BigDecimal Businessdeptrate = new BigDecimal(configlist.get(1).getItemvalue()==null?"0":("".equals(configlist.get(1).getItemvalue())?"0":configlist.get(1).getItemvalue())); 
				wProfitshar.setBusinessdeptrate(Businessdeptrate);
				if(wProfitshar.getBusinessdept()!=null && !wProfitshar.getBusinessdept().equals("")){
					BigDecimal Businessdeptamt = wProfitshar.getAllotsales().multiply((Businessdeptrate).divide(new BigDecimal(100))); 
					Businessdeptamt = Businessdeptamt.setScale(2,BigDecimal.ROUND_HALF_UP);
					wProfitshar.setBusinessdeptamt(Businessdeptamt);
				}else{
					wProfitshar.setBusinessdeptamt(BigDecimal.ZERO);
				}
				
				BigDecimal Employeerate = new BigDecimal(configlist.get(2).getItemvalue()==null?"0":("".equals(configlist.get(2).getItemvalue())?"0":configlist.get(2).getItemvalue())); 
				wProfitshar.setEmployeerate(Employeerate);
				if(wProfitshar.getEmployee()!=null && !wProfitshar.getEmployee().equals("")){
					BigDecimal Employeeamt = wProfitshar.getAllotsales().multiply((Employeerate).divide(new BigDecimal(100))); 
					Employeeamt = Employeeamt.setScale(2,BigDecimal.ROUND_HALF_UP);
					wProfitshar.setEmployeeamt(Employeeamt);
				}else{
					wProfitshar.setEmployeeamt(BigDecimal.ZERO);
				}
				
				// The parent distributor's share is added to pRebate only when a parent exists.
				// Otherwise the amount is zero and only the rate is recorded.
				BigDecimal Parentdistributerrate =  new BigDecimal(configlist.get(4).getItemvalue()==null?"0":("".equals(configlist.get(4).getItemvalue())?"0":configlist.get(4).getItemvalue())); 
				wProfitshar.setParentdistributerrate(Parentdistributerrate);
				if(wProfitshar.getParentdistributer()!=null && !wProfitshar.getParentdistributer().equals("")){
					BigDecimal Parentdistributeramt = wProfitshar.getAllotsales().multiply((Parentdistributerrate).divide(new BigDecimal(100))); 
					Parentdistributeramt = Parentdistributeramt.setScale(2,BigDecimal.ROUND_HALF_UP);
					wProfitshar.setParentdistributeramt(Parentdistributeramt);
					pRebate = pRebate.add(Parentdistributeramt);
				}else{
					wProfitshar.setParentdistributeramt(BigDecimal.ZERO);
				}
				
				BigDecimal Distributerrate = new BigDecimal(configlist.get(3).getItemvalue()==null?"0":("".equals(configlist.get(3).getItemvalue())?"0":configlist.get(3).getItemvalue())); 
				
				// With fixed rates on and a parent present, the distributor keeps its rate minus
				// the parent's, floored at zero. For example, 10 and 3 give 7, and 3 and 5 give 0.
				if(wProfitshar.getParentdistributer()!=null && !"".equals(wProfitshar.getParentdistributer()) && fixedrate!=null && "1".equals(fixedrate)){
					if(Distributerrate.compareTo(wProfitshar.getParentdistributerrate())>0){
						Distributerrate = Distributerrate.subtract(wProfitshar.getParentdistributerrate());
					}else{
						Distributerrate = BigDecimal.ZERO;
					}
				}
				wProfitshar.setDistributerrate(Distributerrate);
				
				if(wProfitshar.getDistributer()!=null && !wProfitshar.getDistributer().equals("")){
					BigDecimal Distributeramt = wProfitshar.getAllotsales().multiply((Distributerrate).divide(new BigDecimal(100))); 
					Distributeramt = Distributeramt.setScale(2,BigDecimal.ROUND_HALF_UP);
					wProfitshar.setDistributeramt(Distributeramt);
					dRebate = dRebate.add(Distributeramt); //经销商返利释放
				}else{
					wProfitshar.setDistributeramt(BigDecimal.ZERO);
				}
				
				BigDecimal guiderate = new BigDecimal(configlist.get(6).getItemvalue()==null?"0":("".equals(configlist.get(6).getItemvalue())?"0":configlist.get(6).getItemvalue())); 
				wProfitshar.setGuiderate(guiderate);
				if(wProfitshar.getGuideid()!=null && !wProfitshar.getGuideid().equals("")){
					BigDecimal guideamt = wProfitshar.getAllotsales().multiply((guiderate).divide(new BigDecimal(100))); 
					guideamt = guideamt.setScale(2,BigDecimal.ROUND_HALF_UP);
					wProfitshar.setGuideamt(guideamt);
				}else{
					wProfitshar.setGuideamt(BigDecimal.ZERO);
				}
				
				BigDecimal recreturnrate = new BigDecimal(configlist.get(7).getItemvalue()==null?"0":("".equals(configlist.get(7).getItemvalue())?"0":configlist.get(7).getItemvalue())); 
				wProfitshar.setRecReturnrate(recreturnrate);  //邀请返利奖励
				if(wProfitshar.getRecommendervip()!=null && !wProfitshar.getRecommendervip().equals("")){
					BigDecimal recreturnamt = wProfitshar.getAllotsales().multiply((recreturnrate).divide(new BigDecimal(100))); 
					recreturnamt = recreturnamt.setScale(2,BigDecimal.ROUND_HALF_UP);
					wProfitshar.setRecReturnamt(recreturnamt);  //邀请返利金额
				}else{
					wProfitshar.setRecReturnamt(BigDecimal.ZERO);
				}
				
				BigDecimal distribshoprate = new BigDecimal(configlist.get(8).getItemvalue()==null?"0":("".equals(configlist.get(8).getItemvalue())?"0":configlist.get(8).getItemvalue())); 
				wProfitshar.setDistribshoprate(distribshoprate);
				if(wProfitshar.getDistribshopid()!=null && !wProfitshar.getDistribshopid().equals("")){
					BigDecimal distribshopamt = wProfitshar.getAllotsales().multiply((distribshoprate).divide(new BigDecimal(100))); 
					distribshopamt = distribshopamt.setScale(2,BigDecimal.ROUND_HALF_UP);
					wProfitshar.setDistribshopamt(distribshopamt);
				}else{
					wProfitshar.setDistribshopamt(BigDecimal.ZERO);
				}
				
				// Each row is inserted as soon as it is built, so an exception on a later row is
				// undone only by the transaction rollback.
				wProfitsharMapper.insertSelective(wProfitshar);
			}else{
				wProfitshar.setOwnerrate(wGoods.getShopgain());
				BigDecimal Owneramt = wProfitshar.getAllotsales().multiply((wGoods.getShopgain()).divide(new BigDecimal(100))); 
				Owneramt = Owneramt.setScale(2,BigDecimal.ROUND_HALF_UP);
				wProfitshar.setOwneramt(Owneramt);
				
				wProfitshar.setBusinessdeptrate(wGoods.getDepgain()); 
				if(wProfitshar.getBusinessdept()!=null && !wProfitshar.getBusinessdept().equals("")){
					BigDecimal Businessdeptamt = wProfitshar.getAllotsales().multiply((wGoods.getDepgain()).divide(new BigDecimal(100))); 
					Businessdeptamt = Businessdeptamt.setScale(2,BigDecimal.ROUND_HALF_UP);
					wProfitshar.setBusinessdeptamt(Businessdeptamt);
				}else{
					wProfitshar.setBusinessdeptamt(BigDecimal.ZERO);
				}
				
				wProfitshar.setEmployeerate(wGoods.getGuidegain());
				if(wProfitshar.getEmployee()!=null && !wProfitshar.getEmployee().equals("")){
					BigDecimal Employeeamt = wProfitshar.getAllotsales().multiply((wGoods.getGuidegain()).divide(new BigDecimal(100))); 
					Employeeamt = Employeeamt.setScale(2,BigDecimal.ROUND_HALF_UP);
					wProfitshar.setEmployeeamt(Employeeamt);
				}else{ 
					wProfitshar.setEmployeeamt(BigDecimal.ZERO);
				}
				
				wProfitshar.setParentdistributerrate(wGoods.getLeadgain());
				if(wProfitshar.getParentdistributer()!=null && !wProfitshar.getParentdistributer().equals("")){
					BigDecimal Parentdistributeramt = wProfitshar.getAllotsales().multiply((wGoods.getLeadgain()).divide(new BigDecimal(100))); 
					Parentdistributeramt = Parentdistributeramt.setScale(2,BigDecimal.ROUND_HALF_UP);
					wProfitshar.setParentdistributeramt(Parentdistributeramt);
					pRebate = pRebate.add(Parentdistributeramt);
				}else{
					wProfitshar.setParentdistributeramt(BigDecimal.ZERO);
				}
				
				
				// Same parent deduction as the config branch, but starting from the goods' own
				// distributor rate.
				BigDecimal Distributerrate = wGoods.getDistribgain();
				if(wProfitshar.getParentdistributer()!=null && !"".equals(wProfitshar.getParentdistributer()) && fixedrate!=null && "1".equals(fixedrate)){
					if(Distributerrate.compareTo(wProfitshar.getParentdistributerrate())>0){
						Distributerrate = Distributerrate.subtract(wProfitshar.getParentdistributerrate());
					}else{
						Distributerrate = BigDecimal.ZERO;
					}
				}
				wProfitshar.setDistributerrate(Distributerrate);
				
				if(wProfitshar.getDistributer()!=null && !wProfitshar.getDistributer().equals(""))
				{
					BigDecimal Distributeramt = wProfitshar.getAllotsales().multiply((Distributerrate).divide(new BigDecimal(100))); 
					Distributeramt = Distributeramt.setScale(2,BigDecimal.ROUND_HALF_UP);
					wProfitshar.setDistributeramt(Distributeramt); 
					dRebate = dRebate.add(Distributeramt); //经销商返利释放
				}else{
					wProfitshar.setDistributeramt(BigDecimal.ZERO);
				}
				
				wProfitshar.setGuiderate(wGoods.getBelguidegain());
				if(wProfitshar.getGuideid()!=null && !wProfitshar.getGuideid().equals("")){
					BigDecimal guideamt = wProfitshar.getAllotsales().multiply((wGoods.getBelguidegain()).divide(new BigDecimal(100))); 
					guideamt = guideamt.setScale(2,BigDecimal.ROUND_HALF_UP);
					wProfitshar.setGuideamt(guideamt);
				}else{
					wProfitshar.setGuideamt(BigDecimal.ZERO);
				}
				
				wProfitshar.setRecReturnrate(wGoods.getRecommendgain());  //邀请返利奖励
				if(wProfitshar.getRecommendervip()!=null && !wProfitshar.getRecommendervip().equals("")){
					BigDecimal recreturnamt = wProfitshar.getAllotsales().multiply((wGoods.getRecommendgain()).divide(new BigDecimal(100))); 
					recreturnamt = recreturnamt.setScale(2,BigDecimal.ROUND_HALF_UP);
					wProfitshar.setRecReturnamt(recreturnamt);  //邀请返利金额
				}else{
					wProfitshar.setRecReturnamt(BigDecimal.ZERO);
				}
				
				
				wProfitshar.setDistribshoprate(wGoods.getDistribshopgain());
				if(wProfitshar.getDistribshopid()!=null && !wProfitshar.getDistribshopid().equals("")){
					BigDecimal distribshopamt = wProfitshar.getAllotsales().multiply((wGoods.getDistribshopgain()).divide(new BigDecimal(100))); 
					distribshopamt = distribshopamt.setScale(2,BigDecimal.ROUND_HALF_UP);
					wProfitshar.setDistribshopamt(distribshopamt);
				}else{
					wProfitshar.setDistribshopamt(BigDecimal.ZERO);
				}
		
				wProfitsharMapper.insertSelective(wProfitshar);
			}
		}
		
		// Adds this order's allotted sales to the distributor's total sales, and its distributor
		// shares to both the total and current rebate. The parent receives only the parent shares.
		if(!Distributer.equals("")){
			WDistributer wDistributer = wDistributerMapper.selectByPrimaryKey(Distributer);
			if(wDistributer!=null){
				wDistributer.setTotalsale(wDistributer.getTotalsale().add(dSale));
				wDistributer.setTatalrebate(wDistributer.getTatalrebate().add(dRebate));
				wDistributer.setCurrrebate(wDistributer.getCurrrebate().add(dRebate));
				wDistributerMapper.updateByPrimaryKeySelective(wDistributer);
			}
		}
		if(!Parentdistributer.equals("")){
			WDistributer wDistributer = wDistributerMapper.selectByPrimaryKey(Parentdistributer);
			if(wDistributer!=null){
				wDistributer.setTatalrebate(wDistributer.getTatalrebate().add(pRebate));
				wDistributer.setCurrrebate(wDistributer.getCurrrebate().add(pRebate));
				wDistributerMapper.updateByPrimaryKeySelective(wDistributer);
			}
		}
		
		//推荐赠送积分
		if(repointrate!=null && repointrate.compareTo(BigDecimal.ZERO)>0 && (Recommendervip!=null && !"".equals(Recommendervip))){
			presentpoint(order,reVip,repointrate);
		}
		Date date = new Date();
		/*******************************************储值消费***************************************************/
		if(useamount!=null && useamount.compareTo(BigDecimal.ZERO)>0)
		{
			Vipdepositlog vipdepositlog = new Vipdepositlog();
			vipdepositlog.setVipid(order.getVipid());
			vipdepositlog.setDate(date);
			vipdepositlog.setDepositamount(useamount.multiply(new BigDecimal(-1)));
			vipdepositlog.setEditor("系统管理员");
			vipdepositlog.setDepartmentid(order.getTpDepartmentid());
			vipdepositlog.setMemo("消费余额支付扣减");
			vipdepositlog.setPossalesno(order.getNo());
			vipdepositlogMapper.insertSelective(vipdepositlog);
		}
		if(useamount!=null && useamount.compareTo(BigDecimal.ZERO)>0){
			eshoporder.setDepositamount(useamount);
		}
		
		
		WInterfaceoutExample example = new WInterfaceoutExample();
		example.createCriteria().andActiveEqualTo((byte)1);
		List<WInterfaceout> wInterfaceoutslist = wInterfaceoutMapper.selectByExample(example);
		WInterfaceout wInterfaceout = new WInterfaceout();
		// The last active row whose subsystem is "VIP", "REGENT" or "Zhx" wins. With none, the
		// empty object's null subsystem makes the local bookkeeping below run.
		for(int i=0;i<wInterfaceoutslist.size();i++){
			if("VIP".equals(wInterfaceoutslist.get(i).getSubsystem())){
				wInterfaceout = wInterfaceoutslist.get(i);
			}
			if("REGENT".equals(wInterfaceoutslist.get(i).getSubsystem())){
				wInterfaceout = wInterfaceoutslist.get(i);
			}
			if("Zhx".equals(wInterfaceoutslist.get(i).getSubsystem())){
				wInterfaceout = wInterfaceoutslist.get(i);
			}
		}
		 
		// Points spent are recorded locally (style 2, positive amount) only when the chosen
		// subsystem is neither REGENT nor Zhx. Those two receive the change through wInterfaceOut
		// instead.
		if(usablepoint!=null && usablepoint.compareTo(BigDecimal.ZERO)>0 && (wInterfaceout==null || wInterfaceout.getSubsystem()==null || !"REGENT".equals(wInterfaceout.getSubsystem())) && (wInterfaceout==null || wInterfaceout.getSubsystem()==null || !"Zhx".equals(wInterfaceout.getSubsystem()))) {
			Deductsalespoint deductsalespoint = new Deductsalespoint();
			deductsalespoint.setVipid(order.getVipid());
			deductsalespoint.setDeductsalespoint(usablepoint);
			deductsalespoint.setDeductreason("消费积分支付扣减");
			deductsalespoint.setDeductdate(date);
			deductsalespoint.setEditor("系统管理员");
			deductsalespoint.setStyle((byte)2);
			deductsalespointMapper.insertSelective(deductsalespoint);
		}
		
		if(usablepoint!=null && usablepoint.compareTo(BigDecimal.ZERO)>0){
			eshoporder.setThissalespoint(usablepoint);
		}
		eshoporder.setVipid(order.getVipid());
		eshoporder.setNo(order.getNo());
		eshoporder.setSendpoint(salespoint.intValue());
		order.setSendpoint(salespoint.intValue());
		eshoporder.setBuyerPayMemo("FINISH");
		order.setBuyerPayMemo("FINISH");
		// eshoporder is the partial object built above and its pay time is never set before this
		// point, so the stored pay time becomes date.
		if(eshoporder.getPayTime()==null){
			eshoporder.setPayTime(date);
		}
		eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
		
		/*********************************************消费积分赠送**************************************************/
		if(salespoint!=null && salespoint.compareTo(BigDecimal.ZERO)>0 && (wInterfaceout==null || wInterfaceout.getSubsystem()==null || !"REGENT".equals(wInterfaceout.getSubsystem())) && (wInterfaceout==null || wInterfaceout.getSubsystem()==null || !"Zhx".equals(wInterfaceout.getSubsystem()))) {
			salespoint = salespoint.multiply(new BigDecimal("-1"));
			Deductsalespoint deductsalespoint = new Deductsalespoint();
			deductsalespoint.setVipid(order.getVipid());
			deductsalespoint.setDeductsalespoint(salespoint);
			deductsalespoint.setDeductreason("消费赠送");
			deductsalespoint.setDeductdate(date);
			deductsalespoint.setEditor("系统管理员");
			deductsalespoint.setStyle((byte)1);
			deductsalespoint.setPossalesid(String.valueOf(order.getEshoporderid()));
			deductsalespoint.setPossalesno(order.getNo());
			deductsalespointMapper.insertSelective(deductsalespoint);
		}
		// Runs after the order row is updated, because wInterfaceOut reloads the order and needs
		// the sendpoint, thissalespoint and depositamount just written.
		wInterfaceOut(wInterfaceout,eshoporder);
	}
	
	
	/**
	 * Pushes a finished order's point and balance changes to the chosen subsystem: REGENT through
	 * stored procedures on dataSource3, or Zhx through the F100 or plain API service. Every
	 * failure is printed and swallowed, so it never rolls back the caller's transaction.
	 */
	public void wInterfaceOut(WInterfaceout wInterfaceout,Eshoporder eshoporder){
		try{
		// Reloads the order and its member from the database, since the argument carries only the
		// fields updateorder set.
		eshoporder = eshoporderMapper.selectByPrimaryKey(eshoporder.getEshoporderid());
		Vip vip = vipMapper.selectByPrimaryKey(eshoporder.getVipid());
		
		if(wInterfaceout!=null && wInterfaceout.getSubsystem()!=null && "REGENT".equals(wInterfaceout.getSubsystem()))
		{	
			//如果积分
			try {
				// Under REGENT, points spent are deducted and points earned are added on
				// dataSource3. The key is reset to dataSource on both the success and the
				// exception path.
				MultipleDataSource.setDataSourceKey("dataSource3");
				if(eshoporder.getThissalespoint()!=null && eshoporder.getThissalespoint().compareTo(BigDecimal.ZERO)>0){
					myBatisUtil.fx_VIPPoint_Dec(vip.getVipno(), eshoporder.getThissalespoint(), eshoporder.getTpDepartmentid(), "消费积分支付扣减");
				}
				if(eshoporder.getSendpoint()!=null && eshoporder.getSendpoint().intValue()>0){
					myBatisUtil.fx_VIPPoint_add(vip.getVipno(), new BigDecimal(eshoporder.getSendpoint().intValue()), "消费赠送");
				}
				MultipleDataSource.setDataSourceKey("dataSource");
			} catch (Exception e) {
				e.printStackTrace();
				MultipleDataSource.setDataSourceKey("dataSource");
			}
			
		}else if(wInterfaceout!=null && wInterfaceout.getSubsystem()!=null && "Zhx".equals(wInterfaceout.getSubsystem())){
			// The paypointmemo status stops the points being pushed twice. Only null or 0
			// proceeds, it is set to 1 before the call, then to 2 on success or 3 on failure. An
			// exception leaves it at 1, so the deduction is not retried.
			if(eshoporder.getThissalespoint()!=null && eshoporder.getThissalespoint().compareTo(BigDecimal.ZERO)>0  && ("0".equals(String.valueOf(eshoporder.getPaypointmemo()))||eshoporder.getPaypointmemo()==null)){
				eshoporder.setPaypointmemo(Byte.valueOf("1"));
				iEshoporderService.updateByPrimaryKeySelective(eshoporder);
				try {
					// F100 replies carry a boolean "Success", while the other API replies carry a
					// "success" string where "1" means success. An empty reply leaves the status
					// at 1.
					if("F100".equals(wInterfaceout.getVersion())){
						JSONObject jsonObject = iZhxF100ApiService.ChangeVipPoint(wInterfaceout, vip, eshoporder.getThissalespoint().multiply(new BigDecimal(-1)),"消费积分支付扣减", eshoporder.getNo());
						if(jsonObject!=null && !jsonObject.isEmpty()){
							boolean success = jsonObject.getBoolean("Success");
							if(success){
								eshoporder.setPaypointmemo(Byte.valueOf("2"));
								iEshoporderService.updateByPrimaryKeySelective(eshoporder);
							}else{
								eshoporder.setPaypointmemo(Byte.valueOf("3"));
								iEshoporderService.updateByPrimaryKeySelective(eshoporder);
							}
						}
					}else{
						JSONObject jsonObject = iZhxApiService.ChangeVipPoint(wInterfaceout, vip, eshoporder.getThissalespoint().multiply(new BigDecimal(-1)),"消费积分支付扣减", eshoporder.getNo());
						if(jsonObject!=null && !jsonObject.isEmpty())
						{	
							String success = jsonObject.getString("success");
							if("1".equals(success)){
								eshoporder.setPaypointmemo(Byte.valueOf("2"));
								iEshoporderService.updateByPrimaryKeySelective(eshoporder);
							}else{
								eshoporder.setPaypointmemo(Byte.valueOf("3"));
								iEshoporderService.updateByPrimaryKeySelective(eshoporder);
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// Deposit use follows the same 0/1/2/3 status flow on paydepositmemo. Under F100 the
			// department named by config 30 must exist, or the call is skipped and the status
			// stays at 1.
			if(eshoporder.getDepositamount()!=null && eshoporder.getDepositamount().compareTo(BigDecimal.ZERO)>0  && ("0".equals(String.valueOf(eshoporder.getPaydepositmemo()))||eshoporder.getPaydepositmemo()==null)){
				eshoporder.setPaydepositmemo(Byte.valueOf("1"));
				iEshoporderService.updateByPrimaryKeySelective(eshoporder);
				
				try {
					if("F100".equals(wInterfaceout.getVersion())){
						WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
						if(wConfig!=null && wConfig.getItemvalue()!=null && !"".equals(wConfig.getItemvalue().trim())){
							Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
							if(department!=null && department.getDepartmentid()!=null && !"".equals(department.getDepartmentid().trim())){
								JSONObject jsonObject = iZhxF100ApiService.ChangeVipAmount(wInterfaceout, vip, eshoporder.getDepositamount().multiply(new BigDecimal(-1)), BigDecimal.ZERO, department.getCode().trim(), eshoporder.getNo());
								if(jsonObject!=null && !jsonObject.isEmpty())
								{	
									boolean success = jsonObject.getBoolean("Success");
									if(success){
										eshoporder.setPaydepositmemo(Byte.valueOf("2"));
										iEshoporderService.updateByPrimaryKeySelective(eshoporder);
									}else{
										eshoporder.setPaydepositmemo(Byte.valueOf("3"));
										iEshoporderService.updateByPrimaryKeySelective(eshoporder);
									}
								}
							}
						}
					}else{
						JSONObject jsonObject = iZhxApiService.ChangeVipAmount(wInterfaceout, vip, eshoporder.getDepositamount().multiply(new BigDecimal(-1)), BigDecimal.ZERO, eshoporder.getNo());
						if(jsonObject!=null && !jsonObject.isEmpty())
						{	
							String success = jsonObject.getString("success");
							if("1".equals(success)){
								eshoporder.setPaydepositmemo(Byte.valueOf("2"));
								iEshoporderService.updateByPrimaryKeySelective(eshoporder);
							}else{
								eshoporder.setPaydepositmemo(Byte.valueOf("3"));
								iEshoporderService.updateByPrimaryKeySelective(eshoporder);
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// Earned points are pushed without a status flag or a check of the reply.
			if(eshoporder.getSendpoint()!=null && eshoporder.getSendpoint().intValue()>0){
				try {
					if("F100".equals(wInterfaceout.getVersion())){
						iZhxF100ApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(eshoporder.getSendpoint().intValue()), "消费赠送", eshoporder.getNo());
					}else{
						iZhxApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(eshoporder.getSendpoint().intValue()), "消费赠送", eshoporder.getNo());
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("247"));
			// With config 247 set to "2", the order is also created in the Zhx system. The
			// non-F100 path additionally calls AddECOrder.
			if(wConfig!=null && wConfig.getItemvalue()!=null && "2".equals(wConfig.getItemvalue().trim())){
				try {
					if("F100".equals(wInterfaceout.getVersion())){
						iZhxF100ApiService.createOrder(wInterfaceout, eshoporder, vip.getCode());
					}else{
						iZhxApiService.createOrder(wInterfaceout, eshoporder, vip.getCode());
						iZhxApiService.AddECOrder(wInterfaceout, eshoporder, vip);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Gives the recommender points for this order: (amount + postage - discount) × rate / 100,
	 * truncated. The points go through the active subsystem, or are recorded locally when no
	 * interface is active, and the figure is saved as the order's recpoint.
	 */
	public void presentpoint(Eshoporder eshoporder,Vip reVip,BigDecimal repointrate)
	{
		BigDecimal DiscountMoney = eshoporder.getDiscountmoney()==null?BigDecimal.ZERO:(eshoporder.getDiscountmoney());
		// Example: rate 5 becomes 0.05, and an order of 200 + 10 postage - 20 discount gives 190 ×
		// 0.05 = 9.5, truncated to 9 points.
		repointrate = repointrate.divide(new BigDecimal(100));
		
		BigDecimal orderamt = (eshoporder.getAmountsum().add(eshoporder.getPostFee()==null?BigDecimal.ZERO:eshoporder.getPostFee()).subtract(DiscountMoney)).multiply(repointrate);
		int repoint = orderamt.intValue();
		
		WInterfaceoutExample example = new WInterfaceoutExample();
		example.createCriteria().andActiveEqualTo((byte)1);
		List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(example);
		if(list.size()>0){
			
			WInterfaceout interfaceout = new WInterfaceout();
			// The last matching row wins. When active rows exist but none matches, no branch below
			// runs and no points are given, but recpoint is still saved.
			for(int i=0;i<list.size();i++){
				if("VIP".equals(list.get(i).getSubsystem())){
					interfaceout = list.get(i);
				}
				if("REGENT".equals(list.get(i).getSubsystem())){
					interfaceout = list.get(i);
				}
				if("Zhx".equals(list.get(i).getSubsystem())){
					interfaceout = list.get(i);
				}
			}
			
			if("VIP".equals(interfaceout.getSubsystem())){
				JSONObject jsonObject = baisonApiService.givepoint("推荐会员消费",reVip.getVipno(),"",String.valueOf(repoint),interfaceout);
				String status = jsonObject.getString("status");
				if(!"1".equals(status)){
					String a = null;
					if(a.equals("")){
						
					}
				}
			}else if("REGENT".equals(interfaceout.getSubsystem())){
				try {
					// Same data-source switch as sendRegentCoupon, with the key reset to
					// dataSource on both paths.
					MultipleDataSource.setDataSourceKey("dataSource3");
					myBatisUtil.fx_VIPPoint_add(reVip.getVipno(), new BigDecimal(repoint), "推荐会员消费");
					MultipleDataSource.setDataSourceKey("dataSource");
				} catch (Exception e) {
					e.printStackTrace();
					MultipleDataSource.setDataSourceKey("dataSource");
				}
			}else if("Zhx".equals(interfaceout.getSubsystem())){
				if("F100".equals(interfaceout.getVersion())){
					iZhxF100ApiService.ChangeVipPoint(interfaceout, reVip, new BigDecimal(repoint),"推荐会员消费", eshoporder.getNo());
				}else{
					iZhxApiService.ChangeVipPoint(interfaceout, reVip, new BigDecimal(repoint),"推荐会员消费", eshoporder.getNo());
				}
			}
		}else{
			// With no active interface the points are recorded locally, negated (style 3) like the
			// other grants.
			Deductsalespoint deductsalespoint = new Deductsalespoint();
			deductsalespoint.setVipid(reVip.getVipid());
			deductsalespoint.setDeductsalespoint((new BigDecimal(repoint)).multiply(new BigDecimal(-1)));
			deductsalespoint.setDeductreason("推荐会员消费赠送");
			deductsalespoint.setDeductdate(new Date());
			deductsalespoint.setEditor("系统管理员");
			deductsalespoint.setStyle((byte)3);
			
			
			deductsalespointMapper.insertSelective(deductsalespoint);
		}
		
		// A partial order, so only recpoint is changed on the stored row.
		Eshoporder order = new Eshoporder();
		order.setEshoporderid(eshoporder.getEshoporderid());
		order.setRecpoint(new BigDecimal(repoint));
		
		eshoporderMapper.updateByPrimaryKeySelective(order);
	}
	
	/**
	 * 对已支付(SUCCESS)订单进行利润分配
	 */
	public void Profitshar(){
		// Scans every order in state SUCCESS. Orders that already have profit-share rows are only
		// marked FINISH, and the rest go through updateorder with no stored value or points spent.
		EshoporderExample example = new EshoporderExample();
		example.createCriteria().andBuyerPayMemoEqualTo("SUCCESS");
		List<Eshoporder> eshoporders = eshoporderMapper.selectByExample(example);
		if(eshoporders.size()>0){
			for(Eshoporder eshoporder2 : eshoporders){
				WProfitsharExample wProfitsharExample = new WProfitsharExample();
				wProfitsharExample.createCriteria().andEshoporderidEqualTo(eshoporder2.getEshoporderid());
				List<WProfitshar> wProfitshars = wProfitsharMapper.selectByExample(wProfitsharExample);
				if(wProfitshars.size()>0){
					Eshoporder eshoporder3 =new Eshoporder();
					eshoporder3.setEshoporderid(eshoporder2.getEshoporderid());
					eshoporder3.setBuyerPayMemo("FINISH");
					eshoporderMapper.updateByPrimaryKeySelective(eshoporder3);
				}else{
					Vip vip = vipMapper.selectByPrimaryKey(eshoporder2.getVipid());
					eshoporder2.setBuyerPayMemo("FINISH");
					try{
						// Called through the bean from applicationContext so the @Transactional
						// proxy applies. Each order gets its own transaction, and a failing order
						// is printed and skipped.
						applicationContext.getBean(MallService.class).updateorder(eshoporder2, vip,BigDecimal.ZERO,BigDecimal.ZERO);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}
	
}
