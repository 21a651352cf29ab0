package com.telmedor.ws.service.impl;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.TpAreasMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WVisitorsMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.TpAreas;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WVisitors;
import com.telmedor.ws.data.entity.WVisitorsExample;
import com.telmedor.ws.data.entity.WWxcard;
import com.telmedor.ws.data.entity.WWxvipcard;
import com.telmedor.ws.data.entity.WWxvipcardExample;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IVipdepositlogService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.IWWXCardService;
import com.telmedor.ws.service.IWWXVipCardService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.MD5Util;
import com.telmedor.ws.util.UnicodeUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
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
	DepartmentMapper departmentMapper;
	@Autowired
	TpAreasMapper tpAreasMapper;
	@Autowired
	SysLogMapper sysLogMapper;
	@Autowired
	IVipdepositlogService iVipdepositlogService;
	@Autowired
	DeductsalespointMapper deductsalespointMapper;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	IWTicketService iwTicketService;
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
	IWTicketDeptService iwTicketDeptService;
	@Autowired
	IZhxApiService iZhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;

	/**
	 * Activates a WeChat member card and links it to a VIP record, registering a new VIP
	 * from the card's mobile phone when the WeChat user has none yet.
	 */
	public class ActivateMemberCardThread implements Runnable {
		private String cardid;
		private String openid;
		private String membercardcode;

		@Override
		public void run() {
			String guideshareid = "" ;
			String departmentid = "";
			WWxvipcardExample wWxvipcardExample = new WWxvipcardExample() ;
			wWxvipcardExample.createCriteria().andWeixincodeEqualTo(membercardcode).andWxidEqualTo(openid);
			List<WWxvipcard> wWxvipcardslist = iwwxVipCardService.selectByExample(wWxvipcardExample);
			if(wWxvipcardslist != null && wWxvipcardslist.size() > 0) {
				Integer outerid = wWxvipcardslist.get(0).getWxcardid();
				WWxcard wWxcard = iwwxCardService.selectByPrimaryKey(outerid);
				if(wWxcard != null && wWxcard.getWxcardid() != null) {
					guideshareid = wWxcard.getEmployeeid();
					departmentid = wWxcard.getDepartmentid();
				}
			}
			VipExample example = new VipExample() ;
			example.createCriteria().andWxidEqualTo(openid).andStopflagEqualTo(false);
			example.setOrderByClause(" DefaultLoginFlag DESC");
			List<Vip> list = vipMapper.selectByExample(example);
			if(list.size() > 0) {
				Vip vip = list.get(0);
				JSONObject jb = wechatService.membershipactivate(cardid, vip.getCode(), membercardcode,0,0) ;
				if(0 == jb.getInt("errcode")) {
					WVisitorsExample wVisitorsExample = new WVisitorsExample() ;
					wVisitorsExample.createCriteria().andWxidEqualTo(openid).andCardcodeEqualTo(membercardcode).andCardidEqualTo(cardid);
					wVisitorsExample.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(wVisitorsExample);
					if(vList.size() > 0) {
						WVisitors wVisitors = vList.get(0);
						wVisitors.setActivateflag(true);
						wVisitors.setVisitordate(new Date());
						wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
					}
					vip.setWeixincode(membercardcode);
					vipMapper.updateByPrimaryKeySelective(vip);
					if(guideshareid != null && !"".equals(guideshareid)) {
						if(vip.getBelongguide() == null||vip.getBelongguide().equals("")) {
							vip.setBelongguide(guideshareid);
							Vip vip2 = new Vip();
							vip2.setVipid(vip.getVipid());
							vip2.setBelongguide(guideshareid);
							vip.setBelongguide(guideshareid);
							vipMapper.updateByPrimaryKeySelective(vip2);
						}
						WGuide wGuide = new WGuide();

						wGuide.setVipid(vip.getVipid());
						wGuide.setEmployeeid(guideshareid);
						wGuide.setCreated(new Date());
						iwGuideService.sharevipdel(vip.getVipid(), guideshareid);
						iwGuideService.insertSelective(wGuide);
					}
					if(departmentid != null && !"".equals(departmentid)) {
						if(vip.getDepartmentid() != null&&!"".equals(vip.getDepartmentid())) {
							WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
							String tpdepartmentid = "";
							if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
								tpdepartmentid = wConfig.getItemvalue();
							}
							if(!"".equals(tpdepartmentid)&&tpdepartmentid.equals(vip.getDepartmentid())) {
								WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample() ;
								wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
								List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
								if(interfaceoutslist.size()>0) {
									WInterfaceout wInterfaceout = new WInterfaceout();
									for(int i = 0;i<interfaceoutslist.size();i++) {
										if("VIP".equals(interfaceoutslist.get(i).getSubsystem())) {
											wInterfaceout = interfaceoutslist.get(i);
										}
										if("REGENT".equals(interfaceoutslist.get(i).getSubsystem())) {
											wInterfaceout = interfaceoutslist.get(i);
										}
										if("Zhx".equals(interfaceoutslist.get(i).getSubsystem())) {
											wInterfaceout = interfaceoutslist.get(i);
										}
									}
									if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())) {
										Department department = iDepartmentService.selectByPrimaryKey(departmentid);
										String data = "{\"customer_id\":\""+vip.getCustomerId()+"\",\"shop_code\":\""+department.getCode()+"\"}";
										JSONObject jObject = baisonApiService.deitvip(data, wInterfaceout);
										if(jObject != null) {
											String status = jObject.getString("status");
											if("1".equals(status)) {
												vip.setDepartmentid(departmentid);
												Vip newvip = new Vip();
												newvip.setVipid(vip.getVipid());
												newvip.setDepartmentid(departmentid);
												vipMapper.updateByPrimaryKeySelective(newvip);
											}
										}
									}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())) {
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
								}else {
									vip.setDepartmentid(departmentid);
									Vip newvip = new Vip();
									newvip.setVipid(vip.getVipid());
									newvip.setDepartmentid(departmentid);
									vipMapper.updateByPrimaryKeySelective(newvip);
								}
							}
						}else {
							WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample() ;
							wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
							List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
							if(interfaceoutslist.size()>0) {
								WInterfaceout wInterfaceout = new WInterfaceout();
								for(int i = 0;i<interfaceoutslist.size();i++) {
									if("VIP".equals(interfaceoutslist.get(i).getSubsystem())) {
										wInterfaceout = interfaceoutslist.get(i);
									}
									if("REGENT".equals(interfaceoutslist.get(i).getSubsystem())) {
										wInterfaceout = interfaceoutslist.get(i);
									}
									if("Zhx".equals(interfaceoutslist.get(i).getSubsystem())) {
										wInterfaceout = interfaceoutslist.get(i);
									}
								}
								if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())) {
									Department department = iDepartmentService.selectByPrimaryKey(departmentid);
									String data = "{\"customer_id\":\""+vip.getCustomerId()+"\",\"shop_code\":\""+department.getCode()+"\"}";
									JSONObject jObject = baisonApiService.deitvip(data, wInterfaceout);
									if(jObject != null) {
										String status = jObject.getString("status");
										if("1".equals(status)) {
											vip.setDepartmentid(departmentid);
											Vip newvip = new Vip();
											newvip.setVipid(vip.getVipid());
											newvip.setDepartmentid(departmentid);
											vipMapper.updateByPrimaryKeySelective(newvip);
										}
									}
								}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())) {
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
							}else {
								vip.setDepartmentid(departmentid);
								Vip newvip = new Vip();
								newvip.setVipid(vip.getVipid());
								newvip.setDepartmentid(departmentid);
								vipMapper.updateByPrimaryKeySelective(newvip);
							}
						}
					}
					vip = defaultGuide(vip);
				}

				JSONObject jsonObject = wechatService.membercardinfo(cardid, membercardcode);
				try {
					JSONArray jsonArray = jsonObject.getJSONObject("user_info").getJSONArray("common_field_list");
					for(int i =0;i<jsonArray.size();i++) {
						JSONObject jObject = (JSONObject) jsonArray.get(i);
						if("USER_FORM_INFO_FLAG_MOBILE".equals(jObject.getString("name").toString())) {
							String mobilephone = jObject.getString("value").toString();
							if(mobilephone != null&&!"".equals(mobilephone)) {
								if(!mobilephone.equals(vip.getMobilephone())) {
									WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample() ;
									wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
									List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
									if(interfaceouts.size()>0) {
										WInterfaceout wInterfaceout = new WInterfaceout();
										for(int j = 0;j<interfaceouts.size();j++) {
											if("VIP".equals(interfaceouts.get(j).getSubsystem())) {
												wInterfaceout = interfaceouts.get(j);
											}
											if("REGENT".equals(interfaceouts.get(j).getSubsystem())) {
												wInterfaceout = interfaceouts.get(j);
											}
											if("Zhx".equals(interfaceouts.get(j).getSubsystem())) {
												wInterfaceout = interfaceouts.get(j);
											}
										}
										if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())) {
											String dataString = "{\"customer_id\":\""+vip.getCustomerId()+"\",\"customer_tel\":\""+mobilephone+"\"}";
											JSONObject jsonObject2 = baisonApiService.deitvip(dataString, wInterfaceout);
											if(jsonObject2!=null) {
												String status = jsonObject2.getString("status");
												if("1".equals(status)) {
													vip.setMobilephone2(vip.getMobilephone());
													vip.setMobilephone(mobilephone);
													vipMapper.updateByPrimaryKeySelective(vip);
												}
											}
										}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())) {
											vip.setMobilephone2(vip.getMobilephone());
											vip.setMobilephone(mobilephone);
											vipMapper.updateByPrimaryKeySelective(vip);
											if("F100".equals(wInterfaceout.getVersion())) {
												iZhxF100ApiService.updateVipInfo(wInterfaceout, vip);
											}else {
												iZhxApiService.updateVipInfo(wInterfaceout, vip);
											}
										}
									}else {
										vip.setMobilephone2(vip.getMobilephone());
										vip.setMobilephone(mobilephone);
										vipMapper.updateByPrimaryKeySelective(vip);
									}
								}
							}
						}
					}
				}catch(Exception e) {

				}
			}else {
				JSONObject jb = wechatService.membershipactivate(cardid, membercardcode, membercardcode,0,0) ;

				if(0 == jb.getInt("errcode")) {
					WVisitorsExample wVisitorsExample = new WVisitorsExample() ;
					wVisitorsExample.createCriteria().andWxidEqualTo(openid).andCardcodeEqualTo(membercardcode).andCardidEqualTo(cardid);
					wVisitorsExample.setOrderByClause(" VisitorDate DESC");
					List<WVisitors> vList = wVisitorsMapper.selectByExample(wVisitorsExample);
					if(vList.size() > 0) {
						WVisitors wVisitors = vList.get(0);
						wVisitors.setActivateflag(true);
						wVisitors.setVisitordate(new Date());
						wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
					}
				}

				JSONObject jsonObject = wechatService.membercardinfo(cardid, membercardcode);
				try {
					String mobilephone = "";
					JSONArray jsonArray = jsonObject.getJSONObject("user_info").getJSONArray("common_field_list");
					for(int i =0;i<jsonArray.size();i++) {
						JSONObject jObject = (JSONObject) jsonArray.get(i);
						if("USER_FORM_INFO_FLAG_MOBILE".equals(jObject.getString("name").toString())) {
							mobilephone = jObject.getString("value").toString();
						}
					}
					if(mobilephone != null && !"".equals(mobilephone)) {
						VipExample vipExample = new VipExample() ;
						vipExample.createCriteria().andMobilephoneEqualTo(mobilephone).andStopflagEqualTo(false);
						vipExample.setOrderByClause(" DefaultLoginFlag DESC");
						List<Vip> vipslist = vipMapper.selectByExample(vipExample);
						if(vipslist.size() > 0) {
							Vip vip = vipslist.get(0);
							vip.setWxid(openid);
							vip.setWeixincode(membercardcode);
							vipMapper.updateByPrimaryKeySelective(vip);
							if(guideshareid != null && !"".equals(guideshareid)) {
								if(vip.getBelongguide() == null||vip.getBelongguide().equals("")) {
									vip.setBelongguide(guideshareid);
									Vip vip2 = new Vip();
									vip2.setVipid(vip.getVipid());
									vip2.setBelongguide(guideshareid);
									vip.setBelongguide(guideshareid);
									vipMapper.updateByPrimaryKeySelective(vip2);
								}
								WGuide wGuide = new WGuide();

								wGuide.setVipid(vip.getVipid());
								wGuide.setEmployeeid(guideshareid);
								wGuide.setCreated(new Date());
								iwGuideService.sharevipdel(vip.getVipid(), guideshareid);
								iwGuideService.insertSelective(wGuide);
							}

							if(departmentid != null && !"".equals(departmentid)) {
								if(vip.getDepartmentid() != null&&!"".equals(vip.getDepartmentid())) {
									WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
									String tpdepartmentid = "";
									if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
										tpdepartmentid = wConfig.getItemvalue();
									}
									if(!"".equals(tpdepartmentid)&&tpdepartmentid.equals(vip.getDepartmentid())) {
										WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample() ;
										wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
										List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
										if(interfaceoutslist.size()>0) {
											WInterfaceout wInterfaceout = new WInterfaceout();
											for(int i = 0;i<interfaceoutslist.size();i++) {
												if("VIP".equals(interfaceoutslist.get(i).getSubsystem())) {
													wInterfaceout = interfaceoutslist.get(i);
												}
												if("REGENT".equals(interfaceoutslist.get(i).getSubsystem())) {
													wInterfaceout = interfaceoutslist.get(i);
												}
												if("Zhx".equals(interfaceoutslist.get(i).getSubsystem())) {
													wInterfaceout = interfaceoutslist.get(i);
												}
											}
											if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())) {
												Department department = iDepartmentService.selectByPrimaryKey(departmentid);
												String data = "{\"customer_id\":\""+vip.getCustomerId()+"\",\"shop_code\":\""+department.getCode()+"\"}";
												JSONObject jObject = baisonApiService.deitvip(data, wInterfaceout);
												if(jObject != null) {
													String status = jObject.getString("status");
													if("1".equals(status)) {
														vip.setDepartmentid(departmentid);
														Vip newvip = new Vip();
														newvip.setVipid(vip.getVipid());
														newvip.setDepartmentid(departmentid);
														vipMapper.updateByPrimaryKeySelective(newvip);
													}
												}
											}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())) {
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
										}else {
											vip.setDepartmentid(departmentid);
											Vip newvip = new Vip();
											newvip.setVipid(vip.getVipid());
											newvip.setDepartmentid(departmentid);
											vipMapper.updateByPrimaryKeySelective(newvip);
										}
									}
								}else {
									WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample() ;
									wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
									List<WInterfaceout> interfaceoutslist = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
									if(interfaceoutslist.size()>0) {
										WInterfaceout wInterfaceout = new WInterfaceout();
										for(int i = 0;i<interfaceoutslist.size();i++) {
											if("VIP".equals(interfaceoutslist.get(i).getSubsystem())) {
												wInterfaceout = interfaceoutslist.get(i);
											}
											if("REGENT".equals(interfaceoutslist.get(i).getSubsystem())) {
												wInterfaceout = interfaceoutslist.get(i);
											}
											if("Zhx".equals(interfaceoutslist.get(i).getSubsystem())) {
												wInterfaceout = interfaceoutslist.get(i);
											}
										}
										if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())) {
											Department department = iDepartmentService.selectByPrimaryKey(departmentid);
											String data = "{\"customer_id\":\""+vip.getCustomerId()+"\",\"shop_code\":\""+department.getCode()+"\"}";
											JSONObject jObject = baisonApiService.deitvip(data, wInterfaceout);
											if(jObject != null) {
												String status = jObject.getString("status");
												if("1".equals(status)) {
													vip.setDepartmentid(departmentid);
													Vip newvip = new Vip();
													newvip.setVipid(vip.getVipid());
													newvip.setDepartmentid(departmentid);
													vipMapper.updateByPrimaryKeySelective(newvip);
												}
											}
										}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem())) {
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
									}else {
										vip.setDepartmentid(departmentid);
										Vip newvip = new Vip();
										newvip.setVipid(vip.getVipid());
										newvip.setDepartmentid(departmentid);
										vipMapper.updateByPrimaryKeySelective(newvip);
									}
								}
							}

							vip = defaultGuide(vip);
						}else {
							String RecommenderCode = "";
							WVisitorsExample example2 = new WVisitorsExample();
							example2.createCriteria().andWxidEqualTo(openid).andRecommenderidIsNotNull().andRecommenderidNotEqualTo("");
							example2.setOrderByClause(" VisitorDate DESC");
							List<WVisitors> vList2 = wVisitorsMapper.selectByExample(example2);
							if(vList2.size() > 0) {
								RecommenderCode = vList2.get(0).getRecommenderid();
							}
							if(RecommenderCode != null && !RecommenderCode.equals("")) {
								Vip revVip = vipMapper.selectByPrimaryKey(RecommenderCode);
								if(departmentid==null||"".equals(departmentid)) {
									WConfigExample wConfigExample = new WConfigExample();
									wConfigExample.createCriteria().andKindEqualTo("57");
									List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);
									if(wConfigs!=null&&wConfigs.size()>0&&wConfigs.get(0).getItemvalue().equals("1")) {
										if(revVip!=null&&revVip.getDepartmentid()!=null&&!revVip.getDepartmentid().equals("")) {
											departmentid = revVip.getDepartmentid();
										}
									}
								}
								if(revVip!=null&&revVip.getCode()!=null&&!revVip.getCode().equals("")) {
									RecommenderCode = revVip.getCode();
								}
							}

							WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
							wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("VIP");
							List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
							if(interfaceouts.size()>0) {
								WInterfaceout interfaceout = interfaceouts.get(0);
								JSONObject jObject = baisonApiService.VIPbytel(mobilephone,interfaceout);
								if(jObject!=null) {
									String status = jObject.getString("status");
									if("1".equals(status)) {
										// the member already exists in the external VIP system: copy its data
										String wxname = jsonObject.getString("nickname");
										String vipcode = myBatisUtil.wx_registerVIPByWeiXin(mobilephone, openid,"", "", "", wxname, "", "", 0, 6);
										VipExample vExample = new VipExample();
										vExample.createCriteria().andCodeEqualTo(vipcode);
										Vip vip = vipMapper.selectByExample(vExample).get(0);

										String vip_code = jObject.getJSONObject("data").getJSONObject("vip").getString("vip_code");

										String customer_code = jObject.getJSONObject("data").getJSONObject("customer").getString("customer_code");
										String customer_id = jObject.getJSONObject("data").getJSONObject("customer").getString("customer_id");
										String shop_code = jObject.getJSONObject("data").getJSONObject("customer").getString("shop_code");

										String nickname = jObject.getJSONObject("data").getJSONObject("customer").getString("nickname");
										String customer_name = jObject.getJSONObject("data").getJSONObject("customer").getString("customer_name");
										String email = jObject.getJSONObject("data").getJSONObject("customer").getString("email");
										String tel = jObject.getJSONObject("data").getJSONObject("vip").getString("tel");

										String province = jObject.getJSONObject("data").getJSONObject("customer").getString("province");
										String city = jObject.getJSONObject("data").getJSONObject("customer").getString("city");
										String district = jObject.getJSONObject("data").getJSONObject("customer").getString("district");
										String birthday = jObject.getJSONObject("data").getJSONObject("customer").getString("birthday");

										String address = jObject.getJSONObject("data").getJSONObject("customer").getString("address");

										vip.setCustomerId(Integer.valueOf(customer_id));
										vip.setCode(vip_code);
										vip.setVipno(customer_code);
										vip.setWeixincode(membercardcode);
										if(!"".equals(shop_code)) {
											DepartmentExample departmentExample = new DepartmentExample();
											departmentExample.createCriteria().andCodeEqualTo(shop_code);
											List<Department> departments = departmentMapper.selectByExample(departmentExample);
											if(departments.size()>0) {
												vip.setDepartmentid(departments.get(0).getDepartmentid());
											}
										}

										if(vip.getLinenickname()==null||"".equals(vip.getLinenickname())) {
											if(nickname!=null&&!"".equals(nickname)) {
												nickname = UnicodeUtil.decodeUnicode(nickname);
												vip.setLinenickname(nickname);
											}else {
												if(customer_name!=null&&!"".equals(customer_name)) {
													customer_name = UnicodeUtil.decodeUnicode(customer_name);
													vip.setLinenickname(customer_name);
												}
											}
										}
										if(vip.getVip()==null||"".equals(vip.getVip())) {
											if(nickname!=null&&!"".equals(nickname)) {
												nickname = UnicodeUtil.decodeUnicode(nickname);
												vip.setVip(nickname);
											}else {
												if(customer_name!=null&&!"".equals(customer_name)) {
													customer_name = UnicodeUtil.decodeUnicode(customer_name);
													vip.setVip(customer_name);
												}
											}
										}
										if(vip.getEmail()==null||"".equals(vip.getEmail())) {
											vip.setEmail(email);
										}
										if(vip.getTel()==null||"".equals(vip.getTel())) {
											vip.setTel(tel);
										}
										if(vip.getProvince() == null||"".equals(vip.getProvince())) {
											if(province!=null&&!"".equals(province)) {
												TpAreas tpAreas = tpAreasMapper.selectByPrimaryKey(Long.valueOf(province));
												if(tpAreas != null) {
													vip.setProvince(tpAreas.getName() );
												}
											}
										}
										if(vip.getCity() == null||"".equals(vip.getCity())) {
											if(city!=null&&!"".equals(city)) {
												TpAreas tpAreas = tpAreasMapper.selectByPrimaryKey(Long.valueOf(city));
												if(tpAreas != null) {
													vip.setCity(tpAreas.getName() );
												}
											}
										}
										if(vip.getCounty() == null||"".equals(vip.getCounty())) {
											if(district!=null&&!"".equals(district)) {
												TpAreas tpAreas = tpAreasMapper.selectByPrimaryKey(Long.valueOf(district));
												if(tpAreas != null) {
													vip.setCounty(tpAreas.getName() );
												}
											}
										}
										if(vip.getAddress() == null||"".equals(vip.getAddress())) {
											if(address!=null&&!"".equals(address)) {
												address = UnicodeUtil.decodeUnicode(address);
												vip.setAddress(address);
											}
										}
										if(vip.getBirthday() == null) {
											if(birthday!=null&&!"".equals(birthday)) {
												SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
												Date date = null;
												try {
													date = sdf.parse(birthday);
												} catch (ParseException e) {
												}
												if(date!=null) {
													vip.setBirthday(date);
												}
											}
										}

										vipMapper.updateByPrimaryKeySelective(vip);
										wechatService.membershipactivate(cardid, vip_code, membercardcode,0,0) ;

										if(guideshareid != null && !"".equals(guideshareid)) {
											if(vip.getBelongguide() == null||vip.getBelongguide().equals("")) {
												vip.setBelongguide(guideshareid);
												Vip vip2 = new Vip();
												vip2.setVipid(vip.getVipid());
												vip2.setBelongguide(guideshareid);
												vip.setBelongguide(guideshareid);
												vipMapper.updateByPrimaryKeySelective(vip2);
											}
											WGuide wGuide = new WGuide();

											wGuide.setVipid(vip.getVipid());
											wGuide.setEmployeeid(guideshareid);
											wGuide.setCreated(new Date());
											iwGuideService.sharevipdel(vip.getVipid(), guideshareid);
											iwGuideService.insertSelective(wGuide);
										}
										vip = defaultGuide(vip);

									}else {
										// unknown to the external VIP system: register locally and there
										String wxname = jsonObject.getString("nickname");
										String vipcode = myBatisUtil.wx_registerVIPByWeiXin(mobilephone, openid,"", "", RecommenderCode, wxname, "", departmentid, 0, 6);
										VipExample vExample = new VipExample();
										vExample.createCriteria().andCodeEqualTo(vipcode);
										Vip vip = vipMapper.selectByExample(vExample).get(0);
										vip.setWeixincode(membercardcode);

										Department department = departmentMapper.selectByPrimaryKey(vip.getDepartmentid());
										String pwd = MD5Util.sign("888888", "", "UTF-8");
										JSONObject jObject2 = baisonApiService.AddVip(vipcode,mobilephone,wxname,department.getCode(),pwd,interfaceout);

										try {
											if(jObject2!=null) {
												String status2 = jObject2.getString("status");
												if("1".equals(status2)) {

													jObject2 = baisonApiService.VIPbytel(mobilephone,interfaceout);
													if(jObject2!=null) {
														String status1 = jObject2.getString("status");
														if("1".equals(status1)) {

															String customer_id = jObject2.getJSONObject("data").getJSONObject("customer").getString("customer_id");
															String customer_code = jObject2.getJSONObject("data").getJSONObject("customer").getString("customer_code");
															String vip_code = jObject2.getJSONObject("data").getJSONObject("vip").getString("vip_code");

															vip.setCustomerId(Integer.valueOf(customer_id));
															vip.setVipno(customer_code);
															vip.setCode(vip_code);
															vipMapper.updateByPrimaryKeySelective(vip);

															wechatService.membershipactivate(cardid,vip_code, membercardcode,0,0) ;

														}else {
															vipMapper.deleteByPrimaryKey(vip.getVipid());
															vip = null;
															SysLog sysLog = new SysLog();
															sysLog.setMemo("百胜接口手机号查询会员失败1(卡劵)："+jsonObject.toString());
															sysLog.setModelname("");
															sysLog.setTime(new Date());
															sysLogMapper.insertSelective(sysLog);
														}
													}else {
														vipMapper.deleteByPrimaryKey(vip.getVipid());
														vip = null;
														SysLog sysLog = new SysLog();
														sysLog.setMemo("百胜接口手机号查询会员失败2(卡劵)："+"");
														sysLog.setModelname("");
														sysLog.setTime(new Date());
														sysLogMapper.insertSelective(sysLog);
													}
												}else {
													vipMapper.deleteByPrimaryKey(vip.getVipid());
													vip = null;
													SysLog sysLog = new SysLog();
													sysLog.setMemo("百胜接口新增会员失败1(卡劵)："+jsonObject.toString());
													sysLog.setModelname("");
													sysLog.setTime(new Date());
													sysLogMapper.insertSelective(sysLog);
												}
											}else {
												vipMapper.deleteByPrimaryKey(vip.getVipid());
												vip = null;
												SysLog sysLog = new SysLog();
												sysLog.setMemo("百胜接口新增会员失败2(卡劵)："+"");
												sysLog.setModelname("");
												sysLog.setTime(new Date());
												sysLogMapper.insertSelective(sysLog);
											}
										}catch(Exception exec) {
											exec.printStackTrace();
											vipMapper.deleteByPrimaryKey(vip.getVipid());
											vip = null;
											SysLog sysLog = new SysLog();
											sysLog.setMemo("百胜接口新增会员失败3(卡劵)："+"");
											sysLog.setModelname("");
											sysLog.setTime(new Date());
											sysLogMapper.insertSelective(sysLog);
										}

										if(vip!=null) {
											if(guideshareid != null && !"".equals(guideshareid)) {
												if(vip.getBelongguide() == null||vip.getBelongguide().equals("")) {
													vip.setBelongguide(guideshareid);
													Vip vip2 = new Vip();
													vip2.setVipid(vip.getVipid());
													vip2.setBelongguide(guideshareid);
													vip.setBelongguide(guideshareid);
													vipMapper.updateByPrimaryKeySelective(vip2);
												}
												WGuide wGuide = new WGuide();

												wGuide.setVipid(vip.getVipid());
												wGuide.setEmployeeid(guideshareid);
												wGuide.setCreated(new Date());
												iwGuideService.sharevipdel(vip.getVipid(), guideshareid);
												iwGuideService.insertSelective(wGuide);
											}
											List<Short> idlist = new ArrayList<Short>();
											idlist.add(Short.valueOf("46"));
											idlist.add(Short.valueOf("47"));
											idlist.add(Short.valueOf("97"));

											idlist.add(Short.valueOf("196"));
											idlist.add(Short.valueOf("197"));
											idlist.add(Short.valueOf("198"));
											idlist.add(Short.valueOf("199"));
											idlist.add(Short.valueOf("200"));

											idlist.add(Short.valueOf("206"));
											idlist.add(Short.valueOf("207"));
											idlist.add(Short.valueOf("208"));

											WConfigExample wConfigExample = new WConfigExample();
											wConfigExample.createCriteria().andConfigidIn(idlist);
											wConfigExample.setOrderByClause("ConfigID asc");
											List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);
											List<WConfig> pointList = new ArrayList<WConfig>();
											List<WConfig> amountList = new ArrayList<WConfig>();
											JSONObject jsonObject1 = new JSONObject();
											JSONObject jsonObject2 = new JSONObject();
											JSONObject jsonObject3 = new JSONObject();
											String givepoint = "0";
											String giveamt = "0";
											String givecoupon = "0";
											for(int i = 0;i<wConfigs.size();i++) {
												if(wConfigs.get(i).getConfigid().intValue() == 47) {
													amountList.add( wConfigs.get(i));
												}
												if(wConfigs.get(i).getConfigid().intValue() == 97) {
													pointList.add(wConfigs.get(i));
												}
												if(wConfigs.get(i).getConfigid().intValue() == 46) {
													jsonObject1.put("TicketID", wConfigs.get(i).getItemvalue()== null ? "" : wConfigs.get(i).getItemvalue().trim());
												}
												if(wConfigs.get(i).getConfigid().intValue() == 196) {
													jsonObject2.put("TicketID", wConfigs.get(i).getItemvalue()== null ? "" : wConfigs.get(i).getItemvalue().trim());
												}
												if(wConfigs.get(i).getConfigid().intValue() == 197) {
													jsonObject3.put("TicketID", wConfigs.get(i).getItemvalue()== null ? "" : wConfigs.get(i).getItemvalue().trim());
												}

												if(wConfigs.get(i).getConfigid().intValue() == 198) {
													jsonObject1.put("Quantity", wConfigs.get(i).getItemvalue()== null ? "" : wConfigs.get(i).getItemvalue().trim());
												}
												if(wConfigs.get(i).getConfigid().intValue() == 199) {
													jsonObject2.put("Quantity", wConfigs.get(i).getItemvalue()== null ? "" : wConfigs.get(i).getItemvalue().trim());
												}
												if(wConfigs.get(i).getConfigid().intValue() == 200) {
													jsonObject3.put("Quantity", wConfigs.get(i).getItemvalue()== null ? "" : wConfigs.get(i).getItemvalue().trim());
												}
												if(wConfigs.get(i).getConfigid().intValue() == 206) {
													givepoint = wConfigs.get(i).getItemvalue()== null ? "0" : wConfigs.get(i).getItemvalue().trim();
												}
												if(wConfigs.get(i).getConfigid().intValue() == 207) {
													giveamt = wConfigs.get(i).getItemvalue()== null ? "0" : wConfigs.get(i).getItemvalue().trim();
												}
												if(wConfigs.get(i).getConfigid().intValue() == 208) {
													givecoupon = wConfigs.get(i).getItemvalue()== null ? "0" : wConfigs.get(i).getItemvalue().trim();
												}
											}

											JSONArray couponjsonArray = new JSONArray();
											couponjsonArray.add(jsonObject1);
											couponjsonArray.add(jsonObject2);
											couponjsonArray.add(jsonObject3);

											if((pointList!=null&&pointList.size()>0)||(amountList!=null&&amountList.size()>0)||(couponjsonArray!=null&&couponjsonArray.size()>0)) {

												String jf = "";
												try {
													if(givepoint!=null&!"".equals(givepoint.trim())&&"1".equals(givepoint.trim())) {
														if(pointList!=null&&pointList.size()>0) {
															if(pointList.get(0).getItemvalue()!=null&&!"".equals(pointList.get(0).getItemvalue())&&Integer.valueOf(pointList.get(0).getItemvalue().replace(" ", "")) >0) {
																baisonApiService.givepoint("注册", vip.getVipno(), "", pointList.get(0).getItemvalue().replace(" ", ""), interfaceout);
																jf = pointList.get(0).getItemvalue()+"积分、";
															}
														}
													}
												}catch(Exception e) {}

												String coupon = "";
												try {
													if(givecoupon!=null&!"".equals(givecoupon.trim())&&"1".equals(givecoupon.trim())) {
														if(couponjsonArray!=null&&couponjsonArray.size()>0) {
															WInterfaceoutExample wInterfaceoutExample2 = new WInterfaceoutExample();
															wInterfaceoutExample2.createCriteria().andActiveEqualTo((byte) 1);
															List<WInterfaceout> interfaceouts2 = wInterfaceoutMapper.selectByExample(wInterfaceoutExample2);
															for(int ii = 0;ii<couponjsonArray.size();ii++) {
																JSONObject jObject3 = (JSONObject) couponjsonArray.toArray()[ii];
																if(jObject3!=null) {
																	String ticketid = jObject3.get("TicketID").toString();
																	String quantity = jObject3.get("Quantity").toString();
																	if(ticketid!=null&&!"".equals(ticketid)&&quantity!=null&&!"".equals(quantity)) {
																		WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
																		if(wTicket.getPringting()>wTicket.getSendout()) {
																			Date now = new Date();
																			if(now.getTime()<=wTicket.getEndtime().getTime()) {
																				for(int iii = 0;iii<Integer.valueOf(quantity);iii++) {
																					JSONObject jObject4 = baisonApiService.sendcoupon(vip.getVipno(),wTicket.getTicketno(),interfaceout);
																					if(jObject4!=null) {
																						String status2= jObject4.getString("status");
																						if("1".equals(status2)) {
																							String ticketno = iwVipTicketService.getVipTicket(wTicket, vip);
																							if(interfaceouts2.size()>0) {
																								WInterfaceout interfaceout2 = new WInterfaceout();
																								for(int i = 0;i<interfaceouts2.size();i++) {
																									if("VIP".equals(interfaceouts2.get(i).getSubsystem())) {
																										interfaceout2 = interfaceouts2.get(i);
																									}
																									if("REGENT".equals(interfaceouts2.get(i).getSubsystem())) {
																										interfaceout2 = interfaceouts2.get(i);
																									}
																									if("Zhx".equals(interfaceouts2.get(i).getSubsystem())) {
																										interfaceout2 = interfaceouts2.get(i);
																									}
																								}
																								if("REGENT".equals(interfaceout2.getSubsystem())) {
																									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																									String enddate = sdf.format(wTicket.getEndtime());
																									String CustLst = "";
																									if(wTicket.getUseshop()==1) {
																										CustLst = "全部";
																									}else {
																										WTicketdeptExample wTicketdeptExample= new WTicketdeptExample();
																										wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
																										List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
																										for(int i = 0;i<wTicketdeptslist.size();i++) {
																											Department department2 = iDepartmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
																											if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																												CustLst += ","+department2.getCode();
																											}
																										}
																										if(CustLst!=null&&!"".equals(CustLst)) {
																											CustLst = CustLst.substring(1, CustLst.length());
																										}
																									}
																									String SendCust = "";

																									WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
																									if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
																										Department department2 = iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());

																										if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																											SendCust = department2.getCode();
																										}
																									}

																									sendRegentCoupon(vip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");

																								}else if("Zhx".equals(interfaceout2.getSubsystem())) {

																								}

																							}

																						}
																					}
																				}
																				coupon = coupon+String.valueOf(wTicket.getParvalue())+"元优惠券"+quantity+"张、";

																			}
																		}
																	}
																}
															}
														}
													}
												}catch(Exception e) {}

												String cz = "";
												try {
													if(giveamt!=null&!"".equals(giveamt.trim())&&"1".equals(giveamt.trim())) {
														if(amountList!=null&&amountList.size()>0) {
															if(amountList.get(0).getItemvalue()!=null&&!"".equals(amountList.get(0).getItemvalue())&&Integer.valueOf(amountList.get(0).getItemvalue().replace(" ", "")) >0) {
																baisonApiService.changemoney(vip.getCode(), amountList.get(0).getItemvalue().replace(" ", ""), interfaceout);
																cz = amountList.get(0).getItemvalue()+"元储值、";
															}
														}
													}
												}catch(Exception e) {}
												try {
													if(vip.getWxid()!=null&&!"".equals(vip.getWxid())) {

														String memo = coupon+jf+cz;
														if(!"".equals(memo)) {
															memo = "，系统已奖励您"+memo.substring(0, memo.length()-1);
														}
														if(memo.length()>0) {
															wechatService.registerTemplate(vip.getWxid(),vip.getVip(),vip.getMobilephone(),memo);
														}

													}
												}catch(Exception e) {}

											}

											if(RecommenderCode!=null&&!"".equals(RecommenderCode)) {
												VipExample example3 = new VipExample();
												example3.createCriteria().andCodeEqualTo(RecommenderCode);
												List<Vip> viplists = vipMapper.selectByExample(example3);
												if(viplists.size() > 0) {
													Vip reVip = viplists.get(0);
													if(reVip!=null) {

														List<Short> lShorts = new ArrayList<Short>();
														lShorts.add(Short.valueOf("93"));
														lShorts.add(Short.valueOf("94"));
														lShorts.add(Short.valueOf("95"));

														lShorts.add(Short.valueOf("209"));
														lShorts.add(Short.valueOf("210"));
														lShorts.add(Short.valueOf("211"));

														WConfigExample wExample = new WConfigExample();
														wExample.createCriteria().andConfigidIn(lShorts);
														wExample.setOrderByClause("ConfigID asc");
														List<WConfig> wList = iwConfigService.selectByExample(wExample);

														String repoint = "0";
														String reamt = "0";
														String recoupon = "0";

														String regivepoint = "0";
														String regiveamt = "0";
														String regivecoupon = "0";

														for(int i = 0;i<wList.size();i++) {
															if(wList.get(i).getConfigid()==93) {
																repoint = wList.get(i).getItemvalue()== null ? "0" : wList.get(i).getItemvalue().trim();
															}
															if(wList.get(i).getConfigid()==94) {
																recoupon = wList.get(i).getItemvalue()== null ? "0" : wList.get(i).getItemvalue().trim();
															}
															if(wList.get(i).getConfigid()==95) {
																reamt = wList.get(i).getItemvalue()== null ? "0" : wList.get(i).getItemvalue().trim();
															}
															if(wList.get(i).getConfigid()==209) {
																regivepoint = wList.get(i).getItemvalue()== null ? "0" : wList.get(i).getItemvalue().trim();
															}
															if(wList.get(i).getConfigid()==210) {
																regiveamt = wList.get(i).getItemvalue()== null ? "0" : wList.get(i).getItemvalue().trim();
															}
															if(wList.get(i).getConfigid()==211) {
																regivecoupon = wList.get(i).getItemvalue()== null ? "0" : wList.get(i).getItemvalue().trim();
															}
														}

														String jf = "";
														try {
															if(regivepoint!=null&!"".equals(regivepoint.trim())&&"1".equals(regivepoint.trim())) {
																if(repoint!=null&&!"".equals(repoint)&&Integer.valueOf(repoint.replace(" ", "")) >0) {
																	JSONObject jObject3 = baisonApiService.givepoint("推荐", reVip.getVipno(), "", repoint.replace(" ", ""), interfaceout);
																	if(jObject3!=null) {
																		String status2= jObject3.getString("status");
																		if("1".equals(status2)) {
																			jf = repoint+"积分、";
																		}
																	}
																}
															}
														}catch(Exception e) {}

														String coupon = "";
														try {
															if(regivecoupon!=null&!"".equals(regivecoupon.trim())&&"1".equals(regivecoupon.trim())) {
																if(recoupon!=null&&!"".equals(recoupon)) {
																	String ticketid =recoupon;
																	WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
																	if(wTicket.getPringting()>wTicket.getSendout()) {
																		Date now = new Date();
																		if(now.getTime()<=wTicket.getEndtime().getTime()) {
																			JSONObject jObject3 = baisonApiService.sendcoupon(reVip.getVipno(),wTicket.getTicketno(),interfaceout);
																			if(jObject3!=null) {
																				String status2= jObject3.getString("status");
																				if("1".equals(status2)) {
																					String ticketno = iwVipTicketService.getVipTicket(wTicket, reVip);
																					WInterfaceoutExample wInterfaceoutExample2 = new WInterfaceoutExample();
																					wInterfaceoutExample2.createCriteria().andActiveEqualTo((byte) 1);
																					List<WInterfaceout> interfaceouts2 = wInterfaceoutMapper.selectByExample(wInterfaceoutExample2);
																					if(interfaceouts2.size()>0) {
																						WInterfaceout interfaceout2 = new WInterfaceout();
																						for(int i = 0;i<interfaceouts2.size();i++) {
																							if("VIP".equals(interfaceouts2.get(i).getSubsystem())) {
																								interfaceout2 = interfaceouts2.get(i);
																							}
																							if("REGENT".equals(interfaceouts2.get(i).getSubsystem())) {
																								interfaceout2 = interfaceouts2.get(i);
																							}
																							if("Zhx".equals(interfaceouts2.get(i).getSubsystem())) {
																								interfaceout2 = interfaceouts2.get(i);
																							}
																						}
																						if("REGENT".equals(interfaceout2.getSubsystem())) {
																							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																							String enddate = sdf.format(wTicket.getEndtime());
																							String CustLst = "";
																							if(wTicket.getUseshop()==1) {
																								CustLst = "全部";
																							}else {
																								WTicketdeptExample wTicketdeptExample= new WTicketdeptExample();
																								wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
																								List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
																								for(int i = 0;i<wTicketdeptslist.size();i++) {
																									Department department2 = iDepartmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
																									if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																										CustLst += ","+department2.getCode();
																									}
																								}
																								if(CustLst!=null&&!"".equals(CustLst)) {
																									CustLst = CustLst.substring(1, CustLst.length());
																								}
																							}
																							String SendCust = "";

																							WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
																							if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
																								Department department2 = iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());

																								if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																									SendCust = department2.getCode();
																								}
																							}

																							sendRegentCoupon(reVip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");
																						}
																					}
																					coupon = String.valueOf(wTicket.getParvalue())+"元优惠券、";
																				}
																			}
																		}
																	}
																}
															}
														}catch(Exception e) {}

														String cz = "";
														try {
															if(regiveamt!=null&!"".equals(regiveamt.trim())&&"1".equals(regiveamt.trim())) {
																if(reamt!=null&&!"".equals(reamt)&&Integer.valueOf(reamt.replace(" ", "")) >0) {
																	JSONObject jObject3 = baisonApiService.changemoney(reVip.getCode(),reamt.replace(" ", ""),interfaceout);
																	if(jObject3!=null) {
																		String status2 = jObject3.getString("code");
																		if("A00006".equals(status2)) {
																			cz = reamt+"元储值、";
																		}
																	}
																}
															}
														}catch(Exception e) {}
														try {
															if(reVip.getWxid()!=null&&!"".equals(reVip.getWxid())) {

																String memo = coupon+jf+cz;
																if(!"".equals(memo)) {
																	memo = "，恭喜您获得"+memo.substring(0, memo.length()-1)+"奖励";
																}
																if(memo.length()>0) {
																	SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																	String now = time.format(new Date());
																	wechatService.invitedTemplate(reVip.getWxid(), reVip.getVip(), vip.getVip(), vip.getMobilephone(), now, memo);
																}

															}
														}catch(Exception e) {}
													}
												}
											}
											try {
												if(openid!=null&&!"".equals(openid)) {
													WVisitorsExample visitorsExample = new WVisitorsExample();
													visitorsExample.createCriteria().andWxidEqualTo(openid).andPointsIsNotNull();
													List<WVisitors> visitorlist = wVisitorsMapper.selectByExample(visitorsExample);
													if(visitorlist.size()>0) {
														WVisitors wVisitors = visitorlist.get(0);
														if(wVisitors.getPoints()>0) {
															JSONObject jObject3 = baisonApiService.givepoint("系统升级前累计积分", vip.getVipno(), "", wVisitors.getPoints().toString(), interfaceout);
															if(jObject3!=null) {
																String status3 = jObject3.getString("status");
																if("1".equals(status3)) {
																	wVisitors.setPoints(0);
																	wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
																}
															}
														}
													}
												}
											}catch(Exception eee) {
												eee.printStackTrace();
												SysLog sysLog = new SysLog();
												sysLog.setMemo("W_Visitors表赠送积分异常："+eee.getMessage());
												sysLog.setModelname("");
												sysLog.setTime(new Date());
												sysLogMapper.insertSelective(sysLog);
											}
										}
										vip = defaultGuide(vip);
									}
								}else {
									String wxname = jsonObject.getString("nickname");
									String vipcode = myBatisUtil.wx_registerVIPByWeiXin(mobilephone, openid,"", "", RecommenderCode, wxname, "", departmentid, 0, 6);
									VipExample vExample = new VipExample();
									vExample.createCriteria().andCodeEqualTo(vipcode);
									Vip vip = vipMapper.selectByExample(vExample).get(0);
									vip.setWeixincode(membercardcode);

									Department department = departmentMapper.selectByPrimaryKey(vip.getDepartmentid());
									String pwd = MD5Util.sign("888888", "", "UTF-8");
									JSONObject jObject2 = baisonApiService.AddVip(vipcode,mobilephone,wxname,department.getCode(),pwd,interfaceout);

									try {
										if(jObject2!=null) {
											String status2 = jObject2.getString("status");
											if("1".equals(status2)) {

												jObject2 = baisonApiService.VIPbytel(mobilephone,interfaceout);
												if(jObject2!=null) {
													String status1 = jObject2.getString("status");
													if("1".equals(status1)) {

														String customer_id = jObject2.getJSONObject("data").getJSONObject("customer").getString("customer_id");
														String customer_code = jObject2.getJSONObject("data").getJSONObject("customer").getString("customer_code");
														String vip_code = jObject2.getJSONObject("data").getJSONObject("vip").getString("vip_code");

														vip.setCustomerId(Integer.valueOf(customer_id));
														vip.setVipno(customer_code);
														vip.setCode(vip_code);
														vipMapper.updateByPrimaryKeySelective(vip);
														wechatService.membershipactivate(cardid, vip_code, membercardcode,0,0) ;

														if(guideshareid != null && !"".equals(guideshareid)) {
															if(vip.getBelongguide() == null||vip.getBelongguide().equals("")) {
																vip.setBelongguide(guideshareid);
																Vip vip2 = new Vip();
																vip2.setVipid(vip.getVipid());
																vip2.setBelongguide(guideshareid);
																vip.setBelongguide(guideshareid);
																vipMapper.updateByPrimaryKeySelective(vip2);
															}
															WGuide wGuide = new WGuide();

															wGuide.setVipid(vip.getVipid());
															wGuide.setEmployeeid(guideshareid);
															wGuide.setCreated(new Date());
															iwGuideService.sharevipdel(vip.getVipid(), guideshareid);
															iwGuideService.insertSelective(wGuide);
														}

													}else {
														vipMapper.deleteByPrimaryKey(vip.getVipid());
														vip = null;
														SysLog sysLog = new SysLog();
														sysLog.setMemo("百胜接口手机号查询会员失败1(卡劵)："+jsonObject.toString());
														sysLog.setModelname("");
														sysLog.setTime(new Date());
														sysLogMapper.insertSelective(sysLog);
													}
												}else {
													vipMapper.deleteByPrimaryKey(vip.getVipid());
													vip = null;
													SysLog sysLog = new SysLog();
													sysLog.setMemo("百胜接口手机号查询会员失败2(卡劵)："+"");
													sysLog.setModelname("");
													sysLog.setTime(new Date());
													sysLogMapper.insertSelective(sysLog);
												}
											}else {
												vipMapper.deleteByPrimaryKey(vip.getVipid());
												vip = null;
												SysLog sysLog = new SysLog();
												sysLog.setMemo("百胜接口新增会员失败1(卡劵)："+jsonObject.toString());
												sysLog.setModelname("");
												sysLog.setTime(new Date());
												sysLogMapper.insertSelective(sysLog);
											}
										}else {
											vipMapper.deleteByPrimaryKey(vip.getVipid());
											vip = null;
											SysLog sysLog = new SysLog();
											sysLog.setMemo("百胜接口新增会员失败2(卡劵)："+"");
											sysLog.setModelname("");
											sysLog.setTime(new Date());
											sysLogMapper.insertSelective(sysLog);
										}
									}catch(Exception exec) {
										exec.printStackTrace();
										vipMapper.deleteByPrimaryKey(vip.getVipid());
										vip = null;
										SysLog sysLog = new SysLog();
										sysLog.setMemo("百胜接口新增会员失败3(卡劵)："+"");
										sysLog.setModelname("");
										sysLog.setTime(new Date());
										sysLogMapper.insertSelective(sysLog);
									}
									if(vip!=null) {
										WConfigExample wConfigExample = new WConfigExample();
										wConfigExample.createCriteria().andKindEqualTo("45").andConfignoNotEqualTo("0");
										wConfigExample.setOrderByClause("ConfigNo asc");
										List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);

										if(wConfigs!=null&&wConfigs.size()>0) {
											String jf = "";
											try {
												if(wConfigs.get(0).getItemvalue()!=null&&!"".equals(wConfigs.get(0).getItemvalue())&&Integer.valueOf(wConfigs.get(0).getItemvalue().replace(" ", "")) >0) {
													baisonApiService.givepoint("注册", vip.getVipno(), "", wConfigs.get(0).getItemvalue().replace(" ", ""), interfaceout);
													jf = wConfigs.get(0).getItemvalue()+"积分、";
												}

											}catch(Exception e) {}
											String coupon = "";
											try {
												if(wConfigs.get(1).getItemvalue()!=null&&!"".equals(wConfigs.get(1).getItemvalue())) {
													String ticketid = wConfigs.get(1).getItemvalue();
													WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
													if(wTicket.getPringting()>wTicket.getSendout()) {
														Date now = new Date();
														if(now.getTime()<=wTicket.getEndtime().getTime()) {
															JSONObject jsonObject2 = baisonApiService.sendcoupon(vip.getVipno(),wTicket.getTicketno(),interfaceout);
															if(jsonObject2!=null) {
																String status2= jsonObject2.getString("status");
																if("1".equals(status2)) {
																	String ticketno = iwVipTicketService.getVipTicket(wTicket, vip);
																	WInterfaceoutExample wInterfaceoutExample2 = new WInterfaceoutExample();
																	wInterfaceoutExample2.createCriteria().andActiveEqualTo((byte) 1);
																	List<WInterfaceout> interfaceouts2 = wInterfaceoutMapper.selectByExample(wInterfaceoutExample2);
																	if(interfaceouts2.size()>0) {
																		WInterfaceout interfaceout2 = new WInterfaceout();
																		for(int i = 0;i<interfaceouts2.size();i++) {
																			if("VIP".equals(interfaceouts2.get(i).getSubsystem())) {
																				interfaceout2 = interfaceouts2.get(i);
																			}
																			if("REGENT".equals(interfaceouts2.get(i).getSubsystem())) {
																				interfaceout2 = interfaceouts2.get(i);
																			}
																			if("Zhx".equals(interfaceouts2.get(i).getSubsystem())) {
																				interfaceout2 = interfaceouts2.get(i);
																			}
																		}
																		if("REGENT".equals(interfaceout2.getSubsystem())) {
																			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																			String enddate = sdf.format(wTicket.getEndtime());
																			String CustLst = "";
																			if(wTicket.getUseshop()==1) {
																				CustLst = "全部";
																			}else {
																				WTicketdeptExample wTicketdeptExample= new WTicketdeptExample();
																				wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
																				List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
																				for(int i = 0;i<wTicketdeptslist.size();i++) {
																					Department department2 = iDepartmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
																					if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																						CustLst += ","+department2.getCode();
																					}
																				}
																				if(CustLst!=null&&!"".equals(CustLst)) {
																					CustLst = CustLst.substring(1, CustLst.length());
																				}
																			}
																			String SendCust = "";

																			WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
																			if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
																				Department department2 = iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());

																				if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																					SendCust = department2.getCode();
																				}
																			}

																			sendRegentCoupon(vip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");
																		}
																	}
																	coupon = String.valueOf(wTicket.getParvalue())+"元优惠券、";
																}
															}
														}
													}
												}
											}catch(Exception e) {}
											String cz = "";
											try {
												if(wConfigs.get(2).getItemvalue()!=null&&!"".equals(wConfigs.get(2).getItemvalue())&&Integer.valueOf(wConfigs.get(2).getItemvalue().replace(" ", "")) >0) {
													baisonApiService.changemoney(vip.getCode(), wConfigs.get(2).getItemvalue().replace(" ", ""), interfaceout);
													cz = wConfigs.get(2).getItemvalue()+"元储值、";
												}

											}catch(Exception e) {}
											try {
												if(vip.getWxid()!=null&&!"".equals(vip.getWxid())) {

													String memo = coupon+jf+cz;
													if(!"".equals(memo)) {
														memo = "，系统已奖励您"+memo.substring(0, memo.length()-1);
													}
													if(memo.length()>0) {
														wechatService.registerTemplate(vip.getWxid(),vip.getVip(),vip.getMobilephone(),memo);
													}

												}
											}catch(Exception e) {}
										}
										if(RecommenderCode!=null&&!"".equals(RecommenderCode)) {
											VipExample example3 = new VipExample();
											example3.createCriteria().andCodeEqualTo(RecommenderCode);
											List<Vip> viplists = vipMapper.selectByExample(example3);
											if(viplists.size() > 0) {
												Vip reVip = viplists.get(0);
												if(reVip!=null) {
													WConfigExample configExample = new WConfigExample();
													configExample.createCriteria().andKindEqualTo("93");
													configExample.setOrderByClause("ConfigNo asc");
													List<WConfig> configs = iwConfigService.selectByExample(configExample);
													if(configs.size()>0) {
														String jf = "";
														try {
															if(configs.get(0).getItemvalue()!=null&&!"".equals(configs.get(0).getItemvalue())&&Integer.valueOf(configs.get(0).getItemvalue().replace(" ", "")) >0) {
																JSONObject jsonObject2 = baisonApiService.givepoint("推荐", reVip.getVipno(), "", configs.get(0).getItemvalue().replace(" ", ""), interfaceout);
																if(jsonObject2!=null) {
																	String status = jsonObject2.getString("status");
																	if("1".equals(status)) {
																		jf = configs.get(0).getItemvalue()+"积分、";
																	}

																}

															}

														}catch(Exception e) {}
														String coupon = "";
														try {
															if(configs.get(1).getItemvalue()!=null&&!"".equals(configs.get(1).getItemvalue())) {
																String ticketid = configs.get(1).getItemvalue();
																WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
																if(wTicket.getPringting()>wTicket.getSendout()) {
																	Date now = new Date();
																	if(now.getTime()<=wTicket.getEndtime().getTime()) {
																		JSONObject jsonObject2 = baisonApiService.sendcoupon(reVip.getVipno(),wTicket.getTicketno(),interfaceout);
																		if(jsonObject2!=null) {
																			String status= jsonObject2.getString("status");
																			if("1".equals(status)) {
																				String ticketno = iwVipTicketService.getVipTicket(wTicket, reVip);
																				WInterfaceoutExample wInterfaceoutExample2 = new WInterfaceoutExample();
																				wInterfaceoutExample2.createCriteria().andActiveEqualTo((byte) 1);
																				List<WInterfaceout> interfaceouts2 = wInterfaceoutMapper.selectByExample(wInterfaceoutExample2);
																				if(interfaceouts2.size()>0) {
																					WInterfaceout interfaceout2 = new WInterfaceout();
																					for(int i = 0;i<interfaceouts2.size();i++) {
																						if("VIP".equals(interfaceouts2.get(i).getSubsystem())) {
																							interfaceout2 = interfaceouts2.get(i);
																						}
																						if("REGENT".equals(interfaceouts2.get(i).getSubsystem())) {
																							interfaceout2 = interfaceouts2.get(i);
																						}
																						if("Zhx".equals(interfaceouts2.get(i).getSubsystem())) {
																							interfaceout2 = interfaceouts2.get(i);
																						}
																					}
																					if("REGENT".equals(interfaceout2.getSubsystem())) {
																						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																						String enddate = sdf.format(wTicket.getEndtime());
																						String CustLst = "";
																						if(wTicket.getUseshop()==1) {
																							CustLst = "全部";
																						}else {
																							WTicketdeptExample wTicketdeptExample= new WTicketdeptExample();
																							wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
																							List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
																							for(int i = 0;i<wTicketdeptslist.size();i++) {
																								Department department2 = iDepartmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
																								if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																									CustLst += ","+department2.getCode();
																								}
																							}
																							if(CustLst!=null&&!"".equals(CustLst)) {
																								CustLst = CustLst.substring(1, CustLst.length());
																							}
																						}
																						String SendCust = "";

																						WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
																						if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
																							Department department2 = iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());

																							if(department2!=null&&department2.getCode()!=null&&!"".equals(department2.getCode())) {
																								SendCust = department2.getCode();
																							}
																						}

																						sendRegentCoupon(reVip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");
																					}
																				}
																				coupon = String.valueOf(wTicket.getParvalue())+"元优惠券、";
																			}
																		}
																	}
																}
															}
														}catch(Exception e) {}
														String cz = "";
														try {
															if(configs.get(2).getItemvalue()!=null&&!"".equals(configs.get(2).getItemvalue())&&Integer.valueOf(configs.get(2).getItemvalue().replace(" ", "")) >0) {
																JSONObject jsonObject2 = baisonApiService.changemoney(reVip.getCode(), configs.get(2).getItemvalue().replace(" ", ""), interfaceout);
																if(jsonObject2!=null) {
																	String status = jsonObject2.getString("code");
																	if("A00006".equals(status)) {
																		cz = configs.get(2).getItemvalue()+"元储值、";
																	}
																}

															}

														}catch(Exception e) {}
														try {
															if(reVip.getWxid()!=null&&!"".equals(reVip.getWxid())) {
																String memo = coupon+jf+cz;
																if(!"".equals(memo)) {
																	memo = "，恭喜您获得"+memo.substring(0, memo.length()-1)+"奖励";
																}
																if(memo.length()>0) {
																	SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																	String now = time.format(new Date());
																	wechatService.invitedTemplate(reVip.getWxid(), reVip.getVip(), vip.getVip(), vip.getMobilephone(), now, memo);
																}

															}
														}catch(Exception e) {}
													}
												}
											}
										}
										try {
											if(openid!=null&&!"".equals(openid)) {
												WVisitorsExample visitorsExample = new WVisitorsExample();
												visitorsExample.createCriteria().andWxidEqualTo(openid).andPointsIsNotNull();
												List<WVisitors> visitorlist = wVisitorsMapper.selectByExample(visitorsExample);
												if(visitorlist.size()>0) {
													WVisitors wVisitors = visitorlist.get(0);
													if(wVisitors.getPoints()>0) {
														JSONObject jObject3 = baisonApiService.givepoint("系统升级前累计积分", vip.getVipno(), "", wVisitors.getPoints().toString(), interfaceout);
														if(jObject3!=null) {
															String status3 = jObject3.getString("status");
															if("1".equals(status3)) {
																wVisitors.setPoints(0);
																wVisitorsMapper.updateByPrimaryKeySelective(wVisitors);
															}
														}
													}
												}
											}
										}catch(Exception eee) {
											eee.printStackTrace();
											SysLog sysLog = new SysLog();
											sysLog.setMemo("W_Visitors表赠送积分异常："+eee.getMessage());
											sysLog.setModelname("");
											sysLog.setTime(new Date());
											sysLogMapper.insertSelective(sysLog);
										}
									}
									vip = defaultGuide(vip);
								}
							}else {
								// no external VIP interface: register and reward locally
								String vipcode = myBatisUtil.wx_registerVIPByWeiXin(mobilephone, openid,"", "", RecommenderCode, "", "", departmentid, 0, 6);
								VipExample vipExample2 = new VipExample();
								vipExample2.createCriteria().andCodeEqualTo(vipcode);
								Vip vip = vipMapper.selectByExample(vipExample2).get(0);
								vip.setWeixincode(membercardcode);
								vipMapper.updateByPrimaryKeySelective(vip);

								EmployeeExample employeeExample = new EmployeeExample();
								employeeExample.createCriteria().andVipidEqualTo(vip.getVipid()).andIsguideEqualTo(true).andStopflagEqualTo(false);
								List<Employee> employees = iEmployeeService.selectByExample(employeeExample);
								if(employees.size()>0) {
									vip.setIsguide(true);
									vip.setemployeeid(employees.get(0).getEmployeeid());
								}else {
									EmployeeExample employeeExample2 = new EmployeeExample();
									employeeExample2.createCriteria().andMobilphoneEqualTo(vip.getMobilephone()).andIsguideEqualTo(true).andStopflagEqualTo(false);
									List<Employee> eList = iEmployeeService.selectByExample(employeeExample2);
									if(eList.size() > 0) {
										vip.setIsguide(true);
										vip.setemployeeid(eList.get(0).getEmployeeid());
										Employee employee = eList.get(0);
										employee.setVipid(vip.getVipid());
										iEmployeeService.updateByPrimaryKeySelective(employee);
									}
								}
								if(guideshareid != null && !"".equals(guideshareid)) {
									if(vip.getBelongguide() == null||vip.getBelongguide().equals("")) {
										vip.setBelongguide(guideshareid);
										Vip vip2 = new Vip();
										vip2.setVipid(vip.getVipid());
										vip2.setBelongguide(guideshareid);
										vip.setBelongguide(guideshareid);
										vipMapper.updateByPrimaryKeySelective(vip2);
									}
									WGuide wGuide = new WGuide();

									wGuide.setVipid(vip.getVipid());
									wGuide.setEmployeeid(guideshareid);
									wGuide.setCreated(new Date());
									iwGuideService.sharevipdel(vip.getVipid(), guideshareid);
									iwGuideService.insertSelective(wGuide);
								}

								WConfigExample wConfigExample = new WConfigExample();
								wConfigExample.createCriteria().andKindEqualTo("45").andConfignoNotEqualTo("0");
								wConfigExample.setOrderByClause("ConfigNo asc");
								List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);
								if(wConfigs!=null&&wConfigs.size()>0) {
									String jf = "";
									try {
										if(wConfigs.get(0).getItemvalue()!=null&&!"".equals(wConfigs.get(0).getItemvalue())&&Integer.valueOf(wConfigs.get(0).getItemvalue().replace(" ", "")) >0) {
											Deductsalespoint deductsalespoint = new Deductsalespoint();
											deductsalespoint.setVipid(vip.getVipid());
											deductsalespoint.setDeductsalespoint(new BigDecimal(wConfigs.get(0).getItemvalue().replace(" ", "")).multiply(new BigDecimal(-1)));
											deductsalespoint.setDeductreason("注册赠送");
											deductsalespoint.setDeductdate(new Date());
											deductsalespoint.setEditor("系统管理员");
											deductsalespoint.setStyle((byte) 3);
											deductsalespointMapper.insertSelective(deductsalespoint);
											jf = wConfigs.get(0).getItemvalue()+"积分、";
										}

									}catch(Exception e) {}
									String coupon = "";
									try {
										if(wConfigs.get(1).getItemvalue()!=null&&!"".equals(wConfigs.get(1).getItemvalue())) {
											String ticketid = wConfigs.get(1).getItemvalue();
											WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
											if(wTicket.getPringting()>wTicket.getSendout()) {
												Date now = new Date();
												if(now.getTime()<=wTicket.getEndtime().getTime()) {
													String ticketno = iwVipTicketService.getVipTicket(wTicket, vip);
													WInterfaceoutExample wInterfaceoutExample2 = new WInterfaceoutExample();
													wInterfaceoutExample2.createCriteria().andActiveEqualTo((byte) 1);
													List<WInterfaceout> interfaceouts2 = wInterfaceoutMapper.selectByExample(wInterfaceoutExample2);
													if(interfaceouts2.size()>0) {
														WInterfaceout interfaceout2 = new WInterfaceout();
														for(int i = 0;i<interfaceouts2.size();i++) {
															if("VIP".equals(interfaceouts2.get(i).getSubsystem())) {
																interfaceout2 = interfaceouts2.get(i);
															}
															if("REGENT".equals(interfaceouts2.get(i).getSubsystem())) {
																interfaceout2 = interfaceouts2.get(i);
															}
															if("Zhx".equals(interfaceouts2.get(i).getSubsystem())) {
																interfaceout2 = interfaceouts2.get(i);
															}
														}
														if("REGENT".equals(interfaceout2.getSubsystem())) {
															SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
															String enddate = sdf.format(wTicket.getEndtime());
															String CustLst = "";
															if(wTicket.getUseshop()==1) {
																CustLst = "全部";
															}else {
																WTicketdeptExample wTicketdeptExample= new WTicketdeptExample();
																wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
																List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
																for(int i = 0;i<wTicketdeptslist.size();i++) {
																	Department department = iDepartmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
																	if(department!=null&&department.getCode()!=null&&!"".equals(department.getCode())) {
																		CustLst += ","+department.getCode();
																	}
																}
																if(CustLst!=null&&!"".equals(CustLst)) {
																	CustLst = CustLst.substring(1, CustLst.length());
																}
															}
															String SendCust = "";

															WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
															if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
																Department department = iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());

																if(department!=null&&department.getCode()!=null&&!"".equals(department.getCode())) {
																	SendCust = department.getCode();
																}
															}

															sendRegentCoupon(vip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");
														}
													}
													coupon = String.valueOf(wTicket.getParvalue())+"元优惠券、";
												}
											}
										}
									}catch(Exception e) {}

									String cz = "";
									try {
										if(wConfigs.get(2).getItemvalue()!=null&&!"".equals(wConfigs.get(2).getItemvalue())&&Integer.valueOf(wConfigs.get(2).getItemvalue().replace(" ", "")) >0) {
											Vipdepositlog vipdepositlog = new Vipdepositlog();
											vipdepositlog.setVipid(vip.getVipid());
											vipdepositlog.setDate(new Date());
											vipdepositlog.setDepositamount(new BigDecimal(wConfigs.get(2).getItemvalue().replace(" ", "")));
											vipdepositlog.setMemo("注册赠送");
											iVipdepositlogService.insertSelective(vipdepositlog);
											cz = wConfigs.get(2).getItemvalue()+"元储值、";
										}

									}catch(Exception e) {}

									try {
										if(vip.getWxid()!=null&&!"".equals(vip.getWxid())) {
											String memo = coupon+jf+cz;
											if(!"".equals(memo)) {
												memo = "，系统已奖励您"+memo.substring(0, memo.length()-1);
											}
											if(memo.length()>0) {
												wechatService.registerTemplate(vip.getWxid(),vip.getVip(),vip.getMobilephone(),memo);
											}

										}
									}catch(Exception e) {}
								}

								if(RecommenderCode!=null&&!"".equals(RecommenderCode)) {
									VipExample vipExample3 = new VipExample();
									vipExample3.createCriteria().andCodeEqualTo(RecommenderCode);
									List<Vip> viplists = vipMapper.selectByExample(vipExample3);
									if(viplists.size() > 0) {
										Vip reVip = viplists.get(0);
										if(reVip!=null) {
											WConfigExample configExample = new WConfigExample();
											configExample.createCriteria().andKindEqualTo("93");
											configExample.setOrderByClause("ConfigNo asc");
											List<WConfig> configs = iwConfigService.selectByExample(configExample);
											if(configs.size()>0) {
												String jf = "";
												try {
													if(configs.get(0).getItemvalue()!=null&&!"".equals(configs.get(0).getItemvalue())&&Integer.valueOf(configs.get(0).getItemvalue().replace(" ", "")) >0) {
														Deductsalespoint deductsalespoint = new Deductsalespoint();
														deductsalespoint.setVipid(reVip.getVipid());
														deductsalespoint.setDeductsalespoint(new BigDecimal(configs.get(0).getItemvalue().replace(" ", "")).multiply(new BigDecimal(-1)));
														deductsalespoint.setDeductreason("推荐好友赠送");
														deductsalespoint.setDeductdate(new Date());
														deductsalespoint.setEditor("系统管理员");
														deductsalespoint.setStyle((byte) 3);
														deductsalespointMapper.insertSelective(deductsalespoint);
														jf = configs.get(0).getItemvalue()+"积分、";
													}

												}catch(Exception e) {}
												String coupon = "";
												try {
													if(configs.get(1).getItemvalue()!=null&&!"".equals(configs.get(1).getItemvalue())) {
														String ticketid = configs.get(1).getItemvalue();
														WTicket wTicket = iwTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
														if(wTicket.getPringting()>wTicket.getSendout()) {
															Date now = new Date();
															if(now.getTime()<=wTicket.getEndtime().getTime()) {
																String ticketno = iwVipTicketService.getVipTicket(wTicket, reVip);
																WInterfaceoutExample wInterfaceoutExample2 = new WInterfaceoutExample();
																wInterfaceoutExample2.createCriteria().andActiveEqualTo((byte) 1);
																List<WInterfaceout> interfaceouts2 = wInterfaceoutMapper.selectByExample(wInterfaceoutExample2);
																if(interfaceouts2.size()>0) {
																	WInterfaceout interfaceout2 = new WInterfaceout();
																	for(int i = 0;i<interfaceouts2.size();i++) {
																		if("VIP".equals(interfaceouts2.get(i).getSubsystem())) {
																			interfaceout2 = interfaceouts2.get(i);
																		}
																		if("REGENT".equals(interfaceouts2.get(i).getSubsystem())) {
																			interfaceout2 = interfaceouts2.get(i);
																		}
																		if("Zhx".equals(interfaceouts2.get(i).getSubsystem())) {
																			interfaceout2 = interfaceouts2.get(i);
																		}
																	}
																	if("REGENT".equals(interfaceout2.getSubsystem())) {
																		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
																		String enddate = sdf.format(wTicket.getEndtime());
																		String CustLst = "";
																		if(wTicket.getUseshop()==1) {
																			CustLst = "全部";
																		}else {
																			WTicketdeptExample wTicketdeptExample= new WTicketdeptExample();
																			wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
																			List<WTicketdept> wTicketdeptslist = iwTicketDeptService.selectByExample(wTicketdeptExample);
																			for(int i = 0;i<wTicketdeptslist.size();i++) {
																				Department department = iDepartmentService.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
																				if(department!=null&&department.getCode()!=null&&!"".equals(department.getCode())) {
																					CustLst += ","+department.getCode();
																				}
																			}
																			if(CustLst!=null&&!"".equals(CustLst)) {
																				CustLst = CustLst.substring(1, CustLst.length());
																			}
																		}
																		String SendCust = "";

																		WConfig wConfig = iwConfigService.selectByPrimaryKey(Short.valueOf("30"));
																		if(wConfig!=null&&wConfig.getItemvalue()!=null&&!"".equals(wConfig.getItemvalue())) {
																			Department department = iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());

																			if(department!=null&&department.getCode()!=null&&!"".equals(department.getCode())) {
																				SendCust = department.getCode();
																			}
																		}

																		sendRegentCoupon(reVip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst, SendCust, "");
																	}
																}
																coupon = String.valueOf(wTicket.getParvalue())+"元优惠券、";
															}
														}
													}
												}catch(Exception e) {}
												String cz = "";
												try {
													if(configs.get(2).getItemvalue()!=null&&!"".equals(configs.get(2).getItemvalue())&&Integer.valueOf(configs.get(2).getItemvalue().replace(" ", "")) >0) {
														Vipdepositlog vipdepositlog = new Vipdepositlog();
														vipdepositlog.setVipid(reVip.getVipid());
														vipdepositlog.setDate(new Date());
														vipdepositlog.setDepositamount(new BigDecimal(configs.get(2).getItemvalue().replace(" ", "")));
														vipdepositlog.setMemo("推荐好友赠送");
														iVipdepositlogService.insertSelective(vipdepositlog);
														cz = configs.get(2).getItemvalue()+"元储值、";
													}

												}catch(Exception e) {}
												try {
													if(reVip.getWxid()!=null&&!"".equals(reVip.getWxid())) {

														String memo = coupon+jf+cz;
														if(!"".equals(memo)) {
															memo = "，恭喜您获得"+memo.substring(0, memo.length()-1)+"奖励";
														}
														if(memo.length()>0) {
															SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
															String now = time.format(new Date());
															wechatService.invitedTemplate(reVip.getWxid(), reVip.getVip(), vip.getVip(), vip.getMobilephone(), now, memo);
														}

													}
												}catch(Exception e) {}
											}
										}
									}
								}

								vip = defaultGuide(vip);

							}
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
