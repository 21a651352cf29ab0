/*
 * Serves the shop's product pages under /mallgoods: list and category pages with their JSON
 * loaders, a product detail page built from stock rows, promotions, shipping fees and numbered
 * WConfig settings, a poster image, and member actions such as favorite and like toggles,
 * add-to-cart and buy-now checkout. Most handlers read the logged-in member from the session
 * attribute "vip". onceGoBuy refreshes that member's balance and points from whichever active
 * outbound interface matches, then writes the member and its Viptype back to the session. When a
 * buyer has no address and the product is not self-pickup, onceGoBuy redirects to
 * createorder_newAddress with fromBuyUrl so the address form can send the buyer back. The
 * remaining createorder_* handlers feed the checkout sub-pages: addresses, region pickers, guides
 * ranked by distance from a geocoded address, and usable tickets.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.api.IMyRegentApiService;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.api.impl.ZhxApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.BarcodeMapper;
import com.telmedor.ws.data.dao.GoodssubtypeMapper;
import com.telmedor.ws.data.dao.GoodstypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGoodsMapper;
import com.telmedor.ws.data.dao.WGoodsdecMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WPaymentsdeptMapper;
import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;
import com.telmedor.ws.data.entity.Color;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Goodssubtype;
import com.telmedor.ws.data.entity.GoodssubtypeExample;
import com.telmedor.ws.data.entity.GoodssubtypeKey;
import com.telmedor.ws.data.entity.Goodstype;
import com.telmedor.ws.data.entity.GoodstypeExample;
import com.telmedor.ws.data.entity.Size;
import com.telmedor.ws.data.entity.TpAreasExample;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.VipExample;
import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.VipconsigneeExample;
import com.telmedor.ws.data.entity.Vipfavorites;
import com.telmedor.ws.data.entity.VipfavoritesExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WActionpv;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WCartExample;
import com.telmedor.ws.data.entity.WCartKey;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGoodsExample;
import com.telmedor.ws.data.entity.WGoodsdec;
import com.telmedor.ws.data.entity.WGoodsdtlimg;
import com.telmedor.ws.data.entity.WGoodsdtlimgExample;
import com.telmedor.ws.data.entity.WGoodsimg;
import com.telmedor.ws.data.entity.WGoodsimgExample;
import com.telmedor.ws.data.entity.WGoodslaud;
import com.telmedor.ws.data.entity.WGoodslaudExample;
import com.telmedor.ws.data.entity.WGoodsmodelimg;
import com.telmedor.ws.data.entity.WGoodsmodelimgExample;
import com.telmedor.ws.data.entity.WGoodstype;
import com.telmedor.ws.data.entity.WGoodstypeExample;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WPayments;
import com.telmedor.ws.data.entity.WPaymentsExample;
import com.telmedor.ws.data.entity.WPaymentsdept;
import com.telmedor.ws.data.entity.WPaymentsdeptExample;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WPromotionsstore;
import com.telmedor.ws.data.entity.WPromotionsstoreKey;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.data.entity.WVipgiftExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IColorService;
import com.telmedor.ws.service.IDataService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IGoodsService;
import com.telmedor.ws.service.IGoodscolorService;
import com.telmedor.ws.service.ISizeService;
import com.telmedor.ws.service.ITpAreasService;
import com.telmedor.ws.service.IVIPConsigneeService;
import com.telmedor.ws.service.IVIPFavoritesService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWActionPvService;
import com.telmedor.ws.service.IWCartService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGoodsDtlImgService;
import com.telmedor.ws.service.IWGoodsImgService;
import com.telmedor.ws.service.IWGoodsLaudService;
import com.telmedor.ws.service.IWGoodsPvService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.IWGoodsTypeService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWPaymentsService;
import com.telmedor.ws.service.IWPromotionsDtlService;
import com.telmedor.ws.service.IWPromotionsService;
import com.telmedor.ws.service.IWPromotionsStoreService;
import com.telmedor.ws.service.IWShipmentService;
import com.telmedor.ws.service.IWShowsetService;
import com.telmedor.ws.service.IWShowsetlineService;
import com.telmedor.ws.service.IWStoreService;
import com.telmedor.ws.service.IWSupportingService;
import com.telmedor.ws.service.IWTicketService;
import com.telmedor.ws.service.IWUVService;
import com.telmedor.ws.service.IWVipGiftService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.service.impl.MallService;
import com.telmedor.ws.service.impl.WGoodsmodelimgService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.ComparatorHashMap;
import com.telmedor.ws.util.DrawingUtils;
import com.telmedor.ws.util.IPAddress;
import com.telmedor.ws.util.MapTools;
import com.telmedor.ws.util.PagingView;

import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.helpers.LogLog;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * One instance serves every request, so handlers keep per-request data in local variables and in
 * the HTTP session rather than in fields.
 */
@Controller
@RequestMapping("/mallgoods")
public class GoodsController
{
	/**
	 * Both this field and iwGoodsService are IWGoodsService. createposter uses this one for the
	 * goods lookup and the QR image; the other handlers use iwGoodsService.
	 */
	@Autowired
	private IWGoodsService goodsService;

	@Autowired
	IWGoodsService			iwGoodsService;
	@Autowired
	IWGoodsTypeService		iwGoodstypeService;
	@Autowired
	IWGoodsImgService		iwGoodsImgService;
	@Autowired
	IWGoodsDtlImgService	iwGoodsDtlImgService;
	@Autowired
	IGoodsService			iGoodsService;
	@Autowired
	IGoodscolorService		iGoodscolorService;
	@Autowired
	IVIPFavoritesService	ivipFavoritesService;
	@Autowired
	IWCartService			iwCartService;
	@Autowired
	IColorService			iColorService;
	@Autowired
	IWStoreService			iwStoreService;
	@Autowired
	IWShowsetService		iwShowsetService;
	@Autowired
	IWShowsetlineService	iwShowsetlineService;
	@Autowired
	ISizeService			iSizeService;
	@Autowired
	IVIPConsigneeService	ivipConsigneeService;
	@Autowired
	ITpAreasService			iTpAreasService;
	@Autowired
	IDepartmentService		iDepartmentService;
	@Autowired
	IWSupportingService		iwSupportingService;
	@Autowired
	IVipSevice				iVipSevice;
	@Autowired
	IWConfigService			iwConfigService;
	@Autowired
	IEmployeeService		iEmployeeService;
	@Autowired
	IViptypeService			iViptypeService;
	@Autowired
	IWGuideService			iwGuideService;
	@Autowired
	IWVipTicketService		iwVipTicketService;
	@Autowired
	IWGoodsPvService		iwGoodsPvService;
	
	@Autowired
	IWPromotionsStoreService iwPromotionsStoreService;
	
	@Autowired
	IWPromotionsService 	iwPromotionsService;

	@Autowired
	IWPromotionsDtlService 	iwPromotionsDtlService;
	
	@Autowired
	IWGoodsLaudService iwGoodsLaudService;
	
	/**
	 * Used directly, not through iBaseService, by onceGoBuy and createorder_ticket to list active
	 * outbound interface rows.
	 */
	@Autowired
	WInterfaceoutMapper wInterfaceoutMapper;
	
	@Autowired
	MallService mallService;
	
	@Autowired
	IWPaymentsService iwPaymentsService;
	
	@Autowired
	IWShipmentService iwShipmentService;
	
	@Autowired
	IWUVService iwuvService; 		//流量访问IWUVService 

	/**
	 * Called in onceGoBuy when the chosen active interface row has subsystem "VIP". It fetches the
	 * member's balance, points and password by member number and phone.
	 */
	@Autowired
	BaisonApiService baisonApiService;	//百胜物联接口
	
	@Autowired
	IWVipGiftService iwVipGiftService; 
	
	@Autowired
	IWActionPvService iwActionPvService;
	
	@Autowired
	IEshoporderService		iEshoporderService;
	
	@Autowired
	IDataService			iDataService;
	
	@Autowired
	IRegentApiService iRegentApiService;
	
	@Autowired
	IBaseService iBaseService;
	
	@Autowired
	IZhxApiService       iZhxApiService;     //正航接口
	
	@Autowired
	ZhxApiService       zhxApiService;     //正航接口
	
	@Autowired
	IZhxF100ApiService iZhxF100ApiService;
	
	@Autowired
	IWTicketService iWTicketService;
	
	/**
	 * Gives goodsdetail the per-color model image rows; their color ids go into each signed
	 * request.
	 */
	@Autowired
	WGoodsmodelimgService wGoodsmodelimgService;
	/**
	 * In goodsdetail, its httpRequest posts the signed JSON body with the token string and returns
	 * the parsed JSON reply.
	 */
	@Autowired
	IMyRegentApiService myRegentApiService;
	private Logger log;
	
	/**
	 * Streams a poster for one product straight into the response, so the void return carries no
	 * body of its own. The goods row supplies the name and prices, and
	 * goodsService.getBarcodeImage renders a 150-pixel square QR for the goods id and session
	 * member (null for guests). DrawingUtils.generateImg then lays the imgurl picture, the QR,
	 * both prices, the name and config row 131's value into one image, which ImageIO writes.
	 */
	@RequestMapping("/viewposter")
	@ResponseBody
	public void createposter(HttpServletRequest request,HttpServletResponse response) {
		String goodsid = request.getParameter("goodsid");
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		WGoods wGoods = goodsService.selectByPrimaryKey(goodsid);
		// The no-cache headers and zero Expires stop browsers and proxies from reusing an earlier
		// poster, so each request renders afresh. The attachment disposition makes browsers treat
		// the body as a download.
		response.addHeader("Content-Disposition", "attachment;filename=barcode.jpg");   
        response.setHeader("Pragma", "No-cache");   
        response.setHeader("Cache-Control", "No-cache");   
        response.setDateHeader("Expires", 0);   
        response.setContentType("image/jpeg");   
		DrawingUtils drawingUtils = new DrawingUtils();
		// The "0.00" pattern prints exactly two decimals, so 99.5 becomes "99.50" and 12 becomes
		// "12.00". The same formatter is applied to the current price below.
		DecimalFormat format = new DecimalFormat("0.00");
		// The base price is initialprice when set, else price. With initialprice null and price
		// 99.5, both prices render as "99.50". goodsid must name an existing goods row, otherwise
		// this line throws before any image is drawn.
		String baseprice = (wGoods.getInitialprice() == null ? wGoods.getPrice().toString() : wGoods.getInitialprice().toString());
		baseprice = format.format(new BigDecimal(baseprice));
		int qrWidth = 150;
		String originalImg = request.getParameter("imgurl");
		WConfigExample wConfigExample = new WConfigExample();
		wConfigExample.createCriteria()
		.andConfigidEqualTo((short)131);
		// Config row 131 must exist, because get(0) throws on an empty result before the image
		// work starts. Its item value is passed to generateImg as the last argument.
		List<WConfig> wConfigs = iwConfigService.selectByExample(wConfigExample);
		WConfig wConfig = wConfigs.get(0);
		// Any failure while building or writing the image is only printed. The headers above are
		// already set, so the client receives them with whatever bytes reached the stream.
		try{    
            BufferedImage qrCodeImg = goodsService.getBarcodeImage(qrWidth, qrWidth,goodsid,vip);    
            BufferedImage image = drawingUtils.generateImg(originalImg, qrCodeImg, baseprice, format.format(new BigDecimal(wGoods.getPrice().toString())), wGoods.getGoodname(), wConfig.getItemvalue());
            ImageIO.write(image, "png", response.getOutputStream());       
        }catch(Exception e){   
            e.printStackTrace();   
        }     
	}
	
