/*
 * Builds the checkout page for goods bought under a promotion, either one item bought directly or
 * a set of selected cart lines, and renders both through the "mall/createorder/createorder" view.
 * Each handler reads the Vip from the session, refreshes its deposit balance and points, and
 * redirects to the new-address page when nothing can be delivered to. Otherwise it prices each
 * item from the promotion stock row and picks the nearest counter and a guide. It then refreshes
 * coupon states before counting usable coupons, reads shared WConfig values and fills the page
 * model. The session attributes "vip" and "viptype" are written back for later pages. The
 * data-source key of MultipleDataSource is switched only around the Regent points query.
 */
package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.api.impl.BaisonApiService;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.entity.Color;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.DepartmentExample;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.EmployeeExample;
import com.telmedor.ws.data.entity.Size;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.VipconsigneeExample;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WGuide;
import com.telmedor.ws.data.entity.WGuideExample;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WPromotionsstore;
import com.telmedor.ws.data.entity.WPromotionsstoreKey;
import com.telmedor.ws.data.entity.WShipment;
import com.telmedor.ws.data.entity.WShipmentExample;
import com.telmedor.ws.service.IColorService;
import com.telmedor.ws.service.IDepartmentService;
import com.telmedor.ws.service.IEmployeeService;
import com.telmedor.ws.service.ISizeService;
import com.telmedor.ws.service.IVIPConsigneeService;
import com.telmedor.ws.service.IVIPFavoritesService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.service.IWCartService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.IWGuideService;
import com.telmedor.ws.service.IWPromotionsStoreService;
import com.telmedor.ws.service.IWShipmentService;
import com.telmedor.ws.service.IWVipTicketService;
import com.telmedor.ws.util.MapTools;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Spring MVC controller mapped under "/promotions"; it holds no per-request state of its own, only
 * injected services, and passes everything between steps through local variables, the session and
 * the returned model.
 */
@RequestMapping("/promotions")
@Controller
public class PromotionsOrderController {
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
    IWConfigService iwConfigService;
    /**
     * Active rows of this table decide which external membership system supplies balance and
     * points, and whether coupon states are refreshed through the Zhx services.
     */
    @Autowired
    WInterfaceoutMapper wInterfaceoutMapper;
    @Autowired
    BaisonApiService baisonApiService;
    @Autowired
    IWShipmentService iwShipmentService;
    /**
     * Queried only while the data-source key is set to "dataSource3"; see the switch in onceGoBuy.
     */
    @Autowired
    IRegentApiService iRegentApiService;
    @Autowired
    IWGuideService iwGuideService;
    @Autowired
    IZhxApiService iZhxApiService;
    @Autowired
    IZhxF100ApiService iZhxF100ApiService;

