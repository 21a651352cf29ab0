/*
 * Handles shop returns from creation through shipment, confirmation, rejection, receipt and
 * cancellation, plus paged lists and exports. Each write path loads the order and its lines, then
 * updates the return header and lines, stock counters, profit-share rows, distributor balances and
 * member balance and point logs together. The transactional methods roll back these local writes
 * on any exception, though remote calls already made stay done. Outside systems are chosen from
 * active outbound-interface rows by subsystem: Zhx for cancels, refunds, points and balance, an
 * eFAST endpoint under ORDER for return filings, VIP or REGENT for points, TOPSCORE for order
 * sync, and the WeChat service for refunds and notices.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.ITopscoreApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.PossalesMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.TpLogisticscompanyMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.VipdepositlogMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WDistributerMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WProfitsenddtlMapper;
import com.telmedor.ws.data.dao.WProfitsharMapper;
import com.telmedor.ws.data.dao.WPromotionsMapper;
import com.telmedor.ws.data.dao.WPromotionsstoreMapper;
import com.telmedor.ws.data.dao.WReturnMapper;
import com.telmedor.ws.data.dao.WReturndtlMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.TpLogisticscompany;
import com.telmedor.ws.data.entity.TpLogisticscompanyExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Vipdepositlog;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WProfitsenddtl;
import com.telmedor.ws.data.entity.WProfitsenddtlExample;
import com.telmedor.ws.data.entity.WProfitsenddtlKey;
import com.telmedor.ws.data.entity.WProfitshar;
import com.telmedor.ws.data.entity.WProfitsharExample;
import com.telmedor.ws.data.entity.WProfitsharKey;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WPromotionsExample;
import com.telmedor.ws.data.entity.WPromotionsstore;
import com.telmedor.ws.data.entity.WPromotionsstoreKey;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturnExample;
import com.telmedor.ws.data.entity.WReturndtl;
import com.telmedor.ws.data.entity.WReturndtlExample;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreExample;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IWReturnService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.FunctionTextMd5;
import com.telmedor.ws.util.MD5Util;
import com.telmedor.ws.util.PagingView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Field-injected Spring bean with no state of its own beyond its collaborators. Transactions come
 * from Spring's proxy, so calls from one method of this class to another, such as createreturn to
 * autoReturn, returnpoint or zhxreturnorder, join the caller's transaction instead of opening a
 * new one, and an exception in any of them rolls back the caller's local writes. The inner
 * agreeTemplateThread reaches the same mappers through the enclosing instance.
 */
@Service("WReturnService")
public class WReturnService implements IWReturnService {
	@Autowired
	WReturnMapper wReturnMapper;
	@Autowired
	EshoporderMapper eshoporderMapper;
	@Autowired
	WReturndtlMapper wReturndtlMapper;
	@Autowired
	EshoporderdetailMapper eshoporderdetailMapper;
	@Autowired
	TpLogisticscompanyMapper tpLogisticscompanyMapper;
	/**
	 * Database helper: generateTableID supplies each new ReturnID, recieve runs the database-side
	 * receiving step and returns a result code, and fx_VIPPoint_Dec runs the REGENT point
	 * deduction.
	 */
	@Autowired
	DBUtil dbUtil;
	@Autowired
	WProfitsharMapper wProfitsharMapper;
	@Autowired
	WDistributerMapper wDistributerMapper;
	@Autowired
	WProfitsenddtlMapper wProfitsenddtlMapper;
	@Autowired
	WStoreMapper wStoreMapper;
	@Autowired
	DepartmentMapper departmentMapper;
	@Autowired
	ViptypeMapper viptypeMapper;
	@Autowired
	PossalesMapper possalesMapper;
	@Autowired
	WVipticketMapper wVipticketMapper;
	@Autowired
	WTicketMapper wTicketMapper;
	@Autowired
	WPromotionsMapper wPromotionsMapper;
	@Autowired
	WPromotionsstoreMapper wPromotionsstoreMapper;
	@Autowired
	MallService mallService;
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	WInterfaceconfigMapper wInterfaceconfigMapper;
	@Autowired
	SysLogMapper sysLogMapper;
	@Autowired
	VipdepositlogMapper vipdepositlogMapper;
	@Autowired
	DeductsalespointMapper deductsalespointMapper;
	@Autowired
	WConfigMapper wConfigMapper;
	/**
	 * Used for WeChat refunds in autoReturn and for the return notices sent from createreturn and
	 * agreeTemplateThread.
	 */
	@Autowired
	WechatService wechatService;
	@Autowired
	VipMapper vipMapper;
	@Autowired
	BaisonApiService baisonApiService;
	@Autowired
	IBaseService iBaseService;
	@Autowired
	ITopscoreApiService iTopscoreApiService;
	/**
	 * Two Zhx clients: the F100 one is picked whenever the interface row's version is F100, the
	 * other otherwise. Their replies differ, a boolean Success field for F100 and a string success
	 * equal to 1 for the other, and the memo updates in zhxreturnorder check each accordingly.
	 */
	@Autowired
	IZhxApiService iZhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;

	/**
	 * The eight methods from here through updateByPrimaryKey hand their argument straight to the
	 * mapper with no checks of their own. The Selective variants follow the generated-mapper
	 * convention of writing only non-null fields, which is why several methods below update with a
	 * fresh object holding just the ID and the changed columns.
	 */
	@Override
	public long countByExample(WReturnExample example) {
		return this.wReturnMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Long returnid) {
		return this.wReturnMapper.deleteByPrimaryKey(returnid);
	}

	@Override
	public int insert(WReturn record) {
		return this.wReturnMapper.insert(record);
	}

	@Override
	public int insertSelective(WReturn record) {
		return this.wReturnMapper.insertSelective(record);
	}

	@Override
	public List<WReturn> selectByExample(WReturnExample example) {
		return this.wReturnMapper.selectByExample(example);
	}

	@Override
	public WReturn selectByPrimaryKey(Long returnid) {
		return this.wReturnMapper.selectByPrimaryKey(returnid);
	}

	@Override
	public int updateByPrimaryKeySelective(WReturn record) {
		return this.wReturnMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WReturn record) {
		return this.wReturnMapper.updateByPrimaryKey(record);
	}

