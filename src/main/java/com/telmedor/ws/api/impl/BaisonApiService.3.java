package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IBaisonApiService;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.util.FunctionTextMd5;
import com.telmedor.ws.util.UnicodeUtil;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 百胜API接口实现
 */
@Service("BaisonApiService")
public class BaisonApiService implements IBaisonApiService {

	/**
	 * Only the first active row with subsystem "ORDER" is used to send orders; with no such row,
	 * both order methods do nothing and return true.
	 */
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	EshoporderMapper eshoporderMapper;
	@Autowired
	EshoporderdetailMapper eshoporderdetailMapper;
	@Autowired
	SysLogMapper sysLogMapper;
	@Autowired
	WTicketMapper wTicketMapper;

	@Override
	public boolean createBaisonOrder(Vip vip, Integer orderid, BigDecimal useamount, BigDecimal usepoint, String tpdepartmentid, String orderno) {
		// Only the outer catch sets this to false. A failure while building or sending the order
		// is logged against the order id and still returns true.
		boolean result = true;
		// Holds the current stage name, which the outer catch writes to the log's modelname.
		String erro = "";
		try {
			BigDecimal parvalue = BigDecimal.ZERO;
			String ticketno = "";
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("ORDER");
			List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			if (list.size() > 0) {
				WInterfaceout interfaceout = list.get(0);
				// A missing order makes the next line throw, and the outer catch then returns
				// false.
				Eshoporder eshoporder = eshoporderMapper.selectByPrimaryKey(orderid);
				String pay_name = "weixinpay";
				if ("支付宝支付".equals(eshoporder.getPaymenttype())) {
					pay_name = "alipay";
				}
				// Set to zero so the later add calls do not throw on a null fee.
				if (eshoporder.getPostFee() == null) {
					eshoporder.setPostFee(BigDecimal.ZERO);
				}
				// Only strictly positive coupon and discount amounts count toward parvalue; null,
				// zero or negative values are skipped.
				if (eshoporder.getCashpaper() != null && eshoporder.getCashpaper().compareTo(BigDecimal.ZERO) == 1) {
					parvalue = parvalue.add(eshoporder.getCashpaper());
				}
				if (eshoporder.getDiscountmoney() != null && eshoporder.getDiscountmoney().compareTo(BigDecimal.ZERO) == 1) {
					parvalue = parvalue.add(eshoporder.getDiscountmoney());
				}
				if (eshoporder.getCashpaperno() != null && !"".equals(eshoporder.getCashpaperno())) {
					ticketno = eshoporder.getCashpaperno();
				}
				String to_buyer = "";

				// Coupon write-off errors are swallowed. payticketmemo stays 1 unless the reply
				// status is "1", which sets it to 2.
				try {
					if (ticketno != null && !"".equals(ticketno)) {
						erro = "优惠券核销";
						eshoporder.setPayticketmemo((byte) 1);
						JSONObject jsonObject = usecoupon(ticketno, "", "");
						if (jsonObject != null) {
							String status = jsonObject.getString("status");
							if ("1".equals(status)) {
								eshoporder.setPayticketmemo((byte) 2);
							}
						}
					}
				} catch (Exception ex) {

				}
				// 生成订单
				if (result) {
					erro = "订单生成";
					try {
						// A new formatter on each call, because SimpleDateFormat is not
						// thread-safe.
						SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String user_name = vip.getVip();
						if (user_name == null || "".equals(user_name)) {
							user_name = vip.getMobilephone();
						}
						JSONObject jObject = new JSONObject();
						jObject.put("sd_id", eshoporder.getTpDepartmentid());// 实体店id
						jObject.put("is_zushop", 1);//是否是云店
						jObject.put("province_name", eshoporder.getBuyerProvince());// 省
						jObject.put("city_name", eshoporder.getBuyerCity());// 市
						jObject.put("district_name", eshoporder.getDistrict());// 区
						jObject.put("shipping_name", "sto");// 配送方式
						jObject.put("pay_name", pay_name);
						jObject.put("oid", eshoporder.getNo());// 订单编号
						jObject.put("consignee", eshoporder.getCarriermen());// 收货人
						jObject.put("address", eshoporder.getAddress());// 收获地址
						jObject.put("zipcode", eshoporder.getZip() == null ? "" : eshoporder.getZip());// 收获邮编
						jObject.put("mobile", eshoporder.getMobilephone());// 收获手机
						jObject.put("tel", eshoporder.getTel() == null ? "" : eshoporder.getTel());// 收获电话
						jObject.put("user_name", user_name);// 下单人用户名
						jObject.put("email", vip.getEmail() == null ? "" : vip.getEmail());
						jObject.put("postscript", eshoporder.getMemo() == null ? "" : eshoporder.getMemo());
						jObject.put("to_buyer", to_buyer);
						// 下单时间
						jObject.put("add_time", time.format(eshoporder.getDate()));
						// 支付时间
						jObject.put("pay_time", time.format(new Date()));
						// 商品总数量
						jObject.put("goods_count", eshoporder.getQuantitysum());
						// 商品总金额
						jObject.put("goods_amount", eshoporder.getAmountsum());
						// With amountsum 100, postFee 10, cashpaper 20 and discountmoney 5:
						// total_amount is 110, parvalue and discount are 25, and order_amount and
						// money_paid are both 85.
						jObject.put("total_amount", eshoporder.getAmountsum().add(eshoporder.getPostFee()));
						// 运费
						jObject.put("shipping_fee", eshoporder.getPostFee());
						jObject.put("order_amount", eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));
						jObject.put("money_paid", eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));
						jObject.put("shipping_time", "");
						jObject.put("shipping_days", "");
						jObject.put("is_yushou", 0);
						jObject.put("inv_statu", "");
						jObject.put("inv_payee", "");
						jObject.put("inv_content", "");
						jObject.put("discount", parvalue);
						jObject.put("weigh", 0);
						// 商品信息
						List<LinkedHashMap<String, Object>> eshoporderdetaillist = eshoporderdetailMapper .getorderdetailbyapi(eshoporder.getEshoporderid());
						jObject.put("orders", eshoporderdetaillist);

						String info = jObject.toString();
						JSONObject jsonObject = addorderbyBaison(info, interfaceout, eshoporder.getEshoporderid());
						if (jsonObject != null) {
							// Throws if resp_data is missing. The inner catch then logs the error
							// and the sales number is not stored.
							String oder_sn = jsonObject.getJSONObject("resp_data").getString("oder_sn");
							eshoporder.setSalesno(oder_sn);
							eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
							result = true;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						result = true;
						SysLog sysLog = new SysLog();
						sysLog.setMemo("百胜接口创建订单过程报错：" + ex.getMessage());
						sysLog.setModelname(String.valueOf(orderid));
						sysLog.setTime(new Date());
						sysLogMapper.insertSelective(sysLog);
					}
				}
			} else {
				result = true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口创建订单过程异常：" + ex.getMessage());
			sysLog.setModelname(erro);
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);

		}
		return result;
	}
	
	@Override
	public boolean sendbaisonorder(Vip vip, Eshoporder eshoporder, BigDecimal useamount, BigDecimal usepoint, String tpdepartmentid, String orderno) {
		boolean result = true;
		String erro = "";
		try {
			BigDecimal parvalue = BigDecimal.ZERO;
			String ticketno = "";
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("ORDER");
			List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			if (list.size() > 0) {
				WInterfaceout interfaceout = list.get(0);
				String pay_name = "weixinpay";
				if ("支付宝支付".equals(eshoporder.getPaymenttype())) {
					pay_name = "alipay";
				}
				if (eshoporder.getPostFee() == null) {
					eshoporder.setPostFee(BigDecimal.ZERO);
				}
				if (eshoporder.getCashpaper() != null && eshoporder.getCashpaper().compareTo(BigDecimal.ZERO) == 1) {
					parvalue = parvalue.add(eshoporder.getCashpaper());
				}
				if (eshoporder.getDiscountmoney() != null && eshoporder.getDiscountmoney().compareTo(BigDecimal.ZERO) == 1) {
					parvalue = parvalue.add(eshoporder.getDiscountmoney());
				}
				if (eshoporder.getCashpaperno() != null && !"".equals(eshoporder.getCashpaperno())) {
					ticketno = eshoporder.getCashpaperno();
				}
				String to_buyer = "";
				// Carries only the id and the payment fields, so the selective update writes just
				// these columns.
				Eshoporder newEshoporder = new Eshoporder();
				newEshoporder.setEshoporderid(eshoporder.getEshoporderid());
				newEshoporder.setPaydepositnum(useamount);
				newEshoporder.setPaypointnum(usepoint);
				// A null useamount throws at compareTo. The error is caught here and
				// paydepositmemo is set to 1.
				try {
					//扣减余额
					if (useamount.compareTo(BigDecimal.ZERO)>0) {
						erro = "扣减余额";
						// The balance is deducted by sending the amount as a negative value, for
						// example 30 is sent as "-30".
						JSONObject jsonObject = useamount(vip.getCode(),String.valueOf(useamount.multiply(new BigDecimal(-1))), tpdepartmentid);
						if (jsonObject != null) {
							String code = jsonObject.getString("code");
							// Only reply code "A00006" marks the deduction with 2. Any other code,
							// a null reply or an exception marks it with 1.
							if ("A00006".equals(code)) {
								newEshoporder.setPaydepositmemo((byte) 2);
							}else {
								newEshoporder.setPaydepositmemo((byte) 1);
							}
						}else {
							newEshoporder.setPaydepositmemo((byte) 1);
						}
					}
				} catch (Exception ex) {
					newEshoporder.setPaydepositmemo((byte) 1);
				}
				try {
					//积分抵扣
					if (usepoint.compareTo(BigDecimal.ZERO)>0) {
						erro = "积分抵扣";
						// Points are sent negated, like the balance. A status other than "1" is
						// logged with the full reply.
						JSONObject jsonObject = usepoint(vip.getVipno(),orderno,usepoint.multiply(new BigDecimal(-1)),"1");
						if (jsonObject != null) {
							String status = jsonObject.getString("status");
							if ("1".equals(status)) {
								newEshoporder.setPaypointmemo((byte) 2);
							}else {
								newEshoporder.setPaypointmemo((byte) 1);
								SysLog sysLog = new SysLog();
								sysLog.setMemo("百胜接口积分抵扣失败：" + jsonObject.toString() );
								sysLog.setModelname(erro);
								sysLog.setTime(new Date());
								sysLogMapper.insertSelective(sysLog);
							}
						}else {
							newEshoporder.setPaypointmemo((byte) 1);
						}
					}
				} catch (Exception ex) {
					newEshoporder.setPaypointmemo((byte) 1);
				}
				
				try {
					if (ticketno != null && !"".equals(ticketno)) {
						erro = "优惠券核销";
						newEshoporder.setPayticketmemo((byte) 1);
						JSONObject jsonObject = usecoupon(ticketno, "", "");
						if (jsonObject != null) {
							String status = jsonObject.getString("status");
							if ("1".equals(status)) {
								newEshoporder.setPayticketmemo((byte) 2);
							}
						}
					}
				} catch (Exception ex) {

				}
				// Persists the payment results before the order is sent, so they are kept even if
				// order creation fails.
				eshoporderMapper.updateByPrimaryKeySelective(newEshoporder);
				// Copied back so that the full update after order creation writes the same payment
				// values instead of stale ones.
				eshoporder.setPaydepositnum(useamount);
				eshoporder.setPaypointnum(usepoint);
				eshoporder.setPaypointmemo(newEshoporder.getPaypointmemo());
				eshoporder.setPaydepositmemo(newEshoporder.getPaydepositmemo());
				eshoporder.setPayticketmemo(newEshoporder.getPayticketmemo());
				
				// 生成订单
				if (result) {
					erro = "订单生成";
					try {
						SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String user_name = vip.getVip();
						if (user_name == null || "".equals(user_name)) {
							user_name = vip.getMobilephone();
						}
						JSONObject jObject = new JSONObject();
						jObject.put("sd_id", eshoporder.getTpDepartmentid());// 实体店id
						jObject.put("is_zushop", 1);//是否是云店
						jObject.put("province_name", eshoporder.getBuyerProvince());// 省
						jObject.put("city_name", eshoporder.getBuyerCity());// 市
						jObject.put("district_name", eshoporder.getDistrict());// 区
						jObject.put("shipping_name", "sto");// 配送方式
						jObject.put("pay_name", pay_name);
						jObject.put("oid", eshoporder.getNo());// 订单编号
						jObject.put("consignee", eshoporder.getCarriermen());// 收货人
						jObject.put("address", eshoporder.getAddress());// 收获地址
						jObject.put("zipcode", eshoporder.getZip() == null ? "" : eshoporder.getZip());// 收获邮编
						jObject.put("mobile", eshoporder.getMobilephone());// 收获手机
						jObject.put("tel", eshoporder.getTel() == null ? "" : eshoporder.getTel());// 收获电话
						jObject.put("user_name", user_name);// 下单人用户名
						jObject.put("email", vip.getEmail() == null ? "" : vip.getEmail());
						jObject.put("postscript", eshoporder.getMemo() == null ? "" : eshoporder.getMemo());
						jObject.put("to_buyer", to_buyer);
						// 下单时间
						jObject.put("add_time", time.format(eshoporder.getDate()));
						// 支付时间
						jObject.put("pay_time", time.format(new Date()));
						// 商品总数量
						jObject.put("goods_count", eshoporder.getQuantitysum());
						// 商品总金额
						jObject.put("goods_amount", eshoporder.getAmountsum());
						jObject.put("total_amount", eshoporder.getAmountsum().add(eshoporder.getPostFee()));
						// 运费
						jObject.put("shipping_fee", eshoporder.getPostFee());
						jObject.put("order_amount", eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));
						jObject.put("money_paid", eshoporder.getAmountsum().add(eshoporder.getPostFee()).subtract(parvalue));
						jObject.put("shipping_time", "");
						jObject.put("shipping_days", "");
						jObject.put("is_yushou", 0);
						jObject.put("inv_statu", "");
						jObject.put("inv_payee", "");
						jObject.put("inv_content", "");
						jObject.put("discount", parvalue);
						jObject.put("weigh", 0);
						// 商品信息
						List<LinkedHashMap<String, Object>> eshoporderdetaillist = eshoporderdetailMapper .getorderdetailbyapi(eshoporder.getEshoporderid());
						jObject.put("orders", eshoporderdetaillist);

						String info = jObject.toString();
						JSONObject jsonObject = addorderbyBaison(info, interfaceout, eshoporder.getEshoporderid());
						if (jsonObject != null) {
							String oder_sn = jsonObject.getJSONObject("resp_data").getString("oder_sn");
							eshoporder.setSalesno(oder_sn);
							eshoporderMapper.updateByPrimaryKeySelective(eshoporder);
							result = true;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						result = true;
						SysLog sysLog = new SysLog();
						sysLog.setMemo("百胜接口创建订单过程报错：" + ex.getMessage());
						sysLog.setModelname(String.valueOf(eshoporder.getEshoporderid()));
						sysLog.setTime(new Date());
						sysLogMapper.insertSelective(sysLog);
					}
				}
			} else {
				result = true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口创建订单过程异常：" + ex.getMessage());
			sysLog.setModelname(erro);
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);

		}
		return result;
	}

	/**
	 * Reads the coupon list using the credentials of the interface row passed in; the caller
	 * passes the active "VIP" row.
	 */
	public JSONObject getcouponbyapi(WInterfaceout interfaceout) {
		JSONObject jsonObject = null;

		try {
			String app_act = "crm/coupon/get_list";// 接口方法
			String url = interfaceout.getUrlsup();
			String app_key = interfaceout.getKeysup();// APP_KEY
			String app_secret = interfaceout.getPassword();// APP_SECRET
			String is_check = "1";
			String is_cancel = "0";

			// Timestamp in milliseconds. It goes into both the signature and the URL, so the two
			// must use the same value.
			long time = new Date().getTime();

			// Parameter names and values are joined without separators in alphabetical key order.
			// Any change to the names, values or order changes the signature.
			String sign = "is_cancel" + is_cancel + "is_check" + is_check + "key" + app_key + "timestamp" + String.valueOf(time);

			// The key is placed before the parameter string and the secret after it before
			// hashing.
			sign = new FunctionTextMd5().md5_3(app_key + sign + app_secret);// 签名，用于身份验证

			url = url + "?app_act=" + app_act // 方法
					+ "&timestamp=" + time // 时间戳
					+ "&key=" + app_key // 验证key
					+ "&sign=" + sign // 签名
					+ "&is_check=" + is_check
					+ "&is_cancel=" + is_cancel;

			String ret = postHttp(url, "");// 参数已拼在URL上

			jsonObject = JSONObject.fromObject(ret.toString());
			// 响应中没有status时抛出异常
			jsonObject.getString("status");
		} catch (Exception ex) {
			ex.printStackTrace();
			jsonObject = null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口获取优惠券列表异常：" + ex.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}

		return jsonObject;
	}

	@Override
	public void getcoupon() {
		try {
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("VIP");
			List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			if (interfaceouts.size() > 0) {
				WInterfaceout interfaceout = interfaceouts.get(0);
				// A null result (request failed) makes getJSONArray throw, and the outer catch
				// logs the error.
				JSONObject jsonObject = getcouponbyapi(interfaceout);
				JSONArray couponArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < couponArray.size(); i++) {
					JSONObject jb = (JSONObject) couponArray.get(i);
					String type = jb.getString("type").toString();
					// Only coupons of type "0" are imported; all other types are ignored.
					if ("0".equals(type)) {
						String ticketname = UnicodeUtil.decodeUnicode(jb.getString("coupon_name").toString());
						String parvalue = jb.getString("money").toString();
						String pringting = jb.getString("num").toString();
						String begintime = jb.getString("start_time").toString();
						String endtime = jb.getString("end_time").toString();
						String memo = UnicodeUtil.decodeUnicode(jb.getString("remark").toString());
						String created = jb.getString("is_check_time").toString();
						String creater = UnicodeUtil.decodeUnicode(jb.getString("is_check_person").toString());
						String ticketno = jb.getString("record_code").toString();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						WTicket ticket = new WTicket();
						ticket.setTicketname(ticketname);
						// The value is truncated to an int, for example "12.5" becomes 12. This
						// parsing and the date parsing below sit outside the inner try, so one
						// malformed coupon ends the whole import.
						ticket.setParvalue(Double.valueOf(parvalue).intValue());
						ticket.setBegintime(sdf.parse(begintime));
						ticket.setEndtime(sdf.parse(endtime));
						ticket.setParuse(false);
						ticket.setMemo(memo);
						ticket.setTicketno(ticketno);
						// Updates the existing ticket by ticketno first. If no row matches, it
						// inserts one with creation-only fields: printing count, zero minimum
						// consumption and parvip 1. Errors here are only printed, and the loop
						// moves on to the next coupon.
						try {
							int u = wTicketMapper.updateBybaison(ticket);
							if (u < 1) {
								ticket.setPringting(Double.valueOf(pringting).intValue());
								ticket.setMinconsumption(0);
								ticket.setParvip(1);
								ticket.setCreated(sdf.parse(created));
								ticket.setCreater(creater);
								wTicketMapper.insertSelective(ticket);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("获取优惠券列表异常：" + ex.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
	}
}
