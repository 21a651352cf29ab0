/*
 * Serves the goods-management pages and JSON endpoints under /goods, and hands nearly all data
 * work to the injected services and mappers. Page handlers (goodslist, goods, support,
 * goodsbarcode) fill a map and return a named view. The other handlers return a JsonMessage with
 * code "1" on success and "0" on failure, or a hand-built string. The list, export and bulk-price
 * handlers share buildCondition, which turns request filters into a SQL WHERE fragment for the
 * goods service. Each handler reads the logged-in WUser from the session attribute "user", and
 * usertype 3 users are held to their own supplier id.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.WGoodsdecMapper;
import com.telmedor.ws.data.dao.WdOrdersdtlMapper;
import com.telmedor.ws.data.entity.EshoporderdetailExample;
import com.telmedor.ws.data.entity.Goodsedit;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGoodsdec;
import com.telmedor.ws.data.entity.WGoodsdtlimg;
import com.telmedor.ws.data.entity.WGoodsdtlimgExample;
import com.telmedor.ws.data.entity.WGoodsimg;
import com.telmedor.ws.data.entity.WGoodsimgExample;
import com.telmedor.ws.data.entity.WGoodsmodelimg;
import com.telmedor.ws.data.entity.WGoodsmodelimgExample;
import com.telmedor.ws.data.entity.WGoodstype;
import com.telmedor.ws.data.entity.WMicroform;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WdOrdersdtlExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IColorService;
import com.telmedor.ws.service.IGoodsService;
import com.telmedor.ws.service.IGoodsSubTypeService;
import com.telmedor.ws.service.IGoodsTypeService;
import com.telmedor.ws.service.ISizeService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGoodsDtlImgService;
import com.telmedor.ws.service.IWGoodsImgService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.IWGoodsTypeService;
import com.telmedor.ws.service.IWLogsService;
import com.telmedor.ws.service.IWMicroFormService;
import com.telmedor.ws.service.IWStoreService;
import com.telmedor.ws.service.IWSupplierService;
import com.telmedor.ws.service.impl.RoleRightService;
import com.telmedor.ws.service.impl.WGoodsLabelService;
import com.telmedor.ws.service.impl.WGoodsmodelimgService;
import com.telmedor.ws.service.impl.WInterfaceoutService;
import com.telmedor.ws.util.Common;
import com.telmedor.ws.util.SqlParamFilter;
import com.telmedor.ws.util.impl.XmlGoodsFile;

import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Spring MVC controller. Every handler path is relative to /goods, and the only state is the
 * injected services, so one instance can serve concurrent requests.
 */
@Controller
@RequestMapping("/goods")
public class goodsManageController {
	