	/**
	 * Creates a return for the order in wReturn.eshoporderid from the submitted lines and returns
	 * the new ReturnID as text, or fail when the order could not first be cancelled in Zhx;
	 * nothing is written in that case. Line quantities arrive per pack and are multiplied by the
	 * order line's package number before storage. Orders with flag 4 or 8 are settled at once:
	 * stock, profit shares, coupons, balances and points are reversed, WeChat is refunded and the
	 * order set to flag 1. Orders with flag 7 are forwarded to Zhx as a refund.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String createreturn(HttpServletRequest request, List<WReturndtl> wReturndtls, WReturn wReturn, Vip vip) {
		Eshoporder eshoporder = eshoporderMapper.selectByPrimaryKey(wReturn.getEshoporderid());

		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		// Zhx is consulted only when an active Zhx interface row exists and Zhx config parameter 1
		// has the value 2; the first active row is used here and again for the flag 7 refund at
		// the end.
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
		List<WInterfaceout> wInterfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		WInterfaceconfigExample wInterfaceconfigExample = new WInterfaceconfigExample();
		wInterfaceconfigExample.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo((short) 1)
				.andParamvalueEqualTo("2");
		int count2 = wInterfaceconfigMapper.countByExample(wInterfaceconfigExample);
		boolean cancel = false;
		// Orders with flag 7, and setups without both Zhx conditions, skip the remote check and
		// proceed. Otherwise the order is cancelled in Zhx first: cancel becomes true only when
		// the status query returns success 1 with at least one order whose status is non-blank and
		// neither 30 nor 40, and the cancel call then returns success 1. Every other outcome
		// leaves cancel false.
		if (CollectionUtils.isNotEmpty(wInterfaceouts) && count2 > 0 && (eshoporder.getOrderFlag() != 7)) {
			JSONObject obj = iZhxApiService.ECQueryOrderStatus(wInterfaceouts.get(0), eshoporder.getNo());
			String success = obj.getString("success");
			if ("1".equals(success)) {
				JSONArray ord = obj.getJSONArray("obj");
				if (ord != null && !ord.isEmpty()) {
					String status = ord.getJSONObject(0).getString("order_sys_status");
					if (StringUtils.isNotBlank(status) && !status.equals("30") && !status.equals("40")) {
						obj = iZhxApiService.ECOrderCancel(wInterfaceouts.get(0), eshoporder.getNo());
						if (obj != null && !obj.isEmpty()) {
							String result = obj.getString("success");
							if ("1".equals(result)) {
								cancel = true;
							}
						}
					}
				}
			}

		} else {
			cancel = true;
		}

		if (cancel) {

			Viptype viptype = null;
			// Without a member, viptype stays null and generateWReturn uses an exchange rate of 1;
			// the member-only log entries further down are skipped.
			if (vip != null) {
				viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());

			}
			// The sending warehouse supplies the return address copied by generateWReturn; a
			// missing department leaves those fields empty.
			Department department = departmentMapper.selectByPrimaryKey(eshoporder.getSendWarehouseid());
			EshoporderdetailExample example = new EshoporderdetailExample();
			example.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
			List<Eshoporderdetail> eshoporderdetails = this.eshoporderdetailMapper.selectByExample(example);
			BigDecimal amount = BigDecimal.ZERO;

			// Money is summed from the submitted unit price times the pack quantity, before the
			// detail loop below converts to units. For example, 2 x 59.90 + 1 x 30.00 = 149.80.
			for (WReturndtl wReturndtl : wReturndtls) {
				amount = amount
						.add(wReturndtl.getUnitprice().multiply(new BigDecimal(wReturndtl.getQuantity().intValue())));
			}
			// activeReturn adds up the positive refund already recorded on every order line
			// matching a return line by goods, colour and size, ignoring case; generateWReturn
			// subtracts it from the paid share. Lines with a zero or negative refund add nothing.
			BigDecimal activeReturn = BigDecimal.ZERO;
			int points = 0;
			for (WReturndtl wReturndtl : wReturndtls) {
				String goodsid = wReturndtl.getGoodsid().toLowerCase();
				String colorid = wReturndtl.getColorid().toLowerCase();
				String sizeid = wReturndtl.getSizeid().toLowerCase();

				for (Eshoporderdetail eshoporderdetail : eshoporderdetails) {
					if (goodsid.equalsIgnoreCase(eshoporderdetail.getGoodsid())
							&& colorid.equalsIgnoreCase(eshoporderdetail.getColorid())
							&& sizeid.equalsIgnoreCase(eshoporderdetail.getSizeid())) {
						if (eshoporderdetail.getRefund().compareTo(BigDecimal.ZERO) > 0) {
							activeReturn = activeReturn.add(eshoporderdetail.getRefund());
						}
					}

					// Send points for the line use whole-number arithmetic: submitted quantity
					// divided by the order line's quantity not yet returned, then times the line's
					// send points. Submitting 2 when 3 were ordered and 1 returned gives 2 / (3 -
					// 1) x 10 = 10 for a line worth 10 points. The total goes to generateWReturn
					// as the return's send points.
					if (goodsid.equals(eshoporderdetail.getGoodsid().toLowerCase())
							&& colorid.equals(eshoporderdetail.getColorid().toLowerCase())
							&& sizeid.equals(eshoporderdetail.getSizeid().toLowerCase())) {
						points += wReturndtl.getQuantity().intValue()
								/ (eshoporderdetail.getQuantity().intValue() - eshoporderdetail.getReturnqty()
										.intValue())
								* eshoporderdetail.getSendpoint();
					}

				}
			}

			// generateWReturn assigns the new ReturnID and fills money shares, status and points.
			// It has to run before the insert and before the detail loop, which copies that ID
			// onto every line.
			wReturn = generateWReturn(wReturn, eshoporder, vip, department, amount, viptype, activeReturn, points);

			// Point orders get their return points from item integrals instead: 2 x 500 + 1 x 300
			// = 1300, replacing any value set by generateWReturn. Quantities here are still the
			// submitted figures.
			if (eshoporder.getPointorder() == 1) {
				int integralSum = 0;
				for (WReturndtl wReturndtl : wReturndtls) {
					integralSum += wReturndtl.getIntegral() * wReturndtl.getQuantity();
				}
				wReturn.setReturnpoint(integralSum);
			}
			// 新增退货单

			this.wReturnMapper.insertSelective(wReturn);
			String POSSalesID = "";
			// Stock is moved at once only for orders with flag 4 or 8; for other orders this
			// method leaves stock untouched.
			if (eshoporder.getOrderFlag() == 4 || eshoporder.getOrderFlag() == 8) {

				// Order kind 2 with a type-1 promotion returns the submitted quantity to the first
				// matching promotion's allotment and lowers the item's total sold by the same
				// figure, without the package multiplier and without raising the stock quantity.
				// Items missing from the promotion store are skipped, and no matching promotion
				// means no stock change at all. The store row must exist once the promotion row
				// does.
				if (eshoporder.getOrderkind() == 2) {
					WPromotionsExample wPromotionsExample = new WPromotionsExample();
					wPromotionsExample.createCriteria().andPromottypeEqualTo((byte) 1).andPromotionsidEqualTo(eshoporder.getPromotionsid());
					List<WPromotions> wPromotionsList = wPromotionsMapper.selectByExample(wPromotionsExample);
					if (wPromotionsList != null && wPromotionsList.size() > 0) {
						WPromotions wPromotions = wPromotionsList.get(0);
						for (WReturndtl wReturndtl : wReturndtls) {
							WPromotionsstoreKey key = new WPromotionsstoreKey();
							key.setGoodsid(wReturndtl.getGoodsid());
							key.setColorid(wReturndtl.getColorid());
							key.setSizeid(wReturndtl.getSizeid());
							key.setPromotionsid(wPromotions.getPromotionsid());
							WPromotionsstore wPromotionsstore = wPromotionsstoreMapper.selectByPrimaryKey(key);
							if (wPromotionsstore != null) {
								Integer promotqty = wPromotionsstore.getPromotqty() == null ? 0 : wPromotionsstore.getPromotqty();
								Integer quantity = wReturndtl.getQuantity() == null ? 0 : wReturndtl.getQuantity();
								wPromotionsstore.setPromotqty(promotqty + quantity);
								wPromotionsstoreMapper.updateByPrimaryKeySelective(wPromotionsstore);

								WStoreKey key1 = new WStoreKey();
								key1.setGoodsid(wReturndtl.getGoodsid());
								key1.setColorid(wReturndtl.getColorid());
								key1.setSizeid(wReturndtl.getSizeid());
								WStore wStore = wStoreMapper.selectByPrimaryKey(key1);
								wStore.setTotalsell(wStore.getTotalsell() - wReturndtl.getQuantity());
								wStoreMapper.updateByPrimaryKeySelective(wStore);
							}
						}
					}
				} else {
					// Other order kinds raise stock and lower total sold by quantity times the
					// order line's package number, using 1 when the line or its package number is
					// missing, so 2 packs of 6 move 12 units. Every returned item must have a
					// store row.
					for (WReturndtl wReturndtl : wReturndtls) {
						WStoreKey key = new WStoreKey();
						key.setGoodsid(wReturndtl.getGoodsid());
						key.setColorid(wReturndtl.getColorid());
						key.setSizeid(wReturndtl.getSizeid());
						WStore wStore = this.wStoreMapper.selectByPrimaryKey(key);

						EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
						eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid())
								.andGoodsidEqualTo(wReturndtl.getGoodsid()).andColoridEqualTo(wReturndtl.getColorid()).andSizeidEqualTo(wReturndtl.getSizeid());
						List<Eshoporderdetail> eshoporderdetailList = this.eshoporderdetailMapper.selectByExample(eshoporderdetailExample);
						int packageNum = CollectionUtils.isNotEmpty(eshoporderdetailList) && eshoporderdetailList.get(0).getPackagenum() != null ? eshoporderdetailList.get(0).getPackagenum() : 1;
						wStore.setQuantity(wStore.getQuantity() + wReturndtl.getQuantity() * packageNum);
						wStore.setTotalsell(wStore.getTotalsell() - wReturndtl.getQuantity() * packageNum);
						this.wStoreMapper.updateByPrimaryKeySelective(wStore);
					}
				}

			}

			String Distributer = "";
			String Parentdistributer = "";
			BigDecimal Distributeramt = BigDecimal.ZERO;
			BigDecimal Parentdistributeramt = BigDecimal.ZERO;
			BigDecimal Totalreturn = BigDecimal.ZERO;
			// Each submitted line is stored only if it matches an order line by goods, colour and
			// size, ignoring case; unmatched lines are dropped without error.
			for (WReturndtl wReturndtl : wReturndtls) {

				for (Eshoporderdetail eshoporderdetail : eshoporderdetails) {

					if (wReturndtl.getGoodsid().toLowerCase().equals(eshoporderdetail.getGoodsid().toLowerCase())
							&& wReturndtl.getColorid().toLowerCase().equals(eshoporderdetail.getColorid().toLowerCase())
							&& wReturndtl.getSizeid().toLowerCase().equals(eshoporderdetail.getSizeid().toLowerCase())) {
						// 明细表backReturnID=insertID
						wReturndtl.setReturnid(wReturn.getReturnid());
						// Amount uses the submitted quantity, before the conversion to units
						// below, so the line amounts add up to the return money computed earlier.
						wReturndtl.setAmount(
								wReturndtl.getUnitprice().multiply(new BigDecimal(wReturndtl.getQuantity().intValue())));
						wReturndtl.setSendtimes(eshoporderdetail.getSendtimes());
						// Same send-point formula as in the first pass, kept per line.
						wReturndtl.setSendpoint(wReturndtl.getQuantity().intValue()
								/ (eshoporderdetail.getQuantity().intValue()
										- eshoporderdetail.getReturnqty().intValue())
								* eshoporderdetail.getSendpoint().intValue());
						// The integer quotient of submitted quantity by ordered quantity scales
						// the line's allotted sales, with null treated as zero; returning 3 of 3
						// gives 1 x allotsales.
						wReturndtl.setAllotsales(new BigDecimal(
								wReturndtl.getQuantity().intValue() / eshoporderdetail.getQuantity().intValue())
										.multiply(eshoporderdetail.getAllotsales() == null ? BigDecimal.ZERO
												: eshoporderdetail.getAllotsales()));

						// From here the line's quantity is in units: 2 packs with package number 6
						// becomes 12. The insert, the order line's returnqty and every later query
						// of the stored lines see units. The order line must have a package
						// number.
						wReturndtl.setQuantity(
								wReturndtl.getQuantity().intValue() * eshoporderdetail.getPackagenum().intValue());

						this.wReturndtlMapper.insertSelective(wReturndtl);
						// returnqty is raised before the send-point update below, so the formula
						// there already includes this return.
						eshoporderdetail.setReturnqty(eshoporderdetail.getReturnqty()
								+ wReturndtl.getQuantity());

						// For flag 4 or 8 the order line's send points are cut back: quantity is
						// the ordered quantity minus the updated returnqty minus this return's
						// units; at 0 or below the points become 0, otherwise they become send
						// points divided by (ordered - returnqty), in whole numbers, times that
						// quantity.
						if (eshoporder.getOrderFlag() == 4 || eshoporder.getOrderFlag() == 8) {
							int quantity = eshoporderdetail.getQuantity() - eshoporderdetail.getReturnqty()
									- wReturndtl.getQuantity();
							int p = quantity <= 0 ? 0 : eshoporderdetail.getSendpoint()
									/ (eshoporderdetail.getQuantity() - eshoporderdetail.getReturnqty()) * quantity;
							eshoporderdetail.setSendpoint(p);
						}
						this.eshoporderdetailMapper.updateByPrimaryKeySelective(eshoporderdetail);
					}
				}
			}
			// getReturnGBGoods reads back the lines just inserted, one row per goods, and its rows
			// are read through the keys GoodsID, Quantity and AmountSum.
			List<LinkedHashMap<String, Object>> list = this.wReturndtlMapper.getReturnGBGoods(wReturn.getReturnid());
			for (LinkedHashMap<String, Object> map : list) {
				// For flag 4 or 8 each goods' profit-share row is reversed: its current
				// distributor and parent-distributor amounts are collected for the account update,
				// its return quantity and total are set from the grouped row, and every share
				// amount is zeroed. Totalreturn gathers the allotted sales of those rows.
				if (eshoporder.getOrderFlag() == 4 || eshoporder.getOrderFlag() == 8) {
					WProfitsharKey key = new WProfitsharKey();
					key.setEshoporderid(eshoporder.getEshoporderid());
					key.setGoodsid(map.get("GoodsID").toString());
					WProfitshar wProfitshar = this.wProfitsharMapper.selectByPrimaryKey(key);

					if (wProfitshar != null) {
						Distributeramt = Distributeramt.add(wProfitshar.getDistributeramt());
						Parentdistributeramt = Parentdistributeramt.add(wProfitshar.getParentdistributeramt());
						wProfitshar.setReturnqty(Integer.valueOf(map.get("Quantity").toString()));
						wProfitshar.setTotalreturn(new BigDecimal(map.get("AmountSum").toString()));

						wProfitshar.setReturnamt(BigDecimal.ZERO);
						wProfitshar.setRecReturnamt(BigDecimal.ZERO);
						wProfitshar.setOwneramt(BigDecimal.ZERO);
						wProfitshar.setBusinessdeptamt(BigDecimal.ZERO);
						wProfitshar.setEmployeeamt(BigDecimal.ZERO);
						wProfitshar.setDistributeramt(BigDecimal.ZERO);
						wProfitshar.setParentdistributeramt(BigDecimal.ZERO);
						wProfitshar.setGuideamt(BigDecimal.ZERO);
						wProfitshar.setDistribshopamt(BigDecimal.ZERO);
						this.wProfitsharMapper.updateByPrimaryKeySelective(wProfitshar);

						BigDecimal allotsales = wProfitshar.getAllotsales() == null ? BigDecimal.ZERO : wProfitshar.getAllotsales();
						Totalreturn = Totalreturn.add(allotsales);
						// Only the first non-empty distributor and parent distributor seen are
						// kept, while amounts from all rows go into the totals.
						if (wProfitshar.getDistributer() != null && !wProfitshar.getDistributer().equals("") && Distributer.equals("")) {
							Distributer = wProfitshar.getDistributer();
						}
						if (wProfitshar.getParentdistributer() != null && !wProfitshar.getParentdistributer().equals("") && Parentdistributer.equals("")) {
							Parentdistributer = wProfitshar.getParentdistributer();
						}

					}
					if (StringUtils.isNotBlank(POSSalesID)) {
						WProfitsenddtlKey wProfitsenddtlKey = new WProfitsenddtlKey();
						wProfitsenddtlKey.setEshoporderid(eshoporder.getEshoporderid());
						wProfitsenddtlKey.setPossalesid(POSSalesID);
						wProfitsenddtlKey.setGoodsid(map.get("GoodsID").toString());
						WProfitsenddtl wProfitsenddtl = this.wProfitsenddtlMapper.selectByPrimaryKey(wProfitsenddtlKey);

						if (wProfitsenddtl != null) {
							wProfitsenddtl.setProfit(BigDecimal.ZERO);
							this.wProfitsenddtlMapper.updateByPrimaryKeySelective(wProfitsenddtl);
						}
					}
				}
			}
			// The distributor row must exist; its sales drop by the allotted sales and both rebate
			// balances by the collected share, e.g. a current rebate of 30.00 less 4.50 leaves
			// 25.50. The parent loses only its rebate share.
			if (!Distributer.equals("")) {
				WDistributer wDistributer = wDistributerMapper.selectByPrimaryKey(Distributer);
				wDistributer.setTotalsale(wDistributer.getTotalsale().subtract(Totalreturn));
				wDistributer.setTatalrebate(wDistributer.getTatalrebate().subtract(Distributeramt));
				wDistributer.setCurrrebate(wDistributer.getCurrrebate().subtract(Distributeramt));
				wDistributerMapper.updateByPrimaryKeySelective(wDistributer);
			}
			if (!Parentdistributer.equals("")) {
				WDistributer wDistributer = wDistributerMapper.selectByPrimaryKey(Parentdistributer);
				wDistributer.setTatalrebate(wDistributer.getTatalrebate().subtract(Parentdistributeramt));
				wDistributer.setCurrrebate(wDistributer.getCurrrebate().subtract(Parentdistributeramt));
				wDistributerMapper.updateByPrimaryKeySelective(wDistributer);
			}

			// A used coupon is released only when cashpaperno is set, not the text null, and this
			// is the sole order under its combined order number. The coupon goes back to status 2
			// if its ticket's end time has passed and 0 otherwise, and the ticket's used count
			// drops by one. The full update is needed because a selective one would skip the null
			// use time and order ID.
			if (eshoporder.getOrderFlag() == 4 || eshoporder.getOrderFlag() == 8) {
				EshoporderExample eshoporderExample = new EshoporderExample();
				eshoporderExample.createCriteria().andComordernoEqualTo(eshoporder.getComorderno());
				int count = eshoporderMapper.countByExample(eshoporderExample);
				if (eshoporder.getCashpaperno() != null && !eshoporder.getCashpaperno().equals("") && !eshoporder.getCashpaperno().equals("null") && count == 1) {
					WVipticket wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(eshoporder.getCashpaperno()));
					if (wVipticket != null) {
						wVipticket.setUsetime(null);
						wVipticket.setEshoporderid(null);
						WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
						long d1 = new Date().getTime();
						long d2 = wTicket.getEndtime().getTime();
						if (d1 > d2) {
							wVipticket.setStatus((byte) 2);
						} else {
							wVipticket.setStatus((byte) 0);
						}
						wVipticketMapper.updateByPrimaryKey(wVipticket);
						wTicket.setUsed(wTicket.getUsed() - 1);
						wTicketMapper.updateByPrimaryKeySelective(wTicket);
					}
				}


				// zhxreturn_flag is set for flag 4, and for flag 8 only on point orders; it
				// decides whether zhxreturnorder runs at the end.
				boolean zhxreturn_flag = false;
				if (eshoporder.getOrderFlag() == 4
						|| (eshoporder.getOrderFlag() == 8 && "1".equals(String.valueOf(eshoporder.getPointorder())))) {
					zhxreturn_flag = true;
				}
					// Flag 8 runs the database receiving step; a result of 9 finishes the return
					// at once unless it was paid by WeChat with a positive amount, in which case
					// the automatic refund below finishes it.
					if (eshoporder.getOrderFlag() == 8) {
					String result = dbUtil.recieve(wReturn.getReturnid(), "");
					if (StringUtils.isNotEmpty(result) && result.equals("9")) {
						if (eshoporder.getPaymenttype() != null && !eshoporder.getPaymenttype().equals("微信支付")) {

							wReturn.setFinishdate(new Date());
							wReturn.setStatus((byte) 6);
							wReturn.setFinisher("系统自动退款");
							wReturnMapper.updateByPrimaryKeySelective(wReturn);
						}else {
							if (eshoporder.getPayed() == null || eshoporder.getPayed().compareTo(BigDecimal.ZERO) <= 0) {
								wReturn.setFinishdate(new Date());
								wReturn.setStatus((byte) 6);
								wReturn.setFinisher("系统自动退款");
								wReturnMapper.updateByPrimaryKeySelective(wReturn);
							}
						}
					}
				} else {
                    String departmentname = "";
                    WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
                    if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue())) {
                        Department department2 = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());
                        if (department2 != null) {
                            departmentname = department2.getDepartment();
                        }
                    }
                    //退款余额
                    if (wReturn.getDepositamount() != null && wReturn.getDepositamount().compareTo(BigDecimal.ZERO) > 0 && vip != null) {
                        Vipdepositlog vipdepositlog = new Vipdepositlog();
                        vipdepositlog.setVipid(vip.getVipid());
                        vipdepositlog.setDate(new Date());
                        vipdepositlog.setDepositamount(wReturn.getDepositamount());
                        vipdepositlog.setMemo("退货余额支付返还");
                        vipdepositlogMapper.insertSelective(vipdepositlog);
                    }
                    //退货优惠券
                    if (wReturn.getTicketmony() != null && wReturn.getTickettoamount() == 1 && wReturn.getTicketmony().compareTo(BigDecimal.ZERO) > 0 && vip != null) {

                        Vipdepositlog vipdepositlog = new Vipdepositlog();
                        vipdepositlog.setVipid(vip.getVipid());
                        vipdepositlog.setDate(new Date());
                        vipdepositlog.setDepositamount(wReturn.getTicketmony());
                        vipdepositlog.setMemo("退货优惠券支付返还");
                        vipdepositlogMapper.insertSelective(vipdepositlog);
                    }
                    //退货积分
                    if (wReturn.getReturnpoint() != null && wReturn.getReturnpoint() > 0 && vip != null) {
                        Deductsalespoint deductsalespoint = new Deductsalespoint();
                        deductsalespoint.setVipid(vip.getVipid());
                        // Returned points are stored negated with style 2, so 120 points become
                        // -120, the opposite sign and style of the send-point entry below.
                        deductsalespoint.setDeductsalespoint(new BigDecimal(wReturn.getReturnpoint()).multiply(new BigDecimal(-1)));
                        deductsalespoint.setDeductreason("退货积分支付返还");
                        deductsalespoint.setDeductdate(new Date());
                        deductsalespoint.setStyle((byte) 2);
                        deductsalespointMapper.insertSelective(deductsalespoint);
                    }
                    if (wReturn.getSendpoint() != null && wReturn.getSendpoint() > 0 && vip != null) {
                        Deductsalespoint deductsalespoint = new Deductsalespoint();
                        deductsalespoint.setVipid(vip.getVipid());
                        deductsalespoint.setDeductsalespoint(new BigDecimal(wReturn.getSendpoint()));
                        deductsalespoint.setDeductreason("退货扣减");
                        deductsalespoint.setDeductdate(new Date());
                        deductsalespoint.setStyle((byte) 1);
                        deductsalespointMapper.insertSelective(deductsalespoint);
                    }
                }

				// Only a WeChat payment with a positive paid amount and a buyer pay memo of
				// SUCCESS or FINISH is refunded through the gateway; other orders close without a
				// refund call.
				if (eshoporder.getPaymenttype() != null
						&& eshoporder.getPaymenttype().equals("微信支付")
						&& eshoporder.getPayed() != null && eshoporder.getPayed().compareTo(BigDecimal.ZERO) > 0
						&& (Objects.equals(eshoporder.getBuyerPayMemo(), "SUCCESS") || Objects.equals(eshoporder.getBuyerPayMemo(), "FINISH"))) {
					String result = autoReturn(request, wReturn, eshoporder);
					if(StringUtils.isBlank(result) || !result.equalsIgnoreCase("success")){
						// 退款失败时抛出异常以回滚事务
						Integer.valueOf("  ");
					}
				}
				// The order is closed with flag 1 and a cancel time only after the refund step, so
				// a failed refund never reaches these writes.
				eshoporder.setOrderFlag((short) 1);
				eshoporder.setConceltime(new Date());
				eshoporderMapper.updateByPrimaryKeySelective(eshoporder);

				// Recommender points are taken back only when the order awarded some at a positive
				// rate; returnpoint does nothing without a recommender code.
				if (eshoporder.getRecpoint().compareTo(BigDecimal.ZERO) > 0 && eshoporder.getRecpointrate().compareTo(BigDecimal.ZERO) > 0) {
					returnpoint(wReturn, eshoporder, vip == null ? null : vip.getRecommendercode());
				}
				// The member is reloaded by the return's VIPID, and a WeChat notice goes out only
				// when a WeChat ID is set, naming the member by name, then line nickname, then
				// mobile phone.
				Vip vip2 = vipMapper.selectByPrimaryKey(wReturn.getVipid());
				if (vip2 != null) {
					String vipname = vip2.getVip();
					if (vipname == null || "".equals(vipname)) {
						vipname = vip2.getLinenickname();
						if (vipname == null || "".equals(vipname)) {
							vipname = vip2.getMobilephone();
						}
					}
					if (vip2.getWxid() != null && !"".equals(vip2.getWxid())) {
						BigDecimal payed = wReturn.getPayed() == null ? BigDecimal.ZERO : wReturn.getPayed();
						BigDecimal Depositamount = wReturn.getDepositamount() == null ? BigDecimal.ZERO : wReturn.getDepositamount();
						BigDecimal Exchangedpoint = wReturn.getExchangedpoint() == null ? BigDecimal.ZERO : wReturn.getExchangedpoint();
						BigDecimal Ticketmony = wReturn.getTicketmony() == null ? BigDecimal.ZERO : wReturn.getTicketmony();
						BigDecimal Discountmoney = wReturn.getDiscountmoney() == null ? BigDecimal.ZERO : wReturn.getDiscountmoney();
						// Refund shown = paid + balance + spent points + coupon - discount, nulls
						// as zero, rounded half-up to 2 places and then turned into a double:
						// 120.00 + 20.00 + 0 + 5.00 - 10.00 = 135.00 is sent as 135.0.
						double returnmoney = payed.add(Depositamount).add(Exchangedpoint).add(Ticketmony).subtract(Discountmoney).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
						wechatService.returnmoneyTemplate(vipname, wReturn.getNo(), String.valueOf(returnmoney), String.valueOf(wReturn.getReturnid()), vip2.getWxid(), "return");
					}
				}


				// Files the return with the ORDER interface based on the order (flag 1); without
				// an active ORDER row nothing happens there.
				baisonreturnorder(wReturn, eshoporder, 1);
				if (zhxreturn_flag) {
					zhxreturnorder(wReturn);
				}
			}

			// Flag-7 orders are sent to Zhx as a refund. interfacememo is set to 1 before the
			// call, 2 when success is 1, and 3 for any other code except 5, which leaves 1 in
			// place, as does a null reply. Orders that had flag 4 or 8 were switched to flag 1
			// above, so only orders that were already flag 7 reach this block.
			if (CollectionUtils.isNotEmpty(wInterfaceouts) && count2 > 0 && eshoporder.getOrderFlag() == 7) {
				WReturn rtun = new WReturn();
				rtun.setReturnid(wReturn.getReturnid());
				rtun.setInterfacememo((byte) 1);
				this.updateByPrimaryKeySelective(rtun);
				JSONObject obj = iZhxApiService.AddECRefund(wInterfaceouts.get(0), eshoporder, wReturn, vip);

				if (obj != null) {
					if ("1".equals(obj.getString("success"))) {
						rtun.setInterfacememo((byte) 2);
						this.updateByPrimaryKeySelective(rtun);
					} else if (!"5".equals(obj.getString("success"))) {
						rtun.setInterfacememo((byte) 3);
						this.updateByPrimaryKeySelective(rtun);
					}
				}
			}
			return wReturn.getReturnid().toString();
		} else {
			return "fail";
		}
	}

	/**
	 * 作废订单之后， 推荐人需要被扣减积分
	 *
	 * @param wReturn
	 * @param eshoporder
	 * @param revipcode
	 */
	public void returnpoint(WReturn wReturn, Eshoporder eshoporder, String revipcode) {
		// With no recommender code nothing is deducted and the order's recommender points stay
		// unchanged.
		if (revipcode == null) {
			return;
		}
		VipExample vipexample = new VipExample();
		vipexample.createCriteria().andCodeEqualTo(revipcode);
		List<Vip> viplist = this.vipMapper.selectByExample(vipexample);
		// The first member with the code is treated as the recommender; no match ends the method
		// without changes.
		if (viplist.size() > 0) {
			Vip vip = viplist.get(0);
			// 判断是否使用会员接口
			WInterfaceoutExample example = new WInterfaceoutExample();
			// Of all active interface rows, the last one in list order whose subsystem is VIP,
			// REGENT or Zhx picks the route. Active rows without any of these three mean no
			// deduction anywhere, yet the order's recommender points are still reduced below.
			example.createCriteria().andActiveEqualTo((byte) 1);
			List<WInterfaceout> list = this.wInterfaceoutMapper.selectByExample(example);
			if (list.size() > 0) {
				WInterfaceout wInterfaceout = new WInterfaceout();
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
				//调用会员接口---VIP
				if (wInterfaceout != null && wInterfaceout.getSubsystem() != null && "VIP".equals(wInterfaceout.getSubsystem())) {
					// VIP receives the points negated, so 7 recommender points go out as -7.
					JSONObject jsonObject = baisonApiService.givepoint("推荐会员退货扣减", vip.getVipno(), "", String.valueOf(wReturn.getRecpoint().multiply(new BigDecimal("-1"))), wInterfaceout);
					String status = jsonObject.getString("status");
					if ("1".equals(status)) {
					} else {
						String a = null;
						if (a.equals("")) {
						}
					}
					//调用会员接口---REGENT
				} else if (wInterfaceout != null && wInterfaceout.getSubsystem() != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
					// REGENT runs the deduction against dataSource3 with the value of config 30,
					// then sets the data source key back to dataSource on both success and failure
					// so that later queries use the main database again. A failure is printed, not
					// rethrown.
					WConfig wConfig = wConfigMapper.selectByPrimaryKey((short) 30);
					try {
						MultipleDataSource.setDataSourceKey("dataSource3");
						dbUtil.fx_VIPPoint_Dec(vip.getVipno(), wReturn.getRecpoint(), wConfig.getItemvalue(), "推荐会员退货扣减");
						MultipleDataSource.setDataSourceKey("dataSource");
					} catch (Exception e) {
						e.printStackTrace();
						MultipleDataSource.setDataSourceKey("dataSource");
					}
					//调用会员接口---中海信
				} else if (wInterfaceout != null && wInterfaceout.getSubsystem() != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
					// Zhx receives the points with their sign unchanged; the interface version
					// picks the client.
					if ("F100".equals(wInterfaceout.getVersion())) {
						iZhxF100ApiService.ChangeVipPoint(wInterfaceout, vip, wReturn.getRecpoint().multiply(BigDecimal.ONE), "推荐会员退货扣减", wReturn.getNo());
					} else {
						iZhxApiService.ChangeVipPoint(wInterfaceout, vip, wReturn.getRecpoint().multiply(BigDecimal.ONE), "推荐会员退货扣减", wReturn.getNo());
					}
				}
			} else {
				// With no active interface at all, the deduction is logged locally as a positive
				// amount of style 1.
				Deductsalespoint deductsalespoint = new Deductsalespoint();
				deductsalespoint.setVipid(vip.getVipid());
				deductsalespoint.setDeductsalespoint(wReturn.getRecpoint());
				deductsalespoint.setDeductreason("推荐会员退货扣减");
				deductsalespoint.setDeductdate(new Date());
				deductsalespoint.setEditor("系统管理员");
				deductsalespoint.setStyle((byte) 1);
				this.deductsalespointMapper.insertSelective(deductsalespoint);
			}
			// A fresh object carrying only the ID and recpoint limits the selective update to that
			// column; 12 order points less 7 returned leaves 5.
			Eshoporder order = new Eshoporder();
			order.setEshoporderid(eshoporder.getEshoporderid());
			order.setRecpoint(eshoporder.getRecpoint().subtract(wReturn.getRecpoint()));
			this.eshoporderMapper.updateByPrimaryKeySelective(order);

		}
	}

