/*
 * Serves the flash-sale pages under /mallseckill and decides for each request whether a promotion
 * has not started, is running or is over. seckill is the entry point: it builds the link to
 * seckillpage and sends WeChat visitors who have no session "vip" through OAuth first. seckillpage
 * renders a promotion's item list, and goodsdetail renders one goods item inside a promotion. Both
 * compare the promotion's begin and end timestamps with the current time to set a type
 * ("notstart", "start", "end") and a remaining time in milliseconds, and both may redirect away
 * when the stock is gone or the promotion is over. checktime answers with a JSON string and may
 * mark the caller's orders. The only state the handlers share is the session attribute "vip" and
 * the injected services.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.EshoporderExample;
import com.telmedor.ws.data.entity.Goods;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipfavoritesExample;
import com.telmedor.ws.data.entity.WCartExample;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGoodsimg;
import com.telmedor.ws.data.entity.WGoodsimgExample;
import com.telmedor.ws.data.entity.WGoodslaudExample;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WPromotionsExample;
import com.telmedor.ws.data.entity.WPromotionsdtl;
import com.telmedor.ws.data.entity.WPromotionsdtlKey;
import com.telmedor.ws.data.entity.WPromotionsstore;
import com.telmedor.ws.data.entity.WPromotionsstoreExample;
import com.telmedor.ws.service.IColorService;
import com.telmedor.ws.service.IDataService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IGoodsService;
import com.telmedor.ws.service.ISizeService;
import com.telmedor.ws.service.IVIPConsigneeService;
import com.telmedor.ws.service.IVIPFavoritesService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWCartService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGoodsImgService;
import com.telmedor.ws.service.IWGoodsLaudService;
import com.telmedor.ws.service.IWGoodsPvService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.IWPromotionsDtlService;
import com.telmedor.ws.service.IWPromotionsService;
import com.telmedor.ws.service.IWPromotionsStoreService;
import com.telmedor.ws.service.IWShipmentService;
import com.telmedor.ws.service.IWSupportingService;
import com.telmedor.ws.service.IWUVService;
import com.telmedor.ws.service.IWVipTicketService;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@RequestMapping("/mallseckill")
@Controller
public class SeckillController {
	/**
	 * Spring injects the service beans used by the handlers below; the controller keeps no other
	 * fields, so each request works only on its own locals.
	 */
	@Autowired
	IWPromotionsService iwPromotionsService;
	@Autowired
	IWPromotionsDtlService iwPromotionsDtlService;
	@Autowired
	IWGoodsImgService iwGoodsImgService;
	@Autowired
	IWSupportingService iwSupportingService;
	@Autowired
	IWConfigService iwConfigService;
	@Autowired
	IVIPFavoritesService ivipFavoritesService;
	@Autowired
	IWCartService iwCartService;
	@Autowired
	IWGoodsService iwGoodsService;
	@Autowired
	IWPromotionsStoreService iwPromotionsStoreService;
	@Autowired
	IVIPConsigneeService ivipConsigneeService;
	@Autowired
	IColorService iColorService;
	@Autowired
	ISizeService iSizeService;
	@Autowired
	IVipSevice iVipSevice;
	@Autowired
	IViptypeService iViptypeService;
	@Autowired
	IDepartmentService iDepartmentService;
	@Autowired
	IEmployeeService iEmployeeService;
	@Autowired
	IWVipTicketService iwVipTicketService;
	@Autowired
	IEshoporderService iEshoporderService;
	@Autowired
	IWGoodsPvService iwGoodsPvService;
	@Autowired
	IWGoodsLaudService iwGoodsLaudService;
	@Autowired
	IWShipmentService iwShipmentService;
	@Autowired
	IWUVService iwuvService;
	@Autowired
	IDataService iDataService;
	@Autowired
	IGoodsService iGoodsService;
	
	/**
	 * Renders the promotion list. When the promotion is running but its total promotional stock is
	 * used up, or when it has ended, it redirects to the promotion's finish URL if one is set.
	 */
	@RequestMapping(value = "/seckillpage")
	public  ModelAndView seckillpage(HttpServletRequest request) {
		String promotioniid = request.getParameter("promotionid");
		//非数字的ID默认使用促销1
		try {
			// A missing parameter lands in the catch too, because Integer.valueOf(null) throws
			// NumberFormatException, so promotion 1 is also used when no id is sent.
			Integer.valueOf(promotioniid);
		} catch (Exception e) {
			promotioniid = "1";
		}
		WPromotions wPromotions = iwPromotionsService.selectByPrimaryKey(Integer.valueOf(promotioniid));
		// The list is fetched before the time checks, so the query runs even when the handler then
		// redirects.
		List<LinkedHashMap<String, Object>> list = iwPromotionsDtlService.seckills(promotioniid);
		Long BeginTime = wPromotions.getBegintime().getTime();
		Long EndTime = wPromotions.getEndtime().getTime();
		Long now = new Date().getTime();
		String type = "";
		long time = 0L;
		// Example: begin 10:00:00 and now 09:58:00 gives type "notstart" and time 120000 ms until
		// the start.
		if(BeginTime > now){
			type = "notstart";
			time = BeginTime - now;
		}else{
			// Both comparisons are strict, so a request at exactly the begin or end millisecond is
			// classed as "end".
			if(BeginTime < now && EndTime >now){
				type = "start";
				time = EndTime - now;
				WPromotionsstoreExample wPromotionsstoreExample = new WPromotionsstoreExample();
				wPromotionsstoreExample.createCriteria().andPromotionsidEqualTo(Integer.valueOf(promotioniid));
				List<WPromotionsstore> wPromotionsstores = iwPromotionsStoreService.selectByExample(wPromotionsstoreExample);
				// Sums promotqty over every store row of the whole promotion. A sum of zero or
				// less counts as sold out, but the redirect happens only when a finish URL is
				// configured; otherwise the list is still shown with type "start".
				int count = 0;
				for (WPromotionsstore wPromotionsstore : wPromotionsstores) {
					count += wPromotionsstore.getPromotqty();
				}
				if(count <= 0 && wPromotions.getFinishurl() != null && !wPromotions.getFinishurl().equals(""))
					return new ModelAndView("redirect:" +wPromotions.getFinishurl());
			}else{
				type = "end";
				// An ended promotion without a finish URL still renders the page, with type "end"
				// and time 0.
				if(wPromotions.getFinishurl() != null && !wPromotions.getFinishurl().equals(""))
					return new ModelAndView("redirect:" +wPromotions.getFinishurl());
			}
		}
		// The view seckill/seckilllist reads these keys. promotionsid is the checked string, so it
		// is "1" when the fallback was used.
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("wPromotions", wPromotions);
		map.put("list", list);
		map.put("type", type);
		map.put("time", time);
		map.put("promotionsid", promotioniid);
		return new ModelAndView("seckill/seckilllist",map);
	}
	
	/**
	 * Redirects to the promotion page at the configured default address. It needs at least one
	 * config row of kind "69", because get(0) throws on an empty result.
	 */
	@RequestMapping(value = "/seckill")
	public void seckill(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String promotionsid = request.getParameter("promotionid");
		//查找默认访问地址
		WConfigExample wconfigexample = new WConfigExample();
		wconfigexample.createCriteria().andKindEqualTo("69");//默认访问地址
		String domain = iwConfigService.selectByExample(wconfigexample).get(0).getItemvalue();//默认访问地址
		String url = domain + "/mallseckill/seckillpage.html?promotionid=" + promotionsid;
		String ua = request.getHeader("user-agent");
		// OAuth applies only to requests whose user-agent contains "MicroMessenger" and that have
		// no vip in the session. All other requests go straight to the page URL.
		if (ua != null && ua.indexOf("MicroMessenger") > -1) {
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			if (vip == null) {
				// 微信授权
				String oauthurl = request.getScheme() + "://" + request.getServerName() + request.getContextPath()+"/OAuthController.do";
				WConfigExample example = new WConfigExample();
				example.createCriteria().andKindEqualTo("6").andConfignoEqualTo("1");
				String appid = iwConfigService.selectByExample(example).get(0).getItemvalue();
				// The state carries the promotion id with "killpage" appended (promotionid 5 gives
				// "5killpage"), and scope snsapi_base is requested. The one-argument
				// URLEncoder.encode uses the platform default charset.
				url = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appid + "&redirect_uri="
						+ URLEncoder.encode(oauthurl) + "&response_type=code&scope=snsapi_base&state="
						+ promotionsid + "killpage#wechat_redirect";
			}
		}
		response.sendRedirect(url);
	}
	
	/**
	 * Renders one goods item inside a promotion. If the promotion is stopped or over, it redirects
	 * to the regular goods detail page. If it is running but this goods item is sold out, it
	 * redirects to the finish URL when one is set. Otherwise it builds the model from stock,
	 * images, postage and configuration, and then records the visit.
	 */
	@RequestMapping(value = "/{goodsid}/goodsdetail")
	public  ModelAndView goodsdetail(HttpServletRequest request,@PathVariable String goodsid) {
		String promotionsid = request.getParameter("promotionsid");//促销主表ID
		Vip vip = (Vip) request.getSession().getAttribute("vip");
		String shareVip = request.getParameter("vipid");//推荐人
		String parentdistribute = request.getParameter("distribute");
		WGoods goods = iwGoodsService.selectByPrimaryKey(goodsid);
		Goods goods2 = iGoodsService.selectByPrimaryKey(goodsid);
		// Unlike seckillpage there is no fallback here: promotionsid must be a numeric string, or
		// Integer.valueOf throws.
		WPromotions wPromotions = iwPromotionsService.selectByPrimaryKey(Integer.valueOf(promotionsid));
		Long BeginTime = wPromotions.getBegintime().getTime();
		Long EndTime = wPromotions.getEndtime().getTime();
		Long now = new Date().getTime();
		String type = "";
		long time = 0L;
		// A null stop flag counts as stopped, just like any value of 1 or more. Only an explicit 0
		// lets the time checks run.
		if(wPromotions.getStopflag() == null || wPromotions.getStopflag() >= (byte)1){
			type = "end";
			//已停用
			String goodsurl = "/mallgoods/" + goodsid + "/goodsdetail.html?vipid="+shareVip + "&distribute=" + parentdistribute + "&departmentid=" + "0";
			return new ModelAndView("redirect:" +goodsurl);
		}else{
			if(BeginTime > now){
				type = "notstart";
				time = BeginTime - now;
			}else{
				if(BeginTime < now && EndTime >now){
					type = "start";
					time = EndTime - now;
					//查询该货品是否有此活动
					WPromotionsstoreExample wPromotionsstoreExample = new WPromotionsstoreExample();
					// Unlike the list page, the stock sum here is limited to rows for this goods
					// id within the promotion.
					wPromotionsstoreExample.createCriteria().andPromotionsidEqualTo(Integer.valueOf(promotionsid)).andGoodsidEqualTo(goodsid);
					List<WPromotionsstore> wPromotionsstores = iwPromotionsStoreService.selectByExample(wPromotionsstoreExample);
					int count = 0;
					for (WPromotionsstore wPromotionsstore : wPromotionsstores) {
						count += wPromotionsstore.getPromotqty();
					}
					if(count <= 0){
						String finishurl = wPromotions.getFinishurl();//此货品已秒杀完 跳转到finishurl
						if(finishurl != null && !"".equals(finishurl))
							return new ModelAndView("redirect:" +finishurl);
					}
				}else{
					// Reached when the end time has passed, or when now equals the begin time
					// exactly, because of the strict comparisons above.
					type = "end";
					//已结束
					String goodsurl = "/mallgoods/" + goodsid + "/goodsdetail.html?vipid="+shareVip + "&distribute=" + parentdistribute + "&departmentid=" + "0";
					return new ModelAndView("redirect:" +goodsurl);
				}
			}
		}
		//秒杀价格
		WPromotionsdtlKey key = new WPromotionsdtlKey();
		key.setPromotionsid(Integer.valueOf(promotionsid));
		key.setGoodsid(goodsid);
		// The detail row is keyed by the pair of promotion id and goods id. It is put into the
		// model as is, without a null check.
		WPromotionsdtl wPromotionsdtl = iwPromotionsDtlService.selectByPrimaryKey(key);
		
		//货品图片集合
		WGoodsimgExample wGoodsimgExample = new WGoodsimgExample();
		wGoodsimgExample.createCriteria().andGoodsidEqualTo(goodsid);
		List<WGoodsimg> imgList = iwGoodsImgService.selectByExample(wGoodsimgExample);

		List<LinkedHashMap<String, Object>> sizeList = new ArrayList<LinkedHashMap<String,Object>>();
    	List<LinkedHashMap<String, Object>> colorList = new ArrayList<LinkedHashMap<String,Object>>();
    	// Each inventory row is one colour and size combination with PromotQty, TotalSell, SizeID
    	// and ColorID. An empty vipid is passed for anonymous visitors.
    	List<LinkedHashMap<String, Object>> iList = iwPromotionsStoreService.inventory(Integer.valueOf(promotionsid),goodsid,vip==null?"":vip.getVipid());
    	int inventorySum = 0;
    	int totalSell = 0;
    	// Only positive PromotQty and TotalSell values are added to the totals. The same pass
    	// builds the distinct size and colour lists, keeping the first row seen for each id.
    	// Example: rows (S,red), (M,red), (S,blue) give sizeList rows 1 and 2, and colorList rows
    	// 1 and 3.
    	for (LinkedHashMap<String, Object> map : iList) {
			if(Integer.valueOf(map.get("PromotQty").toString()) > 0)
				inventorySum+=Integer.valueOf(map.get("PromotQty").toString());
			if(map.get("TotalSell") != null && Integer.valueOf(map.get("TotalSell").toString()) > 0)
				totalSell+=Integer.valueOf(map.get("TotalSell").toString());
			// The first row seeds both lists. Later rows are checked against each list separately,
			// so a row can join one list and not the other.
			if(sizeList.size() == 0 && colorList.size() == 0){
				sizeList.add(map);
				colorList.add(map);
			}else{
				String isExist1 = "no";
				String isExist2 = "no";
				for (LinkedHashMap<String, Object> smap : sizeList) {
					if(map.get("SizeID").equals(smap.get("SizeID"))){
						isExist1 = "yes";
					}
				}
				if(isExist1.equals("no")){
					sizeList.add(map);
				}
				for (LinkedHashMap<String, Object> cmap : colorList) {
					if(map.get("ColorID").equals(cmap.get("ColorID"))){
						isExist2 = "yes";
					}
				}
				if(isExist2.equals("no")){
					colorList.add(map);
				}
			}
		}
    	//服务指示
		List<LinkedHashMap<String, Object>> supportList = iwSupportingService.supportList(goodsid);
		//首页默认配置项（货品详情页）
		List<String> configList = new ArrayList<String>();
		// The returned configs are read back by position in the list further down, not by kind, so
		// the order of these entries and of the service's result matters.
		configList.add("2");//logo
		configList.add("3");//商城名称
		configList.add("73");//配置属性一
		configList.add("74");//配置属性二
		configList.add("75");//配置属性三
		configList.add("76");//客服微信号
		configList.add("87");
		configList.add("106");
		configList.add("154");
		configList.add("155");//点赞功能分享出去是否开放(0开放 1隐藏)
		configList.add("156");
		List<WConfig> configs = iwConfigService.selectShareConfig(configList);
		//点赞数
		WGoodslaudExample wGoodslaudExample = new WGoodslaudExample();
		wGoodslaudExample.createCriteria().andGoodsidEqualTo(goodsid);
		int zanCount = iwGoodsLaudService.countByExample(wGoodslaudExample);
		/**包邮费用计算*/
        String postfee="";
    	// A shipment type of 0 uses the goods' own postage, rounded half-up to two places (12.345
    	// becomes ¥12.35). Any other value, including null, uses the shipping fee range.
    	if(goods.getShipmenttype()!=null && goods.getShipmenttype()==(byte)0){
    		postfee = "¥"+goods.getPostage().setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    	}else{
    		LinkedHashMap<String,Object> fees = iwShipmentService.getMaxAndMinFee();
    		if(fees!=null){
    			// A missing max becomes "0" and a missing min becomes "". Both count as absent in
    			// the checks that follow.
    			String max = fees.get("max")==null?"0":fees.get("max").toString();
    			String min = fees.get("min")==null?"":fees.get("min").toString();
    			DecimalFormat df = new DecimalFormat("0.00");
    			// When one bound is absent or zero, only the other is shown (max 15, min absent
    			// gives "¥15.00"). When both are absent, the result is "¥0.00".
    			if(max==null || max.equals("") || Double.valueOf(max)==0 || min==null || min.equals("") || Double.valueOf(min)==0){
    				if(max!=null && !max.equals("") && Double.valueOf(max)!=0){
    					max = df.format(Double.valueOf(max));
        				postfee = "¥"+max;
    				}
    				if(min!=null && !min.equals("") && Double.valueOf(min)!=0){
    					min = df.format(Double.valueOf(min));
    					postfee = "¥"+min;
    				}
    				if((max==null || max.equals("") || Double.valueOf(max)==0)
    						&& (min==null || min.equals("") || Double.valueOf(min)==0)){
    					postfee = "¥0.00";
    				}
    			}else if(max.equals(min)){
    				max = df.format(Double.valueOf(max));
    				min = df.format(Double.valueOf(min));
    				postfee = "¥"+min;
    			}else{
    				max = df.format(Double.valueOf(max));
    				min = df.format(Double.valueOf(min));
    				postfee = "¥"+min+"~¥"+max;
    			}
    		}else{
    			postfee = "¥0.00";
    		}
    	}
		HashMap<String,Object> map = new HashMap<String,Object>();
		// The name is changed on the goods object that goes into the model, so the view shows the
		// name, two non-breaking spaces, and the code from the second goods record.
		String goodsname = goods.getGoodname()+"&nbsp;&nbsp;"+goods2.getCode();
		goods.setGoodname(goodsname);
		map.put("goods", goods);
		map.put("goods", goods);
		map.put("wPromotions", wPromotions);
		map.put("type", type);
		map.put("time", time);
		map.put("wPromotionsdtl", wPromotionsdtl);
		map.put("imgList", imgList);
		map.put("sizeList", sizeList);
		map.put("colorList", colorList);
		map.put("iList", JSON.toJSON(iList));
		map.put("inventorySum", inventorySum);
		map.put("supportList", supportList);
		map.put("promotionsid", promotionsid);
		map.put("totalSell", totalSell<0?0:totalSell);
		map.put("zanCount", zanCount<0?0:zanCount);
		map.put("postfee", postfee);
		// Each position falls back to a fixed default when its entry or its item value is null or
		// empty. Positions 0 to 5 are read after only a non-empty check, so fewer than six entries
		// would throw.
		if (configs != null && configs.size() > 0) {
			if (configs.get(0) != null) {
				map.put("logo_url", configs.get(0).getItemvalue() == null
						? "image/weesee_logo.png" : (configs.get(0).getItemvalue().toString().equals("")
								? "image/weesee_logo.png" : configs.get(0).getItemvalue().toString()));
			} else {
				map.put("logo_url", "image/weesee_logo.png");
			}
			if (configs.get(1) != null) {
				map.put("storename", configs.get(1).getItemvalue() == null
						? "微羲商城" : (configs.get(1).getItemvalue().toString().equals("") ? "微羲商城"
								: configs.get(1).getItemvalue().toString()));
			} else {
				map.put("storename", "微羲商城");
			}
			if (configs.get(2) != null) {
				map.put("p1", configs.get(2).getItemvalue() == null
						? "颜色" : (configs.get(2).getItemvalue().toString().equals("") ? "颜色"
								: configs.get(2).getItemvalue().toString()));
			} else {
				map.put("p1", "颜色");
			}
			if (configs.get(3) != null) {
				map.put("p2", configs.get(3).getItemvalue() == null
						? "尺码" : (configs.get(3).getItemvalue().toString().equals("") ? "尺码"
								: configs.get(3).getItemvalue().toString()));
			} else {
				map.put("p2", "尺码");
			}
			if (configs.get(4) != null) {
				map.put("p3", configs.get(4).getItemvalue() == null
						? "预约" : (configs.get(4).getItemvalue().toString().equals("") ? "预约"
								: configs.get(4).getItemvalue().toString()));
			} else {
				map.put("p3", "预约");
			}
			if (configs.get(5) != null) {
				map.put("consult",
						configs.get(5).getItemvalue() == null ? "1"
								: (configs.get(5).getItemvalue().toString().equals("") ? "1" : configs.get(5).getItemvalue().toString()));
			} else {
				map.put("consult", "1");
			}
			// The size checks guard the later positions. An entry that is present must parse as an
			// integer: a positive value N adds paymentsStr "满N包邮" with feepost "0", and a value of
			// zero or less sets feepost "1".
			if (configs.size() >= 7) {
				if (configs.get(6) != null) {
					if ((configs.get(6).getItemvalue() == null)
							|| (configs.get(6).getItemvalue().toString().equals(""))) {
						map.put("feepost", "0");
					} else {
						if (Integer.valueOf(configs.get(6).getItemvalue()) > 0) {
							map.put("paymentsStr", "满" + configs.get(6).getItemvalue() + "包邮");
							map.put("feepost", "0");
						} else {
							map.put("feepost", "1");
						}

					}
				} else {
					map.put("feepost", "0");
				}
			} else {
				map.put("feepost", "0");
			}
			if (configs.size() >= 8) {
				if (configs.get(7) != null) {
					map.put("isTwoLines", configs.get(7).getItemvalue() == null ? "1"
							: (configs.get(7).getItemvalue().toString().equals("") ? "1"
									: configs.get(7).getItemvalue().toString()));
				} else {
					// A null entry gives "0" here, while an entry with an empty or null value
					// gives "1".
					map.put("isTwoLines", "0");
				}
			} else {
				map.put("isTwoLines", "0");
			}
			if (configs.size() >= 10) {
				if (configs.get(9) != null) {
					map.put("zan_share", configs.get(9).getItemvalue() == null? "1"
							: (configs.get(9).getItemvalue().toString().equals("") ? "1"
									: configs.get(9).getItemvalue().toString()));
				} else {
					map.put("zan_share", "1");
				}
			} else {
				map.put("zan_share", "1");
			}
			if (configs.size() >= 11) {
				if (configs.get(10) != null) {
					map.put("showSales",configs.get(10).getItemvalue()==null?"1":(configs.get(10).getItemvalue().toString().equals("")?"1":configs.get(10).getItemvalue().toString()));
				} else {
					map.put("showSales", "1");
				}
			} else {
				map.put("showSales", "1");
			}
			if (configs.size() >= 12) {
				if (configs.get(11) != null) {
					map.put("showHome",configs.get(11).getItemvalue()==null?"1":(configs.get(11).getItemvalue().toString().equals("")?"1":configs.get(11).getItemvalue().toString()));
				} else {
					map.put("showHome", "1");
				}
			} else {
				map.put("showHome", "1");
			}
		} else {
			map.put("logo_url", "image/weesee_logo.png");
			map.put("storename", "微羲商城");
			map.put("p1", "颜色");
			map.put("p2", "尺码");
			map.put("p3", "预约");
			map.put("consult", "1");
			map.put("feepost", "0");
			map.put("isTwoLines", "0");
		}
		//已登录时查询当前用户的信息
		if (vip != null) {
			//查询该商品是否已经被收藏
			VipfavoritesExample vipExample = new VipfavoritesExample();
			vipExample.createCriteria().andVipidEqualTo(vip.getVipid()).andGoodsidEqualTo(goodsid);
			int isCollect = ivipFavoritesService.selectByExample(vipExample).size();	
			//查询该商品是否已经点赞
			wGoodslaudExample = new WGoodslaudExample();
			wGoodslaudExample.createCriteria().andVipidEqualTo(vip.getVipid()).andGoodsidEqualTo(goodsid);
			int isZan = iwGoodsLaudService.countByExample(wGoodslaudExample);
			//购物车中的货品数
			WCartExample cartExample = new WCartExample();
			cartExample.createCriteria().andVipidEqualTo(vip.getVipid());
			int cartFull = iwCartService.selectByExample(cartExample).size();
			map.put("isCollect", isCollect);
			map.put("cartFull", cartFull);
			map.put("isZan", isZan);
		}
		if (shareVip != null && !shareVip.equals(""))
			map.put("shareVip", shareVip);
		if(parentdistribute != null && !parentdistribute.equals(""))
			map.put("DistributeCode", parentdistribute);
		// When viewcolor or viewsize is 0, the first inventory row is passed as cAnds. This needs
		// at least one inventory row, or get(0) throws.
		if (goods.getViewcolor()== 0 || goods.getViewsize() == 0)
			map.put("cAnds", iList.get(0));
		// Page view and UV are recorded only when the detail page is rendered; every earlier
		// redirect returns before this point.
		iwGoodsPvService.Record(goodsid, vip==null?"":vip.getVipid(), "");
		iDataService.UV(request,vip, goods.getGoodsid(), (byte) 1);
		return new ModelAndView("seckill/goods", map);
	}
	
	/**
	 * Returns the JSON string "success" when any promotion of type 1 is running and not stopped at
	 * this moment. Both time bounds are inclusive here, unlike the page handlers, and the check is
	 * not tied to this order. Otherwise it returns "fail" and marks orders with orderFlag 1.
	 */
	@RequestMapping(value = "/{orderid}/checktime")
	@ResponseBody
	public String checktime(HttpServletRequest request,@PathVariable String orderid){
		String result = "fail";
		Date date = new Date();
		WPromotionsExample promotionsExample = new WPromotionsExample();
		promotionsExample.createCriteria().andBegintimeLessThanOrEqualTo(date).andEndtimeGreaterThanOrEqualTo(date).andPromottypeEqualTo((byte)1).andStopflagEqualTo((byte)0);
		List<WPromotions> promotionslist = iwPromotionsService.selectByExample(promotionsExample);
		if(promotionslist.size()>0){
			result = "success";
		}else{
			//查看订单时间
			Vip vip = (Vip) request.getSession().getAttribute("vip");
			EshoporderExample eshoporderExample = new EshoporderExample();
			// Without a session vip the filter uses an empty vipid, so only orders stored with
			// that value can match.
			eshoporderExample.createCriteria().andComordernoEqualTo(orderid).andVipidEqualTo(vip==null?"":vip.getVipid());
			List<Eshoporder> eshoporderslist = iEshoporderService.selectByExample(eshoporderExample);
			// Every order with this combined order number and vip gets the same flag, and each is
			// saved through its own update call.
			for (int i = 0; i < eshoporderslist.size(); i++) {
				Eshoporder eshoporder = eshoporderslist.get(i);
				eshoporder.setOrderFlag((short)1);//订单超时
				iEshoporderService.updateByPrimaryKeySelective(eshoporder);
			}
		}
		// fastjson serialises the bare string, so the body is the quoted text "success" or "fail".
		return JSON.toJSONString(result);
	}
}
