/*
 * Back-office endpoints for five promotion kinds, all following one pattern: a list page carrying
 * the role's rights for its menu node, a paged JSON list, an edit page, and save, delete and stop
 * calls handed to the promotion services. Small helpers read the session user, paging numbers and
 * optional text parameters, wrap results in a JsonMessage with code "1", and parse times through
 * one shared formatter. A seckill good is saved as one detail row plus one store row per colour
 * and size. Spend-and-save and referral saves take a JSON body bound to PromotionExt; the other
 * kinds read form parameters.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.PromotionExt;
import com.telmedor.ws.data.entity.WPayments;
import com.telmedor.ws.data.entity.WPaymentsExample;
import com.telmedor.ws.data.entity.WPaymentsdept;
import com.telmedor.ws.data.entity.WPaymentsdeptKey;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WPromotionsdtl;
import com.telmedor.ws.data.entity.WPromotionsstore;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWPaymentsDeptService;
import com.telmedor.ws.service.IWPaymentsService;
import com.telmedor.ws.service.IWPromotionsDtlService;
import com.telmedor.ws.service.IWPromotionsService;
import com.telmedor.ws.service.IWPromotionsStoreService;
import com.telmedor.ws.service.IWPromotionsTickService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.impl.RoleRightService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 *	Class Name: PromotionsController
 *	Description: 促销活动后台（秒杀 302、大转盘抽奖 303、满减优惠 305、红包 306、推荐有礼 307）
 */
@Controller
@RequestMapping("/promotions")
public class PromotionsController {

	@Autowired
	IWPromotionsService iwPromotionsService;
	@Autowired
	IWPromotionsDtlService iwPromotionsDtlService;
	@Autowired
	IWPromotionsStoreService iwPromotionsStoreService;
	@Autowired
	IWPromotionsTickService iwPromotionsTickService;
	@Autowired
	IWPaymentsDeptService iwPaymentsDeptService;
	@Autowired
	IWPaymentsService iwPaymentsService;
	@Autowired
	IWTicketService iwTicketService;
	@Autowired
	RoleRightService rightservice;
	@Autowired
	ProcedureDao procedureDao;

	/**
	 * A single formatter is shared by every request; SimpleDateFormat keeps state while parsing,
	 * which is why date() locks on it.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** 列表页：带上菜单节点下的操作权限 */
	private ModelAndView page(HttpServletRequest request, String view, int operatingid) {
		// The page requires a logged-in session user; the rights are looked up by that user's role
		// and the menu node id passed in, such as 302 for seckill.
		WUser user = (WUser) request.getSession().getAttribute("user");
		Map<String, Object> map = new HashMap<>();
		map.put("rights", rightservice.selectOperatingID(user.getRoleid(), operatingid));
		return new ModelAndView(view, map);
	}

	/** 编辑页：parmString 为活动ID，空时新增 */
	private Map<String, Object> edit(HttpServletRequest request) {
		String id = request.getParameter("parmString");
		Map<String, Object> map = new HashMap<>();
		// Both null and an empty id mean a new activity: no wPromotions is put in the model, and
		// the edit handlers below test for that key before loading goods, prizes or tickets.
		if (id != null && !"".equals(id)) {
			map.put("wPromotions", iwPromotionsService.selectByPrimaryKey(Integer.valueOf(id)));
		}
		// A null id becomes "", so the view always receives a string.
		map.put("promotionsid", id == null ? "" : id);
		return map;
	}

	private JsonMessage data(Object data) {
		// Code "1" is the success code these endpoints use; inputGoods is the only handler here
		// that also returns "0".
		JsonMessage json = new JsonMessage();
		json.setCode("1");
		json.setData(data);
		return json;
	}

	private int pageno(HttpServletRequest request) {
		// pageno and pagesize are required; a missing or non-numeric value makes Integer.valueOf
		// throw.
		return Integer.valueOf(request.getParameter("pageno"));
	}

	private int pagesize(HttpServletRequest request) {
		return Integer.valueOf(request.getParameter("pagesize"));
	}

	private String param(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		// Missing optional text becomes an empty string, so the save services never get null for
		// these fields.
		return value == null ? "" : value;
	}

	private static String literal(String value) {
		// Each single quote is doubled so the value can sit inside a quoted SQL literal; for
		// example, O'Neil becomes O''Neil.
		return value.replace("'", "''");
	}

