package com.telmedor.ws.service.impl;

import com.telmedor.ws.api.IZhxApiService;
import com.telmedor.ws.api.IZhxF100ApiService;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WCartMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WPromotionsstoreMapper;
import com.telmedor.ws.data.dao.WShipmentMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.WSupplierMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WCartKey;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WGoods;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WPromotionsstore;
import com.telmedor.ws.data.entity.WPromotionsstoreKey;
import com.telmedor.ws.data.entity.WShipment;
import com.telmedor.ws.data.entity.WShipmentExample;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreKey;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IBaseService;
import com.telmedor.ws.service.IEshoporderService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import net.sf.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("eshoporderService")
public class EshoporderService implements IEshoporderService {
    @Autowired
    IBaseService iBaseService;
    @Autowired
    EshoporderMapper shoporderMapper;
    @Autowired
    EshoporderdetailMapper eshoporderdetailMapper;
    @Autowired
    WCartMapper wCartMapper;
    @Autowired
    WStoreMapper wStoreMapper;
    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    DepartmentMapper departmentMapper;
    @Autowired
    ViptypeMapper viptypeMapper;
    @Autowired
    WVipticketMapper wVipticketMapper;
    @Autowired
    WTicketMapper wTicketMapper;
    @Autowired
    WPromotionsstoreMapper wPromotionsstoreMapper;
    @Autowired
    WInterfaceoutMapper wInterfaceoutMapper;
    @Autowired
    WShipmentMapper wShipmentMapper;

    @Autowired
    WSupplierMapper wSupplierMapper;
    @Autowired
    IZhxApiService iZhxApiService;
    @Autowired
    IZhxF100ApiService iZhxF100ApiService;
    /**
     * Marks the coupon used (status 1 plus use time) only when the ticket is flagged online or the
     * remote service reports success. On failure or a null reply the coupon is left unchanged.
     */
    public void usedZhxCoupon(WInterfaceout wInterfaceout, WVipticket wVipticket,Vip vip) {
        // Config 30 holds the department key whose code is sent with the redemption.
        WConfig wConfig = wConfigMapper.selectByPrimaryKey(Short.valueOf("30"));
        Department department = departmentMapper.selectByPrimaryKey(wConfig.getItemvalue());

        WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
        if(wTicket!=null && wTicket.getOnlineflag()!=null && wTicket.getOnlineflag()==1){
            // 线上优惠券
            wVipticket.setStatus(Byte.valueOf("1"));
            wVipticket.setUsetime(new Date());
            wVipticketMapper.updateByPrimaryKey(wVipticket);
        }else if(wTicket.getOnlineflag()!=null && wTicket.getOnlineflag()==1){
            wVipticket.setStatus(Byte.valueOf("1"));
            wVipticket.setUsetime(new Date());
            wVipticketMapper.updateByPrimaryKey(wVipticket);
        }else if("F100".equals(wInterfaceout.getVersion())) {
            JSONObject jsonObject = iZhxF100ApiService.TakeVipTicket(wInterfaceout,String.valueOf(wVipticket.getTicketno()), department.getCode(),vip.getVip(),wTicket.getParvalue());
            if (jsonObject != null) {
                boolean success = jsonObject.getBoolean("Success");
                if (success){
                    wVipticket.setStatus(Byte.valueOf("1"));
                    wVipticket.setUsetime(new Date());
                    wVipticketMapper.updateByPrimaryKey(wVipticket);
                }
            }
        }else{
            JSONObject jsonObject = iZhxApiService.TakeVipTicket(wInterfaceout, String.valueOf(wVipticket.getTicketno()), department.getCode(),vip.getVip(),wTicket.getParvalue());
            if (jsonObject != null) {
                String success = jsonObject.getString("success");
                if ("1".equals(success)){
                    wVipticket.setStatus(Byte.valueOf("1"));
                    wVipticket.setUsetime(new Date());
                    wVipticketMapper.updateByPrimaryKey(wVipticket);
                }
            }
        }
    }