	/**
	 * Fills a new return's header in place and returns the same object. Money fields are the
	 * return amount's share of each order total: order value x amount / amountsum, rounded half-up
	 * to 2 places, left at zero when amountsum is not positive. With amountsum 299.60, amount
	 * 149.80 and paid 250.00 the paid share is 125.00. Deposit, paid, post fee, discount and
	 * spent-point shares are set only when the order's value is positive; otherwise the field
	 * keeps what the caller sent.
	 */
	public WReturn generateWReturn(WReturn wReturn, Eshoporder eshoporder, Vip vip, Department department, BigDecimal amount, Viptype viptype, BigDecimal activeReturn, int points) {

		// IDs come from the database helper, and ReturnNo is the creation time in epoch
		// milliseconds.
		String ReturnID = this.dbUtil.generateTableID("W_Return", "ReturnID");
		Date date = new Date();
		wReturn.setReturnid(Long.valueOf(ReturnID));
		wReturn.setReturnno(String.valueOf(date.getTime()));
		wReturn.setNo(eshoporder.getNo());
		wReturn.setVipid(vip == null ? "" : vip.getVipid());
		wReturn.setReasonid((byte) 0);

		// Reason text is unescaped with Common.unescape; null or empty is left as is.
		if (wReturn.getResean() != null && !wReturn.getResean().equals("")) {
			wReturn.setResean(Common.unescape(wReturn.getResean()));
		}
		wReturn.setReturnmoney(amount);
		wReturn.setCreatedate(date);
		// The receiving shop is the order's department, or the sending warehouse when that is
		// blank; the return's department copies it.
		wReturn.setRecieveshop(StringUtils.isNotBlank(eshoporder.getDepartmentid()) ? eshoporder.getDepartmentid() : eshoporder.getSendWarehouseid());
		wReturn.setDepartmentid(wReturn.getRecieveshop());
		wReturn.setDeliverytype("快递寄回");
		// Each address field defaults to an empty string when the department or the field is null.
		wReturn.setState(department == null ? "" : department.getProvince() == null ? "" : department.getProvince());
		wReturn.setCity(department == null ? "" : department.getCity() == null ? "" : department.getCity());
		wReturn.setDirect(department == null ? "" : department.getCounty() == null ? "" : department.getCounty());
		wReturn.setAdress(department == null ? "" : department.getAddr() == null ? "" : department.getAddr());
		wReturn.setReciever(department == null ? "" : department.getContact() == null ? "" : department.getContact());
		WTicket wTicket = null;
		// Only a non-empty cashpaperno other than the text null is parsed as a coupon ID; a
		// non-numeric value makes Long.valueOf throw, which rolls back createreturn.
		if (eshoporder.getCashpaperno() != null && !eshoporder.getCashpaperno().equals("") && !eshoporder.getCashpaperno().equals("null")) {
			WVipticket wVipticket = wVipticketMapper.selectByPrimaryKey(Long.valueOf(eshoporder.getCashpaperno()));
			if (wVipticket != null) {
				wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
			}
		}
		// Flag 4 or 8: confirm and deliver dates are set to now. A type-3 ticket yields a
		// proportional coupon share; otherwise the order's whole cashpaper value is used when this
		// is the only order under the combined order number, and zero when there are several.
		if (eshoporder.getOrderFlag() == 4 || eshoporder.getOrderFlag() == 8) {
			wReturn.setConfirmdate(new Date());
			wReturn.setDeliverdate(new Date());
			EshoporderExample example = new EshoporderExample();
			example.createCriteria().andComordernoEqualTo(eshoporder.getComorderno());
			int count = eshoporderMapper.countByExample(example);
			if (wTicket != null && wTicket.getTickettype().byteValue() == 3) {
				BigDecimal cashpaper = BigDecimal.ZERO;
				if (eshoporder.getCashpaper() != null && eshoporder.getAmountsum().compareTo(BigDecimal.ZERO) > 0) {
					cashpaper = amount.multiply(eshoporder.getCashpaper()).divide(eshoporder.getAmountsum(), 2, BigDecimal.ROUND_HALF_UP);
				}
				wReturn.setTicketmony(cashpaper);
			} else {
				wReturn.setTicketmony(count > 1 ? BigDecimal.ZERO : eshoporder.getCashpaper());
			}
			// Flag 4 paid by WeChat with a positive amount waits at status 5 for the gateway
			// refund; otherwise it is finished at once with status 6. Flag 8 starts at status 4.
			if (eshoporder.getOrderFlag() == 4) {
				wReturn.setRecievedate(new Date());
				if (eshoporder.getPaymenttype() != null && eshoporder.getPaymenttype().equals("微信支付") && eshoporder.getPayed() != null && eshoporder.getPayed().compareTo(BigDecimal.ZERO) == 1) {
					wReturn.setStatus((byte) 5);
				} else {
					wReturn.setFinishdate(new Date());
					wReturn.setStatus((byte) 6);
					wReturn.setFinisher("系统自动退款");
				}
			} else {
				wReturn.setStatus((byte) 4);
			}
		} else {
			// Other flags start at status 0, carrying a coupon share only for a type-3 ticket.
			wReturn.setStatus((byte) 0);
			if (wTicket != null && wTicket.getTickettype().byteValue() == 3) {
				BigDecimal cashpaper = BigDecimal.ZERO;
				if (eshoporder.getCashpaper() != null && eshoporder.getAmountsum().compareTo(BigDecimal.ZERO) > 0) {
					cashpaper = amount.multiply(eshoporder.getCashpaper()).divide(eshoporder.getAmountsum(), 2, BigDecimal.ROUND_HALF_UP);
				}
				wReturn.setTicketmony(cashpaper);
			} else {
				wReturn.setTicketmony(BigDecimal.ZERO);
			}
		}


		// tickettoamount 1 marks a type-3 ticket, whose share createreturn and recieve credit back
		// as balance.
		if (wTicket != null && wTicket.getTickettype().byteValue() == 3) {
			wReturn.setTickettoamount((byte) 1);
		} else {
			wReturn.setTickettoamount((byte) 0);
		}
		BigDecimal DepositAmount = BigDecimal.ZERO;
		BigDecimal Exchangedpoint = BigDecimal.ZERO;
		if (eshoporder.getDepositamount() != null
				&& eshoporder.getDepositamount().compareTo(BigDecimal.ZERO) == 1) {

			if (eshoporder.getAmountsum().compareTo(BigDecimal.ZERO) > 0) {
				DepositAmount = amount.multiply(eshoporder.getDepositamount()).divide(eshoporder.getAmountsum(), 2, BigDecimal.ROUND_HALF_UP);
			}
			wReturn.setDepositamount(DepositAmount);
		}
		if (eshoporder.getExchangedpoint() != null
				&& eshoporder.getExchangedpoint().compareTo(BigDecimal.ZERO) == 1) {
			// Point orders skip this, since createreturn sets their return points from item
			// integrals. Otherwise the spent-point share is converted by the member type's
			// exchange rate and truncated: 12.50 x 10 = 125 points; with no member type the rate
			// is 1.
			if (eshoporder.getPointorder() != 1) {

				if (eshoporder.getAmountsum().compareTo(BigDecimal.ZERO) > 0) {
					Exchangedpoint = amount.multiply(eshoporder.getExchangedpoint()).divide(eshoporder.getAmountsum(), 2, BigDecimal.ROUND_HALF_UP);
				}
				wReturn.setExchangedpoint(Exchangedpoint);

				BigDecimal exchangeRate = new BigDecimal(viptype == null ? 1 : viptype.getExchangerate());
				wReturn.setReturnpoint(Exchangedpoint.multiply(exchangeRate).intValue());
			}
		}
		if (eshoporder.getPayed() != null
				&& eshoporder.getPayed().compareTo(BigDecimal.ZERO) == 1) {
			BigDecimal payed = BigDecimal.ZERO;
			if (eshoporder.getAmountsum().compareTo(BigDecimal.ZERO) > 0) {
				payed = amount.multiply(eshoporder.getPayed()).divide(eshoporder.getAmountsum(), 2, BigDecimal.ROUND_HALF_UP);
			}
			// Refunds already recorded on matched lines come off the paid share: 125.00 - 5.00 =
			// 120.00. The result is not floored at zero.
			wReturn.setPayed(payed.subtract(activeReturn));
		}


		if (eshoporder.getPostFee() != null
				&& eshoporder.getPostFee().compareTo(BigDecimal.ZERO) == 1) {
			BigDecimal postfee = BigDecimal.ZERO;
			if (eshoporder.getAmountsum().compareTo(BigDecimal.ZERO) > 0) {
				postfee = amount.multiply(eshoporder.getPostFee()).divide(eshoporder.getAmountsum(), 2, BigDecimal.ROUND_HALF_UP);
			}
			wReturn.setPostFee(postfee);
		}

		if (eshoporder.getDiscountmoney() != null
				&& eshoporder.getDiscountmoney().compareTo(BigDecimal.ZERO) == 1) {
			BigDecimal discountmoney = BigDecimal.ZERO;
			if (eshoporder.getAmountsum().compareTo(BigDecimal.ZERO) > 0) {
				discountmoney = amount.multiply(eshoporder.getDiscountmoney()).divide(eshoporder.getAmountsum(), 2, BigDecimal.ROUND_HALF_UP);
			}
			wReturn.setDiscountmoney(discountmoney);
		}


		// Flag 4 or 8 get recommender points = (return money - discount share + post fee share) x
		// rate / 100, truncated: (149.80 - 10.00 + 5.00) x 5 / 100 = 7.24, stored as 7. Dividing
		// by 100 always ends in a finite decimal, so the divide without a scale cannot fail for
		// lack of one.
		if (eshoporder.getOrderFlag() == 4 || eshoporder.getOrderFlag() == 8) {
			wReturn.setRecpointrate(eshoporder.getRecpointrate());
			BigDecimal discountmoney = wReturn.getDiscountmoney() == null ? BigDecimal.ZERO : wReturn.getDiscountmoney();
			BigDecimal postfee = wReturn.getPostFee() == null ? BigDecimal.ZERO : wReturn.getPostFee();
			BigDecimal recpoint = wReturn.getReturnmoney().subtract(discountmoney).add(postfee);
			int point = 0;
			if (wReturn.getRecpointrate() != null) {
				point = recpoint.multiply(wReturn.getRecpointrate().divide(new BigDecimal(100))).intValue();
			}
			wReturn.setRecpoint(new BigDecimal(point));
		}
		wReturn.setPaymenttype(eshoporder.getPaymenttype());
		// points is the send-point total worked out in createreturn.
		wReturn.setSendpoint(points);
		wReturn.setSendtimes(eshoporder.getSendtimes());
		wReturn.setPointorder(eshoporder.getPointorder());
		return wReturn;
	}

