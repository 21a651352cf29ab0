/*
 * Manages member categories (Viptype rows) and moves members between them. Most methods pass
 * straight through to the Viptype mapper. The save and delete paths also write an operation log
 * entry that describes a category's name, grade, discount and rise condition. upgrade applies a
 * category the caller has already chosen: it deducts that category's points, either through the
 * REGENT points call or as a local deduction row, and then stores the new category. vipupgrade
 * scans the higher-grade categories against the member's spending and points, updates the member,
 * syncs REGENT or Zhx, records history and sends a WeChat notice. Every switch of the shared
 * MultipleDataSource key to "dataSource3" is followed by a reset to "dataSource", including in the
 * catch blocks.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WViptypehistoryMapper;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WViptypehistory;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.CommonUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("ViptypeService")
public class ViptypeService implements IViptypeService {

	@Autowired
	ViptypeMapper viptypeMapper;
	@Autowired
	VipMapper vipMapper;
	@Autowired
	ProcedureDao procedureDao;
	@Autowired
	DeductsalespointMapper deductsalespointMapper;
	@Autowired
	WechatService wechatService;
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	IRegentApiService iRegentApiService;
	@Autowired
	IWLogsService logsService;
	@Autowired
	WViptypehistoryMapper wViptypehistoryMapper;
	@Autowired
	IMyRegentApiService  iMyRegentApiService;
	@Autowired
	EshoporderMapper eshoporderMapper;
	@Autowired
	IZhxApiService iZhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	@Override
	public int countByExample(ViptypeExample example) {
		return viptypeMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(String viptypeid, WUser aUser) {
		// The row is read before the delete because the log text describes it as it was; the code
		// expects the row to exist, since its fields are read after the delete call.
		Viptype tp=viptypeMapper.selectByPrimaryKey(viptypeid);
		int i=viptypeMapper.deleteByPrimaryKey(viptypeid);
		String menmo="删前：名称:"+tp.getViptype();
		menmo+="|等级:"+String.valueOf(tp.getGrade());
		menmo+="|折扣:"+Common.removeZeroOfNum(String.valueOf(tp.getDiscountrate()));
		// Only riseflag 1 is logged as a spending rule, and every other value is logged as a
		// points rule; there is no separate text for riseflag 3 here.
		if(tp.getRiseflag()==1){
			menmo+="|升级条件:"+String.valueOf(tp.getDatelimit())+"天消费"+Common.removeZeroOfNum(String.valueOf(tp.getBuymoney()))+"元";
		}else{
			menmo+="|升级条件:可用积分:"+String.valueOf(tp.getPointnum())+"分";
			menmo+="扣积分："+String.valueOf(tp.getMinuspoint())+"分";
		}
		// Module 806 with action 806002 marks a delete; saveViptypes logs edits under 806001.
		logsService.insert(new Date(),(byte)1,aUser.getUserid(),aUser.getUsername(),806, "会员分类",806002, "删除", menmo);
		return i;
	}

	@Override
	public int insert(Viptype record) {
		return viptypeMapper.insert(record);
	}

	@Override
	public int insertSelective(Viptype record) {
		return viptypeMapper.insertSelective(record);
	}

	@Override
	public List<Viptype> selectByExample(ViptypeExample example) {
		return viptypeMapper.selectByExample(example);
	}

	@Override
	public Viptype selectByPrimaryKey(String viptypeid) {
		return viptypeMapper.selectByPrimaryKey(viptypeid);
	}

	@Override
	public int updateByPrimaryKeySelective(Viptype record) {
		return viptypeMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(Viptype record) {
		return viptypeMapper.updateByPrimaryKey(record);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void saveViptypes(List<Viptype> viptypes, WUser aUser) throws Exception  {
		Date date=new Date();
		for (Viptype set : viptypes) {
			// An id of "0" marks a new category. The comparison calls equals on the id, so a null
			// id throws.
			if (set.getViptypeid().equals("0")) {
				// A fresh key is generated for table VIPType, column VIPTypeID, before the insert.
				String viptypeid = procedureDao.generateTableID("VIPType", "VIPTypeID");
				set.setViptypeid(viptypeid);
				viptypeMapper.insertSelective(set);
			} else {
				// A webflag of true marks a delete request; a null webflag throws because equals
				// is called on it.
				if (set.getWebflag().equals(true)) {// 删除
					VipExample example = new VipExample();
					example.createCriteria().andViptypeidEqualTo(set.getViptypeid());
					List<Vip> vips = vipMapper.selectByExample(example);
					// A category is deleted only when no member row references it; otherwise the
					// exception thrown below rolls back the batch.
					if(vips.size()==0){
						viptypeMapper.deleteByPrimaryKey(set.getViptypeid());						
					}else{
						throw new Exception("有会员归属该分类，不能删除。");
					}
				} else {// 保存 
					// The stored row supplies the "before" half of the log. When no row has this
					// id, nothing is updated and nothing is logged.
					Viptype tp=viptypeMapper.selectByPrimaryKey(set.getViptypeid());
					if(tp!=null){
						viptypeMapper.updateByPrimaryKeySelective(set);
						String menmo="改前：名称:"+tp.getViptype();
						menmo+="|等级:"+String.valueOf(tp.getGrade());
						menmo+="|折扣:"+Common.removeZeroOfNum(String.valueOf(tp.getDiscountrate()));
						// riseflag 1 is described as spending within a number of days, 3 as a
						// single purchase amount, and anything else as available points plus
						// points deducted.
						if(tp.getRiseflag()==1){
							menmo+="|升级条件:"+String.valueOf(tp.getDatelimit())+"天消费"+Common.removeZeroOfNum(String.valueOf(tp.getBuymoney()))+"元";
						}else if(tp.getRiseflag()==3){
							menmo+="|升级条件:单次消费金额:"+Common.removeZeroOfNum(String.valueOf(tp.getBuymoney()))+"元";
						}else{
							menmo+="|升级条件:可用积分:"+String.valueOf(tp.getPointnum())+"分";
							menmo+="扣积分："+String.valueOf(tp.getMinuspoint())+"分";
						}
						// "/改后" separates the before text from the after text within one log
						// entry.
						menmo+="/改后：名称:"+set.getViptype();
						menmo+="|等级:"+String.valueOf(set.getGrade());
						menmo+="|折扣:"+Common.removeZeroOfNum(String.valueOf(set.getDiscountrate()));
						if(set.getRiseflag()==1){
							menmo+="|升级条件:"+String.valueOf(set.getDatelimit())+"天消费"+Common.removeZeroOfNum(String.valueOf(set.getBuymoney()))+"元";
						}else if(set.getRiseflag()==3){
							menmo+="|升级条件:单次消费金额:"+Common.removeZeroOfNum(String.valueOf(set.getBuymoney()))+"元";
						}else{
							menmo+="|升级条件:可用积分:"+String.valueOf(set.getPointnum())+"分";
							menmo+="扣积分："+String.valueOf(set.getMinuspoint())+"分";
						}
						// Every log entry from one call shares the timestamp taken at the start.
						logsService.insert(date,(byte)1,aUser.getUserid(),aUser.getUsername(),806, "会员分类",806001, "修改", menmo);
					}
				}
			}
		}
	}
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String upgrade(Vip vip, Viptype viptype) {
		// The success text is returned unless the remote points call returns null.
		String result = "会员升级成功";
		//REGENT接口通过第三方扣减积分，其余非Zhx情况在本地扣减
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		// Only active outbound interface rows take part in choosing the external system.
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		// This starts as an empty object, not null, so when no row matches its subsystem is null
		// and the local deduction branch runs.
		WInterfaceout wInterfaceout = new WInterfaceout();
		// A VIP, REGENT or Zhx row replaces the earlier pick, so with several of them active the
		// last one in list order wins; other subsystems are ignored.
		for (int i = 0; i < list.size(); i++) {
			if ("VIP".equals(list.get(i).getSubsystem())) {
				wInterfaceout = list.get(i);
			}
			if ("REGENT".equals(list.get(i).getSubsystem())) {
				wInterfaceout = list.get(i);
			}
			if ("Zhx".equals(list.get(i).getSubsystem())) {
				wInterfaceout = list.get(i);
			}
		}
		
		// The points call is used only when the REGENT row has a non-empty url, key and password.
		if(wInterfaceout!=null && "REGENT".equals(wInterfaceout.getSubsystem()) && wInterfaceout.getUrlsup()!=null && !"".equals(wInterfaceout.getUrlsup())
				&& wInterfaceout.getKeysup()!=null && !"".equals(wInterfaceout.getKeysup())
				&& wInterfaceout.getPassword()!=null && !"".equals(wInterfaceout.getPassword())){
			// The points are negated so the remote call subtracts them, for example minuspoint 200
			// sends "-200". A failed call returns null, and then the upgrade does not go
			// ahead.
			JSONObject addResult = VIPAddIntegral(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(), wInterfaceout.getPassword(),vip.getVipno(), String.valueOf(viptype.getMinuspoint() * -1),"积分升级扣减");
			if (addResult == null) {
				return "会员升级失败";
			}
		} else if ((wInterfaceout == null || !"REGENT".equals(wInterfaceout.getSubsystem())) && (wInterfaceout == null || !"Zhx".equals(wInterfaceout.getSubsystem()))) {
			Deductsalespoint deductsalespoint = new Deductsalespoint();
			deductsalespoint.setVipid(vip.getVipid());
			// The deduction is stored as the positive minuspoint with style 3; for example,
			// minuspoint 200 writes 200.
			deductsalespoint.setDeductsalespoint(new BigDecimal(viptype.getMinuspoint()));
			deductsalespoint.setDeductreason("积分升级扣减");
			deductsalespoint.setDeductdate(new Date());
			deductsalespoint.setEditor("系统");
			deductsalespoint.setStyle((byte) 3);
			deductsalespointMapper.insertSelective(deductsalespoint);
		}
		// The caller's vip object is changed as well, not just the stored row.
		vip.setViptypeid(viptype.getViptypeid());
		// The update object carries only the id, the new category and the end date, which is
		// copied unchanged from the caller's object.
		Vip changed = new Vip();
		changed.setVipid(vip.getVipid());
		changed.setViptypeid(vip.getViptypeid());
		changed.setEnddate(vip.getEnddate());
		vipMapper.updateByPrimaryKeySelective(changed);
		return result;
	}
	//调用第三方接口操作积分
	public JSONObject VIPAddIntegral(String domainname,String userno,String password,String vipno, String integral,String remark) {
			JSONObject jsonObject = null;
			try {
				Date date = new Date();
				// One instant feeds every date field, so the adjustment, input and posted times
				// are equal.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = sdf.format(date);
				sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				String randomnum = String.valueOf(CommonUtil.getRandom(4));
				// The manual id is the timestamp in yyyyMMddHHmmss form followed by the result of
				// CommonUtil.getRandom(4).
				String no = sdf.format(date) + randomnum;
				// 创建参数队列
				JSONObject jObject = new JSONObject();
				jObject.put("vipAddIntegral_Date", time);
				jObject.put("manual_ID", no);
				jObject.put("vip", vipno);
				jObject.put("payment", "80");
				jObject.put("integral", integral);
				jObject.put("operator", "系统");
				jObject.put("input_Date", time);
				jObject.put("postUser", "系统");
				jObject.put("postedDate", time);

				jObject.put("posted", "1");
				jObject.put("remark", "");
				jObject.put("ticketID", "");
				jObject.put("ticketTypeID", "");
				String requestUrl = domainname + "/api/VIPAddIntegral";
				// A token is fetched on every call. When the token is null, no request is sent and
				// null is returned.
				String token = iMyRegentApiService.gettoken(domainname, userno, password);
				if(token!=null){
					jsonObject = iMyRegentApiService.httpRequest(requestUrl, "POST", jObject.toString(), token);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

	@Override
	public List<LinkedHashMap<String, Object>> upgradelist(Byte grade,Integer buynum, BigDecimal buymoney,
			Integer pointnum) {
		return viptypeMapper.upgradelist(grade,buynum,buymoney,pointnum);
	}

	@Override
	public String vipupgrade(Vip vip) {
		String result = "";
		
		///---------获取第三方接口
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		WInterfaceout wInterfaceout = null;
		for (int i = 0; i < list.size(); i++) {
			if ("VIP".equals(list.get(i).getSubsystem())) {
				wInterfaceout = list.get(i);
			}
			if ("REGENT".equals(list.get(i).getSubsystem())) {
				wInterfaceout = list.get(i);
			}
			if ("Zhx".equals(list.get(i).getSubsystem())) {
				wInterfaceout = list.get(i);
			}
		}
		
		// Runs only when no interface was picked, or when the pick is REGENT or Zhx; a VIP pick
		// does nothing.
		if (wInterfaceout == null || "REGENT".equals(wInterfaceout.getSubsystem()) || "Zhx".equals(wInterfaceout.getSubsystem())) {
			Viptype viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
			// A null grade counts as 0, so every category with a positive grade is a candidate.
			Byte thisgrade = viptype.getGrade() == null ? (byte)0 : viptype.getGrade();
			ViptypeExample viptypeExample = new ViptypeExample();
			viptypeExample.createCriteria().andGradeGreaterThan(thisgrade);
			// Candidates come highest grade first, so the first rule that matches gives the
			// highest grade the member can reach. Ties put the higher discount value first, then
			// the lower riseflag.
			viptypeExample.setOrderByClause(" Grade desc,DiscountRate desc,RiseFlag asc");//降序
			List<Viptype> vipupgradelist = viptypeMapper.selectByExample(viptypeExample);
			// The local available points are the default when no external system supplies a value.
			BigDecimal point = vip.getUsablepoint() == null ? BigDecimal.ZERO : vip.getUsablepoint();

			if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
				// 获取会员积分
				List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
				try {
					MultipleDataSource.setDataSourceKey("dataSource3");
					CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
					// The key is reset on both the normal path and the catch path, so later
					// queries go back to the main database.
					MultipleDataSource.setDataSourceKey("dataSource");
				} catch (Exception e) {
					e.printStackTrace();
					MultipleDataSource.setDataSourceKey("dataSource");
				}
				if (CustomerVIPlist != null && CustomerVIPlist.size() > 0) {
					// Only the "Point" value of the first returned row is used; with no rows, the
					// local points stay.
					point = new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point")));
				}
			} else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
				//获取会员信息
				if("F100".equals(wInterfaceout.getVersion())){
					iZhxF100ApiService.updateVip(wInterfaceout,vip);
				}else{
					iZhxApiService.updateVip(wInterfaceout, vip);
				}
				// Points are read from vip after the update call, so any change that call makes to
				// usablepoint is used.
				point = vip.getUsablepoint() == null ? BigDecimal.ZERO : vip.getUsablepoint();
			} 
			
			// Suffix 1 holds a category to apply now. Suffix 2 holds a points category that
			// charges points, which only triggers a notice.
			String upgradetypeid1 = "";// 升级VIP分类id
			String upgradetypename1 = "";// 升级VIP分类名称
			Integer validitymonth1 = 0;
			String upgradetypeid2 = "";// 升级VIP分类id
			String upgradetypename2 = "";// 升级VIP分类名称
			BigDecimal newsalesamout = BigDecimal.ZERO;
			EshoporderExample eshoporderExample = new EshoporderExample();
			// The member's own order with the highest EShopOrderID.
			eshoporderExample.createCriteria().andVipidEqualTo(vip.getVipid());
			eshoporderExample.setOrderByClause(" EShopOrderID desc");
			List<Eshoporder> eshoporderslist = eshoporderMapper.selectByExample(eshoporderExample);
			if (eshoporderslist != null && eshoporderslist.size() > 0) {
				// The latest order's AllotSales serves as the single-purchase amount; with no
				// orders it stays 0.
				newsalesamout = eshoporderslist.get(0).getAllotsales();
			}
			// A discount of 100 is the default when a matched category has no discount rate.
			BigDecimal upgradediscount = new BigDecimal(100);
			if (vipupgradelist != null && vipupgradelist.size() > 0) {
				for (int i = 0; i < vipupgradelist.size(); i++) {
					if (vipupgradelist.get(i).getRiseflag() == 1) {// 升级条件：1按消费金额升级，3单次消费不按积分判断，其他按积分升级
						// 消费多少升级
						// 获取消费金额
						BigDecimal salesamount = vipupgradelist.get(i).getOnetimesbuy() == null ? BigDecimal.ZERO
								: vipupgradelist.get(i).getOnetimesbuy();
						// A result above -1 means greater than or equal. A null one-time amount
						// skips this check.
						if (vipupgradelist.get(i).getOnetimesbuy() != null && newsalesamout.compareTo(salesamount) > -1) {
							// Example: onetimesbuy 500 and a latest order with AllotSales 600 give
							// compareTo 1, so this category is chosen.
							upgradetypeid1 = vipupgradelist.get(i).getViptypeid();
							upgradetypename1 = vipupgradelist.get(i).getViptype();
							validitymonth1 = vipupgradelist.get(i).getValiditymonth();
							upgradediscount = vipupgradelist.get(i).getDiscountrate() == null ? new BigDecimal(100)
									: vipupgradelist.get(i).getDiscountrate();
							break;
						} else {
							// Otherwise the member's paid orders (pay_time set) in WD_Orders are
							// summed. A positive datelimit, for example 30, keeps orders paid
							// within the last 30 days; 0 or null keeps all of them.
							Integer datelimit = vipupgradelist.get(i).getDatelimit() == null ? 0
									: vipupgradelist.get(i).getDatelimit();
							String sql = "select SUM(ISNULL(AmountSum,0)) as AmountSum,SUM(ISNULL(AllotSales,0)) as AllotSales from WD_Orders (nolock) where pay_time is not null and Vipid='"
									+ String.valueOf(vip.getVipid()).replace("'", "''") + "' ";
							if (datelimit > 0) {
								sql = sql + " and DateDiff(dd,pay_time,getdate())<=" + datelimit;
							}
							List<LinkedHashMap<String, Object>> amountsumlist = viptypeMapper.getAmountSum(sql);
							// SUM yields null when no order matches (a row of nulls comes back as null), and
							// that is treated as 0.
							BigDecimal amountsum = amountsumlist.get(0) == null || amountsumlist.get(0).get("AllotSales") == null ? BigDecimal.ZERO
									: new BigDecimal(amountsumlist.get(0).get("AllotSales").toString());
							BigDecimal buymoney = vipupgradelist.get(i).getBuymoney() == null ? BigDecimal.ZERO
									: vipupgradelist.get(i).getBuymoney();
							// The threshold is compared with the AllotSales sum, not AmountSum.
							// Example: buymoney 1000 and a sum of 1200 qualify. A null buymoney
							// counts as 0, so any non-negative sum qualifies.
							if (amountsum.compareTo(buymoney) > -1) {
								upgradetypeid1 = vipupgradelist.get(i).getViptypeid();
								upgradetypename1 = vipupgradelist.get(i).getViptype();
								validitymonth1 = vipupgradelist.get(i).getValiditymonth();
								upgradediscount = vipupgradelist.get(i).getDiscountrate() == null ? new BigDecimal(100)
										: vipupgradelist.get(i).getDiscountrate();
								break;
							}
						}
					} else if (vipupgradelist.get(i).getRiseflag() != 3) {// 积分升级
								// 获取积分
						BigDecimal pointnum = vipupgradelist.get(i).getPointnum() == null ? BigDecimal.ZERO
								: new BigDecimal(vipupgradelist.get(i).getPointnum());
						BigDecimal minuspoint = vipupgradelist.get(i).getMinuspoint() == null ? BigDecimal.ZERO
								: new BigDecimal(vipupgradelist.get(i).getMinuspoint());
						// Example: pointnum 500 and 600 points qualify. If minuspoint is 200, the
						// category goes to suffix 2 and is only announced; if minuspoint is 0, it
						// is applied at once.
						if (point.compareTo(pointnum) > -1) {
							if (minuspoint.compareTo(BigDecimal.ZERO)>0) {
								upgradetypeid2 = vipupgradelist.get(i).getViptypeid();
								upgradetypename2 = vipupgradelist.get(i).getViptype();
								// The break stops the scan, so a lower free category is not tried
								// once a higher category that charges points matches.
								break;
							} else {
								upgradetypeid1 = vipupgradelist.get(i).getViptypeid();
								upgradetypename1 = vipupgradelist.get(i).getViptype();
								validitymonth1 = vipupgradelist.get(i).getValiditymonth();
								upgradediscount = vipupgradelist.get(i).getDiscountrate() == null ? new BigDecimal(100)
										: vipupgradelist.get(i).getDiscountrate();
								break;
							}
						}
					}
				}
				// 升级并通知
				if (!"".equals(upgradetypeid1) && upgradetypeid1 != null) {
					
					try {
						// A validity of 0 sets a fixed far-off end date; otherwise the end date is
						// now plus the months, so 12 gives the same day next year. A null validity
						// throws inside this try and is caught, leaving the end date unchanged.
						if(validitymonth1==0){
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
							String enddate = "2099-12-31 23:59:59";
							vip.setEnddate(df.parse(enddate));
						}else{
							Date date = new Date();// 当前时间
							Calendar c = Calendar.getInstance();
							c.setTime(date);
							c.add(Calendar.MONTH, validitymonth1);// 月 指定的日期,其中第二个参数可以为负数，整数表示在date的后面，负数表示在date的前面
							vip.setEnddate(c.getTime());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					vip.setViptypeid(upgradetypeid1);
					// The full vip object is written, including the points and end date set above.
					vipMapper.updateByPrimaryKey(vip);
					if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
						try {
							// 同步REGENT会员
							if(upgradediscount.compareTo(BigDecimal.ZERO)<1){
								upgradediscount = new BigDecimal(100);
							}
							upgradediscount = upgradediscount.divide(new BigDecimal(100));
							// 会员升级
							String sql = "update CustomerVIP set VipGrade='" + String.valueOf(upgradetypename1).replace("'", "''") + "',Discount=" + upgradediscount
									+ " where VIP='" + String.valueOf(vip.getVipno()).replace("'", "''") + "'";
							MultipleDataSource.setDataSourceKey("dataSource3");
							vipMapper.getRegentData(sql);
							MultipleDataSource.setDataSourceKey("dataSource");
						} catch (Exception e) {
							e.printStackTrace();
							MultipleDataSource.setDataSourceKey("dataSource");
						}
					} else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
						// The Zhx version "F100" selects the F100 service; any other version uses
						// the standard one.
						if("F100".equals(wInterfaceout.getVersion())){
							iZhxF100ApiService.updateVipInfo(wInterfaceout, vip);
						}else{
							iZhxApiService.updateVipInfo(wInterfaceout, vip);
						}
					}
					// 记录升级过程
					try {
						// Failures here are printed and ignored, so the category change stays in
						// place and the notice still goes out.
						WViptypehistory wViptypehistory = new WViptypehistory();
						wViptypehistory.setVipid(vip.getVipid());
						wViptypehistory.setChangedate(new Date());
						// viptype is the category read at the start, so this records the category
						// the member had before the change.
						wViptypehistory.setOldviptypeid(viptype.getViptypeid());
						wViptypehistory.setNewviptypeid(upgradetypeid1);
						wViptypehistory.setUsername("系统");
						wViptypehistoryMapper.insertSelective(wViptypehistory);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 回传微信提示
					try {
						// A notice is sent only when the member has a non-empty WeChat id. The
						// last argument differs between an applied upgrade and a points-charging
						// one.
						if (vip.getWxid() != null && !"".equals(vip.getWxid())) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							wechatService.VipTypeUpgradeNews(vip.getVip(), vip.getWxid(), upgradetypename1,
									sdf.format(new Date()), "weesee");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!"".equals(upgradetypeid2) && upgradetypeid2 != null) {
					// 回传微信提示
					try {
						if (vip.getWxid() != null && !"".equals(vip.getWxid())) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							wechatService.VipTypeUpgradeNews(vip.getVip(), vip.getWxid(), upgradetypename2,
									sdf.format(new Date()), "erp");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
		return result;
	}

	@Override
	public List<LinkedHashMap<String, Object>> selectviptype() {
		return viptypeMapper.selectviptype();
	}

	@Override
	public List<LinkedHashMap<String, Object>> vipTypelist() {
		return viptypeMapper.vipTypelist();
	}

	/**
	 * Runs the given SQL text as it is; vipupgrade builds its order-sum query the same way.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> getAmountSum(String sql) {
		return viptypeMapper.getAmountSum(sql);
	}
	
}
