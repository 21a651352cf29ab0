/*
 * Spring MVC controller under /shopso that serves the back-office screens for editing decorated
 * "micro pages" and their show-set modules (ads, navigation, subtitles, goods categories, coupons,
 * head, bulletin), plus the JSON endpoints that save, reorder, delete, publish and copy them. Page
 * handlers split the request's "parmString" on "|" into a show-set id and a form id, load rows
 * through the services, and pass everything to a view under "shopso/" as one model map. Save
 * handlers read the logged-in WUser from the session attribute "user" and hand the request body
 * and the user's number to a service. They answer with a JsonMessage whose code is "1" on success
 * or "0" with the exception's message. The class keeps no mutable state of its own, only injected
 * services.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Goodssubtype;
import com.telmedor.ws.data.entity.Goodstype;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGoodstype;
import com.telmedor.ws.data.entity.WMicroform;
import com.telmedor.ws.data.entity.WMold;
import com.telmedor.ws.data.entity.WMould;
import com.telmedor.ws.data.entity.WShowsetdtlso;
import com.telmedor.ws.data.entity.WShowsetdtlsoExample;
import com.telmedor.ws.data.entity.WShowsetso;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WTicketExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IGoodsSubTypeService;
import com.telmedor.ws.service.IGoodsTypeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGoodsTypeService;
import com.telmedor.ws.service.IWMicroFormService;
import com.telmedor.ws.service.IWMoldService;
import com.telmedor.ws.service.IWMouldService;
import com.telmedor.ws.service.IWShowsetdtlsoService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.WShowsetsoService;
import com.telmedor.ws.service.impl.WTicketService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.SqlParamFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/shopso")
public class shopsoController {

	/**
	 * Two IWConfigService references are injected: this one is read only by microformhead, and
	 * configService is used everywhere else.
	 */
	@Autowired
	IWConfigService iConfigService;

	/**
	 * Declared as the concrete WShowsetsoService. It owns every show-set read and save used here,
	 * including ticket modules and copying a micro page.
	 */
	@Autowired
	WShowsetsoService showsetService;

	@Autowired
	IWGoodsTypeService goodsTypeService;

	@Autowired
	RoleRightService rightservice;

	@Autowired
	IWMicroFormService microFormService;

	@Autowired
	WTicketService iWTicketService;

	@Autowired
	IWShowsetdtlsoService iwShowSetDtlService;

	@Autowired
	IWMouldService mouldService;

	@Autowired
	IWMoldService moldService;

	@Autowired
	IWConfigService configService;

	@Autowired
	IGoodsTypeService newgoodstypeService;

	@Autowired
	IGoodsSubTypeService goodsSubTypeService;

	// 展示首页
	@RequestMapping("/shophome")
	public ModelAndView showhome(HttpServletRequest request) {
		// parmString is "formid" or "formid|hashead"; it must be present and its first part must
		// parse as an int.
		String[] param = request.getParameter("parmString").split("\\|");
		String formid = param[0];
		String hashead = "0";
		// Falls back to "0" when no second part is given. For example, "12|1" yields hashead "1"
		// unless the show set below has rows.
		if (param.length > 1) {
			hashead = param[1];
		}

		// When the form already has show-set rows, the first row's MouldTye value replaces the
		// hashead flag taken from the URL. So "12|0" with a stored MouldTye of 1 still yields "1".
		List<LinkedHashMap<String, Object>> showset = showsetService.selectshowSetByformid(Integer.valueOf(formid));
		if (showset.size() > 0) {
			hashead = showset.get(0).get("MouldTye").toString();
		}
		String formname = "";
		String formstatus = "0";
		// formname stays "" and formstatus stays "0" when no micro form exists with this id. A
		// found form must have a non-null status, because toString is called on it.
		WMicroform mform = microFormService.selectByPrimaryKey(Integer.valueOf(formid));
		if (mform != null) {
			formname = mform.getFormtitle();
			formstatus = mform.getStatus().toString();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// This view expects a logged-in session. getRoleid is called without a null check, unlike
		// the JSON save endpoints.
		WUser user = (WUser) request.getSession().getAttribute("user");
		// rights and rights1 come from two different right queries for the same role and the same
		// id 105. Both are exposed to the view.
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 105);
		map.put("rights", rights);
		List<String> rights1 = rightservice.selectDtlOperatingID(user.getRoleid(), 105);
		map.put("rights1", rights1);
		map.put("showset", showset);
		map.put("formid", formid);
		map.put("formname", formname);
		map.put("formstatus", formstatus);
		map.put("hashead", hashead);// 判断是否增加头事标志
		return new ModelAndView("shopso/shophome", map);
	}

	// 展示首页类型选择
	@RequestMapping("/shopsettype")
	public ModelAndView shopsettype(HttpServletRequest request) {
		String formid = request.getParameter("parmString");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("formid", formid);
		return new ModelAndView("shopso/shopsettype", map);
	}

	// 商品展示
	@RequestMapping("/shopgoods")
	public ModelAndView shopgoods(HttpServletRequest request) {
		// Module editors receive "showsetid|formid"; the show-set id must fit in a short and both
		// parts are required.
		String[] parm = request.getParameter("parmString").split("\\|");
		String showsetid = parm[0];
		String formid = parm[1];
		List<LinkedHashMap<String, Object>> showset = showsetService.selectGoodsShowById(Short.valueOf(showsetid));
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("showset", showset);
		map.put("formid", formid);
		return new ModelAndView("shopso/shopgoods", map);
	}

	// 广告
	@RequestMapping("/shopad")
	public ModelAndView shopad(HttpServletRequest request) {
		String[] parm = request.getParameter("parmString").split("\\|");
		String showsetid = parm[0];
		String formid = parm[1];
		// Ads load the show-set detail rows, the old and new goods-type lists and this show set's
		// subtypes, so the editor can link an ad to either category tree.
		List<LinkedHashMap<String, Object>> showset = showsetService.selectAdShowGyId(Short.valueOf(showsetid));
		List<WGoodstype> goodstypes = goodsTypeService.selectByExample(null);
		List<Goodstype> goodstypenew = newgoodstypeService.selectByExample(null);
		List<Goodssubtype> goodssubtypes = goodsSubTypeService.selectByshowsetid(Short.valueOf(showsetid));
		// Config item 182 is passed on as "goodstypelevel", or "" when that config row is missing;
		// shopad, advideo, navigation and goodstypenew read it the same way.
		WConfig config = configService.selectByPrimaryKey(Short.valueOf("182"));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodstype", goodstypes);
		map.put("goodstypenew", goodstypenew);
		map.put("goodssubtype", goodssubtypes);
		map.put("showset", showset);
		map.put("ShowSetID", showsetid);
		map.put("formid", formid);
		map.put("goodstypelevel", config == null ? "" : config.getItemvalue());
		return new ModelAndView("shopso/shopad", map);
	}

	// 视频广告
	@RequestMapping("/advideo")
	public ModelAndView advideo(HttpServletRequest request) {
		String[] parm = request.getParameter("parmString").split("\\|");
		String showsetid = parm[0];
		String formid = parm[1];
		List<LinkedHashMap<String, Object>> showset = showsetService.selectAdShowGyId(Short.valueOf(showsetid));
		WConfig config = configService.selectByPrimaryKey(Short.valueOf("182"));
		Map<String, Object> map = new HashMap<String, Object>();

		// The video view gets one map, not a list. It is the first detail row, or a placeholder
		// whose ShowSetDtlId is "0" when the show set has no rows yet.
		if (showset != null && showset.size() > 0)
			map.put("showset", showset.get(0));
		else {
			LinkedHashMap<String, Object> showsetMap = new LinkedHashMap<String, Object>();
			showsetMap.put("ShowSetDtlId", "0");
			map.put("showset", showsetMap);
		}
		map.put("ShowSetID", showsetid);
		map.put("formid", formid);
		map.put("goodstypelevel", config == null ? "" : config.getItemvalue());

		return new ModelAndView("shopso/advideo", map);
	}

	// 导航模块
	@RequestMapping("/navigation")
	public ModelAndView navigation(HttpServletRequest request) {
		String[] parm = request.getParameter("parmString").split("\\|");
		String showsetid = parm[0];
		String formid = parm[1];
		// Loads the same data as shopad and differs only in the view it renders.
		List<LinkedHashMap<String, Object>> showset = showsetService.selectAdShowGyId(Short.valueOf(showsetid));
		List<WGoodstype> goodstypes = goodsTypeService.selectByExample(null);
		List<Goodstype> goodstypenew = newgoodstypeService.selectByExample(null);
		List<Goodssubtype> goodssubtypes = goodsSubTypeService.selectByshowsetid(Short.valueOf(showsetid));
		WConfig config = configService.selectByPrimaryKey(Short.valueOf("182"));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodstype", goodstypes);
		map.put("goodstypenew", goodstypenew);
		map.put("goodssubtype", goodssubtypes);
		map.put("showset", showset);
		map.put("ShowSetID", showsetid);
		map.put("formid", formid);
		map.put("goodstypelevel", config == null ? "" : config.getItemvalue());
		return new ModelAndView("shopso/navigation", map);
	}

	// 副标题
	@RequestMapping("/subtittle")
	public ModelAndView subtittle(HttpServletRequest request) {
		String[] parm = request.getParameter("parmString").split("\\|");
		String showsetid = parm[0];
		String formid = parm[1];
		// The subtitle editor needs only the detail rows and the old goods-type list, which
		// savesubtittle later turns into a generated link.
		List<LinkedHashMap<String, Object>> showset = showsetService.selectAdShowGyId(Short.valueOf(showsetid));
		List<WGoodstype> goodstypes = goodsTypeService.selectByExample(null);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodstype", goodstypes);
		map.put("showset", showset);
		map.put("ShowSetID", showsetid);
		map.put("formid", formid);
		return new ModelAndView("shopso/subtittle", map);
	}

	// 商品类别
	@RequestMapping("/goodstype")
	public ModelAndView goodstype(HttpServletRequest request) {
		String[] parm = request.getParameter("parmString").split("\\|");
		String showsetid = parm[0];
		String formid = parm[1];
		// goodstype passes both the show-set record itself and its category detail rows, because
		// the view needs the header fields as well as the item list.
		WShowsetso showset = showsetService.selectByPrimaryKey(Short.valueOf(showsetid));
		List<LinkedHashMap<String, Object>> showsetdtl = showsetService.selectGoodstypeGyId(Short.valueOf(showsetid));
		List<WGoodstype> goodstypes = goodsTypeService.selectByExample(null);
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("goodstype", goodstypes);

		map.put("showset", showset);
		map.put("showsetdtl", showsetdtl);
		map.put("ShowSetID", showsetid);
		map.put("formid", formid);
		return new ModelAndView("shopso/goodstype", map);
	}

	// 商品类别新加
	@RequestMapping("/goodstypenew")
	public ModelAndView goodstypenew(HttpServletRequest request) {
		String[] parm = request.getParameter("parmString").split("\\|");
		String showsetid = parm[0];
		String formid = parm[1];
		WShowsetso showset = showsetService.selectByPrimaryKey(Short.valueOf(showsetid));
		// Unlike goodstype, this variant reads the new Goodstype tree plus the subtypes bound to
		// this show set and the config 182 level.
		List<LinkedHashMap<String, Object>> showsetdtl = showsetService
				.selectGoodstypenewGyId(Short.valueOf(showsetid));
		List<Goodstype> goodstypes = newgoodstypeService.selectByExample(null);
		List<Goodssubtype> goodssubtypes = goodsSubTypeService.selectByshowsetid(Short.valueOf(showsetid));
		WConfig config = configService.selectByPrimaryKey(Short.valueOf("182"));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("goodstype", goodstypes);
		map.put("goodssubtype", goodssubtypes);
		map.put("showset", showset);
		map.put("showsetdtl", showsetdtl);
		map.put("ShowSetID", showsetid);
		map.put("formid", formid);
		map.put("goodstypelevel", config == null ? "" : config.getItemvalue());
		return new ModelAndView("shopso/goodstypenew", map);
	}

	// showbank 模块
	@RequestMapping("/showbank")
	public ModelAndView showbank(HttpServletRequest request) {
		String[] parm = request.getParameter("parmString").split("\\|");
		String showsetid = parm[0];
		String formid = parm[1];
		// showbank and bulletin need only the show-set record itself, not any detail rows.
		WShowsetso showset = showsetService.selectByPrimaryKey(Short.valueOf(showsetid));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("showset", showset);
		map.put("ShowSetID", showsetid);
		map.put("formid", formid);
		return new ModelAndView("shopso/showbank", map);
	}

	// 公告
	@RequestMapping("/bulletin")
	public ModelAndView bulletin(HttpServletRequest request) {
		String[] parm = request.getParameter("parmString").split("\\|");
		String showsetid = parm[0];
		String formid = parm[1];
		WShowsetso showset = showsetService.selectByPrimaryKey(Short.valueOf(showsetid));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("showset", showset);
		map.put("ShowSetID", showsetid);
		map.put("formid", formid);
		return new ModelAndView("shopso/bulletin", map);
	}

	// 删除展示模块
	@RequestMapping("/delshowset")
	@ResponseBody
	public JsonMessage delshowset(HttpServletRequest request) {
		// Every JSON save/delete handler follows the same shape: a missing session user returns
		// code "0" with a login prompt, service success returns "1", and any exception becomes
		// code "0" carrying the exception message.
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser user = (WUser) request.getSession().getAttribute("user");
			if (user == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
				return jsonMessage;
			}
			String showsetid = request.getParameter("showsetid");
			// The delete counts as successful only when exactly one row is reported deleted; any
			// other count is reported as a failure.
			int i = showsetService.deleteByPrimaryKey(Short.valueOf(showsetid));
			if (i == 1) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("删除成功！");
			} else {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("删除失败！");
			}
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 调整展示顺序
	@RequestMapping("/adjustshowset")
	@ResponseBody
	public JsonMessage adjustshowset(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser user = (WUser) request.getSession().getAttribute("user");
			if (user == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
				return jsonMessage;
			}
			// The raw "showset" parameter string is passed unparsed to adjustShowset, which
			// decides its format and the new order.
			String showsets = request.getParameter("showset");
			showsetService.adjustShowset(showsets);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("调整成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 保存广告
	@RequestMapping("/saveshopad")
	@ResponseBody
	public JsonMessage saveshopad(HttpServletRequest request, @RequestBody List<HashMap<String, Object>> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser user = (WUser) request.getSession().getAttribute("user");
			if (user == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
				return jsonMessage;
			}
			// saveShopAd also receives the request itself, as do saveAdVideo and saveShopHead. The
			// goods-type, bank and bulletin saves receive only the body and the user number.
			showsetService.saveShopAd(request, map, user.getUserno());
			jsonMessage.setCode("1");
			jsonMessage.setMessage("提交成功！");

		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 保存视频广告
	@RequestMapping("/saveadvideo")
	@ResponseBody
	public JsonMessage saveadvideo(HttpServletRequest request, @RequestBody HashMap<String, Object> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser user = (WUser) request.getSession().getAttribute("user");
			if (user == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
				return jsonMessage;
			}
			showsetService.saveAdVideo(request, map, user.getUserno());
			jsonMessage.setCode("1");
			jsonMessage.setMessage("提交成功！");

		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 保存商品类别
	@RequestMapping("/savegoodstype")
	@ResponseBody
	public JsonMessage savegoodstype(HttpServletRequest request, @RequestBody List<HashMap<String, Object>> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser user = (WUser) request.getSession().getAttribute("user");
			if (user == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
				return jsonMessage;
			}
			showsetService.savegoodstype(map, user.getUserno());
			jsonMessage.setCode("1");
			jsonMessage.setMessage("提交成功！");

		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 保存商品类别新加
	@RequestMapping("/savegoodstypenew")
	@ResponseBody
	public JsonMessage savegoodstypenew(HttpServletRequest request, @RequestBody List<HashMap<String, Object>> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser user = (WUser) request.getSession().getAttribute("user");
			if (user == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
				return jsonMessage;
			}
			showsetService.savegoodstypenew(map, user.getUserno());
			jsonMessage.setCode("1");
			jsonMessage.setMessage("提交成功！");

		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 保存 showbank 模块
	@RequestMapping("/savebank")
	@ResponseBody
	public JsonMessage savebank(HttpServletRequest request, @RequestBody HashMap<String, Object> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser user = (WUser) request.getSession().getAttribute("user");
			if (user == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
				return jsonMessage;
			}
			showsetService.savebank(map, user.getUserno());
			jsonMessage.setCode("1");
			jsonMessage.setMessage("提交成功！");

		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 保存公告
	@RequestMapping("/savebulletin")
	@ResponseBody
	public JsonMessage savebulletin(HttpServletRequest request, @RequestBody HashMap<String, Object> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser user = (WUser) request.getSession().getAttribute("user");
			if (user == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
				return jsonMessage;
			}
			showsetService.savebulletin(map, user.getUserno());
			jsonMessage.setCode("1");
			jsonMessage.setMessage("提交成功！");

		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 保存搜索框
	@RequestMapping("/saveshopsearch")
	@ResponseBody
	public JsonMessage saveshopsearch(HttpServletRequest request) {
		String formid = request.getParameter("formid");
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser user = (WUser) request.getSession().getAttribute("user");
			if (user == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
				return jsonMessage;
			}
			// The search box carries no settings from the client; only the form id and the user
			// number are passed on.
			showsetService.saveShopSearch(user.getUserno(), formid);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("提交成功！");

		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 保存商品展示
	@RequestMapping("/saveshopgoods")
	@ResponseBody
	public JsonMessage saveshopgoods(HttpServletRequest request, @RequestBody List<HashMap<String, Object>> map) {
		JsonMessage jsonMessage = new JsonMessage();
		// Here the login check sits outside the try block, so an exception while reading the
		// session is not turned into a code "0" reply.
		WUser user = (WUser) request.getSession().getAttribute("user");
		if (user == null) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("请登录！");
			return jsonMessage;
		}
		try {
			showsetService.saveShopGoods(map, user.getUserno());
			jsonMessage.setCode("1");
			jsonMessage.setMessage("提交成功！");

		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 保存副标题
	@RequestMapping("/savesubtittle")
	@ResponseBody
	public JsonMessage savesubtittle(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			// All parameters are read before the login check; none of them is needed when the user
			// is absent.
			WUser user = (WUser) request.getSession().getAttribute("user");
			String showsetid = request.getParameter("showsetid");
			String tittlename = request.getParameter("tittlename");
			String goodstypeid = request.getParameter("goodstypeid");
			String adurl = request.getParameter("adurl");
			String formid = request.getParameter("formid");

			if (user == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
				return jsonMessage;
			}

			// A non-empty goodstypeid overrides any adurl sent by the client with a generated
			// goods-list link. With an empty or missing goodstypeid, the submitted adurl is kept
			// as is.
			if (goodstypeid != null && (!goodstypeid.equals(""))) {
				// The root is built from the request scheme, the Host header and the context path.
				// With context "/ws" and goodstypeid 7, the result ends in
				// "/ws/mallgoods/7/goodslist.html".
				String rootUrl = request.getScheme() + "://" + request.getHeader("host") + request.getContextPath();
				// Ensures exactly one trailing "/" before "mallgoods/". A root ending in "\" has
				// every backslash in it replaced by "/"; any other root just gets "/" appended.
				if (!rootUrl.endsWith("/")) {
					if (rootUrl.endsWith("\\")) {
						rootUrl = rootUrl.replace("\\", "/");
					} else {
						rootUrl = rootUrl + "/";
					}
				}

				adurl = rootUrl + "mallgoods/" + goodstypeid + "/goodslist.html";
			}

			// The subtitle name is passed through Common.unescape before saving, so the client is
			// expected to send it escaped.
			showsetService.savesubtittle(user.getUserno(), showsetid, goodstypeid, adurl, formid,
					Common.unescape(tittlename));
			jsonMessage.setCode("1");
			jsonMessage.setMessage("提交成功！");

		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	/**
	 * Returns one page of goods for the picker dialogs. It builds a condition string from the
	 * atlist and GoodName parameters and hands it, with the page number and page size, to
	 * showsetService.goodsList.
	 */
	@RequestMapping("/goodsdata")
	@ResponseBody
	public JsonMessage goodsdata(HttpServletRequest request) {

		/* 展示网络已删除的商品 */
		String atlist = request.getParameter("atlist");
		// By default only rows with AtList=1 are listed; atlist "0" clears that filter so every
		// row is eligible.
		String conditions = " a.AtList=1 ";
		if (atlist != null && atlist.equals("0"))
			conditions = "";

		JsonMessage jsonMessage = new JsonMessage();
		// pageno and pagesize are parsed only after the try block. A missing or non-numeric value
		// therefore escapes as an exception instead of a code "0" reply.
		String pagesize = request.getParameter("pagesize");
		String pageno = request.getParameter("pageno");
		try {
			// 商品编号
			String Code = request.getParameter("GoodName");
			// When SqlParamFilter.IsHaveAttack returns false, the reply is code "0" with the
			// message thrown here and no query runs.
			if (!SqlParamFilter.IsHaveAttack(Code))
				throw new Exception("商品编号/名称包含非法字符");
			// A blank search term adds nothing. Otherwise " and " joins it to the AtList filter
			// only when that filter is present.
			if (!Code.trim().equals("")) {
				if (!conditions.equals(""))
					conditions += " and ";
				// The trimmed term matches either Code or GoodName. For atlist absent and term
				// "ab", conditions becomes " a.AtList=1  and  (a.Code like '%ab%' or a.GoodName
				// like '%ab%')".
				conditions += " (a.Code like '%" + Code.trim() + "%' or a.GoodName like '%" + Code.trim() + "%')";
			}
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}

		// The map returned by goodsList is sent unchanged as the data of a code "1" reply.
		HashMap<String, Object> goods = showsetService.goodsList(conditions, Integer.valueOf(pageno),
				Integer.valueOf(pagesize));
		jsonMessage.setCode("1");
		jsonMessage.setData(goods);
		return jsonMessage;
	}

	// 优惠券首页装修
	@RequestMapping("/indexTicketSet")
	public ModelAndView indexTicketSet(HttpServletRequest request) {
		String parmString = request.getParameter("parmString");
		String[] paramList = parmString.split("\\|");
		// The first part of parmString serves both as the mode flag and as the show-set id: "0|5"
		// opens an empty add form for form 5, while "17|5" edits show set 17.
		String type = paramList[0];
		String wshowsetid = paramList[0];
		String formid = paramList[1];
		WTicketExample example = new WTicketExample();
		// Only tickets whose type equals 1 are offered for the coupon module.
		example.createCriteria().andTickettypeEqualTo((byte) 1);
		List<WTicket> allTicket = iWTicketService.selectByExample(example);
		// Config item 131 supplies the default colour for tickets that have none.
		WConfig wConfig = configService.selectByPrimaryKey((short) 131);
		// Tickets with a null or empty colour get config 131's value, or "#DD0000" when that
		// config row or its value is missing or empty. Tickets that already have a colour are left
		// untouched.
		for (int i = 0; i < allTicket.size(); i++) {
			if (allTicket.get(i).getColor() == null || "".equals(allTicket.get(i).getColor())) {
				if (wConfig == null || wConfig.getItemvalue() == null || "".equals(wConfig.getItemvalue())) {
					allTicket.get(i).setColor("#DD0000");
				} else {
					allTicket.get(i).setColor(wConfig.getItemvalue());
				}
			}
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only update mode loads the existing ticket rows and passes the show-set id on; add mode
		// sends just the ticket list, the type and the form id.
		if (type.equals("0")) {
			type = "add";
		} else {
			type = "update";
			List<LinkedHashMap<String, Object>> ticketList = showsetService.indexTicketSet(wshowsetid);
			map.put("ticketList", ticketList);
			map.put("wshowsetid", wshowsetid);
		}
		map.put("allTicket", allTicket);
		map.put("type", type);
		map.put("formid", formid);
		return new ModelAndView("shopso/shopticket", map);
	}

	// 检查进行操作的优惠券是否被首页模块占用？
	@RequestMapping("/checkRepeatTicket")
	@ResponseBody
	public String checkRepeatTicket(@RequestBody List<WTicket> wTickets) {
		// Collects the ids of submitted tickets that at least one show-set detail row references.
		// An empty list means none of them is in use.
		List<Long> list = new ArrayList<Long>();
		try {
			for (WTicket wTicket : wTickets) {
				WShowsetdtlsoExample example = new WShowsetdtlsoExample();
				// Each ticket costs one query. A ticket appears in the result at most once, even
				// if several detail rows reference it.
				example.createCriteria().andTicketidEqualTo(wTicket.getTicketid());
				List<WShowsetdtlso> list2 = iwShowSetDtlService.selectByExample(example);
				if (list2.size() > 0) {
					list.add(wTicket.getTicketid());
				}
			}
			// The reply is a JSON array of ticket ids, not a JsonMessage.
			return JSON.toJSONString(list);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception is printed and answered with the JSON string "error" instead of the
			// array, so callers must handle both shapes.
			return JSON.toJSONString("error");
		}
	}

	// 添加优惠券模块
	@RequestMapping("/indexTicketAdd")
	@ResponseBody
	public String indexTicketAdd(HttpServletRequest request, @RequestBody List<WTicket> wTickets) {
		// Both coupon save endpoints reply with the JSON string "success" or "fail". The exception
		// detail goes only to the stack trace.
		String result = "success";
		String formid = request.getParameter("formid");
		try {
			showsetService.indexTicketAdd(wTickets, formid);
		} catch (Exception e) {
			e.printStackTrace();
			result = "fail";
		}
		return JSON.toJSONString(result);
	}

	// 修改优惠券模块
	@RequestMapping("/indexTicketUpdate")
	@ResponseBody
	public String indexTicketUpdate(@RequestBody List<WTicket> wTickets, HttpServletRequest request) {
		String result = "success";
		// An update addresses an existing module through the wshowsetid query parameter, while the
		// tickets arrive in the body.
		String wshowsetid = request.getParameter("wshowsetid");
		try {
			showsetService.indexTicketUpdate(wTickets, wshowsetid);
		} catch (Exception e) {
			e.printStackTrace();
			result = "fail";
		}
		return JSON.toJSONString(result);
	}

	// 跳转到微页面模块
	@RequestMapping("/microformlist")
	public ModelAndView microformlist(HttpServletRequest request) {
		// Like showhome, this reads the role from the session user without a null check.
		WUser user = (WUser) request.getSession().getAttribute("user");
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 105);
		map.put("rights", rights);
		return new ModelAndView("shopso/microformlist", map);
	}

	// 获取微页面模块的内容
	@RequestMapping("/microformdata")
	@ResponseBody
	public JsonMessage microformdata(HttpServletRequest request) throws Exception {
		String conditions = "";
		String showsetname = request.getParameter("ShowSetName");
		JsonMessage jsonMessage = new JsonMessage();
		String pagesize = request.getParameter("pagesize");
		String pageno = request.getParameter("pageno");

		// When the filter returns false, the exception propagates out of the handler instead of
		// being wrapped in a JsonMessage. A missing ShowSetName likewise fails at the trim below.
		if (!SqlParamFilter.IsHaveAttack(showsetname))
			throw new Exception("标题包含非法字符");
		// A non-blank title adds a FormTitle substring match; otherwise conditions stays "" and
		// every micro page is eligible for the page.
		if (!showsetname.trim().equals("")) {
			conditions += " a.FormTitle like '%" + showsetname.trim() + "%' ";
		}

		// pageno and pagesize must both be numeric, because Integer.valueOf is applied directly to
		// the parameters.
		HashMap<String, Object> formdata = microFormService.mocroformList(conditions, Integer.valueOf(pageno),
				Integer.valueOf(pagesize));

		WUser user = (WUser) request.getSession().getAttribute("user");
		// The role's event rights for id 105 are added to the page map, so the list view receives
		// data and rights in one reply.
		List<LinkedHashMap<String, Object>> rights = rightservice.selectEventByModel(user.getRoleid(), 105);
		formdata.put("rights", rights);
		jsonMessage.setCode("1");
		jsonMessage.setData(formdata);
		return jsonMessage;
	}

	// 获取模块的模版样式
	@RequestMapping("/moulddata")
	@ResponseBody
	public JsonMessage moulddata(HttpServletRequest request) throws Exception {
		List<WMould> moulds = mouldService.selectByExample(null);
		JsonMessage jsonMessage = new JsonMessage();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("moulds", moulds);
		// Config items "2" and "3" are requested together for the template header.
		List<String> configIds = new ArrayList<String>();
		configIds.add("2");
		configIds.add("3");

		// The code relies on the returned order: element 0 feeds "logo" and element 1 feeds
		// "shopname".
		List<WConfig> configs = configService.selectShareConfig(configIds);
		try {
			// If fewer than two configs come back, or either is null, the exception is swallowed.
			// The reply still has code "1" but lacks "shopname" and/or "logo", and "shopname" may
			// already be set when only the logo fails.
			map.put("shopname", configs.get(1).getItemvalue());
			map.put("logo", configs.get(0).getItemvalue());
		} catch (Exception e) {

		}
		jsonMessage.setCode("1");
		jsonMessage.setData(map);
		return jsonMessage;
	}

	// 跳转到微页面展示头事
	@RequestMapping("/microformhead")
	public ModelAndView microformhead(HttpServletRequest request) {
		String[] parm = request.getParameter("parmString").split("\\|");
		String showsetid = parm[0];
		String formid = parm[1];
		List<LinkedHashMap<String, Object>> showset = showsetService.selectAdShowGyId(Short.valueOf(showsetid));
		List<WMold> molds = moldService.selectByExample(null);
		Map<String, Object> map = new HashMap<String, Object>();
		//商城的logo
		WConfig wConfig = iConfigService.selectByPrimaryKey((short) 2);
		// FocusImg is copied from the first detail row only when one exists; otherwise the key is
		// simply absent from the model.
		if (showset.size() > 0)
			map.put("FocusImg", showset.get(0).get("FocusImg"));
		map.put("mold", molds);
		map.put("showset", showset);
		map.put("ShowSetID", showsetid);
		map.put("formid", formid);
		map.put("wConfig", wConfig);
		return new ModelAndView("shopso/microformhead", map);
	}

	// 跳转到微页面设置
	@RequestMapping("/microformset")
	public ModelAndView microformset(HttpServletRequest request) {
		// Every micro form is loaded with no filter or paging and passed to the view under the
		// "showset" key.
		List<WMicroform> microforms = microFormService.selectByExample(null);
		Map<String, Object> map = new HashMap<String, Object>();
		WUser user = (WUser) request.getSession().getAttribute("user");
		// Uses the same two right queries with id 105 as showhome, so both screens see the same
		// rights and rights1 lists.
		List<String> rights = rightservice.selectOperatingID(user.getRoleid(), 105);
		List<String> rights1 = rightservice.selectDtlOperatingID(user.getRoleid(), 105);

		map.put("rights", rights);
		map.put("rights1", rights1);
		map.put("showset", microforms);
		return new ModelAndView("shopso/microformset", map);
	}

	// 保存微页面设置
	@RequestMapping("/savemicroform")
	@ResponseBody
	public JsonMessage savemicroform(HttpServletRequest request, @RequestBody List<HashMap<String, Object>> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser user = (WUser) request.getSession().getAttribute("user");
			if (user == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
				return jsonMessage;
			}
			microFormService.savemicroform(map, user.getUserno());
			jsonMessage.setCode("1");
			jsonMessage.setMessage("提交成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 新增微页面
	@RequestMapping("/addmicroform")
	@ResponseBody
	public JsonMessage addmicroform(HttpServletRequest request, @RequestBody HashMap<String, Object> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser user = (WUser) request.getSession().getAttribute("user");
			if (user == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
				return jsonMessage;
			}
			// The public link prefix ends in "formid=" and is passed to the service together with
			// the body map.
			String url = request.getScheme() + "://" + request.getHeader("host") + request.getContextPath()
					+ "/mall/microPage.do?formid=";
			// 设置微页面的导航样式
			WConfig config = configService.selectByPrimaryKey(Short.valueOf("190"));
			// Config item 190, when present, sets the new page's navigationtype; without it the
			// type defaults to "1". The value is written into the request-body map before saving.
			if (config != null) {
				map.put("navigationtype", config.getItemvalue());
			} else {
				map.put("navigationtype", "1");
			}
			// This savemicroform overload takes the map, the URL prefix and the user number, and
			// returns the new form's id, which is sent back as the reply data.
			Integer formid = microFormService.savemicroform(map, url, user.getUserno());
			jsonMessage.setCode("1");
			jsonMessage.setData(formid);
			jsonMessage.setMessage("提交成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 删除微页面
	@RequestMapping("/deleteFrom")
	@ResponseBody
	public JsonMessage deleteFrom(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String formid = request.getParameter("formid");
			WUser user = (WUser) request.getSession().getAttribute("user");
			if (user == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
				return jsonMessage;
			}
			// The service result decides the reply: 1 means deleted, -1 means the page is
			// published and was kept, and any other value is a generic failure.
			int i = microFormService.deleteFrom(Integer.valueOf(formid));
			if (i == 1) {
				jsonMessage.setCode("1");
				jsonMessage.setMessage("删除成功。");
			} else if (i == -1) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("已发布，不能删除。");
			} else {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("删除失败！");
			}

		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 获取微页面是否发布的状态。
	@RequestMapping("/getfromstatus")
	@ResponseBody
	public JsonMessage getfromstatus(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String formid = request.getParameter("formid");
			WMicroform form = microFormService.selectByPrimaryKey(Integer.valueOf(formid));
			// Code and data are "1" only for an existing form whose status is exactly 1. A missing
			// form or any other status gives "0" with an empty message, and a null status raises
			// an exception that becomes code "0" with its message.
			if (form == null || form.getStatus().intValue() != 1) {
				jsonMessage.setCode("0");
				jsonMessage.setData("0");
				jsonMessage.setMessage("");
			} else {
				jsonMessage.setCode("1");
				jsonMessage.setData("1");
				jsonMessage.setMessage("已经发布的微页面。");
			}

		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 设置页面发布与取消发布
	@RequestMapping("/setmicrofromon")
	@ResponseBody
	public JsonMessage setmicrofromon(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String formid = request.getParameter("formid");
			String off = request.getParameter("off");
			// Only off equal to "1" unpublishes. A missing or different value publishes, and both
			// branches end with code "1".
			if (off != null && off.equals("1")) {
				microFormService.setMicroFromOff(Integer.valueOf(formid));
				jsonMessage.setMessage("取消发布成功！");
			} else {
				microFormService.setMicroFromOn(Integer.valueOf(formid));
				jsonMessage.setMessage("发布成功！");
			}

			jsonMessage.setCode("1");

		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 设置为首页
	@RequestMapping("/setasfirstpage")
	@ResponseBody
	public JsonMessage setasfirstpage(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String formid = request.getParameter("formid");
			microFormService.setAsFirstPage(Integer.valueOf(formid));
			jsonMessage.setCode("1");
			jsonMessage.setMessage("设为首页成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 复制微页面
	@RequestMapping("/copyform")
	@ResponseBody
	public JsonMessage copyform(HttpServletRequest request) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			String formid = request.getParameter("formid");
			// Copying goes through the show-set service rather than the micro-form service, since
			// the form's show-set modules are handled there.
			showsetService.copyMicroform(Integer.valueOf(formid));
			jsonMessage.setCode("1");
			jsonMessage.setMessage("复制成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

	// 保存shophead
	@RequestMapping("/saveshophead")
	@ResponseBody
	public JsonMessage saveshophead(HttpServletRequest request, @RequestBody List<HashMap<String, Object>> map) {
		JsonMessage jsonMessage = new JsonMessage();
		try {
			WUser user = (WUser) request.getSession().getAttribute("user");
			if (user == null) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
				return jsonMessage;
			}
			// The head save follows the same login and error wrapping as the other list-bodied
			// saves. Its body is a list of maps, like saveshopad.
			showsetService.saveShopHead(request, map, user.getUserno());
			jsonMessage.setCode("1");
			jsonMessage.setMessage("提交成功！");

		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}
		return jsonMessage;
	}

}
