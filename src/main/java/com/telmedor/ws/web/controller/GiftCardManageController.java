/*
 * Serves the back-office gift card pages: listing and editing card types, listing and exporting
 * the card numbers of one type, importing sold physical cards from a spreadsheet, and monthly
 * guide rewards. JSON endpoints wrap results with data, which always sets code 1, or with message,
 * which carries a code and text. savegiftcard and inputCards turn any exception into code 0 with
 * its message. List endpoints need pageno and pagesize to be present and numeric.
 */
package com.telmedor.ws.web.controller;

import com.telmedor.ws.data.entity.Giftcardetd;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWGiftCardService;
import com.telmedor.ws.service.IWGiftcardticketService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.util.impl.ExcelGiftCard;
import com.telmedor.ws.util.impl.ExcelGiftCardGuidGain;
import com.telmedor.ws.util.impl.XmlgiftcardlistFile;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 *	Class Name: GiftCardManageController
 *	Description: 礼品卡后台（308）：礼品卡、卡号、导入售出的实物卡、导购奖励
 */
@Controller
@RequestMapping("/giftcardmanage")
public class GiftCardManageController {

	@Autowired
	IWGiftCardService iwGiftCardService;
	@Autowired
	IWGiftcardticketService iwGiftcardticketService;
	@Autowired
	IWTicketService iwTicketService;
	@Autowired
	IViptypeService iViptypeService;
	@Autowired
	RoleRightService rightservice;

	private JsonMessage data(Object data) {
		JsonMessage json = new JsonMessage();
		json.setCode("1");
		json.setData(data);
		return json;
	}

	private JsonMessage message(String code, String message) {
		JsonMessage json = new JsonMessage();
		json.setCode(code);
		json.setMessage(message);
		return json;
	}

	private int pageno(HttpServletRequest request) {
		// Integer.valueOf throws NumberFormatException when the value is missing or not numeric,
		// and that fails the request.
		return Integer.valueOf(request.getParameter("pageno"));
	}

	private int pagesize(HttpServletRequest request) {
		return Integer.valueOf(request.getParameter("pagesize"));
	}

	private String encode(HttpServletRequest request) {
		String userAgent = request.getHeader("USER-AGENT");
		// Any user agent containing Mozilla, which most browsers send, gets ISO8859-1. Other
		// agents and a missing header get UTF-8. The result is handed to the export writers
		// together with the file name.
		return userAgent != null && userAgent.indexOf("Mozilla") >= 0 ? "ISO8859-1" : "UTF-8";
	}

	/** 卡号查询条件：礼品卡、状态、卡号 */
	private String conditions(HttpServletRequest request) {
		// giftcardid is required, and it and status are both parsed as integers before being
		// placed into the condition text, so a non-numeric value throws.
		String conditions = " a.GiftCardID = " + Integer.valueOf(request.getParameter("giftcardid"));
		String status = request.getParameter("status");
		if (status != null && !"".equals(status)) {
			conditions += " and a.Status = " + Integer.valueOf(status);
		}
		String giftcardno = request.getParameter("giftcardno");
		if (giftcardno != null && !"".equals(giftcardno)) {
			// The card number is a substring match, and single quotes are doubled, so ab'c becomes
			// like '%ab''c%'.
			conditions += " and a.GiftCardNo like '%" + giftcardno.replace("'", "''") + "%'";
		}
		return conditions;
	}

	@RequestMapping("/giftcard")
	public ModelAndView giftcard(HttpServletRequest request) {
		WUser user = (WUser) request.getSession().getAttribute("user");
		Map<String, Object> map = new HashMap<>();
		// The session must hold a user. The operation IDs that the user's role may use for ID 308
		// are passed to the view.
		map.put("rights", rightservice.selectOperatingID(user.getRoleid(), 308));
		return new ModelAndView("giftcardmanage/giftcard", map);
	}

	/** status: 0 未过期，1 已过期，空为全部 */
	@RequestMapping("/giftcardlist")
	@ResponseBody
	public JsonMessage giftcardlist(HttpServletRequest request) {
		return data(iwGiftCardService.giftcardlist(request.getParameter("status"), pageno(request), pagesize(request)));
	}

	@RequestMapping("/giftcardedit")
	public ModelAndView giftcardedit(HttpServletRequest request) {
		String id = request.getParameter("parmString");
		Map<String, Object> map = new HashMap<>();
		// Without parmString the form opens empty for a new card. The card and its tickets are
		// both loaded by the same ID.
		if (id != null && !"".equals(id)) {
			map.put("wGiftcard", iwGiftCardService.selectByPrimaryKey(Integer.valueOf(id)));
			map.put("cardtickets", iwGiftcardticketService.getCardTicketList(Integer.valueOf(id)));
		}
		// The ticket and member type dropdowns are loaded in both cases.
		map.put("tickets", iwTicketService.dropdownticket());
		map.put("viptypes", iViptypeService.selectviptype());
		return new ModelAndView("giftcardmanage/giftcardedit", map);
	}