    @Override
    @Transactional(rollbackFor=Exception.class)
    public String createorder2(Vip vip, List<WCart> wCarts, Eshoporder eshoporder, String wxid, String employeeid , String ticketno ,
                               String amt_ticket ,String postType,BigDecimal goodsPost ,String takeseft,String promotionsid) {

        Date date = new Date();

        WConfigExample wConfigExample = new WConfigExample();
        wConfigExample.createCriteria().andKindEqualTo("21").andConfignoEqualTo("1");
        // get(0) throws if no config row with this kind and number exists, which aborts the order.
        WConfig wConfig_5 = wConfigMapper.selectByExample(wConfigExample).get(0);

        wConfigExample = new WConfigExample();
        wConfigExample.createCriteria().andKindEqualTo("44").andConfignoEqualTo("1");
        WConfig wConfig_6 = wConfigMapper.selectByExample(wConfigExample).get(0);
        WConfig wConfig_25 = wConfigMapper.selectByPrimaryKey(Short.valueOf("87"));
        Viptype viptype = viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
        WInterfaceout wInterfaceout = (WInterfaceout) iBaseService.selectByPrimaryKey("Zhx",WInterfaceoutMapper.class,"selectByPrimaryKey");
        HashMap<String, Object> amt = new HashMap<>();
        // Only order kind 1 gets a checked cart and CashPaper/fullcut amounts; for other kinds
        // both stay zero.
        if (eshoporder.getOrderkind() == 1) {//抵价-检测是否合法
            amt = checkPrice(wCarts,viptype,vip,ticketno);
            wCarts = (List<WCart>) amt.get("wCarts");
        }
        //根据供应商分组
        HashMap<Integer,List<WCart>> m = new HashMap<>();
        BigDecimal amountsum = BigDecimal.ZERO;
        BigDecimal post_all = BigDecimal.ZERO;
        int qtysum = 0;
        for(WCart wCart:wCarts){
            amountsum = amountsum.add(wCart.getPrice().multiply(new BigDecimal(wCart.getQuantity())));
            qtysum+=wCart.getQuantity();

            post_all  = post_all.add(wCart.getPostFee()==null?BigDecimal.ZERO:wCart.getPostFee());

            if(m.containsKey(wCart.getSupplierid())){
                List<WCart> l =  m.get(wCart.getSupplierid());
                l.add(wCart);
                m.put(wCart.getSupplierid(),l);
            }else{
                List<WCart> l = new ArrayList<>();
                l.add(wCart);
                m.put(wCart.getSupplierid(),l);
            }
        }

        BigDecimal cashpaper = amt.get("CashPaper")==null?BigDecimal.ZERO:(BigDecimal) amt.get("CashPaper");
        BigDecimal fullcut = amt.get("fullcut")==null?BigDecimal.ZERO:(BigDecimal) amt.get("fullcut");
        int count =0 ;
        BigDecimal fullcut_sup_all = BigDecimal.ZERO;
        BigDecimal cashpaper_sup_all = BigDecimal.ZERO;
        for(Integer x: m.keySet()){
            WSupplier wSupplier = null;
            // A supplier id of null or 0 loads no supplier row, so the details get no deduction
            // point or purchase amount.
            if(x!=null && x!=0) {
                 wSupplier = wSupplierMapper.selectByPrimaryKey(x);
            }
            count++;
            List<WCart> l = m.get(x);
            BigDecimal amountsum_sup = new  BigDecimal(0);
            int qtysum_sup = 0;
            // Postage and post type are recomputed for each supplier, so the values passed in as
            // parameters are not used.
            goodsPost = BigDecimal.ZERO;
            postType = "";
            int integralSum = 0;
            for(WCart wCart:l){
                amountsum_sup = amountsum_sup.add(wCart.getPrice().multiply(new BigDecimal(wCart.getQuantity())));
                qtysum_sup +=wCart.getQuantity();
                if(wCart.getPostType()!=null && wCart.getPostType()==(byte)1){
                    postType = "province";
                }
                // compareTo(...)==1 means strictly greater, so the supplier pays the highest fixed
                // fee among its items with post type 0.
                if(wCart.getPostType()!=null && wCart.getPostType()==(byte)0 && wCart.getPostFee().compareTo(goodsPost)==1){
                    goodsPost = wCart.getPostFee();
                }
                if(eshoporder.getPointorder()!=null && eshoporder.getPointorder() == 1 ){
                    WGoods wGoods = wCart.getwGoods();
                    // For point orders, points are the goods integral times quantity. Without an
                    // integral, price and exchange rate are each truncated to whole numbers and
                    // multiplied: price 99.9 and rate 2 for 3 pieces gives 99×2×3 = 594.
                    integralSum += wGoods.getIntegral()==null?wGoods.getPrice().intValue()*viptype.getExchangerate().intValue()*wCart.getQuantity():(wGoods.getIntegral()*wCart.getQuantity());
                }
            }
            // The free-shipping threshold (config 87) is compared with the whole cart's amount,
            // not this supplier's subtotal. An empty or "null" value turns it off.
            if(wConfig_25.getItemvalue()!=null && !wConfig_25.getItemvalue().equals("") && !wConfig_25.getItemvalue().equals("null") && amountsum.compareTo(new BigDecimal(wConfig_25.getItemvalue()))>=0 ){//满额包邮
                goodsPost = BigDecimal.ZERO;
            }else if(postType !=null && !postType.equals("") && postType.equals("province") &&  !takeseft .equals("1")) {//地区
                WShipmentExample wShipmentExample = new WShipmentExample();
                wShipmentExample.createCriteria().andNameLike(eshoporder.getBuyerProvince());

                List<WShipment>  wShipments = wShipmentMapper.selectByExample(wShipmentExample);
                if(wShipments!=null&&wShipments.size()>0&& wShipments.get(0).getFee().compareTo(goodsPost)==1){
                    goodsPost=wShipments.get(0).getFee();
                }
            }
            BigDecimal fullcut_sup = BigDecimal.ZERO;
            BigDecimal cashpaper_sup = BigDecimal.ZERO;
            // Every supplier but the last gets its share of the order-wide full-cut and coupon
            // amounts: (subtotal + its postage) × total ÷ (cart amount + cart post fees), rounded
            // to 2 places half-up (mode 4). The last supplier takes the total minus what was
            // already handed out, so the shares always add up to the total. For example, a fullcut
            // of 10 over three equal suppliers gives 3.33, 3.33 and 3.34.
            if(m.size()>count) {

                // The numerator uses this supplier's adjusted postage, while the denominator uses
                // the raw cart post fees. The remainder given to the last supplier also absorbs
                // that gap. A zero denominator throws ArithmeticException and rolls back the whole
                // order.
                fullcut_sup = ((amountsum_sup.add(goodsPost)).multiply(fullcut)).divide(amountsum.add(post_all),2,4);

                fullcut_sup_all = fullcut_sup_all.add(fullcut_sup);

                cashpaper_sup = ((amountsum_sup.add(goodsPost)).multiply(cashpaper)).divide(amountsum.add(post_all),2,4);

                cashpaper_sup_all = cashpaper_sup_all.add((cashpaper_sup));

            }else{

                fullcut_sup = fullcut.subtract(fullcut_sup_all);//总额-小计（其他）   除最后一个供应商外按比例分


                cashpaper_sup = cashpaper.subtract(cashpaper_sup_all);//总额-小计（其他）   除最后一个供应商外按比例分
            }
            Eshoporder eshoporder_sup = generateEshoporder(eshoporder, wxid, amountsum_sup, vip, qtysum_sup, wConfig_6, "0",goodsPost,takeseft,fullcut_sup,promotionsid,wSupplier,l);
            // With several suppliers, each order takes a fresh timestamp as its number. All of
            // them share comorderno, the first timestamp.
            if(m.size()>1){
                Date date2 = new Date();
                eshoporder_sup.setNo(String.valueOf(date2.getTime()));
            }else{
                eshoporder_sup.setNo(String.valueOf(date.getTime()));
            }
            eshoporder_sup.setDate(date);
            eshoporder_sup.setComorderno(String.valueOf(date.getTime()));
            //供应商编号
            eshoporder_sup.setSupplierid(x);
          if(eshoporder.getPointorder()!=null && eshoporder.getPointorder() == 1){
                eshoporder_sup.setThissalespoint(new BigDecimal(integralSum));
          }
            //发货部门

            eshoporder_sup.setTpDepartmentid(wConfig_5.getItemvalue());

            // This runs once per supplier order. A blank ticketno skips the coupon, and the empty
            // WVipticket then fails the check below, so no cash paper is set.
            WVipticket wVipticket = new WVipticket();
            if(ticketno!=null && !ticketno.equals("")) {
                WVipticketExample wVipticketExample = new WVipticketExample();
                wVipticketExample.createCriteria().andVipidEqualTo(vip.getVipid()).andTicketnoEqualTo(Long.valueOf(ticketno));
                List<WVipticket> wViptickets = wVipticketMapper.selectByExample(wVipticketExample);
                if (wViptickets.size() > 0) {
                    wVipticket = wViptickets.get(0);
                    wVipticket.setEshoporderid(eshoporder_sup.getEshoporderid());
                    WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
                    // An active Zhx interface row means the coupon is redeemed remotely; otherwise
                    // it is only marked used here.
                    wInterfaceoutExample.createCriteria().andActiveEqualTo(Byte.valueOf("1")).andSubsystemEqualTo("Zhx");
                    List<WInterfaceout> wInterfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
                    if (wInterfaceouts != null && wInterfaceouts.size() > 0) {
                        usedZhxCoupon(wInterfaceouts.get(0), wVipticket,vip);
                    } else {
                        wVipticket.setUsetime(new Date());
                        wVipticket.setStatus((byte) 1);
                        wVipticketMapper.updateByPrimaryKeySelective(wVipticket);
                    }

                }
            }
            if (wVipticket.getTicketid() != null && !wVipticket.getTicketid().equals("") && wVipticket.getTicketno() != null && !wVipticket.getTicketno().equals("")) {
                WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
                wTicket.setUsed(wTicket.getUsed() + 1);
                wTicketMapper.updateByPrimaryKeySelective(wTicket);
                eshoporder_sup.setCashpaperno(String.valueOf(wVipticket.getTicketno()));
                eshoporder_sup.setCashpaper(cashpaper_sup);
            }

            shoporderMapper.insertSelective(eshoporder_sup);
            int sn = 1;
            for (WCart wCart : l) {
                // Promotion orders (kind 2) price the line at the promotion price. They take the
                // quantity for promotion stock and total sales from the "qty" field of the cart's
                // dec JSON, not from getQuantity.
                if(eshoporder_sup.getOrderkind()==2){
                    com.alibaba.fastjson.JSONObject des_json = com.alibaba.fastjson.JSONObject.parseObject(wCart.getDec());
                    WPromotionsstoreKey wPromotionsstoreKey = new WPromotionsstoreKey();
                    wPromotionsstoreKey.setGoodsid(wCart.getGoodsid());
                    wPromotionsstoreKey.setColorid(wCart.getColorid());
                    wPromotionsstoreKey.setSizeid(wCart.getSizeid());
                    wPromotionsstoreKey.setPromotionsid(Integer.valueOf(promotionsid));
                    WPromotionsstore wPromotionsstore = wPromotionsstoreMapper.selectByPrimaryKey(wPromotionsstoreKey);
                    BigDecimal amount = wPromotionsstore.getPromotprice().multiply(new BigDecimal(wCart.getQuantity()));
                    wCart.getPrice();
                    Eshoporderdetail eshoporderdetail = generateEshoporderdetail(eshoporder_sup.getEshoporderid(),sn,amount,wCart,employeeid);
                    eshoporderdetail.setBarcode(wCart.getBarcode());
                    eshoporderdetailMapper.insertSelective(eshoporderdetail);
                    wPromotionsstore.setPromotqty(wPromotionsstore.getPromotqty() - Integer.valueOf(des_json.get("qty").toString()));
                    wPromotionsstoreMapper.updateByPrimaryKeySelective(wPromotionsstore);
                    WStoreKey wStoreKey = new WStoreKey();
                    wStoreKey.setGoodsid(wCart.getGoodsid());
                    wStoreKey.setColorid(wCart.getColorid());
                    wStoreKey.setSizeid(wCart.getSizeid());
                    WStore wStoreTmp = wStoreMapper.selectByPrimaryKey(wStoreKey);
                    wStoreTmp.setTotalsell(wStoreTmp.getTotalsell()+Integer.valueOf(des_json.get("qty").toString()));
                    wStoreMapper.updateByPrimaryKeySelective(wStoreTmp);
                    sn++;
                }else {
                    BigDecimal price = wCart.getPrice();
                    BigDecimal amount = price.multiply(new BigDecimal(wCart.getQuantity()));
                    // The discount rate is on a ten-point scale; null means 10, i.e. full price.
                    BigDecimal discount = wCart.getDiscount() == null ? BigDecimal.TEN : wCart.getDiscount();
                    WGoods wGoods =  wCart.getwGoods();
                    int integral = 0;
                    if(eshoporder_sup.getOrderkind() == 1){
                        // Per-unit points for kind 1 orders use the same fallback as point orders
                        // but without quantity.
                        integral = wGoods.getIntegral()==null?wGoods.getPrice().intValue()*viptype.getExchangerate().intValue():(wGoods.getIntegral());
                    }
                    Eshoporderdetail eshoporderdetail = generateEshoporderdetail(eshoporder_sup.getEshoporderid(),sn,amount,wCart,employeeid);
                    eshoporderdetail.setDiscountrate(discount);
                    // Dividing by a rate of 0 would throw, so the discount is recorded as zero.
                    if(discount.compareTo(BigDecimal.ZERO)==0){
                        eshoporderdetail.setDiscount(wCart.getPrice().subtract(wCart.getPrice()));
                    }else{
                        // The stored discount is the price before discount, rebuilt from the rate,
                        // minus the price paid: price 80 at rate 8 gives 80÷8 = 10.00, × 10 = 100,
                        // − 80 = 20.
                        eshoporderdetail.setDiscount((wCart.getPrice().divide(discount,2,4).multiply(BigDecimal.TEN)).subtract(wCart.getPrice()));
                    }
                    eshoporderdetail.setIntegral(integral);
                    // Settle type 1 records the supplier's discount as the deduction point; type 2
                    // records the goods supply price as the purchase amount.
                    if(wSupplier!=null && wSupplier.getSettletype() ==  1){
                        eshoporderdetail.setDeductionpoint(wSupplier.getDiscount());
                    }else if(wSupplier!=null && wSupplier.getSettletype() == 2){
                        eshoporderdetail.setPurchaseamount(wGoods.getSupprice());
                    }
                    eshoporderdetailMapper.insertSelective(eshoporderdetail);
                    //库存变化
                    WStore wStore = alterInventory(wCart.getGoodsid(), wCart.getColorid(), wCart.getSizeid(), wCart.getQuantity());
                    wStoreMapper.updateByPrimaryKeySelective(wStore);
                    sn++;
                }
                //购物车删除
                WCartKey wCartKey = new WCartKey();
                wCartKey.setVipid(vip.getVipid());
                wCartKey.setGoodsid(wCart.getGoodsid());
                wCartKey.setColorid(wCart.getColorid());
                wCartKey.setSizeid(wCart.getSizeid());
                // The cart key includes the order kind as buykind, so only cart lines of this kind
                // are deleted.
                wCartKey.setBuykind(eshoporder_sup.getOrderkind());
                wCartMapper.deleteByPrimaryKey(wCartKey);
            }
        }
        // This is the same timestamp as every split order's comorderno.
        return String.valueOf(date.getTime()) + "_" + "1";
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String createorder3(List<WGcart> wGcarts,Vip vip) {

        return null;
    }
}