	private Date date(HttpServletRequest request, String name) throws Exception {
		synchronized (FORMAT) {
			// The pattern is yyyy-MM-dd HH:mm:ss; a value in any other layout, or a missing
			// parameter, makes parsing throw and the save fails.
			return FORMAT.parse(request.getParameter(name));
		}
	}

	/** 商城访问地址，活动链接以它开头 */
	private String baseurl(HttpServletRequest request) {
		return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/";
	}

	// ---------------- 秒杀 ----------------

	@RequestMapping("/seckill")
	public ModelAndView seckill(HttpServletRequest request) {
		return page(request, "promotions/seckill", 302);
	}

	@RequestMapping("/seckilllist")
	@ResponseBody
	public JsonMessage seckilllist(HttpServletRequest request) {
		// status defaults to "", while paging is required.
		return data(iwPromotionsService.seckilllist(param(request, "status"), pageno(request), pagesize(request)));
	}

	@RequestMapping("/seckilledit")
	public ModelAndView seckilledit(HttpServletRequest request) {
		Map<String, Object> map = edit(request);
		if (map.get("wPromotions") != null) {
			// Goods are loaded only for an existing activity; parmString is parsed again here
			// because edit() stores it only as text.
			map.put("goods", iwPromotionsDtlService.seckillgoods(Integer.valueOf(request.getParameter("parmString"))));
		}
		return new ModelAndView("promotions/seckilledit", map);
	}

	@RequestMapping("/saveseckill")
	@ResponseBody
	public Map<String, String> saveseckill(HttpServletRequest request) throws Exception {
		WUser user = (WUser) request.getSession().getAttribute("user");
		// Both times must parse, and the creator name comes from the session user rather than the
		// form.
		return iwPromotionsService.saveseckill(param(request, "promotionsid"), param(request, "photourl"), date(request, "begintime"),
				date(request, "endtime"), param(request, "promotions"), param(request, "stopflag"), param(request, "finishurl"),
				user.getUsername(), param(request, "shareimage"), param(request, "sharetitle"), param(request, "sharesummary"));
	}

	@RequestMapping("/delseckill")
	@ResponseBody
	public String delseckill(HttpServletRequest request) {
		// This reply is the service result serialised with fastjson, not a JsonMessage.
		return JSON.toJSONString(iwPromotionsService.delseckill(Integer.valueOf(request.getParameter("promotionsid"))));
	}

	@RequestMapping("/stopseckill")
	@ResponseBody
	public JsonMessage stopseckill(HttpServletRequest request) {
		return iwPromotionsService.stopseckill(Integer.valueOf(request.getParameter("promotionsid")), request.getParameter("stopflag"));
	}

	/** 可参加活动的商品：活动期间没有参加其他活动的 */
	@RequestMapping("/goodsList")
	@ResponseBody
	public JsonMessage goodsList(HttpServletRequest request) {
		String goods = literal(param(request, "goods"));
		// Without a search term no condition is passed; otherwise the escaped term is matched
		// anywhere in the goods code or name, inside one parenthesised OR clause.
		String conditions = goods.equals("") ? "" : " (a.Code like '%" + goods + "%' or a.GoodName like '%" + goods + "%') ";
		return data(iwPromotionsService.goodsList(conditions, pageno(request), pagesize(request),
				request.getParameter("begintime"), request.getParameter("endtime")));
	}

	/** 商品的颜色尺码与库存 */
	@RequestMapping("/loadgoodsinfo")
	@ResponseBody
	public JsonMessage loadgoodsinfo(HttpServletRequest request) {
		return data(iwPromotionsDtlService.loadgoodsinfo(request.getParameter("goodsid")));
	}

	/** 秒杀商品的价格与各颜色尺码的秒杀库存 */
	@RequestMapping("/seckillgoodsinfo")
	@ResponseBody
	public JsonMessage seckillgoodsinfo(HttpServletRequest request) {
		Integer promotionsid = Integer.valueOf(request.getParameter("promotionsid"));
		String goodsid = request.getParameter("goodsid");
		Map<String, Object> map = new HashMap<>();
		map.put("goods", iwPromotionsDtlService.seckillgoodsinfo(promotionsid, goodsid));
		// Goods data and the per-colour/size stock come from two services and are returned
		// together in one map.
		map.put("stores", iwPromotionsStoreService.seckillstore(promotionsid, goodsid));
		return data(map);
	}

