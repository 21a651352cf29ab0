/*
 * Serves a member's mobile pages under /posSales: point and deposit histories, balance refresh,
 * recharge and gift-card payment through WeChat JSAPI pay, point-to-deposit exchange, member-type
 * upgrade, and barcode or QR images. Most handlers read the member from the session attribute
 * "vip" and load the active WInterfaceout rows. When any rows are active, the handler picks one by
 * subsystem ("VIP", "REGENT" or "Zhx") and pulls balances or history from that system, writing
 * them back to the database and the session; with no active rows it uses local services instead.
 * Payment takes two requests: wxpay and giftcard_wxpay place a signed unified order and return the
 * parameters the page needs to pay, then updaterecharge and updategiftcard confirm the order
 * through wxorderquery before crediting anything. REGENT paths without API credentials switch
 * MultipleDataSource to "dataSource3" and must switch it back to "dataSource" afterwards.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IRegentService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WInterfaceconfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WViptypehistoryMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.ViptypeExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGiftcard;
import com.telmedor.ws.data.entity.WGiftcardvip;
import com.telmedor.ws.data.entity.WGiftcardvipExample;
import com.telmedor.ws.data.entity.WInterfaceconfig;
import com.telmedor.ws.data.entity.WInterfaceconfigExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WRecharge;
import com.telmedor.ws.data.entity.WRechargeset;
import com.telmedor.ws.data.entity.WRechargesetExample;
import com.telmedor.ws.data.entity.WViptypehistory;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGiftCardService;
import com.telmedor.ws.service.IWGiftcardvipService;
import com.telmedor.ws.service.IWRechargeService;
import com.telmedor.ws.service.IWRechargesetService;
import com.telmedor.ws.service.IWechatService;
import com.telmedor.ws.service.IposSalesService;
import com.telmedor.ws.service.impl.DepartmentService;
import com.telmedor.ws.service.impl.MallService;
import com.telmedor.ws.service.impl.WechatService;
import com.telmedor.ws.util.AdvancedUtil;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.MatrixToImageWriter;
import com.telmedor.ws.util.PagingView;
import com.telmedor.ws.util.Sha1Util;
import com.telmedor.ws.util.UnicodeUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Most handlers cast the session attribute "vip" and call its getters directly, so they expect a
 * member to be stored there already. Where that read sits inside a try block, a missing member
 * becomes an error reply or redirect rather than a thrown exception. Which external system a
 * handler consults is not fixed in this class; it is decided on each request from the active rows
 * of WInterfaceout.
 */
@Controller
@RequestMapping("/posSales")
public class posSalesController {
	/**
	 * Rows with Active = 1 decide, on every request, whether a handler uses the local database or
	 * an external member system, and which one.
	 */
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	/**
	 * Read only in updaterecharge's "Zhx" branch, for the row with subsystem "Zhx" and ParamID 4;
	 * that row's name is passed on as the cash depot.
	 */
	@Autowired
	WInterfaceconfigMapper wInterfaceconfigMapper;
	@Autowired
	MallService mallService;
	@Autowired
	DepartmentService departmentService;
	@Autowired
	IWRechargesetService iwRechargesetService;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IWechatService iWechatService;
	@Autowired
	IWRechargeService iwRechargeService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	ViptypeMapper viptypeMapper;
	@Autowired
	BaisonApiService baisonApiService;
	@Autowired
	WechatService wechatService;
	@Autowired
	IViptypeService iViptypeService;
	@Autowired
	IRegentService iRegentService;
	@Autowired
	IRegentApiService iRegentApiService;
	@Autowired
	IWGiftCardService iwGiftCardService;
	@Autowired
	IWGiftcardvipService iwGiftcardvipService;
	@Autowired
	IBaseService iBaseService;
	@Autowired
	IMyRegentApiService iMyRegentApiService;
	/**
	 * Used only in upgrade, while the data-source key is "dataSource3", to deduct the upgrade
	 * points through fx_VIPPoint_Dec.
	 */
	@Autowired
	DBUtil dbUtil;
	@Autowired
	IZhxApiService iZhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	/**
	 * Has the same type as iwGiftcardvipService. card and giftcard_wxpay use this field to count
	 * the cards a member already holds for a gift card. The other field handles effective-card
	 * selection, updates and lookup by card number.
	 */
	@Autowired
	IWGiftcardvipService iWGiftcardvipService;

	/**
	 * Lets the service be set without Spring; the field below is also filled by field injection.
	 */
	public void setIposSalesService(IposSalesService iposSalesService) {
		this.iposSalesService = iposSalesService;
	}

	/**
	 * Used only when no interface row is active, for point and deposit history pages and for the
	 * local recharge in updaterecharge.
	 */
	@Autowired
	private IposSalesService iposSalesService;
	@Autowired
	SysLogMapper sysLogMapper;