	/**
	 * Records that the customer shipped the return: post number, delivery date and status 4, plus
	 * the logistics company name when postid is non-empty; postid must then be the numeric ID of
	 * an existing company. The name matters to baisonreturnorder, which finds the company again by
	 * that name to get its code; with an empty postid the name already stored is reused.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void sendGoods(String postid, String postno, String returnid) {
		WReturn wReturn = this.wReturnMapper.selectByPrimaryKey(Long.valueOf(returnid));
		wReturn.setPostNo(postno);
		wReturn.setDeliverdate(new Date());
		wReturn.setStatus((byte) 4);
		if (!postid.equals("")) {
			TpLogisticscompany tpLogisticscompany = tpLogisticscompanyMapper.selectByPrimaryKey(Integer.valueOf(postid));
			wReturn.setPostCompanyname(tpLogisticscompany.getExpresscompany());
		}

		this.wReturnMapper.updateByPrimaryKeySelective(wReturn);
		baisonreturnorder(wReturn, null, 0);

	}

	/**
	 * Cancels a return and gives its units back to the order lines. For orders with flag 7 the
	 * refund is first checked in Zhx, and a non-empty message is returned instead when Zhx has
	 * completed it or refuses the change. An empty string means the return was cancelled.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public String cancelReturn(String returnid, String cancelperson) {
		WReturn wReturn = this.wReturnMapper.selectByPrimaryKey(Long.valueOf(returnid));

		Eshoporder order = eshoporderMapper.selectByPrimaryKey(wReturn.getEshoporderid());
		if (order != null && order.getOrderFlag() == 7) {
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte) 1);
			List<WInterfaceout> wInterfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);

			// With no active Zhx interface, cancelling goes ahead locally.
			JSONObject jsObj = wInterfaceouts.isEmpty() ? null : iZhxApiService.ECQueryRefundStatus(wInterfaceouts.get(0), wReturn.getReturnno());
			String success = jsObj == null ? "" : jsObj.getString("success");
			// Status 30 blocks cancellation; any other status is changed to 40 in Zhx, where 1 and
			// 5 both count as success. A failed query or an empty list goes on to the local
			// cancel.
			if ("1".equals(success)) {
				JSONArray ord = jsObj.getJSONArray("obj");
				if (ord.size() > 0) {
					String status = ord.getJSONObject(0).getString("refund_sys_status");
					if ("30".equals(status)) {
						return "退款成功的单不能取消";
					} else {
						jsObj = iZhxApiService.ECRefundStatusEdit(wInterfaceouts.get(0), wReturn.getReturnno(), "40");
						success = jsObj.getString("success");
						if (!"1".equals(success) && !"5".equals(success)) {
							return "取消EC退货单失败";
						}
					}
				}

			}
		}

		EshoporderdetailExample example = new EshoporderdetailExample();
		example.createCriteria().andEshoporderidEqualTo(wReturn.getEshoporderid());
		List<Eshoporderdetail> eshoporderdetails = this.eshoporderdetailMapper.selectByExample(example);

		WReturndtlExample example2 = new WReturndtlExample();
		example2.createCriteria().andReturnidEqualTo(Long.valueOf(returnid));
		List<WReturndtl> wReturndtls = this.wReturndtlMapper.selectByExample(example2);

		// Each matching order line's returnqty drops by the returned units and never below 0: 5 -
		// 12 gives 0.
		for (Eshoporderdetail eshoporderdetail : eshoporderdetails) {
			String goodsid = eshoporderdetail.getGoodsid();
			String colorid = eshoporderdetail.getColorid();
			String sizeid = eshoporderdetail.getSizeid();
			for (WReturndtl wReturndtl : wReturndtls) {
				if (wReturndtl.getGoodsid().toLowerCase().equals(goodsid.toLowerCase())
						&& wReturndtl.getColorid().toLowerCase().equals(colorid.toLowerCase())
						&& wReturndtl.getSizeid().toLowerCase().equals(sizeid.toLowerCase())) {
					int qty = eshoporderdetail.getReturnqty() - wReturndtl.getQuantity();
					eshoporderdetail.setReturnqty(qty < 0 ? 0 : qty);
					this.eshoporderdetailMapper.updateByPrimaryKeySelective(eshoporderdetail);
				}
			}
		}

		// Stock and profit shares are reversed only for status 3; the steps mirror updatereturn
		// with the signs swapped, and total sold goes back up by the returned units. Every
		// returned item needs a store row here.
		if (wReturn.getStatus() == 3) {
			for (WReturndtl wReturndtl : wReturndtls) {
				WStoreKey key = new WStoreKey();
				key.setGoodsid(wReturndtl.getGoodsid());
				key.setColorid(wReturndtl.getColorid());
				key.setSizeid(wReturndtl.getSizeid());
				WStore wStore = this.wStoreMapper.selectByPrimaryKey(key);

				wStore.setTotalsell(wStore.getTotalsell() + wReturndtl.getQuantity());
				this.wStoreMapper.updateByPrimaryKeySelective(wStore);
			}

			String Distributer = "";
			String Parentdistributer = "";
			BigDecimal dSale = BigDecimal.ZERO;
			BigDecimal dRebate = BigDecimal.ZERO;
			BigDecimal pRebate = BigDecimal.ZERO;
			// getreturndtlbygoods gives one row per goods with the keys EShopOrderID, GoodsID,
			// Quantity and Amount.
			List<LinkedHashMap<String, Object>> returndetail = this.wReturndtlMapper.getreturndtlbygoods(wReturn.getReturnid().toString());
			for (int i = 0; i < returndetail.size(); i++) {
				WProfitsharExample wProfitsharExample = new WProfitsharExample();
				wProfitsharExample.createCriteria().andEshoporderidEqualTo(Integer.valueOf(returndetail.get(i).get("EShopOrderID").toString())).andGoodsidEqualTo(returndetail.get(i).get("GoodsID").toString());
				List<WProfitshar> wProfitshars = this.wProfitsharMapper.selectByExample(wProfitsharExample);
				if (wProfitshars != null && wProfitshars.size() > 0) {
					WProfitshar wProfitshar = wProfitshars.get(0);
					// Each goods row with a profit-share record overwrites Distributer and
					// Parentdistributer, so the last one decides which accounts receive the sums
					// built over all rows.
					Distributer = wProfitshar.getDistributer();
					Parentdistributer = wProfitshar.getParentdistributer();
					wProfitshar.setReturnqty(wProfitshar.getReturnqty() - Integer.valueOf(returndetail.get(i).get("Quantity").toString()));
					wProfitshar.setTotalreturn(wProfitshar.getTotalreturn().subtract(new BigDecimal(returndetail.get(i).get("Amount").toString())));
					BigDecimal salesmoney = BigDecimal.ZERO;
					WReturndtlExample wReturndtlExample = new WReturndtlExample();
					wReturndtlExample.createCriteria().andReturnidEqualTo(wReturn.getReturnid()).andGoodsidEqualTo(returndetail.get(i).get("GoodsID").toString());
					List<WReturndtl> wReturndtlslist = this.wReturndtlMapper.selectByExample(wReturndtlExample);
					for (int j = 0; j < wReturndtlslist.size(); j++) {
						WReturndtl wReturndtl = wReturndtlslist.get(j);
						EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
						eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(wReturn.getEshoporderid()).andGoodsidEqualTo(wReturndtl.getGoodsid()).andColoridEqualTo(wReturndtl.getColorid()).andSizeidEqualTo(wReturndtl.getSizeid());
						List<Eshoporderdetail> eshoporderdetailslist = this.eshoporderdetailMapper.selectByExample(eshoporderdetailExample);
						if (eshoporderdetailslist != null && eshoporderdetailslist.size() > 0) {
							// Per-unit allotted sales are cut down to 2 places before multiplying:
							// 100.00 / 3 = 33.33, times 2 returned = 66.66. An order line with
							// quantity 0 would make the divide throw.
							BigDecimal salesamt = (eshoporderdetailslist.get(0).getAllotsales() == null ? BigDecimal.ZERO : eshoporderdetailslist.get(0).getAllotsales()).divide(new BigDecimal(eshoporderdetailslist.get(0).getQuantity()), 2, BigDecimal.ROUND_DOWN).multiply(new BigDecimal(wReturndtl.getQuantity()));
							dSale = dSale.add(salesamt);
							salesmoney = salesmoney.add(salesamt);
						}
					}
					// Allotted sales grow back by those amounts and every share is recomputed from
					// the new total at its own rate; a total of exactly zero sets each share to
					// zero instead.
					wProfitshar.setAllotsales(wProfitshar.getAllotsales().add(salesmoney));
					BigDecimal amt = wProfitshar.getAllotsales();

					if (wProfitshar.getOwnerdeptid() != null && !wProfitshar.getOwnerdeptid().equals("")) {
						if (amt.compareTo(BigDecimal.ZERO) == 0) {
							wProfitshar.setOwneramt(BigDecimal.ZERO);
						} else {
							// Half-up to 2 places, so 12.345 becomes 12.35. The same applies to
							// every share below.
							BigDecimal Owneramt = amt.multiply(wProfitshar.getOwnerrate().divide(new BigDecimal(100)));
							Owneramt = Owneramt.setScale(2, BigDecimal.ROUND_HALF_UP);
							wProfitshar.setOwneramt(Owneramt);
						}
					}
					if (wProfitshar.getBusinessdept() != null && !wProfitshar.getBusinessdept().equals("")) {
						if (amt.compareTo(BigDecimal.ZERO) == 0) {
							wProfitshar.setBusinessdeptamt(BigDecimal.ZERO);
						} else {
							BigDecimal Businessdeptamt = amt.multiply(wProfitshar.getBusinessdeptrate().divide(new BigDecimal(100)));
							Businessdeptamt = Businessdeptamt.setScale(2, BigDecimal.ROUND_HALF_UP);
							wProfitshar.setBusinessdeptamt(Businessdeptamt);
						}
					}
					if (wProfitshar.getEmployee() != null && !wProfitshar.getEmployee().equals("")) {
						if (amt.compareTo(BigDecimal.ZERO) == 0) {
							wProfitshar.setEmployeeamt(BigDecimal.ZERO);
						} else {
							BigDecimal Employeeamt = amt.multiply(wProfitshar.getEmployeerate().divide(new BigDecimal(100)));
							Employeeamt = Employeeamt.setScale(2, BigDecimal.ROUND_HALF_UP);
							wProfitshar.setEmployeeamt(Employeeamt);
						}
					}
					if (wProfitshar.getDistributer() != null && !wProfitshar.getDistributer().equals("")) {
						// The distributor's rebate change is new share minus old share, e.g. 12.00
						// - 9.00 = 3.00, later added to its account; at a zero total the old share
						// itself is added.
						BigDecimal rebate = wProfitshar.getDistributeramt();
						if (amt.compareTo(BigDecimal.ZERO) == 0) {
							wProfitshar.setDistributeramt(BigDecimal.ZERO);
							dRebate = dRebate.add(rebate);
						} else {
							BigDecimal Distributeramt = amt.multiply(wProfitshar.getDistributerrate().divide(new BigDecimal(100)));
							Distributeramt = Distributeramt.setScale(2, BigDecimal.ROUND_HALF_UP);
							wProfitshar.setDistributeramt(Distributeramt);
							dRebate = dRebate.add(Distributeramt.subtract(rebate));
						}
					}
					if (wProfitshar.getParentdistributer() != null && !wProfitshar.getParentdistributer().equals("")) {
						// The parent distributor's change is built the same way into pRebate.
						BigDecimal rebate = wProfitshar.getParentdistributeramt();
						if (amt.compareTo(BigDecimal.ZERO) == 0) {
							wProfitshar.setParentdistributeramt(BigDecimal.ZERO);
							pRebate = pRebate.add(rebate);
						} else {
							BigDecimal Parentdistributeramt = amt.multiply(wProfitshar.getParentdistributerrate().divide(new BigDecimal(100)));
							Parentdistributeramt = Parentdistributeramt.setScale(2, BigDecimal.ROUND_HALF_UP);
							wProfitshar.setParentdistributeramt(Parentdistributeramt);
							pRebate = pRebate.add(Parentdistributeramt.subtract(rebate));
						}
					}
					if (wProfitshar.getGuideid() != null && !wProfitshar.getGuideid().equals("")) {
						if (amt.compareTo(BigDecimal.ZERO) == 0) {
							wProfitshar.setGuideamt(BigDecimal.ZERO);
						} else {
							BigDecimal Guideamt = amt.multiply(wProfitshar.getGuiderate().divide(new BigDecimal(100)));
							Guideamt = Guideamt.setScale(2, BigDecimal.ROUND_HALF_UP);
							wProfitshar.setGuideamt(Guideamt);
						}
					}
					if (wProfitshar.getRecommendervip() != null && !wProfitshar.getRecommendervip().equals("")) {
						if (amt.compareTo(BigDecimal.ZERO) == 0) {
							wProfitshar.setRecReturnamt(BigDecimal.ZERO);
						} else {
							BigDecimal RecReturnamt = amt.multiply(wProfitshar.getRecReturnrate().divide(new BigDecimal(100)));
							RecReturnamt = RecReturnamt.setScale(2, BigDecimal.ROUND_HALF_UP);
							wProfitshar.setRecReturnamt(RecReturnamt);
						}
					}
					if(wProfitshar.getDistribshopid() != null && !wProfitshar.getDistribshopid().equals("")){
						if (amt.compareTo(BigDecimal.ZERO) == 0) {
							wProfitshar.setDistribshopamt(BigDecimal.ZERO);
						} else {
							BigDecimal Distribshopamt = amt.multiply(wProfitshar.getDistribshoprate().divide(new BigDecimal(100)));
							Distribshopamt = Distribshopamt.setScale(2, BigDecimal.ROUND_HALF_UP);
							wProfitshar.setDistribshopamt(Distribshopamt);
						}
					}
					this.wProfitsharMapper.updateByPrimaryKeySelective(wProfitshar);
				}
				// The first profit-send row for the order and goods gets the returned amount added
				// back to its total sale, and its profit is recomputed as total x rate / 100,
				// without rounding.
				WProfitsenddtlExample wProfitsenddtlExample = new WProfitsenddtlExample();
				wProfitsenddtlExample.createCriteria().andEshoporderidEqualTo(Integer.valueOf(returndetail.get(i).get("EShopOrderID").toString())).andGoodsidEqualTo(returndetail.get(i).get("GoodsID").toString());
				List<WProfitsenddtl> wProfitsenddtls = this.wProfitsenddtlMapper.selectByExample(wProfitsenddtlExample);
				if (wProfitsenddtls != null && wProfitsenddtls.size() > 0) {
					WProfitsenddtl wProfitsenddtl = new WProfitsenddtl();
					wProfitsenddtl = wProfitsenddtls.get(0);
					BigDecimal TotalSale = wProfitsenddtl.getTotalsale();
					TotalSale = TotalSale.add(new BigDecimal(returndetail.get(i).get("Amount").toString()));
					wProfitsenddtl.setTotalsale(TotalSale);
					wProfitsenddtl.setProfit(TotalSale.multiply(wProfitsenddtl.getProfitrate().divide(new BigDecimal(100))));
					this.wProfitsenddtlMapper.updateByPrimaryKeySelective(wProfitsenddtl);
				}
			}
			// The accounts are adjusted once, with the sums over all goods; null balances count as
			// zero. The distributor row must exist.
			if (Distributer != null && !Distributer.equals("")) {
				WDistributer wDistributer = this.wDistributerMapper.selectByPrimaryKey(Distributer);
				BigDecimal Tatalrebate = wDistributer.getTatalrebate() == null ? new BigDecimal(0.00) : wDistributer.getTatalrebate();
				BigDecimal Totalsale = wDistributer.getTotalsale() == null ? new BigDecimal(0.00) : wDistributer.getTotalsale();
				BigDecimal Currrebate = wDistributer.getCurrrebate() == null ? new BigDecimal(0.00) : wDistributer.getCurrrebate();
				wDistributer.setTotalsale(Totalsale.add(dSale));
				wDistributer.setTatalrebate(Tatalrebate.add(dRebate));
				wDistributer.setCurrrebate(Currrebate.add(dRebate));
				this.wDistributerMapper.updateByPrimaryKeySelective(wDistributer);
			}
			if (Parentdistributer != null && !Parentdistributer.equals("")) {
				WDistributer wDistributer = this.wDistributerMapper.selectByPrimaryKey(Parentdistributer);
				BigDecimal Tatalrebate = wDistributer.getTatalrebate() == null ? new BigDecimal(0.00) : wDistributer.getTatalrebate();
				BigDecimal Currrebate = wDistributer.getCurrrebate() == null ? new BigDecimal(0.00) : wDistributer.getCurrrebate();
				wDistributer.setTatalrebate(Tatalrebate.add(pRebate));
				wDistributer.setCurrrebate(Currrebate.add(pRebate));
				this.wDistributerMapper.updateByPrimaryKeySelective(wDistributer);
			}

		}

		// Once past the Zhx checks, every return ends at status 1 with cancel date and person,
		// whatever its earlier status.
		wReturn.setCanceldate(new Date());
		wReturn.setCancelperson(cancelperson);
		wReturn.setStatus((byte) 1);
		this.wReturnMapper.updateByPrimaryKeySelective(wReturn);
		return "";
	}

	/**
	 * Hands the raw conditions string and a PagingView for the requested page and size to the
	 * mapper, returning the rows under returnlist and the same page object under page.
	 */
	@Override
	public HashMap<String, Object> returnlist(String conditions, int pageno, int pagesize) {
		PagingView page = new PagingView(Integer.valueOf(pageno).intValue());
		page.setPageSize(pagesize);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);
		map.put("page", page);
		List<LinkedHashMap<String, Object>> returnlist = this.wReturnMapper.returnlist(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("returnlist", returnlist);
		map1.put("page", page);
		return map1;
	}