	/** stores: [{colorid, sizeid, promotqty}]，价格与每人限购数同秒杀商品 */
	private List<WPromotionsstore> stores(HttpServletRequest request) {
		// The stores parameter must be a JSON array, and an empty array gives an empty list.
		List<WPromotionsstore> stores = JSON.parseArray(request.getParameter("stores"), WPromotionsstore.class);
		for (WPromotionsstore s : stores) {
			// Every row gets the same activity id, goods id and price from the request, so the
			// JSON rows do not need to repeat them.
			s.setPromotionsid(Integer.valueOf(request.getParameter("promotionsid")));
			s.setGoodsid(request.getParameter("goodsid"));
			s.setPromotprice(new BigDecimal(request.getParameter("promotprice")));
		}
		return stores;
	}

	@RequestMapping("/savegoods")
	@ResponseBody
	public JsonMessage savegoods(HttpServletRequest request) {
		WPromotionsdtl dtl = new WPromotionsdtl();
		dtl.setPromotionsid(Integer.valueOf(request.getParameter("promotionsid")));
		dtl.setGoodsid(request.getParameter("goodsid"));
		dtl.setPromotprice(new BigDecimal(request.getParameter("promotprice")));
		dtl.setNumofperson(Short.valueOf(request.getParameter("numofperson")));
		// The detail row and its store rows are passed together, so the service receives the goods
		// and its per-size stock in one call.
		iwPromotionsDtlService.savegoods(dtl, stores(request));
		return data(null);
	}

	@RequestMapping("/updategoods")
	@ResponseBody
	public JsonMessage updategoods(HttpServletRequest request) {
		// Price and per-person limit go through as raw strings, while the store rows already carry
		// the parsed price set by stores().
		iwPromotionsStoreService.updategoods(request.getParameter("promotprice"), request.getParameter("numofperson"), stores(request));
		return data(null);
	}

	@RequestMapping("/deletestore")
	@ResponseBody
	public JsonMessage deletestore(HttpServletRequest request) {
		// One store row is identified by activity, goods, colour and size together.
		iwPromotionsStoreService.deleteStore(request.getParameter("promotionsid"), request.getParameter("goodsid"),
				request.getParameter("colorid"), request.getParameter("sizeid"));
		return data(null);
	}

	@RequestMapping("/delseckillgoods")
	@ResponseBody
	public JsonMessage delseckillgoods(HttpServletRequest request) {
		iwPromotionsDtlService.delseckillgoods(request.getParameter("promotionsid"), request.getParameter("goodsid"));
		return data(null);
	}

	/** showset: "商品ID:序号 商品ID:序号" */
	@RequestMapping("/adjustShowset")
	@ResponseBody
	public JsonMessage adjustShowset(HttpServletRequest request) throws Exception {
		// A missing showset is passed as an empty string.
		iwPromotionsDtlService.adjustShowset(request.getParameter("promotionsid"), param(request, "showset"));
		return data(null);
	}

	// ---------------- 大转盘抽奖 ----------------

	@RequestMapping("/rotary")
	public ModelAndView rotary(HttpServletRequest request) {
		return page(request, "promotions/rotary", 303);
	}

	@RequestMapping("/rotarylist")
	@ResponseBody
	public JsonMessage rotarylist(HttpServletRequest request) {
		return data(iwPromotionsService.rotarylist(param(request, "status"), pageno(request), pagesize(request)));
	}

	@RequestMapping("/rotaryedit")
	public ModelAndView rotaryedit(HttpServletRequest request) {
		Map<String, Object> map = edit(request);
		if (map.get("wPromotions") != null) {
			// Prizes are loaded only when the activity already exists.
			map.put("luckys", iwPromotionsService.rotarydetail(Integer.valueOf(request.getParameter("parmString"))));
		}
		map.put("tickets", iwTicketService.dropdownticket());
		// The link keeps the literal token PROMOTIONSID in place of an id; this method does not
		// fill it in.
		map.put("promotionsurl", baseurl(request) + "marketing/PROMOTIONSID/rotary.html");
		return new ModelAndView("promotions/rotaryedit", map);
	}