	/**
	 * Builds the points page: the current point balance, whether point-to-deposit exchange is on
	 * and what the balance would convert to, and, for members with no external system, the next
	 * member type within reach and how many points are still missing.
	 */
	@RequestMapping("/showposSalesAndD")
	public ModelAndView showposSalesAndD(HttpServletRequest request, HttpServletResponse response)
			throws ParseException {
		// The page shows live balances, so these three headers stop the browser and proxies from
		// reusing an earlier copy.
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");
		ModelAndView view = new ModelAndView();
		// 现有积分，积分转储值
		Vip oldvip = (Vip) request.getSession().getAttribute("vip");
		// The session copy may be stale, so the member is re-read by id; the session must already
		// hold a member or oldvip.getVipid() throws.
		Vip vip = iVipSevice.selectByPrimaryKey(oldvip.getVipid());
		BigDecimal point = vip.getUsablepoint();
		// An empty result means no external system is connected; that also switches the upgrade
		// section further down.
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (interfaceouts.size() > 0) {
			try {
				// The loop keeps the last row, in list order, whose subsystem is "VIP", "REGENT"
				// or "Zhx", and ignores rows with other subsystems. If no row matches, the freshly
				// built object stays in place and none of the branches below applies unless its
				// subsystem already holds one of those values. The same selection loop recurs in
				// most handlers below.
				WInterfaceout wInterfaceout = new WInterfaceout();
				for (int i=0;i<interfaceouts.size();i++) {
					if("VIP".equals(interfaceouts.get(i).getSubsystem())) {
						wInterfaceout = interfaceouts.get(i);
					}
					if("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
						wInterfaceout = interfaceouts.get(i);
					}
					if("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
						wInterfaceout = interfaceouts.get(i);
					}
				}
				if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
					// The "VIP" system is queried by member number and mobile phone. A status of
					// "1" means it answered with data, and only the first element of the data
					// array is used: money becomes the deposit balance, customer_integral becomes
					// the point balance, and password is copied onto the member.
					JSONObject jsonObject = baisonApiService.getvipbytel(vip.getVipno(), vip.getMobilephone(), wInterfaceout);
					if (jsonObject != null) {
						String status = jsonObject.getString("status");
						if ("1".equals(status)) {
							boolean updatevip = false;
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// An empty data array makes get(0) throw; the outer catch then sets
							// the shown balance to zero.
							JSONObject jb = (JSONObject) jsonArray.get(0);
							String left_money = jb.getString("money");
							String vip_integral = jb.getString("customer_integral");
							String baisonpwd = jb.getString("password");
							vip.setVippassword(baisonpwd);
							if (left_money != null && !"".equals(left_money)) {
								vip.setUsabledepositamount(new BigDecimal(left_money));
								vip.setUsabledepositamount(new BigDecimal(left_money));
								updatevip = true;
							}
							// A JSON null can come back as the text "null", so it is treated like
							// a missing value. In that case the page shows zero points while the
							// stored points stay as they were.
							if (vip_integral != null && !"".equals(vip_integral) && !"null".equals(vip_integral)) {
								vip.setUsablepoint(new BigDecimal(vip_integral));
								vip.setUsablepoint(new BigDecimal(vip_integral));
								point = new BigDecimal(vip_integral);
								updatevip = true;
							} else {
								point = BigDecimal.ZERO;
							}
							// The database and session are written only when at least one balance
							// arrived, so an answer that carries neither changes nothing stored.
							if (updatevip) {
								iVipSevice.updateByPrimaryKeySelective(vip);
								request.getSession().setAttribute("vip", vip);
							}
						}
					}
				} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())
						&& wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup())
						&& wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup())
						&& wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
					// With URL, key and password all configured, REGENT points come from
					// getIntegral. A flag of "1" means message holds the balance as a decimal
					// string. Any other flag, a null answer or an empty message shows zero points.
					JSONObject jObject = iMyRegentApiService.getIntegral(wInterfaceout.getUrlsup(),
							wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno());
					if (jObject != null) {
						String flag = jObject.getString("flag");
						if ("1".equals(flag)) {
							boolean updatevip = false;
							String message = jObject.getString("message");
							if (message != null && !"".equals(message)) {
								vip.setUsablepoint(new BigDecimal(message));
								vip.setUsablepoint(new BigDecimal(message));
								point = new BigDecimal(message);
								updatevip = true;
							} else {
								point = BigDecimal.ZERO;
							}
							if (updatevip) {
								iVipSevice.updateByPrimaryKeySelective(vip);
								request.getSession().setAttribute("vip", vip);
							}
						} else {
							point = BigDecimal.ZERO;
						}
					} else {
						point = BigDecimal.ZERO;
					}
				} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
					// Without API credentials, REGENT points are read from the database behind
					// "dataSource3". The key is reset to "dataSource" on both the success path and
					// the catch path, because otherwise later mapper calls in this request would
					// still run against the switched key.
					Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
					vip.setUsabledepositamount(vip2.getUsabledepositamount());
					vip.setUsablepoint(vip2.getUsablepoint());
					List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
					try {
						MultipleDataSource.setDataSourceKey("dataSource3");
						CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
						MultipleDataSource.setDataSourceKey("dataSource");
					} catch (Exception e) {
						e.printStackTrace();
						MultipleDataSource.setDataSourceKey("dataSource");
					}
					if(CustomerVIPlist!=null && CustomerVIPlist.size()>0) {
						// The Point column of the first returned row replaces the balance.
						// String.valueOf turns a missing column into "null", which BigDecimal
						// rejects; the outer catch then shows zero.
						vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
						point = vip.getUsablepoint();
					}
					request.getSession().setAttribute("vip", vip);
				} else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
					// The "F100" version picks the F100 API service. updateVip is given the member
					// object, and the point shown is read back from that same object afterwards,
					// so it reflects whatever updateVip left on it.
					if("F100".equals(wInterfaceout.getVersion())) {
						iZhxF100ApiService.updateVip(wInterfaceout, vip);
					}else {
						iZhxApiService.updateVip(wInterfaceout, vip);
					}
					request.getSession().setAttribute("vip", vip);
					point = vip.getUsablepoint();
				}
			} catch (Exception e) {
				// Any failure while talking to an external system falls back to showing zero
				// points rather than failing the page.
				point = BigDecimal.ZERO;
			}
		} else {
			// With no external system, the database value is used as is, and a null balance counts
			// as zero.
			if (point == null) {
				point = BigDecimal.ZERO;
			}
		}
		// Fractions are cut off, not rounded: 1234.7 points are shown as "1234".
		String useablepoint = String.valueOf(point.setScale(0, BigDecimal.ROUND_DOWN));
		view.addObject("useablepoint", useablepoint);
		String exchangeamt = "0.00";
		List<Short> configlist = new ArrayList<Short>();
		// Config 124 switches point-to-deposit exchange; an item value of "1" turns it on, and
		// anything else or a missing row turns it off.
		configlist.add((short) 124);// 积分转储值用到的配置项
		WConfigExample example = new WConfigExample();
		example.createCriteria().andConfigidIn(configlist);
		example.setOrderByClause(" ConfigID ASC");
		List<WConfig> list = iwConfigService.selectByExample(example);
		if (list.size() > 0) {
			if ("1".equals(list.get(0).getItemvalue())) {
				view.addObject("pointtoamt", "yes");
			} else {
				view.addObject("pointtoamt", "no");
			}
			Viptype viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
			// String.valueOf turns a null rate into the text "null", so that text is checked for
			// as well as the empty string.
			String rate = String.valueOf(viptype.getExchangerate());
			if (rate == null || "".equals(rate) || "null".equals(rate)) {
				rate = "0";
			}
			// A rate of zero or less shows "0.00" and avoids dividing by zero.
			if (new BigDecimal(rate).compareTo(BigDecimal.ZERO) < 1) {
				exchangeamt = "0.00";
			} else {
				// Here the untruncated balance is divided, to two places rounded down: 1234.7
				// points at rate 10 give 123.47. checkexchange truncates the points first and
				// would give 123.40.
				exchangeamt = String.valueOf(point.divide(new BigDecimal(rate), 2, BigDecimal.ROUND_DOWN));
			}
		} else {
			view.addObject("pointtoamt", "no");
		}
		view.addObject("exchangeamt", exchangeamt);
		// Upgrades are offered only when no interface row is active; otherwise the page hides the
		// upgrade section.
		if (interfaceouts.size() > 0) {// 非U+系统客户无升级功能
			view.addObject("upgradeshow", "no");
		} else {
			// 判断会员等级是否值得升级
			ViptypeExample example2 = new ViptypeExample();
			// At least one member type must charge points for an upgrade (MinusPoint above 0), or
			// the section is hidden.
			example2.createCriteria().andMinuspointGreaterThan(0);
			List<Viptype> viptypes = iViptypeService.selectByExample(example2);
			if (viptypes.size() > 0) {
				// The request's vipupgrade parameter is passed back to the page unchanged.
				String vipupgrade = request.getParameter("vipupgrade");
				view.addObject("vipupgrade", vipupgrade);
				view.addObject("upgradeshow", "yes");
				// vip当前类别
				Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
				String viptypename = viptype.getViptype();
				BigDecimal discountrate = viptype.getDiscountrate();
				if (discountrate == null) {
					discountrate = BigDecimal.ZERO;
				}
				// Discount rates are cut to one decimal, so 8.57 shows as 8.5 and a null rate
				// shows as 0.0.
				discountrate = discountrate.setScale(1, BigDecimal.ROUND_DOWN);
				view.addObject("viptypename", viptypename);
				view.addObject("discountrate", discountrate);
				// 可升级类别
				List<LinkedHashMap<String, Object>> viptypelists = viptypeMapper.upgradelist(viptype.getGrade(),
						vip.getBuytimes() == null ? 0 : vip.getBuytimes(),
						vip.getPurchasedamount() == null ? BigDecimal.ZERO : vip.getPurchasedamount(),
						vip.getSalespoint() == null ? BigDecimal.ZERO.intValue()
								: vip.getSalespoint().intValue());
				// viptypelists comes from viptypeMapper.upgradelist, called with the current
				// grade, purchase count, purchased amount and sales points, where null counters
				// count as 0. Which types it returns, and in what order, is decided by that
				// mapper. An empty list reports "noupgrade".
				if (viptypelists.size() > 0) {
					// The first row is the default candidate; its id and name are turned into text
					// with String.valueOf.
					String upgradetypeid = String.valueOf(viptypelists.get(0).get("VIPTypeID"));
					String upgradename = String.valueOf(viptypelists.get(0).get("VIPType"));
					BigDecimal upgradediscount = new BigDecimal(
							viptypelists.get(0).get("DiscountRate") == null ? "0" : viptypelists.get(0).get("DiscountRate").toString());
					if (upgradediscount == null) {
						upgradediscount = BigDecimal.ZERO;
					}
					int upgradepoint = Integer.valueOf(viptypelists.get(0).get("MinusPoint").toString());
					// A balance equal to the first row's MinusPoint counts as not enough, because
					// the test is less-or-equal. Only then does the loop look for the first row
					// whose MinusPoint is strictly below the balance.
					if(point.compareTo(new BigDecimal(upgradepoint))<=0) {
						//积分不够可升级的最低类别
						boolean change = false;
						// Example: rows with MinusPoint 500, 300 and 200 and a balance of 250. 500
						// and 300 fail, 200 passes, so change becomes true and the 200 row is
						// offered. If no row passes, the fields keep the values of the last row.
						for(int i=0;i<viptypelists.size();i++) {
							upgradetypeid = viptypelists.get(i).get("VIPTypeID").toString();
							upgradename = viptypelists.get(i).get("VIPType").toString();
							upgradediscount = new BigDecimal(viptypelists.get(i).get("DiscountRate") == null ? "0" : viptypelists.get(i).get("DiscountRate").toString());
							upgradepoint = Integer.valueOf(viptypelists.get(i).get("MinusPoint").toString());
							if(point.compareTo(new BigDecimal(upgradepoint))>0) {
								change = true;
								break;
							}
						}
						if(change) {
							view.addObject("differpoint", 0);
							view.addObject("upgrade", "upgrade");
						}else {
							// With no affordable row, the shortfall is measured against the last
							// row scanned: 300 points against MinusPoint 500 gives |300 - 500| =
							// 200.
							int differpoint = point.intValue()-upgradepoint;
							differpoint = Math.abs(differpoint);
							view.addObject("differpoint", differpoint);
							view.addObject("upgrade", "unupgrade");
						}
					}else {
						view.addObject("differpoint", 0);
						view.addObject("upgrade", "upgrade");
					}
					// The offered type is the first row, the first affordable row, or the last
					// row, depending on which path ran above.
					upgradediscount = upgradediscount.setScale(1, BigDecimal.ROUND_DOWN);
					view.addObject("upgradename", upgradename);
					view.addObject("upgradediscount", upgradediscount);
					view.addObject("upgradepoint", upgradepoint);
					view.addObject("upgradetypeid", upgradetypeid);
				} else {
					view.addObject("upgrade", "noupgrade");
				}
			} else {
				view.addObject("upgradeshow", "no");
			}
		}
		view.setViewName("VIP/posSalesAndD");
		return view;
	}

	/**
	 * Returns one page of point history, 20 rows per page, as a JSON array [records, pagingView].
	 * Each record is a map with date, department, ThisPoint, type and Memo. A failed "VIP" query
	 * or any REGENT setup returns null instead of an array; a failed "Zhx" query returns "[]".
	 */
	@RequestMapping("/pointrecodeload")
	@ResponseBody
	public String pointrecodeload(HttpServletRequest request) {
		List<Object> list = new ArrayList<Object>();
		// A missing or non-numeric pageNo throws NumberFormatException out of the handler.
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		// With no active interface, records come from iposSalesService's SQL query together with
		// the paging view it builds.
		if (interfaceouts.size() < 1) {
			Map<String, Object> m = iposSalesService.queryPOSSalesAndDeductSalesPointBySql(vip.getVipid(), pageNo, 20);
			PagingView pv = (PagingView) m.get("pv");
			List<LinkedHashMap<String, Object>> posSalesMap = (List<LinkedHashMap<String, Object>>) m.get("list");
			list.add(posSalesMap);
			list.add(pv);
		} else {
			WInterfaceout wInterfaceout = new WInterfaceout();
			for (int i=0;i<interfaceouts.size();i++) {
				if("VIP".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
				if("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
				if("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
			}
			if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
				JSONObject jsonObject = baisonApiService.getintegral(vip.getVipno(), String.valueOf(pageNo),
						String.valueOf(20), wInterfaceout);
				// A null answer or a status other than "1" returns null, so the page receives no
				// array at all.
				if (jsonObject == null) {
					return null;
				}
				String status = jsonObject.getString("status");
				if (!"1".equals(status)) {
					return null;
				}
				// countPage from the remote answer becomes the paging view's page count.
				String pageCount = jsonObject.getJSONObject("data").getString("countPage");
				PagingView pv = new PagingView(pageNo);
				pv.setPageSize(20);
				pv.setPageCount(Long.valueOf(pageCount));
				JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
				// Shop codes are collected first so that one IN query can resolve every department
				// name. The query runs only when at least one code was collected.
				List<String> dList = new ArrayList<String>();
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jb = JSONObject.fromObject(jsonArray.get(i).toString());
					String code = jb.getString("shop_code");
					dList.add(code);
				}
				List<Department> departments = new ArrayList<>();
				if (dList.size() > 0) {
					DepartmentExample example = new DepartmentExample();
					example.createCriteria().andCodeIn(dList);
					departments = departmentService.selectByExample(example);
				}
				List<LinkedHashMap<String, Object>> list2 = new ArrayList<LinkedHashMap<String, Object>>();
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jb = JSONObject.fromObject(jsonArray.get(i).toString());
					// Only the first ten characters of add_time are kept; a shorter value throws
					// StringIndexOutOfBoundsException.
					String date = jb.getString("add_time").substring(0, 10);
					String shop_code = jb.getString("shop_code");
					String department = "";
					// Each record is matched linearly against the fetched departments; a code with
					// no match leaves the department empty.
					for (int j = 0; j < departments.size(); j++) {
						if (shop_code.equals(departments.get(j).getCode())) {
							department = departments.get(j).getDepartment();
							break;
						}
					}
					String ThisPoint = jb.getString("integral");
					String type = "";
					// The remark text is passed through UnicodeUtil.decodeUnicode before display.
					String Memo =UnicodeUtil.decodeUnicode(jb.getString("remark"));;
					LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
					linkedHashMap.put("date", date);
					linkedHashMap.put("department", department);
					linkedHashMap.put("ThisPoint", ThisPoint);
					linkedHashMap.put("type", type);
					linkedHashMap.put("Memo", Memo);
					list2.add(linkedHashMap);
				}
				list.add(list2);
				list.add(pv);
			} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
				return null;
			} else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
				if("F100".equals(wInterfaceout.getVersion())) {
					// The F100 service takes the one-based page number unchanged. Success is a
					// boolean and RecordCount becomes the page count. A Data value of the text
					// "null" ends the request with null.
					JSONObject jsonObject = iZhxF100ApiService.pointRecord(wInterfaceout, vip, String.valueOf(pageNo), "20");
					if(jsonObject!=null&&jsonObject.isEmpty()==false) {
						boolean success = jsonObject.getBoolean("Success");
						if(success) {
							String total = jsonObject.getString("RecordCount");
							PagingView pv = new PagingView(pageNo);
							pv.setPageSize(20);
							pv.setPageCount(Long.valueOf(total));
							if(jsonObject.get("Data").toString().equals("null")) {
								return null;
							}
							JSONArray jsonArray = JSONArray.fromObject(jsonObject.getString("Data"));
							List<LinkedHashMap<String, Object>> list2 = new ArrayList<LinkedHashMap<String, Object>>();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject jb = JSONObject.fromObject(jsonArray.get(i));
								String date = jb.getString("sure_date").substring(0, 10);
								String department = "";
								String ThisPoint = jb.getString("centum");
								String type = "";
								String Memo =UnicodeUtil.decodeUnicode(jb.getString("comment"));;
								LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
								linkedHashMap.put("date", date);
								linkedHashMap.put("department", department);
								linkedHashMap.put("ThisPoint", ThisPoint);
								linkedHashMap.put("type", type);
								linkedHashMap.put("Memo", Memo);
								list2.add(linkedHashMap);
							}
							list.add(list2);
							list.add(pv);
						}
					}
				}else {
					// The other Zhx service counts pages from zero, so page 1 is sent as "0". Here
					// success is the string "1" and the total sits under obj.
					JSONObject jsonObject = iZhxApiService.pointRecord(wInterfaceout, vip, String.valueOf(pageNo-1), "20");
					if(jsonObject!=null&&jsonObject.isEmpty()==false) {
						String success = jsonObject.getString("success");
						if("1".equals(success)) {
							JSONObject jsonObject2 = jsonObject.getJSONObject("obj");
							String total = jsonObject2.getString("total");
							PagingView pv = new PagingView(pageNo);
							pv.setPageSize(20);
							pv.setPageCount(Long.valueOf(total));
							// A data value of the text "null" returns null; an unsuccessful answer
							// leaves the list empty, and the reply is then "[]".
							if(jsonObject2.getString("data").toString().equals("null")) {
								return null;
							}
							JSONArray jsonArray = jsonObject2.getJSONArray("data");
							List<LinkedHashMap<String, Object>> list2 = new ArrayList<LinkedHashMap<String, Object>>();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject jb = JSONObject.fromObject(jsonArray.get(i));
								String date = jb.getString("setdate").substring(0, 10);
								String department = "";
								String ThisPoint = jb.getString("centum");
								String type = "";
								String Memo =UnicodeUtil.decodeUnicode(jb.getString("comment"));;
								LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
								linkedHashMap.put("date", date);
								linkedHashMap.put("department", department);
								linkedHashMap.put("ThisPoint", ThisPoint);
								linkedHashMap.put("type", type);
								linkedHashMap.put("Memo", Memo);
								list2.add(linkedHashMap);
							}
							list.add(list2);
							list.add(pv);
						}
					}
				}
			}
		}
		// fastjson serialises the list in insertion order, so the page relies on records coming
		// first and the paging view second.
		return JSON.toJSONString(list);
	}

	/**
	 * Loads the page after pageNo for endless scrolling. It replies with [pagingView, records,
	 * newPageNo], which is a different order from pointrecodeload.
	 */
	@RequestMapping(value = "/newPagePosSalesAndD", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	@ResponseBody
	public String newPagePosSalesAndD(HttpServletRequest request) {
		List<Object> list = new ArrayList<Object>();
		int pageCount = Integer.valueOf(request.getParameter("pageCount"));
		int pageNo = Integer.valueOf(request.getParameter("pageNo"));
		// Example: pageNo 2 and pageCount 3 request page 3. pageNo 3 becomes 4, which is above 3,
		// so the reply is null to signal the end.
		pageNo = pageNo + 1;
		if (pageNo > pageCount) {
			return null;
		}
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (interfaceouts.size() < 1) {
			int pageSize = 20;
			// getSession(true) creates a session if none exists; such a session holds no "vip",
			// and the cast then yields null.
			HttpSession session = request.getSession(true);
			Object vip = session.getAttribute("vip");
			String vipid = ((Vip) vip).getVipid();
			Map<String, Object> m = iposSalesService.queryPOSSalesAndDeductSalesPointBySql(vipid, pageNo, pageSize);
			PagingView pv = (PagingView) m.get("pv");
			List<LinkedHashMap<String, Object>> posSalesMap = (List<LinkedHashMap<String, Object>>) m.get("list");
			list.add(pv);
			list.add(posSalesMap);
			list.add(pageNo);
		} else {
			WInterfaceout wInterfaceout = new WInterfaceout();
			for (int i=0;i<interfaceouts.size();i++) {
				if("VIP".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
				if("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
				if("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
			}
			if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
				Vip vip = (Vip) request.getSession().getAttribute("vip");
				JSONObject jsonObject = null;
				String pageSize = "20";
				if (interfaceouts.size() > 0) {
					WInterfaceout interfaceout = new WInterfaceout();
					// This picks the last "VIP" row again. Because the outer loop's choice was a
					// "VIP" row, no later row matched any of the three subsystems, so this is the
					// same row.
					for (int i=0;i<interfaceouts.size();i++) {
						if("VIP".equals(interfaceouts.get(i).getSubsystem())) {
							interfaceout = interfaceouts.get(i);
						}
					}
					jsonObject = baisonApiService.getintegral(vip.getVipno(), String.valueOf(pageNo), pageSize,
							interfaceout);
				}

				if (jsonObject == null) {
					return null;
				}
				String status = jsonObject.getString("status");
				if (!"1".equals(status)) {
					return null;
				}
				// Only the page number and size are set on this paging view; no page count is
				// taken from the answer.
				PagingView pv = new PagingView(pageNo);
				pv.setPageSize(Integer.valueOf(pageSize));
				JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
				List<String> dList = new ArrayList<String>();
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jb = JSONObject.fromObject(jsonArray.get(i).toString());
					String code = jb.getString("shop_code");
					dList.add(code);
				}
				List<Department> departments = new ArrayList<>();
				if (dList.size() > 0) {
					DepartmentExample example = new DepartmentExample();
					example.createCriteria().andCodeIn(dList);
					departments = departmentService.selectByExample(example);
				}
				List<LinkedHashMap<String, Object>> list2 = new ArrayList<LinkedHashMap<String, Object>>();
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jb = JSONObject.fromObject(jsonArray.get(i).toString());
					String date = jb.getString("add_time").substring(0, 10);
					String shop_code = jb.getString("shop_code");
					String department = "";
					for (int j = 0; j < departments.size(); j++) {
						if (shop_code.equals(departments.get(j).getCode())) {
							department = departments.get(j).getDepartment();
							break;
						}
					}
					String ThisPoint = jb.getString("integral");
					String type = "";
					String Memo = UnicodeUtil.decodeUnicode(jb.getString("remark"));
					LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
					linkedHashMap.put("date", date);
					linkedHashMap.put("department", department);
					linkedHashMap.put("ThisPoint", ThisPoint);
					linkedHashMap.put("type", type);
					linkedHashMap.put("Memo", Memo);
					list2.add(linkedHashMap);
				}
				list.add(pv);
				list.add(list2);
				list.add(pageNo);
			} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
				// REGENT again provides no point history.
				return null;
			} else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
				Vip vip = (Vip) request.getSession().getAttribute("vip");
				if("F100".equals(wInterfaceout.getVersion())) {
					// F100 paging and parsing match pointrecodeload; only the reply adds the page
					// number and puts the paging view first.
					JSONObject jsonObject = iZhxF100ApiService.pointRecord(wInterfaceout, vip, String.valueOf(pageNo), "20");
					if(jsonObject!=null&&jsonObject.isEmpty()==false) {
						boolean success = jsonObject.getBoolean("Success");
						if(success) {
							String total = jsonObject.getString("RecordCount");
							PagingView pv = new PagingView(pageNo);
							pv.setPageSize(20);
							pv.setPageCount(Long.valueOf(total));
							if(jsonObject.getString("Data").toString().equals("null")) {
								return null;
							}
							JSONArray jsonArray = JSONArray.fromObject(jsonObject.getString("Data"));
							List<LinkedHashMap<String, Object>> list2 = new ArrayList<LinkedHashMap<String, Object>>();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject jb = JSONObject.fromObject(jsonArray.get(i));
								String date = jb.getString("sure_date").substring(0, 10);
								String department = "";
								String ThisPoint = jb.getString("centum");
								String type = "";
								String Memo =UnicodeUtil.decodeUnicode(jb.getString("comment"));;
								LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
								linkedHashMap.put("date", date);
								linkedHashMap.put("department", department);
								linkedHashMap.put("ThisPoint", ThisPoint);
								linkedHashMap.put("type", type);
								linkedHashMap.put("Memo", Memo);
								list2.add(linkedHashMap);
							}
							list.add(pv);
							list.add(list2);
							list.add(pageNo);
						}
					}
				}else {
					// The zero-based page offset is used here too: next page 3 is sent as "2".
					JSONObject jsonObject = iZhxApiService.pointRecord(wInterfaceout, vip, String.valueOf(pageNo-1), "20");
					if(jsonObject!=null&&jsonObject.isEmpty()==false) {
						String success = jsonObject.getString("success");
						if("1".equals(success)) {
							JSONObject jsonObject2 = jsonObject.getJSONObject("obj");
							String total = jsonObject2.getString("total");
							PagingView pv = new PagingView(pageNo);
							pv.setPageSize(20);
							pv.setPageCount(Long.valueOf(total));
							if(jsonObject2.getString("data").toString().equals("null")) {
								return null;
							}
							JSONArray jsonArray = jsonObject2.getJSONArray("data");
							List<LinkedHashMap<String, Object>> list2 = new ArrayList<LinkedHashMap<String, Object>>();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject jb = JSONObject.fromObject(jsonArray.get(i));
								String date = jb.getString("setdate").substring(0, 10);
								String department = "";
								String ThisPoint = jb.getString("centum");
								String type = "";
								String Memo =UnicodeUtil.decodeUnicode(jb.getString("comment"));;
								LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
								linkedHashMap.put("date", date);
								linkedHashMap.put("department", department);
								linkedHashMap.put("ThisPoint", ThisPoint);
								linkedHashMap.put("type", type);
								linkedHashMap.put("Memo", Memo);
								list2.add(linkedHashMap);
							}
							list.add(pv);
							list.add(list2);
							list.add(pageNo);
						}
					}
				}
			}
		}
		// When no branch fills the list, the reply is "[]".
		return JSON.toJSONString(list);
	}

	/**
	 * Only selects the deposit-history view; its rows are loaded afterwards through recodeload.
	 */
	@RequestMapping("/showposSalesAndVl")
	public ModelAndView showposSalesAndVl(HttpServletRequest request, HttpServletResponse response)
			throws ParseException {
		ModelAndView view = new ModelAndView();
		view.setViewName("VIP/posSalesAndVl");
		return view;
	}

	/**
	 * Returns one page of deposit history, 20 rows per page, as [records, pagingView]. Sources are
	 * local SQL, REGENT's API when credentials are set, or either Zhx service. The "VIP" subsystem
	 * and REGENT without credentials add nothing, so the reply is "[]".
	 */
	@RequestMapping("/recodeload")
	@ResponseBody
	public String recodeload(HttpServletRequest request) {
		List<Object> list = new ArrayList<Object>();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (interfaceouts.size() < 1) {
			int pageNo = Integer.valueOf(request.getParameter("pageNo"));
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			Map<String, Object> m = iposSalesService.queryPOSSalesAndVIPDepositLogBySql(vip.getVipid(), pageNo, 20);
			List<LinkedHashMap<String, Object>> posSalesVlMap = (List<LinkedHashMap<String, Object>>) m.get("list");
			PagingView page = (PagingView) m.get("pv");
			list.add(posSalesVlMap);
			list.add(page);
		} else {
			WInterfaceout wInterfaceout = new WInterfaceout();
			for (int i=0;i<interfaceouts.size();i++) {
				if("VIP".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
				if("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
				if("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
			}
			// This REGENT case requires URL, key and password to be non-empty; the history is
			// built by iposSalesService.getVIPAddValueList from the member number.
			if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())
					&& wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup())
					&& wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup())
					&& wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
				int pageNo = Integer.valueOf(request.getParameter("pageNo"));
				Vip vip = (Vip) request.getSession().getAttribute("vip");
				Map<String, Object> m = iposSalesService.getVIPAddValueList(vip.getVipno(), pageNo, 20, wInterfaceout);
				List<LinkedHashMap<String, Object>> posSalesVlMap = (List<LinkedHashMap<String, Object>>) m.get("list");
				PagingView page = (PagingView) m.get("pv");
				list.add(posSalesVlMap);
				list.add(page);
			}else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
				int pageNo = Integer.valueOf(request.getParameter("pageNo"));
				Vip vip = (Vip) request.getSession().getAttribute("vip");
				if("F100".equals(wInterfaceout.getVersion())) {
					// F100 deposit records identify their store by depotid, which is resolved to a
					// department name the same way shop codes are in the point history.
					JSONObject jsonObject = iZhxF100ApiService.amountRecord(wInterfaceout, vip, String.valueOf(pageNo), "20");
					if(jsonObject!=null&&jsonObject.isEmpty()==false) {
						boolean success = jsonObject.getBoolean("Success");
						if(success) {
							String total = jsonObject.getString("RecordCount");
							PagingView pv = new PagingView(pageNo);
							pv.setPageSize(20);
							pv.setPageCount(Long.valueOf(total));
							if(jsonObject.getString("Data").toString().equals("null")) {
								return null;
							}
							JSONArray jsonArray = JSONArray.fromObject(jsonObject.getString("Data"));
							List<String> dList = new ArrayList<String>();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject jb = JSONObject.fromObject(jsonArray.get(i));
								String code = jb.getString("depotid");
								dList.add(code);
							}
							List<Department> departments = new ArrayList<>();
							if (dList.size() > 0) {
								DepartmentExample example = new DepartmentExample();
								example.createCriteria().andCodeIn(dList);
								departments = departmentService.selectByExample(example);
							}
							List<LinkedHashMap<String, Object>> list2 = new ArrayList<LinkedHashMap<String, Object>>();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject jb = JSONObject.fromObject(jsonArray.get(i).toString());
								String date = jb.getString("sure_date").substring(0, 10);
								String shop_code = jb.getString("depotid");
								String department = "";
								for (int j = 0; j < departments.size(); j++) {
									if (shop_code.equals(departments.get(j).getCode())) {
										department = departments.get(j).getDepartment();
										break;
									}
								}
								// The amount shown is balance plus waysums, with blank values
								// counted as 0: balance 50 and waysums 20 show 70. The value first
								// read into DepositAmount is replaced.
								String DepositAmount = jb.getString("balance");
								String balance = jb.getString("balance");
								// Blank is checked after trim(), so a value of only spaces also
								// counts as 0.
								if(balance==null||"".equals(balance.trim())) {
									balance = "0";
								}
								String waysums = jb.getString("waysums");
								if(waysums==null||"".equals(waysums.trim())) {
									waysums = "0";
								}
								// A non-numeric balance or waysums throws NumberFormatException
								// out of the handler.
								DepositAmount = new BigDecimal(balance).add(new BigDecimal(waysums)).toString();
								String Memo = "";
								LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
								linkedHashMap.put("date", date);
								linkedHashMap.put("department", department);
								linkedHashMap.put("DepositAmount", DepositAmount);
								linkedHashMap.put("Memo", Memo);
								list2.add(linkedHashMap);
							}
							list.add(list2);
							list.add(pv);
						}
					}
				}else {
					// The non-F100 service is again sent a zero-based page offset, and its records
					// show insums as the amount.
					JSONObject jsonObject = iZhxApiService.amountRecord(wInterfaceout, vip, String.valueOf(pageNo-1), "20");
					if(jsonObject!=null&&jsonObject.isEmpty()==false) {
						String success = jsonObject.getString("success");
						if("1".equals(success)) {
							JSONObject jsonObject2 = jsonObject.getJSONObject("obj");
							String total = jsonObject2.getString("total");
							PagingView pv = new PagingView(pageNo);
							pv.setPageSize(20);
							pv.setPageCount(Long.valueOf(total));
							if(jsonObject2.getString("data").toString().equals("null")) {
								return null;
							}
							JSONArray jsonArray = jsonObject2.getJSONArray("data");
							List<String> dList = new ArrayList<String>();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject jb = JSONObject.fromObject(jsonArray.get(i));
								String code = jb.getString("depotid");
								dList.add(code);
							}
							List<Department> departments = new ArrayList<>();
							if (dList.size() > 0) {
								DepartmentExample example = new DepartmentExample();
								example.createCriteria().andCodeIn(dList);
								departments = departmentService.selectByExample(example);
							}
							List<LinkedHashMap<String, Object>> list2 = new ArrayList<LinkedHashMap<String, Object>>();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject jb = JSONObject.fromObject(jsonArray.get(i).toString());
								String date = jb.getString("sure_date").substring(0, 10);
								String shop_code = jb.getString("depotid");
								String department = "";
								for (int j = 0; j < departments.size(); j++) {
									if (shop_code.equals(departments.get(j).getCode())) {
										department = departments.get(j).getDepartment();
										break;
									}
								}
								String DepositAmount = jb.getString("insums");
								String Memo = "";
								LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
								linkedHashMap.put("date", date);
								linkedHashMap.put("department", department);
								linkedHashMap.put("DepositAmount", DepositAmount);
								linkedHashMap.put("Memo", Memo);
								list2.add(linkedHashMap);
							}
							list.add(list2);
							list.add(pv);
						}
					}
				}
			}
		}

		// The list holds records then the paging view, or is empty.
		return JSON.toJSONString(list);
	}

	/**
	 * Refreshes the deposit balance and returns [money, rechargeSets] for the recharge page. The
	 * recharge sets are sorted by recharge amount and then bonus amount.
	 */
	@RequestMapping("/rechargeload")
	@ResponseBody
	public String rechargeload(HttpServletRequest request) {
		List<Object> list = new ArrayList<Object>();
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// The member is re-read from the database and stored in the session before any sync, so
		// money starts from the stored deposit.
		vip = iVipSevice.selectByPrimaryKey(vip.getVipid());
		request.getSession().setAttribute("vip", vip);
		BigDecimal money = vip.getUsabledepositamount();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (interfaceouts.size() > 0) {
			WInterfaceout wInterfaceout = new WInterfaceout();
			for (int i=0;i<interfaceouts.size();i++) {
				if("VIP".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
				if("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
				if("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
			}
			if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
				JSONObject jsonObject = baisonApiService.getvipbytel(vip.getVipno(), vip.getMobilephone(), wInterfaceout);
				if (jsonObject != null) {
					String status = jsonObject.getString("status");
					if ("1".equals(status)) {
						// A data value of the text "null" returns null instead of the list.
						if (jsonObject.getString("data").toString().equals("null")) {
							return null;
						}
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// An empty data array makes get(0) throw; nothing in this method catches
						// it.
						JSONObject jb = (JSONObject) jsonArray.get(0);
						String left_money = jb.getString("money");
						String vip_integral = jb.getString("customer_integral");
						String baisonpwd = jb.getString("password");
						vip.setVippassword(baisonpwd);
						// A missing money value sets the member's deposit to zero but leaves
						// money, the figure returned, at the database value.
						if (left_money != null && !"".equals(left_money)) {
							vip.setUsabledepositamount(new BigDecimal(left_money));
							money = new BigDecimal(left_money);
						} else {
							vip.setUsabledepositamount(BigDecimal.ZERO);
						}
						if (vip_integral != null && !"".equals(vip_integral) && !"null".equals(vip_integral)) {
							vip.setUsablepoint(new BigDecimal(vip_integral));
						} else {
							vip.setUsablepoint(BigDecimal.ZERO);
						}
						// Unlike showposSalesAndD, the member is written back whenever the status
						// is "1", even if both balances were missing.
						iVipSevice.updateByPrimaryKeySelective(vip);
						request.getSession().setAttribute("vip", vip);
					}
				}
			} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())
					&& wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup())
					&& wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup())
					&& wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
				// getVIPAddValue returns the deposit balance in message when flag is "1".
				JSONObject jsonObject = iMyRegentApiService.getVIPAddValue(wInterfaceout.getUrlsup(),
						wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno());
				if (jsonObject != null) {
					String flag = jsonObject.getString("flag");
					if ("1".equals(flag)) {
						String message = jsonObject.getString("message");
						if (message != null && !"".equals(message)) {
							vip.setUsabledepositamount(new BigDecimal(message));
							money = new BigDecimal(message);
						} else {
							vip.setUsabledepositamount(BigDecimal.ZERO);
						}
					}
				}
				// The member is written and stored even when the REGENT call failed or answered
				// with another flag.
				iVipSevice.updateByPrimaryKeySelective(vip);
				request.getSession().setAttribute("vip", vip);
			} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
				List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
				try {
					// getRegentVip runs first. The point query needs "dataSource3", and
					// CheckRegentCoupon runs only after the key is back on "dataSource". Any
					// failure resets the key and keeps the points already on the member.
					vip = iVipSevice.getRegentVip(vip);
					MultipleDataSource.setDataSourceKey("dataSource3");
					CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
					MultipleDataSource.setDataSourceKey("dataSource");
					iRegentService.CheckRegentCoupon(vip);
				} catch (Exception e) {
					e.printStackTrace();
					MultipleDataSource.setDataSourceKey("dataSource");
				}
				// The deposit amount returned stays at the database value on this path; only
				// points are refreshed.
				if(CustomerVIPlist!=null && CustomerVIPlist.size()>0) {
					vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
				}
				request.getSession().setAttribute("vip", vip);
			}else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
				if("F100".equals(wInterfaceout.getVersion())) {
					iZhxF100ApiService.updateVip(wInterfaceout, vip);
				}else {
					iZhxApiService.updateVip(wInterfaceout, vip);
				}
				// vip is the same object stored in the session at the top, so whatever updateVip
				// sets on it is visible there as well.
				money = vip.getUsabledepositamount();
			}
		}
		WRechargesetExample example = new WRechargesetExample();
		// The sets are sorted by recharge amount and then bonus amount, both ascending, which is
		// the order the page receives them in.
		example.setOrderByClause("RechargeNum ASC,HandselNum ASC");
		List<WRechargeset> rechargesets = iwRechargesetService.selectByExample(example);
		list.add(money);
		list.add(rechargesets);
		return JSON.toJSONString(list);
	}

	/**
	 * Places a WeChat JSAPI unified order for a recharge set. It returns the parameters the page
	 * passes to the WeChat payment call, or a map whose packages value is "norecharge" or
	 * "noprepayid".
	 */
	@RequestMapping("wxpay")
	@ResponseBody
	public String wxpay(HttpServletRequest request, HttpServletResponse response) {
		Map<String, String> map = new HashMap<String, String>();
		// 获取Vip信息
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// 根据rechargeset的id查询rechargeset
		String id = request.getParameter("id");
		// A missing or non-numeric id throws NumberFormatException out of the handler; an unknown
		// id replies "norecharge".
		WRechargeset rechargeset = iwRechargesetService.selectByPrimaryKey(Integer.valueOf(id));
		if (rechargeset == null) {
			map.put("packages", "norecharge");
			return JSON.toJSONString(map);
		}
		// 获取充值设置表规定的充值金额和赠送金额
		BigDecimal Rechargenum = rechargeset.getRechargenum();
		BigDecimal Handselnum = rechargeset.getHandselnum();
		// A null or non-positive bonus counts as zero. The bonus only affects the payMoney shown,
		// never the amount charged.
		if (Handselnum == null || Handselnum.compareTo(BigDecimal.ZERO) <= 0) {
			Handselnum = BigDecimal.ZERO;
		}
		// 计算实际支付金额
		BigDecimal payamount = Rechargenum;
		// 生成订单号out_trade_no
		// 随机5位数生成函数
		Random random = new Random();
		// nextInt(89999) yields 0 to 89998, so the suffix is always five digits, 10000 to 99998.
		Integer randomCode = random.nextInt(89999) + 10000;
		// 时间戳格式，时分秒时间
		Date date = new Date();
		// The order number is the 14-digit timestamp followed by the five random digits, 19
		// characters in all. It is returned as payNo, and updaterecharge queries WeChat with the
		// value it receives as no.
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
		// 拼接时间戳和随机数
		String out_trade_no = time.format(date) + String.valueOf(randomCode);
		// 获取用户openid
		String openId = (String) request.getSession().getAttribute("openid");
		// 获取appId
		WConfigExample example = new WConfigExample();
		example.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
		// AppId is the config row with kind "6" and number "1", and mch_id the row with kind "11"
		// and number "1". get(0) throws if either row is missing.
		String appId = iwConfigService.selectByExample(example).get(0).getItemvalue();
		// 获取mch_id
		WConfigExample example1 = new WConfigExample();
		example1.createCriteria().andKindEqualTo("11").andConfignoEqualTo("1");
		String mch_id = iwConfigService.selectByExample(example1).get(0).getItemvalue();
		// 生成随机字符串nonce_str
		String currTime = CommonUtil.getCurrTime();
		String strRandom = CommonUtil.getRandom(4) + "";
		// The nonce drops the first eight characters of CommonUtil.getCurrTime() and appends
		// CommonUtil.getRandom(4).
		String nonceStr = currTime.substring(8, currTime.length()) + strRandom;
		// 获取支付金额（将支付金额转换为String类型，并去除小数点）
		BigDecimal total_fee = payamount;
		BigDecimal a = new BigDecimal(100);
		// WeChat takes amounts in fen. 100.50 becomes 10050, and fractions of a fen are cut off,
		// so 0.015 becomes 1.
		total_fee = total_fee.multiply(a);
		total_fee = total_fee.setScale(0, BigDecimal.ROUND_DOWN);
		// 商品描述
		String body = "微店充储值";
		// 获取客户端ip
		String spbill_create_ip = request.getRemoteAddr();
		// 获取回调页面路由
		String notify_url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ request.getContextPath() + "/WechatNotifyController/" + id + "/" + vip.getVipid() + "/rechargenotify.do";
		// 获取交易类型，JSAPI公众号支付，NATIVE扫码支付，APP app支付
		String trade_type = "JSAPI";
		// 创建MD5签名（用于统一支付接口的使用）
		SortedMap<String, String> sortedMap = new TreeMap<String, String>();
		// TreeMap keeps the keys in ascending order for createSign. The XML below must carry the
		// same values that were signed. notify_url embeds the recharge set id and the member id in
		// its path.
		sortedMap.put("appid", appId);
		sortedMap.put("mch_id", mch_id);
		sortedMap.put("nonce_str", nonceStr);
		sortedMap.put("body", body);
		sortedMap.put("out_trade_no", out_trade_no);
		sortedMap.put("total_fee", total_fee.toString());
		sortedMap.put("spbill_create_ip", spbill_create_ip);
		sortedMap.put("notify_url", notify_url);
		sortedMap.put("trade_type", trade_type);
		sortedMap.put("openid", openId);
		// 1.调用统一支付接口，获取预支付订单号。
		String sign = iWechatService.createSign(sortedMap);
		// 2.封装统一支付接口所有数据，并以xml格式发送请求到微信服务器，并取回回调的XML数据，并解析XML数据，提取prepay_id
		String xml = "<xml>" + "<appid>" + appId + "</appid>" + "<mch_id>" + mch_id + "</mch_id>" + "<nonce_str>"
				+ nonceStr + "</nonce_str>" + "<sign><![CDATA[" + sign + "]]></sign>" + "<body><![CDATA[" + body
				+ "]]></body>" + "<out_trade_no>" + out_trade_no + "</out_trade_no>" + "<total_fee>" + total_fee
				+ "</total_fee>" + "<spbill_create_ip>" + spbill_create_ip + "</spbill_create_ip>" + "<notify_url>"
				+ notify_url + "</notify_url>" + "<trade_type>" + trade_type + "</trade_type>" + "<openid>" + openId
				+ "</openid>" + "</xml>";
		// An empty prepay_id or an exception while placing the order both reply "noprepayid";
		// nothing is stored in either case.
		String prepay_id = "";
		try {
			prepay_id = AdvancedUtil.getPrepayID(xml);
			if (prepay_id.equals("")) {
				System.out.println("\r" + "统一支付接口->" + "获取预支付订单号失败" + "\r");
				map.put("packages", "noprepayid");
				return JSON.toJSONString(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			map.put("packages", "noprepayid");
			return JSON.toJSONString(map);
		}
		// 修改创建的MD5签名，添加参数prepay_id和signtype（用于二次签名提供前端页面调用使用）
		String timeStamp = Sha1Util.getTimeStamp();
		// The page-side signature uses WeChat's JS parameter names: appId, timeStamp, nonceStr,
		// package and signType. It is signed separately from the order signature.
		String packages = "prepay_id=" + prepay_id;
		String signType = "MD5";
		SortedMap<String, String> signMap = new TreeMap<String, String>();
		signMap.put("appId", appId);
		signMap.put("timeStamp", timeStamp);
		signMap.put("nonceStr", nonceStr);
		signMap.put("package", packages);
		signMap.put("signType", signType);

		String paySign = iWechatService.createSign(signMap);
		// 封装所有参数发送给前端页面，供微信JS支付接口使用
		map.put("appId", appId);
		map.put("timeStamp", timeStamp);
		map.put("nonceStr", nonceStr);
		map.put("packages", packages);
		map.put("signType", signType);
		map.put("paySign", paySign);
		// payMoney shows recharge plus bonus: recharge 100 with bonus 20 displays 120, while
		// total_fee charges 10000 fen.
		map.put("payMoney", String.valueOf(Rechargenum.add(Handselnum))); // 支付中间页要显示
		map.put("payNo", out_trade_no);
		return JSON.toJSONString(map);
	}

	/**
	 * Confirms a recharge with WeChat and credits it. It returns "weixinpayerro" when the order is
	 * not paid or the paid amount does not match, "succ" or a success text naming the new member
	 * type, and "" after any exception or a failed local recharge.
	 */
	@RequestMapping("/updaterecharge")
	@ResponseBody
	public String updaterecharge(HttpServletRequest request) {
		String result = "";
		try {
			String id = request.getParameter("id");
			String no = request.getParameter("no");
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			Map<String, String> map = new HashMap<String, String>();
			// If the order query fails, wxorderquery returns an empty map. map.get("trade_state")
			// is then null and the equals call throws into the outer catch, so the reply is "".
			map = wxorderquery(no);
			// 用于存储第三方微信平台的支付订单号
			String transaction_id = "";
			System.out.print(map.get("trade_state") + "\r" + map.get("transaction_id"));
			// 微信支付结果处理
			if (!map.get("trade_state").equals("SUCCESS")) {
				// 支付失败时处理，返回微信支付结果至网页
				return "weixinpayerro";
			}
			// 获取第三方微信平台支付订单号
			transaction_id = map.get("transaction_id");
			// 核对实际支付金额与充值设置金额一致
			WRechargeset paidRechargeset = iwRechargesetService.selectByPrimaryKey(Integer.valueOf(id));
			// The fee WeChat reports must equal the set's recharge amount in fen, for example
			// 100.00 against "10000", before anything is credited.
			if (paidRechargeset == null || !matchesPaidFee(paidRechargeset.getRechargenum(), map.get("total_fee"))) {
				return "weixinpayerro";
			}
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
			List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			// With an active interface, only the "VIP" and "Zhx" branches credit anything. Every
			// interface path still replies "succ".
			if (list.size() > 0) {
				WInterfaceout wInterfaceout = new WInterfaceout();
				for (int i=0;i<list.size();i++) {
					if("VIP".equals(list.get(i).getSubsystem())) {
						wInterfaceout = list.get(i);
					}
					if("REGENT".equals(list.get(i).getSubsystem())) {
						wInterfaceout = list.get(i);
					}
					if("Zhx".equals(list.get(i).getSubsystem())) {
						wInterfaceout = list.get(i);
					}
				}
				if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
					// 支付成功时处理
					WRechargeset wRechargeset = iwRechargesetService.selectByPrimaryKey(Integer.valueOf(id));
					// The amount credited to the external system is the recharge plus the bonus,
					// with a null bonus counting as zero.
					BigDecimal Handselnum = wRechargeset.getHandselnum() == null ? BigDecimal.ZERO
							: wRechargeset.getHandselnum();
					BigDecimal money = wRechargeset.getRechargenum().add(Handselnum);
					// 向数据库添加充值记录
					WRecharge wRecharge = new WRecharge();
					wRecharge.setRechargeno(no);
					wRecharge.setPayno(transaction_id);// 微信平台交易记录的订单号
					wRecharge.setVipid(vip.getVipid());
					wRecharge.setHandselnum(Handselnum);
					wRecharge.setRechargenum(wRechargeset.getRechargenum());
					wRecharge.setCreated(new Date());
					// The update matches on the recharge number. Zero updated rows means this
					// order has not been recorded yet, so the balance is credited and the record
					// inserted. A second confirmation of the same order updates the existing row
					// and skips crediting.
					int z = iwRechargeService.updateByPrimaryKeySelective(wRecharge);
					if (z < 1) {
						// changemoney receives the member code and the total as text, so a 100
						// recharge with a 20 bonus sends "120".
						baisonApiService.changemoney(vip.getCode(), String.valueOf(money), wInterfaceout);
						iwRechargeService.insertSelective(wRecharge);
					}
				}else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
					// 支付成功时处理
					WRechargeset wRechargeset = iwRechargesetService.selectByPrimaryKey(Integer.valueOf(id));
					BigDecimal Handselnum = wRechargeset.getHandselnum() == null ? BigDecimal.ZERO
							: wRechargeset.getHandselnum();
					BigDecimal money = wRechargeset.getRechargenum().add(Handselnum);
					// 向数据库添加充值记录
					WRecharge wRecharge = new WRecharge();
					wRecharge.setRechargeno(no);
					wRecharge.setPayno(transaction_id);// 微信平台交易记录的订单号
					wRecharge.setVipid(vip.getVipid());
					wRecharge.setHandselnum(Handselnum);
					wRecharge.setRechargenum(wRechargeset.getRechargenum());
					wRecharge.setCreated(new Date());
					int z = iwRechargeService.updateByPrimaryKeySelective(wRecharge);
					if (z < 1) {
						
						// The cash depot is the name of the "Zhx" config row with ParamID 4; with
						// no such row an empty string is passed.
						WInterfaceconfigExample wInterfaceconfigExample = new WInterfaceconfigExample();
						wInterfaceconfigExample.createCriteria().andSubsystemEqualTo("Zhx").andParamidEqualTo(Short.valueOf("4"));
				        List<WInterfaceconfig> wInterfaceconfigs = wInterfaceconfigMapper.selectByExample(wInterfaceconfigExample);
				        String cashdepot = "";
				        if(wInterfaceconfigs!=null&&wInterfaceconfigs.size()>0) {
				        	cashdepot = wInterfaceconfigs.get(0).getParamname();
				        }
						// Recharge and bonus are passed to ChangeVipCashcard separately rather
						// than as one total.
						if("F100".equals(wInterfaceout.getVersion())) {
							iZhxF100ApiService.ChangeVipCashcard(wInterfaceout, vip, wRechargeset.getRechargenum(), Handselnum, cashdepot);
						}else {
							iZhxApiService.ChangeVipCashcard(wInterfaceout, vip, wRechargeset.getRechargenum(), Handselnum, cashdepot);
						}
						
						// The record is inserted only after the external credit call returns, so
						// an exception there leaves the order unrecorded.
						iwRechargeService.insertSelective(wRecharge);
					}
				
					
				}
				result = "succ";
			} else {

				// Without an interface, iposSalesService.recharge both records and credits the
				// order. A false result leaves the reply "".
				boolean z = iposSalesService.recharge(Integer.valueOf(id), no, vip.getVipid(), transaction_id);

				if (z) {
					//升级会员类别
					WRechargeset wRechargeset = iwRechargesetService.selectByPrimaryKey(Integer.valueOf(id));
					// A recharge set may carry a member type to upgrade to; an empty value or the
					// text "null" means it carries none.
					if(wRechargeset.getViptypeid()!=null&&!"".equals(wRechargeset.getViptypeid())&&!"null".equals(wRechargeset.getViptypeid())) {
						Viptype viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
				    	Viptype viptype2 = viptypeMapper.selectByPrimaryKey(wRechargeset.getViptypeid());
				    	// If either type is missing, or the member already has the set's type, the
				    	// reply is plain "succ".
				    	if(viptype!=null&&viptype2!=null&&!viptype.getViptypeid().equals(viptype2.getViptypeid())) {
				    		//等级类别都不为空时比较等级
				    		if(viptype.getGrade()!=null&&viptype2.getGrade()!=null) {
				    			// With both grades set, only a strictly higher grade upgrades:
				    			// grade 1 to grade 3 upgrades, while equal or lower keeps the
				    			// type. The member is re-read before the type is changed, and the
				    			// session receives both the member and the new type.
				    			if(viptype.getGrade()<viptype2.getGrade()) {
				    				vip = iVipSevice.selectByPrimaryKey(vip.getVipid());
				    				vip.setViptypeid(viptype2.getViptypeid());
				    				iVipSevice.updateByPrimaryKeySelective(vip);
				    				request.getSession().setAttribute("vip", vip);
									request.getSession().setAttribute("viptype", viptype2);
									result = "succ,并升级为["+viptype2.getViptype()+"]";
				    			}else {
				    				// An equal or lower grade still confirms the recharge without
				    				// changing the type.
				    				result = "succ";
				    			}
				    		}else if(viptype.getGrade()!=null&&viptype2.getGrade()==null) {
				    			//原会员类别有等级，新会员类别无等级时无法升级
				    			result = "succ";
				    		}else {
				    			//原会员类别无等级时直接升为新会员类别
				    			vip = iVipSevice.selectByPrimaryKey(vip.getVipid());
			    				// This branch runs when the current type has no grade, whatever
			    				// the new type's grade is.
			    				vip.setViptypeid(viptype2.getViptypeid());
			    				iVipSevice.updateByPrimaryKeySelective(vip);
			    				request.getSession().setAttribute("vip", vip);
								request.getSession().setAttribute("viptype", viptype2);
								result = "succ,并升级为["+viptype2.getViptype()+"]";
				    		}
				    	}else {
				    		result = "succ";
				    	}
					}else {
			    		result = "succ";
			    	}
				}
			}
		} catch (Exception e) {
			// Exceptions are only printed, so the caller sees whatever result held when the
			// failure happened, usually "".
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Streams a CODE_128 barcode of the code parameter as an 800x200 JPEG download named
	 * barcode.jpg. Failures are only printed, so the response may be empty or partly written.
	 */
	@RequestMapping("/barcode")
	public void barcode(HttpServletRequest request, HttpServletResponse response)
			throws WriterException, IOException {
		try {
			String code = request.getParameter("code");
			response.addHeader("Content-Disposition", "attachment;filename=" + "barcode.jpg");
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "No-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("image/jpeg");
			int qrWidth = 800;
			int qrHeight = 200;
			Map hints = new HashMap();
			// MARGIN 0 draws no quiet zone around the symbol; the same hint map is used for the QR
			// code below.
			hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
			hints.put(EncodeHintType.MARGIN, 0);
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.CODE_128, qrWidth, qrHeight, hints);
			BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
			ImageIO.write(image, "JPEG", response.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@RequestMapping("/qrcode")
	public void qrcode(HttpServletRequest request, HttpServletResponse response)
			throws WriterException, IOException {
		try {
			String code = request.getParameter("code");
			response.addHeader("Content-Disposition", "attachment;filename=" + "barcode.jpg");
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "No-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("image/jpeg");
			int qrWidth = 600;
			int qrHeight = 600;
			Map hints = new HashMap();
			hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
			hints.put(EncodeHintType.MARGIN, 0);
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			// Same as barcode but a 600x600 QR code at error correction level H. The download is
			// also named barcode.jpg.
			BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
			BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
			ImageIO.write(image, "JPEG", response.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds an 18-digit payment code and a grouped copy for display, returned as [code, codestr].
	 */
	@RequestMapping("/paymoneyload")
	@ResponseBody
	public String paymoneyload(HttpServletRequest request) {
		List<Object> list = new ArrayList<Object>();
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String mobile = vip.getMobilephone();
		String code = "";
		int num = 0;
		// Each character of the mobile number is parsed as a digit and summed; a non-digit
		// character throws NumberFormatException out of the handler.
		for (int i = 0; i < mobile.length(); i++) {
			num = num + Integer.valueOf(mobile.substring(i, i + 1));
		}
		// Sums below 10 get a leading zero; an 11-digit number sums to at most 99, so the prefix
		// is two digits.
		if (num < 10) {
			code = "0" + String.valueOf(num);
		} else {
			code = String.valueOf(num);
		}
		Date date = new Date();
		SimpleDateFormat time = new SimpleDateFormat("yyMMddHHmmss");
		// Example: 13812345678 sums to 48. The last four digits 5678 follow, then twelve timestamp
		// digits, giving 18 digits. A mobile number shorter than 11 characters makes substring(7,
		// 11) throw.
		code = code + mobile.substring(7, 11) + time.format(date);
		// The code is grouped 4-4-4-6 with spaces, for example "4856 78xx xxxx xxxxxx" where x
		// stands for the timestamp digits.
		String codestr = code.substring(0, 4) + " " + code.substring(4, 8) + " " + code.substring(8, 12) + " "
				+ code.substring(12, 18);
		list.add(code);
		list.add(codestr);
		return JSON.toJSONString(list);
	}

	/**
	 * Returns [useablepoint, exchangeamt, exchangerate] as strings for the exchange dialog. With
	 * no member in the session, or with exchange switched off, the defaults "0", "0.00" and "0"
	 * are returned.
	 */
	@RequestMapping("/checkexchange")
	@ResponseBody
	public String checkexchange(HttpServletRequest request) {
		List<Object> list = new ArrayList<Object>();
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String useablepoint = "0";
		String exchangeamt = "0.00";
		String exchangerate = "0";
		if (vip != null) {
			// Balances start from the database copy. The external refresh below writes onto both
			// that copy and the session member.
			Vip newVip = iVipSevice.selectByPrimaryKey(vip.getVipid());
			BigDecimal point = newVip.getUsablepoint();
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
			List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			if (interfaceouts.size() > 0) {
				try {
					WInterfaceout wInterfaceout = new WInterfaceout();
					for (int i=0;i<interfaceouts.size();i++) {
						if("VIP".equals(interfaceouts.get(i).getSubsystem())) {
							wInterfaceout = interfaceouts.get(i);
						}
						if("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
							wInterfaceout = interfaceouts.get(i);
						}
						if("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
							wInterfaceout = interfaceouts.get(i);
						}
					}
					if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
						JSONObject jsonObject = baisonApiService.getvipbytel(newVip.getVipno(), newVip.getMobilephone(), wInterfaceout);
						if (jsonObject != null) {
							String status = jsonObject.getString("status");
							if ("1".equals(status)) {
								boolean updatevip = false;
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								JSONObject jb = (JSONObject) jsonArray.get(0);
								String left_money = jb.getString("money");
								String vip_integral = jb.getString("customer_integral");
								String baisonpwd = jb.getString("password");
								// The session member is the object written back through
								// updateByPrimaryKeySelective, so it must carry the refreshed
								// values.
								vip.setVippassword(baisonpwd);
								if (left_money != null && !"".equals(left_money)) {
									newVip.setUsabledepositamount(new BigDecimal(left_money));
									vip.setUsabledepositamount(new BigDecimal(left_money));
									updatevip = true;
								}
								if (vip_integral != null && !"".equals(vip_integral) && !"null".equals(vip_integral)) {
									newVip.setUsablepoint(new BigDecimal(vip_integral));
									vip.setUsablepoint(new BigDecimal(vip_integral));
									point = new BigDecimal(vip_integral);
									updatevip = true;
								} else {
									point = BigDecimal.ZERO;
								}
								if (updatevip) {
									// Nothing is written when neither balance arrived; in that
									// case point is still set to zero when the integral is
									// missing.
									iVipSevice.updateByPrimaryKeySelective(vip);
									request.getSession().setAttribute("vip", vip);
								}
							} else {
								point = BigDecimal.ZERO;
							}
						} else {
							point = BigDecimal.ZERO;
						}
					} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())
							&& wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup())
							&& wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup())
							&& wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
						// The REGENT API branch follows showposSalesAndD, except that any failed
						// answer explicitly shows zero points.
						JSONObject jObject = iMyRegentApiService.getIntegral(wInterfaceout.getUrlsup(),
								wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno());
						if (jObject != null) {
							String flag = jObject.getString("flag");
							if ("1".equals(flag)) {
								String message = jObject.getString("message");
								boolean updatevip = false;
								if (message != null && !"".equals(message)) {
									newVip.setUsablepoint(new BigDecimal(message));
									vip.setUsablepoint(new BigDecimal(message));
									point = new BigDecimal(message);
									updatevip = true;
								} else {
									point = BigDecimal.ZERO;
								}
								if (updatevip) {
									iVipSevice.updateByPrimaryKeySelective(vip);
									request.getSession().setAttribute("vip", vip);
								}
							} else {
								point = BigDecimal.ZERO;
							}
						} else {
							point = BigDecimal.ZERO;
						}
					} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
						// The session member's balances are first reset from the database, so a
						// failed "dataSource3" query still leaves current local values.
						Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
						vip.setUsabledepositamount(vip2.getUsabledepositamount());
						vip.setUsablepoint(vip2.getUsablepoint());
						List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
						try {
							MultipleDataSource.setDataSourceKey("dataSource3");
							CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
							MultipleDataSource.setDataSourceKey("dataSource");
						} catch (Exception e) {
							e.printStackTrace();
							MultipleDataSource.setDataSourceKey("dataSource");
						}
						if(CustomerVIPlist!=null && CustomerVIPlist.size()>0) {
							vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
							point = new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point")));
						}
						request.getSession().setAttribute("vip", vip);
					} else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
						// For Zhx the shown point is whatever updateVip left on the session
						// member.
						if("F100".equals(wInterfaceout.getVersion())) {
							iZhxF100ApiService.updateVip(wInterfaceout, vip);
						}else {
							iZhxApiService.updateVip(wInterfaceout, vip);
						}
						request.getSession().setAttribute("vip", vip);
						point = vip.getUsablepoint();
					}
				} catch (Exception e) {
					// Any failure in the external refresh shows zero points.
					point = BigDecimal.ZERO;
				}
			} else {
				if (point == null) {
					point = BigDecimal.ZERO;
				}
			}
			// Points are floored to whole numbers, so 1234.7 becomes "1234".
			useablepoint = String.valueOf(point.setScale(0, BigDecimal.ROUND_DOWN));
			List<Short> configlist = new ArrayList<Short>();
			configlist.add((short) 124);// 积分转储值用到的配置项
			WConfigExample example = new WConfigExample();
			example.createCriteria().andConfigidIn(configlist);
			example.setOrderByClause(" ConfigID ASC");
			List<WConfig> wList = iwConfigService.selectByExample(example);
			// The exchange rate and amount are computed only when config 124 is "1". Otherwise
			// exchangeamt stays "0.00" and exchangerate "0".
			if (wList.size() > 0 && "1".equals(wList.get(0).getItemvalue())) {
				Viptype viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
				exchangerate = String.valueOf(viptype.getExchangerate());
				if(exchangerate==null||"".equals(exchangerate)||"null".equals(exchangerate)) {
					exchangerate = "0";
				}
				// A rate of zero or less shows "0.00", avoiding division by zero.
				if (new BigDecimal(exchangerate).compareTo(BigDecimal.ZERO) < 1) {
					exchangeamt = "0.00";
				} else {
					// Points are floored before dividing: 1234.7 points at rate 10 become 1234 and
					// then 123.40.
					exchangeamt = String.valueOf(point.setScale(0, BigDecimal.ROUND_DOWN)
							.divide(new BigDecimal(exchangerate), 2, BigDecimal.ROUND_DOWN).setScale(2, BigDecimal.ROUND_DOWN));
				}
			}
		}
		list.add(useablepoint);
		list.add(exchangeamt);
		list.add(exchangerate);
		return JSON.toJSONString(list);
	}

	/**
	 * Converts points into deposit. It replies with code "0" and a reason on bad input,
	 * insufficient points, exchange switched off or any exception; otherwise it replies code "1"
	 * with the service's result text.
	 */
	@RequestMapping("/exchange")
	@ResponseBody
	public JsonMessage exchange(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			String exchangepoint = request.getParameter("exchangepoint");
			// A missing or empty exchangepoint is rejected before any lookup. Non-numeric text
			// throws later, and the outer catch returns its message.
			if (exchangepoint == null || "".equals(exchangepoint)) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请输入兑换积分");
				return jsonMessage;
			}
			// newVip is the database copy passed to iVipSevice.exchange; the session member only
			// receives refreshed balances.
			Vip newVip = iVipSevice.selectByPrimaryKey(vip.getVipid());
			BigDecimal point = newVip.getUsablepoint();
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
			List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			if (interfaceouts.size() > 0) {
				try {
					WInterfaceout wInterfaceout = new WInterfaceout();
					for (int i=0;i<interfaceouts.size();i++) {
						if("VIP".equals(interfaceouts.get(i).getSubsystem())) {
							wInterfaceout = interfaceouts.get(i);
						}
						if("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
							wInterfaceout = interfaceouts.get(i);
						}
						if("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
							wInterfaceout = interfaceouts.get(i);
						}
					}
					if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
						JSONObject jsonObject = baisonApiService.getvipbytel(newVip.getVipno(), newVip.getMobilephone(), wInterfaceout);
						if (jsonObject != null) {
							String status = jsonObject.getString("status");
							if ("1".equals(status)) {
								boolean updatevip = false;
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								JSONObject jb = (JSONObject) jsonArray.get(0);
								String left_money = jb.getString("money");
								String vip_integral = jb.getString("customer_integral");
								String baisonpwd = jb.getString("password");
								// On the "VIP" path a failed answer keeps the database balance
								// instead of showing zero, unlike checkexchange.
								vip.setVippassword(baisonpwd);
								if (left_money != null && !"".equals(left_money)) {
									newVip.setUsabledepositamount(new BigDecimal(left_money));
									vip.setUsabledepositamount(new BigDecimal(left_money));
									updatevip = true;
								}
								if (vip_integral != null && !"".equals(vip_integral) && !"null".equals(vip_integral)) {
									newVip.setUsablepoint(new BigDecimal(vip_integral));
									vip.setUsablepoint(new BigDecimal(vip_integral));
									point = new BigDecimal(vip_integral);
									updatevip = true;
								} else {
									point = BigDecimal.ZERO;
								}
								if (updatevip) {
									iVipSevice.updateByPrimaryKeySelective(vip);
									request.getSession().setAttribute("vip", vip);
								}
							}
						}
					} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())
							&& wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup())
							&& wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup())
							&& wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
						JSONObject jObject = iMyRegentApiService.getIntegral(wInterfaceout.getUrlsup(),
								wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno());
						if (jObject != null) {
							String flag = jObject.getString("flag");
							if ("1".equals(flag)) {
								String message = jObject.getString("message");
								boolean updatevip = false;
								if (message != null && !"".equals(message)) {
									newVip.setUsablepoint(new BigDecimal(message));
									vip.setUsablepoint(new BigDecimal(message));
									point = new BigDecimal(message);
									updatevip = true;
								} else {
									point = BigDecimal.ZERO;
								}
								if (updatevip) {
									iVipSevice.updateByPrimaryKeySelective(vip);
									request.getSession().setAttribute("vip", vip);
								}
							}
						}
					} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
						// Here the REGENT database query does not first reset the session balances
						// from the database, unlike checkexchange.
						List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
						try {
							MultipleDataSource.setDataSourceKey("dataSource3");
							CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
							MultipleDataSource.setDataSourceKey("dataSource");
						} catch (Exception e) {
							e.printStackTrace();
							MultipleDataSource.setDataSourceKey("dataSource");
						}
						if(CustomerVIPlist!=null && CustomerVIPlist.size()>0) {
							vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
							point = new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point")));
						}
						request.getSession().setAttribute("vip", vip);
					} else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
						if("F100".equals(wInterfaceout.getVersion())) {
							iZhxF100ApiService.updateVip(wInterfaceout, vip);
						}else {
							iZhxApiService.updateVip(wInterfaceout, vip);
						}
						request.getSession().setAttribute("vip", vip);
						point = vip.getUsablepoint();
					}
				} catch (Exception e) {
					// Any failure in the external refresh sets the available points to zero, which
					// the check below then rejects.
					point = BigDecimal.ZERO;
				}
			} else {
				if (point == null) {
					point = BigDecimal.ZERO;
				}
			}
			// 判断可用积分是否足够兑换
			BigDecimal useablepoint = point.setScale(0, BigDecimal.ROUND_DOWN);
			// Available points are floored first. Zero or fewer available points, or fewer than
			// requested, is rejected: 500 available with 600 requested fails, and so does any
			// request with 0 available.
			if (useablepoint.compareTo(BigDecimal.ZERO) < 1
					|| useablepoint.compareTo(new BigDecimal(exchangepoint)) < 0) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("可用积分不足，无法兑换");
				return jsonMessage;
			}
			// Config 124 must exist and be "1"; otherwise the reply is code "0" saying exchange is
			// switched off.
			List<Short> configlist = new ArrayList<Short>();
			configlist.add((short) 124);// 积分转储值用到的配置项
			WConfigExample example = new WConfigExample();
			example.createCriteria().andConfigidIn(configlist);
			example.setOrderByClause(" ConfigID ASC");
			List<WConfig> wList = iwConfigService.selectByExample(example);
			if (wList.size() > 0) {
				if ("1".equals(wList.get(0).getItemvalue())) {
					Viptype viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
					// String.valueOf turns a null rate into "null", which is treated as 0.
					String exchangerate = String.valueOf(viptype.getExchangerate());
					if(exchangerate==null||"".equals(exchangerate)||"null".equals(exchangerate)) {
						exchangerate = "0";
					}
					// 转换金额
					BigDecimal exchangeamt = BigDecimal.ZERO;
					// The requested points are floored and divided by the rate, to two places
					// rounded down: 250 points at rate 10 give 25.00. A rate of 0 or less leaves
					// the amount at zero.
					if (new BigDecimal(exchangerate).compareTo(BigDecimal.ZERO) > 0) {
						exchangeamt = new BigDecimal(exchangepoint).setScale(0, BigDecimal.ROUND_DOWN)
								.divide(new BigDecimal(exchangerate), 2, BigDecimal.ROUND_DOWN).setScale(2, BigDecimal.ROUND_DOWN);
					}
					String result = "";
					// compareTo returns 1 only for amounts above zero. A zero amount skips the
					// service call, yet the reply still carries code "1" with an empty message.
					if (exchangeamt.compareTo(BigDecimal.ZERO) == 1) {
						result = iVipSevice.exchange(newVip, new BigDecimal(exchangepoint), exchangeamt);
					}
					jsonMessage.setCode("1");
					jsonMessage.setMessage(result);
					try {
						// Only the service's exact success text triggers the session refresh and
						// the WeChat template message. Failures there are printed and do not
						// change the reply.
						if ("积分转储值成功".equals(result)) {
							Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
							vip.setUsabledepositamount(vip2.getUsabledepositamount());
							vip.setUsablepoint(vip2.getUsablepoint());
							request.getSession().setAttribute("vip", vip);
							// The template message is sent only to members with a WeChat id. It
							// lists points spent, amount gained, and the new deposit and point
							// balances rounded down.
							if (vip2.getWxid() != null && !"".equals(vip2.getWxid())) {
								wechatService.dealsremindTemplate(vip2.getVip(), "积分转储值", vip2.getWxid(),
										exchangepoint + "分", String.valueOf(exchangeamt) + "元",
										String.valueOf(vip2.getUsabledepositamount().setScale(2, BigDecimal.ROUND_DOWN)),
										String.valueOf(vip2.getUsablepoint().setScale(0, BigDecimal.ROUND_DOWN)),
										"积分转储值");
							}
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}

				} else {
					jsonMessage.setCode("0");
					jsonMessage.setMessage("积分转储值已关闭");
				}
			} else {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("积分转储值已关闭");
			}
		} catch (Exception e) {
			// Exceptions become code "0" with the exception's own message, which may be null.
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
		}
		return jsonMessage;
	}

	/**
	 * Returns the upgrade panel as eight strings, in this order: upgrade state, current type name,
	 * current discount, candidate name, candidate discount, candidate MinusPoint, shortfall and
	 * candidate id. Unlike showposSalesAndD it uses only the points stored locally.
	 */
	@RequestMapping("/checkupgrade")
	@ResponseBody
	public String checkupgrade(HttpServletRequest request) {
		List<Object> list = new ArrayList<Object>();
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String viptypename = "";
		BigDecimal discountrate = BigDecimal.ZERO;
		String upgrade = "upgrade";
		String upgradetypeid = "";
		String upgradename = "";
		BigDecimal upgradediscount = BigDecimal.ZERO;
		int upgradepoint = 0;
		int differpoint = 0;
		// The session must hold a member. The database copy supplies the points and counters; a
		// null balance counts as zero.
		Vip newVip = iVipSevice.selectByPrimaryKey(vip.getVipid());
		BigDecimal point = newVip.getUsablepoint();
		if (point == null) {
			point = BigDecimal.ZERO;
		}
		// 现类别
		Viptype viptype = iViptypeService.selectByPrimaryKey(newVip.getViptypeid());
		// A member whose type id matches no row makes viptype null, and the getters here throw out
		// of the handler.
		viptypename = viptype.getViptype();
		discountrate = viptype.getDiscountrate();
		if (discountrate == null) {
			discountrate = BigDecimal.ZERO;
		}
		discountrate = discountrate.setScale(1, BigDecimal.ROUND_DOWN);
		// 可升级类别
		List<LinkedHashMap<String, Object>> viptypelists = viptypeMapper.upgradelist(viptype.getGrade(),
				newVip.getBuytimes() == null ? 0 : newVip.getBuytimes(),
				newVip.getPurchasedamount() == null ? BigDecimal.ZERO : newVip.getPurchasedamount(),
				newVip.getSalespoint() == null ? BigDecimal.ZERO.intValue()
						: newVip.getSalespoint().intValue());
		// The candidate logic matches showposSalesAndD: a tie with the first row counts as not
		// enough, the first row strictly below the balance wins, and otherwise the shortfall
		// against the last row is reported.
		if (viptypelists.size() > 0) {
			upgradetypeid = String.valueOf(viptypelists.get(0).get("VIPTypeID"));
			upgradename = String.valueOf(viptypelists.get(0).get("VIPType"));
			upgradediscount = new BigDecimal(
					viptypelists.get(0).get("DiscountRate") == null ? "0" : viptypelists.get(0).get("DiscountRate").toString());
			upgradepoint = Integer.valueOf(viptypelists.get(0).get("MinusPoint").toString());
			if(point.compareTo(new BigDecimal(upgradepoint))<=0) {
				//积分不够可升级的最低类别
				boolean change = false;
				for(int i=0;i<viptypelists.size();i++) {
					upgradetypeid = viptypelists.get(i).get("VIPTypeID").toString();
					upgradename = viptypelists.get(i).get("VIPType").toString();
					upgradediscount = new BigDecimal(viptypelists.get(i).get("DiscountRate") == null ? "0" : viptypelists.get(i).get("DiscountRate").toString());
					upgradepoint = Integer.valueOf(viptypelists.get(i).get("MinusPoint").toString());
					if(point.compareTo(new BigDecimal(upgradepoint))>0) {
						change = true;
						break;
					}
				}
				if(change) {
					upgrade = "upgrade";
				}else {
					// Example: 120 points against a last MinusPoint of 200 gives a shortfall of
					// 80.
					differpoint = point.intValue()-upgradepoint;
					differpoint = Math.abs(differpoint);
					upgrade = "unupgrade";
				}
			}else {
				upgrade = "upgrade";
			}
			upgradediscount = upgradediscount.setScale(1, BigDecimal.ROUND_DOWN);
		} else {
			upgrade = "noupgrade";
		}
		// When no candidates exist, the reply is "noupgrade" with empty names, "0" figures and the
		// current type's details.
		list.add(upgrade);
		list.add(viptypename);
		list.add(String.valueOf(discountrate));
		list.add(upgradename);
		list.add(String.valueOf(upgradediscount));
		list.add(String.valueOf(upgradepoint));
		list.add(String.valueOf(differpoint));
		list.add(String.valueOf(upgradetypeid));
		return JSON.toJSONString(list);
	}

	/**
	 * Upgrades the member to the requested type by spending its MinusPoint. It replies with code
	 * "0" and a reason on unknown type, ineligible grade or points, insufficient points or a
	 * failed service call; otherwise it replies code "1" with the service's success text.
	 */
	@RequestMapping("/upgrade")
	@ResponseBody
	public JsonMessage upgrade(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			String upgradetypeid = request.getParameter("upgradetypeid");
			Vip newVip = iVipSevice.selectByPrimaryKey(vip.getVipid());
			// An unknown type id replies "可升级类别不存在" without touching the member.
			Viptype upgradeviptype = viptypeMapper.selectByPrimaryKey(upgradetypeid);
			if (upgradeviptype == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("可升级类别不存在");
				return jsonMessage;
			}
			// 现类别
			Viptype viptype = viptypeMapper.selectByPrimaryKey(newVip.getViptypeid());
			// 判断改类别是否允许升级
			if (upgradeviptype.getGrade().byteValue() > viptype.getGrade().byteValue()) {
				// 会员等级大，可升级
				if (upgradeviptype.getMinuspoint().intValue() > 0) {
					// Reached only when the target's grade is strictly higher than the current
					// type's, compared as bytes, and its MinusPoint is positive. A null grade or
					// MinusPoint throws into the outer catch. The available points start from the
					// database; the "VIP" subsystem has no refresh branch here, so that value
					// stands for it.
					BigDecimal point = newVip.getUsablepoint();
					WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
					wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
					List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
					WInterfaceout wInterfaceout = new WInterfaceout();
					for (int i=0;i<list.size();i++) {
						if("VIP".equals(list.get(i).getSubsystem())) {
							wInterfaceout = list.get(i);
						}
						if("REGENT".equals(list.get(i).getSubsystem())) {
							wInterfaceout = list.get(i);
						}
						if("Zhx".equals(list.get(i).getSubsystem())) {
							wInterfaceout = list.get(i);
						}
					}
					// With REGENT API credentials, the balance from getIntegral replaces the
					// session member's points; an empty message counts as zero points.
					if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())
							&& wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup())
							&& wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup())
							&& wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
						JSONObject jObject = iMyRegentApiService.getIntegral(wInterfaceout.getUrlsup(),
								wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno());
						if (jObject != null) {
							String flag = jObject.getString("flag");
							if ("1".equals(flag)) {
								String message = jObject.getString("message");
								if (message != null && !"".equals(message)) {
									vip.setUsablepoint(new BigDecimal(message));
									point = vip.getUsablepoint();
								} else {
									vip.setUsablepoint(BigDecimal.ZERO);
									point = vip.getUsablepoint();
								}
							}
						}
						// The member is written back even when the API call failed and the points
						// were left unchanged.
						iVipSevice.updateByPrimaryKeySelective(vip);
						request.getSession().setAttribute("vip", vip);
					} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
						List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
						try {
							MultipleDataSource.setDataSourceKey("dataSource3");
							CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
							MultipleDataSource.setDataSourceKey("dataSource");
						} catch (Exception e) {
							e.printStackTrace();
							MultipleDataSource.setDataSourceKey("dataSource");
						}
						if(CustomerVIPlist!=null && CustomerVIPlist.size()>0) {
							// The database result sets only the local point value; neither the
							// member nor the session is updated on this path.
							point = new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point")));
						}
					} else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
						// For Zhx, the session member is refreshed by updateVip and its points are
						// used.
						if("F100".equals(wInterfaceout.getVersion())) {
							iZhxF100ApiService.updateVip(wInterfaceout, vip);
						}else {
							iZhxApiService.updateVip(wInterfaceout, vip);
						}
						request.getSession().setAttribute("vip", vip);
						point = vip.getUsablepoint();
					}
					// A null balance counts as zero. The test below is at-least, so a balance
					// exactly equal to MinusPoint upgrades.
					if (point == null) {
						point = BigDecimal.ZERO;
					}
					// 判断会员积分可升级
					if (point.compareTo(new BigDecimal(upgradeviptype.getMinuspoint().intValue())) >= 0) {
						// 可作出升级
						Integer validitymonth = upgradeviptype.getValiditymonth();
						// 有效期
						try {
							// A validity of 0 months sets a fixed far-future end date; otherwise
							// the end is today plus that many months, so 12 gives one year from
							// now. A null validity throws here, is printed, and leaves the end
							// date unchanged.
							if (validitymonth.intValue() == 0) {
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								String enddate = "2099-12-31 23:59:59";
								newVip.setEnddate(df.parse(enddate));
							} else {
								Date date = new Date();
								Calendar c = Calendar.getInstance();
								c.setTime(date);
								c.add(Calendar.MONTH, validitymonth);
								newVip.setEnddate(c.getTime());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 升级结果
						String result = iViptypeService.upgrade(newVip, upgradeviptype);
						// iViptypeService.upgrade receives newVip with its new end date. Any
						// result other than the exact success text replies code "0" with that text
						// and skips every step below.
						jsonMessage.setCode("1");
						jsonMessage.setMessage(result);
						if (!"会员升级成功".equals(result)) {
							jsonMessage.setCode("0");
							return jsonMessage;
						}
						// 如果对接了其他系统，其他系统进行对应升级
						if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())
								&& wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup())
								&& wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup())
								&& wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
							// External systems receive the discount as a fraction: 85 becomes
							// 0.85, and a null or non-positive rate becomes 100, then 1. Dividing
							// by 100 always terminates, so divide needs no rounding mode.
							BigDecimal upgradediscount = upgradeviptype.getDiscountrate() == null
									? (new BigDecimal(100))
									: upgradeviptype.getDiscountrate();
							if (upgradediscount.compareTo(BigDecimal.ZERO) < 1) {
								upgradediscount = new BigDecimal(100);
							}
							upgradediscount = upgradediscount.divide(new BigDecimal(100));
							// The REGENT customer is updated with member number, name, mobile
							// number as both tel and mobileTel, the fractional discount and the
							// new type name.
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("vip", vip.getVipno());
							jsonObject.put("name", vip.getVip());
							jsonObject.put("tel", vip.getMobilephone());
							jsonObject.put("mobileTel", vip.getMobilephone());
							jsonObject.put("discount", upgradediscount);// 折扣率是BigDecimal类型
							jsonObject.put("vipGrade", upgradeviptype.getViptype());
							iMyRegentApiService.UpdateCustomerVIP(wInterfaceout.getUrlsup(), wInterfaceout.getKeysup(),
									wInterfaceout.getPassword(), jsonObject.toString());
						} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
							// 把会员资料和积分同步至同步表
							try {
								// Without API credentials, the REGENT customer row is changed
								// directly while the key is "dataSource3". Any failure is printed
								// and the key is reset, and the upgrade still counts as done.
								BigDecimal upgradediscount = upgradeviptype.getDiscountrate() == null
										? (new BigDecimal(100))
										: upgradeviptype.getDiscountrate();
								if (upgradediscount.compareTo(BigDecimal.ZERO) < 1) {
									upgradediscount = new BigDecimal(100);
								}
								upgradediscount = upgradediscount.divide(new BigDecimal(100));
								// The item value of config 30 is passed to fx_VIPPoint_Dec
								// together with the member number and the points to deduct.
								WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 30);
								String sql = "update CustomerVIP set VipGrade='" + upgradeviptype.getViptype() + "',Discount="
										+ upgradediscount + " where VIP='" + newVip.getVipno() + "'";
								MultipleDataSource.setDataSourceKey("dataSource3");
								// The deduction runs first, then the grade and discount update
								// through getRegentData, both still on "dataSource3".
								dbUtil.fx_VIPPoint_Dec(vip.getVipno(),
										new BigDecimal(upgradeviptype.getMinuspoint().intValue()),
										wConfig.getItemvalue(), "积分升级扣减");
								iVipSevice.getRegentData(sql);
								MultipleDataSource.setDataSourceKey("dataSource");
							
							} catch (Exception e) {
								e.printStackTrace();
								MultipleDataSource.setDataSourceKey("dataSource");
							}
						} else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
							if("F100".equals(wInterfaceout.getVersion())) {
								// Zhx deductions are negative deltas: a MinusPoint of 500 is sent
								// as -500, after which the member's details are pushed with
								// updateVipInfo.
								iZhxF100ApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(upgradeviptype.getMinuspoint().intValue()).multiply(new BigDecimal("-1")), "积分升级扣减","");
								iZhxF100ApiService.updateVipInfo(wInterfaceout, vip);
							}else {
								iZhxApiService.ChangeVipPoint(wInterfaceout, vip, new BigDecimal(upgradeviptype.getMinuspoint().intValue()).multiply(new BigDecimal("-1")), "积分升级扣减","");
								iZhxApiService.updateVipInfo(wInterfaceout, vip);
							}
							
						}
						// 添加升级历史记录
						try {
							// The history row records old and new type ids, the time and the
							// member's name; a failure to insert it is printed and ignored.
							WViptypehistory wViptypehistory = new WViptypehistory();
							wViptypehistory.setVipid(vip.getVipid());
							wViptypehistory.setChangedate(new Date());
							wViptypehistory.setOldviptypeid(viptype.getViptypeid());
							wViptypehistory.setNewviptypeid(upgradeviptype.getViptypeid());
							wViptypehistory.setUsername(newVip.getVip());
							iBaseService.insertSelective(wViptypehistory, WViptypehistoryMapper.class, "insertSelective");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 如果升级成功，发送模板消息
						try {
							if ("会员升级成功".equals(result)) {
								// The session receives the reloaded member and its new type. The
								// WeChat upgrade notice goes only to members with a WeChat id.
								Vip vip2 = iVipSevice.selectByPrimaryKey(newVip.getVipid());
								request.getSession().setAttribute("vip", vip2);
								Viptype viptype2 = iViptypeService.selectByPrimaryKey(vip2.getViptypeid());
								request.getSession().setAttribute("viptype", viptype2);
								if (vip2.getWxid() != null && !"".equals(vip2.getWxid())) {
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									wechatService.VipTypeUpgradeNews(vip2.getVip(), vip2.getWxid(),
											viptype2.getViptype(), sdf.format(new Date()), "weesee");
								}
							}
						} catch (Exception e) {
							// 消息发送失败不影响升级结果
						}

					} else {
						// This reply leaves the member and every external system untouched.
						jsonMessage.setCode("0");
						jsonMessage.setMessage("升级失败，可用积分不足");
					}
				} else {
					jsonMessage.setCode("0");
					jsonMessage.setMessage("升级失败，升级类别扣减积分不符合升级条件");
				}
			} else {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("升级失败，升级类别等级不符合升级条件");
			}
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(e.getMessage());
		}
		return jsonMessage;
	}

	// 比较充值金额（元）与微信订单支付金额（分）
	private boolean matchesPaidFee(BigDecimal amount, String totalFee) {
		// A null amount, or a null or blank fee, never matches.
		if (amount == null || totalFee == null || "".equals(totalFee.trim())) {
			return false;
		}
		try {
			// The amount is turned into fen and cut down: 100.5 gives 10050 and 99.999 gives 9999.
			// compareTo ignores scale, so "10050" matches; non-numeric fee text returns false.
			BigDecimal expected = amount.multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_DOWN);
			return expected.compareTo(new BigDecimal(totalFee.trim())) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// 查询微信交易
	public Map<String, String> wxorderquery(String orderno) {

		// Queries WeChat for an order by its out_trade_no. It returns the parsed fields, or an
		// empty map after logging a SysLog row when the query fails.
		Map<String, String> map = new HashMap<String, String>();
		// 获取appId，mch_id
		List<Short> list = new ArrayList<Short>();
		// Config ids 6 and 11 are read in ascending order, so get(0) is the appid and get(1) the
		// merchant id. Both rows must exist, or get throws out of this method.
		list.add((short) 6);
		list.add((short) 11);
		WConfigExample example = new WConfigExample();
		example.createCriteria().andConfigidIn(list);
		example.setOrderByClause(" ConfigID asc");
		List<WConfig> configslist = iwConfigService.selectByExample(example);
		String appid = configslist.get(0).getItemvalue();
		String mch_id = configslist.get(1).getItemvalue();

		String out_trade_no = orderno;

		// 生成随机字符串nonce_str
		String currTime = CommonUtil.getCurrTime();
		String strRandom = CommonUtil.getRandom(4) + "";
		// The nonce is built the same way as for the unified order: the current time from its
		// ninth character on, plus CommonUtil.getRandom(4).
		String nonce_str = currTime.substring(8, currTime.length()) + strRandom;

		// 创建MD5签名
		SortedMap<String, String> sortedMap = new TreeMap<String, String>();
		sortedMap.put("appid", appid);
		sortedMap.put("mch_id", mch_id);
		sortedMap.put("out_trade_no", out_trade_no);
		sortedMap.put("nonce_str", nonce_str);
		// Only appid, mch_id, out_trade_no and nonce_str are signed, and the XML sends exactly
		// those four plus the signature.
		String sign = iWechatService.createSign(sortedMap);
		// 封装订单xml数据
		String xml = "<xml>" + "<appid>" + appid + "</appid>" + "<mch_id>" + mch_id + "</mch_id>" + "<out_trade_no>"
				+ out_trade_no + "</out_trade_no>" + "<nonce_str>" + nonce_str + "</nonce_str>" + "<sign><![CDATA["
				+ sign + "]]></sign>" + "</xml>";
		System.out.println(xml);
		try {
			// Failures during the request or parsing are logged, and the empty map is returned in
			// their place.
			map = AdvancedUtil.getWeiXinOrder(xml);
		} catch (Exception e) {
			e.printStackTrace();
			SysLog sysLog = new SysLog();
			sysLog.setMemo("查询微信支付订单失败：" + orderno);
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return map;
	}

	@RequestMapping("/giftcard")
	public ModelAndView card(HttpServletRequest request) {
		// Opens a gift card's buy or activate view. It redirects to fixed status pages when the
		// card has not started, has ended or is sold out, and to WeChat OAuth when a WeChat user
		// has no openid yet. Any exception redirects to the no-card page.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String giftcardid = request.getParameter("giftcardid");
		String guideid = request.getParameter("guideid");
		String recommendvip = request.getParameter("recommendvip");
		// Missing guideid and recommendvip become empty strings so that the view and the OAuth
		// state never see null.
		if(guideid==null) {
			guideid = "";
		}
		if(recommendvip==null) {
			recommendvip = "";
		}
		String url = "giftcard/buy";
		try {
			map.put("currentvip", vip.getVipid());
			map.put("guideid", guideid);
			map.put("recommendvip", recommendvip);
			Date now = new Date();
			WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(Integer.valueOf(giftcardid));
			WConfigExample wConfigExample = new WConfigExample();
			wConfigExample.createCriteria().andKindEqualTo("69");
			// The first config row with kind "69" supplies the domain for the status pages and the
			// OAuth callback.
			String domain = iwConfigService.selectByExample(wConfigExample).get(0).getItemvalue();
			// Type 1 cards are bought; any other type goes to the activate view, and only type 1
			// has a sold-out check.
			if (wGiftcard.getType().byteValue() == (byte) 1) {
				// 礼品卡类型1-购买，2-赠送
				if (wGiftcard.getBegintime().getTime() > now.getTime()) {
					// The checks run in order: not yet started, then ended, then sold out.
					url = domain + "/giftcard/notbegin/success.html";
					return new ModelAndView("redirect:" + url);
				} else if (now.getTime() > wGiftcard.getEndtime().getTime()) {
					url = domain + "/giftcard/isover/success.html";
					return new ModelAndView("redirect:" + url);
				} else if (wGiftcard.getActivenum() >= wGiftcard.getPringnum()) {
					// The card counts as sold out once Activenum reaches or exceeds Pringnum.
					url = domain + "/giftcard/sellout/success.html";
					return new ModelAndView("redirect:" + url);
				}
				url = "giftcard/buy";

				// Only WeChat's in-app browser, recognised by "MicroMessenger" in the user agent,
				// is sent to OAuth. Other browsers see the buy view without an openid.
				String ua = request.getHeader("user-agent");
				if (ua != null && ua.indexOf("MicroMessenger") > -1) {
					String openid = (String) request.getSession().getAttribute("openid");
					if (openid == null || "".equals(openid)) {
						// WeChat sends the user back to this callback under the configured domain,
						// with the gift card id in the path.
						String oauthurl = domain + "/weixinoauth/" + giftcardid
								+ "/giftcard.html";
						WConfigExample example = new WConfigExample();
						example.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
						String appid = iwConfigService.selectByExample(example).get(0).getItemvalue();
						String state = "";
						// The state carries the guide or the recommending member. When both are
						// set, the member wins: guide "12" and member "34" give "34recommendvip".
						if (guideid != null && !"".equals(guideid) && !"null".equals(guideid)
								&& !"undefined".equals(guideid)) {
							state = guideid+"guide";
						}
						if (recommendvip != null && !"".equals(recommendvip) && !"null".equals(recommendvip)
								&& !"undefined".equals(recommendvip)) {
							state = recommendvip+"recommendvip";
						}
						// The snsapi_base scope asks only for the openid.
						// URLEncoder.encode(String) uses the platform's default charset.
						url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid
								+ "&redirect_uri=" + URLEncoder.encode(oauthurl)
								+ "&response_type=code&scope=snsapi_base&state="+state+"#wechat_redirect";
						//记住引导员
						request.getSession().setAttribute("giftcard_guideid", guideid);
						// Guide and recommending member are kept in the session so they survive
						// the round trip through WeChat.
						request.getSession().setAttribute("giftcard_recommendvip", recommendvip);
						return new ModelAndView("redirect:" + url);
					}
				}
			} else {
				// 礼品卡类型1-购买，2-赠送
				if (wGiftcard.getBegintime().getTime() > now.getTime()) {
					// Redirects for the non-purchase types use this server's own scheme, host,
					// port and context rather than the configured domain.
					url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
							+ request.getContextPath() + "/giftcard/notbegin/success.html";
					return new ModelAndView("redirect:" + url);
				} else if (now.getTime() > wGiftcard.getEndtime().getTime()) {
					url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
							+ request.getContextPath() + "/giftcard/isover/success.html";
					return new ModelAndView("redirect:" + url);
				}
				url = "giftcard/activate";
			}
			map.put("wGiftcard", wGiftcard);
			// hadbuy counts every card of this gift card that the member already holds, so the
			// view can show it.
			int hadbuy = 0;
			WGiftcardvipExample wGiftcardvipExample = new WGiftcardvipExample();
			wGiftcardvipExample.createCriteria().andGiftcardidEqualTo(wGiftcard.getGiftcardid()).andVipidEqualTo(vip.getVipid());
			List<WGiftcardvip> wGiftcardvipsList = iWGiftcardvipService.selectByExample(wGiftcardvipExample);
			if(wGiftcardvipsList!=null&&wGiftcardvipsList.size()>0) {
				hadbuy = wGiftcardvipsList.size();
			}
			map.put("hadbuy", hadbuy);
		} catch (Exception e) {
			// A missing card, a non-numeric giftcardid, an absent member or a missing domain row
			// all end on the no-card page.
			e.printStackTrace();
			url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
					+ request.getContextPath() + "/giftcard/nocard/success.html";
			return new ModelAndView("redirect:" + url);
		}
		return new ModelAndView(url, map);
	}

	@RequestMapping("/giftcard/wxpay")
	@ResponseBody
	public String giftcard_wxpay(HttpServletRequest request, HttpServletResponse response) {
		// Places a WeChat JSAPI order for one gift card, picked at random from its effective
		// cards. It replies with the payment parameters and cardcode, or with packages set to
		// "nogiftcard", "sellout", "limit" or "noprepayid".
		Map<String, String> map = new HashMap<String, String>();
		// 获取Vip信息
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// 获取giftcardid
		String giftcardid = request.getParameter("giftcardid");
		// 获取推荐会员及引导员guideid
		String recommendvip = request.getParameter("recommendvip");
		String guideid = request.getParameter("guideid");
		// guideid falls back to "". recommendvip falls back to "0", so that its segment in the
		// notify URL path is never empty; updategiftcard turns "0" back into "".
		if(guideid==null||"null".equals(guideid)||"NULL".equals(guideid)) {
			guideid = "";
		}
		if(recommendvip==null||"".equals(recommendvip)||"null".equals(recommendvip)||"NULL".equals(recommendvip)) {
			recommendvip = "0";
		}
		// 获取礼品卡
		WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(Integer.valueOf(giftcardid));
		// An unknown gift card replies "nogiftcard"; a missing or non-numeric giftcardid throws
		// out of the handler.
		if (wGiftcard == null) {
			map.put("packages", "nogiftcard");
			return JSON.toJSONString(map);
		}
		// 礼品卡面值
		BigDecimal payamount = wGiftcard.getCardvalue();

		//查询是否存在有效礼品卡
	    List<WGiftcardvip> wGiftcardvipslist = iwGiftcardvipService.selectEffectiveCard(Integer.valueOf(giftcardid));
	    // selectEffectiveCard supplies the pool of cards still on offer for this gift card; an
	    // empty pool replies "sellout".
	    if(wGiftcardvipslist==null||wGiftcardvipslist.size()<1) {
	    	//售完
	    	map.put("packages", "sellout");
			return JSON.toJSONString(map);
	    }
	    
	    //判断是否购买限制
	    if(wGiftcard.getLimitnum()!=null&&wGiftcard.getLimitnum()>0) {
	    	// The limit applies only when Limitnum is positive, and counts every card the member
	    	// already holds for this gift card.
	    	int hadbuy = 0;
			WGiftcardvipExample wGiftcardvipExample = new WGiftcardvipExample();
			wGiftcardvipExample.createCriteria().andGiftcardidEqualTo(wGiftcard.getGiftcardid()).andVipidEqualTo(vip.getVipid());
			List<WGiftcardvip> wGiftcardvipsList = iWGiftcardvipService.selectByExample(wGiftcardvipExample);
			if(wGiftcardvipsList!=null&&wGiftcardvipsList.size()>0) {
				hadbuy = wGiftcardvipsList.size();
			}
	    	// Example: a limit of 2 with 2 cards held leaves 0, which is below 1, so the reply is
	    	// "limit".
	    	if(wGiftcard.getLimitnum()-hadbuy<1) {
	    		//超过限制数量
	    		map.put("packages", "limit");
				return JSON.toJSONString(map);
	    	}
	    }
	    
		Random random = new Random();
		// One card is picked uniformly from the pool; nextInt's bound is the pool size, which is
		// at least 1 here.
		int index = random.nextInt(wGiftcardvipslist.size());
		WGiftcardvip wGiftcardvip = wGiftcardvipslist.get(index);
		
		// 生成微信平台所需订单号out_trade_no
		// 时间戳格式，时分秒时间
		Date date = new Date();
		// The order number is the card number, "_" and the HHmmss time. updategiftcard strips
		// everything from the first "_" to find the card again.
		SimpleDateFormat time = new SimpleDateFormat("HHmmss");
		// 拼接礼品卡号和时间
		String out_trade_no=wGiftcardvip.getGiftcardno()+"_"+time.format(date);

		// 获取用户openid
		String openId = (String) request.getSession().getAttribute("openid");
		
		// 微信平台所需参数appId，mch_id，body
		String appId = "";// 微信平台appid
		String mch_id = "";// 微信平台merchantid
		String body = "";// 微信平台界面界面名称
		List<Short> configidList = new ArrayList<Short>();
		configidList.add((short) 6);
		configidList.add((short) 11);
		configidList.add((short) 111);
		WConfigExample example = new WConfigExample();
		example.createCriteria().andConfigidIn(configidList);
		// Config ids 6, 11 and 111 give appId, mch_id and the order body; a missing row leaves
		// that value empty.
		List<WConfig> wConfigslist = iwConfigService.selectByExample(example);
		for (int i = 0; i < wConfigslist.size(); i++) {
			if (wConfigslist.get(i).getConfigid() == (short) 6) {
				appId = wConfigslist.get(i).getItemvalue();
			}
			if (wConfigslist.get(i).getConfigid() == (short) 11) {
				mch_id = wConfigslist.get(i).getItemvalue();
			}
			if (wConfigslist.get(i).getConfigid() == (short) 111) {
				body = wConfigslist.get(i).getItemvalue();
			}
		}

		// 生成随机字符串nonce_str
		String currTime = CommonUtil.getCurrTime();
		String strRandom = CommonUtil.getRandom(4) + "";
		// The nonce is built as in wxpay.
		String nonceStr = currTime.substring(8, currTime.length()) + strRandom;
		// 获取支付金额（将支付金额转换为String类型，并去除小数点）
		BigDecimal total_fee = payamount;
		// The card value is turned into fen and cut down, so 50.00 becomes 5000.
		BigDecimal a = new BigDecimal(100);
		total_fee = total_fee.multiply(a);
		total_fee = total_fee.setScale(0, BigDecimal.ROUND_DOWN);// 去除小数点，相当于Java除法运算时不4舍5入（直接去掉是小数点）

		// 获取ip
		String spbill_create_ip = request.getRemoteAddr();

		// 获取回调页面路由
		String notify_url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ request.getContextPath() + "/WechatNotifyController/"+recommendvip+"/giftcardnotify.html";

		// 获取交易类型，JSAPI公众号支付，NATIVE扫码支付，APP app支付
		String trade_type = "JSAPI";
		// 1.创建MD5签名（用于统一支付接口的使用）
		SortedMap<String, String> sortedMap = new TreeMap<String, String>();
		// notify_url carries recommendvip in its path, and the signed map must hold the same
		// values as the XML below.
		sortedMap.put("appid", appId);
		sortedMap.put("mch_id", mch_id);
		sortedMap.put("nonce_str", nonceStr);
		sortedMap.put("body", body);
		sortedMap.put("out_trade_no", out_trade_no);
		sortedMap.put("total_fee", total_fee.toString());
		sortedMap.put("spbill_create_ip", spbill_create_ip);
		sortedMap.put("notify_url", notify_url);
		sortedMap.put("trade_type", trade_type);
		sortedMap.put("openid", openId);
		String sign = iWechatService.createSign(sortedMap);
		// 2.封装统一支付接口所有数据，并以xml格式发送请求到微信服务器，并取回回调的XML数据，并解析XML数据，提取prepay_id
		String xml = "<xml>" + "<appid>" + appId + "</appid>" + "<mch_id>" + mch_id + "</mch_id>" + "<nonce_str>"
				+ nonceStr + "</nonce_str>" + "<sign><![CDATA[" + sign + "]]></sign>" + "<body><![CDATA[" + body
				+ "]]></body>" + "<out_trade_no>" + out_trade_no + "</out_trade_no>" + "<total_fee>" + total_fee
				+ "</total_fee>" + "<spbill_create_ip>" + spbill_create_ip + "</spbill_create_ip>" + "<notify_url>"
				+ notify_url + "</notify_url>" + "<trade_type>" + trade_type + "</trade_type>" + "<openid>" + openId
				+ "</openid>" + "</xml>";
		String prepay_id = "";
		try {
			// An empty prepay_id or an exception replies "noprepayid" before the card is marked
			// with any prepay details.
			prepay_id = AdvancedUtil.getPrepayID(xml);
			if ("".equals(prepay_id)) {
				map.put("packages", "noprepayid");
				return JSON.toJSONString(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			map.put("packages", "noprepayid");
			return JSON.toJSONString(map);
		}
		// 3.修改创建的MD5签名，添加参数prepay_id和signtype（用于二次签名提供前端页面调用使用）
		String timeStamp = Sha1Util.getTimeStamp();
		// The page-side signature covers the same five JS fields as in wxpay.
		String packages = "prepay_id=" + prepay_id;
		String signType = "MD5";
		SortedMap<String, String> signMap = new TreeMap<String, String>();
		signMap.put("appId", appId);
		signMap.put("timeStamp", timeStamp);
		signMap.put("nonceStr", nonceStr);
		signMap.put("package", packages);
		signMap.put("signType", signType);
		String paySign = iWechatService.createSign(signMap);
		map.put("appId", appId);
		map.put("timeStamp", timeStamp);
		map.put("nonceStr", nonceStr);
		map.put("packages", packages);
		map.put("signType", signType);
		map.put("paySign", paySign);
		// cardcode is the order number, which updategiftcard later receives to query WeChat and to
		// find the card.
		map.put("cardcode", out_trade_no); // 支付中间页要显示
		try {
			//把微信订单号及购买人ID、引导员ID等信息存到礼品卡里面，可用于日后查询及统计
			wGiftcardvip.setPrepayvip(vip.getVipid());
			// The chosen card records the buyer, the guide, the time and the order number. A
			// failed update is only printed, and the payment parameters are still returned.
			wGiftcardvip.setPrepayemployee(guideid);
			wGiftcardvip.setPrepaytime(date);
			wGiftcardvip.setWxpayno(out_trade_no);
			iwGiftcardvipService.updateByPrimaryKeySelective(wGiftcardvip);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return JSON.toJSONString(map);
	}

	@RequestMapping("/updategiftcard")
	@ResponseBody
	public String updategiftcard(HttpServletRequest request) {
		// Confirms a gift card payment and completes the purchase through iwGiftCardService.buy.
		// It replies "weixinpayerro" when the order is not paid, "succ" otherwise, and "" after an
		// exception, which is also logged as a SysLog row.
		String result = "";
		try {
			String cardcode = request.getParameter("cardcode");
			String recommendvip = request.getParameter("recommendvip");
			String transaction_id = "";
			Map<String, String> map = new HashMap<String, String>();
			// 微信支付结果处理
			map = wxorderquery(cardcode);
			// wxorderquery never returns null, so after a failed query the empty map reaches
			// map.get("trade_state"), which is null; the equals call then throws into the catch.
			if (map != null) {
				System.out.print(map.toString());
				System.out.print(map.get("trade_state") + "\r" + map.get("transaction_id"));
				if (!map.get("trade_state").equals("SUCCESS")) {
					return "weixinpayerro";
				}
				// 获取第三方微信平台支付订单号
				transaction_id = map.get("transaction_id");
			}
			String cardno = cardcode;
			// The card number is the text before the first "_": "A100_101530" gives "A100". A code
			// without "_" is used whole.
			if (cardno.indexOf("_") > -1) {
				cardno = cardno.substring(0, cardno.indexOf("_"));
			}
			WGiftcardvip wGiftcardvip = iwGiftcardvipService.selectByPrimaryKey(cardno);
			// Only a card with status 0 is bought; other statuses skip buy and still reply "succ".
			if (wGiftcardvip != null && wGiftcardvip.getStatus().byteValue() == (byte) 0) {
				if("0".equals(recommendvip)) {
					recommendvip = "";
				}
				// buy receives the full order number, not the stripped card number, together with
				// the recommending member, where "0" has become "", and WeChat's transaction id.
				iwGiftCardService.buy(cardcode, recommendvip, transaction_id);
			}
			result = "succ";
		} catch (Exception e) {
			e.printStackTrace();
			// The SysLog row keeps the exception message so that a failed follow-up step can be
			// traced later.
			SysLog sysLog = new SysLog();
			sysLog.setMemo("礼品卡支付完成后续操作失败：" + e.getMessage());
			sysLog.setModelname("");
			sysLog.setTime(new Date());
			sysLogMapper.insertSelective(sysLog);
		}
		return result;

	}

}
