package com.telmedor.ws.api.impl;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.WechatService;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registration and referral gifts plus member sync with the F100 interface. Gift amounts, ticket
 * ids and on/off switches come from WConfig rows keyed by ConfigID. A switch counts as on only
 * when its trimmed value is "1".
 */
@Service("ZhxF100ApiService")
public class ZhxF100ApiService implements IZhxF100ApiService {
	@Autowired
	IBaseService iBaseService;
	@Autowired
	com.telmedor.ws.service.impl.DepartmentService departmentService;
	@Autowired
	WechatService wechatService;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	WConfigMapper wConfigMapper;

	/**
	 * 注册赠送
	 * 
	 * @param interfaceout
	 * @param vip
	 */
	public void register_send(WInterfaceout interfaceout, Vip vip) {
		// Both flags start at 0, so a missing row for 275 or 276, or any value other than "1",
		// blocks registration gifts for that department kind.
		Integer self = 0;
		Integer join = 0;
		List<Short> configIDList = new ArrayList<Short>();
		configIDList.add((short) 275);
		configIDList.add((short) 276);
		WConfigExample cExample = new WConfigExample();
		cExample.createCriteria().andConfigidIn(configIDList);
		List<WConfig> cList = wConfigMapper.selectByExample(cExample);
		if (cList != null && cList.size() > 0) {
			for (int i = 0; i < cList.size(); i++) {
				if (cList.get(i).getConfigid() == 275 && cList.get(i).getItemvalue() != null
						&& "1".equals(cList.get(i).getItemvalue().trim())) {
					self = 1;
				}
				if (cList.get(i).getConfigid() == 276 && cList.get(i).getItemvalue() != null
						&& "1".equals(cList.get(i).getItemvalue().trim())) {
					join = 1;
				}
			}
		}
		// 按会员所属店铺类型（1对应参数275，2对应参数276）判断是否赠送
		Department department = departmentService.selectByPrimaryKey(vip.getDepartmentid());
		// 当参数数值不为1时，注册不赠送
		if (((department.getDetptkind() == 2) && (join != 1)) || ((department.getDetptkind() == 1) && (self != 1))) {
			return;
		}

		// 注册送的是积分、卡券id、卡券数量、现金余额、积分开关，卡券开关，余额开关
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
		List<WConfig> wConfigs = iBaseService.selectByExample(wConfigExample, WConfigMapper.class,
				"selectByExample");
		List<WConfig> pointList = new ArrayList<WConfig>();// 积分list
		List<WConfig> amountList = new ArrayList<WConfig>();// 余额list
		JSONObject jsonObject1 = new JSONObject();// 赠送第1组卡券
		JSONObject jsonObject2 = new JSONObject();// 赠送第2组卡券
		JSONObject jsonObject3 = new JSONObject();// 赠送第3组卡券
		JSONObject jsonObject4 = new JSONObject();// 赠送第4组卡券
		JSONObject jsonObject5 = new JSONObject();// 赠送第5组卡券
		JSONObject jsonObject6 = new JSONObject();// 赠送第6组卡券
		String givepoint = "0";
		String giveamt = "0";
		String givecoupon = "0";
		// Ticket groups pair a ticket-id config with a quantity config: 1 = 46/198, 2 = 196/199, 3
		// = 197/200, 4 = 230/232, 5 = 231/233, 6 = 263/264. A null value becomes "", and the group
		// is then skipped in the coupon loop.
		for (int i = 0; i < wConfigs.size(); i++) {
			// Only the first entry of amountList and of pointList is used later.
			if (wConfigs.get(i).getConfigid() == 47) {
				amountList.add(wConfigs.get(i));
			}
			if (wConfigs.get(i).getConfigid() == 97) {
				pointList.add(wConfigs.get(i));
			}
			if (wConfigs.get(i).getConfigid() == 46) {
				jsonObject1.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 196) {
				jsonObject2.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 197) {
				jsonObject3.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 198) {
				jsonObject1.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 199) {
				jsonObject2.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 200) {
				jsonObject3.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 206) { // 赠送积分开关
				givepoint = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
			}
			if (wConfigs.get(i).getConfigid() == 207) {// 赠送余额开关
				giveamt = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
			}
			if (wConfigs.get(i).getConfigid() == 208) {// 赠送优惠卡券开关
				givecoupon = wConfigs.get(i).getItemvalue() == null ? "0" : wConfigs.get(i).getItemvalue().trim();
			}
			if (wConfigs.get(i).getConfigid() == 230) {
				jsonObject4.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 231) {
				jsonObject5.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 232) {
				jsonObject4.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 233) {
				jsonObject5.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 263) {
				jsonObject6.put("TicketID", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
			if (wConfigs.get(i).getConfigid() == 264) {
				jsonObject6.put("Quantity", wConfigs.get(i).getItemvalue() == null ? "" : wConfigs.get(i).getItemvalue().trim());
			}
		}
		JSONArray couponjsonArray = new JSONArray();// 赠送卡券array 包括卡券id、卡券数量
		couponjsonArray.add(jsonObject1);
		couponjsonArray.add(jsonObject2);
		couponjsonArray.add(jsonObject3);
		couponjsonArray.add(jsonObject4);
		couponjsonArray.add(jsonObject5);
		couponjsonArray.add(jsonObject6);
		// 当积分、余额、卡券赠送数据都为空时，后续不做操作
		if ((pointList == null || pointList.size() <= 0) && (amountList == null || amountList.size() <= 0)
				&& (couponjsonArray == null || couponjsonArray.size() <= 0)) {
			return;
		}
		// 会员积分累加操作
		String jf = "";
		// Each gift type has its own try, so a failure in points does not stop the coupon, balance
		// or message steps.
		try {
			// Spaces are removed before parsing. A value that is not a whole number, e.g. "10.5",
			// throws, and the catch below skips only the point gift.
			if (givepoint != null && !"".equals(givepoint.trim()) && "1".equals(givepoint.trim()) && pointList != null && pointList.size() > 0
					&& pointList.get(0).getItemvalue() != null && !("".equals(pointList.get(0).getItemvalue())) && Integer.valueOf(pointList.get(0).getItemvalue().replace(" ", "")) > 0) {
				JSONObject jsonObject = ChangeVipPoint(interfaceout, vip, new BigDecimal(pointList.get(0).getItemvalue().replace(" ", "")), "注册赠送", "");
				if (jsonObject == null || jsonObject.isEmpty()) {
					;
				} else {
					boolean success = jsonObject.getBoolean("Success");
					if (success) {
						JSONObject obj = new JSONObject();
						String data = jsonObject.getString("Data");
						if (data != null && !"".equals(data)) {
							obj = JSONObject.fromObject(jsonObject.get("Data"));
						}
						if (obj == null || obj.isEmpty()) {// 积分历史
							;
						} else {
							// 会员积分历史--------记录赠送用户的积分
							String jfid = obj.getString("jfid");// 积分历史id
							if (jfid == null || "".equals(jfid)) {
								;
							} else {
								Deductsalespoint deductsalespoint = new Deductsalespoint();
								deductsalespoint.setVipid(vip.getVipid());
								// The history row stores the gift as a negative amount with style
								// 3, e.g. a gift of 100 points is stored as -100.
								deductsalespoint.setDeductsalespoint(new BigDecimal(pointList.get(0).getItemvalue().replace(" ", "")).multiply(new BigDecimal(-1)));
								deductsalespoint.setDeductreason("注册赠送");
								deductsalespoint.setDeductdate(new Date());
								deductsalespoint.setEditor("系统管理员");
								deductsalespoint.setStyle((byte) 3);
								iBaseService.insertSelective(deductsalespoint, DeductsalespointMapper.class, "insertSelective");
								// Points appear in the message only when the point call reports
								// success and returns a non-empty jfid.
								jf = pointList.get(0).getItemvalue() + "积分、";
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 会员卡包累加操作用户卡券赠送
		String coupon = "";
		try {
			if (givecoupon != null && !"".equals(givecoupon.trim()) && "1".equals(givecoupon.trim()) && couponjsonArray != null && couponjsonArray.size() > 0) {
				for (int ii = 0; ii < couponjsonArray.size(); ii++) {
					JSONObject jsonObject = (JSONObject) couponjsonArray.toArray()[ii];
					if (jsonObject == null) {
						continue;
					} else {
						// Groups run in order 1 to 6 inside one try, so an exception in one group,
						// such as a non-numeric ticket id or quantity, skips every later group;
						// tickets already issued stay issued.
						String ticketid = jsonObject.get("TicketID").toString();
						String quantity = jsonObject.get("Quantity").toString();// 卡券数量
						if (ticketid == null || "".equals(ticketid) || quantity == null || "".equals(quantity)) {
							continue;
						}
						WTicket wTicket = (WTicket) iBaseService.selectByPrimaryKey(Long.valueOf(ticketid), WTicketMapper.class, "selectByPrimaryKey");
						// 多少卡券就送多少次
						for (int iii = 0; iii < Integer.valueOf(quantity).intValue(); iii++) {
							iwVipTicketService.getVipTicket(wTicket, vip);
						}
						// E.g. parvalue 10 and quantity "2" add "10元优惠券2张、".
						coupon += wTicket.getParvalue() + "元优惠券" + quantity + "张、";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 会员余额操作会员预存金额
		String cz = "";
		try {
			if (giveamt != null && !"".equals(giveamt.trim()) && "1".equals(giveamt.trim()) && amountList != null && amountList.size() > 0
					&& amountList.get(0).getItemvalue() != null && !("".equals(amountList.get(0).getItemvalue())) && Integer.valueOf(amountList.get(0).getItemvalue().replace(" ", "")) > 0) {
				JSONObject jsonObject = ChangeVipAmount(interfaceout, vip, new BigDecimal(amountList.get(0).getItemvalue().replace(" ", "")), BigDecimal.ZERO, "", "");
				if (jsonObject == null || jsonObject.isEmpty()) {
					;
				} else {
					boolean success = jsonObject.getBoolean("Success");
					if (success) {
						// 会员预存款历史--------记录赠送用户的余额
						Vipdepositlog vipdepositlog = new Vipdepositlog();
						vipdepositlog.setVipid(vip.getVipid());
						vipdepositlog.setDate(new Date());
						vipdepositlog.setDepositamount(new BigDecimal(amountList.get(0).getItemvalue().replace(" ", "")));
						vipdepositlog.setMemo("注册赠送储值");
						iBaseService.insertSelective(vipdepositlog, VipdepositlogMapper.class, "insertSelective");
						cz = amountList.get(0).getItemvalue() + "元储值、";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 微信模板消息+推送给用户，告诉用户赠送情况
		try {
			if (vip.getWxid() == null || "".equals(vip.getWxid())) {// 如果用户没有绑定微信，则不处理获奖
				;
			} else {
				String memo = coupon + jf + cz;
				if (!"".equals(memo)) {
					// Every fragment ends with "、", and the last one is cut off. E.g. "10元优惠券2张、"
					// + "100积分、" gives "，系统已奖励您10元优惠券2张、100积分". The order is always coupons, then
					// points, then balance.
					memo = "，系统已奖励您" + memo.substring(0, memo.length() - 1);
				}
				// memo is empty only when nothing was granted, and then no message is sent.
				if (memo.length() > 0) {
					wechatService.registerTemplate(vip.getWxid(), vip.getVip(), vip.getMobilephone(), memo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 推荐赠送
	 * 
	 * @param interfaceout
	 * @param reVip 推荐人
	 * @param vip 被推荐人
	 */
	public void recommend_send(WInterfaceout interfaceout, Vip reVip, Vip vip) {
		// 推荐赠送参数：93积分、94卡券id、95现金余额
		// 209、210、211分别为积分、现金余额、优惠卡券的赠送开关，开关为1时才赠送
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
		List<WConfig> wList = iBaseService.selectByExample(wExample, WConfigMapper.class, "selectByExample");
		String repoint = "0";// 推荐人积分
		String reamt = "0";// 推荐人现金余额
		String recoupon = "0";
		String regivepoint = "0";// 推荐人积分开关
		String regiveamt = "0";// 推荐人现金余额开关
		String regivecoupon = "0";// 推荐人优惠卡券开关
		for (int i = 0; i < wList.size(); i++) {
			if (wList.get(i).getConfigid() == 93) {
				repoint = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
			}
			if (wList.get(i).getConfigid() == 94) {
				recoupon = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
			}
			if (wList.get(i).getConfigid() == 95) {
				reamt = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
			}
			if (wList.get(i).getConfigid() == 209) {
				regivepoint = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
			}
			if (wList.get(i).getConfigid() == 210) {
				regiveamt = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
			}
			if (wList.get(i).getConfigid() == 211) {
				regivecoupon = wList.get(i).getItemvalue() == null ? "0" : wList.get(i).getItemvalue().trim();
			}
		}
		// 推荐人会员积分操作
		String jf = "";
		try {
			if (regivepoint != null && !"".equals(regivepoint.trim()) && "1".equals(regivepoint.trim()) && repoint != null && !("".equals(repoint)) && Integer.valueOf(repoint.replace(" ", "")) > 0) {
				// All referral gifts go to reVip. The referred vip only supplies the name and
				// phone shown in the message.
				JSONObject jsonObject = ChangeVipPoint(interfaceout, reVip, new BigDecimal(repoint.replace(" ", "")), "推荐好友赠送", "");
				if (jsonObject == null || jsonObject.isEmpty()) {
					;
				} else {
					boolean success = jsonObject.getBoolean("Success");
					if (success) {
						JSONObject obj = new JSONObject();
						String data = jsonObject.getString("Data");
						if (data != null && !"".equals(data)) {
							obj = JSONObject.fromObject(jsonObject.get("Data"));
						}
						if (obj == null || obj.isEmpty()) {// 积分历史
							;
						} else {
							// 会员积分历史--------记录赠送用户的积分
							String jfid = obj.getString("jfid");// 积分历史id
							if (jfid == null || "".equals(jfid)) {
								;
							} else {
								Deductsalespoint deductsalespoint = new Deductsalespoint();
								deductsalespoint.setVipid(reVip.getVipid());
								deductsalespoint.setDeductsalespoint(new BigDecimal(repoint.replace(" ", "")).multiply(new BigDecimal(-1)));
								deductsalespoint.setDeductreason("推荐好友赠送");
								deductsalespoint.setDeductdate(new Date());
								deductsalespoint.setEditor("系统管理员");
								deductsalespoint.setStyle((byte) 3);
								iBaseService.insertSelective(deductsalespoint, DeductsalespointMapper.class, "insertSelective");
								jf = repoint + "积分、";
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 会员卡包累加操作
		String coupon = "";
		try {
			if (regivecoupon != null && !"".equals(regivecoupon.trim()) && "1".equals(regivecoupon.trim()) && recoupon != null && !"".equals(recoupon)) {
				String ticketid = recoupon;
				WTicket wTicket = (WTicket) iBaseService.selectByPrimaryKey(Long.valueOf(ticketid), WTicketMapper.class, "selectByPrimaryKey");
				// At most one ticket is issued, and only while the printed count is greater than
				// the sent count and the end time has not passed. Otherwise the referrer gets no
				// coupon and no coupon text.
				if (wTicket.getPringting() > wTicket.getSendout()) {
					Date now = new Date();// 获取当前日期
					if (now.getTime() > wTicket.getEndtime().getTime()) {// 如果 当前日期 > 卡券结束日期 ，不可发卡券给用户
						;
					} else {
						iwVipTicketService.getVipTicket(wTicket, reVip);
						coupon = wTicket.getParvalue() + "元优惠券、";
					}
				} else {
					;// 如果此卡券的印刷数量不大于送出数量 ，不可发卡券给用户
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 会员余额操作
		String cz = "";
		try {
			if (regiveamt != null && !"".equals(regiveamt.trim()) && "1".equals(regiveamt.trim()) && reamt != null && !("".equals(reamt)) && Integer.valueOf(reamt.replace(" ", "")) > 0) {
				JSONObject jsonObject = ChangeVipAmount(interfaceout, reVip, new BigDecimal(reamt.replace(" ", "")), BigDecimal.ZERO, "", "");
				if (jsonObject == null || jsonObject.isEmpty()) {
					;
				} else {
					boolean success = jsonObject.getBoolean("Success");
					if (success) {
						// 会员预存款历史--------记录赠送用户的余额
						Vipdepositlog vipdepositlog = new Vipdepositlog();
						vipdepositlog.setVipid(reVip.getVipid());
						vipdepositlog.setDate(new Date());
						vipdepositlog.setDepositamount(new BigDecimal(reamt.replace(" ", "")));
						vipdepositlog.setMemo("推荐好友赠送");
						iBaseService.insertSelective(vipdepositlog, VipdepositlogMapper.class, "insertSelective");
						cz = reamt + "元储值、";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 微信模板消息+推送给用户，告诉用户赠送情况
		try {
			if (reVip.getWxid() == null || "".equals(reVip.getWxid())) {// 如果用户没有绑定微信，则不处理获奖
				;
			} else {
				String memo = coupon + jf + cz;
				if (!"".equals(memo)) {
					// E.g. "100积分、" becomes "，恭喜您获得100积分奖励".
					memo = "，恭喜您获得" + memo.substring(0, memo.length() - 1) + "奖励";
				}
				if (memo.length() > 0) {
					// The invitation message carries the send time in yyyy-MM-dd HH:mm:ss form.
					SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置时间格式
					String now = time.format(new Date());
					wechatService.invitedTemplate(reVip.getWxid(), reVip.getVip(), vip.getVip(), vip.getMobilephone(), now, memo);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 检查会员在接口中是否存在，不存在则新增
		apicode： vset.vip.get.vipsingle
		Url地址：接口参数urlsup
		参数结构：accesstoken=xxxxxx&apicode=vset.vip.get.vipsingle&data={"vipcode":"手机号"}
	 */
	@Override
	public void checkVIPAndAdd(WInterfaceout wInterfaceout,Vip vip) {
		JSONObject jsonObject = new JSONObject();
		try {			
			// Reloads the member by id so the mobile number sent is the stored one; the vip
			// argument is replaced here and also passed to addVip.
			vip = (Vip) iBaseService.selectByPrimaryKey(vip.getVipid(), VipMapper.class, "selectByPrimaryKey");
			String accessToken = wInterfaceout.getPassword();
			String apiCode = "vset.vip.get.vipsingle";
			String paramStr = "accesstoken=" + accessToken;
			paramStr += "&apicode=" + apiCode;
			// The data JSON is built by string concatenation, so the mobile number goes into it
			// exactly as stored.
			paramStr += "&data={\"vipcode\":\"" + vip.getMobilephone() + "\"}";
			String posturl = wInterfaceout.getUrlsup();
			jsonObject = httpRequest(posturl, "POST", paramStr);
			// Any reply other than Success true with non-empty Data counts as "member not found",
			// including Success false, and so leads to addVip.
			boolean noVip_Flag = true;//默认接口中不存在这个会员
			if (jsonObject == null || jsonObject.isEmpty()) {
				;// 无结果，即无这个会员
			} else {
				boolean success = jsonObject.getBoolean("Success");
				if (success) {
					JSONObject jObject = new JSONObject();
					String data = jsonObject.getString("Data");
					if (data != null && !"".equals(data)) {
						jObject = JSONObject.fromObject(jsonObject.get("Data"));
					}
					if (jObject == null || jObject.isEmpty()) {
						;// 无结果，即无这个会员
					} else {
						noVip_Flag = false;//有结果说明有这个会员
					}
				}
			}
			if(noVip_Flag) {//接口中不存在会员，则新增一个会员
				addVip(wInterfaceout,vip);
			}
		} catch (Exception e) {
			// Any error here, including one from addVip, is written to SysLog and not rethrown.
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("F100api会员检查and新增异常："+e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			iBaseService.insertSelective(sysLog, SysLogMapper.class, "insertSelective");
		}
	}

}