	/** rotaryJson: 奖项 [{luckyid, luckytype, ticketid, luckynum, goodsid, background, foreground, luckyname, winrate, lucktotal}] */
	@RequestMapping("/saverotary")
	@ResponseBody
	public String saverotary(HttpServletRequest request) throws Exception {
		WUser user = (WUser) request.getSession().getAttribute("user");
		// All text fields default to "", including the prize JSON, while begintime and endtime are
		// required.
		return JSON.toJSONString(iwPromotionsService.saverotary(param(request, "promotionsid"), param(request, "photourl"),
				date(request, "begintime"), date(request, "endtime"), param(request, "promotions"), param(request, "lucky"),
				param(request, "leadnum"), param(request, "promotionsurl"), user.getUsername(), param(request, "rotaryJson"),
				param(request, "shareimage"), param(request, "sharetitle"), param(request, "sharesummary"), param(request, "deduction")));
	}

	@RequestMapping("/delrotary")
	@ResponseBody
	public String delrotary(HttpServletRequest request) {
		// Like delseckill, this returns a fastjson string rather than a JsonMessage.
		return JSON.toJSONString(iwPromotionsService.delrotary(Integer.valueOf(request.getParameter("promotionsid"))));
	}

	@RequestMapping("/stoprotary")
	@ResponseBody
	public JsonMessage stoprotary(HttpServletRequest request) {
		return iwPromotionsService.stoprotary(Integer.valueOf(request.getParameter("promotionsid")), request.getParameter("stopflag"));
	}

	// ---------------- 满减优惠 ----------------

	@RequestMapping("/payment")
	public ModelAndView payment(HttpServletRequest request) {
		return page(request, "promotions/payment", 305);
	}

	@RequestMapping("/promotionsdata")
	@ResponseBody
	public JsonMessage promotionsdata(HttpServletRequest request) {
		// The fixed "3" is passed as the third argument together with the optional status filter.
		return data(iwPromotionsService.promotionsdata(pageno(request), pagesize(request), "3", param(request, "status")));
	}

	@RequestMapping("/paymentedit")
	public ModelAndView paymentedit(HttpServletRequest request) {
		Map<String, Object> map = edit(request);
		if (map.get("wPromotions") != null) {
			WPaymentsExample example = new WPaymentsExample();
			// Payment tiers are selected by the activity id from parmString; the tier list and
			// goods are loaded only for an existing activity.
			example.createCriteria().andPromotionsidEqualTo(Integer.valueOf(request.getParameter("parmString")));
			map.put("payments", iwPaymentsService.selectByExample(example));
			map.put("goods", iwPromotionsDtlService.getPromotiongoods(request.getParameter("parmString")));
		}
		// The ticket dropdown is loaded for new and existing activities alike.
		map.put("tickets", iwTicketService.dropdownticket());
		return new ModelAndView("promotions/paymentedit", map);
	}

	/** 活动、满减档次与商品：{wPromotions, wPayments, wPromotionsdtl}，新活动 promotionsid 为 0 */
	@RequestMapping("/savepayment")
	@ResponseBody
	public JsonMessage savepayment(HttpServletRequest request, @RequestBody PromotionExt promotionExt) {
		WUser user = (WUser) request.getSession().getAttribute("user");
		// The request body is bound to PromotionExt; the user's number, id and name are passed for
		// the service to record.
		return iwPromotionsService.savepayment(promotionExt, user.getUserno(), user.getUserid(), user.getUsername());
	}

	@RequestMapping("/delpayment")
	@ResponseBody
	public JsonMessage delpayment(HttpServletRequest request) {
		WUser user = (WUser) request.getSession().getAttribute("user");
		// The session user's number, id and name are passed with the delete, as in savepayment.
		return iwPromotionsService.delpayment(Integer.valueOf(request.getParameter("promotionsid")), user.getUserno(), user.getUserid(), user.getUsername());
	}

	/** 活动商品（分页） */
	@RequestMapping("/promotiongoods")
	@ResponseBody
	public JsonMessage promotiongoods(HttpServletRequest request) {
		// promotionsid is passed to the service as the raw string.
		return data(iwPromotionsDtlService.getPromotiongoodsList(pageno(request), pagesize(request), request.getParameter("promotionsid")));
	}

