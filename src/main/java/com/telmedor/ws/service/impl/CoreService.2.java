package com.telmedor.ws.service.impl;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.data.entity.WWxcard;
import com.telmedor.ws.data.entity.WWxvipcard;
import com.telmedor.ws.data.entity.WWxvipcardExample;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWWXCardService;
import com.telmedor.ws.service.IWWXVipCardService;
import com.telmedor.ws.util.DBUtil;
import java.util.Date;
import java.util.List;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("coreService")
public class CoreService {
	@Autowired
	private VipMapper vipMapper;

	@Autowired
	IWConfigService iwConfigService;

	@Autowired
	WechatService wechatService;

	@Autowired
	DBUtil myBatisUtil;

	@Autowired
	WVisitorsMapper wVisitorsMapper;

	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;

	@Autowired
	BaisonApiService baisonApiService;

	@Autowired
	IEmployeeService iEmployeeService;

	@Autowired
	IWWXCardService iwwxCardService;

	@Autowired
	IWGuideService iwGuideService;

	@Autowired
	IDepartmentService iDepartmentService;

	@Autowired
	IWWXVipCardService iwwxVipCardService;
	
	@Autowired
	IZhxApiService iZhxApiService;
	
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;

	/**
	 * Non-static inner class, so it must be created from a CoreService instance (coreService.new
	 * SaveLastChatThread()) to reach the injected mappers. Set fromUserName before run().
	 */
	public class SaveLastChatThread implements Runnable {  
		private String fromUserName;
		public String getFromUserName() {
			return fromUserName;
		}

		public void setFromUserName(String fromUserName) {
			this.fromUserName = fromUserName;
		}
		@Override    
		public void run() {
			VipExample example = new VipExample();
			// Every active VIP row bound to this WeChat id gets both timestamps, not only the
			// first.
			example.createCriteria().andWxidEqualTo(fromUserName).andStopflagEqualTo(false);
			List<Vip> list = vipMapper.selectByExample(example);
            if(list.size()>0){
            	for(int i=0;i<list.size();i++){
            		Vip vip = list.get(i);
            		vip.setLastchatdate(new Date());
					vip.setInteractiontime(new Date());
            		vipMapper.updateByPrimaryKeySelective(vip);
            	}
            }
		}  
	} 
	
	public class ViewMemberCardThread implements Runnable {  
		private String cardid;
		private String openid;
		private String membercardcode;
		
		public void setCardid(String cardid) {
			this.cardid = cardid;
		}

		public void setOpenid(String openid) {
			this.openid = openid;
		}

		public void setMembercardcode(String membercardcode) {
			this.membercardcode = membercardcode;
		}
		@Override    
		public void run() {
			//保存卡浏览信息
			WVisitorsExample example = new WVisitorsExample();
			// A visit is keyed by openid, card code and card id together. A row is inserted only
			// when none exists for that triple.
			example.createCriteria().andWxidEqualTo(openid).andCardcodeEqualTo(membercardcode).andCardidEqualTo(cardid);
			example.setOrderByClause(" VisitorDate DESC");
			List <WVisitors> vList =wVisitorsMapper.selectByExample(example);
			if(vList.size()<1){
				WVisitors wVisitors= new WVisitors();
				wVisitors.setWxid(openid);
				wVisitors.setCardcode(membercardcode);
				wVisitors.setCardid(cardid);
				// The generated ID comes back as a String and must parse as a long, or
				// Long.valueOf throws.
				String VisitorID =myBatisUtil.generateTableID("W_Visitors","VisitorID");
				wVisitors.setVisitorid(Long.valueOf(VisitorID));
				wVisitors.setVisitordate(new Date());
				wVisitorsMapper.insertSelective(wVisitors);
			}
		}  
	} 

	public class SaveMemberCardThread implements Runnable {  
		private String cardid;
		private String openid;
		private String membercardcode;
		private String outerid;

		public void setCardid(String cardid) {
			this.cardid = cardid;
		}

		public void setOpenid(String openid) {
			this.openid = openid;
		}

		public void setMembercardcode(String membercardcode) {
			this.membercardcode = membercardcode;
		}