	/**
	 * Renders the shared new/hot listing shell. "new" reads title row 84 and "hot" reads row 85,
	 * each paired with row 106 for isTwoLines. Any other type leaves titStr and isTwoLines as
	 * empty strings and still renders the page.
	 */
	@RequestMapping("/{type}/new_hot")
	public ModelAndView new_hot(@PathVariable String type){
		
		String titStr="";
		List<String> configList = new ArrayList<String>();
		String isTwoLines = "";
		if(type.equals("new")){
			titStr = "新品上架";
			
			
			configList.add("84");
			configList.add("106");
			// The ids go to selectShareConfig in this order. The code reads index 0 as the title
			// row and index 1 as row 106, so it relies on rows coming back in request order.
			List<WConfig> configs = iwConfigService.selectShareConfig(configList);
			if(configs!=null && configs.size()>0)
			{
				// A null or empty item value falls back to the built-in title; only non-empty
				// config text replaces it.
				titStr = configs.get(0).getItemvalue() == null?"新品上架" : (configs.get(0).getItemvalue().equals("") ? "新品上架" :configs.get(0).getItemvalue());
			}else{
				titStr = "新品上架";
			}
			// isTwoLines defaults to "0" when row 106's value is null or empty.
			isTwoLines = configs.get(1).getItemvalue() == null ? "0" : (configs.get(1).getItemvalue().equals("") ? "0" :configs.get(1).getItemvalue());
			
		}else if(type.equals("hot")){
			titStr = "热卖专区";
			configList.add("85");
			configList.add("106");
			List<WConfig> configs = iwConfigService.selectShareConfig(configList);
			if(configs!=null && configs.size()>0)
			{
				titStr = configs.get(0).getItemvalue() == null?"热卖专区" : (configs.get(0).getItemvalue().equals("") ? "热卖专区" :configs.get(0).getItemvalue());
			}else{
				titStr = "热卖专区";
			}
			isTwoLines = configs.get(1).getItemvalue() == null ? "0" : (configs.get(1).getItemvalue().equals("") ? "0" : configs.get(1).getItemvalue());
		}
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("titStr", titStr);
		map.put("type", type);
		map.put("isTwoLines", isTwoLines);
		
		// headType comes from config row 190. It falls back to "1" when the row, its value or the
		// value's text is missing; goodslist repeats the same rule.
		WConfig wConfig = (WConfig) iBaseService.selectByPrimaryKey((short)190, WConfigMapper.class, "selectByPrimaryKey");
		String headType = wConfig==null?"1":(wConfig.getItemvalue()==null?"1":(wConfig.getItemvalue().isEmpty()?"1":wConfig.getItemvalue()));
		map.put("headType", headType);
		
		return new ModelAndView("mall/new_hot", map);
	}
	
	/**
	 * Returns the display-set rows for the showarea parameter as a JSON array. The parameter is
	 * passed on unchecked, null included.
	 */
	@RequestMapping("/loadingGoods")	
	@ResponseBody
	public String loadingGoods(HttpServletRequest request){
		String showarea = request.getParameter("showarea");
		List<LinkedHashMap<String, Object>> showSet = iwShowsetService.showSet(showarea);
		return JSON.toJSONString(showSet);		
	}
	
	/**
	 * Lists every WGoodstype for the category page, sorted by the DisplayInx column, with no
	 * filter applied.
	 */
	@RequestMapping("/category")
	public ModelAndView category(){
		WGoodstypeExample example = new WGoodstypeExample();
		example.setOrderByClause(" DisplayInx ");
		List<WGoodstype> goodsTypeList = iwGoodstypeService.selectByExample(example);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("gtList", goodsTypeList);
		return new ModelAndView("mall/category", map);
	}
	
	/**
	 * Renders the list-page shell; the goods themselves arrive later through goodslist_loading.
	 * The goodstypeid path value can be "none" or "0" for all goods, or an integer WGoodstype id
	 * by default. When t is "type" it is a Goodstype id instead, which may be "parent_sub" if
	 * second-level types are enabled.
	 */
	@RequestMapping("/{goodstypeid}/goodslist")
	public ModelAndView goodslist(HttpServletRequest request,@PathVariable String goodstypeid){

		String conditions = request.getParameter("conditions");
		String t = request.getParameter("t");
		if(conditions != null && !conditions.equals("") && !conditions.equals("null"))
		{
			try {
				// The round trip through ISO-8859-1 leaves the string unchanged only when every
				// char lies in U+0000..U+00FF, which is how UTF-8 query bytes look after a Latin-1
				// decode. Those bytes are then re-read as UTF-8. For example, "é" sent as bytes C3
				// A9 arrives as "Ã©", passes the test and becomes "é". Text that already holds
				// Chinese chars fails the test and is kept as is. Plain ASCII passes and comes out
				// unchanged.
				if(conditions.equals(new String(conditions.getBytes("iso8859-1"),"iso8859-1")))
				{
					conditions = new String(conditions.getBytes("ISO-8859-1"),"UTF-8");
				}
				} catch (Exception e) {
				e.printStackTrace();
				}
		}
		else{
			// A missing, empty or literal "null" conditions value becomes "", so the view never
			// receives null.
			conditions = "";
		}
		List<String> configList = new ArrayList<String>();
		configList.add("106");
		configList.add("182");
		// Row 106 is read at index 0 and row 182 at index 1. The size check guards only the second
		// read, giving useSecondType "0" when fewer than two rows return.
		List<WConfig> configs = iwConfigService.selectShareConfig(configList);
		
		String isTwoLines = configs.get(0).getItemvalue()==null?"0":(configs.get(0).getItemvalue().equals("")?"0":configs.get(0).getItemvalue());
		String useSecondType = configs.size()<2?"0":(configs.get(1).getItemvalue()==null?"0":(configs.get(1).getItemvalue().equals("")?"0":configs.get(1).getItemvalue()));
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("goodstypeid", goodstypeid);
		map.put("isTwoLines", isTwoLines);
		if(!goodstypeid.equals("none")){
			if (t!=null && t.equals("type")) {
				if (useSecondType.equals("0")){
					//单层
					Goodstype goodstype = (Goodstype) iBaseService.selectByPrimaryKey(goodstypeid, GoodstypeMapper.class, "selectByPrimaryKey");
					map.put("title", goodstype==null?"":goodstype.getGoodstype());
				}else if (useSecondType.equals("1")){
					//多层
					if (goodstypeid.indexOf("_")>-1){
						// With second-level types on, an id like "12_3" is split into parent "12"
						// and subtype "3" to look up the Goodssubtype name. An id without "_" is
						// read as a first-level Goodstype.
						GoodssubtypeKey key = new GoodssubtypeKey();
						key.setGoodstypeid(goodstypeid.split("_")[0]);
						key.setGoodssubtypeid(goodstypeid.split("_")[1]);
						Goodssubtype type = (Goodssubtype) iBaseService.selectByPrimaryKey(key, GoodssubtypeMapper.class, "selectByPrimaryKey");
						map.put("title", type.getName());
					}else{
						Goodstype goodstype = (Goodstype) iBaseService.selectByPrimaryKey(goodstypeid, GoodstypeMapper.class, "selectByPrimaryKey");
						map.put("title", goodstype.getGoodstype());
					}
				}
			}else{
				// Outside the t=type case the id must parse as an Integer, since Integer.valueOf
				// throws NumberFormatException on anything else. "0" skips the lookup and shows
				// the all-goods title.
				if(!goodstypeid.equals("0")){
					WGoodstype wGoodstype = iwGoodstypeService.selectByPrimaryKey(Integer.valueOf(goodstypeid));
					map.put("title", wGoodstype.getGoodstype());
				}else{
					map.put("title", "全部商品");
				}
			}
		}else{
			map.put("title", "全部商品");
		}
		map.put("conditions", conditions);
		map.put("t", t);
		
		WConfig wConfig = (WConfig) iBaseService.selectByPrimaryKey((short)190, WConfigMapper.class, "selectByPrimaryKey");
		String headType = wConfig==null?"1":(wConfig.getItemvalue()==null?"1":(wConfig.getItemvalue().isEmpty()?"1":wConfig.getItemvalue()));
		map.put("headType", headType);
		// With header style "2", the model also gets the first-level type list. It gets the
		// second-level list too, but only when row 182 is exactly "1".
		if (headType.equals("2")) {
			//取得1级分类	
			GoodstypeExample goodstypeExample = new GoodstypeExample();
			goodstypeExample.setOrderByClause("  DisplayInx");	
			List<Goodstype> goodstypes = iBaseService.selectByExample(null, GoodstypeMapper.class, "selectByExample");
			map.put("gtList", goodstypes);
			
			//2级分类
			wConfig = (WConfig) iBaseService.selectByPrimaryKey((short)182, WConfigMapper.class, "selectByPrimaryKey");
			// Row 182 is read again here on its own, with the same null-and-empty fallback to "0".
			map.put("useSecondType", wConfig==null?"0":(wConfig.getItemvalue()==null?"0":(wConfig.getItemvalue().isEmpty()?"0":wConfig.getItemvalue())));

			if(wConfig!=null&&wConfig.getItemvalue()!=null&&!wConfig.getItemvalue().isEmpty()&&wConfig.getItemvalue().equals("1")){
				GoodssubtypeExample goodssubtypeExample = new GoodssubtypeExample();
				goodssubtypeExample.setOrderByClause("  DisplayInx");
				List<Goodssubtype> goodssubtypes = iBaseService.selectByExample(goodssubtypeExample, GoodssubtypeMapper.class, "selectByExample");
				map.put("gstList", goodssubtypes);
			}
		}
		return new ModelAndView("mall/goodslist", map);
	}
	
	/**
	 * JSON loader behind the list page. The raw goodstypeid, pageNo, sort, glCondition and t
	 * parameters go to iwGoodsService.goodsList unchanged, and fastjson serializes the resulting
	 * map.
	 */
	@RequestMapping("/goodslist_loading")
	@ResponseBody
	public String goodslist_loading(HttpServletRequest request){
		String goodstypeid = request.getParameter("goodstypeid");
		String pageNo = request.getParameter("pageNo");
		String sort = request.getParameter("sort");
		String glCondition = request.getParameter("glCondition");
		String t = request.getParameter("t");
		HashMap<String, Object> map = iwGoodsService.goodsList(goodstypeid, pageNo, sort, glCondition, t);
		return JSON.toJSONString(map);
	}
	