	/**
	 * Main goods service used by most handlers. iwGoodsService below has the same type and is used
	 * only by batchdel to delete and reload goods.
	 */
	@Autowired 
	private IWGoodsService goodsService;
	@Autowired
	IWGoodsImgService goodsImgService;
	@Autowired
	IWGoodsDtlImgService goodsDtlImgService;
	@Autowired
	IWStoreService storeService;
	@Autowired
	IWConfigService configService;
	@Autowired
	IGoodsService iGoodsService;
	@Autowired
	IBaseService iBaseService;
	/**
	 * Counted by batchdel, together with eshoporderdetailMapper, to find goods that already have
	 * order lines and must not be deleted.
	 */
	@Autowired
	WdOrdersdtlMapper wdOrdersdtlMapper;
	@Autowired
	WGoodsmodelimgService wGoodsmodelimgService;
	@Autowired
	EshoporderdetailMapper eshoporderdetailMapper;
	@Autowired
	IWGoodsTypeService goodsTypeService;
	/**
	 * Supplies the operation ids a role may use on a module. Handlers pass module 201, or 1101 for
	 * usertype 3 users.
	 */
	@Autowired RoleRightService rightservice;
	@Autowired WGoodsLabelService  goodslabelService;
	/**
	 * Its useBarcode() flag is passed to save, handle, import and export calls, and it also
	 * selects the useBS value sent to the views.
	 */
	@Autowired WInterfaceoutService interfacesout;
	@Autowired
	ISizeService sizeService;
	@Autowired
	IColorService colorService;
	@Autowired
	IWMicroFormService microFormService;
	@Autowired
	IWLogsService logsservice;
	@Autowired
	IWSupplierService supplierService;
	@Autowired
	IGoodsTypeService  mgoodstypeService;
	@Autowired
	IGoodsSubTypeService sgoodstypeService;
	@Autowired IWGoodsService iwGoodsService;
	/**
	 * 商品列表，主要是右上角条件栏
	 */
    @RequestMapping("/goodslist")
    public ModelAndView goodslist(HttpServletRequest request) {
    	// No null check here, so a request without a session user fails on user.getSupplierid()
    	// further down.
    	WUser user=(WUser)request.getSession().getAttribute("user");
    	List<WGoodstype> goodsTypeList=goodsTypeService.selectByExample(null);
    	HashMap<String,Object> map= new HashMap<String,Object> ();
    	map.put("gtList", goodsTypeList);
    	List<LinkedHashMap<String,Object>> mTypeList=mgoodstypeService.selectgoodstype();
    	map.put("gtmList", mTypeList);
    	WConfigExample example=new WConfigExample();
    	List<Short> ids=new ArrayList<Short>();
		// Config rows 39 and 182 are read in one query. Row 39's itemvalue goes to "usedfx" and
		// row 182's to "goodstypelevel", which defaults to "" when row 182 is missing.
		ids.add(Short.valueOf("39"));
		ids.add(Short.valueOf("182"));
		example.createCriteria().andConfigidIn(ids);
		List<WConfig> config=configService.selectByExample(example);
		map.put("goodstypelevel","");
		for (WConfig wConfig : config){
			if(wConfig.getConfigid().intValue()==39){
				map.put("usedfx", wConfig.getItemvalue());
			} else if(wConfig.getConfigid().intValue()==182){
				map.put("goodstypelevel", wConfig.getItemvalue());
			}
		}
		// The session edition string becomes a 0/1 flag for the view; only "旗舰版" gives 1 on this
		// page.
		String ver=request.getSession().getAttribute("crmversiontype")==null?"": request.getSession().getAttribute("crmversiontype").toString();
    	map.put("crmversiontype", ver.equals("旗舰版")?1:0);
    	map.put("supplierid", user.getSupplierid());
    	map.put("suppliername", user.getSuppliername());
    	map.put("useBS", interfacesout.useBarcode()?"6":"1");
    	map.put("usertype", user.getUsertype());
    	// Module id for the rights lookup: 201 by default, 1101 for usertype 3 users.
    	Integer  moldid=201;
    	if(user.getUsertype()==3){
    		moldid=1101;
    	}
    	List<String> rights=rightservice.selectOperatingID(user.getRoleid(),moldid);
    	map.put("rights", rights);
        return new ModelAndView("goods/goodslist",map);
    }
    /**
     * 获取商品列表数据
     */
    @RequestMapping("/goodslistdata")
    @ResponseBody
    public JsonMessage goodslistdata(HttpServletRequest request) {
    	WUser user=(WUser)request.getSession().getAttribute("user");
    	String conditions="";
    	JsonMessage jsonMessage = new JsonMessage();
    	// pagesize and pageno are parsed with Integer.valueOf further down, so both must be
    	// numeric. A missing or non-numeric value throws out of this handler instead of returning
    	// a JsonMessage.
    	String pagesize=request.getParameter("pagesize");//每页条数
		String pageno=request.getParameter("pageno");//当前页
		String orderby=request.getParameter("orderby");//排序方式
		// An absent or empty orderby is treated as "0" before it reaches wgoodsList.
		if(orderby==null || orderby.equals(""))
			orderby="0";
		try {
			// A filter rejected by buildCondition ends the request here with code "0" and the
			// exception message as the text.
			conditions=this.buildCondition(request,user,false);
		}  catch(Exception ex){
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
			return jsonMessage;
		}
		Integer  moldid=201;
    	if(user.getUsertype()==3){
    		moldid=1101;
    	}
		HashMap<String,Object> goods= goodsService.wgoodsList(conditions,orderby, Integer.valueOf(pageno),Integer.valueOf(pagesize));
    	
	    // Row-level rights (selectDtlByModel) are added to the page data, so the client gets
	    // paging data and permissions in one response.
	    List<LinkedHashMap<String, Object>> rights=rightservice.selectDtlByModel(user.getRoleid(),moldid);
	    goods.put("rights", rights);
	    jsonMessage.setCode("1");
	    jsonMessage.setData(goods);
		return jsonMessage;
    }
    /**
     * Builds a WHERE fragment joined with " and ", with no leading "where". Each filter parameter
     * must be present, even if empty, because it is trimmed after the SqlParamFilter check, and a
     * false result from IsHaveAttack throws with a field-specific message. Example: Code="AB",
     * AtList="1", the rest empty, usertype not 3, supplierid "0" gives " a.Code like '%AB%'  and
     * a.AtList = '1' ". isout=true re-reads Code and GoodName as UTF-8 from their ISO-8859-1
     * bytes, which only the export path asks for.
     */
    private  String buildCondition(HttpServletRequest request,WUser user,boolean isout) throws Exception {
		String conditions="";
		String Code=request.getParameter("Code");
		if(!SqlParamFilter.IsHaveAttack(Code))
			throw new Exception("商品编号包含非法字符");
		if(!Code.trim().equals("")){
			// Substring match on the code. quoteLiteral doubles single quotes so the value stays
			// inside the quoted literal.
			conditions+=" a.Code like '%"+ quoteLiteral((isout)?new String(Code.getBytes("ISO-8859-1"),"UTF-8").trim():Code.trim())+"%' ";
		}
		String GoodsTypeID=request.getParameter("GoodsTypeID");
		if(!SqlParamFilter.IsHaveAttack(GoodsTypeID))
			throw new Exception("商品分组编号包含非法字符");
		if(!GoodsTypeID.trim().equals("")){
			if(!conditions.equals(""))
				conditions+=" and ";
			// Goods groups live in a separate table, so this filter is a subquery on
			// W_GoodsWebType, not a column test.
			conditions+=" (a.GoodsID in (select goodsid from W_GoodsWebType where GoodsTypeID='"+ quoteLiteral(GoodsTypeID) + "')) ";
		}
		String GoodName=request.getParameter("GoodName");
		if(!SqlParamFilter.IsHaveAttack(GoodName))
			throw new Exception("商品名称包含非法字符");
		if(!GoodName.trim().equals("")){
			if(!conditions.equals(""))
				conditions+=" and ";
			// GoodName is re-decoded only for export, the same as Code.
			conditions+=" a.GoodName like '%"+  quoteLiteral((isout)?new String(GoodName.getBytes("ISO-8859-1"),"UTF-8").trim():GoodName.trim()) + "%' ";
		}
		String AtList=request.getParameter("AtList");
		if(!SqlParamFilter.IsHaveAttack(AtList))
			throw new Exception("是否上架包含非法字符");
		if(!AtList.trim().equals("")){
			if(!conditions.equals(""))
				conditions+=" and ";	
			conditions+= " a.AtList = '" +  quoteLiteral(AtList) + "' ";
		}
		String PayByPoint=request.getParameter("PayByPoint");
		if(!SqlParamFilter.IsHaveAttack(PayByPoint))
			throw new Exception("商品性质包含非法字符");
		if(!PayByPoint.trim().equals("")){
			if(!conditions.equals(""))
				conditions+=" and ";	
			conditions+=" a.PayByPoint='" + quoteLiteral(PayByPoint) + "'";
		}
		//获取商品大分类
		String GoodsTypeIDM=request.getParameter("GoodsTypeIDM");
		if(!SqlParamFilter.IsHaveAttack(GoodsTypeIDM))
			throw new Exception("商品分类包含非法字符");
		if(!GoodsTypeIDM.trim().equals("")){
			if(!conditions.equals(""))
				conditions+=" and ";	
			// GoodsTypeIDM filters on the goods' main category column, and GoodsTypeIDS below on
			// the sub-category column.
			conditions+=" a.GoodsTypeID='" + quoteLiteral(GoodsTypeIDM) + "'";
		}
		//获取商品小分类
		String GoodsTypeIDS=request.getParameter("GoodsTypeIDS");
		if(!SqlParamFilter.IsHaveAttack(GoodsTypeIDS))
			throw new Exception("商品子分类包含非法字符");
		if(!GoodsTypeIDS.trim().equals("")){
			if(!conditions.equals(""))
				conditions+=" and ";	
			conditions+=" a.GoodsSubTypeID='" + quoteLiteral(GoodsTypeIDS) + "'";
		}
		// A usertype 3 user is always limited to their own supplier and any supplierid parameter
		// is ignored. Other users may pick a supplier, and "0" or empty means all suppliers.
		if(user.getUsertype()==3) {
			if(!conditions.equals(""))
				conditions+=" and ";	
			conditions+=" a.Supplierid = " + user.getSupplierid();	
		} else {
			String supplierid=request.getParameter("supplierid");
			if(!SqlParamFilter.IsHaveAttack(supplierid))
				throw new Exception("供应商有误");
			if(!supplierid.trim().equals("") && !supplierid.equals("0")){
				int sid;
				try {
					// The supplier id is put into the SQL as a parsed int. Non-numeric input such
					// as "12a" throws "供应商有误".
					sid = Integer.parseInt(supplierid.trim());
				} catch (NumberFormatException e) {
					throw new Exception("供应商有误");
				}
				if(!conditions.equals(""))
					conditions+=" and ";
                conditions+= " a.Supplierid = " + sid;
			}
		}
		return conditions;
	}
    /**
     * Doubles every single quote for use inside a SQL string literal, for example O'Neil becomes
     * O''Neil. Null passes through as null.
     */
    private static String quoteLiteral(String value) {
    	return value == null ? null : value.replace("'", "''");
    }
    /**
     * 导出商品信息
     * @throws ParseException 
     */
    @RequestMapping("/outputgoods")
    public void outputgoods(HttpServletRequest request,HttpServletResponse response) throws ParseException {
    	String conditions="";
    	try {
    		WUser user=(WUser)request.getSession().getAttribute("user");
			// Export reuses the list filters with isout=true, so the goods rows and the stock rows
			// are selected by the same condition.
			conditions=this.buildCondition(request,user,true);
			List<LinkedHashMap<String, Object>> goods= goodsService.wgoodsOut(conditions);
			String encode = "UTF-8";
			try {
				// Browsers whose User-Agent contains "Mozilla" get the download name encoded as
				// ISO8859-1, others as UTF-8. A missing header makes indexOf throw, and the empty
				// catch leaves the encoding at UTF-8.
				String userAgent = request.getHeader("USER-AGENT");
				if (userAgent.indexOf("Mozilla") >= 0) // 火狐浏览器,谷歌
					encode = "ISO8859-1";
			} catch (Exception e) {
			}
			boolean useBS=interfacesout.useBarcode();
			// Stock rows are read with the barcode flag, so the sheet's SKU layout follows the
			// same setting used when saving.
			List<LinkedHashMap<String, Object>> stores=goodsService.wStoreOut(conditions,useBS);
			XmlGoodsFile xml = new XmlGoodsFile();
			String colorname = "颜色";
			String sizename = "尺码";
			// Config rows 73 and 74, when present, replace the default colour and size column
			// headers with their trimmed itemvalue.
			WConfig config = configService.selectByPrimaryKey(Short.valueOf("73"));
			if(config!=null){
				colorname=  config.getItemvalue().trim();
			}
			config = configService.selectByPrimaryKey(Short.valueOf("74"));
			if(config!=null){
				sizename=  config.getItemvalue().trim();
			}
			// The last argument tells the XML builder whether the user is usertype 3, so supplier
			// users get their own sheet layout.
			String xmlStr = xml.GoodsXml(goods,stores,colorname,sizename,(user.getUsertype()==3));
			xml.downloadFile(response, encode, xmlStr, "商品信息.xls");
			WUser aUser=(WUser)request.getSession().getAttribute("user");
	    	// The export is logged under module 201, operation 201005, only after the file has
	    	// been written to the response.
	    	logsservice.insert(new Date(), Byte.valueOf("1"), aUser.getUserid(), aUser.getUsername(), Integer.valueOf(201), "商品列表",Integer.valueOf(201005), "导出商品", "");
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including a missing session user, is wrapped in a RuntimeException
			// and escapes to the container instead of returning an error body.
			throw new RuntimeException(e.getMessage(), e);
		}	
    }
    /**
     * 读取商品信息
     */
    @RequestMapping("/getgoods")
    @ResponseBody
    public JsonMessage getgoods(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		WUser user=(WUser)request.getSession().getAttribute("user");
    		// usertype 3 users always check against their own supplier. Others use the supplierid
    		// parameter, 0 when absent, and a non-numeric value falls into the catch below.
    		Integer supplierid=0;
    		if(user.getUsertype()==3){
    			supplierid=user.getSupplierid();
    		} else {
    			supplierid= request.getParameter("supplierid")==null?0: Integer.valueOf(request.getParameter("supplierid"));
    		}
			String code=request.getParameter("code");
			HashMap<String,Object> map= new HashMap<String,Object> ();
			// Two lookups are made. First, a goods already present for this supplier returns code
			// "0" "此商品已经添加！". Only otherwise is the goods looked up by code alone via selectgoods
			// and returned under "goods".
			WGoods wGoods=goodsService.selectallwgoods(code, supplierid);
			if(wGoods!=null){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("此商品已经添加！");
				return jsonMessage;
			}
			WGoods goods=goodsService.selectgoods(code);
			map.put("goods", goods);
			if(goods!=null){
				jsonMessage.setCode("1");
				jsonMessage.setData(map);
			} else {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("无此商品！");
			}
			
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			// On failure the text goes into data, not message, unlike the not-found branch above.
			jsonMessage.setData("读取商品信息失败！");
		}
		return jsonMessage;
	}
    /**
     * 检查商品编码是否存在
     */
    @RequestMapping("/checkgoodscode")
    @ResponseBody
    public JsonMessage checkgoodscode(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		WUser user=(WUser)request.getSession().getAttribute("user");
    		Integer supplierid=0;
    		if(user.getUsertype()==3){
    			supplierid=user.getSupplierid();
    		} else {
    			supplierid= request.getParameter("supplierid")==null?0: Integer.valueOf(request.getParameter("supplierid"));
    		}
			String code=request.getParameter("code");
			HashMap<String,Object> map= new HashMap<String,Object> ();
			// Same duplicate test as getgoods, but with no second lookup: success means the code
			// is still free for this supplier, and data is an empty map.
			WGoods wGoods=goodsService.selectallwgoods(code, supplierid);
			if(wGoods!=null){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("此商品已经添加！");
				return jsonMessage;
			}
			
			jsonMessage.setCode("1");
			jsonMessage.setData(map);
			
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setData("读取商品信息失败！");
		}
		return jsonMessage;
	}
    /**
     * 商品编辑界面
     */
    @RequestMapping("/goods")
    public ModelAndView goods(HttpServletRequest request) {
    	// The goods id arrives in the parmString parameter. An absent or empty value opens the
    	// page for a new goods item bound to the user's supplier.
    	String goodsid = request.getParameter("parmString");
    	WUser user=(WUser)request.getSession().getAttribute("user");
    	String condition="";
    	String shortname="";
    	WGoods goods= new WGoods();
    	Map<String, Object> map=new HashMap<String,Object>();
    	if(goodsid!=null && !goodsid.equals("")){
    		goods=goodsService.selectwgoods(goodsid);
    		// The supplier condition for the size and colour lists comes from the loaded goods, or
    		// "SupplierId=0" when the id matches no goods.
    		condition=" SupplierId=" +(goods==null?"0":goods.getSupplierid().toString());
    		if(goods!=null){
    		WGoodsimgExample iexample=new WGoodsimgExample();
    		// Image rows with mainimg 2 are the goods video. Only the first one is sent, as
    		// videourl and videoid.
    		iexample.createCriteria().andGoodsidEqualTo(goods.getGoodsid()).andMainimgEqualTo(Byte.valueOf("2"));
    		List<WGoodsimg> video = goodsImgService.selectByExample(iexample);
    		if(video.size()>0){
    			map.put("videourl",  video.get(0).getGoodsimgpath());
    			map.put("videoid",  video.get(0).getGoodsimgid());
    		}
    		}
    	} else {
    		condition=" SupplierId=" + user.getSupplierid().toString();
    		goods.setSupplierid(user.getSupplierid());
    		shortname=user.getSuppliername();
    		if(user.getUsertype()==3) {
    			// A new goods item created by a usertype 3 user starts with selfflag 0.
    			goods.setSelfflag((byte)0);
    		}
    	}
    	List<LinkedHashMap<String, Object>> goodstype= goodsService.selectgoodstype(goodsid);
    	map.put("goods", goods);
    	map.put("goodstype", goodstype);
    	//尺码、颜色下拉框
    	List<LinkedHashMap<String,Object>> sizes = sizeService.getSizeList(condition);
    	map.put("sizes", sizes);
    	List<LinkedHashMap<String,Object>> colors = colorService.getcolorlist(condition);;
    	map.put("colors", colors );
    	List<LinkedHashMap<String,Object>> mTypeList=mgoodstypeService.selectgoodstype();
    	map.put("gtmList", mTypeList);
    	// Settlement type defaults to 1 and discount to 0 unless the goods' supplier row exists.
    	int settletype=1;
		BigDecimal discount=new BigDecimal("0");
		if(goods!=null && goods.getSupplierid()!=null){
			WSupplier supplier=supplierService.selectByPrimaryKey(goods.getSupplierid());
			if(supplier!=null) {
				shortname=supplier.getSuppliername();
				settletype=supplier.getSettletype();
				discount=supplier.getDiscount();
			}
		} 
		// If there is still no supplier name, a usertype 3 user's own supplier name is shown.
		if((shortname==null || shortname.equals("")) && user.getUsertype()==3){
			shortname=user.getSuppliername();
		}
		map.put("shortname",shortname );
		map.put("settletype",settletype);
		map.put("discount",discount );
    	WConfigExample example=new WConfigExample();
    	// One query fetches all config rows needed by the page: all of kind 23, kind 39 with
    	// configno 1, and kinds 73, 74, 182 and 270.
    	example.createCriteria().andKindEqualTo("23");
    	example.or(example.createCriteria().andKindEqualTo("39").andConfignoEqualTo("1"));
    	example.or(example.createCriteria().andKindEqualTo("73"));
    	example.or(example.createCriteria().andKindEqualTo("74"));
    	example.or(example.createCriteria().andKindEqualTo("182"));
		example.or(example.createCriteria().andKindEqualTo("270"));
    	List<WConfig> config=configService.selectByExample(example);
    	if(config.size()>0){
    		for (WConfig wConfig : config){
    			// The kind 39 test is a separate if, so a kind 39 row is also run through the
    			// else-if chain below, which has no branch for it.
    			if(wConfig.getKind().equals("39") && wConfig.getConfigno().equals("1")){
    				map.put("usedfx", wConfig.getItemvalue());
    			}
    			// Kind 23 rows are told apart by configno 1 to 9, and each one fills its own view
    			// key.
    			if(wConfig.getKind().equals("23") && wConfig.getConfigno().equals("1")){
    				map.put("deptofvip", wConfig.getItemvalue());
    			} else if (wConfig.getKind().equals("23") && wConfig.getConfigno().equals("2")){
    				map.put("deptoforder", wConfig.getItemvalue());
    			} else if (wConfig.getKind().equals("23") && wConfig.getConfigno().equals("3")){
    				map.put("empoforder", wConfig.getItemvalue());
    			}else if (wConfig.getKind().equals("23") && wConfig.getConfigno().equals("4")){
    				map.put("distribute", wConfig.getItemvalue());
    			} else if (wConfig.getKind().equals("23") && wConfig.getConfigno().equals("5")){
    				map.put("updistribute", wConfig.getItemvalue());
    			} else if (wConfig.getKind().equals("23") && wConfig.getConfigno().equals("6")){
    				map.put("deptofsend", wConfig.getItemvalue());
    			}else if (wConfig.getKind().equals("23") && wConfig.getConfigno().equals("7")){
    				map.put("empofvip", wConfig.getItemvalue());
    			}else if (wConfig.getKind().equals("23") && wConfig.getConfigno().equals("8")){
    				map.put("recomvip", wConfig.getItemvalue());
    			} else if (wConfig.getKind().equals("23") && wConfig.getConfigno().equals("9")){
    				map.put("distribshop", wConfig.getItemvalue());
    			}else if (wConfig.getKind().equals("73")){
    				map.put("prop1", wConfig.getItemvalue());
    			}else if (wConfig.getKind().equals("74")){
    				map.put("prop2", wConfig.getItemvalue());
    			}else if (wConfig.getKind().equals("182")){
    				map.put("goodstypelevel", wConfig.getItemvalue());
    			} else if (wConfig.getKind().equals("270")){
					map.put("goodsmodel", wConfig.getItemvalue());
    			}
    		}
    	}
    	// Sub-categories are loaded only when the goods has a main category, so a new goods item
    	// gets no gtsList.
    	if(goods!=null && goods.getGoodstypeid()!=null) {
    		List<LinkedHashMap<String,Object>> sTypeList=sgoodstypeService.selectgoodssubtype(goods.getGoodstypeid());
        	map.put("gtsList", sTypeList);
    	}
    	
    	List<LinkedHashMap<String,Object>> goodslabel=goodslabelService.getgoodsLabel(goodsid);
    	map.put("goodslabel", goodslabel);
    	//微预约表格
    	List<WMicroform> forms =microFormService.selectByExample(null);
    	map.put("microform", forms);
    	
    	map.put("useBS", interfacesout.useBarcode()?"1":"0");
    	
    	Integer moldid=201;
    	if(user.getUsertype()==3){
    		moldid=1101;
    	}
    	// Loads the description text by goods id through the generic base service. A new goods has
    	// a null id, and a missing row leaves goodsdec unset.
    	WGoodsdec  wGoodsdec = (WGoodsdec) iBaseService.selectByPrimaryKey(goods==null?null:goods.getGoodsid(), WGoodsdecMapper.class, "selectByPrimaryKey");
    	if(wGoodsdec!=null)
		{
    		map.put("goodsdec",wGoodsdec.getDec());
		}
    	map.put("usertype", user.getUsertype());
    	List<String> rights=rightservice.selectDtlOperatingID(user.getRoleid(),moldid);
    	map.put("rights", rights);
    	String ver=request.getSession().getAttribute("crmversiontype")==null?"": request.getSession().getAttribute("crmversiontype").toString();
    	// Unlike goodslist, both "企业版" and "旗舰版" give 1 here.
    	map.put("crmversiontype", (ver.equals("企业版")||ver.equals("旗舰版"))?1:0);
        return new ModelAndView("goods/goods",map);
    }

    /**
     *  获取商品图片
     */
    @RequestMapping("/goodsimg")
    @ResponseBody
    public JsonMessage goodsimg(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		// Only mainimg values 0 and 1 are returned, which leaves out the video rows (mainimg
    		// 2) used by the edit page.
    		List<Byte> ls = new ArrayList<Byte>();
    		ls.add(Byte.valueOf("0"));
    		ls.add(Byte.valueOf("1"));
			String goodsid=request.getParameter("goodsid");
			WGoodsimgExample example=new WGoodsimgExample();
			WGoodsimgExample.Criteria criteria=example.createCriteria();
			criteria.andGoodsidEqualTo(goodsid).andMainimgIn(ls);
			// Images come back in ImgIndex order, so their order on the page follows the stored
			// index.
			example.setOrderByClause(" ImgIndex ");
			List<WGoodsimg> goodsimgs=goodsImgService.selectByExample(example);
			jsonMessage.setCode("1");
			jsonMessage.setData(goodsimgs);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setData("获取商品图片失败！");
		}
		return jsonMessage;
	}
    /**
     *  获取商品细节图片
     */
    @RequestMapping("/goodsdtlimg")
    @ResponseBody
    public JsonMessage goodsdtlimg(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
			String goodsid=request.getParameter("goodsid");
			WGoodsdtlimgExample example=new WGoodsdtlimgExample();
			WGoodsdtlimgExample.Criteria criteria=example.createCriteria();
			criteria.andGoodsidEqualTo(goodsid);
			example.setOrderByClause(" ImgIndex ");
			List<WGoodsdtlimg> goodsdtlimgs=goodsDtlImgService.selectByExample(example);
			jsonMessage.setCode("1");
			jsonMessage.setData(goodsdtlimgs);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setData("获取商品细节图失败！");
		}
		return jsonMessage;
	}
    /**
     *获取商品颜色尺码
     */
    @RequestMapping("/goodsdtl")
    @ResponseBody
    public JsonMessage goodsdtl(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
			String goodsid=request.getParameter("goodsid");
			List<LinkedHashMap<String, Object>> goodsdtl=new ArrayList<LinkedHashMap<String, Object>>();
			// If the goods has no SKU rows, refreshstore is run and the SKU list is read once
			// more. An empty list after that is still returned with code "1".
			goodsdtl= storeService.selectSkuStore(goodsid,true);
			if(goodsdtl.size()==0){
				goodsService.refreshstore(goodsid);
				goodsdtl= storeService.selectSkuStore(goodsid,true);
			}
			jsonMessage.setCode("1");
			jsonMessage.setData(goodsdtl);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setData("获取商品颜色、尺码失败！");
		}
		return jsonMessage;
	}
    /**
     * 保存商品
     */
    @RequestMapping("/savegoods")
    @ResponseBody
    public JsonMessage savegoods(@RequestBody  Goodsedit goodsedit,HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
			WUser aUser=(WUser)request.getSession().getAttribute("user");
			if(aUser==null){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
			} else {
				boolean useBC=interfacesout.useBarcode();
				// The whole edit payload is saved in one service call, so the controller has no
				// insert-or-update decision of its own. The service's exception message is added
				// after "保存失败！".
				goodsService.insertAndUpdate(goodsedit,aUser,useBC);
				jsonMessage.setCode("1");
				jsonMessage.setMessage("保存成功！");
			}
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("保存失败！" + e.getMessage());
		}	
		return jsonMessage;
	}
    /**
     * 修改、删除 商品、图片、库存
     * @param request
     * @return
     */
    @RequestMapping("/handle")
    @ResponseBody
    public JsonMessage handle(HttpServletRequest request) {
    	// The goods parameter is unescaped with Common.unescape before use. handletype tells the
    	// service which change or delete to run, and its returned text becomes the success
    	// message.
    	String goods=Common.unescape(request.getParameter("goods"));
    	String handletype=request.getParameter("handletype");
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
			WUser aUser=(WUser)request.getSession().getAttribute("user");
			if(aUser==null){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
			} else {
				boolean useBC=interfacesout.useBarcode();
				String msg=goodsService.handle(goods,handletype,useBC,aUser);
				jsonMessage.setCode("1");
				jsonMessage.setMessage(msg);
			}
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("执行操作失败！" + e.getMessage());
		}
    	return jsonMessage;
    }
    /**
     * 单据查询商品
     */
    @RequestMapping("/findwgoods")
    @ResponseBody
    public JsonMessage findwgoods(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
			String code=request.getParameter("code");
			List<WGoods> goods=goodsService.selectgoodsByCode(code);
			jsonMessage.setCode("1");
			jsonMessage.setData(goods);
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}	
		return jsonMessage;
	}
    
    /**
     * 根据商品编码读取商品列表
     */
    @RequestMapping("/getgoodslistBycode")
    @ResponseBody
    public JsonMessage getgoodslistBycode(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
			String code=request.getParameter("code");
			List<WGoods> goods=goodsService.selectgoodslistBycode(code);
			jsonMessage.setCode("1");
			jsonMessage.setData(goods);
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}	
		return jsonMessage;
	}
    /**
     * 根据商品编码和供货商读取商品
     */
    @RequestMapping("/selectallwgoods")
    @ResponseBody
    public JsonMessage selectallwgoods(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		WUser user=(WUser)request.getSession().getAttribute("user");
    		Integer supplierid=0;
    		if(user.getUsertype()==3){
    			supplierid=user.getSupplierid();
    		} else {
    			// Supplier scoping follows the same rules as getgoods. A null goods is still code
    			// "1", with null data.
    			supplierid= request.getParameter("supplierid")==null?0: Integer.valueOf(request.getParameter("supplierid"));
    		}
			String code=request.getParameter("code");
			WGoods goods=goodsService.selectallwgoods(code,supplierid);
			jsonMessage.setCode("1");
			jsonMessage.setData(goods);
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}	
		return jsonMessage;
	}
    
   
    /**
     * 打开商品条码界面
     */
    @RequestMapping("/goodsbarcode")
    public ModelAndView goodsbarcode(HttpServletRequest request) throws UnsupportedEncodingException {
    	String goodsid=request.getParameter("goodsid");
    	HashMap<String,Object> map= new HashMap<String,Object> ();
    	map.put("goodsid", goodsid);
        return new ModelAndView("/goods/goodsbarcode",map);
    }
    /**
     * 打印条形码
     */
    @RequestMapping("/viewgoodsbarcode")
    @ResponseBody
    public void viewgoodsbarcode(HttpServletRequest request,HttpServletResponse response) {
    	try {
    		String goodsid=request.getParameter("goodsid");
    		if(goodsid==null||goodsid.equals("")) {
    			return;
    		}
    		response.addHeader("Content-Disposition", "attachment;filename=" + "barcode.png");
    		response.setHeader("Pragma", "No-cache");
    		response.setHeader("Cache-Control", "No-cache");
    		response.setDateHeader("Expires", 0);
    		response.setContentType("image/png");
    	     int imgsqu=800;
    	     String barcodesqu=request.getParameter("barcodesqu");
    	     // Square image size: the barcodesqu parameter if given, else config row 90, else 800.
    	     // For example barcodesqu=300 gives a 300×300 PNG.
    	     if(barcodesqu!=null){
    	    	 imgsqu=Integer.valueOf(barcodesqu);
    	     } else {
    	    	WConfig config= configService.selectByPrimaryKey(Short.valueOf("90"));
    			if(config!=null){
    				imgsqu =  Integer.valueOf(config.getItemvalue().trim());
    			}
    	     }
    	     BufferedImage image;
			 // Headers are set before generation, so a failure here still leaves a PNG attachment
			 // response with no image, and the exception is only printed.
			 image = goodsService.getBarcodeImage(imgsqu,imgsqu,goodsid);
			 ImageIO.write(image, "png",response.getOutputStream());
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}
    }
    /**
     *   商品支持
     */
    @RequestMapping("/support")
    public ModelAndView support(HttpServletRequest request) {
    	String goodsid = request.getParameter("parmString");
    	List<LinkedHashMap<String, Object>> support = goodsService.selectSupportByGoodId(goodsid);
    	Map<String, Object> map=new HashMap<String,Object>();
    	map.put("support", support);
    	map.put("goodsid", goodsid);
        return new ModelAndView("goods/supporting",map);
    }
    /**
     *   保存商品支持
     */
    @RequestMapping("/savesupporting")
    @ResponseBody
    public JsonMessage savesupporting(HttpServletRequest request,@RequestBody  List<HashMap<String,Object>> map) {
    	JsonMessage jsonMessage = new JsonMessage();
    	WUser user=(WUser)request.getSession().getAttribute("user");
    	if(user==null){
    		jsonMessage.setCode("0");
			jsonMessage.setMessage("请登录！");
		}else{
	    	try {
	    		// The posted list is passed to the service unchanged, and its exception message is
	    		// returned as the failure text.
	    		goodsService.savesupporting(map,user);
				jsonMessage.setCode("1");
				jsonMessage.setMessage("提交成功！");
			} catch (Exception ee) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage(ee.getMessage());
			}	
		}
		return jsonMessage;
	}
    /**
     * 商品上传
     */
    @RequestMapping("/uploadgoods")
    @ResponseBody
    public String uploadgoods(HttpServletRequest request,HttpServletResponse response) {
    	String excelfile = request.getParameter("excelfile");
		try {
			WUser aUser = (WUser) request.getSession().getAttribute("user");
			if(aUser==null){
				return "{message:\"" + Common.escape("请登录！")+"\"}";
			} else {
				boolean useBS=interfacesout.useBarcode();
			    // Goods rows are imported first and stock rows second, from the same file, and
			    // both calls always run. The reply shows the goods error if there is one, else the
			    // stock error, and "" when both succeed.
			    String error=goodsService.inputGoods(request,excelfile,aUser);
			    String error1=goodsService.inputStore(request, excelfile, useBS,aUser);
			    // The reply is a hand-built object with an unquoted key and a message escaped by
			    // Common.escape, not a JsonMessage.
			    return "{message:\"" + Common.escape(error.equals("")?error1:error)+"\"}";
			}
		} catch (Exception e) {
			return "{message:\"" + Common.escape("导入失败！"+ e.getMessage()) +"\"}";
		}
	} 
    /**
     * 商品库存上传
     */
    @RequestMapping("/uploadstore")
    @ResponseBody
    public JsonMessage uploadstore(HttpServletRequest request) {
    	String excelfile=request.getParameter("excelfile");
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
			WUser aUser=(WUser)request.getSession().getAttribute("user");
			if(aUser==null){
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请登录！");
			} else {
				boolean useBS=interfacesout.useBarcode();
				// An empty string from inputStore means success, and any other text is returned as
				// the error message.
				String msg=goodsService.inputStore(request,excelfile,useBS,aUser);
				if(msg.equals("")){
					jsonMessage.setCode("1");
					jsonMessage.setMessage("上传成功！");
				} else {
					jsonMessage.setCode("0");
					jsonMessage.setMessage(msg);
				}
			}
		} catch (Exception e) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage("上传失败！" + e.getMessage());
		}	
		return jsonMessage;
	}
    /**
     *  根据商品编码获取商品id
     */
    @RequestMapping("/{code}/selectgoodsid")
    @ResponseBody
    public String selectgoodsid(HttpServletRequest request ,@PathVariable String code) {
    	String result="no";
    	// Returns the GoodsID of the first row found for the path code as plain text, or "no" when
    	// there is none.
    	List<LinkedHashMap<String, Object>> gList = goodsService.selectgoodsid(code);
    	if(gList.size()>0){
    		result=gList.get(0).get("GoodsID").toString();
    	}
       return result;
    }
    /**
     *   删除库存
     */
    @RequestMapping("/deletestore")
    @ResponseBody
    public JsonMessage deletestore(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
        String goodsid=request.getParameter("goodsid");
        String colorid=request.getParameter("colorid");
        String sizeid=request.getParameter("sizeid");
    	try {
    		WStoreKey key=new WStoreKey();
    		key.setGoodsid(goodsid);
    		key.setColorid(colorid);
    		key.setSizeid(sizeid);
    		// The stock row is removed by its goods, colour and size key, then the matching
    		// barcode row, and then the goods price data is recalculated from the remaining stock.
    		storeService.deleteByPrimaryKey(key);
    		storeService.deleteBarcodeByKey(goodsid,colorid,sizeid);
    		goodsService.updatePricedec(goodsid);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("删除成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}	
		return jsonMessage;
	}

    /**
     *   获取上架商品(接口)
     */
    @RequestMapping("/autoGetGoods")
    @ResponseBody
    public String autogetgoods(HttpServletRequest request) {
    	try {
    		List<LinkedHashMap<String, Object>> goods = new ArrayList<LinkedHashMap<String, Object>>();
    		// Goods currently on the shelf are returned as a fastjson array string. A failure
    		// returns null after the stack trace is printed.
    		goods = goodsService.selectgoodsAtlist();
    	 return JSON.toJSONString(goods);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
    /**
     *   设置商品属于哪种标签
     */
    @RequestMapping("/changelabelimg")
    @ResponseBody
    public JsonMessage changelabelimg(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		String goods=request.getParameter("goods");
    		String isadd=request.getParameter("isadd");
    		String status="";
    		// isadd "y", in any case, sets the label image URL on the listed goods. Any other
    		// value clears it. A missing isadd ends in the catch with code "0".
    		if(isadd.equalsIgnoreCase("y")){
    			String labelimgurl=request.getParameter("labelimgurl");
    			goodsService.changelabelimg(labelimgurl,goods,true);
    			 status="修改成功";
    		}else{
    			goodsService.changelabelimg(null,goods,false);
    			 status="删除成功";
    		}
			jsonMessage.setCode("1");
			jsonMessage.setMessage(status);
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}	
		return jsonMessage;
	}
    /**
     *   修改商品显示顺序
     */
    @RequestMapping("/changeindex")
    @ResponseBody
    public JsonMessage changeindex(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	String goodsid = request.getParameter("goodsid");
    	String indexvalue = request.getParameter("indexvalue");
    	try {
    		goodsService.updateIndex(goodsid,Integer.valueOf(indexvalue));
			jsonMessage.setCode("1");
			jsonMessage.setMessage("更改成功！");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}	
		return jsonMessage;
	}
    /**
     *   获取微预约表单
     */
    @RequestMapping("/getmicroform")
    @ResponseBody
    public JsonMessage getmicroform(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		List<WMicroform> forms=microFormService.selectByExample(null);
    		jsonMessage.setData(forms);
    		jsonMessage.setCode("1");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}	
		return jsonMessage;
	}
    /**
     *   设置商品微预约
     */
    @RequestMapping("/changemicroform")
    @ResponseBody
    public JsonMessage changemicroform(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		String goods=request.getParameter("goods");
    		String isadd=request.getParameter("isadd");
    		String status="";
    		// Same add/remove switch as changelabelimg, with a form id instead of an image URL.
    		if(isadd.equalsIgnoreCase("y")){
    			String formid=request.getParameter("formid");
    			goodsService.changemicroform(formid,goods,true);
    			 status="修改成功";
    		}else{
    			goodsService.changemicroform(null,goods,false);
    			 status="删除成功";
    		}
			jsonMessage.setCode("1");
			jsonMessage.setMessage(status);
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}	
		return jsonMessage;
	}
    /**
     * isusepoint must be an integer string, since parseInt failure is reported through the catch.
     * The goods string is passed to the service as received.
     */
    @RequestMapping("/changePoint")
    @ResponseBody
    /**
     * 设置积分商品
     */
    public JsonMessage changePoint(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		String goods=request.getParameter("goods");
    		String isusepoint=request.getParameter("isusepoint");
    		goodsService.changePoint(Integer.parseInt(isusepoint),goods);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("使用成功");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}	
		return jsonMessage;
	}
    /**
     * isuseticket must be an integer string, which is parsed and applied to the given goods.
     */
    @RequestMapping("/changeTicket")
    @ResponseBody
    /**
     * 设置商品是否可使用优惠券
     */
    public JsonMessage changeTicket(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		String goods=request.getParameter("goods");
    		String isuseticket=request.getParameter("isuseticket");
    		goodsService.changeTicket(Integer.parseInt(isuseticket),goods);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("使用成功");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}	
		return jsonMessage;
	}
    /**
     * iscover is parsed only when adding groups, and removal passes null. Group ids and goods ids
     * reach the service as received.
     */
    @RequestMapping("/changegoodstype")
    @ResponseBody
    /**
     * 设置商品分组
     */
    public JsonMessage changegoodstype(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		String goodstypes=request.getParameter("goodstypes");
    		String goods=request.getParameter("goods");
    		String isadd=request.getParameter("isadd");
    		String status="";
    		String iscover=request.getParameter("iscover");
    		if(isadd.equalsIgnoreCase("y")){
    			goodsService.changeGoodstype(goods,goodstypes,true,Integer.parseInt(iscover));
    			status="修改成功";
    		}else{
    			goodsService.changeGoodstype(goods,goodstypes,false,null);
    			status="删除成功";
    		}
			jsonMessage.setCode("1");
			jsonMessage.setMessage(status);
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}	
		return jsonMessage;
	}
    /**
     * 获取所有商品分组
     */
    @RequestMapping("/getgoodstype")
    @ResponseBody
    public JsonMessage getgoodstype(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		List<WGoodstype> goodstype=goodsTypeService.selectByExample(null);
    		jsonMessage.setData(goodstype);;
    		jsonMessage.setCode("1");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}	
		return jsonMessage;
	}
    /**
     * 批量修改商品价格
     */
    @RequestMapping("/changeprice")
    @ResponseBody
    public JsonMessage changeprice(HttpServletRequest request) {
    	WUser user=(WUser)request.getSession().getAttribute("user");
    	String conditions="";
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		String chknumflag=request.getParameter("chknumflag");
    		String chanageby=request.getParameter("chanageby");
    		// chknumflag "1" changes only the selected goods and needs a non-empty goodids list.
    		// Any other value changes every goods matching the list filters from buildCondition.
    		if("1".equals(chknumflag))
    		{
    			String goods=request.getParameter("goodids");
    			if(goods==null||"".equals(goods))
    			{
    				jsonMessage.setCode("0");
        			jsonMessage.setMessage("没有选择商品");
        			return jsonMessage;
    			}
    			// 转义单引号，防止拼接SQL时注入
    			goods=request.getParameter("goodids").replace("'", "''").replace("^", "','");
    			// goodids is separated by "^". For example "g1^g2" becomes " a.goodsid in
    			// ('g1','g2') ".
    			conditions=" a.goodsid in ('"+goods+"') ";
    		}
    		else
    		{
	    		conditions=this.buildCondition(request,user,false);
    		}
    		// A missing or non-numeric goodsprice makes the BigDecimal constructor throw, which
    		// the catch turns into code "0". chanageby is passed through to choose how the price
    		// is applied.
    		BigDecimal price=new BigDecimal(request.getParameter("goodsprice"));
    		// On success only code "1" is set, with no message text.
    		goodsService.updateGoodsPrice(chanageby,price,conditions);
			jsonMessage.setCode("1");
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ex.getMessage());
		}
    	return jsonMessage;
    }
    @RequestMapping("/changeNoDiscount")
    @ResponseBody
    /**
     * 设置不使用促销活动
     */
    public JsonMessage changeNoDiscount(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
    		String goods=request.getParameter("goods");
    		// isdiscount must be an integer string, which is parsed and applied to the given
    		// goods.
    		String isdiscount=request.getParameter("isdiscount");
    		goodsService.changeNoDiscount(Integer.parseInt(isdiscount),goods);
			jsonMessage.setCode("1");
			jsonMessage.setMessage("设置不使用成功");
		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}	
		return jsonMessage;
	}
    
    /**
     * 商品批量删除
     */
    @RequestMapping("/batchdel")
    @ResponseBody
    public JsonMessage batchdel(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	String errmsg="";
    	WdOrdersdtlExample example=new WdOrdersdtlExample();
    	EshoporderdetailExample sexample=new EshoporderdetailExample();
    	List<String> idlist= new ArrayList<String>();
    	try {
    		String goodsids=Common.unescape(request.getParameter("goodsids"));
    		// Ids are comma-separated after unescaping. Each id is checked alone, so a goods with
    		// no order lines is deleted at once even when other ids in the same request are
    		// refused.
    		String[] ids=goodsids.split(",");
    		for (int i = 0; i < ids.length; i++) {
    			example=new WdOrdersdtlExample();
    			WdOrdersdtlExample.Criteria criteria= example.createCriteria().andGoodsidEqualTo(ids[i]);
    			example.or(criteria);
    			// A goods is kept if any order-detail row refers to it. Only when there is none
    			// are the e-shop order-detail rows counted, and the goods is deleted only when
    			// both counts are zero.
    			int count = wdOrdersdtlMapper.countByExample(example);
    			if(count>0){
    				idlist.add(ids[i]);
    			}else{
    				sexample=new EshoporderdetailExample();
    				EshoporderdetailExample.Criteria scriteria= sexample.createCriteria().andGoodsidEqualTo(ids[i]);
    				sexample.or(scriteria);
    				count = eshoporderdetailMapper.countByExample(sexample);
    				if(count>0)
    					idlist.add(ids[i]);
    				else
    					iwGoodsService.deleteByPrimaryKey(ids[i]);
    			}
			}
    		// The refused ids are reloaded to report their codes as a comma-separated list, for
    		// example "款号:A1,B2已存在订单不允许删除", with code "0" even though the other ids were already
    		// deleted.
    		if(idlist.size()>0){
    			List<WGoods> wgoodsList = iwGoodsService.selectByInKey(idlist);
    			for (WGoods wgoods : wgoodsList) {
    				if(errmsg=="") {
    					errmsg=wgoods.getCode();
    					continue;
    				}
					errmsg+=","+wgoods.getCode();
				}
    			jsonMessage.setCode("0");
    			jsonMessage.setMessage("款号:"+errmsg+"已存在订单不允许删除");
    		}
    		else {
    			jsonMessage.setCode("1");
    			jsonMessage.setMessage("删除成功");
    		}

		} catch (Exception ee) {
			jsonMessage.setCode("0");
			jsonMessage.setMessage(ee.getMessage());
		}	
		return jsonMessage;
    }
    
    /**
     * 获取商品建模图片
     * @param request
     * @return
     */
    @RequestMapping("/goodsmodelimg")
    @ResponseBody
    public JsonMessage goodsmodelimg(HttpServletRequest request) {
    	JsonMessage jsonMessage = new JsonMessage();
    	try {
			String goodsid=request.getParameter("goodsid");
			WGoodsmodelimgExample example=new WGoodsmodelimgExample();
			WGoodsmodelimgExample.Criteria criteria=example.createCriteria();
			criteria.andGoodsidEqualTo(goodsid);
			// Model images come back in ImgIndex order, in the same way as the main and detail
			// images.
			example.setOrderByClause(" ImgIndex ");
			List<WGoodsmodelimg> goodsdtlimgs=wGoodsmodelimgService.selectByExample(example);
			jsonMessage.setCode("1");
			jsonMessage.setData(goodsdtlimgs);
		} catch (Exception ex) {
			jsonMessage.setCode("0");
			jsonMessage.setData("获取商品建模图失败！");
		}
		return jsonMessage;
	}
    
    /**
     * 导入淘宝格式商品数据
     * @param request
     * @param response
     * @return
     */
    @RequestMapping("/uploadtaobaogoods")
    @ResponseBody
    public String uploadtaobaogoods(HttpServletRequest request,HttpServletResponse response) {
    	String excelfile = request.getParameter("excelfile");
		try {
			WUser aUser = (WUser) request.getSession().getAttribute("user");
			if(aUser==null){
				return "{message:\"" + Common.escape("请登录！")+"\"}";
			} else {
			    // Unlike uploadgoods, only goods rows are imported, and whatever text the service
			    // returns is sent back as the message, even when empty.
			    String error=goodsService.inputTaobaoGoods(request,excelfile,aUser);
			    return "{message:\"" + Common.escape(error)+"\"}";
			}
		} catch (Exception e) {
			return "{message:\"" + Common.escape("导入失败！"+ e.getMessage()) +"\"}";
		}
	} 
}