    /**
     * 直接购买
     * @param request
     * @return
     */
    @RequestMapping("/onceGoBuy")
    public ModelAndView onceGoBuy(HttpServletRequest request){
        // The session must already hold a "vip" attribute; its vipid, vipno, mobilephone,
        // viptypeid and departmentid drive every lookup below.
        Vip vip = (Vip)request.getSession().getAttribute("vip");
        String goodsid = request.getParameter("goodsid");
        String colorid = request.getParameter("colorid");
        String sizeid = request.getParameter("sizeid");
        // A missing qty parameter fails at toString and a non-numeric one at Integer.valueOf, so
        // callers must send an integer.
        int qty = Integer.valueOf(request.getParameter("qty").toString());
        String promotionsid = request.getParameter("promotionsid");
        // A negative quantity is mirrored, so -3 becomes 3; zero stays 0 and gives a zero amount
        // below.
        qty = qty < 0?qty*-1:qty; // 解决qty为负数的时候页面上显示出很多负数
        VipconsigneeExample vipconsigneeExample = new VipconsigneeExample();
        vipconsigneeExample.createCriteria().andVipidEqualTo(vip.getVipid());
        // Sorting AllotFlag descending puts a flagged address first, which is why addrList.get(0)
        // is used as the delivery address further down.
        vipconsigneeExample.setOrderByClause(" AllotFlag desc");
        List<Vipconsignee> addrList = ivipConsigneeService.selectByExample(vipconsigneeExample);
        WGoods goods = iwGoodsService.selectByPrimaryKey(goodsid);
        Color color = iColorService.selectByPrimaryKey(colorid);
        Size size = iSizeService.selectByPrimaryKey(sizeid);
         // With no saved address and goods that are not self-pickup (takeself 0) there is nowhere
         // to ship, so the current URL is rebuilt and handed to the address page to come back to
         // afterwards.
         if(addrList.size() == 0  && goods.getTakeself() == 0) {
             String strBackUrl = request.getScheme() + "://";
             if (request.getServerName() != null) {
                 strBackUrl += request.getServerName();
             }
             if (request.getServerPort() != 0 && request.getServerPort() != 80) {
                 strBackUrl += ":" + request.getServerPort();
             }
             if (request.getContextPath() != null) {
                 strBackUrl += request.getContextPath();
             }
             if (request.getServletPath() != null) {
                 strBackUrl += request.getServletPath();
             }

//              如果有请求参数（GET请求），则在地址后面加上 '?' 和请求参数字符串
             if (request.getQueryString() != null) {
                 strBackUrl += "?" + request.getQueryString();
             }
             HashMap map = new HashMap();
             map.put("fromBuyUrl",strBackUrl);
             map.put("fromBuy","fromBuy");
             // Model entries on a redirect view are exposed as query parameters, so fromBuyUrl and
             // fromBuy reach the address page in its URL.
             return new ModelAndView("redirect:/mallgoods/0/createorder_newAddress.do", map);
        }
        WPromotionsstoreKey key = new WPromotionsstoreKey();
        // The promotion stock row is keyed by all four values; a missing or non-numeric
        // promotionsid fails at Integer.valueOf.
        key.setPromotionsid(Integer.valueOf(promotionsid));
        key.setGoodsid(goodsid);
        key.setColorid(colorid);
        key.setSizeid(sizeid);
        WPromotionsstore promotionsstore = iwPromotionsStoreService.selectByPrimaryKey(key);
        BigDecimal price = BigDecimal.ZERO;// 取不到活动商品时价格为0
        if (promotionsstore != null){
            // Example: a row with promotprice 59.90 gives 59.90; a row whose promotprice is null
            // falls back to the goods list price; no row leaves 0.
            price = promotionsstore.getPromotprice()==null? goods.getPrice():promotionsstore.getPromotprice();
        }
        JSONObject jsonObject = null;
        WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
        // Only active interface rows are considered when picking the external membership system.
        wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1);
        List<WInterfaceout> interfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
        if(interfaceouts.size()>0){
            WInterfaceout wInterfaceout = new WInterfaceout();
            // The last active row whose subsystem is VIP, REGENT or Zhx wins, in the list order
            // returned; with rows VIP then Zhx, Zhx is used. If none match, the blank
            // WInterfaceout reaches the final else branch.
            for(int i=0;i<interfaceouts.size();i++){
                if("VIP".equals(interfaceouts.get(i).getSubsystem())){
                    wInterfaceout = interfaceouts.get(i);}
                if("REGENT".equals(interfaceouts.get(i).getSubsystem())){
                    wInterfaceout = interfaceouts.get(i);}
                if("Zhx".equals(interfaceouts.get(i).getSubsystem())){
                    wInterfaceout = interfaceouts.get(i);}
                }

            if(wInterfaceout!=null&&"VIP".equals(wInterfaceout.getSubsystem())){//非空确保主服务可控
                // Balance and points are fetched by vipno and phone; status "1" is the success
                // case, and only then is the first data entry's money and customer_integral copied
                // onto the Vip, saved with a selective update and put back in the session.
                jsonObject = baisonApiService.getvipbytel(vip.getVipno(), vip.getMobilephone(), wInterfaceout);
                if (jsonObject != null) {
                    String status = jsonObject.getString("status");
                    if ("1".equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        JSONObject jb = (JSONObject) jsonArray.get(0);
                        String left_money = jb.getString("money");
                        String vip_integral = jb.getString("customer_integral");
                        // An empty money value becomes zero rather than failing BigDecimal
                        // parsing; integral also treats the text "null" as zero.
                        if (left_money != null && !"".equals(left_money)) {
                            vip.setUsabledepositamount(new BigDecimal(left_money));
                        } else {
                            vip.setUsabledepositamount(BigDecimal.ZERO);
                        }
                        if (vip_integral != null && !"".equals(vip_integral) && !"null".equals(vip_integral)) {
                            vip.setUsablepoint(new BigDecimal(vip_integral));
                        } else {
                            vip.setUsablepoint(BigDecimal.ZERO);
                        }
                        iVipSevice.updateByPrimaryKeySelective(vip);
                        request.getSession().setAttribute("vip", vip);
                    }
                } else {
                    // With no response at all, the locally stored balance and points are used
                    // instead; a non-"1" status leaves the session Vip as it was.
                    Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
                    vip.setUsabledepositamount(vip2.getUsabledepositamount());
                    vip.setUsablepoint(vip2.getUsablepoint());
                    request.getSession().setAttribute("vip", vip);
                }
            }else if(wInterfaceout!=null&&"REGENT".equals(wInterfaceout.getSubsystem())){
                // Local values are read before the data source is switched, so this lookup hits
                // the default database; Regent then replaces only the points, while the deposit
                // balance stays local.
                Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
                vip.setUsabledepositamount(vip2.getUsabledepositamount());
                vip.setUsablepoint(vip2.getUsablepoint());
                List<LinkedHashMap<String,Object>> CustomerVIPlist = null;
                try {
                    //切换到外部数据源，查询完再改回原数据源
                    MultipleDataSource.setDataSourceKey("dataSource3");
                    CustomerVIPlist = iRegentApiService.getCustomerVIPPoint_by_code(vip.getVipno());
                    //再次改为原数据源
                    MultipleDataSource.setDataSourceKey("dataSource");
                } catch (Exception e) {
                    e.printStackTrace();
                    // 当发生异常时,也改回默认数据源,否则会有连接数据库的问题
                    MultipleDataSource.setDataSourceKey("dataSource");
                }
                if(CustomerVIPlist!=null&&CustomerVIPlist.size()>0){
                    // Only the first returned row is used, and its "Point" value is parsed through
                    // its string form.
                    vip.setUsablepoint(new BigDecimal(String.valueOf(CustomerVIPlist.get(0).get("Point"))));
                }
                request.getSession().setAttribute("vip", vip);
            }else if(wInterfaceout!=null &&"Zhx".equals(wInterfaceout.getSubsystem())){//启用禧云接口
                // Version "F100" selects the F100 service; any other version uses the older
                // service; either one updates the passed Vip itself.
                if ("F100".equals(wInterfaceout.getVersion())) {
                    iZhxF100ApiService.updateVip(wInterfaceout,vip);//禧云新版F100接口
                }else {
                    iZhxApiService.updateVip(wInterfaceout,vip);
                }
            }
            else{
                // An active row with any other subsystem falls back to the locally stored balance
                // and points.
                Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
                vip.setUsabledepositamount(vip2.getUsabledepositamount());
                vip.setUsablepoint(vip2.getUsablepoint());
                request.getSession().setAttribute("vip", vip);
            }
        }else{
            // With no active interface rows the local database is the only source for balance and
            // points.
            Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
            vip.setUsabledepositamount(vip2.getUsabledepositamount());
            vip.setUsablepoint(vip2.getUsablepoint());
            request.getSession().setAttribute("vip", vip);
        }

        Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
        request.getSession().setAttribute("viptype",viptype);
        // A null conversion rate becomes zero, which in turn makes every point amount computed
        // below zero.
        BigDecimal exchangeRate = viptype.getConvdepositfromxpoint() == null? BigDecimal.ZERO:viptype.getConvdepositfromxpoint();
        // This cart entry is only built for display and carried in decList; this method only
        // places it in the model.
        WCart wcart = new WCart();
        wcart.setVipid(vip.getVipid());
        wcart.setGoodsid(goodsid);
        wcart.setColorid(colorid);
        wcart.setSizeid(sizeid);
        wcart.setQuantity(qty);
        wcart.setBuykind((byte) 2);
        List<HashMap<String, Object>> decList = new ArrayList<>();
        HashMap<String, Object> jsonMap = new HashMap<String, Object>();
        jsonMap.put("name", goods.getGoodname());
        jsonMap.put("size", size.getSize());
        jsonMap.put("color", color.getColor());
        jsonMap.put("qty", qty);
        jsonMap.put("price", price);
        jsonMap.put("imgpath", goods.getImgpath());
        jsonMap.put("cart", wcart);
        jsonMap.put("price",price);
        jsonMap.put("goods",goods);
        decList.add(jsonMap);

