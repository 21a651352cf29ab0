package com.telmedor.ws.service.impl;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.EshoporderdetailMapper;
import com.telmedor.ws.data.dao.ViptypeMapper;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.dao.WGcartMapper;
import com.telmedor.ws.data.dao.WInterfaceoutMapper;
import com.telmedor.ws.data.dao.WStoreMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.dao.WVipticketMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Viptype;
import com.telmedor.ws.data.entity.WCart;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGcart;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;
import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.service.IEshoporderService;
import com.telmedor.ws.util.PagingView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("eshoporderService")
public class EshoporderService implements IEshoporderService {
    @Autowired
    EshoporderMapper shoporderMapper;

    @Autowired
    EshoporderdetailMapper eshoporderdetailMapper;
    @Autowired
   WStoreMapper wStoreMapper;
    @Autowired
    WConfigMapper wConfigMapper;
    @Autowired
    EshoporderMapper eshoporderMapper;

    @Autowired
    WGcartMapper wGcartMapper;
    @Autowired
    EmployeeMapper employeeMapper;
    @Autowired
    DepartmentMapper departmentMapper;
    @Autowired
    ViptypeMapper viptypeMapper;



    @Autowired
    WVipticketMapper wVipticketMapper;

    @Autowired
    WTicketMapper wTicketMapper;

    @Autowired
    WInterfaceoutMapper wInterfaceoutMapper;


    @Override
    public double SumAllotSales(String vipid) {
        Double salses = eshoporderMapper.SumAllotSales(vipid);
        return salses == null ? Double.valueOf("0") : salses;
    }