	/** 给已保存的活动加商品，并写入商品的活动ID */
	@RequestMapping("/savepromgoods")
	@ResponseBody
	public JsonMessage savepromgoods(@RequestBody List<WPromotionsdtl> promotionsdtl) {
		iwPromotionsDtlService.savepromgoods(promotionsdtl);
		return data(null);
	}

	@RequestMapping("/updategoodsPromID")
	@ResponseBody
	public JsonMessage updategoodsPromID(HttpServletRequest request) {
		// The goods list returned by the service is wrapped as the data of a success message.
		return data(iwPromotionsDtlService.updategoodsPromID(Integer.valueOf(request.getParameter("promotionsid")), request.getParameter("goodsid")));
	}

	/** 导入活动商品：excelfile 为文件框名称，表单“商品信息”，列 商品编号、供应商编号、供应商名称 */
	@RequestMapping("/inputGoods")
	@ResponseBody
	public JsonMessage inputGoods(HttpServletRequest request) {
		JsonMessage json = new JsonMessage();
		try {
			// An empty message from the service means the import worked; any other text is shown
			// as the failure reason.
			String msg = iwPromotionsService.inputGoods(request);
			json.setCode(msg.equals("") ? "1" : "0");
			json.setMessage(msg.equals("") ? "导入成功。" : msg);
		} catch (Exception e) {
			json.setCode("0");
			json.setMessage(e.getMessage());
		}
		return json;
	}

	/** 门店（按编号或名称） */
	@RequestMapping("/shopsList")
	@ResponseBody
	public JsonMessage shopsList(HttpServletRequest request) {
		String shop = literal(param(request, "shop"));
		// Works like goodsList, but matches the shop code or department name.
		String conditions = shop.equals("") ? "" : " (a.Code like '%" + shop + "%' or a.Department like '%" + shop + "%') ";
		return data(iwPromotionsService.shopsList(conditions, pageno(request), pagesize(request)));
	}

	/** 满减活动适用的门店 */
	@RequestMapping("/paymentshops")
	@ResponseBody
	public JsonMessage paymentshops(HttpServletRequest request) {
		return data(iwPaymentsDeptService.wPaymentsshopslist(request.getParameter("promotionsid"), pageno(request), pagesize(request)));
	}

	/** 满减活动不是全部门店适用时，加入一个适用门店 */
	@RequestMapping("/savepaymentshop")
	@ResponseBody
	public JsonMessage savepaymentshop(HttpServletRequest request) {
		WPaymentsdept dept = new WPaymentsdept();
		dept.setPromotionsid(Integer.valueOf(request.getParameter("promotionsid")));
		dept.setDepartmentid(request.getParameter("departmentid"));
		// The creation time is set here rather than taken from the form; the data returned is the
		// service's insert result.
		dept.setCreated(new Date());
		return data(iwPaymentsDeptService.insertSelective(dept));
	}

	@RequestMapping("/delpaymentshop")
	@ResponseBody
	public JsonMessage delpaymentshop(HttpServletRequest request) {
		WPaymentsdeptKey key = new WPaymentsdeptKey();
		key.setPromotionsid(Integer.valueOf(request.getParameter("promotionsid")));
		key.setDepartmentid(request.getParameter("departmentid"));
		// A row is removed by its composite key of activity id and department id.
		return data(iwPaymentsDeptService.deleteByPrimaryKey(key));
	}

	// ---------------- 红包 ----------------

	@RequestMapping("/redenvelope")
	public ModelAndView redenvelope(HttpServletRequest request) {
		return page(request, "promotions/redenvelope", 306);
	}

	@RequestMapping("/redenvelopelist")
	@ResponseBody
	public JsonMessage redenvelopelist(HttpServletRequest request) {
		// Same shape as the seckill and rotary lists: optional status, required paging.
		return data(iwPromotionsService.redenvelopelist(param(request, "status"), pageno(request), pagesize(request)));
	}