	/**
	 * Returns only the first row, under returned; no row makes get(0) throw.
	 */
	@Override
	public HashMap<String, Object> SelecteReturned(String returnid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("returnid", returnid);
		List<LinkedHashMap<String, Object>> returned = this.wReturnMapper.SelecteReturned(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("returned", returned.get(0));
		return map1;
	}

	@Override
	public HashMap<String, Object> returndtl(String returnid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("returnid", returnid);
		// All rows are returned together under returndtl.
		List<LinkedHashMap<String, Object>> returndtl = this.wReturnMapper.returndtl(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();

		map1.put("returndtl", returndtl);
		return map1;
	}

	@Override
	public void changereturn(String status, String username, String returnid) {
		// Updates any number of returns in one literal SQL statement. sqlIdList keeps only digits
		// and commas in status and returnid, so 12, 15 becomes 12,15, and escapeSql doubles quotes
		// in the user name. Status 3 stamps the confirm date and confirmer, any other value the
		// receive date and receiver, both using the database clock through getdate(). Unlike
		// updatereturn, nothing else is adjusted.
		String sql = "update W_Return set Status=" + sqlIdList(status);
		if (status.equals("3")) {
			sql = sql + ",ConfirmDate=getdate(),Comfrimer='" + escapeSql(username) + "'";
		} else {
			sql = sql + ",RecieveDate=getdate(),Reciever='" + escapeSql(username) + "'";
		}
		sql = sql + " where ReturnID in (" + sqlIdList(returnid) + ")";
		this.wReturnMapper.changereturn(sql);
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Null passes through; a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}

	// 只保留数字和逗号
	private static String sqlIdList(String value) {
		// Null passes through; every other character is dropped, so 3;x becomes 3 and a value with
		// no digits or commas becomes empty.
		return value == null ? null : value.replaceAll("[^0-9,]", "");
	}

	// -------------export ----返回订单
	@Override
	public List<LinkedHashMap<String, Object>> returnedOut(String conditions) {
		// The conditions string goes to the mapper unchanged and no paging applies to the export.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);

		return this.wReturnMapper.returnedOut(map);
	}

	// -------------export ----返回订单详情
	@Override
	public List<LinkedHashMap<String, Object>> returneddtlOut(String conditions) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("conditions", conditions);

		return this.wReturnMapper.returneddtlOut(map);
	}

	/**
	 * Confirms a return with the given status and applies it to the books: each goods'
	 * profit-share row gains the returned quantity and amount, loses the returned allotted sales
	 * and has every share recomputed at its rate; the distributor accounts lose the summed sales
	 * and rebate changes; profit-send totals drop by the returned amount; and each item's total
	 * sold falls by the returned units. cancelReturn undoes the same steps for status 3.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void updatereturn(String returnid, String status, String username) {
		// A fresh object with only these fields limits the selective update to them.
		WReturn wReturn = new WReturn();
		wReturn.setReturnid(Long.valueOf(returnid));
		wReturn.setStatus(Byte.valueOf(status));
		wReturn.setConfirmdate(new Date());
		wReturn.setComfrimer(username);
		this.wReturnMapper.updateByPrimaryKeySelective(wReturn);

		String Distributer = "";
		String Parentdistributer = "";
		BigDecimal dSale = BigDecimal.ZERO;
		BigDecimal dRebate = BigDecimal.ZERO;
		BigDecimal pRebate = BigDecimal.ZERO;
		List<LinkedHashMap<String, Object>> returndetail = this.wReturndtlMapper.getreturndtlbygoods(wReturn.getReturnid().toString());
		for (int i = 0; i < returndetail.size(); i++) {
			WProfitsharExample wProfitsharExample = new WProfitsharExample();
			wProfitsharExample.createCriteria().andEshoporderidEqualTo(Integer.valueOf(returndetail.get(i).get("EShopOrderID").toString())).andGoodsidEqualTo(returndetail.get(i).get("GoodsID").toString());
			List<WProfitshar> wProfitshars = this.wProfitsharMapper.selectByExample(wProfitsharExample);
			if (wProfitshars != null && wProfitshars.size() > 0) {
				WProfitshar wProfitshar = wProfitshars.get(0);
				// As in cancelReturn, the last goods row with a profit-share record decides the
				// accounts that receive the summed changes.
				Distributer = wProfitshar.getDistributer();
				Parentdistributer = wProfitshar.getParentdistributer();
				wProfitshar.setReturnqty(wProfitshar.getReturnqty() + Integer.valueOf(returndetail.get(i).get("Quantity").toString()));
				wProfitshar.setTotalreturn(wProfitshar.getTotalreturn().add(new BigDecimal(returndetail.get(i).get("Amount").toString())));
				BigDecimal salesmoney = BigDecimal.ZERO;
				WReturndtlExample wReturndtlExample = new WReturndtlExample();
				wReturndtlExample.createCriteria().andReturnidEqualTo(wReturn.getReturnid()).andGoodsidEqualTo(returndetail.get(i).get("GoodsID").toString());
				List<WReturndtl> wReturndtlslist = this.wReturndtlMapper.selectByExample(wReturndtlExample);
				for (int j = 0; j < wReturndtlslist.size(); j++) {
					WReturndtl wReturndtl = wReturndtlslist.get(j);
					EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
					eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(Integer.valueOf(returndetail.get(i).get("EShopOrderID").toString())).andGoodsidEqualTo(wReturndtl.getGoodsid()).andColoridEqualTo(wReturndtl.getColorid()).andSizeidEqualTo(wReturndtl.getSizeid());
					List<Eshoporderdetail> eshoporderdetailslist = this.eshoporderdetailMapper.selectByExample(eshoporderdetailExample);
					if (eshoporderdetailslist != null && eshoporderdetailslist.size() > 0) {
						// Per-unit allotted sales are cut to 2 places first: 100.00 / 3 = 33.33,
						// times 2 returned = 66.66, which then comes off allotsales.
						BigDecimal salesamt = (eshoporderdetailslist.get(0).getAllotsales() == null ? BigDecimal.ZERO : eshoporderdetailslist.get(0).getAllotsales()).divide(new BigDecimal(eshoporderdetailslist.get(0).getQuantity()), 2, BigDecimal.ROUND_DOWN).multiply(new BigDecimal(wReturndtl.getQuantity()));
						dSale = dSale.add(salesamt);
						salesmoney = salesmoney.add(salesamt);
					}
				}
				wProfitshar.setAllotsales(wProfitshar.getAllotsales().subtract(salesmoney));
				BigDecimal amt = wProfitshar.getAllotsales();

				if (wProfitshar.getOwnerdeptid() != null && !wProfitshar.getOwnerdeptid().equals("")) {
					if (amt.compareTo(BigDecimal.ZERO) == 0) {
						wProfitshar.setOwneramt(BigDecimal.ZERO);
					} else {
						BigDecimal Owneramt = amt.multiply(wProfitshar.getOwnerrate().divide(new BigDecimal(100)));
						Owneramt = Owneramt.setScale(2, BigDecimal.ROUND_HALF_UP);
						wProfitshar.setOwneramt(Owneramt);
					}
				}
				if (wProfitshar.getBusinessdept() != null && !wProfitshar.getBusinessdept().equals("")) {
					if (amt.compareTo(BigDecimal.ZERO) == 0) {
						wProfitshar.setBusinessdeptamt(BigDecimal.ZERO);
					} else {
						BigDecimal Businessdeptamt = amt.multiply(wProfitshar.getBusinessdeptrate().divide(new BigDecimal(100)));
						Businessdeptamt = Businessdeptamt.setScale(2, BigDecimal.ROUND_HALF_UP);
						wProfitshar.setBusinessdeptamt(Businessdeptamt);
					}
				}
				if (wProfitshar.getEmployee() != null && !wProfitshar.getEmployee().equals("")) {
					if (amt.compareTo(BigDecimal.ZERO) == 0) {
						wProfitshar.setEmployeeamt(BigDecimal.ZERO);
					} else {
						BigDecimal Employeeamt = amt.multiply(wProfitshar.getEmployeerate().divide(new BigDecimal(100)));
						Employeeamt = Employeeamt.setScale(2, BigDecimal.ROUND_HALF_UP);
						wProfitshar.setEmployeeamt(Employeeamt);
					}
				}
				if (wProfitshar.getDistributer() != null && !wProfitshar.getDistributer().equals("")) {
					// Here the rebate change is old share minus new share and is subtracted from
					// the account: 9.00 - 6.00 = 3.00 comes off; at a zero total the whole old
					// share comes off.
					BigDecimal rebate = wProfitshar.getDistributeramt();
					if (amt.compareTo(BigDecimal.ZERO) == 0) {
						wProfitshar.setDistributeramt(BigDecimal.ZERO);
						dRebate = dRebate.add(rebate);
					} else {
						BigDecimal Distributeramt = amt.multiply(wProfitshar.getDistributerrate().divide(new BigDecimal(100)));
						Distributeramt = Distributeramt.setScale(2, BigDecimal.ROUND_HALF_UP);
						wProfitshar.setDistributeramt(Distributeramt);
						dRebate = dRebate.add(rebate.subtract(Distributeramt));
					}
				}
				if (wProfitshar.getParentdistributer() != null && !wProfitshar.getParentdistributer().equals("")) {
					BigDecimal rebate = wProfitshar.getParentdistributeramt();
					if (amt.compareTo(BigDecimal.ZERO) == 0) {
						wProfitshar.setParentdistributeramt(BigDecimal.ZERO);
						pRebate = pRebate.add(rebate);
					} else {
						BigDecimal Parentdistributeramt = amt.multiply(wProfitshar.getParentdistributerrate().divide(new BigDecimal(100)));
						Parentdistributeramt = Parentdistributeramt.setScale(2, BigDecimal.ROUND_HALF_UP);
						wProfitshar.setParentdistributeramt(Parentdistributeramt);
						pRebate = pRebate.add(rebate.subtract(Parentdistributeramt));
					}
				}
				if (wProfitshar.getGuideid() != null && !wProfitshar.getGuideid().equals("")) {
					if (amt.compareTo(BigDecimal.ZERO) == 0) {
						wProfitshar.setGuideamt(BigDecimal.ZERO);
					} else {
						BigDecimal Guideamt = amt.multiply(wProfitshar.getGuiderate().divide(new BigDecimal(100)));
						Guideamt = Guideamt.setScale(2, BigDecimal.ROUND_HALF_UP);
						wProfitshar.setGuideamt(Guideamt);
					}
				}
				if (wProfitshar.getRecommendervip() != null && !wProfitshar.getRecommendervip().equals("")) {
					if (amt.compareTo(BigDecimal.ZERO) == 0) {
						wProfitshar.setRecReturnamt(BigDecimal.ZERO);
					} else {
						BigDecimal RecReturnamt = amt.multiply(wProfitshar.getRecReturnrate().divide(new BigDecimal(100)));
						RecReturnamt = RecReturnamt.setScale(2, BigDecimal.ROUND_HALF_UP);
						wProfitshar.setRecReturnamt(RecReturnamt);
					}
				}
				if(wProfitshar.getDistribshopid() != null && !wProfitshar.getDistribshopid().equals("")){
					if (amt.compareTo(BigDecimal.ZERO) == 0) {
						wProfitshar.setDistribshopamt(BigDecimal.ZERO);
					} else {
						BigDecimal Distribshopamt = amt.multiply(wProfitshar.getDistribshoprate().divide(new BigDecimal(100)));
						Distribshopamt = Distribshopamt.setScale(2, BigDecimal.ROUND_HALF_UP);
						wProfitshar.setDistribshopamt(Distribshopamt);
					}
				}
				this.wProfitsharMapper.updateByPrimaryKeySelective(wProfitshar);
			}
			WProfitsenddtlExample wProfitsenddtlExample = new WProfitsenddtlExample();
			wProfitsenddtlExample.createCriteria().andEshoporderidEqualTo(Integer.valueOf(returndetail.get(i).get("EShopOrderID").toString())).andGoodsidEqualTo(returndetail.get(i).get("GoodsID").toString());
			List<WProfitsenddtl> wProfitsenddtls = this.wProfitsenddtlMapper.selectByExample(wProfitsenddtlExample);
			if (wProfitsenddtls != null && wProfitsenddtls.size() > 0) {
				WProfitsenddtl wProfitsenddtl = new WProfitsenddtl();
				wProfitsenddtl = wProfitsenddtls.get(0);
				// The returned amount comes off the first profit-send row's total sale, and profit
				// is recomputed at the row's rate without rounding.
				BigDecimal TotalSale = wProfitsenddtl.getTotalsale();
				TotalSale = TotalSale.subtract(new BigDecimal(returndetail.get(i).get("Amount").toString()));
				wProfitsenddtl.setTotalsale(TotalSale);
				wProfitsenddtl.setProfit(TotalSale.multiply(wProfitsenddtl.getProfitrate().divide(new BigDecimal(100))));
				this.wProfitsenddtlMapper.updateByPrimaryKeySelective(wProfitsenddtl);
			}
		}
		// The distributor row must exist; the parent row is skipped when missing.
		if (Distributer != null && !Distributer.equals("")) {
			WDistributer wDistributer = this.wDistributerMapper.selectByPrimaryKey(Distributer);
			BigDecimal Tatalrebate = wDistributer.getTatalrebate() == null ? new BigDecimal(0.00) : wDistributer.getTatalrebate();
			BigDecimal Totalsale = wDistributer.getTotalsale() == null ? new BigDecimal(0.00) : wDistributer.getTotalsale();
			BigDecimal Currrebate = wDistributer.getCurrrebate() == null ? new BigDecimal(0.00) : wDistributer.getCurrrebate();
			wDistributer.setTotalsale(Totalsale.subtract(dSale));
			wDistributer.setTatalrebate(Tatalrebate.subtract(dRebate));
			wDistributer.setCurrrebate(Currrebate.subtract(dRebate));
			this.wDistributerMapper.updateByPrimaryKeySelective(wDistributer);
		}
		if (Parentdistributer != null && !Parentdistributer.equals("")) {
			WDistributer wDistributer = this.wDistributerMapper.selectByPrimaryKey(Parentdistributer);
			if (wDistributer != null) {
				BigDecimal Tatalrebate = wDistributer.getTatalrebate() == null ? new BigDecimal(0.00) : wDistributer.getTatalrebate();
				BigDecimal Currrebate = wDistributer.getCurrrebate() == null ? new BigDecimal(0.00) : wDistributer.getCurrrebate();
				wDistributer.setTatalrebate(Tatalrebate.subtract(pRebate));
				wDistributer.setCurrrebate(Currrebate.subtract(pRebate));
				this.wDistributerMapper.updateByPrimaryKeySelective(wDistributer);
			}
		}

		// Total sold drops by each stored line's units; items without a store row are skipped.
		WReturndtlExample example = new WReturndtlExample();
		example.createCriteria().andReturnidEqualTo(Long.valueOf(returnid));
		List<WReturndtl> list = this.wReturndtlMapper.selectByExample(example);
		if (list != null && list.size() > 0) {
			for (int j = 0; j < list.size(); j++) {
				WStoreExample storeExample = new WStoreExample();
				storeExample.createCriteria().andGoodsidEqualTo(list.get(j).getGoodsid()).andColoridEqualTo(list.get(j).getColorid()).andSizeidEqualTo(list.get(j).getSizeid());
				List<WStore> wStores = this.wStoreMapper.selectByExample(storeExample);
				if (wStores != null && wStores.size() > 0) {
					WStore wStore = wStores.get(0);
					wStore.setTotalsell(wStore.getTotalsell() - list.get(j).getQuantity());
					this.wStoreMapper.updateByPrimaryKeySelective(wStore);
				}
			}
		}

	}

	/**
	 * Rejects a return with status 2 and the confirm date and user, then lowers each matching
	 * order line's returnqty by the returned units. Unlike cancelReturn the result is not clamped
	 * at zero, and stock and profit shares are not touched.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void rejectreturn(String returnid, String username) {
		WReturn wReturn = this.wReturnMapper.selectByPrimaryKey(Long.valueOf(returnid));
		wReturn.setStatus((byte) 2);
		wReturn.setConfirmdate(new Date());
		wReturn.setComfrimer(username);
		this.wReturnMapper.updateByPrimaryKeySelective(wReturn);
		WReturndtlExample example = new WReturndtlExample();
		example.createCriteria().andReturnidEqualTo(Long.valueOf(returnid));
		List<WReturndtl> list = this.wReturndtlMapper.selectByExample(example);
		if (list != null && list.size() > 0) {
			for (int j = 0; j < list.size(); j++) {
				EshoporderdetailExample example2 = new EshoporderdetailExample();
				example2.createCriteria().andEshoporderidEqualTo(wReturn.getEshoporderid()).andGoodsidEqualTo(list.get(j).getGoodsid()).andColoridEqualTo(list.get(j).getColorid()).andSizeidEqualTo(list.get(j).getSizeid());
				List<Eshoporderdetail> list2 = eshoporderdetailMapper.selectByExample(example2);
				if (list2 != null && list2.size() > 0) {
					Eshoporderdetail eshoporderdetail = list2.get(0);
					eshoporderdetail.setReturnqty(eshoporderdetail.getReturnqty() - list.get(j).getQuantity());
					this.eshoporderdetailMapper.updateByPrimaryKeySelective(eshoporderdetail);
				}
			}
		}
	}

	@Override
	public List<LinkedHashMap<String, Object>> returnbybaison(String returnid) {
		// Rows for the ORDER interface filing, read by baisonreturnorder through the keys BarCode,
		// Quantity, Amount, No, MobilePhone and SalesNo.
		return wReturnMapper.returnbybaison(returnid);
	}

	//	--------中海信接口退货-----------
	public JSONObject zhxreturnorder(WReturn wReturn) {
		// Pushes a created return's point and balance refunds to the first active Zhx interface,
		// and does nothing without one. returnpointmemo and returndepositmemo go to 1 before each
		// call, 2 on success and 3 on failure, and stay 1 when the reply is null or empty; each
		// part runs only while its memo is null or 0, so a second run skips parts already tried.
		// Send points are taken back as a negative amount with no memo. The result is always null.
		JSONObject jsonObject = null;
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("Zhx");
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (interfaceouts.size() > 0) {
			WInterfaceout interfaceout = interfaceouts.get(0);
			//积分退货
			Vip vip = vipMapper.selectByPrimaryKey(wReturn.getVipid());

			// The member may be null and is passed to the client as it is; a return without
			// positive return points skips this part.
			if (wReturn.getReturnpoint() != null && wReturn.getReturnpoint() > 0 && ("0".equals(String.valueOf(wReturn.getReturnpointmemo())) || wReturn.getReturnpointmemo() == null)) {
				wReturn.setReturnpointmemo((byte) 1);
				wReturnMapper.updateByPrimaryKeySelective(wReturn);
				BigDecimal point = new BigDecimal(wReturn.getReturnpoint().intValue());
				// F100 replies carry a boolean Success; the other client a string success that
				// must be 1.
				if ("F100".equals(interfaceout.getVersion())) {
					JSONObject returnObject = iZhxF100ApiService.ChangeVipPoint(interfaceout, vip, point, "退货积分支付返还", wReturn.getReturnno());
					if (returnObject != null && !returnObject.isEmpty()) {
						boolean success = returnObject.getBoolean("Success");
						if (success) {
							wReturn.setReturnpointmemo((byte) 2);
							wReturnMapper.updateByPrimaryKeySelective(wReturn);
						} else {
							wReturn.setReturnpointmemo((byte) 3);
							wReturnMapper.updateByPrimaryKeySelective(wReturn);
						}
					}
				} else {
					JSONObject returnObject = iZhxApiService.ChangeVipPoint(interfaceout, vip, point, "退货积分支付返还", wReturn.getReturnno());
					if (returnObject != null && !returnObject.isEmpty()) {
						String success = returnObject.getString("success");
						if ("1".equals(success)) {
							wReturn.setReturnpointmemo((byte) 2);
							wReturnMapper.updateByPrimaryKeySelective(wReturn);
						} else {
							wReturn.setReturnpointmemo((byte) 3);
							wReturnMapper.updateByPrimaryKeySelective(wReturn);
						}
					}
				}
			}
			// 扣减积分
			if (wReturn.getSendpoint() != null && wReturn.getSendpoint() > 0) {
				if ("F100".equals(interfaceout.getVersion())) {
					iZhxF100ApiService.ChangeVipPoint(interfaceout, vip, new BigDecimal(wReturn.getSendpoint().intValue()).multiply(new BigDecimal("-1")), "退货扣减积分", wReturn.getReturnno());
				} else {
					iZhxApiService.ChangeVipPoint(interfaceout, vip, new BigDecimal(wReturn.getSendpoint().intValue()).multiply(new BigDecimal("-1")), "退货扣减积分", wReturn.getReturnno());
				}
			}
			//退还余额
			BigDecimal returnmoney = wReturn.getDepositamount();
			if (returnmoney != null && returnmoney.compareTo(BigDecimal.ZERO) > 0 && ("0".equals(String.valueOf(wReturn.getReturndepositmemo())) || wReturn.getReturndepositmemo() == null)) {
				wReturn.setReturndepositmemo((byte) 1);
				wReturnMapper.updateByPrimaryKeySelective(wReturn);
				// F100 also needs the department named by config 30, whose code goes with the
				// amount; without it no call is made and the memo stays 1.
				if ("F100".equals(interfaceout.getVersion())) {
					WConfig wConfig = wConfigMapper.selectByPrimaryKey(Short.valueOf("30"));
					if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())) {
						Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
						if (department != null && department.getDepartmentid() != null && !"".equals(department.getDepartmentid().trim())) {
							JSONObject returnObject = iZhxF100ApiService.ChangeVipAmount(interfaceout, vip, wReturn.getDepositamount(), BigDecimal.ZERO, department.getCode().trim(), wReturn.getReturnno());
							if (returnObject != null && !returnObject.isEmpty()) {
								boolean success = returnObject.getBoolean("Success");
								if (success) {
									wReturn.setReturndepositmemo((byte) 2);
									wReturnMapper.updateByPrimaryKeySelective(wReturn);
								} else {
									wReturn.setReturndepositmemo((byte) 3);
									wReturnMapper.updateByPrimaryKeySelective(wReturn);
								}
							}
						}
					}
				} else {
					JSONObject returnObject = iZhxApiService.ChangeVipAmount(interfaceout, vip, wReturn.getDepositamount(), BigDecimal.ZERO, wReturn.getReturnno());
					if (returnObject != null && !returnObject.isEmpty()) {
						String success = returnObject.getString("success");
						if ("1".equals(success)) {
							wReturn.setReturndepositmemo((byte) 2);
							wReturnMapper.updateByPrimaryKeySelective(wReturn);
						} else {
							wReturn.setReturndepositmemo((byte) 3);
							wReturnMapper.updateByPrimaryKeySelective(wReturn);
						}
					}
				}
			}
		}
		return jsonObject;
	}

	//--------------百胜接口（添加退货单）---------
	public JSONObject baisonreturnorder(WReturn wReturn, Eshoporder eshoporder, int flag) {
		// Files a return with the ORDER interface, or voids the order there, and stores the
		// return_sn it sends back. flag 1, from createreturn, starts from the order; flag 0, from
		// sendGoods, files the stored lines directly. Returns the last reply, or null without an
		// active ORDER row.
		JSONObject jsonObject = null;
		// 是否使用百胜接口
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("ORDER");
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);

		if (interfaceouts.size() > 0) {
			WInterfaceout interfaceout = interfaceouts.get(0);
			if (flag == 1) {
				jsonObject = orderdtl(eshoporder.getNo(), "0", interfaceout);
				if (jsonObject != null) {
					String order_status = jsonObject.getJSONObject("resp_data").getString("order_status");
					// Status 3 with a merge number files the return against the order found by
					// that number looked up as type 1; status 3 without one does nothing further.
					if ("3".equals(order_status)) {
						String merge_new_order_sn = jsonObject.getJSONObject("resp_data").getString("merge_new_order_sn");
						if (merge_new_order_sn != null && !"".equals(merge_new_order_sn)) {
							jsonObject = orderdtl(merge_new_order_sn, "1", interfaceout);
							String order_sn = jsonObject.getJSONObject("resp_data").getString("order_sn");
							//添加退货明细
							List<LinkedHashMap<String, Object>> returnlist = this.wReturnMapper.returnbybaison(String.valueOf(wReturn.getReturnid()));
							String return_detail = "";
							String return_mobile = "";
							String kehu_return_invoice_no = wReturn.getPostNo();
							TpLogisticscompanyExample example = new TpLogisticscompanyExample();
							example.createCriteria().andExpresscompanyEqualTo(wReturn.getPostCompanyname());
							// The company is found by the return's stored company name and its
							// code lower-cased; no match makes get(0) throw.
							TpLogisticscompany tp = tpLogisticscompanyMapper.selectByExample(example).get(0);
							String return_shipping_name = tp.getCode().toLowerCase();
							for (int i = 0; i < returnlist.size(); i++) {
								String BarCode = returnlist.get(i).get("BarCode").toString();
								String Quantity = returnlist.get(i).get("Quantity").toString();
								String Amount = returnlist.get(i).get("Amount").toString();
								String No = returnlist.get(i).get("No").toString();
								return_mobile = returnlist.get(i).get("MobilePhone").toString();
								return_detail = return_detail + BarCode + "@" + Quantity + "@" + Amount + "@" + No + ",";

							}
							return_detail = return_detail.substring(0, return_detail.length() - 1);
							jsonObject = this.returnorderCrmApi(order_sn, return_detail, return_mobile, kehu_return_invoice_no, return_shipping_name, interfaceout);
							if (jsonObject != null) {
								String return_sn = jsonObject.getJSONObject("resp_data").getString("return_sn");
								WReturn wReturn1 = new WReturn();
								wReturn1.setReturnid(wReturn.getReturnid());
								wReturn1.setReturnSn(return_sn);
								this.wReturnMapper.updateByPrimaryKeySelective(wReturn1);
							}
						}
					} else {
						// Any other status voids the order; if that succeeds, the order's
						// thissalespoint and balance payment go back through the first active VIP
						// interface, which must exist when either amount is positive.
						jsonObject = this.invalidorder(eshoporder.getNo(), interfaceout);
						String msg = jsonObject.getJSONObject("resp_data").getString("msg");
						if ("success".equals(msg)) {
							Vip vip = vipMapper.selectByPrimaryKey(eshoporder.getVipid());
							//查看是否还有会员系统
							WInterfaceoutExample iExample = new WInterfaceoutExample();
							iExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("VIP");
							List<WInterfaceout> iList = wInterfaceoutMapper.selectByExample(iExample);
							if(eshoporder.getThissalespoint()!= null && eshoporder.getThissalespoint().compareTo(BigDecimal.ZERO) > 0){
								returnpoint("",vip==null?"":vip.getVipno(),eshoporder.getNo(),eshoporder.getThissalespoint().toString(),iList.get(0));
							}
							    if(eshoporder.getDepositamount()!= null && eshoporder.getDepositamount().compareTo(BigDecimal.ZERO) > 0){
								    changemoney(vip==null?"":vip.getCode(),eshoporder.getDepositamount().toString(),iList.get(0));
							    }
						}
					}
				}
			} else {
				//添加退货明细
				List<LinkedHashMap<String, Object>> returnlist = this.wReturnMapper.returnbybaison(String.valueOf(wReturn.getReturnid()));
				// order_sn starts from the SalesNo of the last row and is replaced by the order_sn
				// of an order lookup on the return's number when that lookup answers.
				String order_sn = "";
				String return_detail = "";
				String return_mobile = "";
				String kehu_return_invoice_no = wReturn.getPostNo();
				TpLogisticscompanyExample example = new TpLogisticscompanyExample();
				example.createCriteria().andExpresscompanyEqualTo(wReturn.getPostCompanyname());
				TpLogisticscompany tp = tpLogisticscompanyMapper.selectByExample(example).get(0);
				String return_shipping_name = tp.getCode().toLowerCase();
				for (int i = 0; i < returnlist.size(); i++) {
					order_sn = returnlist.get(i).get("SalesNo").toString();
					String BarCode = returnlist.get(i).get("BarCode").toString();
					String Quantity = returnlist.get(i).get("Quantity").toString();
					String Amount = returnlist.get(i).get("Amount").toString();
					String No = returnlist.get(i).get("No").toString();
					return_mobile = returnlist.get(i).get("MobilePhone").toString();
					return_detail = return_detail + BarCode + "@" + Quantity + "@" + Amount + "@" + No + ",";

				}
				return_detail = return_detail.substring(0, return_detail.length() - 1);
				JSONObject jb = orderdtl(wReturn.getNo(), "0", interfaceout);
				if (jb != null) {
					order_sn = jb.getJSONObject("resp_data").getString("order_sn");
				}
				jsonObject = this.returnorderCrmApi(order_sn, return_detail, return_mobile, kehu_return_invoice_no, return_shipping_name, interfaceout);
				if (jsonObject != null) {
					String return_sn = jsonObject.getJSONObject("resp_data").getString("return_sn");
					WReturn wReturn1 = new WReturn();
					wReturn1.setReturnid(wReturn.getReturnid());
					wReturn1.setReturnSn(return_sn);
					this.wReturnMapper.updateByPrimaryKeySelective(wReturn1);
				}
			}
		}
		return jsonObject;
	}

	//百胜接口（添加退货单）
	public JSONObject returnorderCrmApi(String order_sn, String return_detail, String mobile, String postno, String postcode, WInterfaceout interfaceout) {
		// Files a return with eFAST as query parameters on the interface row's URL, with key,
		// secret and nick taken from that row. A reply without resp_data.return_sn is logged and
		// still returned; only exceptions give null. Non-eFAST rows make no call and get null.
		JSONObject jsonObject = null;
		try {
			if ("eFAST".equals(interfaceout.getInterfacesup())) {
				String app_act = "efast.trade.return";
				String url = interfaceout.getUrlsup();
				String app_key = interfaceout.getKeysup();
				String app_secret = interfaceout.getPassword();
				String app_nick = interfaceout.getNicksup();
				url = url + "?app_act=" + app_act + "&app_nick=" + app_nick +
						"&app_key=" + app_key + "&app_secret=" + app_secret +
						"&order_sn=" + order_sn + "&return_detail=" + return_detail +
						"&return_mobile=" + mobile + "&kehu_return_invoice_no=" + postno +
						"&return_shipping_name=" + postcode;
				String ret = postHttp(url, "");
				jsonObject = JSONObject.fromObject(ret.toString());
				try {
					jsonObject.getJSONObject("resp_data").getString("return_sn");
				}catch (Exception e){
					SysLog sysLog = new SysLog();
					sysLog.setMemo("百胜接口订单退货错误：" + jsonObject.toString());
					sysLog.setModelname("");
					sysLog.setTime(new Date());
					sysLogMapper.insertSelective(sysLog);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口订单退货异常：" + e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}

		return jsonObject;
	}

	//百胜接口,查询订单详情/type:(0 为订单号，1为合单号)
	public JSONObject orderdtl(String orderno, String type, WInterfaceout interfaceout) {
		// Asks eFAST for order_sn, order_status, deal_code and shipping_status of the given
		// number. Non-eFAST rows and any error give null, errors after a log entry.
		JSONObject jsonObject = null;
		try {
			if ("eFAST".equals(interfaceout.getInterfacesup())) {
				String app_act = "efast.trade.detail.get";
				String url = interfaceout.getUrlsup();
				String app_key = interfaceout.getKeysup();
				String app_secret = interfaceout.getPassword();
				String app_nick = interfaceout.getNicksup();
				url = url + "?app_act=" + app_act + "&app_nick=" + app_nick +
						"&app_key=" + app_key + "&app_secret=" + app_secret +
						"&oid=" + orderno + "&type=" + type + "&feilds=order_sn,order_status,deal_code,shipping_status";
				String ret = postHttp(url, "");
				jsonObject = JSONObject.fromObject(ret.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口订单详情查询异常：" + e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}

	//百胜接口,作废订单
	public JSONObject invalidorder(String oid, WInterfaceout interfaceout) {
		// Voids an order in eFAST. A reply whose resp_data.msg is success is returned; any other
		// reply is logged with its text and the method ends up returning null, as it does after
		// any exception or for non-eFAST rows.
		JSONObject jsonObject = null;
		try {
			if ("eFAST".equals(interfaceout.getInterfacesup())) {
				String app_act = "efast.trade.invalid";
				String url = interfaceout.getUrlsup();
				String app_key = interfaceout.getKeysup();
				String app_secret = interfaceout.getPassword();
				String app_nick = interfaceout.getNicksup();
				url = url + "?app_act=" + app_act + "&app_nick=" + app_nick +
						"&app_key=" + app_key + "&app_secret=" + app_secret +
						"&oid=" + oid;
				String ret = postHttp(url, "");
				jsonObject = JSONObject.fromObject(ret.toString());
				String msg = jsonObject.getJSONObject("resp_data").getString("msg");
				if ("success".equals(msg)) {

				} else {
					SysLog sysLog = new SysLog();
					sysLog.setMemo("百胜接口订单作废失败：" + jsonObject.toString());
					sysLog.setModelname("");
					sysLog.setTime(new Date());
					sysLogMapper.insertSelective(sysLog);

					String a = null;
					if (a.equals("")) {

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口订单作废异常：" + e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}

	//百胜接口,***订单作废后返回积分***
	public JSONObject returnpoint(String type, String customer_code, String relation_code, String integral, WInterfaceout interfaceout) {
		// Sends a point change for a customer through the
		// crm/customer/change_integral_by_customer_code action with create_type 10. The integral
		// text is truncated to an int, so 12.7 sends 12; relation_code gets a random suffix from
		// 1000 to 9998 so repeated calls differ. The sign is md5_3 over key + the name-value pairs
		// in alphabetical name order + secret; only the remark is URL-encoded in the query. A
		// status other than 1 is logged; errors give null.
		JSONObject jsonObject = null;
		try {
			String app_act = "crm/customer/change_integral_by_customer_code";
			String url = interfaceout.getUrlsup();
			String app_key = interfaceout.getKeysup();
			String app_secret = interfaceout.getPassword();
			String remark = "订单" + relation_code + "作废返回积分";
			String create_type = "10";
			int jf =Double.valueOf(integral).intValue();
			long time = new Date().getTime();
			Random random = new Random();
			Integer randomCode = (random.nextInt(8999)) + 1000;
			relation_code = relation_code+"_"+String.valueOf(randomCode);
			String sign = "create_type" + create_type + "customer_code" + customer_code +
					"integral" + jf + "key" + app_key + "relation_code" +
					relation_code + "remark" + remark + "timestamp" + String.valueOf(time);
			sign = new FunctionTextMd5().md5_3(app_key + sign + app_secret);
			url = url + "?app_act=" + app_act + "&timestamp=" + time +
					"&key=" + app_key + "&sign=" + sign + "&customer_code=" + customer_code +
					"&relation_code=" + relation_code + "&remark=" + URLEncoder.encode(remark, "UTF-8") +
					"&integral=" + jf + "&create_type=" + create_type;
			String ret = postHttp(url, "");
			jsonObject = JSONObject.fromObject(ret.toString());
			String status = jsonObject.getString("status");
			if ("1".equals(status)) {

			} else {
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口订单作废返回积分失败：" + jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口订单作废返回积分异常：" + e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}

	//百胜接口,***订单作废后退还余额***
	public JSONObject changemoney(String card_no, String money, WInterfaceout interfaceout) {
		// Sends a balance change for a card to the URL and API key held in the interface config
		// for the row's subsystem with parameter name 1, sorted by name: the first row gives the
		// URL and the second the key, so two rows are needed. order_number is the time as
		// yyyyMMddHHmmss plus a random 4-digit suffix, and the MD5 sign covers sbs_id from config
		// 30, card, amount, order number, time and key in that order. Code A00006 counts as
		// success; anything else is logged, and errors give null.
		JSONObject jsonObject = null;
		try {
			WInterfaceconfigExample example = new WInterfaceconfigExample();
			example.createCriteria().andSubsystemEqualTo(interfaceout.getSubsystem()).andParamnameEqualTo("1");
			example.setOrderByClause(" ParamName ASC");
			List<WInterfaceconfig> list = wInterfaceconfigMapper.selectByExample(example);
			String url = list.get(0).getParamvalue();

			String APIKey = list.get(1).getParamvalue();
			Date date = new Date();
			SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
			Random random = new Random();
			Integer randomCode = (random.nextInt(8999)) + 1000;
			String order_number = time.format(date) + String.valueOf(randomCode);
			String t = time.format(date);
			String sbs_id = wConfigMapper.selectByPrimaryKey((short) 30).getItemvalue();
			String signString = sbs_id + card_no + money + order_number + t + APIKey;
			String sign = MD5Util.sign(signString, "", "UTF-8");

			url = url + "?sbs_id=" + sbs_id + "&card_no=" + card_no + "&amount=" + money +
					"&order_number=" + order_number + "&t=" + t + "&sign=" + sign;
			String ret = postHttp(url, "");
			jsonObject = JSONObject.fromObject(ret.toString());
			String code = jsonObject.getString("code");
			if ("A00006".equals(code)) {

			} else {
				SysLog sysLog = new SysLog();
				sysLog.setMemo("百胜接口订单作废返回余额失败：" + jsonObject.toString());
				sysLog.setModelname("");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
			SysLog sysLog = new SysLog();
			sysLog.setMemo("百胜接口订单作废返回余额异常：" + e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return jsonObject;
	}


	//请求第三方平台并返回结果
	public static String postHttp(String urlStr, String str) {
		// Sends a GET by opening the URL's stream and reads the body one character at a time in
		// the platform's default charset. On an IOException only the part before ? is printed and
		// the text read so far, often empty, is returned.
		String ret = "";
		try {
			URL url = new URL(urlStr);
			try (BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream()))) {
				int c;
				while ((c = r.read()) != -1)
					ret += (char) c;
			}
		} catch (IOException e) {
			// 不输出查询参数，避免泄露密钥
			int query = urlStr == null ? -1 : urlStr.indexOf('?');
			System.out.println("连接失败:" + (query >= 0 ? urlStr.substring(0, query) : urlStr));
		}
		return ret;
	}

	public String autoReturn(HttpServletRequest request, WReturn wReturn, Eshoporder eshoporder) {
		// Refunds the return's paid share through WeChat when it is positive and the return's
		// payment type is WeChat, and returns the gateway's result_code, with an empty string when
		// no refund was attempted or the call threw. SUCCESS finishes the return with status 6 and
		// may sync the order to TOPSCORE; sync errors are printed and do not change the result.
		String result = "";
		Map<String, String> map = new HashMap<String, String>();
		if (wReturn.getPayed() != null && wReturn.getPayed().compareTo(BigDecimal.ZERO) > 0 && "微信支付".equals(wReturn.getPaymenttype())) {

			try {

				map = wechatService.WeiXinRefund(request, eshoporder.getComorderno(), wReturn.getReturnno(), wReturn.getPayed());
				if (map != null && map.size() > 0) {
					result = map.get("result_code");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if ("SUCCESS".equals(result)) {
				wReturn.setStatus((byte) 6);
				wReturn.setFinishdate(new Date());
				wReturn.setFinisher("系统自动退款");
				this.wReturnMapper.updateByPrimaryKeySelective(wReturn);
				try {
					//判断TOPSCORE接口有无开启，开启则同步订单
					WInterfaceoutExample example = new WInterfaceoutExample();
					example.createCriteria().andActiveEqualTo((byte) 1);
					List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(example, WInterfaceoutMapper.class, "selectByExample");
					WInterfaceout wInterfaceout = new WInterfaceout();
					// The last active row in list order whose subsystem is VIP, REGENT, TOPSCORE
					// or Zhx wins, so TOPSCORE is synced only when no later row has one of the
					// other three.
					for (int j = 0; j < wInterfaceoutslist.size(); j++) {
						if ("VIP".equals(wInterfaceoutslist.get(j).getSubsystem())) {
							wInterfaceout = wInterfaceoutslist.get(j);
						}
						if ("REGENT".equals(wInterfaceoutslist.get(j).getSubsystem())) {
							wInterfaceout = wInterfaceoutslist.get(j);
						}

						if ("TOPSCORE".equals(wInterfaceoutslist.get(j).getSubsystem())) {
							wInterfaceout = wInterfaceoutslist.get(j);
						}

						if ("Zhx".equals(wInterfaceoutslist.get(j).getSubsystem())) {
							wInterfaceout = wInterfaceoutslist.get(j);
						}
					}

					// 有开启在调用订单接口
					if (wInterfaceout != null && wInterfaceout.getSubsystem() != null && "TOPSCORE".equals(wInterfaceout.getSubsystem())) {
						EshoporderdetailExample eshoporderdetailExample = new EshoporderdetailExample();
						eshoporderdetailExample.createCriteria().andEshoporderidEqualTo(eshoporder.getEshoporderid());
						List<Eshoporderdetail> list = iBaseService.selectByExample(eshoporderdetailExample, EshoporderdetailMapper.class, "selectByExample");
						Vip vip = (Vip) iBaseService.selectByPrimaryKey(wReturn.getVipid(), VipMapper.class, "selectByPrimaryKey");
						Department department = (Department) iBaseService.selectByPrimaryKey(eshoporder.getTpDepartmentid(), DepartmentMapper.class, "selectByPrimaryKey");
						iTopscoreApiService.createorder(eshoporder, list, wInterfaceout, department, vip);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 退货单收货
	 *
	 * @param returnid
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void recieve(Long returnid,WReturn wReturn, String username) {
		// Receives a returned parcel: runs the database receiving step, pushes point and balance
		// refunds to Zhx when active, then writes local logs for the balance, a type-3 coupon
		// share, returned points and taken-back send points, and sets status 5. wReturn must be
		// the full record with non-null tickettoamount, returnpoint and sendpoint, since they are
		// unboxed and the final update writes every column from it.
		Date date = new Date();
		this.dbUtil.recieve(returnid, username);

		// 中海信
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("Zhx");
		List<WInterfaceout> wInterfaceoutslist = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (wInterfaceoutslist != null && wInterfaceoutslist.size() > 0) {
			WInterfaceout wInterfaceout = wInterfaceoutslist.get(0);
			zhxreturnorder(wInterfaceout, wReturn);
		}


		//退款： 退余额/调整积分 退优惠券
		//  退回的余额加进日志  退余额
		BigDecimal returnmoney = wReturn.getDepositamount();
		if (returnmoney != null && returnmoney.compareTo(BigDecimal.ZERO) > 0) {
			Vipdepositlog vipdepositlog = new Vipdepositlog();
			vipdepositlog.setVipid(wReturn.getVipid());
			vipdepositlog.setDate(date);
			vipdepositlog.setDepositamount(returnmoney);
			vipdepositlog.setEditor("系统管理员");
			vipdepositlog.setMemo("退货余额支付返还");
			vipdepositlog.setPossalesno(wReturn.getReturnno());
			this.vipdepositlogMapper.insertSelective(vipdepositlog);
		}
		//  优惠券 退回优惠券
		if (wReturn.getTickettoamount().byteValue() == 1) {
			BigDecimal returnticketmoney = wReturn.getTicketmony();
			if (returnticketmoney != null && returnticketmoney.compareTo(BigDecimal.ZERO) > 0) {
				Vipdepositlog vipdepositlog = new Vipdepositlog();
				vipdepositlog.setVipid(wReturn.getVipid());
				vipdepositlog.setDate(date);
				vipdepositlog.setDepositamount(returnticketmoney);
				vipdepositlog.setEditor("系统管理员");
				vipdepositlog.setMemo("退货优惠券支付返还");
				vipdepositlog.setPossalesno(wReturn.getReturnno());
				this.vipdepositlogMapper.insertSelective(vipdepositlog);
			}
		}
		// 退回积分  调整积分
		int returnpoint = wReturn.getReturnpoint();
		// Returned points are logged negated with style 2: 120 becomes -120.
		if (returnpoint > 0) {
			BigDecimal point = new BigDecimal(wReturn.getReturnpoint().intValue()).multiply(new BigDecimal("-1"));
			Deductsalespoint deductsalespoint = new Deductsalespoint();
			deductsalespoint.setVipid(wReturn.getVipid());
			deductsalespoint.setDeductsalespoint(point);
			deductsalespoint.setDeductreason("退货积分支付返还");
			deductsalespoint.setDeductdate(date);
			deductsalespoint.setEditor("系统管理员");
			deductsalespoint.setStyle((byte) 2);
			deductsalespoint.setPossalesno(wReturn.getReturnno());
			this.deductsalespointMapper.insertSelective(deductsalespoint);
		}
		//扣减消费积分
		if (wReturn.getSendpoint().intValue() > 0) {

			// Send points are logged positive with style 1, the opposite of returned points.
			Deductsalespoint deductsalespoint = new Deductsalespoint();
			deductsalespoint.setVipid(wReturn.getVipid());
			deductsalespoint.setDeductsalespoint(new BigDecimal(wReturn.getSendpoint().intValue()));
			deductsalespoint.setDeductreason("退货扣减积分");
			deductsalespoint.setDeductdate(date);
			deductsalespoint.setEditor("系统管理员");
			deductsalespoint.setStyle((byte) 1);
			deductsalespoint.setPossalesno(wReturn.getReturnno());
			this.deductsalespointMapper.insertSelective(deductsalespoint);
		}


		wReturn.setStatus((byte) 5);
		wReturn.setRecievedate(date);
		wReturn.setReciever(username);
		// The full update writes every field of wReturn, including the memo flags changed by the
		// Zhx step above.
		this.wReturnMapper.updateByPrimaryKey(wReturn);
	}

	@Override
	public HashMap<String, Object> SelecteGuideReturned(String status, String employeeid) {
		// Returns only the first row for the status and employee; no row makes get(0) throw.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", status);
		map.put("employeeid", employeeid);
		List<LinkedHashMap<String, Object>> returned = this.wReturnMapper.SelecteguideReturned(map);

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("returned", returned.get(0));
		return map1;
	}

	//  中海信退货(退积分 退余额)
	public void zhxreturnorder(WInterfaceout wInterfaceout, WReturn wReturn) {

		// Same Zhx steps as the one-argument version but for the interface row given, as called
		// from recieve. returnpoint is unboxed here and must be set, and the F100 balance call
		// sends an empty reference instead of the return number.
		Vip vip = vipMapper.selectByPrimaryKey(wReturn.getVipid());
		int returnpoint = wReturn.getReturnpoint();
		if (returnpoint > 0) {
			if (("0".equals(String.valueOf(wReturn.getReturnpointmemo())) || wReturn.getReturnpointmemo() == null)) {
				wReturn.setReturnpointmemo((byte) 1);
				wReturnMapper.updateByPrimaryKeySelective(wReturn);
				BigDecimal point = new BigDecimal(wReturn.getReturnpoint().intValue());
				if ("F100".equals(wInterfaceout.getVersion())) {
					JSONObject returnObject = iZhxF100ApiService.ChangeVipPoint(wInterfaceout, vip, point, "退货积分支付返还", wReturn.getReturnno());
					if (returnObject != null && !returnObject.isEmpty()) {
						boolean success = returnObject.getBoolean("Success");
						if (success) {
							wReturn.setReturnpointmemo((byte) 2);
							wReturnMapper.updateByPrimaryKeySelective(wReturn);
						} else {
							wReturn.setReturnpointmemo((byte) 3);
							wReturnMapper.updateByPrimaryKeySelective(wReturn);
						}
					}
				} else {
					JSONObject returnObject = iZhxApiService.ChangeVipPoint(wInterfaceout, vip, point, "退货积分支付返还", wReturn.getReturnno());
					if (returnObject != null && !returnObject.isEmpty()) {
						String success = returnObject.getString("success");
						if ("1".equals(success)) {
							wReturn.setReturnpointmemo((byte) 2);
							wReturnMapper.updateByPrimaryKeySelective(wReturn);
						} else {
							wReturn.setReturnpointmemo((byte) 3);
							wReturnMapper.updateByPrimaryKeySelective(wReturn);
						}
					}
				}
			}
		}
		if (wReturn.getSendpoint() != null && wReturn.getSendpoint() > 0) {
			// 扣减积分
			if ("F100".equals(wInterfaceout.getVersion())) {
				iZhxF100ApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(wReturn.getSendpoint().intValue()).multiply(new BigDecimal("-1")), "退货扣减积分", wReturn.getReturnno());
			} else {
				iZhxApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(wReturn.getSendpoint().intValue()).multiply(new BigDecimal("-1")), "退货扣减积分", wReturn.getReturnno());
			}
		}
		//退还余额
		BigDecimal returnmoney = wReturn.getDepositamount();
		if (returnmoney != null && returnmoney.compareTo(BigDecimal.ZERO) > 0 && ("0".equals(String.valueOf(wReturn.getReturndepositmemo())) || wReturn.getReturndepositmemo() == null)) {
			wReturn.setReturndepositmemo((byte) 1);
			wReturnMapper.updateByPrimaryKeySelective(wReturn);
			if ("F100".equals(wInterfaceout.getVersion())) {
				WConfig wConfig = wConfigMapper.selectByPrimaryKey(Short.valueOf("30"));
				if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue().trim())) {
					Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue().trim());
					if (department != null && department.getDepartmentid() != null && !"".equals(department.getDepartmentid().trim())) {
						JSONObject returnObject = iZhxF100ApiService.ChangeVipAmount(wInterfaceout, vip, returnmoney, BigDecimal.ZERO, department.getCode().trim(), "");
						if (returnObject != null && !returnObject.isEmpty()) {
							boolean success = returnObject.getBoolean("Success");
							if (success) {
								wReturn.setReturndepositmemo((byte) 2);
								wReturnMapper.updateByPrimaryKeySelective(wReturn);
							} else {
								wReturn.setReturndepositmemo((byte) 3);
								wReturnMapper.updateByPrimaryKeySelective(wReturn);
							}
						}
					}
				}
			} else {
				JSONObject returnObject = iZhxApiService.ChangeVipAmount(wInterfaceout, vip, returnmoney, BigDecimal.ZERO, wReturn.getReturnno());
				if (returnObject != null && !returnObject.isEmpty()) {
					String success = returnObject.getString("success");
					if ("1".equals(success)) {
						wReturn.setReturndepositmemo((byte) 2);
						wReturnMapper.updateByPrimaryKeySelective(wReturn);
					} else {
						wReturn.setReturndepositmemo((byte) 3);
						wReturnMapper.updateByPrimaryKeySelective(wReturn);
					}
				}
			}
		}

	}

	/**
	 * 查询导购退货单
	 */
	@Override
	public List<Object> orders(String guideId, int pageNo, String type, String search) {
		// Lists one page of ten returns for a guide, with their lines, as a list of return rows,
		// lines keyed by return number, and the page.
		PagingView page = new PagingView(pageNo);
		page.setPageSize(10);

		// type picks statuses: refund 5, take 4, return 3, review 0, and anything else all of 0 to
		// 6.
		String flag = "";
		if (type.equals("refund")) {
			flag = "'5'";
		} else if (type.equals("take")) {
			flag = "'4'";
		} else if (type.equals("return")) {
			flag = "'3'";
		} else if (type.equals("review")) {
			flag = "'0'";
		} else {
			flag = "'0','1','2','3','4','5','6'";
		}
		String searchStr = "";
		// The search text is quote-escaped and matched as a substring of return number, member
		// name or mobile phone.
		if (search != null && !search.equals("")) {
			String safeSearch = escapeSql(search);
			searchStr = " and (a.ReTurnNo like '%" + safeSearch + "%' or v.VIP like '%" + safeSearch + "%' or v.MobilePhone like '%" + safeSearch + "%')";
		}
		// guideId is matched against c.EmployeeID. Returns of orders without a matching employee are
		// left out by that filter.
		String sql = "select a.ReturnID,c.EmployeeID,a.ReTurnNo,b.No,Convert(varchar(19),a.CreateDate,121) Date,ReturnMoney,a.ExchangedPoint," +
				"a.ReturnPoint,a.PointOrder,a.DepositAmount,a.Payed,a.TicketMony,a.DiscountMoney,a.Status,c.Name,d.Reason,v.VIPID,v.VIP," +
				"v.MobilePhone,v.PhotoUrl  from W_Return a inner join EShopOrder b on a.EShopOrderID=b.EShopOrderID " +
				"left join Employee c on c.EmployeeID=b.EmployeeID " +
				"left join W_ReturnReason d on d.ReasonID=a.ReasonID " +
				"inner join Vip v on v.VIPID=a.VIPID " +
				"where c.EmployeeID = '" + escapeSql(guideId) + "' and a.Status in (" + flag + ")" + searchStr +
				" order by a.CreateDate desc";

		// One map holds the lines of every return on the page, keyed by return number; a repeated
		// number keeps only the last list.
		LinkedHashMap<String, Object> orderDetailMap = new LinkedHashMap<>();
		List<LinkedHashMap<String, Object>> orderList = this.wReturnMapper.returnorders(sql, page);
		List<Object> orders = new ArrayList<>();
		for (LinkedHashMap<String, Object> map : orderList) {
			String ReturnID = map.get("ReturnID").toString();
			String no = map.get("ReTurnNo").toString();
			// ReturnID comes from the first query's rows, and the same page object is passed to
			// the line query.
			String sql1 = "select a.ReturnID,b.GoodName,b.ImgPath,a.UnitPrice,a.Quantity,a.Amount,b.Code,c.Color,d.Size,b.PayByPoint,b.Integral,b.ViewColor,b.ViewSize" +
					" from W_ReturnDtl a inner join W_Goods b on a.GoodsID=b.GoodsID" +
					" inner join Color c on c.ColorID=a.ColorID" +
					" inner join Size d on d.SizeID=a.SizeID" +
					" where a.ReturnID='" + ReturnID + "'";

			List<LinkedHashMap<String, Object>> orderDetailList = this.wReturnMapper.returnorders(sql1, page);
			orderDetailMap.put(no, orderDetailList);
		}
		orders.add(orderList);
		orders.add(orderDetailMap);
		orders.add(page);
		return orders;
	}

	/**
	 * 同意退款模板调用
	 *
	 * @param returnid
	 */
	@Override
	public void sendAgreeTemplate(String returnid) {
		// Sends the approval notice on a new thread, so the caller returns at once and the notice
		// runs outside any transaction of the caller; only a failure to start the thread is caught
		// here, not errors inside it.
		try {
			agreeTemplateThread cThread = new agreeTemplateThread();
			cThread.setReturnid(returnid);
			Thread t = new Thread(cThread);
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the return, member, order and receiving shop, and sends the WeChat approval notice
	 * with the shop's contact, phone and address and a link to the return page. Members without a
	 * usable WeChat ID, blank or the text null or undefined, get nothing.
	 */
	public class agreeTemplateThread implements Runnable {
		private String returnid;

		public String getReturnid() {
			return returnid;
		}

		public void setReturnid(String returnid) {
			this.returnid = returnid;
		}

		@Override
		public void run() {
			WReturn wReturn = WReturnService.this.wReturnMapper.selectByPrimaryKey(Long.valueOf(returnid));
			Vip vip = WReturnService.this.vipMapper.selectByPrimaryKey(wReturn.getVipid());
			// The WeChat ID is trimmed and lower-cased before the null and undefined comparisons.
			if (vip != null && vip.getWxid() != null && !"".equals(vip.getWxid().trim()) && !"null".equals(vip.getWxid().trim().toLowerCase()) && !"undefined".equals(vip.getWxid().trim().toLowerCase())) {
				Eshoporder eshoporder = WReturnService.this.eshoporderMapper.selectByPrimaryKey(wReturn.getEshoporderid());
				Department department = WReturnService.this.departmentMapper.selectByPrimaryKey(wReturn.getRecieveshop());
				String serviceTel = "";
				String templateid = "";
				String domainUrl = "";
				List<Short> idlist = new ArrayList<>();
				idlist.add(Short.valueOf("10"));
				idlist.add(Short.valueOf("69"));
				idlist.add(Short.valueOf("237"));

				// Config 10 goes to serviceTel, 69 to domainUrl for the link and 237 to
				// templateid; a missing row leaves its value empty.
				WConfigExample example = new WConfigExample();
				example.createCriteria().andConfigidIn(idlist);
				example.setOrderByClause(" ConfigID ASC");
				List<WConfig> list = WReturnService.this.wConfigMapper.selectByExample(example);
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getConfigid().intValue() == 10) {
						serviceTel = list.get(i).getItemvalue().trim();
					}
					if (list.get(i).getConfigid().intValue() == 69) {
						domainUrl = list.get(i).getItemvalue().trim();
					}
					if (list.get(i).getConfigid().intValue() == 237) {
						templateid = list.get(i).getItemvalue().trim();
					}
				}

				String vipName = vip.getVip() != null && !"".equals(vip.getVip().trim()) ? vip.getVip().trim() : (vip.getLinenickname() != null && !"".equals(vip.getLinenickname().trim()) ? vip.getLinenickname().trim() : vip.getMobilephone());
				String orderNo = eshoporder.getNo();
				String contact = department.getContact();
				String tel = department.getTel();
				// Province, city, county and street are joined with no separator.
				String fullAddress = department.getProvince() + department.getCity() + department.getCounty() + department.getAddr();
				String url = domainUrl + "/return/returndtl.html?returnid=" + returnid;
				WReturnService.this.wechatService.agreeReturnApplyTemplate(templateid, url, vip.getWxid().trim(), vipName, orderNo, contact, tel, fullAddress, serviceTel);
			}
		}
	}

}