		public void setOuterid(String outerid) {
			this.outerid = outerid;
		}
		
		@Override    
		public void run() {
			//保存卡浏览信息
			WVisitorsExample example = new WVisitorsExample();
			example.createCriteria().andWxidEqualTo(openid).andCardcodeEqualTo(membercardcode).andCardidEqualTo(cardid);
			example.setOrderByClause(" VisitorDate DESC");
			List <WVisitors> vList =wVisitorsMapper.selectByExample(example);
			if(vList.size()<1){
				WVisitors wVisitors= new WVisitors();
				wVisitors.setWxid(openid);
				wVisitors.setCardcode(membercardcode);
				wVisitors.setCardid(cardid);
				String VisitorID =myBatisUtil.generateTableID("W_Visitors","VisitorID");
				wVisitors.setVisitorid(Long.valueOf(VisitorID));
				wVisitors.setVisitordate(new Date());
				wVisitorsMapper.insertSelective(wVisitors);
			}

			//扫导购微信二维码自动加导购
			String guideshareid="";
			String departmentid="";
			// The guide and store link only applies when outerid is non-empty. It must be numeric:
			// Integer.valueOf runs outside the try below, so a bad value ends run() before
			// activation.
			if(outerid !=null && !"".equals(outerid)){
				WWxcard wWxcard = iwwxCardService.selectByPrimaryKey(Integer.valueOf(outerid));
				if(wWxcard!=null&&wWxcard.getWxcardid()!=null){
				   guideshareid = wWxcard.getEmployeeid();
				   departmentid = wWxcard.getDepartmentid();
				}
				WWxvipcardExample wWxvipcardExample = new WWxvipcardExample();
				wWxvipcardExample.createCriteria().andWeixincodeEqualTo(membercardcode).andWxidEqualTo(openid).andWxcardidEqualTo(Integer.valueOf(outerid));
				List<WWxvipcard> wWxvipcardslist = iwwxVipCardService.selectByExample(wWxvipcardExample);
				// Records the openid / card code / wxcard link once. Later scans of the same card
				// add nothing.
				if(wWxvipcardslist==null || wWxvipcardslist.size()<1){
					WWxvipcard wWxvipcard = new  WWxvipcard();
					wWxvipcard.setWxcardid(Integer.valueOf(outerid));
					wWxvipcard.setWxid(openid);
					wWxvipcard.setWeixincode(membercardcode);
					iwwxVipCardService.insertSelective(wWxvipcard);
				}
			}

			//激活会员卡，获取会员信息
			try {		
				// JSONObject.getString throws when "membership_number" is absent. The catch below
				// then skips the whole activation step.
				JSONObject jsonObject = wechatService.membercardinfo(cardid,membercardcode);
				String membership_number = jsonObject.getString("membership_number");  //卡号
				if(!"".equals(membership_number)){
					VipExample vipexample = new VipExample();
					vipexample.createCriteria().andWxidEqualTo(openid).andStopflagEqualTo(false);
					// Sorting DefaultLoginFlag descending puts the default-login VIP first. Only
					// that row is changed.
					vipexample.setOrderByClause(" DefaultLoginFlag DESC");
					List<Vip> list = vipMapper.selectByExample(vipexample);
					if(list.size()>0){
						Vip vip = list.get(0);
						vip.setWeixincode(membercardcode);
						vipMapper.updateByPrimaryKeySelective(vip);
							
						//导购共享
						if(guideshareid !=null && !"".equals(guideshareid)){
							// An existing owning guide is kept. Only an empty one is replaced by
							// the shared guide.
							if(vip.getBelongguide()==null || vip.getBelongguide().equals("")){
								vip.setBelongguide(guideshareid);
								// Only the id and belongguide are set, so the selective update
								// writes just that column. The in-memory vip is kept in step for
								// the steps below.
								Vip vip2 = new Vip();
								vip2.setVipid(vip.getVipid());
								vip2.setBelongguide(guideshareid);
								vip.setBelongguide(guideshareid);
								vipMapper.updateByPrimaryKeySelective(vip2);
							}
							
							WGuide wGuide=new WGuide();
							wGuide.setVipid(vip.getVipid());
							wGuide.setEmployeeid(guideshareid);
							wGuide.setCreated(new Date());
							// Runs before the insert with the same VIP and employee pair. Keep
							// this order.
							iwGuideService.sharevipdel(vip.getVipid(),guideshareid);
							iwGuideService.insertSelective(wGuide);													
						}	

						//绑定关注门店
						if(departmentid !=null && !"".equals(departmentid)){
							// A VIP that already has a store is moved only when that store equals
							// config item 30's value. Otherwise nothing changes.
							if(vip.getDepartmentid()!=null && !"".equals(vip.getDepartmentid())){
								WConfig wConfig=iwConfigService.selectByPrimaryKey((short) 30);
								String tpdepartmentid = "";
								if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())){
									tpdepartmentid=wConfig.getItemvalue();
								}
								if(!"".equals(tpdepartmentid)){
									if(tpdepartmentid.equals(vip.getDepartmentid())){
										WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
										wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
										List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
										if(interfaceoutslist.size()>0){
											WInterfaceout wInterfaceout = new WInterfaceout();
											// The last matching row in list order wins. Here only
											// "VIP" and "REGENT" are considered.
											for(int i=0;i<interfaceoutslist.size();i++){
												if("VIP".equals(interfaceoutslist.get(i).getSubsystem())){
													wInterfaceout   = interfaceoutslist.get(i);
												}
												if("REGENT".equals(interfaceoutslist.get(i).getSubsystem())){
													wInterfaceout  = interfaceoutslist.get(i);
												}
											}
											// Only the "VIP" subsystem triggers the remote edit.
											// The local store is saved only when the reply status
											// is "1".
											if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())){
												Department department = iDepartmentService.selectByPrimaryKey(departmentid);
												String data ="{\"customer_id\":\""+vip.getCustomerId()+"\",\"shop_code\":\""+department.getCode()+"\"}";
												JSONObject jObject = baisonApiService.deitvip(data, wInterfaceout);
												if(jObject!=null){
													String status = jObject.getString("status");
													if("1".equals(status)){
														vip.setDepartmentid(departmentid);
														Vip newvip = new Vip();
														newvip.setVipid(vip.getVipid());
														newvip.setDepartmentid(departmentid);
														vipMapper.updateByPrimaryKeySelective(newvip);
													}
												}
											}
										}else{
											vip.setDepartmentid(departmentid);
											Vip newvip = new Vip();
											newvip.setVipid(vip.getVipid());
											newvip.setDepartmentid(departmentid);
											vipMapper.updateByPrimaryKeySelective(newvip);
										}
									}
								}
							}else{
								//直接同步会员归属门店
								WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
								wInterfaceoutExample.createCriteria().andActiveEqualTo((byte)1);
								List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
								if(interfaceoutslist.size()>0){
									WInterfaceout wInterfaceout = new WInterfaceout();
									// Same last-match rule as above, with "Zhx" also considered. A
									// "Zhx" row later in the list overrides an earlier "VIP".
									for(int i=0;i<interfaceoutslist.size();i++){
										if("VIP".equals(interfaceoutslist.get(i).getSubsystem())){
											wInterfaceout   = interfaceoutslist.get(i);
										}
										if("REGENT".equals(interfaceoutslist.get(i).getSubsystem())){
											wInterfaceout  = interfaceoutslist.get(i);
										}
										if("Zhx".equals(interfaceoutslist.get(i).getSubsystem())){
											wInterfaceout = interfaceoutslist.get(i);
										}
									}
									if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())){
										Department department = iDepartmentService.selectByPrimaryKey(departmentid);
										// The payload is built by string concatenation, so
										// customer id and shop code go in unescaped.
										String data ="{\"customer_id\":\""+vip.getCustomerId()+"\",\"shop_code\":\""+department.getCode()+"\"}";
										JSONObject jObject = baisonApiService.deitvip(data, wInterfaceout);
										if(jObject!=null){
											String status = jObject.getString("status");
											if("1".equals(status)){
												vip.setDepartmentid(departmentid);
												Vip newvip = new Vip();
												newvip.setVipid(vip.getVipid());
												newvip.setDepartmentid(departmentid);
												vipMapper.updateByPrimaryKeySelective(newvip);
											}
										}
									}
									else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())){
										vip.setDepartmentid(departmentid);
										if("F100".equals(wInterfaceout.getVersion())) {
											iZhxF100ApiService.updateVipInfo(wInterfaceout, vip);
										}else {
											iZhxApiService.updateVipInfo(wInterfaceout, vip);
										}
										Vip newvip = new Vip();
										newvip.setVipid(vip.getVipid());
										newvip.setDepartmentid(departmentid);
										vipMapper.updateByPrimaryKeySelective(newvip);
									}
								}else{
									vip.setDepartmentid(departmentid);
									Vip newvip = new Vip();
									newvip.setVipid(vip.getVipid());
									newvip.setDepartmentid(departmentid);
									vipMapper.updateByPrimaryKeySelective(newvip);
								}
							}
						}
					}

					//修改激活标识
					WVisitorsExample wVisitorsExample = new WVisitorsExample();
					wVisitorsExample.createCriteria().andWxidEqualTo(openid).andCardcodeEqualTo(membercardcode).andCardidEqualTo(cardid);
					wVisitorsExample.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> wVisitors = wVisitorsMapper.selectByExample(wVisitorsExample);
					// Marks only the newest visit row (VisitorDate DESC) as activated and
					// refreshes its date.
					if(wVisitors.size()>0){
						WVisitors wVisitors2 = wVisitors.get(0);
						wVisitors2.setActivateflag(true);
						wVisitors2.setVisitordate(new Date());
						wVisitorsMapper.updateByPrimaryKeySelective(wVisitors2);
					}
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}  
	} 

	/**
	 * Fills belongguide only when it is empty, using an employee of the department held in config
	 * item 30. Returns the same vip object. It does nothing if the config value is missing or
	 * blank.
	 */
	public Vip defaultGuide(Vip vip){
		if(vip.getBelongguide()==null||"".equals(vip.getBelongguide())){
			WConfig wConfig =iwConfigService.selectByPrimaryKey((short) 30);
			if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue().trim())){
				//店长信息
				EmployeeExample employeeExample = new EmployeeExample();
				// Prefers an active employee whose zw is "店长". It takes the first row returned.
				employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim()).andZwEqualTo("店长").andUseflagEqualTo((boolean) true);
				List<Employee> employeesList = iEmployeeService.selectByExample(employeeExample);
				if(employeesList!=null&&employeesList.size()>0){
					Employee employee = employeesList.get(0);
					vip.setBelongguide(employee.getEmployeeid());
					WGuide defaultGuide= new WGuide();
					defaultGuide.setEmployeeid(employee.getEmployeeid());
					defaultGuide.setVipid(vip.getVipid());
					defaultGuide.setCreated(new Date());
					defaultGuide.setLastchatdate(null);
					// isdefault 1 marks this as the default guide link. pass starts at 0.
					defaultGuide.setIsdefault((byte) 1);
					defaultGuide.setPass((byte) 0);
					iwGuideService.insertSelective(defaultGuide);
					vipMapper.updateByPrimaryKeySelective(vip);
				}
				else{
					// Fallback to any active employee of that department. In this branch the vip
					// is changed only in memory, and the caller must save it.
					employeeExample = new EmployeeExample();
					employeeExample.createCriteria().andDepartmentidEqualTo(wConfig.getItemvalue().trim()).andUseflagEqualTo((boolean) true);
					employeesList = iEmployeeService.selectByExample(employeeExample);
					if(employeesList!=null&&employeesList.size()>0){
						Employee employee = employeesList.get(0);
						vip.setBelongguide(employee.getEmployeeid());
						WGuide defaultGuide= new WGuide();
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
		return vip;
	}

	public class ActivateMemberCardThread implements Runnable {  
		private String cardid;
		private String openid;
		private String membercardcode;
		public void setCardid(String cardid) {
			this.cardid = cardid;
		}

		public void setOpenid(String openid) {
			this.openid = openid;
		}

		public void setMembercardcode(String membercardcode) {
			this.membercardcode = membercardcode;
		}
	} 
	
	
}