    /*
    #region 交易记录查询
     */
    @Override
    public HashMap<String, Object> transaction(String conditions, PagingView page) {
        HashMap<String, Object> map = new HashMap<>();
        String sql = "select * from (" +
                "select CONVERT(varchar(10),a.pay_time, 121) AS Date1," +
                "CONVERT(varchar(13),a.pay_time, 108) as Date2,a.pay_time as Time,1 as OrderType,'订单' as Type,No,a.EShopOrderID as ID,a.pay_no as PayNo," +
                "CASE WHEN a.PaymentType like '%微信%' then ISNULL(a.Payed,0) else 0 end as WXPay,CASE WHEN a.PaymentType like '%支付宝%' then ISNULL(a.Payed,0) else 0 end as ALPay," +
                "ISNULL(a.DepositAmount,0) as Amount,ISNULL(a.ThisSalesPoint,0) as Point,ISNULL(a.CashPaper,0) as CashPaper,ISNULL(a.Memo,'') as Memo,CASE WHEN b.Parvalue>0 THEN ROUND(ISNULL(a.CashPaper,0)*b.BuyPrice/b.Parvalue,2) ELSE 0 END as CashPaper2,a.Vipid,c.VIP,c.MobilePhone " +
                "from EShopOrder as a (nolock) left join (select a.TicketNo,ISNULL(b.BuyPrice,0) as BuyPrice,ISNULL(b.Parvalue,0) as Parvalue from W_VipTicket as a (nolock) inner join W_Ticket as b (nolock) on a.TicketID=b.TicketID where b.TicketType=3) as b on a.CashPaperNo=b.TicketNo left join VIP as c (nolock) on a.Vipid=c.Vipid " +
                "where a.pay_time is not null " +
                "union all " +
                "select CONVERT(varchar(10),a.FinishDate, 121) AS Date1," +
                "CONVERT(varchar(13),a.FinishDate, 108) as Date2," +
                "a.FinishDate as Time,2 as OrderType,'退货单' as Type,a.ReturnNo as No,ReturnID as ID,b.pay_no as PayNo,CASE WHEN a.PaymentType like '%微信%' then ISNULL(a.Payed,0) else 0 end as WXPay,CASE WHEN a.PaymentType like '%支付宝%' then ISNULL(a.Payed,0) else 0 end as ALPay," +
                "ISNULL(a.DepositAmount,0) as Amount,ISNULL(a.ReturnPoint,0) as Point,ISNULL(a.TicketMony,0) as CashPaper,'' as Memo,CASE WHEN c.Parvalue>0 THEN ROUND(ISNULL(a.TicketMony,0)*c.BuyPrice/c.Parvalue,2) ELSE 0 END as CashPaper2,a.VIPID,d.VIP,d.MobilePhone " +
                "from W_Return as a (nolock) inner join EShopOrder as b (nolock) on a.EShopOrderID=b.EShopOrderID " +
                "left join (select a.TicketNo,ISNULL(b.BuyPrice,0) as BuyPrice,ISNULL(b.Parvalue,0) as Parvalue from W_VipTicket as a (nolock) inner join W_Ticket as b (nolock) on a.TicketID=b.TicketID where b.TicketType=3) as c on b.CashPaperNo=c.TicketNo " +
                "left join VIP as d (nolock) on a.VIPID=d.VIPID " +
                "where a.Status=6 " +
                "union all " +
                "select CONVERT(varchar(10),a.PayTime, 121) AS Date1," +
                "CONVERT(varchar(13),a.PayTime, 108) as Date2," +
                "a.PayTime as Time,3 as OrderType,'维修单' as Type,a.RepairNo as No,a.RepairID as ID,a.PayNo," +
                "CASE WHEN a.PaymentType like '%微信%' then ISNULL(a.Payed,0) else 0 end as WXPay,CASE WHEN a.PaymentType like '%支付宝%' then ISNULL(a.Payed,0) else 0 end as ALPay," +
                "ISNULL(a.DepositAmount,0) as Amount,ISNULL(a.ThisSalesPoint,0) as Point,0 as CashPaper,'' as Memo,0 as CashPaper2,a.Vipid,b.VIP,b.MobilePhone " +
                "from W_Repair as a (nolock) left join VIP as b (nolock) on a.Vipid=b.VIPID " +
                "where Status>3 " +
                "union all " +
                "select CONVERT(varchar(10),a.Created, 121) AS Date1," +
                "CONVERT(varchar(13),a.Created, 108) as Date2," +
                "a.Created as Time,4 as OrderType,'充值' as Type,'' as No,0 as ID,a.PayNo," +
                "a.RechargeNum as WXPay,0 as ALPay,0 as Amount,0 as Point,0 as CashPaper,'' as Memo,0 as CashPaper2,a.Vipid,b.VIP,b.MobilePhone " +
                "from W_Recharge as a (nolock) left join VIP as b (nolock) on a.Vipid=b.VIPID " +
                "union all " +
                "select CONVERT(varchar(10),a.BuyTime, 121) AS Date1," +
                "CONVERT(varchar(13),a.BuyTime, 108) as Date2," +
                "a.BuyTime as Time,5 as OrderType,'礼品卡' as Type,'' as No,0 as ID,a.PayNo," +
                "ISNULL(b.CardValue,0) as WXPay,0 as ALPay,0 as Amount,0 as Point,0 as CashPaper,b.CardName as Memo,0 as CashPaper2,a.Vipid,c.VIP,c.MobilePhone " +
                "from W_GiftCardVip as a (nolock) inner join W_GiftCard as b (nolock) on a.GiftCardID=b.GiftCardID left join VIP as c (nolock) on a.Vipid=c.VIPID " +
                "where a.Status<>0 " +
                ") as tb  " + conditions + "order by Time desc";
        List<LinkedHashMap<String, Object>> transactions = eshoporderMapper.transaction(sql, page);

        map.put("transactions", transactions);
        map.put("page", page);
        return map;
    }
    @Override
    public List<LinkedHashMap<String, Object>> transactionOutput(String conditions) {
        String sql = "select * from (" +
                "select CONVERT(varchar(10),a.pay_time, 121) AS Date1," +
                "CONVERT(varchar(13),a.pay_time, 108) as Date2,a.pay_time as Time,1 as OrderType,'订单' as Type,No,a.EShopOrderID as ID,a.pay_no as PayNo," +
                "CASE WHEN a.PaymentType like '%微信%' then ISNULL(a.Payed,0) else 0 end as WXPay,CASE WHEN a.PaymentType like '%支付宝%' then ISNULL(a.Payed,0) else 0 end as ALPay," +
                "ISNULL(a.DepositAmount,0) as Amount,ISNULL(a.ThisSalesPoint,0) as Point,ISNULL(a.CashPaper,0) as CashPaper,ISNULL(a.Memo,'') as Memo,CASE WHEN b.Parvalue>0 THEN ROUND(ISNULL(a.CashPaper,0)*b.BuyPrice/b.Parvalue,2) ELSE 0 END as CashPaper2,a.Vipid,c.VIP,c.MobilePhone " +
                "from EShopOrder as a (nolock) left join (select a.TicketNo,ISNULL(b.BuyPrice,0) as BuyPrice,ISNULL(b.Parvalue,0) as Parvalue from W_VipTicket as a (nolock) inner join W_Ticket as b (nolock) on a.TicketID=b.TicketID where b.TicketType=3) as b on a.CashPaperNo=b.TicketNo left join VIP as c (nolock) on a.Vipid=c.Vipid " +
                "where a.pay_time is not null " +
                "union all " +
                "select CONVERT(varchar(10),a.FinishDate, 121) AS Date1," +
                "CONVERT(varchar(13),a.FinishDate, 108) as Date2," +
                "a.FinishDate as Time,2 as OrderType,'退货单' as Type,a.ReturnNo as No,ReturnID as ID,b.pay_no as PayNo,CASE WHEN a.PaymentType like '%微信%' then ISNULL(a.Payed,0) else 0 end as WXPay,CASE WHEN a.PaymentType like '%支付宝%' then ISNULL(a.Payed,0) else 0 end as ALPay," +
                "ISNULL(a.DepositAmount,0) as Amount,ISNULL(a.ReturnPoint,0) as Point,ISNULL(a.TicketMony,0) as CashPaper,'' as Memo,CASE WHEN c.Parvalue>0 THEN ROUND(ISNULL(a.TicketMony,0)*c.BuyPrice/c.Parvalue,2) ELSE 0 END as CashPaper2,a.VIPID,d.VIP,d.MobilePhone " +
                "from W_Return as a (nolock) inner join EShopOrder as b (nolock) on a.EShopOrderID=b.EShopOrderID " +
                "left join (select a.TicketNo,ISNULL(b.BuyPrice,0) as BuyPrice,ISNULL(b.Parvalue,0) as Parvalue from W_VipTicket as a (nolock) inner join W_Ticket as b (nolock) on a.TicketID=b.TicketID where b.TicketType=3) as c on b.CashPaperNo=c.TicketNo " +
                "left join VIP as d (nolock) on a.VIPID=d.VIPID " +
                "where a.Status=6 " +
                "union all " +
                "select CONVERT(varchar(10),a.PayTime, 121) AS Date1," +
                "CONVERT(varchar(13),a.PayTime, 108) as Date2," +
                "a.PayTime as Time,3 as OrderType,'维修单' as Type,a.RepairNo as No,a.RepairID as ID,a.PayNo," +
                "CASE WHEN a.PaymentType like '%微信%' then ISNULL(a.Payed,0) else 0 end as WXPay,CASE WHEN a.PaymentType like '%支付宝%' then ISNULL(a.Payed,0) else 0 end as ALPay," +
                "ISNULL(a.DepositAmount,0) as Amount,ISNULL(a.ThisSalesPoint,0) as Point,0 as CashPaper,'' as Memo,0 as CashPaper2,a.Vipid,b.VIP,b.MobilePhone " +
                "from W_Repair as a (nolock) left join VIP as b (nolock) on a.Vipid=b.VIPID " +
                "where Status>3 " +
                "union all " +
                "select CONVERT(varchar(10),a.Created, 121) AS Date1," +
                "CONVERT(varchar(13),a.Created, 108) as Date2," +
                "a.Created as Time,4 as OrderType,'充值' as Type,'' as No,0 as ID,a.PayNo," +
                "a.RechargeNum as WXPay,0 as ALPay,0 as Amount,0 as Point,0 as CashPaper,'' as Memo,0 as CashPaper2,a.Vipid,b.VIP,b.MobilePhone " +
                "from W_Recharge as a (nolock) left join VIP as b (nolock) on a.Vipid=b.VIPID " +
                "union all " +
                "select CONVERT(varchar(10),a.BuyTime, 121) AS Date1," +
                "CONVERT(varchar(13),a.BuyTime, 108) as Date2," +
                "a.BuyTime as Time,5 as OrderType,'礼品卡' as Type,'' as No,0 as ID,a.PayNo," +
                "ISNULL(b.CardValue,0) as WXPay,0 as ALPay,0 as Amount,0 as Point,0 as CashPaper,b.CardName as Memo,0 as CashPaper2,a.Vipid,c.VIP,c.MobilePhone " +
                "from W_GiftCardVip as a (nolock) inner join W_GiftCard as b (nolock) on a.GiftCardID=b.GiftCardID left join VIP as c (nolock) on a.Vipid=c.VIPID " +
                "where a.Status<>0 " +
                ") as tb  " + conditions + "order by Time desc";
        return eshoporderMapper.transactionOutput(sql);
    }

