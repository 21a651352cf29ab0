/*
 * Serves the shopping cart and the checkout page for the member stored in the session under "vip";
 * most handlers read that attribute and call getVipid() on it, so they need a logged-in session.
 * Cart rows are keyed by member, goods, color, size and buy kind, and are created, merged, deleted
 * or updated through IWCartService. fCart matches the submitted cart items against the stored rows
 * and prices each one, from the external Zhx stock service or from the goods and store tables. It
 * then applies the member-type discount and adds up the totals, the coupon-eligible amounts and
 * the postage per supplier. The result goes to IEshoporderService.configOrder, and config values
 * are added to the model before the order page renders.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.VipconsigneeExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WCartKey;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WPromotionsExample;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IColorService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.service.IGoodsService;
import com.telmedor.ws.service.IVIPConsigneeService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWCartService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.IWInterfaceoutService;
import com.telmedor.ws.service.IWPaymentsService;
import com.telmedor.ws.service.IWPromotionsService;
import com.telmedor.ws.service.IWShipmentService;
import com.telmedor.ws.service.IWStoreService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.util.Encryption;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/cart")
public class CartController {
    @Autowired
    IWCartService iwCartService;
    @Autowired
    IWGoodsService iwGoodsService;
    @Autowired
    IColorService iColorService;
    @Autowired
    IGoodsService iGoodsService;
    @Autowired
    IVIPConsigneeService ivipConsigneeService;
    @Autowired
    IDepartmentService iDepartmentService;
    @Autowired
    IVipSevice iVipSevice;
    @Autowired
    IEmployeeService iEmployeeService;
    @Autowired
    IViptypeService iViptypeService;
    @Autowired
    IWVipTicketService iwVipTicketService;
    @Autowired
    IWConfigService iwConfigService;
    @Autowired
    IWStoreService iwStoreService;
    @Autowired
    IWPromotionsService iwPromotionsService;
    @Autowired
    IWPaymentsService iwPaymentsService;
    @Autowired
    IWShipmentService iwShipmentService;
    @Autowired
    IEshoporderService iEshoporderService;
    @Autowired
    IBaseService iBaseService;
    /**
     * These two API services are alternatives: fCart picks one by the Version of the active "Zhx"
     * interface record, where "F100" selects IZhxF100ApiService and any other version selects
     * IZhxApiService.
     */
    @Autowired
    IZhxApiService iZhxApiService;
    @Autowired
    IZhxF100ApiService iZhxF100ApiService;
    @Autowired
    IWInterfaceoutService iWInterfaceoutService;

    @RequestMapping("")
    public ModelAndView cart(HttpServletRequest request,HttpServletResponse response){
            // These three headers tell the browser not to cache the page, so a Back navigation
            // refetches the cart and no stale quantities are shown.
            response.setHeader("Pragma","no-cache");
            response.setHeader("Cache-Control","no-store");
            response.setHeader("Expires","0");

        // Requires a "vip" session attribute; without one, vip.getVipid() below throws before any
        // model is built.
        Vip vip = (Vip)request.getSession().getAttribute("vip");
        WPromotionsExample Example = new WPromotionsExample();
        // Only promotions with stop flag 0 and type 1 qualify, and only the first returned row is
        // used, in whatever order the query gives.
        Example.createCriteria().andStopflagEqualTo((byte)0).andPromottypeEqualTo((byte)1);
        List<WPromotions> list = iwPromotionsService.selectByExample(Example);
        HashMap<String,Object> map = iwCartService.getCartByVip2(vip.getVipid());
        if(list!=null&&list.size()>0){
            WPromotions wPromotions = list.get(0);
            Long BeginTime = wPromotions.getBegintime().getTime();
            Long EndTime = wPromotions.getEndtime().getTime();
            Long now = new Date().getTime();
            String type =  "";
            // The state comes from comparing millisecond timestamps with now; for example, begin
            // 10:00, end 12:00 and now 11:00 gives "start", while now 13:00 gives "end".
            if(BeginTime > now ){
                type =  "notstart";
            }else if(BeginTime < now && EndTime > now ){
                type =  "start";
            }else{
                type =  "end";
            }
            // Both keys go into the model only when a qualifying promotion exists; otherwise the
            // view gets neither "type" nor "end".
            map.put("type",type);
            map.put("end",wPromotions.getEndtime());
        }
        return new ModelAndView("mall/cart",map);
    }

    @RequestMapping(value = "/login_cart",produces="application/json;charset=UTF-8",method = RequestMethod.POST)
    @ResponseBody
    public String login_cart(HttpServletRequest request){
        // Fastjson serializes null as the text "null", which is the whole response body.
        return  JSON.toJSONString(null);
    }
    //实现本地的购物车信息保存到服务器数据库
    @RequestMapping("/saveFromLocal")
    @ResponseBody
    public String saveFromLocal(HttpServletRequest request)throws Exception{
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        // The parameter was decoded as ISO-8859-1, so its bytes are re-read as UTF-8 to recover
        // multibyte text. A missing parameter throws here, outside the try, so the caller gets an
        // exception instead of "fail".
        String cart_json = new String(request.getParameter("cart_json").getBytes("iso8859-1"), "utf-8");
        List list = null;
        WCart cart;
        WCart wCart;
        BigDecimal price;
        WGoods goods;
        String message = "success";
        // Each element becomes a map that is read for goodsid, colorid, sizeid, buykind, quantity,
        // price, size and color.
        list = JSONArray.parseArray(cart_json,LinkedHashMap.class);
            try {
                for(Object obj:list){
                    LinkedHashMap map = (LinkedHashMap)obj;
                    String buykind = (String) map.get("buykind");
                    // The lookup key includes the buy kind: "2" maps to 2 and anything else,
                    // including a missing value, maps to 1. The same SKU bought under both kinds
                    // therefore occupies two rows.
                    WCartKey Key = new WCartKey();
                    Key.setVipid(vip.getVipid());
                    Key.setGoodsid((String)map.get("goodsid"));
                    Key.setColorid((String)map.get("colorid"));
                    Key.setSizeid((String)map.get("sizeid"));
                    if(buykind!=null&&buykind.equals("2")){
                        Key.setBuykind((byte)2);
                    }else {
                        Key.setBuykind((byte)1);
                    }
                     wCart = iwCartService.selectByPrimaryKey(Key);
                    cart = new WCart();
                    cart.setVipid(vip.getVipid());
                    cart.setGoodsid((String)map.get("goodsid"));
                    cart.setColorid((String)map.get("colorid"));
                    cart.setSizeid((String)map.get("sizeid"));
                    cart.setDepartmentid("");

                    goods = iwGoodsService.selectByPrimaryKey((String)map.get("goodsid"));
                    // Buy kind 1 uses the goods-table price, while buy kind 2 replaces it with the
                    // item's own "price" entry, parsed as a BigDecimal.
                    price = goods.getPrice();
                    if(buykind!=null&&buykind.equals("2")){
                        cart.setBuykind((byte)2);
                        price = new BigDecimal((String)map.get("price"));
                    }else {
                        cart.setBuykind((byte)1);
                    }

                    // Builds the stored description as JSON text by concatenation, for example
                    // {"name":"Shirt","size":"M","color":"Red","imgpath":"a.jpg","price":"99","qty":"3"};
                    // the qty field and closing brace are appended in the branch below.
                    String dec = "{\"name\":\""+goods.getGoodname()+"\","+"\"size\":\""+map.get("size")+"\","
                            +"\"color\":\""+map.get("color")+"\","+"\"imgpath\":\""+goods.getImgpath()+"\","
                            +"\"price\":"+"\""+price+"\"";

                    //把新增的商品信息存储到服务器数据库中，若之前已经存有该商品，则把数据进行累加
                    if(wCart!=null){
                        // Merges with the stored row: stored quantity 2 plus incoming 3 writes 5,
                        // and the description records qty "5".
                        int quantity =wCart.getQuantity() + Integer.valueOf(map.get("quantity").toString());
                        dec += ",\"qty\":\""+ quantity +"\"}";
                        cart.setQuantity(quantity);
                        cart.setDec(dec);
                        iwCartService.updateByPrimaryKey(cart);
                    }else{
                        dec+=",\"qty\":\""+ map.get("quantity") +"\"}";
                        cart.setQuantity(Integer.valueOf(map.get("quantity").toString()));
                        cart.setDec(dec);
                        iwCartService.insert(cart);
                    }
                }
            }catch(Exception e){
                message = "fail";
                e.printStackTrace();
            }

        // Returned as plain text "success" or "fail", not JSON-quoted the way updateCart and
        // checkGoodsLimit wrap theirs.
        return message;
    }

    @RequestMapping("/{type}/deleteFromData")
    @ResponseBody
    public String deleteFromData(HttpServletRequest request,@RequestBody List<WCart> cartList , @PathVariable String type){
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        String message = "success";
        try {
            // The path segment is matched case-insensitively, so "allDelete" and "ALLDELETE" both
            // clear the member's whole cart. Because @RequestBody is required by default, a body
            // must still be sent.
            if(type.toLowerCase().equals("alldelete")){
                iwCartService.allDelete(vip.getVipid());
            }
            else{
                for(WCart wCart:cartList){
                    WCartKey Key = new WCartKey();
                    Key.setVipid(vip.getVipid());
                    Key.setGoodsid(wCart.getGoodsid());
                    Key.setColorid(wCart.getColorid());
                    Key.setSizeid(wCart.getSizeid());
                    // The buy kind comes from the body, but the member id always comes from the
                    // session, so each key addresses only the current member's rows.
                    Key.setBuykind(wCart.getBuykind());
                    iwCartService.deleteByPrimaryKey(Key);
                }
            }

        }catch(Exception e){
            message = "fail";
            e.printStackTrace();
        }

        return message;
    }

    @RequestMapping("/updateCart")
    @ResponseBody
    public String updateCart(HttpServletRequest request,WCart wCart){
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        String oldcolorid = request.getParameter("oldcolorid");
        String oldsizeid = request.getParameter("oldsizeid");
        try {
            iwCartService.updateCart(wCart,vip,oldcolorid,oldsizeid);
          return JSON.toJSONString("success");
        }catch (Exception e){
            e.printStackTrace();
            return JSON.toJSONString("fail");
        }
    }
    @RequestMapping("/checkGoodsLimit")
    @ResponseBody
    public String checkGoodsLimit(HttpServletRequest request,@RequestBody List<WCart> cartList){
        String result="no";
        try {
            // Scans until the first goods with Paybypoint 1 and answers "limit", otherwise "no".
            // An unknown goods id or a null flag throws and is answered as "fail".
            for(WCart wCart:cartList){
                WGoods goods = iwGoodsService.selectByPrimaryKey(wCart.getGoodsid());
                if(goods.getPaybypoint()==(byte)1){
                    result = "limit";
                    break;
                }
            }
            return  JSON.toJSONString(result);
        }catch (Exception e){
            e.printStackTrace();
            return   JSON.toJSONString("fail");
        }
    }


    @RequestMapping("/fCart")
    public ModelAndView fCart(HttpServletRequest request) throws UnsupportedEncodingException {
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        // Re-reads the member from the database and copies the deposit and point balances into the
        // session copy, so this page and later ones show current balances.
        Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
        // The department is only used for its code in the external stock lookup below.
        Department department = (Department) iBaseService.selectByPrimaryKey(vip.getDepartmentid() ,DepartmentMapper.class,"selectByPrimaryKey");
        //更新vip信息
        vip.setUsabledepositamount(vip2.getUsabledepositamount());
        vip.setUsablepoint(vip2.getUsablepoint());
        request.getSession().setAttribute("vip",vip);
        VipconsigneeExample vipconsigneeExample = new VipconsigneeExample();
        vipconsigneeExample.createCriteria().andVipidEqualTo(vip.getVipid());
        // Orders addresses by AllotFlag descending; only the list size and the list itself are
        // used here, and the list is handed to configOrder.
        vipconsigneeExample.setOrderByClause(" AllotFlag desc");
        List<Vipconsignee> addrList = ivipConsigneeService.selectByExample(vipconsigneeExample);
        String cartstr =request.getParameter("cartstr");
        // The parameter is URL-decoded once more as UTF-8 before JSON parsing; each element must
        // carry goodsid, sizeid and colorid as text.
        cartstr= java.net.URLDecoder.decode(cartstr,"UTF-8");
        JSONArray cartList=JSONArray.parseArray(cartstr);
        // Stored cart rows, read through the keys GoodsID, SizeID, ColorID, Quantity, PackageNum,
        // barcode, GoodName, Size, Color and ImgPath.
        List<LinkedHashMap<String,Object>> clist = iwCartService.getCartByVip(vip.getVipid());


        // Holds the Takeself value as text. Once it is anything other than "" or "0", later goods
        // no longer overwrite it, so it ends as "0" only if every matched goods had 0.
        String takeseft = "";//该变量用来判断购物车中的商品是不是当日下单就得去实体店自提
        JSONObject cartJSON;
        //用来显示会员拥有的折扣率；
        Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
        request.getSession().setAttribute("viptype",viptype);

        //检查优惠券的状态并进行更新
        WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
        // Only the first active "Zhx" record is used, and its version picks which service
        // refreshes the member's coupon states before pricing.
        wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf("1")).andSubsystemEqualTo("Zhx");
        List<WInterfaceout> wInterfaceouts = iWInterfaceoutService.selectByExample(wInterfaceoutExample);
        if(wInterfaceouts!=null&&wInterfaceouts.size()>0){
            if ("F100".equals(wInterfaceouts.get(0).getVersion())){
                iZhxF100ApiService.updateCouponState(wInterfaceouts.get(0),vip);
            }else{
                iZhxApiService.updateCouponState(wInterfaceouts.get(0),vip);
            }
        }

        BigDecimal amountsum=new BigDecimal(0);//用来记录购物车中商品的总和
        BigDecimal amt_ticket=new BigDecimal(0);//用来记录购物车中商品的总和,排除不能使用优惠券的商品
        List<HashMap<String,Object>> decList=new ArrayList<HashMap<String, Object>>();
        List<String> goodsList=new ArrayList<String>();
        List<HashMap<String,Object>> ticketGoods = new ArrayList<HashMap<String, Object>>();
        List<String> ticketGoodsStr = new ArrayList<String>();
        //用来记录根据供应商id，以及运费形式进行分配
        HashMap<Integer, HashMap<String,Object>> goodsPostMap=new HashMap<Integer, HashMap<String,Object>>();
        //用来记录该用户购物车中可以使用优惠券的商品数量；
        int useticketcount = 0;

        // Each submitted item is compared with every stored row on goods, size and color. Buy kind
        // is not compared, so every matching row is processed, and an item with no stored row adds
        // nothing.
        for(Object object:cartList){
            cartJSON = JSONObject.parseObject(object.toString());

            for (LinkedHashMap<String,Object> map:clist) {
                if(map.get("GoodsID").toString().equals(cartJSON.get("goodsid").toString())
                        &&map.get("SizeID").toString().equals(cartJSON.get("sizeid").toString())
                        &&map.get("ColorID").toString().equals(cartJSON.get("colorid").toString())){
                    String barCode = map.get("barcode")==null?"":map.get("barcode").toString();
                    // Config 44 decides the depot filter: value "4" sends an empty department code
                    // to the stock query, and any other value sends the member's department code.
                    WConfig wConfig = iwConfigService.selectByPrimaryKey((short)44);
                    //获取是否参与实体店库存的配置项
                    WInterfaceout wInterfaceout = (WInterfaceout) iBaseService.selectByPrimaryKey("Zhx" ,WInterfaceoutMapper.class,"selectByPrimaryKey");
                    BigDecimal unitprice=BigDecimal.ZERO;
                    BigDecimal price=BigDecimal.ZERO;

                    //查询实体店Sku对应库存，有些店铺只显示线上集团库存
                    if (wInterfaceout!=null&&wInterfaceout.getActive()==(byte)1&&!"".equals(barCode)) {
                        if ("F100".equals(wInterfaceout.getVersion())) {
                            net.sf.json.JSONObject jsonObject = iZhxF100ApiService.DepotSkuStockByOne(
                                    barCode,
                                    wConfig.getItemvalue().equals("4")?"":department.getCode());
                            net.sf.json.JSONArray zhxs=net.sf.json.JSONArray.fromObject(jsonObject.get("Data"));
                            net.sf.json.JSONObject obj = zhxs.getJSONObject(0);
                            String p = obj.getString("x_price");
                            if (price!=null&&!"".equals(p)){
                                unitprice = new BigDecimal(p);
                            }
                        } else {
                            net.sf.json.JSONObject jsonObject = iZhxApiService.DepotSkuStockByOne(
                                    barCode,
                                    wConfig.getItemvalue().equals("4")?"":department.getCode());
                            net.sf.json.JSONArray zhxs = jsonObject.getJSONArray("obj");
                            net.sf.json.JSONObject obj = zhxs.getJSONObject(0);
                            String p = obj.getString("x_price");
                            if (price!=null&&!"".equals(p)){
                                unitprice = new BigDecimal(p);
                            }
                        }
                    }

                    WGoods wGoods = iwGoodsService.selectByPrimaryKey(map.get("GoodsID").toString());

                    WStoreKey wStoreKey = new WStoreKey();
                    wStoreKey.setGoodsid(map.get("GoodsID").toString());
                    wStoreKey.setColorid(map.get("ColorID").toString());
                    wStoreKey.setSizeid(map.get("SizeID").toString());

                    // When no external price was found, unitprice falls back to the goods price,
                    // and price falls back to the store-row price or, if that is null, the goods
                    // price; for example, goods 50 and store 45 give unitprice 50 and price 45.
                    if(unitprice.compareTo(BigDecimal.ZERO)==0&&price.compareTo(BigDecimal.ZERO)==0){
                        unitprice = wGoods.getPrice();
                        WStore w = iwStoreService.selectByPrimaryKey(wStoreKey);
                        price = w.getPrice()==null?wGoods.getPrice():w.getPrice();
                    }

                    if(takeseft.equals("")||takeseft.equals("0")){
                        takeseft =wGoods.getTakeself().toString();
                    }
                    WCart wcart =new WCart();
                    wcart.setVipid(vip.getVipid());
                    wcart.setGoodsid(map.get("GoodsID").toString());
                    wcart.setColorid(map.get("ColorID").toString());
                    wcart.setSizeid(map.get("SizeID").toString());
                    //关联出来的数量已包装数量作为基数
                    wcart.setQuantity(Integer.valueOf(map.get("Quantity").toString())*Integer.valueOf(map.get("PackageNum").toString()));
                    wcart.setBarcode(barCode);

                    HashMap<String,Object> jsonMap=new HashMap<>();
                    jsonMap.put("name",map.get("GoodName"));
                    jsonMap.put("size",map.get("Size"));
                    jsonMap.put("color",map.get("Color"));
                    jsonMap.put("qty",(Integer.valueOf(map.get("Quantity").toString())*Integer.valueOf(map.get("PackageNum").toString())));
                    jsonMap.put("price",price);
                    jsonMap.put("imgpath",map.get("ImgPath"));
                    jsonMap.put("cart",wcart);
                    jsonMap.put("goods",wGoods);
                    jsonMap.put("unitprice",unitprice);

                    // The entry is added before unitprice is reused below, so it keeps the
                    // undiscounted unit price.
                    decList.add(jsonMap);
                    //unitprice指实体店价格
                    unitprice = BigDecimal.ZERO;
                    //处理会员折扣
                    if(wGoods.getNodiscount()==(byte)0){
                        // A null or zero rate means no discount; otherwise the rate is read on a
                        // ten-point scale. For example, rate 8.5 gives 0.85, and price 100 becomes
                        // 85.00 after rounding half-up to two decimals.
                        unitprice=price.multiply((viptype.getDiscountrate()==null?BigDecimal.ONE:viptype.getDiscountrate().compareTo(BigDecimal.ZERO)==0?BigDecimal.ONE:viptype.getDiscountrate().divide(BigDecimal.TEN))).setScale(2, BigDecimal.ROUND_HALF_UP);
                    }else{
                        unitprice=price;
                    }

                    // Adds the discounted unit price times the packaged quantity; for example,
                    // 85.00 × 12 adds 1020.00.
                    amountsum=amountsum.add(unitprice.multiply(new BigDecimal(jsonMap.get("qty").toString())));

                    if(wGoods.getNouseticket()!=null){
                        if(wGoods.getNouseticket()==(byte)0) {//0:适用 ,1:不适用
                            // Only goods whose Nouseticket is 0 count toward coupons; a null flag
                            // is treated as not eligible.
                            amt_ticket=amt_ticket.add(unitprice.multiply(new BigDecimal(jsonMap.get("qty").toString())));
                            useticketcount++;
                            //记录可使用优惠券的商品及其金额
                            HashMap<String,Object> ticketGoosMap = new HashMap<String,Object>();
                            ticketGoosMap.put("goodsid",wGoods.getGoodsid());
                            // The per-goods coupon amount multiplies by the stored Quantity alone,
                            // without PackageNum; for example, 85.00 × 2 = 170.00.
                            ticketGoosMap.put("amountsum",unitprice.multiply(new BigDecimal(map.get("Quantity").toString())));
                            ticketGoods.add(ticketGoosMap);
                            ticketGoodsStr.add(wGoods.getGoodsid());
                        }
                    }

                    // Goods without a supplier share bucket 0.
                    Integer id = wGoods.getSupplierid() == null ?0:wGoods.getSupplierid().intValue();
                    //用来记录根据供应商id，以及运费形式进行分配
                    if(wGoods.getShipmenttype()==(byte)0){
                        if(goodsPostMap.size()==0){
                            HashMap<String, Object> m = new HashMap<String, Object>();
                            m.put("goodsPost_0",wGoods.getPostage() == null ? BigDecimal.ZERO : wGoods.getPostage());
                            m.put("postType_0",true);
                            m.put("goodsPost_1",BigDecimal.ZERO);
                            m.put("postType_1",false);
                            goodsPostMap.put(id, m);
                        }else if(goodsPostMap.containsKey(id)){
                            HashMap<String, Object> m = goodsPostMap.get(id);
                            BigDecimal p = new BigDecimal(m.get("goodsPost_0").toString());
                            if(wGoods.getPostage()!=null&&wGoods.getPostage().compareTo(p)==1){
                                m.put("goodsPost_0",wGoods.getPostage());
                                m.put("postType_0",true);
                                goodsPostMap.put(id, m);
                            }
                        }else{
                            HashMap<String, Object> m = new HashMap<String, Object>();
                            m.put("goodsPost_0",wGoods.getPostage() == null ? BigDecimal.ZERO : wGoods.getPostage());
                            m.put("postType_0",true);
                            m.put("goodsPost_1",BigDecimal.ZERO);
                            m.put("postType_1",false);
                            goodsPostMap.put(id, m);
                        }
                    }else{
                        // For other shipment types, a bucket is created only when the supplier has
                        // none, and an existing bucket is left unchanged.
                        if(goodsPostMap.size()==0){
                            HashMap<String, Object> m = new HashMap<String, Object>();
                            m.put("postType_1",true);
                            m.put("goodsPost_1",BigDecimal.ZERO);
                            m.put("goodsPost_0",BigDecimal.ZERO);
                            m.put("postType_0",false);
                            goodsPostMap.put(id, m);
                        }else if(!goodsPostMap.containsKey(id)){
                            HashMap<String, Object> m = new HashMap<String, Object>();
                            m.put("postType_1",true);
                            m.put("goodsPost_1",BigDecimal.ZERO);
                            m.put("goodsPost_0",BigDecimal.ZERO);
                            m.put("postType_0",false);
                            goodsPostMap.put(id, m);
                        }
                    }
                    // Goods ids are appended once per matched row, so a goods bought in several
                    // variants appears several times.
                    goodsList.add(wGoods.getGoodsid());

                }
            }

        }
        //无收货地址且购物车中商品的Takeself全为0，则跳转到新增收货地址的controller;
        if(addrList.size()==0&&takeseft.equals("0")){
            // Rebuilds the current URL, including the query string, so the address page can send
            // the member back; the port is omitted when it is 0 or 80.
            String strBackUrl = request.getScheme() + "://"
                    + ( request.getServerName() == null ? "" : request.getServerName() ) //服务器地址
                    + ( request.getServerPort()==0||request.getServerPort()==80 ? "" : ":" + request.getServerPort())   //端口号
                    + ( request.getContextPath() == null ? "" : request.getContextPath() )   //项目名称
                    + ( request.getServletPath() == null ? "" : request.getServletPath() )   //请求页面或其他地址
                    + ( request.getQueryString() == null ? "" : "?" + request.getQueryString()); //参数

            HashMap map= new HashMap();
            map.put("fromBuyUrl",strBackUrl);
            map.put("fromBuy","fromBuy");
            // Spring's redirect view appends these model entries as query parameters on the
            // redirect URL.
            return new ModelAndView("redirect:/mallgoods/0/createorder_newAddress.do",map);
        }

        HashMap<String,Object> map =new HashMap<>();
        //取出订单配置
        try {
            // If configOrder throws, the error is printed and the page renders from an empty map
            // plus the keys added below.
            map = iEshoporderService.configOrder(request,viptype,addrList,vip2,takeseft,ticketGoodsStr,ticketGoods,goodsList,decList,amountsum,amt_ticket,goodsPostMap,request.getParameter("paybyponit"));
        }catch (Exception e){
            e.printStackTrace();
        }
        // nouseticket is 0 when at least one matched goods can use a coupon, otherwise 1.
        if(useticketcount>0){
            map.put("nouseticket",0);
        }else{
            map.put("nouseticket",1);
        }
        map.put("from","cart");
        map.put("payByPoint",request.getParameter("paybyponit"));

        //包邮设定
        WConfig wConfig = iwConfigService.selectByPrimaryKey((short)86);
        map.put("port",wConfig.getItemvalue());
        // More than one supplier bucket marks the order for separate bills.
        if(goodsPostMap.size()>1){
            map.put("separateBill","1");
        }else{
            map.put("separateBill","0");
        }

        wConfig =iwConfigService.selectByPrimaryKey((short)240);
        // isEmpty lets a whitespace-only value through for needGuide, while wholesale below uses
        // isNotBlank and falls back to 0 for such values.
        if(wConfig!=null&&!StringUtils.isEmpty(wConfig.getItemvalue())){
            map.put("needGuide",wConfig.getItemvalue());
        }else{
            map.put("needGuide",0);
        }

        WConfig wConfig_273 = iwConfigService.selectByPrimaryKey((short) 273);
        if(wConfig_273!=null&&StringUtils.isNotBlank(wConfig_273.getItemvalue())){
            map.put("wholesale",wConfig_273.getItemvalue());
        }else{
            map.put("wholesale",0);
        }

        return new ModelAndView("mall/createorder/createorder",map);
    }
    @RequestMapping("/encryption")
    @ResponseBody
    public String encryption(HttpServletRequest request) {
        String jsonStr = request.getParameter("jsonStr");
        // Returns the encrypted text of the jsonStr parameter as a JSON string, quoted in the
        // response.
        String encrypt_jsonStr = Encryption.encrypt(jsonStr);
        return JSON.toJSONString(encrypt_jsonStr);
    }
}