	/** 新红包在打开时取得活动ID，券行带着它保存 */
	@RequestMapping("/redenvelopeedit")
	public ModelAndView redenvelopeedit(HttpServletRequest request) {
		Map<String, Object> map = edit(request);
		if (map.get("wPromotions") != null) {
			// type is passed to the view and later posted back to saveredenvelope, where it
			// decides between the modified and created fields.
			map.put("type", "edit");
			map.put("redtickets", iwPromotionsTickService.redenvelopetickets2(Integer.valueOf(request.getParameter("parmString"))));
		} else {
			map.put("type", "add");
			// A new red envelope gets its id here, before anything is saved, so ticket rows edited
			// on the page can already carry that id.
			map.put("promotionsid", Integer.valueOf(procedureDao.generateTableID("W_Promotions", "PromotionsID")));
		}
		map.put("tickets", iwTicketService.dropdownticket());
		return new ModelAndView("promotions/redenvelopeedit", map);
	}

	/** type: add/edit；ticketJson: [{promotionsid, ticketid, winrate}] */
	@RequestMapping("/saveredenvelope")
	@ResponseBody
	public JsonMessage saveredenvelope(HttpServletRequest request) throws Exception {
		WUser user = (WUser) request.getSession().getAttribute("user");
		WPromotions promotions = new WPromotions();
		// promotionsid and stopflag are required and numeric; for a new record the id is the one
		// produced when the edit page was opened.
		promotions.setPromotionsid(Integer.valueOf(request.getParameter("promotionsid")));
		promotions.setPromotions(param(request, "promotions"));
		promotions.setBegintime(date(request, "begintime"));
		promotions.setEndtime(date(request, "endtime"));
		promotions.setStopflag(Byte.valueOf(request.getParameter("stopflag")));
		promotions.setPhotourl(param(request, "photourl"));
		promotions.setSharetitle(param(request, "sharetitle"));
		promotions.setSharesummary(param(request, "sharesummary"));
		promotions.setShareimage(param(request, "shareimage"));
		// Only the exact value "edit" counts as an update; any other type, including a missing
		// one, fills the created fields.
		if ("edit".equals(request.getParameter("type"))) {
			promotions.setModified(new Date());
			promotions.setModifier(user.getUserno());
		} else {
			promotions.setCreated(new Date());
			promotions.setCreater(user.getUserno());
		}
		iwPromotionsService.savepromotions(request.getParameter("type"), promotions, request.getParameter("ticketJson"));
		// The id that was posted is returned.
		return data(promotions.getPromotionsid());
	}

	@RequestMapping("/delredenvelope")
	@ResponseBody
	public JsonMessage delredenvelope(HttpServletRequest request) {
		iwPromotionsService.delredenvelope(Integer.valueOf(request.getParameter("promotionsid")));
		return data(null);
	}

	/** 所有红包的券 */
	@RequestMapping("/redenvelopetickets")
	@ResponseBody
	public JsonMessage redenvelopetickets() {
		// No parameters are read; every red-envelope ticket is returned.
		return data(iwPromotionsTickService.redenvelopetickets());
	}

	// ---------------- 推荐有礼 ----------------

	@RequestMapping("/recomgift")
	public ModelAndView recomgift(HttpServletRequest request) {
		return page(request, "promotions/recomgift", 307);
	}

	@RequestMapping("/recomgiftdata")
	@ResponseBody
	public JsonMessage recomgiftdata(HttpServletRequest request) {
		// Unlike the other lists, this one takes no status filter.
		return data(iwPromotionsService.recomgiftdata(pageno(request), pagesize(request)));
	}

	@RequestMapping("/recomgiftedit")
	public ModelAndView recomgiftedit(HttpServletRequest request) {
		Map<String, Object> map = edit(request);
		if (map.get("wPromotions") != null) {
			// Goods are loaded only for an existing activity.
			map.put("goods", iwPromotionsDtlService.getPromotiongoods(request.getParameter("parmString")));
		}
		return new ModelAndView("promotions/recomgiftedit", map);
	}

	/** {wPromotions, wPromotionsdtl}，文字项按 escape 编码提交；新活动 promotionsid 为 0 */
	@RequestMapping("/saverecomgift")
	@ResponseBody
	public JsonMessage saverecomgift(HttpServletRequest request, @RequestBody PromotionExt promotionExt) {
		WUser user = (WUser) request.getSession().getAttribute("user");
		// The mall base URL is passed along so the service has the address that activity links
		// start with.
		return iwPromotionsService.saverecomgift(promotionExt, baseurl(request), user.getUserno());
	}
}