	/**
	 * Builds the product page. It resolves the goods by id or by code, then gathers images, video,
	 * stock per color and size, sales and like counts, the current full-reduction promotion text,
	 * the shipping fee text, numbered config settings, member flags and any limited-time
	 * countdown. Finally it records page and unique views. The f parameter steers it: "guide"
	 * redirects to the sales page and "recom" switches to the referral template.
	 */
	@RequestMapping("/{goodsid}/goodsdetail")
	public ModelAndView goodsdetail(HttpServletRequest request,HttpServletResponse response,@PathVariable String goodsid){
		// These headers forbid caching, so each visit rebuilds the page with current stock and
		// promotion state.
		response.setHeader("Pragma","no-cache");   
		response.setHeader("Cache-Control","no-store");   
		response.setHeader("Expires", "0");
		String f = request.getParameter("f");
		// The guide redirect happens before any lookup, so that path runs no queries.
		if("guide".equals(f)){
			String url = "/sales/goodsdetail.html?goodsid=" + goodsid;
			return new ModelAndView("redirect:" + url);
		}
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		String salesid = request.getParameter("salesid");
		String shareVip = request.getParameter("vipid");
		String parentdistribute = request.getParameter("distribute");
		// isRecom reads the same f parameter, so the "recom" branch near the end fires only when f
		// is "recom".
		String isRecom = request.getParameter("f");
		WGoods goods = iwGoodsService.selectByPrimaryKey(goodsid);
		
		// The description is looked up with the id exactly as it came in the path, before the code
		// fallback below can replace goodsid.
		WGoodsdec wGoodsdec = (WGoodsdec) iBaseService.selectByPrimaryKey(goodsid, WGoodsdecMapper.class, "selectByPrimaryKey");
		// 按主键查不到时按商品编码查找
		if(goods==null || goods.getGoodsid()==null){
			// The path segment may hold a product code instead of an id. On a match, goodsid is
			// rewritten to the real id so every later query, image list and view record uses it.
			WGoodsExample wGoodsExample = new WGoodsExample();
			wGoodsExample.createCriteria().andCodeEqualTo(goodsid);
			List<WGoods> list = iwGoodsService.selectByExample(wGoodsExample);
			if(list!=null&&list.size()>0){
				goods=list.get(0);
				goodsid = list.get(0).getGoodsid();
			}
		}
		
		/*****************************Regent 3D试衣********start*******************************/
		List<LinkedHashMap<String,Object>> modelurl = new ArrayList<LinkedHashMap<String,Object>>();
		// The model-image requests run only for goods with an spu id. Any exception inside is
		// printed and stops the loop, leaving modelurl with the entries gathered so far.
		if(goods.getSpuId()!=null){
			 try
             {
					 String appkey = "YOUR_APP_KEY";
					 String appsecret = "YOUR_APP_SECRET";
					 
					 JSONObject params = new JSONObject();
					 
					 params.put("product_id", goods.getSpuId());//Regent款号
					 params.put("uid", vip.getWxid());//用户的openID
					 
					 WGoodsmodelimgExample modelimgoexample = new WGoodsmodelimgExample();
					 WGoodsmodelimgExample.Criteria criteria = modelimgoexample.createCriteria();
					 criteria.andGoodsidEqualTo(goodsid);
					 
					 List<WGoodsmodelimg> goodsdtlimgs = wGoodsmodelimgService.selectByExample(modelimgoexample);
					 
					 if (goodsdtlimgs.size() > 0)
					 {
					 for (WGoodsmodelimg modelimg : goodsdtlimgs){
						 LinkedHashMap<String,Object> urlmap = new LinkedHashMap<String, Object>();
						 // params is reused across the loop and only colorid changes, so each
						 // request body differs just in the color.
						 params.put("colorid", modelimg.getColorid());//系统款号ID
						 
						 String jsonStr = JSON.toJSONString(params);
						 System.out.println(jsonStr);
						 // sign is the 32-char lowercase hex MD5 of the app key, JSON body and app
						 // secret concatenated. The token sent alongside is "app_key:" plus the
						 // key, then ";sign:" plus that hex. Because the body includes colorid,
						 // the signature is recomputed for each color.
						 String message = appkey + jsonStr + appsecret;// app_key + json + app_secret
						 String sign = DigestUtils.md5Hex(message);///32位小写MD5加密
						 String token = "app_key:" + appkey + ";sign:" + sign;
						 
						 net.sf.json.JSONObject json = myRegentApiService.httpRequest("http://apitest.open.cloudream.com/model/changeCloth", "POST", jsonStr, token);
						 System.out.println(JSON.toJSONString(json));
						 
						 urlmap.put("model_url", json.get("model_url"));
						 modelurl.add(urlmap);
					 }
					 }
             } catch (Exception e)
             {
                  e.printStackTrace();
             }
		}
		/*****************************Regent 3D试衣********end*******************************/
		WGoodsimgExample imgExample = new WGoodsimgExample();
		// Two OR-ed criteria fetch both main (1) and ordinary (0) images of the goods in one
		// query, ordered by ImgIndex.
		imgExample.createCriteria().andGoodsidEqualTo(goodsid).andMainimgEqualTo((byte)1);
		imgExample.or().andGoodsidEqualTo(goodsid).andMainimgEqualTo((byte)0);
		imgExample.setOrderByClause(" ImgIndex asc ");
		List<WGoodsimg> imgList = iwGoodsImgService.selectByExample(imgExample);

		imgExample =new WGoodsimgExample();
		// Rows with mainimg 2 are video entries, and only the first by ImgIndex is used. When none
		// exist, an empty WGoodsimg is used instead, so the video key becomes "".
		imgExample.createCriteria().andGoodsidEqualTo(goodsid).andMainimgEqualTo((byte)2);
		imgExample.setOrderByClause(" ImgIndex asc ");
		List<WGoodsimg> videos = iwGoodsImgService.selectByExample(imgExample);
		WGoodsimg video = (videos !=null && videos.size() > 0) ? videos.get(0) : new WGoodsimg();
		
		//先取出所有尺码和颜色
		List<LinkedHashMap<String, Object>> sizeList = new ArrayList<LinkedHashMap<String,Object>>();
		List<LinkedHashMap<String, Object>> colorList = new ArrayList<LinkedHashMap<String,Object>>();
		int inventorySum = 0;
		int totalSell = 0;
		WConfigExample example2 = new WConfigExample();
		example2.createCriteria()
		.andConfigidEqualTo((short)44);
		// Config row 44 must exist, because get(0) is taken directly. Its value "4", together with
		// row 239 set to "1", makes the stock query use the member's department code.
		List<WConfig> wConfigs = iwConfigService.selectByExample(example2);
		WConfig wConfig = wConfigs.get(0);
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		// Only the presence of an active "Zhx" interface row matters here. It decides, together
		// with a logged-in member, whether zhxinventory replaces the local stock list.
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
		List<WInterfaceout> wInterfaceoutslist = iBaseService.selectByExample(wInterfaceoutExample, 
																				WInterfaceoutMapper.class, 
																				"selectByExample");
		// Local stock rows are loaded first and passed into zhxinventory, which returns the list
		// used from here on.
		List<LinkedHashMap<String, Object>> iList = iwStoreService.inventory(goodsid);
		//接口的总库存
		if(wInterfaceoutslist != null && wInterfaceoutslist.size()>0 && vip != null){
			// department starts as an empty Department whose code is null, so without the config
			// match the code passed on is "". If the department lookup returns null, the check
			// below also yields "".
			Department department = new Department();
			if(wConfig!=null&&wConfig.getItemvalue()!=null&&wConfig.getItemvalue().equals("4")&&vip!=null)
			{
				wConfig = iwConfigService.selectByPrimaryKey((short)239);
				if(wConfig!=null&&!StringUtils.isEmpty(wConfig.getItemvalue())&&wConfig.getItemvalue().equals("1"))
				{
					department = iDepartmentService.selectByPrimaryKey(vip.getDepartmentid());
				}
			}
			iList = iwStoreService.zhxinventory(goodsid, (department!=null&&department.getCode()!=null&&!department.getCode().equals(""))?department.getCode():"",iList);
			
		}
		// Each stock row carries Quantity, an optional TotalSell, SizeID and ColorID. inventorySum
		// adds only positive quantities, so rows of 3, -2 and 5 give 8, while totalSell adds every
		// TotalSell as is. sizeList and colorList keep the first row seen for each distinct SizeID
		// and ColorID: rows (S,red), (M,red), (S,blue) give sizes S, M and colors red, blue.
		for(LinkedHashMap<String, Object> map:iList){
			if(Integer.valueOf(map.get("Quantity").toString())>0)
			{
				inventorySum += Integer.valueOf(map.get("Quantity").toString());
			}
			
			if(map.get("TotalSell")!=null)
				totalSell +=Integer.valueOf(map.get("TotalSell").toString());
			if(sizeList.size()==0 && colorList.size()==0){
				sizeList.add(map);
				colorList.add(map);
			}else{
				String isExist1 = "no";
				String isExist2 = "no";
				for(LinkedHashMap<String, Object> smap : sizeList){
					if(map.get("SizeID").equals(smap.get("SizeID"))){
						isExist1 = "yes";
					}
				}
				if(isExist1.equals("no")){
					sizeList.add(map);
				}
				for(LinkedHashMap<String, Object> cmap : colorList){
					if(map.get("ColorID").equals(cmap.get("ColorID"))){
						isExist2 = "yes";
					}
				}
				if(isExist2.equals("no")){
					colorList.add(map);
				}
			}
		}
		// initialqty is added to the real sales count, and a negative total is shown as 0 when put
		// into the model.
		totalSell += goods.getInitialqty()==null?0:goods.getInitialqty();
		//获取配件列表
		List<LinkedHashMap<String, Object>> supportList = iwSupportingService.supportList(goodsid);
		//获取活动信息
		List<LinkedHashMap<String, Object>> wPromotionsL = 
				iwPromotionsService.getPromotionsIDs(goods.getGoodsid(),"3"); //促销方式 0:无限制1:限时；2:试用；3:满减；4:会员价5:预售6:卖场状元
		String  paymentsStr = "";
		if(wPromotionsL!=null&&wPromotionsL.size()>0){
			// Only the first full-reduction (type "3") promotion found for the goods is used.
			String promotionsid=wPromotionsL.get(0).get("PromotionsID").toString();
			WPromotions wPromotions = iwPromotionsService.selectByPrimaryKey(Integer.valueOf(promotionsid));
			Date now = new 	Date();
			// The promotion counts only while begin <= now <= end, with both ends inclusive.
			if(wPromotions!=null&&wPromotions.getBegintime().getTime()<=now.getTime()&&wPromotions.getEndtime().getTime()>=now.getTime()){
				boolean showPaymentsStr = false;
				// useshop 1 applies the promotion to every shop. Otherwise the member's department
				// must appear in WPaymentsdept for this promotion, so guests never see the text in
				// that case.
				if(wPromotions.getUseshop().byteValue()==1){
					showPaymentsStr = true;
				}else if(vip!=null){
					WPaymentsdeptExample example = new WPaymentsdeptExample();
					example.createCriteria()
					.andDepartmentidEqualTo(vip.getDepartmentid()).andPromotionsidEqualTo(Integer.valueOf(promotionsid));
					List<WPaymentsdept> wPaymentsdepts = iBaseService.selectByExample(example, WPaymentsdeptMapper.class, "selectByExample");
					if(wPaymentsdepts!=null&&wPaymentsdepts.size()>0){
						showPaymentsStr = true;
					}
				}
				if(showPaymentsStr){
					WPaymentsExample example = new WPaymentsExample();
					example.createCriteria()
					.andPromotionsidEqualTo(wPromotions.getPromotionsid());
					// Tiers are sorted by the Payment threshold, ascending, so the text lists them
					// from the smallest.
					example.setOrderByClause(" Payment ");
					List<WPayments> wPayments = iwPaymentsService.selectByExample(example);
					if(wPayments!=null&&wPayments.size()>0){
						// Each tier adds one fragment chosen by paymenttype: 1 is spend X yuan get
						// Y off, 3 is a coupon over X yuan, 4 is a lottery over X yuan, and 5 is
						// the lowest-priced of X items free. Type 2 is buy X items at a Y
						// discount, with Y cut to two decimals by ROUND_DOWN, so 8.567 gives 8.56.
						// Any other type adds nothing.
						for(WPayments wPayment:wPayments){
							if(wPromotions.getPaymenttype().byteValue() == 1){
								paymentsStr+="，满"+wPayment.getPayment().intValue()+"元减"+wPayment.getDiscount().intValue()+"元";
							}else if(wPromotions.getPaymenttype().byteValue() == 2){
								paymentsStr+="，满"+wPayment.getPayment().intValue()+"件打"+wPayment.getDiscount().setScale(2,BigDecimal.ROUND_DOWN)+"折";
							}
							else if(wPromotions.getPaymenttype().byteValue() == 3){
								paymentsStr+=" | 满"+wPayment.getPayment().intValue()+"元送券";
							}else if(wPromotions.getPaymenttype().byteValue() == 4){
								paymentsStr+="，满"+wPayment.getPayment().intValue()+"元抽奖";
							}
							else if(wPromotions.getPaymenttype().byteValue() == 5){
								paymentsStr+="，满"+wPayment.getPayment().intValue()+"件送最低价";
							}
						}
						// Every fragment begins with a separator, and this cut drops the leading
						// char. Types 1, 2, 4 and 5 use a one-char comma, so
						// "，满100元减10元，满200元减30元" becomes "满100元减10元，满200元减30元". Type 3 uses " | ",
						// so a second cut follows: " | 满100元送券 | 满200元送券" becomes " 满100元送券 |
						// 满200元送券".
						paymentsStr = paymentsStr.substring(1);
						if(wPromotions.getPaymenttype().byteValue() ==3){
							paymentsStr = paymentsStr.substring(1);							
						}
					}
				}
			}
		}
		// The config block further down reads results by position, assuming they return in this
		// order: 0 is id 2 (logo), 1 is id 3 (store name), 2 is id 56 (ratio), and 3 to 5 are ids
		// 73 to 75 (labels p1 to p3). After those, 6 is id 76 (consult), 7 is id 87 (free-shipping
		// threshold), 8 is id 100 (useFitting) and 9 is id 106 (isTwoLines). The last three are
		// 10, id 154 (zan_share); 11, id 155 (showSales); and 12, id 156 (showHome).
		List<String> configList = new ArrayList<String>();
		configList.add("2");
		configList.add("3");
		configList.add("56");
		configList.add("73");
		configList.add("74");
		configList.add("75");
		configList.add("76");
		configList.add("87");
		configList.add("100");
		configList.add("106");
		configList.add("154");
		configList.add("155");
		configList.add("156");
		List<WConfig> configs = iwConfigService.selectShareConfig(configList);
		
		//获取点赞数，分享数
		WGoodslaudExample wGoodslaudExample= new WGoodslaudExample();
		// Likes are the stored laud rows plus initiallaud, and shares are share plus initialshare,
		// with each null taken as 0.
		wGoodslaudExample.createCriteria().andGoodsidEqualTo(goodsid);
		int zanCount = iwGoodsLaudService.countByExample(wGoodslaudExample);
		zanCount += (goods.getInitiallaud()==null?0:goods.getInitiallaud());
		int shareCount = goods.getShare()==null?0:goods.getShare();
		shareCount += (goods.getInitialshare()==null?0:goods.getInitialshare());
		
		String postfee="";

		// Shipment type 0 uses the goods' own postage, rounded HALF_UP to two decimals, so 8.005
		// gives "¥8.01". Other types show the fee range from iwShipmentService.
		if(goods.getShipmenttype()!=null&&goods.getShipmenttype().byteValue()==0){
			postfee = "¥"+goods.getPostage().setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		}else{
			LinkedHashMap<String, Object> fees = iwShipmentService.getMaxAndMinFee();
			if(fees!=null){
				// A null max counts as "0" and a null min as "". When both are non-zero, equal
				// values give one fee and different values a range, e.g. min 5 and max 12 give
				// "¥5.00~¥12.00". Otherwise at most one is non-zero and only that one is shown;
				// when neither is, the text is "¥0.00". A null fees map also gives "¥0.00".
				String max = fees.get("max")==null?"0":fees.get("max").toString();
				String min = fees.get("min")==null?"":fees.get("min").toString();
				DecimalFormat df = new DecimalFormat("0.00");
				if(max!=null&&!max.equals("")&&Double.valueOf(max)!=0&&min!=null&&!min.equals("")&&Double.valueOf(min)!=0){
					if(max.equals(min)){
						max = df.format(Double.valueOf(max));
						min = df.format(Double.valueOf(min));
						postfee ="¥"+min;
					}else{
						max = df.format(Double.valueOf(max));
						min = df.format(Double.valueOf(min));
						postfee ="¥"+min+"~"+"¥"+max;
					}
				}else{
					if(max!=null&&!max.equals("")&&Double.valueOf(max)!=0){
						max = df.format(Double.valueOf(max));
						postfee ="¥"+max;
					}
					if(min!=null&&!min.equals("")&&Double.valueOf(min)!=0){
						min = df.format(Double.valueOf(min));
						postfee ="¥"+min;
					}
					if((max==null||max.equals("")||Double.valueOf(max)==0)&&(min==null||min.equals("")||Double.valueOf(min)==0)){
						postfee = "¥0.00";
					}
				}
			}else{
				postfee = "¥0.00";
			}
		}
		
		HashMap<String, Object> map = new HashMap<String,Object>();
		if(salesid!=null)
			map.put("salesid", salesid);
		
		// Rows 249 and 270 must exist, since their item values are read without a null check.
		WConfig wConfig1 = (WConfig) iBaseService.selectByPrimaryKey((short)249, WConfigMapper.class, "selectByPrimaryKey"); 
		WConfig wConfig2 = (WConfig) iBaseService.selectByPrimaryKey((short)270, WConfigMapper.class, "selectByPrimaryKey"); 
		String useChat = wConfig1.getItemvalue();
		map.put("useChat", useChat);
		map.put("cloudapi", wConfig2.getItemvalue());
		
		map.put("goodsid", goodsid);
		map.put("imgList", imgList);
		map.put("goods", goods);
		// iszhx is set to false on this page regardless of the interface check above.
		map.put("iszhx", false);
		map.put("inventorySum", inventorySum);//接口的总库存
		map.put("sizeList", sizeList);
		map.put("colorList", colorList);
		// iList goes to the view after conversion by fastjson's JSON.toJSON.
		map.put("iList", JSON.toJSON(iList));
		map.put("totalSell", totalSell<0?0:totalSell);
		map.put("supportList", supportList);
		map.put("zanCount", zanCount<0?0:zanCount);
		map.put("shareCount", shareCount);
		map.put("paymentsStr", paymentsStr);
		map.put("postfee", postfee);
		map.put("wGoodsdec", wGoodsdec==null ? "" : (wGoodsdec.getDec()==null ? "" : wGoodsdec.getDec()));
		map.put("video", (video.getGoodsimgpath()!=null && !video.getGoodsimgpath().equals("")) ? video.getGoodsimgpath() : "");
		// Each setting falls back to a built-in default when its row or value is empty. The
		// default set below applies when no rows come back at all.
		if(configs!=null&&configs.size()>0){
			if(configs.size()>=1&&configs.get(0)!=null){
				map.put("logo_url", (configs.get(0).getItemvalue().toString()==null?"image/weesee_logo.png":(configs.get(0).getItemvalue().toString().equals("")?"image/weesee_logo.png":configs.get(0).getItemvalue().toString())));				
			}else{
				map.put("logo_url", "image/weesee_logo.png");
			}
			if(configs.size()>=2&&configs.get(1)!=null){
				map.put("storename", (configs.get(1).getItemvalue().toString()==null?"微羲商城":(configs.get(1).getItemvalue().toString().equals("")?"微羲商城":configs.get(1).getItemvalue().toString())));
			}else{
				map.put("storename", "微羲商城");
			}
			if(configs.size()>=3&&configs.get(2)!=null){
				map.put("ratio", (configs.get(2).getItemvalue().toString()==null?100:(configs.get(2).getItemvalue().toString().equals("")?100:configs.get(2).getItemvalue().toString())));
			}else{
				map.put("ratio", "100");
			}
			if(configs.size()>=4&&configs.get(3)!=null){
				map.put("p1", (configs.get(3).getItemvalue().toString()==null?"颜色":(configs.get(3).getItemvalue().toString().equals("")?"颜色":configs.get(3).getItemvalue().toString())));
			}else{
				map.put("p1", "颜色");
			}
			if(configs.size()>=5&&configs.get(4)!=null){
				map.put("p2", (configs.get(4).getItemvalue().toString()==null?"尺码":(configs.get(4).getItemvalue().toString().equals("")?"尺码":configs.get(4).getItemvalue().toString())));				
			}else{
				map.put("p2", "尺码");
			}
			if(configs.size()>=6&&configs.get(5)!=null){
				map.put("p3", (configs.get(5).getItemvalue().toString()==null?"预约":(configs.get(5).getItemvalue().toString().equals("")?"预约":configs.get(5).getItemvalue().toString())));					
			}else{
				map.put("p3", "预约");
			}
			if(configs.size()>=7&&configs.get(6)!=null){
				map.put("consult", (configs.get(6).getItemvalue().toString()==null?"1":(configs.get(6).getItemvalue().toString().equals("")?"1":configs.get(6).getItemvalue().toString())));
			}else{
				map.put("consult", "1");
			}
			// Position 7, row 87, is the free-shipping threshold. A positive value prefixes "满X包邮"
			// to paymentsStr and sets feepost "0"; zero or negative sets feepost "1"; an empty
			// value sets "0". With "99" and paymentsStr "满2件打8.50折", the text becomes
			// "满99包邮，满2件打8.50折". A non-numeric value makes Double.valueOf throw.
			if(configs.size()>=8&&configs.get(7)!=null){
				if(configs.get(7).getItemvalue().toString()!=null&&!configs.get(7).getItemvalue().toString().equals("")){
					if(Double.valueOf(configs.get(7).getItemvalue()) > 0){
						if(paymentsStr.equals("")){
							paymentsStr = "满"+configs.get(7).getItemvalue().toString()+"包邮";
						}else{
							paymentsStr = "满"+configs.get(7).getItemvalue().toString()+"包邮，"+paymentsStr;
						}
						map.put("paymentsStr", paymentsStr);
						map.put("feepost", "0");
					}else{
						map.put("feepost", "1");
					}
				}else{
					map.put("feepost", "0");					
				}
			}else{
				map.put("feepost", "0");
			}
			if(configs.size()>=9&&configs.get(8)!=null){
				map.put("useFitting", (configs.get(8).getItemvalue().toString()==null?"1":(configs.get(8).getItemvalue().toString().equals("")?"1":configs.get(8).getItemvalue().toString())));
			}else{
				map.put("useFitting", "1");
			}
			if(configs.size()>=10&&configs.get(9)!=null){
				map.put("isTwoLines", (configs.get(9).getItemvalue().toString()==null?"1":(configs.get(9).getItemvalue().toString().equals("")?"1":configs.get(9).getItemvalue().toString())));
			}else{
				map.put("isTwoLines", "0");
			}
			if(configs.size()>=11&&configs.get(10)!=null){
				map.put("zan_share", (configs.get(10).getItemvalue().toString()==null?"1":(configs.get(10).getItemvalue().toString().equals("")?"1":configs.get(10).getItemvalue().toString())));
			}else{
				map.put("zan_share", "1");
			}
			if(configs.size()>=12&&configs.get(11)!=null){
				map.put("showSales", (configs.get(11).getItemvalue().toString()==null?"1":(configs.get(11).getItemvalue().toString().equals("")?"1":configs.get(11).getItemvalue().toString())));
			}else{
				map.put("showSales", "1");
			}
			if(configs.size()>=13&&configs.get(12)!=null){
				map.put("showHome", (configs.get(12).getItemvalue().toString()==null?"1":(configs.get(12).getItemvalue().toString().equals("")?"1":configs.get(12).getItemvalue().toString())));
			}else{
				map.put("showHome", "1");
			}
		}
		else{
			map.put("logo_url", "image/weesee_logo.png");
			map.put("storename", "微羲商城");
			map.put("p1", "颜色");
			map.put("p2", "尺码");
			map.put("p3", "预约");
			map.put("consult", "1");
			map.put("useFitting", "1");
			map.put("feepost", "0");
			map.put("isTwoLines", "0");
		}
		
		// For a member, the page gets isCollect (favorite rows for this goods), cartFull (all of
		// the member's cart rows, for any goods) and isZan (like rows for this goods). Guests get
		// only cartFull 0.
		if(vip!=null){
			VipfavoritesExample vipExample = new VipfavoritesExample();
			vipExample.createCriteria().andVipidEqualTo(vip.getVipid()).andGoodsidEqualTo(goodsid);
			int isCollect = ivipFavoritesService.selectByExample(vipExample).size();
			WCartExample cartExample = new WCartExample();
			cartExample.createCriteria().andVipidEqualTo(vip.getVipid());
			int cartFull = iwCartService.countByExample(cartExample);
			//是否点赞过
			wGoodslaudExample = new WGoodslaudExample();
			wGoodslaudExample.createCriteria().andVipidEqualTo(vip.getVipid()).andGoodsidEqualTo(goodsid);
			int isZan = iwGoodsLaudService.countByExample(wGoodslaudExample);
			map.put("isCollect", isCollect);
			map.put("cartFull", cartFull);
			map.put("isZan", isZan);
		}else{
			map.put("cartFull", 0);
		}
		
		// The sharer's vip id and the distribution code are passed through only when non-empty.
		if(shareVip!=null&&!shareVip.equals("")){
			map.put("shareVip", shareVip);
		}	
		if(parentdistribute!=null&&!parentdistribute.equals("")){
			map.put("DistributeCode", parentdistribute);
		}
		// When viewcolor or viewsize is 0, the first stock row goes to the view as cAnds, or ""
		// when there are no stock rows.
		if(goods.getViewcolor().byteValue()==0||goods.getViewsize().byteValue()==0){
			map.put("cAnds", iList==null?"":(iList.size()==0?"":iList.get(0)));
		}
		
		// Only the first limited-time (type "1") promotion is used, and its times are parsed with
		// the pattern yyyy-MM-dd HH:mm:ss.
		List<LinkedHashMap<String, Object>> list = iwPromotionsService.getPromotionsIDs(goodsid,"1");
		//促销方式 0:无限制 1:限时；2:试用；3:满减；4:会员价5:预售6:卖场状元
		if(list!=null&&list.size()>0){
			LinkedHashMap<String, Object> pMap = list.get(0); 
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Long BeginTime = (new Date()).getTime();
			Long EndTime = (new Date()).getTime();
			// On a parse failure, both times keep the instant read just before. That is not after
			// the later now, so the state falls to "end".
			try {
				BeginTime = sdf.parse(pMap.get("BeginTime").toString()).getTime();
				EndTime = sdf.parse(pMap.get("EndTime").toString()).getTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Long now = (new Date()).getTime();
			String type = "";//notstart未开始，start进行中，end结束
			long time = 0 ;
			// time is the milliseconds left. A start 90 s away gives "notstart" and 90000; a
			// running sale ending in 2 minutes gives "start" and 120000.
			if(BeginTime>now){
				type ="notstart";
				time = BeginTime-now;  //还剩多长时间
			}else if(BeginTime<now && EndTime>now){
				type = "start";
				time = EndTime-now;
			}else{
				type = "end";			
				}	
			map.put("type", type);
			map.put("time", time);
			map.put("promotionsid", pMap.get("PromotionsID").toString());
		}
		
		//客服URL
		List<Short> configidList = new ArrayList<Short>();
		// Row 66 holds the chat URL for the goods page, and only that id is queried here.
		configidList.add((short)66);
		WConfigExample example1 = new WConfigExample();
		example1.createCriteria().andConfigidIn(configidList);
		List<WConfig> wConfigs1 = iwConfigService.selectByExample(example1);
		for (int i = 0; i < wConfigs1.size(); i++) {
			if(wConfigs1.get(i).getConfigid()==(short)66)  //商品页客服url
				map.put("chaturl", wConfigs1.get(i).getItemvalue());
		}
		
		// A guest's page view is recorded with an empty vip id. UV is called twice for the same
		// goods, with byte flags 1 and 0.
		iwGoodsPvService.Record(goodsid, vip==null?"":vip.getVipid(), "");
		iDataService.UV(request, vip, goods.getGoodsid(), (byte)1);
		iDataService.UV(request, vip, goods.getGoodsid(), (byte)0);
		// For members, the referral branch needs a promotionsid parameter, since Integer.valueOf
		// throws on a missing value. Guests get recomPer and isReceive "0".
		if(isRecom!=null&&isRecom.equals("recom"))
		{
			map.put("isRecom", isRecom);
			if(vip!=null)
			{
				String promotionsid=request.getParameter("promotionsid");
				WPromotions wPromotions = iwPromotionsService.selectByPrimaryKey(Integer.valueOf(promotionsid));
				map.put("wPromotions", wPromotions);		
				Date beginTime = wPromotions.getBegintime();
				Date endTime = wPromotions.getEndtime();
				Date now = new Date();
				// now before begin gives "notstart" and end before now gives "end"; otherwise the
				// promotion is running.
				if(now.getTime() < beginTime.getTime())
				{
					map.put("recomtype", "notstart");
				}
				else if(endTime.getTime() < now.getTime())
				{
					map.put("recomtype", "end");
				}
				else if(now.getTime() >= beginTime.getTime() && endTime.getTime() >= now.getTime())
				{
					map.put("recomtype", "start");
					
					VipExample example = new VipExample();
					// Collects the members whose recommender code is this member's code and whose
					// begindate lies between the promotion's begin and end.
					example.createCriteria().andRecommendercodeEqualTo(vip.getCode()).andBegindateBetween(beginTime, endTime);
					List<Vip> vips = iVipSevice.selectByExample(example);
					map.put("vips", vips);
					map.put("leadnum", wPromotions.getLeadnum());
					// The member qualifies when referrals reach leadnum: with leadnum 3 and 4 such
					// members, recomPer is "1" and vipCount is 4. isReceive then reports whether a
					// gift row already exists for this member and promotion.
					if(vips!=null&&vips.size()>=wPromotions.getLeadnum())
					{
						map.put("recomPer", "1");
						map.put("vipCount", vips.size());
						
						WVipgiftExample vipgiftExample = new WVipgiftExample();
						vipgiftExample.createCriteria().andPromotionsidEqualTo(wPromotions.getPromotionsid()).andVipidEqualTo(vip.getVipid());
						int gifts = iwVipGiftService.countByExample(vipgiftExample);
						if(gifts>0){
							map.put("isReceive", "1");
						}else{
							map.put("isReceive", "0");
						}
					}
					else
					{
						map.put("recomPer", "0");
						map.put("vipCount", "0");
					}
				}
				else{
					map.put("vipCount", "0");
					map.put("recomPer", "0");
					map.put("isReceive", "0");
				}
			}else{
				map.put("recomPer", "0");
				map.put("isReceive", "0");
			}
			return new ModelAndView("VIP/recom/recomGoods", map);
		}
		// The id "000rz", in any letter case, selects the mall/newgoods template instead of
		// mall/goods.
		if(goodsid.toLowerCase().equals("000rz"))
		{
			return new ModelAndView("mall/newgoods", map);
		}
		else
			return new ModelAndView("mall/goods", map);
	}
		
	/**
	 * Returns the image URL of the goods' Goodstype as plain text. The goods must exist and its
	 * type must match a row, since get(0) throws on an empty list.
	 */
	@RequestMapping("/loadingGoodsImgPath")
	@ResponseBody
	public String loadingGoodsImgPath(HttpServletRequest request){
		String goodsid = request.getParameter("goodsid");
		WGoods goods = (WGoods) iBaseService.selectByPrimaryKey(goodsid, WGoodsMapper.class,"selectByPrimaryKey");
		GoodstypeExample goodstypeExample = new GoodstypeExample();
		goodstypeExample.createCriteria().andGoodstypeidEqualTo(goods.getGoodstypeid());
		List<Goodstype> goodstypes = iBaseService.selectByExample(goodstypeExample, GoodstypeMapper.class, "selectByExample");
		Goodstype goodstype = goodstypes.get(0);
		return goodstype.getImageurl();
	}
	
	/**
	 * Returns the goods' detail image rows as JSON, ordered by ImgIndex ascending.
	 */
	@RequestMapping("/loadingGoodsDtlImg")
	@ResponseBody
	public String loadingGoodsDtlImg(HttpServletRequest request){
		String goodsid = request.getParameter("goodsid");
		WGoodsdtlimgExample dtlExample = new WGoodsdtlimgExample();
		dtlExample.createCriteria().andGoodsidEqualTo(goodsid);
		dtlExample.setOrderByClause(" ImgIndex asc ");
		WGoods goods = (WGoods) iBaseService.selectByPrimaryKey(goodsid, WGoodsMapper.class,"selectByPrimaryKey");
		GoodstypeExample goodstypeExample = new GoodstypeExample();
		goodstypeExample.createCriteria().andGoodstypeidEqualTo(goods.getGoodstypeid());
		List<Goodstype> goodstypes = iBaseService.selectByExample(goodstypeExample, GoodstypeMapper.class, "selectByExample");
		Goodstype goodstype = goodstypes.get(0);
		goodstype.getImageurl();
		List<WGoodsdtlimg> dtlList = iwGoodsDtlImgService.selectByExample(dtlExample);
		return JSON.toJSONString(dtlList);
	}
	
	
	/**
	 * Toggles a favorite. Existing rows for this member and goods are all deleted and "delete" is
	 * returned; otherwise one row dated now is inserted and "collect" is returned. Unlike zan, the
	 * answer is a bare string rather than JSON-encoded. Any service error gives "fail", and no
	 * session member gives "nologin".
	 */
	@RequestMapping("/collect")
	@ResponseBody
	public String collect(HttpServletRequest request){
		String result = "";
		if(request.getSession().getAttribute("vip")==null)
			return "nologin";
		String goodsid = request.getParameter("goodsid");
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		VipfavoritesExample example = new VipfavoritesExample();
		example.createCriteria().andVipidEqualTo(vip.getVipid()).andGoodsidEqualTo(goodsid);
		try {
			List<Vipfavorites> list = ivipFavoritesService.selectByExample(example);
			if(list.size()>0){
				for (Vipfavorites vipfavorites : list) {
					ivipFavoritesService.deleteByPrimaryKey(vipfavorites.getVipfavoritesid());
				}
				result = "delete";
			}else{
				Vipfavorites vipfavorites = new Vipfavorites();
				vipfavorites.setDate(new Date());
				vipfavorites.setGoodsid(goodsid);
				vipfavorites.setVipid(vip.getVipid());
				ivipFavoritesService.insertSelective(vipfavorites);
				result = "collect";
			}
		} catch (Exception e) {
			result = "fail";
		}
		
		return result;
	}
	
	/**
	 * Toggles a like the same way collect toggles a favorite, but answers with JSON-encoded
	 * strings. It returns "success" after adding, "cancel" after removing every matching row,
	 * "fail" on error and "nologin" for guests.
	 */
	@RequestMapping("/zan")
	@ResponseBody
	public String zan(HttpServletRequest request){
		String goodsid = request.getParameter("goodsid");
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		String result = "success";
		if(vip==null)
			return JSON.toJSONString("nologin");
		
		try {
			WGoodslaudExample example = new WGoodslaudExample();
			example.createCriteria().andGoodsidEqualTo(goodsid).andVipidEqualTo(vip.getVipid());
			List<WGoodslaud> list = iwGoodsLaudService.selectByExample(example);
			if(list.size()>0){
				//点过赞了，再次点为取消
				for (WGoodslaud wGoodslaud : list) {
					iwGoodsLaudService.deleteByPrimaryKey(wGoodslaud.getLaudid());
				}
				result="cancel";
			}
			else
			{
				WGoodslaud wGoodslaud = new WGoodslaud();
				wGoodslaud.setGoodsid(goodsid);
				wGoodslaud.setVipid(vip.getVipid());
				wGoodslaud.setLaudtime(new Date());
				iwGoodsLaudService.insertSelective(wGoodslaud);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "fail";
		}
		
		return JSON.toJSONString(result);
	}
	
	/**
	 * Raises the share counter by one, with a read followed by a selective update. The client gets
	 * no body.
	 */
	@RequestMapping("/share")
	@ResponseBody
	public void share(HttpServletRequest request){
		String goodsid = request.getParameter("goodsid");
		WGoods wGoods = iwGoodsService.selectByPrimaryKey(goodsid);
		wGoods.setShare(wGoods.getShare()+1);
		iwGoodsService.updateByPrimaryKeySelective(wGoods);
	}
	
	/**
	 * Adds a color/size line to the member's cart, or raises the quantity of the matching line.
	 * The answer is JSON "success", "fail" or "nologin".
	 */
	@RequestMapping("/saveToCart")
	@ResponseBody
	public String saveToCart(HttpServletRequest request){
		if(request.getSession().getAttribute("vip")==null)
			return JSON.toJSONString("nologin");
		String goodsid = request.getParameter("goodsid");
		String colorid = request.getParameter("colorid");
		String sizeid = request.getParameter("sizeid");
		String qty = request.getParameter("qty");
		
		String message = "success";
		// A negative quantity is made positive, so "-3" adds 3. A non-numeric qty throws here,
		// outside the try below.
		if(Integer.valueOf(qty)<0)
			qty = String.valueOf(Integer.valueOf(qty) * -1);
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		WConfigExample example2 = new WConfigExample();
		example2.createCriteria()
		.andConfigidEqualTo((short)132);
		List<WConfig> wConfigs = iwConfigService.selectByExample(example2);
		WConfig wConfig = wConfigs.get(0);
		
		WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
		wInterfaceoutExample.createCriteria().andSubsystemEqualTo("Zhx").andActiveEqualTo((byte)1);
		iBaseService.selectByExample(wInterfaceoutExample, 
										WInterfaceoutMapper.class, 
										"selectByExample");
		// The cart key combines member, goods, color, size and buykind. So the same item bought
		// normally and at the limited-time price lives in two separate rows.
		WCartKey key = new WCartKey();
		key.setColorid(colorid);
		key.setGoodsid(goodsid);
		key.setSizeid(sizeid);
		key.setVipid(vip.getVipid());
		
		String buykind = request.getParameter("buykind"); //购买方式：1.普通购买；2.限时购买
		// buykind "2" means a limited-time purchase. Any other value, including none, is treated
		// as a normal purchase (1).
		if(buykind!=null && buykind.equals("2")){//限时购买
			key.setBuykind((byte) 2);
		}else{
			key.setBuykind((byte) 1);
		}
		
		try {
			WCart cart = iwCartService.selectByPrimaryKey(key);
			String size = "";
			String color = "";
			WGoods goods = iwGoodsService.selectByPrimaryKey(goodsid);
			// Size and color names are looked up for the line's description. An unknown id throws
			// inside the try, and the answer becomes "fail".
			size = iSizeService.selectByPrimaryKey(sizeid).getSize();
			color = iColorService.selectByPrimaryKey(colorid).getColor();
			BarcodeExample example = new BarcodeExample();
			example.createCriteria()
			.andGoodsidEqualTo(goodsid).andColoridEqualTo(colorid).andSizeidEqualTo(sizeid);
			List<Barcode> barcodes = iBaseService.selectByExample(example, BarcodeMapper.class, "selectByExample");
			// The first barcode matching goods, color and size is stored, or "" when none exists.
			String barcode = "";
			if(barcodes!=null&&barcodes.size()>0)
			{
				barcode = barcodes.get(0).getBarcode();
			}
			BigDecimal price = BigDecimal.ZERO;
			// The limited-time price comes from promotion 1's WPromotionsstore row for this color
			// and size; without that row the call fails and the answer is "fail". Normal purchases
			// use the goods price.
			if(buykind!=null && buykind.equals("2")){//2.限时购买
				WPromotionsstoreKey pKey = new WPromotionsstoreKey();
				pKey.setColorid(colorid);
				pKey.setGoodsid(goodsid);
				pKey.setSizeid(sizeid);
				pKey.setPromotionsid(1);
				WPromotionsstore wPromotionsstore = iwPromotionsStoreService.selectByPrimaryKey(pKey);
				price = wPromotionsstore.getPromotprice();
			}else{
				price = goods.getPrice();
			}
			int quantity=0;
			// For an existing line the new quantity is added, e.g. 2 in the cart plus 3 gives 5.
			// Its dec JSON gets qty, name and imgpath refreshed, while size, color and price stay
			// as first stored. An empty dec is rebuilt in full.
			if(cart!=null){
				quantity = cart.getQuantity()+Integer.valueOf(qty);
				cart.setQuantity(quantity);
				String dec=cart.getDec();
				if(dec!=null&&!dec.equals("")){
					JSONObject decJSON = JSONObject.parseObject(dec);
					for(Map.Entry<String, Object> entry:decJSON.entrySet()){
						if(entry.getKey().equals("qty")){
							entry.setValue(quantity);
						}else if(entry.getKey().equals("name")){
							entry.setValue(goods.getGoodname());
						}else if (entry.getKey().equals("imgpath")) {
							entry.setValue(goods.getImgpath());
						}
					}
					dec=JSON.toJSONString(decJSON);
				}else{
					// The dec text is built by string concatenation, with qty as a quoted string.
					// The update path above writes qty as a number.
					dec="{\"name\":\""+goods.getGoodname()+"\",\"size\":\""+size+"\",\"color\":\""+color+"\",\"qty\":\""+quantity+"\",\"price\":\""+price+"\",\"imgpath\":\""+goods.getImgpath()+"\"}";
				}
				cart.setDec(dec);
				iwCartService.updateByPrimaryKey(cart);
			}else{
				cart = new WCart();
				cart.setColorid(colorid);
				cart.setSizeid(sizeid);
				cart.setGoodsid(goodsid);
				cart.setVipid(vip.getVipid());
				cart.setQuantity(Integer.valueOf(qty));
				cart.setBarcode(barcode);
				// buykind is set only for limited-time lines; normal lines leave it null for the
				// selective insert.
				if(buykind!=null && buykind.equals("2")){//2.限时购买
					cart.setBuykind((byte) 2);
				}
				String dec="{\"name\":\""+goods.getGoodname()+"\",\"size\":\""+size+"\",\"color\":\""+color+"\",\"qty\":\""+qty+"\",\"price\":\""+price+"\",\"imgpath\":\""+goods.getImgpath()+"\"}";
				cart.setDec(dec);
				iwCartService.insertSelective(cart);
			}
		}catch(Exception e){
			message = "fail";
			e.printStackTrace();
		}
		return JSON.toJSONString(message);
	}
	
	@RequestMapping("/{goodsid}/{colorid}/{sizeid}/{qty}/inventory")
	@ResponseBody
	public String inventory(@PathVariable String goodsid,@PathVariable String colorid,@PathVariable String sizeid,@PathVariable int qty){
		WStoreKey key = new WStoreKey();
		key.setColorid(colorid);
		key.setGoodsid(goodsid);
		key.setSizeid(sizeid);
		
		return JSON.toJSONString(null);
	}
	
	/**
	 * Builds the order-confirmation page for buying one item at once, without the cart. It checks
	 * for a delivery address, prices the item from its store row and refreshes the member's
	 * balance and points from the active interface. It then works out the discount, ticket and
	 * postage inputs and hands them to iEshoporderService.configOrder. A logged-in member is
	 * required, since vip.getVipid() is read directly.
	 */
	@RequestMapping("/onceGoBuy")
	public ModelAndView onceGoBuy(HttpServletRequest request){
		
		Vip vip=(Vip) request.getSession().getAttribute("vip");
		String goodsid = request.getParameter("goodsid");
		String colorid = request.getParameter("colorid");
		String sizeid = request.getParameter("sizeid");
		String isRecom = request.getParameter("isRecom");
		int qty = Integer.valueOf(request.getParameter("qty").toString());
		// A negative qty is made positive, so -2 becomes 2.
		qty = qty < 0 ? qty * -1 : qty;
		
		VipconsigneeExample vipconsigneeExample=new VipconsigneeExample();
		vipconsigneeExample.createCriteria().andVipidEqualTo(vip.getVipid());
		// Addresses are sorted by AllotFlag descending, which puts the default address first.
		vipconsigneeExample.setOrderByClause(" AllotFlag desc");
		List<Vipconsignee> addrList=ivipConsigneeService.selectByExample(vipconsigneeExample);
		
		WConfigExample example2 = new WConfigExample();
		example2.createCriteria()
		.andConfigidEqualTo((short)132);
		List<WConfig> wConfigs = iwConfigService.selectByExample(example2);
		WConfig wConfig = wConfigs.get(0);
		

		
		WStore wStore =new WStore();
		
		WGoods goods=iwGoodsService.selectByPrimaryKey(goodsid);
		Color color=iColorService.selectByPrimaryKey(colorid);
		Size size=iSizeService.selectByPrimaryKey(sizeid);
		// With no address and goods that are not self-pickup (takeself 0), the buyer is sent to
		// the new-address form with this full request URL as fromBuyUrl. The port is appended
		// unless it is 0 or 80, so HTTPS on 443 still yields ":443".
		if(addrList.size()==0&&goods.getTakeself().byteValue()==0){
			String strBackUrl = request.getScheme()+"://";
			if(request.getServerName()!=null){
				strBackUrl += request.getServerName();
			}
			if(request.getServerPort()!=0&&request.getServerPort()!=80){
				strBackUrl +=":"+request.getServerPort();
			}
			if(request.getContextPath()!=null){
				strBackUrl += request.getContextPath();
			}
			if(request.getServletPath()!=null){
				strBackUrl += request.getServletPath();
			}
			if(request.getQueryString()!=null){
				strBackUrl += ("?"+request.getQueryString());
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("fromBuyUrl",strBackUrl);
			map.put("fromBuy","fromBuy");
			// A Spring redirect view exposes the model entries as query parameters, which is how
			// newAddress receives fromBuyUrl and fromBuy.
			return new ModelAndView("redirect:/mallgoods/0/createorder_newAddress.do",map);
		}
		
		WStoreKey key = new WStoreKey();
		key.setGoodsid(goodsid);
		key.setColorid(colorid);
		key.setSizeid(sizeid);
		wStore = iwStoreService.selectByPrimaryKey(key);
		
		String barCode = "";
		
		BarcodeExample barcodeExample=new BarcodeExample();
		barcodeExample.createCriteria().andGoodsidEqualTo(goods.getGoodsid()).
			andColoridEqualTo(color.getColorid()).
			andSizeidEqualTo(size.getSizeid());
		List<Barcode> tempbarcodes = iBaseService.selectByExample(barcodeExample, BarcodeMapper.class, "selectByExample");
		if(tempbarcodes!=null&&tempbarcodes.size()>0)
		{
			barCode = tempbarcodes.get(0).getBarcode();
		}
		
		BigDecimal price = null;
		BigDecimal unitprice = null;
		
		// The store row's price takes precedence over the goods price when set, while unitprice
		// keeps the goods list price. setPrice changes only this in-memory goods object, so
		// amountsum and configOrder below see the store price.
		price = wStore.getPrice()==null?goods.getPrice():wStore.getPrice();
		unitprice = goods.getPrice();
		
		goods.setPrice(price);
		
		net.sf.json.JSONObject jsonObject =null;
		WInterfaceoutExample wInterfaceoutExample1 = new WInterfaceoutExample();
		wInterfaceoutExample1.createCriteria()
		.andActiveEqualTo((byte)1);
		
		// Every active outbound interface row is read, whatever its subsystem.
		List<WInterfaceout> interfaceouts =wInterfaceoutMapper.selectByExample(wInterfaceoutExample1);
		
		if(interfaceouts.size() >0){
		    
			WInterfaceout wInterfaceout = new WInterfaceout();
				// Of the rows whose subsystem is "VIP", "REGENT" or "Zhx", the last one in list
				// order wins. If none matches, wInterfaceout stays a blank object with a null
				// subsystem, no branch runs, and the session member is left as it was.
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
				if (wInterfaceout!=null && "VIP".equals(wInterfaceout.getSubsystem())) {
					// For "VIP", the external record is fetched by member number and phone. Status
					// "1" copies money to the deposit balance, customer_integral to the points
					// (null, "" or "null" give 0) and the password, then saves the member and
					// refreshes the session. Any other status changes nothing, and a null reply
					// falls back to the local database values.
					jsonObject = baisonApiService.getvipbytel(vip.getVipno(), vip.getMobilephone(), wInterfaceout);
				   if (jsonObject!=null) {
					   String status = jsonObject.getString("status");
					   if ("1".equals(status)) {
						   JSONArray jsonArray = jsonObject.getJSONArray("data");
						   net.sf.json.JSONObject jb = (net.sf.json.JSONObject)jsonArray.get(0);

						   String left_money = jb.getString("money");
						   String vip_integral = jb.getString("customer_integral");
						   String baisonpwd = jb.getString("password");
						   vip.setVippassword(baisonpwd);
						   if (left_money != null && !"".equals(left_money)) {
							   vip.setUsabledepositamount(new BigDecimal(left_money));
						   }else {
							   vip.setUsabledepositamount(BigDecimal.ZERO);
						   }
						   if ( vip_integral != null && !"".equals(vip_integral) && !"null".equals(vip_integral)) {
							  
							   vip.setUsablepoint(new BigDecimal(vip_integral));
						   }else {
							   vip.setUsablepoint(BigDecimal.ZERO);
						   }
						   iVipSevice.updateByPrimaryKeySelective(vip);
						   request.getSession().setAttribute("vip", vip);
						   
					   }
				   }else {
					     //使用内部查询方式获取余额和积分
						Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
						vip.setUsabledepositamount(vip2.getUsabledepositamount());
						vip.setUsablepoint(vip2.getUsablepoint());
						request.getSession().setAttribute("vip", vip);
				   }
				 
				}else if(wInterfaceout!=null&&"REGENT".equals(wInterfaceout.getSubsystem())){
				    //使用内部查询方式获取余额和积分
					Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
					vip.setUsabledepositamount(vip2.getUsabledepositamount());
					vip.setUsablepoint(vip2.getUsablepoint());

					//根据会员卡号查询RGT CustomerVIP 表的会员积分(获取最新积分)
					List<LinkedHashMap<String, Object>> CustomerVIPlist = null;
					
					// The points query must run on "dataSource3", so the routing key is switched
					// before it and set back to "dataSource" afterwards, in the catch as well.
					// Later queries in this request then go to the default source.
					try {
						MultipleDataSource.setDataSourceKey("dataSource3");
						
					   CustomerVIPlist=iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
						 MultipleDataSource.setDataSourceKey("dataSource");
					    
					}
					catch (Exception e) {
						e.printStackTrace();
						MultipleDataSource.setDataSourceKey("dataSource");
					}
				    
			      // A returned Point value replaces the locally stored points; the deposit balance
			      // stays the local one.
			      if (CustomerVIPlist!=null&&CustomerVIPlist.size()>0) 
				  {
						vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
				  }
				  request.getSession().setAttribute("vip", vip);
				 
				}else if(wInterfaceout!=null&&"Zhx".equals(wInterfaceout.getSubsystem()))  
			   {
					// Version "F100" picks the F100 service. Either service syncs the member and
					// coupon states, and then the member is reread from the local database.
					if("F100".equals(wInterfaceout.getVersion()))
					{
						iZhxF100ApiService.updateVip(wInterfaceout, vip);
						iZhxF100ApiService.updateCouponState(wInterfaceout, vip);
					}
					else
					{
						iZhxApiService.updateVip(wInterfaceout, vip);						
						iZhxApiService.updateCouponState(wInterfaceout, vip);
					}
					
					Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
					vip.setUsabledepositamount(vip2.getUsabledepositamount());
					vip.setUsablepoint(vip2.getUsablepoint());
					request.getSession().setAttribute("vip", vip);
					
			    }
			
		}else {
			//使用内部查询方式获取余额和积分
			Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
			vip.setUsabledepositamount(vip2.getUsabledepositamount());
			vip.setUsablepoint(vip2.getUsablepoint());
			request.getSession().setAttribute("vip", vip);
		}
		
		//获取会员类型
		Viptype viptype=iViptypeService.selectByPrimaryKey(vip.getViptypeid());
		request.getSession().setAttribute("viptype", viptype);
		// The cart line is built only in memory and reaches configOrder inside decList; it is not
		// stored through iwCartService.
		WCart wcart=new WCart();
		wcart.setVipid(vip.getVipid());
		wcart.setGoodsid(goodsid);
		wcart.setColorid(colorid);
		wcart.setSizeid(sizeid);
		wcart.setQuantity(qty);
		
		wcart.setBarcode(barCode);
		List<HashMap<String, Object>> decList=new ArrayList<HashMap<String,Object>>();
		
		HashMap<String, Object> jsonMap=new HashMap<String, Object>();
		jsonMap.put("name",goods.getGoodname());
		jsonMap.put("size",size.getSize());
		jsonMap.put("color",color.getColor());
		jsonMap.put("qty",qty);
		jsonMap.put("price",price);
		jsonMap.put("imgpath",goods.getImgpath());
		jsonMap.put("cart",wcart);
		jsonMap.put("goods",goods);
		jsonMap.put("unitprice",unitprice);
		
		decList.add(jsonMap);
		
		// Only goods not paid by points get an amount; goods paid by points keep amountsum 0.
		// Unless nodiscount is set, price times qty is multiplied by discountrate/10, with a null
		// or zero rate taken as 1. For example, price 200, qty 2 and rate 8.5 give 200 × 2 × 0.85
		// = 340.
		BigDecimal amountsum = BigDecimal.ZERO;
		if(goods.getPaybypoint().byteValue() == 0){
			if(goods.getNodiscount().byteValue()==0){
				amountsum = goods.getPrice().multiply(new BigDecimal(qty)).multiply(viptype.getDiscountrate() == null ? new BigDecimal(1) : (viptype.getDiscountrate().compareTo(new BigDecimal(0))==0? new BigDecimal(1) : viptype.getDiscountrate().divide(new BigDecimal(10))));
			}else{
				amountsum = goods.getPrice().multiply(new BigDecimal(qty));
			}
		}
		List<String> goodsList = new ArrayList<String>();
		goodsList.add(goods.getGoodsid());
		
		List<HashMap<String, Object>> ticketGoods = new ArrayList<HashMap<String,Object>>();
		List<String> ticketGoodsStr = new ArrayList<String>();
		HashMap<String, Object> ticketGoodsMap = new HashMap<String,Object>();
		BigDecimal amt_ticket = BigDecimal.ZERO;
		// Only goods with nouseticket 0 can take tickets, and then the whole amountsum is the
		// ticketable amount. A null flag counts as not ticketable.
		if(goods.getNouseticket()!=null&&goods.getNouseticket().byteValue()==0){
			amt_ticket = amountsum;
			ticketGoodsStr.add(goods.getGoodsid());
			ticketGoodsMap.put("goodsid", goods.getGoodsid());
			ticketGoodsMap.put("amountsum", amountsum);
			ticketGoods.add(ticketGoodsMap);
		}
		// Postage is keyed by supplier id, with null taken as 0. Slot 0 holds a fixed goods
		// postage and slot 1 template-based shipping; the flags mark which slot applies, and the
		// template slot always carries zero here.
		HashMap<Integer, HashMap<String, Object>> goodsPostMap = new HashMap<Integer,HashMap<String, Object>>();
		HashMap<String, Object> m =new HashMap<String, Object>();
		if(goods.getShipmenttype().byteValue()==0){
			m.put("goodsPost_"+0,goods.getPostage());
			m.put("postType_"+0,true);
			m.put("goodsPost_"+1,BigDecimal.ZERO);
			m.put("postType_"+1,false);
		}else{
			m.put("goodsPost_"+0,BigDecimal.ZERO);
			m.put("postType_"+0,false);
			m.put("goodsPost_"+1,BigDecimal.ZERO);
			m.put("postType_"+1,true);
		}
		goodsPostMap.put(goods.getSupplierid()==null?0: goods.getSupplierid(), m);
		
		
		HashMap<String, Object> map=new HashMap<String, Object>();
		// If configOrder throws, the error is logged and map stays empty, so the page still
		// renders with only the keys added below.
		try {
			map = iEshoporderService.configOrder(request, viptype, addrList, vip, goods.getTakeself().toString(), ticketGoodsStr, ticketGoods, goodsList, decList, amountsum,amt_ticket,goodsPostMap,goods.getPaybypoint().byteValue() == 1 ? "1": "0");
		} catch (Exception e) {
			e.printStackTrace();
			LogLog.error("********************", e);
		}
		map.put("from", "once");
		map.put("nouseticket", goods.getNouseticket());
		// isRecom becomes "1" only for the exact value "1"; anything else, including an absent
		// value, gives "0".
		map.put("isRecom", isRecom==null?"0":(isRecom.equals("1")?"1":"0"));
		
		// Config row 86 must exist, since its value is read without a null check.
		WConfig wConfig1 = iwConfigService.selectByPrimaryKey((short)86);
		map.put("port", wConfig1.getItemvalue());
		
		if(goods.getPaybypoint().byteValue() == 1){
			map.put("payByPoint", "1");
		}else{
			map.put("payByPoint", "0");
		}
		//启用导购开关
		wConfig = iwConfigService.selectByPrimaryKey((short)240);
		if(wConfig!=null&&!StringUtils.isEmpty(wConfig.getItemvalue()))
		{
			map.put("needGuide", wConfig.getItemvalue());
		}
		else
		{
			map.put("needGuide", 0);
		}
		
		// separateBill is fixed at "0" for this single-item buy.
		map.put("separateBill", "0");
		
		//批发开关
		WConfig wConfig_273 = iwConfigService.selectByPrimaryKey((short)273);
		// The wholesale check uses isNotBlank, so a value of only spaces counts as unset. The
		// guide switch above uses isEmpty and would pass spaces through.
		if(wConfig_273!=null && StringUtils.isNotBlank(wConfig_273.getItemvalue()))
		{
			map.put("wholesale", wConfig_273.getItemvalue());
		}
		else
		{
			map.put("wholesale", 0);
		}
		
		return new ModelAndView("mall/createorder/createorder", map);
	}
	
	
	@RequestMapping("/createorder_delivery")
	public ModelAndView createorder_delivery(){
		return new ModelAndView("mall/createorder/createorder_delivery");
	}
	
	@RequestMapping("/createorder_pay")
	public ModelAndView createorder_pay(){
		return new ModelAndView("mall/createorder/createorder_pay");
	}
	
	/**
	 * Lists the session member's addresses; the id parameter goes to the view as is.
	 */
	@RequestMapping("/createorder_address")
	public ModelAndView createorder_address(HttpServletRequest request){
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		List<LinkedHashMap<String, Object>> list = ivipConsigneeService.getAddress(vip.getVipid());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("list", list);
		map.put("id", request.getParameter("id"));
		return new ModelAndView("mall/createorder/createorder_address",map);
	}
	
	/**
	 * id 0 opens an empty form, and any other id loads that address for editing. The fromBuyUrl
	 * and fromBuy pair from onceGoBuy is passed on only when both are non-empty.
	 */
	@RequestMapping("/{id}/createorder_newAddress")
	public ModelAndView newAddress(@PathVariable int id,HttpServletRequest request){
		HashMap<String, Object> map = new HashMap<String, Object>();
		String defid = request.getParameter("defid");
		if(id!=0){
			Vipconsignee  vipconsignee = ivipConsigneeService.selectByPrimaryKey(id);
			map.put("address", vipconsignee);
			map.put("titlename", "修改地址");
		}else{
			String fromBuyUrl =request.getParameter("fromBuyUrl");
			String fromBuy = request.getParameter("fromBuy");
			if(fromBuyUrl!=null&&!fromBuyUrl.equals("")&&fromBuy!=null&&!fromBuy.equals("")){
				map.put("fromBuyUrl", fromBuyUrl);
				map.put("fromBuy", fromBuy);
			}
			map.put("titlename", "新增地址");
		}
		map.put("defid", defid);
		// Config row 137 must exist; its value goes to the view as card.
		WConfig wConfig = iwConfigService.selectByPrimaryKey((short)137);
		map.put("card", wConfig.getItemvalue());
		return new ModelAndView("mall/createorder/createorder_newaddress",map) ;
	}
	
	@RequestMapping("/{parentid}/{type}/createorder_province_city_county")
	public ModelAndView createorder_province_city_county(@PathVariable Long parentid,@PathVariable String type){
		HashMap<String, Object> map = new HashMap<String, Object>();
		TpAreasExample example = new TpAreasExample();
		String typename = "";
		
		List<LinkedHashMap<String,Object>> list=new ArrayList<LinkedHashMap<String,Object>>();
		// "province" always lists the children of area 1 and ignores parentid. "city" and any
		// other type list the children of parentid, and types other than "city" are titled as
		// county selection.
		if(type.equals("province")){
			example.createCriteria().andParentIdEqualTo(1L);
			typename = "选择省份";
			list=iTpAreasService.getProvinces("1");
		}else{
			if(type.equals("city")){
				typename = "选择城市";
			}else{
				typename = "选择区县";
			}
			example.createCriteria().andParentIdEqualTo(parentid);
			list=iTpAreasService.getProvinces(parentid.toString());
		}
		map.put("list", list);
		map.put("type", type);
		map.put("typename", typename);
		return new ModelAndView("mall/createorder/createorder_province_city_county",map);
	}
		
	/**
	 * Saves an address posted by the client. Each text field goes through Common.unescape, and
	 * phone is copied from mobile. The answer is JSON "success" after an update, the id of the
	 * member's default address after an insert, or "fail".
	 */
	@RequestMapping(value="/createorder_saveNewAddress",produces = "application/json;charset=UTF-8",method = RequestMethod.POST)
	@ResponseBody
	public String createorder_saveNewAddress(Vipconsignee vipconsignee,HttpServletRequest request) throws UnsupportedEncodingException
	{
		request.setCharacterEncoding("UTF-8");
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		vipconsignee.setName(Common.unescape(vipconsignee.getName()));
		vipconsignee.setProvinces(Common.unescape(vipconsignee.getProvinces()));
		vipconsignee.setCity(Common.unescape(vipconsignee.getCity()));
		vipconsignee.setCounty(Common.unescape(vipconsignee.getCounty()));
		vipconsignee.setAddr(Common.unescape(vipconsignee.getAddr()));
		vipconsignee.setMobile(Common.unescape(vipconsignee.getMobile()));
		vipconsignee.setPhone(Common.unescape(vipconsignee.getMobile()));
		
		if(vipconsignee.getIdcardface() != null && !vipconsignee.getIdcardface().equals("")){
			vipconsignee.setIdcardface(Common.unescape(vipconsignee.getIdcardface()));
		}
		if(vipconsignee.getIdcardback() != null && !vipconsignee.getIdcardback().equals("")){
			vipconsignee.setIdcardback(Common.unescape(vipconsignee.getIdcardback()));
		}
		String result = "success";
		try {
			// An existing id must belong to the session member, otherwise the request fails before
			// anything is written. vipid is then forced to the member's own.
			if(vipconsignee.getVipconsigneeid() != null){
				Vipconsignee existing = ivipConsigneeService.selectByPrimaryKey(vipconsignee.getVipconsigneeid());
				if(existing == null || existing.getVipid() == null || !existing.getVipid().equals(vip.getVipid())){
					return JSON.toJSONString("fail");
				}
				vipconsignee.setVipid(vip.getVipid());
			}
			// When this address is to be the default, updateByVipID first clears the flag on the
			// member's rows, and then this row is saved with it. A null allotflag throws on
			// unboxing, and the answer is "fail".
			Vipconsignee record = new Vipconsignee();
			// 重置他人的默认地址为0
			if (vipconsignee.getAllotflag()) {
				record = new Vipconsignee();
				record.setVipid(vip.getVipid());
				record.setAllotflag(false);
				ivipConsigneeService.updateByVipID(record);				
			}
			
			if(vipconsignee.getVipconsigneeid() != null){
				ivipConsigneeService.updateByPrimaryKeySelective(vipconsignee);
			}else{				
				vipconsignee.setVipid(vip.getVipid());
				 ivipConsigneeService.insertSelective(vipconsignee);
				// After an insert, the reply is the id of the first address flagged as default for
				// the member. So a non-default insert answers with an existing default's id.
				VipconsigneeExample example = new VipconsigneeExample();
				example.createCriteria().andVipidEqualTo(vip.getVipid()).andAllotflagEqualTo(true);
				List<Vipconsignee> vipconsignees = ivipConsigneeService.selectByExample(example);
				vipconsignee = (vipconsignees == null? new Vipconsignee() :(vipconsignees.size()==0? new Vipconsignee(): vipconsignees.get(0)));
				result = vipconsignee.getVipconsigneeid().toString();
			}
		} catch (Exception e) {
			result = "fail";
			e.printStackTrace();
		}
		return JSON.toJSONString(result);
	}
	
	
	/**
	 * Returns the guides for an address as JSON, each given a distance and the list sorted with
	 * ComparatorHashMap. If any of province, city, county or addr is empty, the answer is JSON
	 * null.
	 */
	@RequestMapping("/countguides")
	@ResponseBody
	public String countGuides(HttpServletRequest request){
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		String province = Common.unescape(request.getParameter("province"));
		String city = Common.unescape(request.getParameter("city"));
		String county = Common.unescape(request.getParameter("county"));
		String addr = Common.unescape(request.getParameter("addr"));
		if(province==null||province.equals("")||city==null||city.equals("")||county==null||county.equals("")||addr==null||addr.equals(""))
			return JSON.toJSONString(null);
		List<LinkedHashMap<String, Object>> glist = new ArrayList<LinkedHashMap<String,Object>>();
		// lng and lat stay "0" when geocoding yields no result or no location.
		String lng = "0";
		String lat = "0";
		JSONObject json = MapTools.geocoder(province+city+county+ addr,city);
		if(json!=null){
			JSONObject result = JSONObject.parseObject(json.get("result").toString());
			if(result!=null){
				JSONObject location = JSONObject.parseObject(result.get("location").toString());
				if(location !=null){
					lng = location.get("lng").toString();
					lat = location.get("lat").toString();
				}
			}
		}
		// Config row 211's value is passed to getAllGuider, or "0" when the row or value is
		// missing or empty.
		WConfig wConfig = (WConfig) iBaseService.selectByPrimaryKey(211, WConfigMapper.class, "selectByPrimaryKey");
		List<LinkedHashMap<String, Object>> list = iEmployeeService.getAllGuider(vip.getVipid(),vip.getDepartmentid(),wConfig==null?"0":(wConfig.getItemvalue()==null?"0":(wConfig.getItemvalue().equals("")?"0":wConfig.getItemvalue())));
		for (LinkedHashMap<String, Object> linkedHashMap : list) {
			// Guides without both coordinates get 9999999 as their distance. The others get
			// MapTools.getDistance from the geocoded point, with location_x paired with longitude
			// and location_y with latitude.
			if(linkedHashMap.get("location_x")!=null&&!linkedHashMap.get("location_x").toString().equals("")&&linkedHashMap.get("location_y")!=null&&!linkedHashMap.get("location_y").toString().equals("")){
				double distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), Double.valueOf(linkedHashMap.get("location_x").toString()), Double.valueOf(linkedHashMap.get("location_y").toString()));
				linkedHashMap.put("distance", distance);
			}else{
				linkedHashMap.put("distance", 9999999);
			}
			glist.add(linkedHashMap);
		}
		ComparatorHashMap comparator = new ComparatorHashMap();
		Collections.sort(glist, comparator);
		return JSON.toJSONString(glist);
	}
	
	
	/**
	 * Type "0" ranks guides by distance from the given address. Any other type lists a
	 * department's guides and marks with possess "1" those already linked to the member in WGuide.
	 * A type parameter is required.
	 */
	@RequestMapping("/createorder_guide")
	public ModelAndView myguide(HttpServletRequest request){	
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		WGuideExample example = new WGuideExample();
		example.createCriteria().andVipidEqualTo(vip.getVipid());
		List<WGuide> myGuides = iwGuideService.selectByExample(example);
		String type = request.getParameter("type");
		HashMap<String, Object> map = new HashMap<String, Object>();
		if(type.equals("0")){
			String province = Common.unescape(request.getParameter("province"));
			String city = Common.unescape(request.getParameter("city"));
			String county = Common.unescape(request.getParameter("county"));
			String addr = Common.unescape(request.getParameter("addr"));
			JSONObject json = MapTools.geocoder(province+city+county+ addr,city);
			JSONObject result = JSONObject.parseObject(json.get("result").toString());
			JSONObject location = JSONObject.parseObject(result.get("location").toString());
			String lng = location.get("lng").toString();
			String lat = location.get("lat").toString();
			WConfig wConfig = (WConfig) iBaseService.selectByPrimaryKey((short) 211, WConfigMapper.class, "selectByPrimaryKey");
			String onlyOneDepartment = wConfig==null?"0":(wConfig.getItemvalue()==null?"0":(wConfig.getItemvalue().equals("")?"0":wConfig.getItemvalue()));
			List<LinkedHashMap<String, Object>> list = iEmployeeService.getAllGuider(vip.getVipid(),vip.getDepartmentid(), onlyOneDepartment);
			// When the member-scoped search finds nobody and row 211 is "0", the search is
			// repeated with empty member and department ids.
			if((list==null||list.size()==0)&&"0".equals(onlyOneDepartment))
				list = iEmployeeService.getAllGuider("","","0");
			
			List<LinkedHashMap<String, Object>> glist = new ArrayList<LinkedHashMap<String,Object>>();
			for (LinkedHashMap<String, Object> linkedHashMap : list) {
				if(linkedHashMap.get("location_x")!=null&&!linkedHashMap.get("location_x").toString().equals("")&&linkedHashMap.get("location_y")!=null&&!linkedHashMap.get("location_y").toString().equals("")){
					double distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), Double.valueOf(linkedHashMap.get("location_x").toString()), Double.valueOf(linkedHashMap.get("location_y").toString()));
					linkedHashMap.put("distance", distance);
				}else{
					linkedHashMap.put("distance", 9999999);
				}
				glist.add(linkedHashMap);
			}
			ComparatorHashMap comparator = new ComparatorHashMap();
			Collections.sort(glist, comparator);
			
			map.put("gList", glist);
		}else{
			String departmentid = request.getParameter("departmentid");
			List<LinkedHashMap<String, Object>> list = iEmployeeService.guidersForDepartment(departmentid);
			if(myGuides.size()>0){
				for (LinkedHashMap<String, Object> emap : list) {
					for (WGuide guide : myGuides) {
						if(guide.getEmployeeid().equals(emap.get("EmployeeID"))){
							emap.put("possess", "1");
						}
					}
				}
			}
			map.put("gList", list);
		}
		return new ModelAndView("mall/createorder/createorder_guide",map);
	}
	
	@RequestMapping("/createorder_addGuide")
	public ModelAndView addguide(HttpServletRequest request){
		return new ModelAndView("mall/createorder/createorder_addGuide");
	}
	
	/**
	 * Shows a guide's profile with the employee and department. When the employee is linked to a
	 * member, it adds that member's phone, photo and display name; the name falls back to the
	 * phone when no line nickname is set.
	 */
	@RequestMapping("/createorder_guidecomment")
	public ModelAndView guidecomment(HttpServletRequest request){
		String employeeid = request.getParameter("employeeid");
		String from = request.getParameter("from");
		Employee employee = iEmployeeService.selectByPrimaryKey(employeeid);
		Vip vip = null;
		if(employee.getVipid()!=null && !employee.getVipid().equals("")) {
			vip = iVipSevice.selectByPrimaryKey(employee.getVipid());
		}
		Department department = iDepartmentService.selectByPrimaryKey(employee.getDepartmentid());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("employee", employee);
		map.put("department", department);
		map.put("phone", vip==null?null:vip.getMobilephone());
		
		if(vip!=null){
			if(vip.getPhotourl()!=null && !vip.getPhotourl().equals(""))
				map.put("hphoto", vip.getPhotourl());
			else
				map.put("hphoto", null);
			if(vip.getLinenickname()!=null && !vip.getLinenickname().equals(""))
				map.put("ename", vip.getLinenickname());
			else
				map.put("ename", vip.getMobilephone());
		}
		map.put("from", from);
		return new ModelAndView("mall/createorder/createorder_guidecomment",map);
	}
	
	/**
	 * Pages guide comments 20 at a time, newest first; pageNo must be numeric.
	 */
	@RequestMapping("/guidecommentloading")
	@ResponseBody
	public String guidecommentloading(HttpServletRequest request){
		String employeeid = request.getParameter("employeeid");
		String pageNo = request.getParameter("pageNo");
		PagingView page = new PagingView(Integer.valueOf(pageNo));
		page.setPageSize(20);
		page.setOrderBy(" order by a.Created desc");
		List<LinkedHashMap<String, Object>> list = iEmployeeService.guidecomments(employeeid,page);
		HashMap<String, Object> map =new HashMap<String, Object>();
		map.put("cList", list);
		map.put("page", page);
		return JSON.toJSONString(map);
	}
	
	/**
	 * Lists the member's usable tickets for checkout, filtered by the client's usableTickets_json.
	 * When an active "Zhx" interface exists, coupon states are synced first, through the F100 or
	 * standard service depending on the first row's version.
	 */
	@RequestMapping("/createorder_ticket")
	public ModelAndView createorder_ticket(HttpServletRequest request){
		Vip vip = (Vip)request.getSession().getAttribute("vip");

		String usableTickets_json= request.getParameter("usableTickets_json");
		String nouseticket = request.getParameter("nouseticket");
		//同步接口优惠券状态
		WInterfaceoutExample example = new WInterfaceoutExample();
		example.createCriteria().andActiveEqualTo(Byte.valueOf("1")).andSubsystemEqualTo("Zhx");
		List<WInterfaceout> list = wInterfaceoutMapper.selectByExample(example);
		if(list !=null &&list.size()>0)
		{
			if("F100".equals(list.get(0).getVersion()))
			{
				iZhxF100ApiService.updateCouponState(list.get(0), vip);
			}
			else
			{
				iZhxApiService.updateCouponState(list.get(0), vip);
			}

		}
		
		List<LinkedHashMap<String, Object>> getUsableTicket =iwVipTicketService.usableTicketsList(vip.getVipid(),usableTickets_json);
		HashMap<String, Object> map = new HashMap<String,Object>();
		map.put("tickets", getUsableTicket);
		map.put("nouseticket", nouseticket);
		return new ModelAndView("mall/createorder/createorder_ticket",map);
	}
	
	/**
	 * Records a consult ("zx") or share ("fx") action for a goods; any other type writes nothing.
	 * Guests are recorded under their remote IP in the vipid column, so member and guest actions
	 * share that field.
	 */
	@RequestMapping("/zixunpv")
	@ResponseBody
	public void zixunpv(HttpServletRequest request){
		Vip vip = (Vip)request.getSession().getAttribute("vip");
		String goodsid = request.getParameter("goodsid");
		String type = request.getParameter("type");
		String ServletPath = request.getServletPath();
		
		WActionpv wActionpv= new WActionpv();
		String ip = "";
		if(vip==null)
		{
			ip=IPAddress.getRemoteIP(request);
		}
		wActionpv.setVipid(vip==null?ip:vip.getVipid());
		wActionpv.setGoodsid(goodsid);
		wActionpv.setControllerurl(ServletPath);
		wActionpv.setClicktime(new Date());
		if(type.equals("zx"))
		{
			wActionpv.setActionname("咨询");
			iwActionPvService.insertSelective(wActionpv);
		}else if(type.equals("fx")){
			wActionpv.setActionname("分享");
			iwActionPvService.insertSelective(wActionpv);
		}
	} 
}
