/*
 * Serves the member-facing coupon pages of a WeChat and web mall. It covers claiming free coupons,
 * exchanging points for coupons, receiving a coupon another member gives away, listing owned and
 * discount coupons, and drawing coupon numbers as QR codes or barcodes. Most handlers read the
 * member from the session attribute "vip", load the coupon definition (WTicket) and the member's
 * issued coupons (WVipticket), then pick one active interface row ("VIP", "REGENT" or "Zhx") to
 * decide where balances, points and issued coupons must also be sent. REGENT stored-procedure
 * calls switch MultipleDataSource to "dataSource3" and set "dataSource" again afterwards.
 * ExchangeByPoint issues a coupon locally first, deducts points in the chosen system, and removes
 * that coupon again when the deduction is not confirmed.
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
import com.telmedor.ws.data.dao.DeductsalespointMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.entity.Deductsalespoint;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGoodsExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreExample;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketExample;
import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWTicketDeptService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWTicketgoodsService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.VipService;
import com.telmedor.ws.util.DBUtil;
import com.telmedor.ws.util.MatrixToImageWriter;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping(value = "/vipticket")
public class WVipTicketController {

	@Autowired
	RoleRightService rightservice;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	IWTicketService iWTicketService;
	/**
	 * Runs the stored procedures used here: wx_registerVIPByWeiXin creates a member from WeChat
	 * session data, and fx_VIPTicket_add pushes an issued coupon to REGENT.
	 */
	@Autowired
	DBUtil myBatisUtil;
	@Autowired
	VipService vipService;
	@Autowired
	IViptypeService iViptypeService;
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IBaseService iBaseService;
	@Autowired
	IWTicketgoodsService iwTicketgoodsService;
	@Autowired
	IWTicketDeptService iwTicketDeptService;
	@Autowired
	IDepartmentService iDepartmentService;
	/**
	 * Rows of the interface table with Active = 1 decide which external subsystem each handler
	 * reads from and writes to.
	 */
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	@Autowired
	IRegentService iRegentService;
	/**
	 * Queried for REGENT member points only while the data source key is "dataSource3".
	 */
	@Autowired
	IRegentApiService iRegentApiService;
	/**
	 * Client for the "VIP" subsystem, used for member lookup by phone (getvipbytel) and for point
	 * changes (givepoint).
	 */
	@Autowired
	BaisonApiService baisonApiService;
	@Autowired
	IMyRegentApiService iMyRegentApiService;
	/**
	 * Zhx client used when the interface row's version is anything other than "F100";
	 * iZhxF100ApiService below handles "F100".
	 */
	@Autowired
	IZhxApiService iZhxApiService;
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;

	/**
	 * Claims one free coupon for the session member and answers with a JSON-encoded string. The
	 * values are "success", "out" when the coupon has expired, the per-member limit as a number
	 * when the member already holds that many, "sendout" when the issued count has reached the
	 * printed count, "nologin" when no member can be found, and "fail" when any step inside the
	 * try throws.
	 */
	@RequestMapping(value = "/getTicket")
	@ResponseBody
	public String getTicket(HttpServletRequest request) {
		MultipleDataSource.setDataSourceKey("dataSource3");
		// "dataSource" is the last key set here, so every member and coupon query below runs with
		// the default key.
		MultipleDataSource.setDataSourceKey("dataSource");
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// With no session member, automatic WeChat login is tried only when config kind "61" has
		// "1" as its first row's value and the user agent contains "MicroMessenger"; any other
		// request gets "nologin".
		if (vip == null) {
			WConfigExample wExample = new WConfigExample();
			wExample.createCriteria().andKindEqualTo("61");
			List<WConfig> wList = iwConfigService.selectByExample(wExample);
			if (wList == null || wList.size() <= 0 || !(wList.get(0).getItemvalue().equals("1"))) {
				return JSON.toJSONString("nologin");
			}
			String ua = request.getHeader("user-agent");
			if (ua == null || ua.indexOf("MicroMessenger") <= -1) {
				return JSON.toJSONString("nologin");
			}

			String vipcode = "";
			String wxid = (String) request.getSession().getAttribute("openid");
			String wxname = (String) request.getSession().getAttribute("wxname");
			String wxheadurl = (String) request.getSession().getAttribute("wxheadurl");
			// 首先检查WX_VIPID是否存在，
			if (wxid != null && !wxid.equals("")) {
				VipExample example = new VipExample();
				example.createCriteria().andWxidEqualTo(wxid);
				// Sorting DefaultLoginFlag descending puts the flagged member first, so
				// list.get(0) picks it when one openid is bound to several members.
				example.setOrderByClause("DefaultLoginFlag desc");
				List<Vip> list = vipService.selectByExample(example);
				// 存在根据默认登录账户，或者第一个会员ID登录
				if (list.size() > 0)
					vip = list.get(0);
				else {
					// 不存在则创建微信会员、用微信号、微信昵称
					vipcode = myBatisUtil.wx_registerVIPByWeiXin("", wxid, "", vipcode, "", wxname, wxheadurl, "", 1, 0);
					// 根据vipcode查询vip
					VipExample vipExample = new VipExample();
					// The procedure returns the code of the member it created, and that member is
					// read back by code, taking the first match.
					vipExample.createCriteria().andCodeEqualTo(vipcode);
					list = vipService.selectByExample(vipExample);
					vip = list.get(0);
				}
			} else {
				// Reached when the session holds no openid; registration still runs with the empty
				// or null wxid, and the returned code selects the member.
				vipcode = myBatisUtil.wx_registerVIPByWeiXin("", wxid, "", vipcode, "", wxname, wxheadurl, "", 1, 0);
				// 根据vipcode查询vip
				VipExample vipExample = new VipExample();
				vipExample.createCriteria().andCodeEqualTo(vipcode);
				List<Vip> list = vipService.selectByExample(vipExample);
				vip = list.get(0);
			}
			// setvipsession puts the found or created member into the session, so later handlers
			// can read it from "vip".
			vipService.setvipsession(request, vip);
		}
		String ticketid = request.getParameter("ticketid");
		String result = "success";
		try {
			// ticketid must be a numeric string; a missing or non-numeric value throws here inside
			// the try and the answer becomes "fail".
			WTicket wTicket = iWTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
			Date now = new Date();
			WVipticketExample example = new WVipticketExample();
			example.createCriteria().andVipidEqualTo(vip.getVipid()).andTicketidEqualTo(wTicket.getTicketid());
			List<WVipticket> viptickets = iwVipTicketService.selectByExample(example);
			int ParVIP = wTicket.getParvip();
			int Pringting = wTicket.getPringting();
			int SendOut = wTicket.getSendout();
			// The checks run in a fixed order and the first match wins: expiry, then the
			// per-member limit ParVIP, then stock (Pringting printed against SendOut issued).
			// Example: ParVIP 2 with two existing rows returns "2" even when stock remains.
			if (wTicket.getEndtime().getTime() < now.getTime())
				result = "out";
			else if (viptickets != null && viptickets.size() >= ParVIP)
				result = String.valueOf(ParVIP);
			else if (Pringting <= SendOut)
				result = "sendout";
			else {
				// getVipTicket issues the coupon to the member and returns its number as a string;
				// the REGENT push below sends the same number.
				String ticketno = iwVipTicketService.getVipTicket(wTicket, vip);
				WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
				wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
				List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
				if (interfaceouts.size() > 0) {
					WInterfaceout interfaceout = new WInterfaceout();
					// Keeps the last active row, in list order, whose subsystem is "VIP", "REGENT"
					// or "Zhx"; with rows REGENT then VIP, the VIP row wins. When only other
					// subsystems are active, the empty WInterfaceout stays, and its null subsystem
					// matches no branch below.
					for (int i = 0; i < interfaceouts.size(); i++) {
						if ("VIP".equals(interfaceouts.get(i).getSubsystem()))
							interfaceout = interfaceouts.get(i);
						if ("REGENT".equals(interfaceouts.get(i).getSubsystem()))
							interfaceout = interfaceouts.get(i);
						if ("Zhx".equals(interfaceouts.get(i).getSubsystem()))
							interfaceout = interfaceouts.get(i);
					}
					// Together with the inner check, only a REGENT row that lacks a URL, key or
					// password reaches the stored-procedure push. A REGENT row with all three set,
					// or a VIP or Zhx row, sends nothing further from here.
					if (interfaceout == null || !"REGENT".equals(interfaceout.getSubsystem())
							|| interfaceout.getUrlsup() == null || "".equals(interfaceout.getUrlsup())
							|| interfaceout.getKeysup() == null || "".equals(interfaceout.getKeysup())
							|| interfaceout.getPassword() == null || "".equals(interfaceout.getPassword())) {
						if ("REGENT".equals(interfaceout.getSubsystem())) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// The end date sent to REGENT defaults to the coupon's fixed end time.
							String enddate = sdf.format(wTicket.getEndtime());
							// A non-zero Effectiveday counts the end date from now, or from the
							// begin time when that is still ahead. Example: Effectiveday 7 with
							// the begin time two days ahead gives begin time plus 7 days; with the
							// begin time already past it gives now plus 7 days.
							if (wTicket.getEffectiveday() != 0) {
								Calendar c = Calendar.getInstance();
								if (now.getTime() < wTicket.getBegintime().getTime()) {
									c.setTime(wTicket.getBegintime());
								}
								c.add(Calendar.DATE, wTicket.getEffectiveday());
								enddate = sdf.format(c.getTime());
							}
							String CustLst = "";
							// Useshop 1 sends the literal "全部" in place of a store list; any other
							// value sends the codes of the departments linked to this coupon.
							if (wTicket.getUseshop() == 1) {
								CustLst = "全部";
							} else {
								WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
								wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
								List<WTicketdept> wTicketdeptslist = iwTicketDeptService
										.selectByExample(wTicketdeptExample);
								for (int i = 0; i < wTicketdeptslist.size(); i++) {
									Department department = iDepartmentService
											.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
									if (department != null && department.getCode() != null
											&& !"".equals(department.getCode())) {
										// Each code is appended with a leading comma, and
										// departments that are missing or have no code are
										// skipped.
										CustLst = CustLst + "," + department.getCode();
									}
								}
								if (CustLst != null && !"".equals(CustLst)) {
									// substring(1) drops the leading comma, so ",A01,B02" becomes
									// "A01,B02"; with no codes the list stays "".
									CustLst = CustLst.substring(1, CustLst.length());
								}
							}
							String SendCust = "";
							// Config row 30 holds a department id, and that department's code
							// becomes the sending store; it is "" when the row, its value or the
							// code is absent.
							WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 30);
							if (wConfig != null && wConfig.getItemvalue() != null
									&& !"".equals(wConfig.getItemvalue())) {
								Department department = iDepartmentService
										.selectByPrimaryKey(wConfig.getItemvalue());
								if (department != null && department.getCode() != null
										&& !"".equals(department.getCode())) {
									SendCust = department.getCode();
								}
							}
							// intValue drops any fraction of the face value, so 9.90 is sent as 9.
							// result does not depend on the boolean that sendRegentCoupon returns.
							sendRegentCoupon(vip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()),
									enddate, CustLst, SendCust, "");
						} else if ("Zhx".equals(interfaceout.getSubsystem())) {

						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "fail";

		}

		// The result is JSON-encoded as a bare string, so the client receives the value in quotes.
		return JSON.toJSONString(result);
	}

	/**
	 * Pushes one issued coupon to REGENT through fx_VIPTicket_add on "dataSource3" and reports
	 * whether the call ran without throwing. The key is set back to "dataSource" on both paths so
	 * callers keep querying the default source. ExchangeByPoint uses the returned flag to decide
	 * whether to undo the local issue.
	 */
	public boolean sendRegentCoupon(String vipno, String ticketno, BigDecimal Parvalue, String EndDate, String CustLst,
			String SendCust, String Remark) {
		try {
			MultipleDataSource.setDataSourceKey("dataSource3");
			myBatisUtil.fx_VIPTicket_add(vipno, ticketno, Parvalue, EndDate, CustLst, SendCust, Remark);
			MultipleDataSource.setDataSourceKey("dataSource");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			MultipleDataSource.setDataSourceKey("dataSource");
			return false;
		}

	}

	/**
	 * Renders the coupon overview page with counts only. refreshcoupons runs first, so the
	 * "reference", "used" and "over" lists are read after it has run.
	 */
	@RequestMapping(value = "/mycoupons")
	public ModelAndView mycoupons(HttpServletRequest request) {
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		iwVipTicketService.refreshcoupons(vip);
		List<LinkedHashMap<String, Object>> reList = iwVipTicketService.mycoupons(vip.getVipid(), "reference");
		List<LinkedHashMap<String, Object>> usedList = iwVipTicketService.mycoupons(vip.getVipid(), "used");
		List<LinkedHashMap<String, Object>> overList = iwVipTicketService.mycoupons(vip.getVipid(), "over");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("recounts", reList.size());
		map.put("usedcounts", usedList.size());
		map.put("overcounts", overList.size());
		int discrecounts = 0;
		int discovercounts = 0;
		int discusedcounts = 0;
		try {
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			// Only an active "Zhx" row is used for discount coupons. With none, the empty
			// WInterfaceout has a null version, passes the F100 test, and mydiscTicket is still
			// called with it.
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("Zhx");
			List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			WInterfaceout interfaceout = new WInterfaceout();
			if (interfaceouts.size() > 0) {
				interfaceout = interfaceouts.get(0);
			}
			if (!"F100".equals(interfaceout.getVersion())) {
				// State 0 feeds discrecounts, state 1 (list2) feeds discusedcounts, and state 2
				// (list3) feeds discovercounts; the assignments below are not in list order.
				List<LinkedHashMap<String, Object>> list1 = iwVipTicketService.mydiscTicket(interfaceout,
						vip.getMobilephone(), 0);
				List<LinkedHashMap<String, Object>> list2 = iwVipTicketService.mydiscTicket(interfaceout,
						vip.getMobilephone(), 1);
				List<LinkedHashMap<String, Object>> list3 = iwVipTicketService.mydiscTicket(interfaceout,
						vip.getMobilephone(), 2);
				discrecounts = list1.size();
				discovercounts = list3.size();
				discusedcounts = list2.size();
			}
		} catch (Exception e) {
		}
		// Any failure in the block above is swallowed, so the page shows zero for every discount
		// count instead of an error.
		map.put("discrecounts", discrecounts);
		map.put("discovercounts", discovercounts);
		map.put("discusedcounts", discusedcounts);
		return new ModelAndView("VIP/mycoupons", map);
	}

	/**
	 * Returns the member's coupons of the requested type as JSON with "list" and "counts". counts
	 * is the member's total issued coupons minus the ones in list. Example: 10 issued and 4 of the
	 * type asked for gives counts 6. Any exception, including a missing session member, returns
	 * null.
	 */
	@RequestMapping(value = "/loadingCoupons")
	@ResponseBody
	public String loadingCoupons(HttpServletRequest request) {
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String type = request.getParameter("type");
		try {
			List<LinkedHashMap<String, Object>> list = iwVipTicketService.mycoupons(vip.getVipid(), type);
			WVipticketExample example = new WVipticketExample();
			example.createCriteria().andVipidEqualTo(vip.getVipid());
			List<WVipticket> wViptickets = iwVipTicketService.selectByExample(example);
			int counts = wViptickets.size() - list.size();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("list", list);
			map.put("counts", counts);
			return JSON.toJSONString(map);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns Zhx discount coupons in state tickstate as JSON {list, counts}, after updateVip has
	 * run for the member. For version "F100" nothing is fetched, so list is empty and counts is 0.
	 * tickstate is trimmed and parsed as an integer; a missing or non-numeric value throws and the
	 * handler returns null.
	 */
	@RequestMapping(value = "/loadingDiscTicket")
	@ResponseBody
	public String loadingDiscTicket(HttpServletRequest request) {
		try {
			List<LinkedHashMap<String, Object>> list = new ArrayList<LinkedHashMap<String, Object>>();
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			String tickstate = request.getParameter("tickstate");
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("Zhx");
			List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			WInterfaceout interfaceout = new WInterfaceout();
			if (interfaceouts.size() > 0) {
				interfaceout = interfaceouts.get(0);
			}
			if (!"F100".equals(interfaceout.getVersion())) {
				iZhxApiService.updateVip(interfaceout, vip);
				list = iwVipTicketService.mydiscTicket(interfaceout, vip.getMobilephone(),
						Integer.valueOf(tickstate.trim()));
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("list", list);
			map.put("counts", list.size());
			return JSON.toJSONString(map);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 生成二维码
	 */
	@RequestMapping("/ticketQRCode")
	public void ticketQRCode(HttpServletRequest request, HttpServletResponse response)
			throws WriterException, IOException {
		// Writes the coupon number as a 600 by 600 QR code JPEG straight into the response body;
		// the headers mark it as a download named barcode.jpg and turn off caching. Exceptions are
		// printed and the method returns normally.
		try {
			String ticketno = request.getParameter("ticketno");
			// 生成二维码
			response.addHeader("Content-Disposition", "attachment;filename=barcode.jpg");
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "No-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("image/jpeg");
			int qrWidth = 600;
			int qrHeight = 600;
			Map hints = new HashMap();
			// The hints encode the text as ISO-8859-1 with no quiet margin and the highest QR
			// error correction level, H.
			hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
			hints.put(EncodeHintType.MARGIN, 0);
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

			BitMatrix bitMatrix = multiFormatWriter.encode(ticketno, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
			BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
			ImageIO.write(image, "JPEG", response.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成条形码
	 */
	@RequestMapping("/ticketBarcode")
	public void ticketBarcode(HttpServletRequest request, HttpServletResponse response)
			throws WriterException, IOException {
		// Same response headers as ticketQRCode, but the number is drawn as a CODE_128 barcode 800
		// pixels wide and 150 high.
		try {
			String ticketno = request.getParameter("ticketno");
			response.addHeader("Content-Disposition", "attachment;filename=barcode.jpg");
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "No-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("image/jpeg");
			Map hints = new HashMap();
			hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
			hints.put(EncodeHintType.MARGIN, 0);
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bitMatrix = multiFormatWriter.encode(ticketno, BarcodeFormat.CODE_128, 800, 150, hints);
			BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
			ImageIO.write(image, "JPEG", response.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Page version of getTicket. Result "1" claims the coupon and renders VIP/ticketpage with the
	 * new WVipticket; every other code renders VIP/ticketerror. "2" means stock is used up, "3"
	 * the per-member limit is reached, and "4" the coupon is missing, expired or of type 3.
	 */
	@RequestMapping(value = "/getTicketPage")
	public ModelAndView getTicketPage(HttpServletRequest request) {
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String ticketid = request.getParameter("ticketid");
		// 判断优惠券是否有效
		HashMap<String, Object> map = new HashMap<String, Object>();
		WTicket wTicket = iWTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
		if (wTicket != null) {
			// Viewlogo 1 adds config row 2's value to the model as "logo".
			if (wTicket.getViewlogo() != null && wTicket.getViewlogo().intValue() == 1) {
				WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 2);
				if (wConfig != null)
					map.put("logo", wConfig.getItemvalue());
			}

		}
		String result = "";
		if (wTicket != null) {
			if (wTicket.getTickettype() == 3)
				result = "4";
			else {
				map.put("wTicket", wTicket);
				WVipticketExample example = new WVipticketExample();
				example.createCriteria().andVipidEqualTo(vip.getVipid()).andTicketidEqualTo(Long.valueOf(ticketid));
				int count = iwVipTicketService.countByExample(example);
				Long endTime = wTicket.getEndtime().getTime();
				// The order matches getTicket: expiry, then limit, then stock. Stock needs SendOut
				// strictly below Pringting: 100 printed and 100 issued gives "2".
				if (new Date().getTime() < endTime) {
					if (count < wTicket.getParvip()) {
						if (wTicket.getSendout() < wTicket.getPringting()) {
							// 领取优惠券
							String ticketno = iwVipTicketService.getVipTicket(wTicket, vip);
							// The coupon number is also the WVipticket primary key, which is why
							// the new row is read back by it.
							WVipticket wVipticket = iwVipTicketService.selectByPrimaryKey(Long.valueOf(ticketno));
							map.put("wVipticket", wVipticket);
							result = "1";
							WInterfaceout interfaceout = new WInterfaceout();
							WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
							wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
							List<WInterfaceout> interfaceouts = wInterfaceoutMapper
									.selectByExample(wInterfaceoutExample);
							if (interfaceouts.size() > 0) {
								// Unlike getTicket, this loop looks only at "VIP" and "REGENT"
								// rows, so an active Zhx row leaves the empty object and nothing
								// is pushed.
								for (int i = 0; i < interfaceouts.size(); i++) {
									if ("VIP".equals(interfaceouts.get(i).getSubsystem()))
										interfaceout = interfaceouts.get(i);
									if ("REGENT".equals(interfaceouts.get(i).getSubsystem()))
										interfaceout = interfaceouts.get(i);
								}
							}
							// Same rule as in getTicket: only a REGENT row lacking a URL, key or
							// password pushes the coupon through sendRegentCoupon, with the end
							// date, store list and sending store built the same way.
							if (interfaceout == null || !"REGENT".equals(interfaceout.getSubsystem())
									|| interfaceout.getUrlsup() == null || "".equals(interfaceout.getUrlsup())
									|| interfaceout.getKeysup() == null || "".equals(interfaceout.getKeysup())
									|| interfaceout.getPassword() == null || "".equals(interfaceout.getPassword())) {
								if ("REGENT".equals(interfaceout.getSubsystem())) {
									Date date = new Date();
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String enddate = sdf.format(wTicket.getEndtime());
									if (wTicket.getEffectiveday() != 0) {
										Calendar c = Calendar.getInstance();
										if (date.getTime() < wTicket.getBegintime().getTime()) {
											c.setTime(wTicket.getBegintime());
										}
										c.add(Calendar.DATE, wTicket.getEffectiveday());
										enddate = sdf.format(c.getTime());
									}
									String CustLst = "";
									if (wTicket.getUseshop() == 1) {
										CustLst = "全部";
									} else {
										WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
										wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
										List<WTicketdept> wTicketdeptslist = iwTicketDeptService
												.selectByExample(wTicketdeptExample);
										for (int i = 0; i < wTicketdeptslist.size(); i++) {
											Department department = iDepartmentService
													.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
											if (department != null && department.getCode() != null
													&& !"".equals(department.getCode())) {
												CustLst = CustLst + "," + department.getCode();
											}
										}
										if (CustLst != null && !"".equals(CustLst)) {
											CustLst = CustLst.substring(1, CustLst.length());
										}
									}
									String SendCust = "";
									WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 30);
									if (wConfig != null && wConfig.getItemvalue() != null
											&& !"".equals(wConfig.getItemvalue())) {
										Department department = iDepartmentService
												.selectByPrimaryKey(wConfig.getItemvalue());
										if (department != null && department.getCode() != null
												&& !"".equals(department.getCode())) {
											SendCust = department.getCode();
										}
									}
									sendRegentCoupon(vip.getVipno(), ticketno,
											new BigDecimal(wTicket.getParvalue().intValue()), enddate, CustLst,
											SendCust, "");
								}
							}
						} else {
							result = "2";
						}
					} else {
						result = "3";
					}
				} else {
					result = "4";
				}
			}
		} else {
			result = "4";
		}
		map.put("result", result);
		if (result.equals("1")) {
			return new ModelAndView("VIP/ticketpage", map);
		} else {
			return new ModelAndView("VIP/ticketerror", map);
		}
	}

	/**
	 * Lets a member receive a coupon that another member is giving away: ticketno is the issued
	 * coupon number and vipid is the giver's member id.
	 */
	@RequestMapping(value = "/getGivingTicketPage")
	public ModelAndView getGivingTicketPage(HttpServletRequest request) {
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String ticketno = request.getParameter("ticketno");
		String vipid = request.getParameter("vipid");
		// With no session member, WeChat browsers are sent through WeChat OAuth (snsapi_base), and
		// other browsers go to /mall/login.html with a backurl that returns here with the same
		// ticketno and vipid.
		if (vip == null) {
			String ua = request.getHeader("user-agent");
			System.out.println("ua:" + ua);
			if (ua != null && ua.indexOf("MicroMessenger") > -1) {
				WConfigExample example1 = new WConfigExample();
				example1.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
				// get(0) needs a config row with kind "6" and item "1" to exist; its value is the
				// appid.
				String appid = iwConfigService.selectByExample(example1).get(0).getItemvalue();
				String oauthurl = "/vipticket/getGivingTicketPage.html";
				// state joins ticketno, a comma and vipid, then "givingticketcode" with no
				// separator; for example ticketno 123 and vipid 45 give "123,45givingticketcode".
				String url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri="
						+ URLEncoder.encode(oauthurl)
						+ "&response_type=code&scope=snsapi_base&state=" + ticketno + "," + vipid
						+ "givingticketcode#wechat_redirect";
				return new ModelAndView("redirect:" + url);
			} else {
				// 跳登陆界面
				String backurl = request.getScheme() + "://" + request.getServerName() + ":"
						+ request.getServerPort() + request.getContextPath()
						+ "/vipticket/getGivingTicketPage.html?ticketno=" + ticketno + "&vipid=" + vipid;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("backurl", backurl);
				return new ModelAndView("redirect:/mall/login.html", map);
			}
		}

		// 判断优惠券是否有效
		HashMap<String, Object> map = new HashMap<String, Object>();
		// A missing or non-numeric ticketno throws out of the handler, since nothing here catches
		// it.
		WVipticket wVipticket = iwVipTicketService.selectByPrimaryKey(Long.parseLong(ticketno));
		WTicket wTicket = iWTicketService.selectByPrimaryKey(wVipticket.getTicketid());
		if (wTicket != null) {
			if (wTicket.getViewlogo() != null && wTicket.getViewlogo() == 1) {
				WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 2);
				if (wConfig != null)
					map.put("logo", wConfig.getItemvalue());
			}

		}
		String result = "";
		if (wTicket != null) {
			map.put("wTicket", wTicket);
			// The checks run in order. An expired coupon gives "4". A coupon no longer held by
			// vipid gives "2". The giver opening their own link gives "5" with a message.
			Long endTime = wTicket.getEndtime().getTime();
			// 1、是否过期
			if (new Date().getTime() < endTime) {
				// 2、是否为受赠对象
				if (wVipticket.getVipid().equals(vipid)) {
					// 3、是否为自己转赠的优惠券
					if (vip.getVipid().equals(vipid)) {
						result = "5";
						map.put("message", "自己转赠的优惠劵自己不能领");
					} else {
						WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
						wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("Zhx");
						// With an active Zhx row, the transfer must succeed remotely first.
						// giftGivingVipTicket is called with the receiver's phone; "success" equal
						// to "1" leads to the local update, and anything else returns its
						// "message" with result "5". For version F100 neither path runs and result
						// stays "", which renders the error page.
						List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
						WInterfaceout interfaceout = new WInterfaceout();
						if (interfaceouts.size() > 0) {
							interfaceout = interfaceouts.get(0);
							if (!"F100".equals(interfaceout.getVersion())) {
								JSONObject jSONObject = iZhxApiService.giftGivingVipTicket(interfaceout, ticketno,
										vip.getMobilephone());
								if (jSONObject.getString("success").equals("1")) {
									// Ownership moves in place: vipid and Presentvipid become the
									// receiver, Presentflag becomes 1 and Presentdate becomes now.
									// The selective update writes only the fields that are not
									// null.
									wVipticket.setVipid(vip.getVipid());
									wVipticket.setPresentflag((byte) 1);
									wVipticket.setPresentdate(new Date());
									wVipticket.setPresentvipid(vip.getVipid());
									wVipticket.setTicketno(Long.parseLong(ticketno));
									// 4、增加优惠券为该会员
									iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
									map.put("wVipticket", wVipticket);
									result = "1";
								} else {
									map.put("message", jSONObject.getString("message"));
									result = "5";
								}
							}
						} else {
							// With no active Zhx row the transfer is made only in the local table,
							// with the same field changes.
							wVipticket.setVipid(vip.getVipid());
							wVipticket.setPresentflag((byte) 1);
							wVipticket.setPresentdate(new Date());
							wVipticket.setPresentvipid(vip.getVipid());
							wVipticket.setTicketno(Long.parseLong(ticketno));
							// 4、增加优惠券为该会员
							iwVipTicketService.updateByPrimaryKeySelective(wVipticket);
							map.put("wVipticket", wVipticket);
							result = "1";
						}

					}
				} else {
					result = "2";
				}
			} else {
				result = "4";
			}
		} else {
			result = "4";
		}
		map.put("result", result);
		if (result.equals("1")) {
			return new ModelAndView("VIP/ticketpage", map);
		} else {
			return new ModelAndView("VIP/ticketerror", map);
		}
	}

	/**
	 * Detail page for one owned coupon. isdisc "1" marks an external discount coupon: the page
	 * gets only ticketno and isdisc, with no local lookup. Otherwise the member must hold a coupon
	 * with this number whose status is not 1, and the definition must exist; if not, the member is
	 * sent to mycoupons.do.
	 */
	@RequestMapping(value = "/ticketDtl")
	public ModelAndView ticketDtl(HttpServletRequest request) {
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String ticketid = request.getParameter("ticketid");
		String ticketno = request.getParameter("ticketno");
		HashMap<String, Object> map = new HashMap<String, Object>();
		String isdisc = request.getParameter("isdisc");
		if (isdisc != null && "1".equals(isdisc)) {
			map.put("isdisc", 1);
			map.put("ticketno", ticketno);
			return new ModelAndView("VIP/ticketDtl", map);
		}
		iwVipTicketService.refreshcoupons(vip);
		WTicket wTicket = iWTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
		WVipticketExample example = new WVipticketExample();
		example.createCriteria().andTicketnoEqualTo(Long.valueOf(ticketno)).andVipidEqualTo(vip.getVipid())
				.andStatusNotEqualTo(Byte.valueOf("1"));
		// Both queries use the same criteria, and count > 0 is what lets wViptickets.get(0) be
		// read below.
		int count = iwVipTicketService.countByExample(example);
		List<WVipticket> wViptickets = iwVipTicketService.selectByExample(example);
		if (wTicket != null && count > 0) {
			// Usescene above 1 adds the allowed goods, and Useshop above 1 adds the allowed
			// departments, each as a JSON string in the model.
			if (wTicket.getUsescene() > 1) {
				List<HashMap<String, Object>> goods = iwTicketgoodsService.ticketGoods(ticketid);
				map.put("goods", JSON.toJSONString(goods));
			}
			if (wTicket.getUseshop() > 1) {
				List<HashMap<String, Object>> depts = iwTicketDeptService.ticketDept(ticketid);
				map.put("depts", JSON.toJSONString(depts));
			}
			map.put("ticket", wTicket);
			map.put("ticketno", ticketno);
			map.put("vipname", vip.getVip());
			map.put("vipid", vip.getVipid());
			// Begin and end times stored on the member's coupon, such as an Effectiveday window
			// written by checkCoupon, override the definition's; a null value falls back to the
			// definition.
			map.put("begintime",
					wViptickets.get(0).getBegintime() == null ? wTicket.getBegintime() : wViptickets.get(0).getBegintime());
			map.put("endtime",
					wViptickets.get(0).getEndtime() == null ? wTicket.getEndtime() : wViptickets.get(0).getEndtime());
			return new ModelAndView("VIP/ticketDtl", map);
		}
		return new ModelAndView("redirect:/vipticket/mycoupons.do");
	}

	/**
	 * Returns JSON {list, vip}: the point-exchange coupons on offer now, plus the member read
	 * again from the database and refreshed from the active external subsystem so the page shows
	 * current balance and points.
	 */
	@RequestMapping(value = "/exchangeList")
	@ResponseBody
	public String exchangeList(HttpServletRequest request) throws Exception {
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		// The session copy is replaced by a fresh database read before syncing; a missing session
		// member throws here.
		vip = (Vip) iBaseService.selectByPrimaryKey(vip.getVipid(), VipMapper.class, "selectByPrimaryKey");

		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (interfaceouts.size() > 0) {
			WInterfaceout wInterfaceout = new WInterfaceout();
			for (int i = 0; i < interfaceouts.size(); i++) {
				if ("VIP".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
				if ("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
				if ("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
			}
			// For the VIP subsystem, the first entry of "data" supplies the deposit balance,
			// points and password, which are saved locally and in the session. An empty money
			// value gives zero, and points that are empty, null or the text "null" give zero.
			if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
				// 这里判断如果是VIP系统，
				// 用查询会员信息接口更新会员余额
				JSONObject jsonObject = baisonApiService.getvipbytel(vip.getVipno(), vip.getMobilephone(),
						wInterfaceout);
				if (jsonObject != null) {
					String status = jsonObject.getString("status");
					if ("1".equals(status)) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// 查询会员信息
						JSONObject jb = jsonArray.getJSONObject(0);
						String left_money = jb.getString("money");// 本金余额
						String vip_integral = jb.getString("customer_integral");// 积分
						String baisonpwd = jb.getString("password");
						vip.setVippassword(baisonpwd);
						if (left_money != null && !"".equals(left_money)) {
							vip.setUsabledepositamount(new BigDecimal(left_money));

						} else {
							vip.setUsabledepositamount(BigDecimal.ZERO);
						}
						if (vip_integral == null || "".equals(vip_integral) || "null".equals(vip_integral)) {
							vip.setUsablepoint(BigDecimal.ZERO);
						} else {
							vip.setUsablepoint(new BigDecimal(vip_integral));
						}
						vipService.updateByPrimaryKeySelective(vip);
						request.getSession().setAttribute("vip", vip);
					}
				}
			} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())
					&& wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup())
					&& wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup())
					&& wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
				/*
				 * 获取会员余额、积分接口，字段:WInterfaceout(Urlsup、Keysup、Password)，如果有值，接口返回数据并更新会员系统；为空调用数据库存储过程获取会员数据。
				 */
				JSONObject jsonObject = iMyRegentApiService.getVIPAddValue(wInterfaceout.getUrlsup(),
						wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno());
				// For REGENT with all three credentials, a "flag" of "1" sets the value from
				// "message" (for example "250.5" becomes 250.5), and an empty message sets zero.
				// Any other flag keeps the value read from the database.
				if (jsonObject != null) {
					String flag = jsonObject.getString("flag");
					if ("1".equals(flag)) {
						String message = jsonObject.getString("message");
						if (message != null && !"".equals(message)) {
							vip.setUsabledepositamount(new BigDecimal(message));
						} else {
							vip.setUsabledepositamount(BigDecimal.ZERO);
						}
					}
				}
				JSONObject jObject = iMyRegentApiService.getIntegral(wInterfaceout.getUrlsup(),
						wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno());
				if (jObject != null) {
					String flag = jObject.getString("flag");
					if ("1".equals(flag)) {
						String message = jObject.getString("message");
						if (message != null && !"".equals(message)) {
							vip.setUsablepoint(new BigDecimal(message));
						} else {
							vip.setUsablepoint(BigDecimal.ZERO);
						}
					}
				}
				vipService.updateByPrimaryKeySelective(vip);
				request.getSession().setAttribute("vip", vip);
			} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
				// 通过存储过程获取用户积分
				List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
				try {
					vip = vipService.getRegentVip(vip);
					MultipleDataSource.setDataSourceKey("dataSource3");
					CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
					MultipleDataSource.setDataSourceKey("dataSource");
					iRegentService.CheckRegentCoupon(vip);
				} catch (Exception e) {
					e.printStackTrace();
					MultipleDataSource.setDataSourceKey("dataSource");
				}
				if (CustomerVIPlist != null && CustomerVIPlist.size() > 0) {
					vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
				}
				request.getSession().setAttribute("vip", vip);
			} else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
				// For Zhx the version picks the client; the member object passed to updateVip is
				// then stored in the session.
				if ("F100".equals(wInterfaceout.getVersion())) {
					iZhxF100ApiService.updateVip(wInterfaceout, vip);
				} else {
					iZhxApiService.updateVip(wInterfaceout, vip);
				}
				request.getSession().setAttribute("vip", vip);
			}
		}
		// 查询所有类型为积分兑换且在有效期内的优惠券
		WTicketExample example = new WTicketExample();
		Date date = new Date();
		// Only type 4 coupons whose begin time is before now and whose end time is after now, both
		// strictly, are listed.
		example.createCriteria().andTickettypeEqualTo((byte) 4).andBegintimeLessThan(date)
				.andEndtimeGreaterThan(date);
		List<WTicket> tickets = iBaseService.selectByExample(example, WTicketMapper.class, "selectByExample");
		for (int i = 0; i < tickets.size(); i++) {
			WTicket wTicket = tickets.get(i);
			if (wTicket.getPringting() <= wTicket.getSendout()) {
				// i-- is needed after remove so the element shifted into slot i is checked too.
				// Example: removing index 2 of [a,b,c,d] moves d to index 2, and i goes back to 1
				// and then to 2. Only coupons with more printed than issued stay.
				tickets.remove(i);
				i--;
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("list", tickets);
		map.put("vip", vip);
		return JSON.toJSONString(map);
	}

	/**
	 * Does the same member refresh as exchangeList, then lists gift goods as JSON {wgoods, vip,
	 * wstores}. Goods must be listed (Atlist 1), payable by points (Paybypoint 1) and have an
	 * Integral, sorted by Integral ascending.
	 */
	@RequestMapping(value = "/giftList")
	@ResponseBody
	public String giftList(HttpServletRequest request) throws Exception {
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		vip = (Vip) iBaseService.selectByPrimaryKey(vip.getVipid(), VipMapper.class, "selectByPrimaryKey");

		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (interfaceouts.size() > 0) {
			WInterfaceout wInterfaceout = new WInterfaceout();
			for (int i = 0; i < interfaceouts.size(); i++) {
				if ("VIP".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
				if ("REGENT".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
				if ("Zhx".equals(interfaceouts.get(i).getSubsystem())) {
					wInterfaceout = interfaceouts.get(i);
				}
			}
			if (wInterfaceout != null && "VIP".equals(wInterfaceout.getSubsystem())) {
				// 这里判断如果是VIP系统，
				// 用查询会员信息接口更新会员余额
				JSONObject jsonObject = baisonApiService.getvipbytel(vip.getVipno(), vip.getMobilephone(),
						wInterfaceout);
				if (jsonObject != null) {
					String status = jsonObject.getString("status");
					if ("1".equals(status)) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// 查询会员信息
						JSONObject jb = jsonArray.getJSONObject(0);
						String left_money = jb.getString("money");// 本金余额
						String vip_integral = jb.getString("customer_integral");// 积分
						String baisonpwd = jb.getString("password");
						vip.setVippassword(baisonpwd);
						if (left_money != null && !"".equals(left_money)) {
							vip.setUsabledepositamount(new BigDecimal(left_money));

						} else {
							vip.setUsabledepositamount(BigDecimal.ZERO);
						}
						if (vip_integral == null || "".equals(vip_integral) || "null".equals(vip_integral)) {
							vip.setUsablepoint(BigDecimal.ZERO);
						} else {
							vip.setUsablepoint(new BigDecimal(vip_integral));
						}
						vipService.updateByPrimaryKeySelective(vip);
						request.getSession().setAttribute("vip", vip);
					}
				}
			} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())
					&& wInterfaceout.getUrlsup() != null && !"".equals(wInterfaceout.getUrlsup())
					&& wInterfaceout.getKeysup() != null && !"".equals(wInterfaceout.getKeysup())
					&& wInterfaceout.getPassword() != null && !"".equals(wInterfaceout.getPassword())) {
				/*
				 * 获取会员余额、积分接口，字段:WInterfaceout(Urlsup、Keysup、Password)，如果有值，接口返回数据并更新会员系统；为空调用数据库存储过程获取会员数据。
				 */
				JSONObject jsonObject = iMyRegentApiService.getVIPAddValue(wInterfaceout.getUrlsup(),
						wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno());
				if (jsonObject != null) {
					String flag = jsonObject.getString("flag");
					if ("1".equals(flag)) {
						String message = jsonObject.getString("message");
						if (message != null && !"".equals(message)) {
							vip.setUsabledepositamount(new BigDecimal(message));
						} else {
							vip.setUsabledepositamount(BigDecimal.ZERO);
						}
					}
				}
				JSONObject jObject = iMyRegentApiService.getIntegral(wInterfaceout.getUrlsup(),
						wInterfaceout.getKeysup(), wInterfaceout.getPassword(), vip.getVipno());
				if (jObject != null) {
					String flag = jObject.getString("flag");
					if ("1".equals(flag)) {
						String message = jObject.getString("message");
						if (message != null && !"".equals(message)) {
							vip.setUsablepoint(new BigDecimal(message));
						} else {
							vip.setUsablepoint(BigDecimal.ZERO);
						}
					}
				}
				vipService.updateByPrimaryKeySelective(vip);
				request.getSession().setAttribute("vip", vip);
			} else if (wInterfaceout != null && "REGENT".equals(wInterfaceout.getSubsystem())) {
				// 通过存储过程获取用户积分
				List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
				try {
					vip = vipService.getRegentVip(vip);
					MultipleDataSource.setDataSourceKey("dataSource3");
					CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
					MultipleDataSource.setDataSourceKey("dataSource");
					iRegentService.CheckRegentCoupon(vip);
				} catch (Exception e) {
					e.printStackTrace();
					MultipleDataSource.setDataSourceKey("dataSource");
				}
				if (CustomerVIPlist != null && CustomerVIPlist.size() > 0) {
					vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
				}
				request.getSession().setAttribute("vip", vip);
			} else if (wInterfaceout != null && "Zhx".equals(wInterfaceout.getSubsystem())) {
				if ("F100".equals(wInterfaceout.getVersion())) {
					iZhxF100ApiService.updateVip(wInterfaceout, vip);
				} else {
					iZhxApiService.updateVip(wInterfaceout, vip);
				}
				request.getSession().setAttribute("vip", vip);
			}
		}
		// 查询所有为积分可兑换的礼包
		WGoodsExample example = new WGoodsExample();
		example.createCriteria().andAtlistEqualTo((byte) 1).andIntegralIsNotNull().andPaybypointEqualTo((byte) 1);
		WStoreExample example2 = new WStoreExample();
		example.setOrderByClause("Integral asc");
		example2.setOrderByClause("TotalSell desc");
		// Only store rows with a quantity from 1 to 900000000, sorted by TotalSell descending,
		// count as stock.
		example2.createCriteria().andQuantityBetween(1, 900000000);
		List<WGoods> wGoods = iBaseService.selectByExample(example, WGoodsMapper.class, "selectByExample");
		List<WStore> wStores = iBaseService.selectByExample(example2, WStoreMapper.class, "selectByExample");
		// 获取库存商品
		List<WGoods> wGoods2 = new ArrayList<>();

		// A goods row is kept once as soon as any store row matches its goods id, ignoring case,
		// and the Integral ordering is kept; goods stocked in two stores still appear once.
		for (int i = 0; i < wGoods.size(); i++) {
			WGoods goods = null;
			for (int j = 0; j < wStores.size(); j++) {
				if (wGoods.get(i).getGoodsid().equalsIgnoreCase(wStores.get(j).getGoodsid())) {
					goods = wGoods.get(i);
					break;
				}
			}
			if (goods != null) {
				wGoods2.add(goods);
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("wgoods", wGoods2);
		map.put("vip", vip);
		// wstores carries every stocked row, including rows for goods that are not in wgoods.
		map.put("wstores", wStores);
		return JSON.toJSONString(map);
	}

	/**
	 * Exchanges points for one coupon and returns JSON {result, point, enough}. result uses
	 * getTicket's values plus "noenough". point is the member's points after the deduction when
	 * known, otherwise "0". enough tells whether the remaining points still cover this coupon's
	 * price.
	 */
	@RequestMapping(value = "/ExchangeByPoint")
	@ResponseBody
	public String ExchangeByPoint(HttpServletRequest request) {
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		vip = (Vip) iBaseService.selectByPrimaryKey(vip.getVipid(), VipMapper.class, "selectByPrimaryKey");
		String ticketid = request.getParameter("ticketid");
		String result = "success";
		String point = "0";
		// The definition is loaded outside the try, so a missing or non-numeric ticketid throws
		// out of the handler.
		WTicket wTicket = iWTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
		// change records whether the deduction (or, for REGENT without full credentials, the
		// coupon push) was confirmed; when it stays false after a coupon number was issued, the
		// undo step below runs.
		boolean change = false;
		String ticketno = "";
		WInterfaceout interfaceout = new WInterfaceout();
		try {
			Date now = new Date();
			WVipticketExample example = new WVipticketExample();
			example.createCriteria().andVipidEqualTo(vip.getVipid()).andTicketidEqualTo(wTicket.getTicketid());
			List<WVipticket> viptickets = iwVipTicketService.selectByExample(example);
			int ParVIP = wTicket.getParvip();
			int Pringting = wTicket.getPringting();
			int SendOut = wTicket.getSendout();
			WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
			wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
			List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
			if (interfaceouts.size() > 0) {
				for (int i = 0; i < interfaceouts.size(); i++) {
					if ("VIP".equals(interfaceouts.get(i).getSubsystem()))
						interfaceout = interfaceouts.get(i);
					if ("REGENT".equals(interfaceouts.get(i).getSubsystem()))
						interfaceout = interfaceouts.get(i);
					if ("Zhx".equals(interfaceouts.get(i).getSubsystem()))
						interfaceout = interfaceouts.get(i);
				}
			}
			// Zhx members are refreshed before the point check so usablepoint reflects the remote
			// balance.
			if ("Zhx".equals(interfaceout.getSubsystem())) {
				if ("F100".equals(interfaceout.getVersion())) {
					iZhxF100ApiService.updateVip(interfaceout, vip);
				} else {
					iZhxApiService.updateVip(interfaceout, vip);
				}
			}

			// A null price or null points count as zero. Example: price 100 with 80 points gives
			// compareTo 1 and "noenough"; price 80 with 80 points goes on to the exchange.
			BigDecimal exchangepoint = wTicket.getExchangepoint() == null ? BigDecimal.ZERO : wTicket.getExchangepoint();
			BigDecimal usablepoint = vip.getUsablepoint() == null ? BigDecimal.ZERO : vip.getUsablepoint();
			if (wTicket.getEndtime().getTime() < now.getTime())
				result = "out";
			else if (viptickets != null && viptickets.size() >= ParVIP)
				result = String.valueOf(ParVIP);
			else if (Pringting <= SendOut)
				result = "sendout";
			else if (exchangepoint.compareTo(usablepoint) > 0)
				result = "noenough";
			else {
				ticketno = iwVipTicketService.getVipTicket(wTicket, vip);
				// A blank number becomes null, so the dereference below lands in the catch, and
				// the undo step then skips the row because ticketno is null.
				if ("".equals(ticketno.trim())) {
					ticketno = null;
				}
				// 未取到券号时抛出异常，进入失败处理
				if (ticketno.toString() == null)
					;
				// Any active interface row sends the exchange to an external system. An active row
				// whose subsystem is none of the three matches no branch, leaving change false.
				if (interfaceouts.size() > 0) {
					if ("REGENT".equals(interfaceout.getSubsystem()) && interfaceout.getUrlsup() != null
							&& !"".equals(interfaceout.getUrlsup()) && interfaceout.getKeysup() != null
							&& !"".equals(interfaceout.getKeysup()) && interfaceout.getPassword() != null
							&& !"".equals(interfaceout.getPassword())) {
						if (ticketno != null && !"".equals(ticketno)) {
							// REGENT with credentials deducts by adding the negated price through
							// VIPAddIntegral, then reads the new total from getIntegral's
							// "message" into point. change becomes true whatever either call
							// returns.
							iMyRegentApiService.VIPAddIntegral(interfaceout.getUrlsup(),
									interfaceout.getKeysup(), interfaceout.getPassword(), vip.getVipno(),
									String.valueOf(wTicket.getExchangepoint().multiply(new BigDecimal(-1))),
									"积分换券扣减");
							JSONObject jsonObject = iMyRegentApiService.getIntegral(interfaceout.getUrlsup(),
									interfaceout.getKeysup(), interfaceout.getPassword(), vip.getVipno());
							if (jsonObject != null) {
								String flag = jsonObject.getString("flag");
								if ("1".equals(flag)) {
									point = String.valueOf(jsonObject.get("message"));
								}
							}
						}
						change = true;
					} else if ("REGENT".equals(interfaceout.getSubsystem())) {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String enddate = sdf.format(wTicket.getEndtime());
						if (wTicket.getEffectiveday() != 0) {
							Calendar c = Calendar.getInstance();
							if (now.getTime() < wTicket.getBegintime().getTime()) {
								c.setTime(wTicket.getBegintime());
							}
							c.add(Calendar.DATE, wTicket.getEffectiveday());
							enddate = sdf.format(c.getTime());
						}
						String CustLst = "";
						if (wTicket.getUseshop() == 1) {
							CustLst = "全部";
						} else {
							WTicketdeptExample wTicketdeptExample = new WTicketdeptExample();
							wTicketdeptExample.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
							List<WTicketdept> wTicketdeptslist = iwTicketDeptService
									.selectByExample(wTicketdeptExample);
							for (int i = 0; i < wTicketdeptslist.size(); i++) {
								Department department = iDepartmentService
										.selectByPrimaryKey(wTicketdeptslist.get(i).getDepartmentid());
								if (department != null && department.getCode() != null
										&& !"".equals(department.getCode())) {
									CustLst = CustLst + "," + department.getCode();
								}
							}
							if (CustLst != null && !"".equals(CustLst)) {
								CustLst = CustLst.substring(1, CustLst.length());
							}
						}
						String SendCust = "";
						WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 30);
						if (wConfig != null && wConfig.getItemvalue() != null && !"".equals(wConfig.getItemvalue())) {
							Department department = iDepartmentService.selectByPrimaryKey(wConfig.getItemvalue());
							if (department != null && department.getCode() != null
									&& !"".equals(department.getCode())) {
								SendCust = department.getCode();
							}
						}
						change = sendRegentCoupon(vip.getVipno(), ticketno, new BigDecimal(wTicket.getParvalue().intValue()),
								enddate, CustLst, SendCust, "");
					} else if ("Zhx".equals(interfaceout.getSubsystem())) {
						// Zhx is called with the negated price and the coupon number. F100
						// confirms with the boolean "Success", and the other version with
						// "success" equal to "1". updateVip runs afterwards in both cases, and
						// point is read from vip after it.
						if ("F100".equals(interfaceout.getVersion())) {
							JSONObject jsonObject = iZhxF100ApiService.ChangeVipPoint(interfaceout, vip,
									exchangepoint.multiply(new BigDecimal(-1)), "积分换券扣减", ticketno);
							if (jsonObject != null) {
								boolean success = jsonObject.getBoolean("Success");
								if (success) {
									change = true;
								}
							}
							iZhxF100ApiService.updateVip(interfaceout, vip);
						} else {
							JSONObject jsonObject = iZhxApiService.ChangeVipPoint(interfaceout, vip,
									exchangepoint.multiply(new BigDecimal(-1)), "积分换券扣减", ticketno);
							if (jsonObject != null && !jsonObject.isEmpty()) {
								String success = jsonObject.getString("success");
								if ("1".equals(success)) {
									change = true;
								}
							}
							iZhxApiService.updateVip(interfaceout, vip);
						}
						point = String.valueOf(vip.getUsablepoint());
					} else if ("VIP".equals(interfaceout.getSubsystem())) {
						// The VIP subsystem deducts through givepoint with a negative amount.
						// Status "1" also lowers the local value, for example 250 − 100 = 150.
						JSONObject jsonObject = baisonApiService.givepoint("积分换券扣减", vip.getVipno(), "",
								String.valueOf(exchangepoint.multiply(new BigDecimal(-1))), interfaceout);
						if (jsonObject != null && "1".equals(jsonObject.getString("status"))) {
							vip.setUsablepoint(usablepoint.subtract(exchangepoint));
							change = true;
						}
						point = String.valueOf(vip.getUsablepoint());
					}
				} else {
					// With no active interface, a local deduction record with style 2 is inserted,
					// and the member is read again so point shows whatever the database now holds.
					Deductsalespoint deductsalespoint = new Deductsalespoint();
					deductsalespoint.setVipid(vip.getVipid());
					deductsalespoint.setDeductsalespoint(wTicket.getExchangepoint());
					deductsalespoint.setDeductreason("积分换券扣减");
					deductsalespoint.setDeductdate(new Date());
					deductsalespoint.setStyle((byte) 2);
					iBaseService.insertSelective(deductsalespoint, DeductsalespointMapper.class, "insertSelective");
					vip = (Vip) iBaseService.selectByPrimaryKey(vip.getVipid(), VipMapper.class, "selectByPrimaryKey");
					point = String.valueOf(vip.getUsablepoint());
					change = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "fail";
		}
		// The undo step: when a coupon number was issued but the deduction was not confirmed,
		// SendOut goes down by one, the WVipticket with that number is deleted, and result becomes
		// "fail". Exceptions thrown after issuing also reach here, since the catch only sets
		// result.
		if (!change) {
			if (ticketno != null && !"".equals(ticketno.trim())) {
				wTicket.setSendout(wTicket.getSendout() - 1);
				iWTicketService.updateByPrimaryKeySelective(wTicket);
				iwVipTicketService.deleteByPrimaryKey(Long.valueOf(ticketno));
				result = "fail";
			}
		}
		try {
			// For non-F100 Zhx, checkCoupon then makes sure a local row exists when Zhx reports
			// the coupon; its failures are only printed.
			if (interfaceout  != null && "Zhx".equals(interfaceout.getSubsystem())
					&& !"F100".equals(interfaceout.getVersion())) {
				checkCoupon(interfaceout, ticketno, wTicket, vip);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("result", result);
		map.put("point", point);
		// enough compares the points after the exchange with the price; 150 left against a price
		// of 100 gives true.
		map.put("enough", (vip.getUsablepoint() == null ? BigDecimal.ZERO : vip.getUsablepoint())
				.compareTo(wTicket.getExchangepoint()) >= 0);
		return JSON.toJSONString(map);
	}

	/**
	 * Asks Zhx for the coupon's state. When "success" is "1" and "obj" is non-empty, it inserts a
	 * local WVipticket for this member and number if none exists yet, with status 0 and gettime
	 * now. Any exception, including a null ticketno failing to parse, is printed and swallowed.
	 */
	public void checkCoupon(WInterfaceout wInterfaceout, String ticketno, WTicket wTicket, Vip vip) {
		try {
			JSONObject jsonObject = iZhxApiService.SelVipTicketState(wInterfaceout, ticketno);
			if (jsonObject != null) {
				String success = jsonObject.getString("success");
				if ("1".equals(success)) {
					JSONArray jsonArray = jsonObject.getJSONArray("obj");
					if (jsonArray != null && !jsonArray.isEmpty() && jsonArray.size() > 0) {
						jsonArray.getJSONObject(0);
						WVipticketExample example = new WVipticketExample();
						example.createCriteria().andTicketnoEqualTo(Long.valueOf(ticketno)).andVipidEqualTo(vip.getVipid());
						List<WVipticket> wVipticketsList = iwVipTicketService.selectByExample(example);
						if (wVipticketsList == null || wVipticketsList.size() < 1) {
							WVipticket wVipticket = new WVipticket();
							wVipticket.setVipid(vip.getVipid());
							wVipticket.setTicketno(Long.valueOf(ticketno));
							wVipticket.setTicketid(wTicket.getTicketid());
							Date date = new Date();
							wVipticket.setGettime(date);
							wVipticket.setStatus((byte) 0);
							// The window defaults to the definition's begin and end times.
							wVipticket.setBegintime(wTicket.getBegintime());
							wVipticket.setEndtime(wTicket.getEndtime());
							// With a non-zero Effectiveday, the begin time is the later of now and
							// the definition's begin time, and the end time is that begin time
							// plus Effectiveday days. Example: Effectiveday 30 on a coupon that
							// began last week runs from now to now plus 30 days.
							if (wTicket.getEffectiveday() != 0) {
								Calendar c = Calendar.getInstance();
								if (date.getTime() < wTicket.getBegintime().getTime()) {
									c.setTime(wTicket.getBegintime());
									wVipticket.setBegintime(wTicket.getBegintime());
								} else {
									wVipticket.setBegintime(date);
								}
								c.add(Calendar.DATE, wTicket.getEffectiveday());
								wVipticket.setEndtime(c.getTime());
							}
							iwVipTicketService.insertSelective(wVipticket);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renders the exchange page for one point coupon. It reads the member again, refreshes points
	 * from Zhx when Zhx is the selected subsystem, adds goods and departments as ticketDtl does,
	 * and sets enough to points greater than or equal to the price. The begin and end times shown
	 * are the definition's own.
	 */
	@RequestMapping(value = "/exchangeTicketPage")
	public ModelAndView exchangeTicketPage(HttpServletRequest request) {
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		vip = (Vip) iBaseService.selectByPrimaryKey(vip.getVipid(), VipMapper.class, "selectByPrimaryKey");
		WInterfaceout interfaceout = new WInterfaceout();
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
		List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
		if (interfaceouts.size() > 0) {
			for (int i = 0; i < interfaceouts.size(); i++) {
				if ("VIP".equals(interfaceouts.get(i).getSubsystem()))
					interfaceout = interfaceouts.get(i);
				if ("REGENT".equals(interfaceouts.get(i).getSubsystem()))
					interfaceout = interfaceouts.get(i);
				if ("Zhx".equals(interfaceouts.get(i).getSubsystem()))
					interfaceout = interfaceouts.get(i);
			}
		}
		// Interface selection matches ExchangeByPoint, so this page and the exchange see the same
		// refreshed Zhx points.
		if ("Zhx".equals(interfaceout.getSubsystem())) {
			if ("F100".equals(interfaceout.getVersion())) {
				iZhxF100ApiService.updateVip(interfaceout, vip);
			} else {
				iZhxApiService.updateVip(interfaceout, vip);
			}
		}
		String ticketid = request.getParameter("ticketid");
		WTicket wTicket = iWTicketService.selectByPrimaryKey(Long.valueOf(ticketid));
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (wTicket.getUsescene() > 1) {
			List<HashMap<String, Object>> goods = iwTicketgoodsService.ticketGoods(ticketid);
			map.put("goods", JSON.toJSONString(goods));
		}
		if (wTicket.getUseshop() > 1) {
			List<HashMap<String, Object>> depts = iwTicketDeptService.ticketDept(ticketid);
			map.put("depts", JSON.toJSONString(depts));
		}
		map.put("ticket", wTicket);
		map.put("begintime", wTicket.getBegintime());
		map.put("endtime", wTicket.getEndtime());
		map.put("enough", vip.getUsablepoint().compareTo(wTicket.getExchangepoint()) >= 0);
		return new ModelAndView("VIP/exchangeTicketPage", map);
	}

}