	/** {wgiftcard, giftcardtickets}，新卡 giftcardid 为 0，按发行数量生成卡号与激活密码 */
	@RequestMapping("/savegiftcard")
	@ResponseBody
	public JsonMessage savegiftcard(HttpServletRequest request, @RequestBody Giftcardetd giftcard) {
		WUser user = (WUser) request.getSession().getAttribute("user");
		try {
			iwGiftCardService.savegiftcard(giftcard, user.getUserno());
			JsonMessage json = message("1", "提交成功。");
			// Returns the ID that the card object holds after the service has saved it.
			json.setData(giftcard.getWgiftcard().getGiftcardid());
			return json;
		} catch (Exception e) {
			// Any exception, including a missing session user, is reported as code 0 with its
			// message, which may be null.
			return message("0", e.getMessage());
		}
	}

	@RequestMapping("/delGiftCard")
	@ResponseBody
	public JsonMessage delGiftCard(HttpServletRequest request) {
		// The service builds the JsonMessage itself, and the ID string is passed on unparsed.
		return iwGiftCardService.delGiftCard(request.getParameter("giftcardid"));
	}

	/** 一种礼品卡的卡号页：managementController 的 giftcardviplist 在后台框架中打开它 */
	@RequestMapping("/giftcardvip")
	public ModelAndView giftcardvip(HttpServletRequest request) {
		Map<String, Object> map = new HashMap<>();
		map.put("giftcardid", request.getParameter("parmString"));
		return new ModelAndView("giftcardmanage/giftcardvip", map);
	}

	@RequestMapping("/giftcardviplist")
	@ResponseBody
	public JsonMessage giftcardviplist(HttpServletRequest request) {
		// Uses the same filter as both exports, so the list and the downloads cover the same
		// cards.
		return data(iwGiftCardService.giftcardviplist(conditions(request), pageno(request), pagesize(request)));
	}

	/** 导出卡号、密码与第一张卡的购买二维码 */
	@RequestMapping("/outputgiftcard")
	public void outputgiftcard(HttpServletRequest request, HttpServletResponse response) {
		// The link ends at giftcardid= so the writer can append an ID. The host and port come from
		// this request.
		String sharelink = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ request.getContextPath() + "/giftcard/card.html?giftcardid=";
		new ExcelGiftCard().downloadFile(response, sharelink, encode(request), iwGiftCardService.outputgiftcard(conditions(request)), "礼品卡.xls");
	}

	/** 导出礼品卡列表（XML 表格） */
	@RequestMapping("/outputgiftcardlist")
	public void outputgiftcardlist(HttpServletRequest request, HttpServletResponse response) {
		XmlgiftcardlistFile xml = new XmlgiftcardlistFile();
		// Runs the same query as outputgiftcard but renders the result as an XML spreadsheet.
		xml.downloadFile(response, encode(request), xml.viplistXml(iwGiftCardService.outputgiftcard(conditions(request))), "礼品卡列表.xls");
	}

	/** 导入售出的实物卡：excelfile 为文件框名称，表单 Sheet1，列“卡号” */
	@RequestMapping("/inputCards")
	@ResponseBody
	public JsonMessage inputCards(HttpServletRequest request) {
		WUser user = (WUser) request.getSession().getAttribute("user");
		try {
			String msg = iwGiftCardService.inputCards(request, request.getParameter("excelfile"), user);
			// The service reports problems as a message string, and an empty string means success.
			return msg.equals("") ? message("1", "导入成功。") : message("0", msg);
		} catch (Exception e) {
			return message("0", e.getMessage());
		}
	}

	@RequestMapping("/guidgain")
	public ModelAndView guidgain(HttpServletRequest request) {
		return new ModelAndView("giftcardmanage/guidgain");
	}

	/** month: yyyy-MM；带上未发放奖励的卡数 */
	@RequestMapping("/guidgainlist")
	@ResponseBody
	public JsonMessage guidgainlist(HttpServletRequest request) {
		String month = request.getParameter("month");
		HashMap<String, Object> map = iwGiftCardService.guidgainlist(month, pageno(request), pagesize(request));
		// nohandout is added to the page data as the number of cards in the month still without a
		// paid reward.
		map.put("nohandout", iwGiftCardService.guidgainCount(month));
		return data(map);
	}

	/** 当月导购奖励标为已发放，返回发放的卡数 */
	@RequestMapping("/guidgainchk")
	@ResponseBody
	public JsonMessage guidgainchk(HttpServletRequest request) {
		String month = request.getParameter("month");
		// The count is taken before guidgainchk marks the month, so the returned number is how
		// many were pending at the moment of marking.
		Integer count = iwGiftCardService.guidgainCount(month);
		iwGiftCardService.guidgainchk(month);
		JsonMessage json = message("1", "发放成功。");
		json.setData(count);
		return json;
	}

	@RequestMapping("/outputguidgain")
	public void outputguidgain(HttpServletRequest request, HttpServletResponse response) {
		// month is passed to the export query as given, without the yyyy-MM check.
		new ExcelGiftCardGuidGain().downloadFile(response, encode(request), iwGiftCardService.outputguidgain(request.getParameter("month")));
	}
}