        // Goods total before postage, e.g. 59.90 × 2 = 119.80; it is zero when no promotion row
        // was found.
        BigDecimal amountsum = price.multiply(new BigDecimal(qty));
        // 收货地址
        Vipconsignee vipconsignee = addrList.size() != 0 ? addrList.get(0) : new Vipconsignee();
        // 专柜选择
        DepartmentExample example2 = new DepartmentExample();
        example2.createCriteria().andEshopsendflagEqualTo(true);
        // Number of counters flagged for online shipping, shown to the page as store_county.
        int store_county = iDepartmentService.countByExample(example2);
        // 配置211：是否只有一个专柜
        WConfig onlyOneDepartmentConfig = iwConfigService.selectByPrimaryKey((short)211);
        // Config 211 falls back to "0" when the row is missing or its value is null or empty; the
        // resulting string is passed to getAllGuider as is.
        String onlyOneDepartment = onlyOneDepartmentConfig == null ? "0":
                onlyOneDepartmentConfig.getItemvalue() == null ? "0":
                        onlyOneDepartmentConfig.getItemvalue().equals("")?"0" :
                                onlyOneDepartmentConfig.getItemvalue() ;
        // 获取可选择的导购
        List<LinkedHashMap<String, Object>> list = iEmployeeService.getAllGuider(vip.getVipid(),vip.getDepartmentid(),onlyOneDepartment);
        // 查找离收货地址最近的专柜
        String lng = "";
        String lat = "";
        LinkedHashMap<String,Object> guide = new LinkedHashMap<>();
        Department ttDept = new Department();
        // Delivered goods pick a guide from the VIP's default guide or the one nearest the
        // delivery address; self-pickup goods pick the nearest counter to the browser position and
        // then a guide from that counter.
        if(!"1".equals(String.valueOf(goods.getTakeself()))) {
            // vip关注的导购
            WGuideExample example = new WGuideExample();
            example.createCriteria().andVipidEqualTo(vip.getVipid()).andIsdefaultEqualTo((byte)1);
            List<WGuide> guides = iwGuideService.selectByExample(example);
            if (guides != null && guides.size() > 0){
                // 默认导购
                Employee employee = iEmployeeService.selectByPrimaryKey(guides.get(0).getEmployeeid());
                guide.put("EmployeeID",guides.get(0).getEmployeeid());
                guide.put("Name",employee.getName());
            }else {  // 按收货地址找最近的导购
                // Geocoding is attempted only when province, city, county and street are all
                // non-empty; the concatenated address is sent with the city as the second
                // argument.
                if(vipconsignee.getProvinces() != null && !vipconsignee.getProvinces().equals("") && vipconsignee.getCity() != null && !vipconsignee.getCity().equals("") && vipconsignee.getCounty() != null && !vipconsignee.getCounty().equals("") && vipconsignee.getAddr() != null && !vipconsignee.getAddr().equals(""))
                {
                    com.alibaba.fastjson.JSONObject json = MapTools.geocoder(vipconsignee.getProvinces()+vipconsignee.getCity()+vipconsignee.getCounty()+vipconsignee.getAddr(),vipconsignee.getCity());
                    if(json!=null){
                        // The coordinates are taken from result.location of the geocoder response,
                        // keeping lng and lat as strings for the distance step.
                        com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(json.get("result").toString());
                        if(result!=null){
                            com.alibaba.fastjson.JSONObject location = com.alibaba.fastjson.JSONObject.parseObject(result.get("location").toString());
                            if(location!=null){
                                lng = location.get("lng").toString();
                                lat = location.get("lat").toString();
                            }
                        }
                    }
                }
                // A guide is chosen only below a distance of 10000, taking the closest, with closestDistance
                // == 0 meaning none yet. Entries without location_x or location_y are skipped, and
                // with no candidate in range guide stays an empty map.
                if (!lng.equals("") && !lat.equals("")){
                    double closestDistance = 0;
                    for ( LinkedHashMap<String,Object> linkedHashMap:list ){
                        if(linkedHashMap.get("location_x") != null && !linkedHashMap.get("location_x").toString().equals("") && linkedHashMap.get("location_y") != null && !linkedHashMap.get("location_y").toString().equals("")){
                            // Guide entries store longitude in location_x and latitude in
                            // location_y, matching the argument order used with the address
                            // coordinates.
                            double distance = MapTools.getDistance(Double.valueOf(lng),Double.valueOf(lat),Double.valueOf(linkedHashMap.get("location_x").toString()),Double.valueOf(linkedHashMap.get("location_y").toString()));
                            if((closestDistance == 0 || closestDistance > distance) && distance < 10000 ){
                                closestDistance = distance;
                                guide = linkedHashMap;
                            }
                        }
                    }
                }else{
                    // Without coordinates the first guide in the list is taken, or guide stays an
                    // empty map when the list is empty.
                    if(list.size() > 0)
                        guide = list.get(0);
                }
            }
        } else {
            // Browser coordinates default to "0" when the parameter is missing, empty or the text
            // "null"; any other non-numeric text fails later at Double.valueOf.
            lng = request.getParameter("lng")==null ? "0":
                    request.getParameter("lng").equals("null") ? "0":
                            request.getParameter("lng").equals("") ? "0": request.getParameter("lng");
            lat = request.getParameter("lat")==null ? "0":
                    request.getParameter("lat").equals("null") ? "0":
                            request.getParameter("lat").equals("") ? "0": request.getParameter("lat");
            DepartmentExample departmentExample = new DepartmentExample();
            departmentExample.createCriteria().andEshopsendflagEqualTo(true);
            List<Department> deptList = iDepartmentService.selectByExample(departmentExample);
            double distance = 0;
            for (Department department : deptList) {
                if (department.getLocationX() != null && department.getLocationY() != null) {
                    double lng2 = Double.valueOf(department.getLocationX());
                    double lat2 = Double.valueOf(department.getLocationY());
                    // distance == 0 marks "no counter yet"; a counter at exactly distance 0 keeps
                    // that mark, so the next counter with coordinates replaces it, e.g. distances
                    // 0 then 500 leave the second counter chosen.
                    if (distance == 0) {
                        distance = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), lng2, lat2);
                        ttDept = department;
                    } else {
                        double distance2 = MapTools.getDistance(Double.valueOf(lng), Double.valueOf(lat), lng2, lat2);
                        if (distance > distance2) {
                            distance = distance2;
                            ttDept = department;
                        }
                    }
                }
            }
            // The guide is the first entry whose DepartmentID equals the nearest counter's id; if
            // no counter had coordinates, ttDept has no id, nothing matches and guide stays empty.
            if (list != null && list.size() > 0 ){
                for ( LinkedHashMap<String,Object> linkedHashMap:list ){
                    if(linkedHashMap.get("DepartmentID").toString().equals(ttDept.getDepartmentid())){
                        guide = linkedHashMap;
                        break;
                    }
                }
            }
        }

        // 可用优惠券
        List<HashMap<String, Object>> usableTickets = new ArrayList<HashMap<String, Object>>();
        BigDecimal amt_ticket = BigDecimal.ZERO;
        // Coupons are offered only when nouseticket is exactly 0; a null value is treated like
        // excluded goods and leaves zero coupons and amt_ticket 0.
        if (goods.getNouseticket()!= null && goods.getNouseticket() == 0){
            List<String> ticketGoodsStr = new ArrayList<>();
            ticketGoodsStr.add(goods.getGoodsid());
            List<HashMap<String, Object>> ticketGoods = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> ticketGoodsMap = new HashMap<String, Object>();
            ticketGoodsMap.put("goodsid", goods.getGoodsid());
            ticketGoodsMap.put("amountsum", amountsum);
            ticketGoods.add(ticketGoodsMap);
            WInterfaceoutExample example=new WInterfaceoutExample();
            // Coupon states are refreshed through the first active Zhx row before the local coupon
            // query, so usableTickets sees the updated states.
            example.createCriteria().andActiveEqualTo(Byte.valueOf("1")).andSubsystemEqualTo("Zhx");
            List<WInterfaceout> wInterfaceouts=wInterfaceoutMapper.selectByExample(example);
            if (wInterfaceouts != null && wInterfaceouts.size() > 0) {
                if("F100".equals(wInterfaceouts.get(0).getVersion())) {
                    iZhxF100ApiService.updateCouponState(wInterfaceouts.get(0),vip);
                } else {
                    iZhxApiService.updateCouponState(wInterfaceouts.get(0),vip);
                }
            }
            // The coupon query gets the single goods id and its total, so coupon thresholds are
            // checked against amountsum; amt_ticket records that same total as the coupon-eligible
            // amount.
            usableTickets = iwVipTicketService.usableTickets(ticketGoodsStr, vip.getVipid(), ticketGoods);
            amt_ticket = amountsum;
        }

        // 运费判断
        // 按供应商记录商品的邮费
        HashMap<Integer,HashMap<String,Object>> goodsPostMap = new HashMap<Integer,HashMap<String,Object>>();

        HashMap<String,Object> mp = new HashMap<>();
        // Shipment type 0 uses the goods' own postage; any other type relies on the regional fee
        // table filled in below.
        if (goods.getShipmenttype() == 0) {
            mp.put("goodsPost_0", goods.getPostage());
            mp.put("postType_0", true);
            mp.put("goodsPost_1", BigDecimal.ZERO);
            mp.put("postType_1", false);
        } else {
            mp.put("goodsPost_0", BigDecimal.ZERO);
            mp.put("postType_0", false);
            mp.put("goodsPost_1", BigDecimal.ZERO);
            mp.put("postType_1", true);
        }
        goodsPostMap.put(goods.getSupplierid() == null ? 0 : goods.getSupplierid().intValue(),mp);
        for (Integer id : goodsPostMap.keySet()){
            HashMap<String,Object> m = goodsPostMap.get(id);
            boolean  postType1 = (boolean)m.get("postType_1");
            BigDecimal postfee = BigDecimal.ZERO;
            // The regional fee applies only to delivered goods; the first shipment row whose name
            // matches the delivery province supplies the fee, otherwise it stays 0.
            if (postType1 && goods.getTakeself() != 1) { // 如果有快递邮费 那就需要取对应的收货地址
                WShipmentExample wShipmentExample = new WShipmentExample();
                wShipmentExample.createCriteria().andNameLike(vipconsignee.getProvinces());
                List<WShipment> wShipments =  iwShipmentService.selectByExample(wShipmentExample);
                if (wShipments != null && wShipments.size() > 0) {
                    postfee = wShipments.get(0).getFee();
                    m.put("goodsPost_1",postfee);
                }
            }

        }

        BigDecimal postFeeAll = BigDecimal.ZERO;
        // Since exactly one flag is set per entry here, the result is either the goods postage
        // (type 0) or the regional fee (other types, 0 when no row matched or for self-pickup);
        // e.g. type 1 with a province fee of 10 gives 10.
        for (Integer id : goodsPostMap.keySet()) {
            HashMap<String, Object> m = goodsPostMap.get(id);
            boolean postType0 = (boolean) m.get("postType_0");
            boolean postType1 = (boolean) m.get("postType_1");
            BigDecimal goodsPost0 = (BigDecimal) m.get("goodsPost_0");
            BigDecimal goodsPost1 = (BigDecimal) m.get("goodsPost_1");
            if (postType0 && postType1) { // 同时为true 那就取大的
                if (goodsPost0.compareTo(goodsPost1) == 1) {
                    postFeeAll = postFeeAll.add(goodsPost0);
                } else {
                    postFeeAll = postFeeAll.add(goodsPost1);
                }
            } else {
                if (postType0 && !postType1) {
                    postFeeAll = postFeeAll.add(goodsPost0);
                } else { // 否则取运费模板里的邮费 取不到就是0
                    postFeeAll = postFeeAll.add(goodsPost1);
                }
            }
        }

        // 邮费逻辑结束



        // 结算页用到的配置
        List<String> configList = new ArrayList<>();
        // The configs are read back by position, so this relies on selectShareConfig returning
        // them in this order: index 0 is 67, 1 is 68, 2 is 71, 3 is 72, 4 is 87, 5 is 101 and 6 is
        // 134.
        configList.add("67");
        configList.add("68");
        configList.add("71");
        configList.add("72");
        configList.add("87");
        configList.add("101");
        configList.add("134");
        List<WConfig> configs = iwConfigService.selectShareConfig(configList);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("decList", decList);
        map.put("amountsum", amountsum);
        map.put("vipconsignee", vipconsignee);
        map.put("from", "once");
        // 可配送专柜数量
        map.put("store_county",store_county);
        // 导购
        map.put("guide",guide);
        // 优惠券
        map.put("usableTickets",usableTickets.size());
        // 优惠券商品信息
        map.put("usableTickets_json", JSON.toJSONString(usableTickets));
        map.put("exchangeRate",exchangeRate.doubleValue());
        map.put("ttDept",ttDept);
        map.put("takeseft",goods.getTakeself().toString());
        map.put("promotionsid",promotionsid);
        map.put("postType",JSON.toJSONString(goodsPostMap));
        map.put("isRecom","0");
        map.put("amt_ticket",amt_ticket);
        map.put("nouseticket",goods.getNouseticket());
        // Default share of the order payable with points; config 134 is read as a percentage, e.g.
        // "20" gives 0.2.
        double pointPer = 0.1;
        if (configs != null && configs.size()>0) {
            if (configs.get(0) != null) {
                map.put("usedDA", configs.get(0).getItemvalue() == null ? "1" : configs.get(0).getItemvalue().toString().equals("") ? "1" : configs.get(0).getItemvalue().toString());//67
            } else {
                map.put("usedDA", "1");
            }
            if (configs.get(1) != null) {
                map.put("usedPoint", configs.get(1).getItemvalue() == null ? "1" : configs.get(1).getItemvalue().toString().equals("") ? "1" : configs.get(1).getItemvalue().toString());
            } else {
                map.put("usedPoint", "1");//68
            }
            if (configs.get(2) != null) {
                map.put("usedGuide", configs.get(2).getItemvalue() == null ? "1" : configs.get(2).getItemvalue().toString().equals("") ? "1" : configs.get(2).getItemvalue().toString());
            } else {
                map.put("usedGuide", "1");
            }
            if (configs.get(3) != null) {
                map.put("usedMemo", configs.get(3).getItemvalue() == null ? "1" : configs.get(3).getItemvalue().toString().equals("") ? "1" : configs.get(3).getItemvalue().toString());
            } else {
                map.put("usedMemo", "1");
            }
            if (configs.get(4) != null) {
                // 免邮费
                if (configs.get(4).getItemvalue() != null && !configs.get(4).getItemvalue().toString().equals("")) {
                    BigDecimal free = new BigDecimal(configs.get(4).getItemvalue().toString());
                    if (amountsum.compareTo(free) >= 0) {
                        postFeeAll = BigDecimal.ZERO;
                        map.put("isFreePost","true");
                        map.put("freePostLimit",free);
                    }else {
                        map.put("isFreePost","false");
                        map.put("freePostLimit",0);
                    }
                }

            }

            // Config 101 is read only when at least six configs came back; otherwise the page gets
            // "1".
            if (configs.size()>=6 && configs.get(5) != null) { // 自提
                map.put("useTakeSeft", configs.get(5).getItemvalue() == null ? "1" : configs.get(5).getItemvalue().toString().equals("") ? "1" : configs.get(5).getItemvalue().toString());
            } else {
                map.put("useTakeSeft", "1");
            }
            if (configs.size()>=7){ // 积分 积分率
                if (configs.get(6) != null) {
                    pointPer = configs.get(6).getItemvalue() == null ? 0.1 : configs.get(6).getItemvalue().toString().equals("") ? 0.1 : Double.valueOf(configs.get(6).getItemvalue().toString())/100.0;
                }
            }
        }else {
            map.put("usedDA","1");
            map.put("usedPoint","1");
            map.put("usedGuide","1");
            map.put("usedMemo","1");
            map.put("useTakeSeft","1");
        }

        map.put("postfee",postFeeAll);
        map.put("pointPer",pointPer);

        // The usable deposit is capped at the amount due, e.g. balance 500 and total 129.80 give
        // 129.80, balance 50 gives 50; a null balance gives 0.
        map.put("usabledepositamount",vip.getUsabledepositamount()==null? 0 : vip.getUsabledepositamount().compareTo(amountsum.add(postFeeAll) ) >=0 ? amountsum.add(postFeeAll).doubleValue() : vip.getUsabledepositamount().doubleValue() );
        // Goods payable entirely by points need the whole total converted at the type's rate; e.g.
        // 129.80 at rate 100 needs 12980 points, so a VIP holding 5000 gets usablepoint 5000 and
        // "noenough".
        if (goods.getPaybypoint()==1){
            map.put("payByPoint","1");
            // 使用积分与余额的兑换率计算可用积分
            BigDecimal usablePoint = amountsum.add(postFeeAll).multiply(exchangeRate);
            BigDecimal vipPoint = vip.getUsablepoint() == null ? BigDecimal.ZERO : vip.getUsablepoint();
            map.put("usablepoint",vipPoint.compareTo(usablePoint) == 1 ? usablePoint : vipPoint);
            map.put("enoughtouse",vipPoint.compareTo(usablePoint) >= 0 ? "enough" : "noenough");
        }else {

            map.put("payByPoint","0");
            // Otherwise only pointPer of the total may be paid with points, e.g. 129.80 × 0.1 ×
            // 100 = 1298; the VIP's points are capped at that and a null point balance gives 0,
            // with enoughtouse always "enough" in this branch.
            BigDecimal usablePointPer = amountsum.add(postFeeAll).multiply(BigDecimal.valueOf(pointPer)).multiply(exchangeRate);
            BigDecimal usablePoint = vip.getUsablepoint() == null ? BigDecimal.ZERO:usablePointPer.compareTo(vip.getUsablepoint()) >= 0?  vip.getUsablepoint() : usablePointPer;
            map.put("usablepoint",usablePoint.doubleValue());
            map.put("enoughtouse","enough");
        }

        // 分销
        String distribute = request.getParameter("distribute");
        // The distribute parameter is matched against employee vipid; the first active guide found
        // is passed as employee with dIsGuide "1", and no match gives "0".
        if (distribute != null && !"".equals(distribute)){
            EmployeeExample employeeExample = new EmployeeExample();
            employeeExample.createCriteria().andVipidEqualTo(distribute).andIsguideEqualTo(true).andStopflagEqualTo(false);
            List<Employee> employees = iEmployeeService.selectByExample(employeeExample);
            if (employees != null && employees.size() > 0){
                // 只取第一个员工
                for (Employee employee: employees) {
                    //此处代表分销
                    map.put("employee",employee);
                    map.put("dIsGuide","1");
                    break;
                }
            }else {
                map.put("dIsGuide","0");
            }
        }else{
            map.put("dIsGuide","0");
        }
        // goodsPostMap gets exactly one entry in this method, so showTicket comes out as "1" here.
        if (goodsPostMap.size() > 1) {
            map.put("showTicket", "0");
        }else{
            map.put("showTicket", "1");
        }
        // Config 86 must exist, because its item value is read without a null check and handed to
        // the page as "port".
        WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 86);
        map.put("port",wConfig.getItemvalue());
        return new ModelAndView("mall/createorder/createorder",map);
    }



    /**
     * 从购物车过来的
     * @param request
     * @return
     * @throws UnsupportedEncodingException
     */
    @RequestMapping("/fCart")
    public ModelAndView fCart(HttpServletRequest request) throws UnsupportedEncodingException {
        // Every matched cart line is priced under this one promotionsid; a missing or non-numeric
        // value fails at Integer.valueOf inside the loop.
        String promotionsid = request.getParameter("promotionsid");
        Vip vip = (Vip) request.getSession().getAttribute("vip");
        //更新余额
        Vip vip2 = iVipSevice.selectByPrimaryKey(vip.getVipid());
        vip.setUsabledepositamount(vip2.getUsabledepositamount());
        vip.setUsablepoint(vip2.getUsablepoint());
        request.getSession().setAttribute("vip", vip);
        VipconsigneeExample vipconsigneeExample = new VipconsigneeExample();
        vipconsigneeExample.createCriteria().andVipidEqualTo(vip.getVipid());
        // This list is used only to decide the redirect; the delivery address itself is fetched
        // below by AllotFlag.
        List<Vipconsignee> addrList = ivipConsigneeService.selectByExample(vipconsigneeExample);
        String cartstr = request.getParameter("cartstr");
        // cartstr is expected as a JSON array of objects carrying goodsid, sizeid and colorid,
        // each compared by string form against the VIP's cart rows.
        cartstr = URLDecoder.decode(cartstr, "UTF-8");
        com.alibaba.fastjson.JSONArray cartList = com.alibaba.fastjson.JSONArray.parseArray(cartstr);
        // Cart rows come back as maps keyed GoodsID, SizeID, ColorID, Quantity, GoodName, Size,
        // Color and ImgPath, which the loop below reads by those names.
        List<LinkedHashMap<String, Object>> clist = iwCartService.getseckillCartByVip(vip.getVipid());
        String takeseft = "";
        Viptype viptype = iViptypeService.selectByPrimaryKey(vip.getViptypeid());
        request.getSession().setAttribute("viptype", viptype);
        BigDecimal amountsum = new BigDecimal(0);
        BigDecimal postfee = new BigDecimal(0);
        List<HashMap<String, Object>> decList = new ArrayList<>();
        // Every cart row matching a selected triple is added, so a triple listed twice in cartstr
        // adds its row twice; selected items with no cart row are left out silently.
        for (Object object : cartList) {
            com.alibaba.fastjson.JSONObject cartJSON = com.alibaba.fastjson.JSONObject.parseObject(object.toString());
            for (LinkedHashMap<String, Object> map : clist) {
                if (map.get("GoodsID").toString().equals(cartJSON.get("goodsid").toString())
                        && map.get("SizeID").toString().equals(cartJSON.get("sizeid").toString())
                        && map.get("ColorID").toString().equals(cartJSON.get("colorid").toString())) {

                    WGoods goods = iwGoodsService.selectByPrimaryKey(map.get("GoodsID").toString());
                    WPromotionsstoreKey key = new WPromotionsstoreKey();
                    key.setPromotionsid(Integer.valueOf(promotionsid));
                    key.setGoodsid(map.get("GoodsID").toString());
                    key.setColorid(map.get("ColorID").toString());
                    key.setSizeid(map.get("SizeID").toString());
                    // A promotion stock row must exist for every matched line, because its price
                    // is read directly; a null promotprice falls back to the goods list price.
                    WPromotionsstore promotionsstore = iwPromotionsStoreService.selectByPrimaryKey(key);
                    BigDecimal price = promotionsstore.getPromotprice()==null? goods.getPrice():promotionsstore.getPromotprice();
                    // The promotion price is written onto the loaded goods object only so that the
                    // page shows it.
                    goods.setPrice(price);
                    if (takeseft.equals("") || takeseft.equals("0")) {
                        takeseft = goods.getTakeself().toString();
                    }
                    WCart wcart = new WCart();
                    wcart.setVipid(vip.getVipid());
                    wcart.setGoodsid(map.get("GoodsID").toString());
                    wcart.setColorid(map.get("ColorID").toString());
                    wcart.setSizeid(map.get("SizeID").toString());
                    wcart.setQuantity(Integer.valueOf(map.get("Quantity").toString()));
                    wcart.setBuykind((byte) 2);
                    HashMap<String, Object> jsonMap = new HashMap<String, Object>();
                    jsonMap.put("name", map.get("GoodName"));
                    jsonMap.put("size", map.get("Size"));
                    jsonMap.put("color", map.get("Color"));
                    jsonMap.put("qty", map.get("Quantity"));
                    jsonMap.put("price", price);
                    jsonMap.put("imgpath", map.get("ImgPath"));
                    jsonMap.put("cart", wcart);
                    jsonMap.put("goods",goods);
                    decList.add(jsonMap);
                    // Each line adds price × Quantity, e.g. 59.90 × 2 plus 30.00 × 1 gives 149.80.
                    amountsum = amountsum.add(price.multiply(new BigDecimal(jsonMap.get("qty").toString())));
                    // The shipping fee becomes the largest postage among the lines: postages 5, 0,
                    // 8 give 5, then 5, then 8.
                    if (postfee.compareTo(new BigDecimal(0)) == 0) {
                        postfee = goods.getPostage();
                    } else {
                        if (postfee.compareTo(new BigDecimal(0)) == 1 && postfee.compareTo(goods.getPostage()) == -1)
                            postfee = goods.getPostage();
                    }
                }
            }
        }

        // The redirect happens only when takeseft is "0"; an empty takeseft, meaning no line
        // matched, goes on to render an empty order.
        if (addrList.size() == 0 && takeseft.equals("0")) {
            String strBackUrl = request.getScheme() + "://";
            if (request.getServerName() != null) {
                strBackUrl += request.getServerName();
            }
            if (request.getServerPort() != 0 && request.getServerPort() != 80) {
                strBackUrl += ":" + request.getServerPort();
            }
            if (request.getContextPath() != null) {
                strBackUrl += request.getContextPath();
            }
            if (request.getServletPath() != null) {
                strBackUrl += request.getServletPath();
            }

                    /* 如果有请求参数（GET请求），则在地址后面加上 '?' 和请求参数字符串 */
            if (request.getQueryString() != null) {
                strBackUrl += "?" + request.getQueryString();
            }
            HashMap<String,Object> map = new HashMap<>();
            map.put("fromBuyUrl",strBackUrl);
            map.put("fromBuy","fromBuy");
            return new ModelAndView("redirect:/mallgoods/0/createorder_newAddress.do", map);
        }

        BigDecimal exchangeRate = viptype.getConvdepositfromxpoint() == null ? new BigDecimal(0) : viptype.getConvdepositfromxpoint();
        // 收货地址
        VipconsigneeExample example = new VipconsigneeExample();
        example.createCriteria().andVipidEqualTo(vip.getVipid()).andAllotflagEqualTo(true);
        // The delivery address is the first row flagged AllotFlag; with none a blank Vipconsignee
        // is shown.
        Vipconsignee vipconsignee = ivipConsigneeService.selectByExample(example).size() != 0 ? ivipConsigneeService.selectByExample(example).get(0) : new Vipconsignee();
        // 专柜选择
        DepartmentExample example2 = new DepartmentExample();
        example2.createCriteria().andEshopsendflagEqualTo(true);
        int store_county = iDepartmentService.countByExample(example2);
        WConfig onlyOneDepartmentConfig = iwConfigService.selectByPrimaryKey((short)211);
        String onlyOneDepartment = onlyOneDepartmentConfig == null ? "0":
                onlyOneDepartmentConfig.getItemvalue() == null ? "0":
                   onlyOneDepartmentConfig.getItemvalue().equals("")?"0" :
                           onlyOneDepartmentConfig.getItemvalue() ;
        // 获取可选择的导购
        List<LinkedHashMap<String, Object>> list = iEmployeeService.getAllGuider(vip.getVipid(),vip.getDepartmentid(),onlyOneDepartment);
        // 查找离当前位置最近的专柜
        String lng = "";
        String lat = "";
        LinkedHashMap<String,Object> guide = new LinkedHashMap<>();
        Department ttDept = new Department();
        // Same defaults as onceGoBuy: missing, empty or "null" coordinates become "0" before the
        // distance step.
        lng = request.getParameter("lng")==null ? "0":
                request.getParameter("lng").equals("null") ? "0":
                        request.getParameter("lng").equals("") ? "0": request.getParameter("lng");
        lat = request.getParameter("lat")==null ? "0":
                request.getParameter("lat").equals("null") ? "0":
                        request.getParameter("lat").equals("") ? "0": request.getParameter("lat");
        DepartmentExample departmentExample = new DepartmentExample();
        departmentExample.createCriteria().andEshopsendflagEqualTo(true);
        List<Department> deptList = iDepartmentService.selectByExample(departmentExample);
        // Nearest-counter search as in onceGoBuy, with distance == 0 meaning no counter chosen
        // yet.
        double distance = 0;
        for (Department department: deptList) {
            if (department.getLocationX()!=null && department.getLocationY()!=null){
                double lng2 = Double.valueOf(department.getLocationX());
                double lat2 = Double.valueOf(department.getLocationY());
                if(distance == 0 ){
                    distance = MapTools.getDistance(Double.valueOf(lng),Double.valueOf(lat),lng2,lat2);
                    ttDept = department;
                }else {
                    double distance2 = MapTools.getDistance(Double.valueOf(lng),Double.valueOf(lat),lng2,lat2);
                    if(distance > distance2){
                        distance = distance2;
                        ttDept = department;
                    }
                }
            }
        }
        // The guide is the first entry belonging to the nearest counter; none leaves an empty map.
        if (list != null && list.size() > 0 ){
            for ( LinkedHashMap<String,Object> linkedHashMap:list ){
                if(linkedHashMap.get("DepartmentID").toString().equals(ttDept.getDepartmentid())){
                    guide = linkedHashMap;
                    break;
                }
            }
        }
        // 可用优惠券数量
        WInterfaceoutExample wInterfaceoutExample=new WInterfaceoutExample();
        // Coupon states are refreshed through the first active Zhx row before counting, so the
        // count reflects the external state.
        wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf("1")).andSubsystemEqualTo("Zhx");
        List<WInterfaceout> wInterfaceouts=wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
        if (wInterfaceouts != null && wInterfaceouts.size() > 0) {
            if("F100".equals(wInterfaceouts.get(0).getVersion())) {
                iZhxF100ApiService.updateCouponState(wInterfaceouts.get(0),vip);
            } else {
                iZhxApiService.updateCouponState(wInterfaceouts.get(0),vip);
            }
        }
        // The query is given an empty goods list, and only rows whose Flag and Flag2 are both "0"
        // are counted.
        List<LinkedHashMap<String,Object>> getUsableTicket = iwVipTicketService.getUsableTicket(new ArrayList<>(),vip.getVipid());
        int usableTickets = 0;
        for (LinkedHashMap<String,Object> linkedHashMap:getUsableTicket) {
            if(linkedHashMap.get("Flag").toString().equals("0") && linkedHashMap.get("Flag2").toString().equals("0")){
                usableTickets ++;
            }
        }
        // 结算页用到的配置
        List<String> configList = new ArrayList<>();
        configList.add("67");
        configList.add("68");
        configList.add("71");
        configList.add("72");
        // Only the first four shared configs are read here, so no free-postage threshold,
        // self-pickup switch or point share applies on this path.
        List<WConfig> configs = iwConfigService.selectShareConfig(configList);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("decList", decList);
        map.put("amountsum", amountsum);
        map.put("vipconsignee", vipconsignee);
        map.put("from", "cart");
        map.put("store_county",store_county);
        // postfee is the largest line postage computed above, with no regional fee or free-postage
        // threshold applied.
        map.put("postfee",postfee);
        // Balance and points are passed as stored, not capped at the order total as in onceGoBuy.
        map.put("usabledepositamount",vip.getUsabledepositamount());
        map.put("usablepoint",vip.getUsablepoint());
        map.put("guide",guide);
        map.put("usableTickets",usableTickets);
        map.put("exchangeRate",exchangeRate.doubleValue());
        map.put("ttDept",ttDept);
        map.put("takeseft",takeseft);
        map.put("promotionsid",promotionsid);
        if (configs != null && configs.size()>0) {
            if (configs.get(0) != null) {
                map.put("usedDA", configs.get(0).getItemvalue() == null ? "1" : configs.get(0).getItemvalue().toString().equals("") ? "1" : configs.get(0).getItemvalue().toString());//67
            } else {
                map.put("usedDA", "1");
            }
            if (configs.get(1) != null) {
                map.put("usedPoint", configs.get(1).getItemvalue() == null ? "1" : configs.get(1).getItemvalue().toString().equals("") ? "1" : configs.get(1).getItemvalue().toString());
            } else {
                map.put("usedPoint", "1");//68
            }
            if (configs.get(2) != null) {
                map.put("usedGuide", configs.get(2).getItemvalue() == null ? "1" : configs.get(2).getItemvalue().toString().equals("") ? "1" : configs.get(2).getItemvalue().toString());
            } else {
                map.put("usedGuide", "1");
            }
            if (configs.get(3) != null) {
                map.put("usedMemo", configs.get(3).getItemvalue() == null ? "1" : configs.get(3).getItemvalue().toString().equals("") ? "1" : configs.get(3).getItemvalue().toString());
            } else {
                map.put("usedMemo", "1");
            }
        }else {
            map.put("usedDA","1");
            map.put("usedPoint","1");
            map.put("usedGuide","1");
            map.put("usedMemo","1");
        }
        // Cart checkout always marks the order as not payable entirely by points.
        map.put("payByPoint","0");
        // Config 86 must exist, as its item value is read directly into "port".
        WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 86);
        map.put("port",wConfig.getItemvalue());


        return new ModelAndView("mall/createorder/createorder",map);
    }
}