    /*
    #region 顾客下单
     */
    @Override
    @Transactional(rollbackFor =Exception.class )
    public String transferCreateorder(Vip vip,
                                      List<WGcart> list,
                                      Eshoporder shoporder,
                                      String employeeid,
                                      String ticketno,
                                      String postType,
                                      BigDecimal goodsPost,
                                      String takeseft) {
        WConfigExample example = new WConfigExample();
        example.createCriteria().andKindEqualTo("21").andConfignoEqualTo("1");
        WConfig config = wConfigMapper.selectByExample(example).get(0);//接收方的门店参数



        example = new WConfigExample();
        example.createCriteria().andKindEqualTo("44").andConfignoEqualTo("1");
        WConfig config2 = wConfigMapper.selectByExample(example).get(0);// 顾客微信支付零售单参数



        Viptype viptype = new Viptype();
        if (vip.getViptypeid() != null) {
            viptypeMapper.selectByPrimaryKey(vip.getViptypeid());
        }
        HashMap<String, Object> map = new HashMap<>();
        if (shoporder.getOrderkind() == 1) {  //零售
            map = checkPrice3(list, viptype, vip, ticketno);
            list = (List<WGcart>) map.get("wGcarts");
        }

        BigDecimal amountsum = new BigDecimal(0);
        int qtysum = 0;
        for (WGcart wGcart : list) {
            amountsum = amountsum.add(wGcart.getPrice().multiply(new BigDecimal(wGcart.getQuantity())));
            qtysum +=wGcart.getQuantity();
        }

        BigDecimal cashpaper = map.get("CashPaper") == null ? BigDecimal.ZERO : (BigDecimal) map.get("CashPaper");
        BigDecimal fullcut = map.get("fullcut") == null ? BigDecimal.ZERO : (BigDecimal) map.get("fullcut");

        Eshoporder eshoporder = generateEshoporder3(shoporder,"",amountsum,vip,qtysum,config2,"0",postType,goodsPost,takeseft,fullcut,list);

        eshoporder.setTpDepartmentid(config.getItemvalue());
        Employee employee = employeeMapper.selectByPrimaryKey(eshoporder.getEmployeeid());
        Department department = departmentMapper.selectByPrimaryKey(employee.getDepartmentid());
        eshoporder.setDepartmentid(employee.getDepartmentid());

        if("门店自提".equals(eshoporder.getDeliverytype())){
            eshoporder.setBuyerProvince(department.getProvince());
            eshoporder.setBuyerCity(department.getCity());
            eshoporder.setDistrict(department.getCounty());
            eshoporder.setAddress(department.getAddr());
        }

        eshoporder.setOrderFlag(Short.valueOf("4")); //顾客微信下单
        eshoporder.setTranorderflag(Byte.valueOf("1"));
        shoporder.setPaymenttype("微信支付");
        eshoporder.setPointorder(Byte.valueOf("0"));
        eshoporder.setPayFlag(true);

        shoporder.setPayTime(new Date());
        shoporder.setPayed(shoporder.getAmountsum().add(shoporder.getPostFee()).subtract(fullcut));
        shoporder.setDepositamount(BigDecimal.ZERO);
        shoporder.setExchangedpoint(BigDecimal.ZERO);
        shoporder.setThissalespoint(BigDecimal.ZERO);

        WVipticket wVipticket = new WVipticket();

        if (ticketno != null && !ticketno.equals("")) {
            WVipticketExample wVipticketExample = new WVipticketExample();
            wVipticketExample.createCriteria().andVipidEqualTo(vip.getVipid()).andTicketnoEqualTo(Long.valueOf(ticketno));
            List<WVipticket> wViptickets = wVipticketMapper.selectByExample(wVipticketExample);
            if (wViptickets.size() > 0) {
                wVipticket = wViptickets.get(0);
                wVipticket.setEshoporderid(eshoporder.getEshoporderid());
                WInterfaceoutExample wInterfaceoutExample = new WInterfaceoutExample();
                wInterfaceoutExample.createCriteria().andActiveEqualTo((byte) 1).andSubsystemEqualTo("Zhx");
                List<WInterfaceout> wInterfaceouts = wInterfaceoutMapper.selectByExample(wInterfaceoutExample);
                if (wInterfaceouts != null && wInterfaceouts.size() > 0) {
                    //调用Zhx接口给该券核销
                    usedZhxCoupon(wInterfaceouts.get(0), wVipticket, vip);
                } else {
                    wVipticket.setUsetime(new Date());
                    wVipticket.setStatus((byte) 1); //已使用
                    wVipticketMapper.updateByPrimaryKeySelective(wVipticket);
                }
            }
        }

        if (wVipticket.getTicketid() != null && !wVipticket.getTicketid().equals("") && wVipticket.getTicketno() != null && !wVipticket.getTicketno().equals("")){
            WTicket wTicket = wTicketMapper.selectByPrimaryKey(wVipticket.getTicketid());
            wTicket.setUsed(wTicket.getUsed() + 1);
            wTicketMapper.updateByPrimaryKeySelective(wTicket);
            eshoporder.setCashpaperno(String.valueOf(wVipticket.getTicketno()));
            eshoporder.setCashpaper(cashpaper);

        }

        shoporderMapper.insertSelective(eshoporder);

        // 最后生成新的详单，保存新订单
        int sn = 1;
        for (WGcart wGcart : list) {
            BigDecimal price = wGcart.getPrice();

            BigDecimal amount = price.multiply(new BigDecimal(wGcart.getQuantity()));

            WCart wCart = new WCart();
            wCart.setGoodsid(wGcart.getGoodsid());
            wCart.setQuantity(wGcart.getQuantity());
            wCart.setColorid(wGcart.getColorid());
            wCart.setSizeid(wGcart.getSizeid());
            wCart.setPrice(price);

            Eshoporderdetail eshoporderdetail = generateEshoporderdetail(eshoporder.getEshoporderid(), sn, amount, wCart, employeeid);
            eshoporderdetailMapper.insertSelective(eshoporderdetail);

            // 改变库存
            WStore store = alterInventory(wGcart.getGoodsid(), wGcart.getColorid(), wGcart.getSizeid(), wGcart.getQuantity());

            // 提交库存
            wStoreMapper.updateByPrimaryKeySelective(store);

            sn++;
            if(wGcart.getGcartid() != null && ! "".equals(wGcart.getGcartid())){
                wGcartMapper.deleteByPrimaryKey(wGcart.getGcartid());
            }

        }

        // 创建拣货单
        createF100SellPick(eshoporder.getNo().toString());

        // 发送门店或导购通知消息
        if(! (eshoporder.getSendWarehouseid() == null || "".equals(eshoporder.getSendWarehouseid())) ){
            sendMsg(eshoporder);
        }

        return eshoporder.getNo().toString();
    }

}
