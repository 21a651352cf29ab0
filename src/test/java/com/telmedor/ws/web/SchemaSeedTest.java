package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.stub.outside.OutsideServer;
import com.telmedor.ws.stub.wechat.WeChatStandIn;
import com.telmedor.ws.system.task.Ordertask;

/** Jobs that rest on the schema's defaults, data.sql's couriers, areas.sql's freight rows and the stand-in's temp tables. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class SchemaSeedTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    // The task bean, called directly by the label test rather than waited for.
    @Autowired
    private Ordertask ordertask;

    private MockMvc mvc;

    // The session that carries the admin login into every admin call.
    private MockHttpSession admin;

    @Before
    public void setUp() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        admin = new MockHttpSession();
        // The session is read back from the performed request instead of keeping the object passed
        // in, since the login may have replaced it.
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andReturn().getRequest().getSession();
        // a paid order above the other tests' order numbers, before this class's orders take numbers after it
        jdbc.update("insert into EShopOrder(EShopOrderID,No,ComOrderNo,Vipid,order_flag,pay_flag,PaymentType,AmountSum,Payed)"
                + " select 99331,'N99331','N99331','SS-V1',7,1,N'微信支付',100,100 where not exists(select 1 from EShopOrder where EShopOrderID=99331)");
    }

    private String text(RequestBuilder request) throws Exception {
        // The body is left untrimmed, so callers parse it as JSON or compare it whole.
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    private MockHttpSession member(String vipid, String mobile) {
        // Every member created here has type 01, department 01 and 20 usable points. The upgrade
        // test relies on those points.
        jdbc.update("insert into VIP(VIPID,Code,VIP,MobilePhone,VIPTypeID,DepartmentID,UsablePoint) values(?,?,?,?,'01','01',20)", vipid, vipid, vipid, mobile);
        Vip vip = new Vip();
        vip.setVipid(vipid);
        vip.setViptypeid("01");
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("vip", vip);
        return session;
    }

    /** Goods, their colour and size, and stock as the goods page and the stock import leave them: no postage, no store department. */
    private void goods(String goodsid, int shipmentType) {
        // Price 50 is set on both the goods row and the stock row, with 9 pieces in stock.
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,Price,PayByPoint,AtList,ShipmentType) values(?,?,?,50,0,1,?)", goodsid, goodsid, goodsid, shipmentType);
        jdbc.update("insert into W_Store(GoodsID,ColorID,SizeID,Quantity,Price) values(?,'SS-C','SS-S',9,50)", goodsid);
    }

    @Test
    public void refundsOfAnOrderAndOfItsReturnGoAsFarAsWeChatPay() throws Exception {
        HttpServer weChat = WeChatStandIn.start(0, "");
        System.setProperty("wechat.server", "http://localhost:" + weChat.getAddress().getPort());
        try {
            // The seeded order 99331 gets one detail line of 2 × 50 and a status-5 return of 50,
            // both paid by WeChat.
            jdbc.update("insert into EShopOrderDetail(EShopOrderID,GoodsID,ColorID,SizeID,Quantity,UnitPrice,SN) values(99331,'SS-G1','SS-C','SS-S',2,50,1)");
            jdbc.update("insert into W_Return(ReturnID,ReturnNo,No,EShopOrderID,Vipid,Status,Payed,PaymentType,ReturnMoney) values(99331,'R99331','N99331',99331,'SS-V1',5,50,N'微信支付',50)");
            String refund = text(post("/eshoporder/activerefund.do").session(admin).param("orderid", "99331").param("goodsid", "SS-G1")
                    .param("colorid", "SS-C").param("sizeid", "SS-S").param("refundmoney", "10").param("refundreason", "R").param("refunder", "admin"));
            assertEquals("退款失败！微信退款失败。订单未支付", JSON.parseObject(refund).getString("message"));
            String returned = text(post("/returnorder/6/changereturned.do").session(admin).param("returnid", "99331"));
            assertEquals("申请退款失败！订单未支付", JSON.parseObject(returned).getString("message"));
        } finally {
            System.clearProperty("wechat.server");
            weChat.stop(0);
        }
    }

    @Test
    public void aCashierOrderOfTwoLinesIsMadeAndOpensForTheMemberAndTheGuide() throws Exception {
        MockHttpSession buyer = member("SS-V2", "13700003302");
        // The guide is inserted as an active guide (IsGuide 1, StopFlag 0) in department 01.
        jdbc.update("insert into Employee(EmployeeID,Code,Name,DepartmentID,MobilPhone,IsGuide,StopFlag) values('SS-E2','SS-E2','SS-E2','01','13900003302',1,0)");
        Employee employee = new Employee();
        employee.setEmployeeid("SS-E2");
        MockHttpSession guide = new MockHttpSession();
        guide.setAttribute("employee", employee);
        goods("SS-G2", 0);
        goods("SS-G3", 0);
        // One piece of each goods, so the cashier order gets two lines.
        for (String goodsid : new String[] {"SS-G2", "SS-G3"}) {
            text(post("/gcart/savecashier.do").session(guide).param("type", "add").param("goodsid", goodsid).param("colorid", "SS-C")
                    .param("sizeid", "SS-S").param("qty", "1"));
        }
        String no = JSON.parseObject(text(post("/gcart/cashierorder.do").session(guide).param("mobile", "13700003302").param("type", "transfer")
                .param("deliverytype", "门店自提")), String.class);
        // A transfer answers with the order's No, which must consist only of digits.
        assertTrue(no, no.matches("\\d+"));
        int id = jdbc.queryForObject("select EShopOrderID from EShopOrder where No=?", Integer.class, no);
        // The member opens the order by EShopOrderID plus "_2", the guide opens it by No plus
        // "_1", and each gets its own detail view.
        assertEquals("VIP/orderdetail", mvc.perform(get("/order/orderdetail.html").session(buyer).param("no", id + "_2"))
                .andReturn().getModelAndView().getViewName());
        assertEquals("guide/orderdetail", mvc.perform(get("/gorder/orderdetail.html").session(guide).param("no", no + "_1"))
                .andReturn().getModelAndView().getViewName());
    }

    @Test
    public void goodsSavedWithoutPostageShowTheirDetail() throws Exception {
        // Postage is sent as an empty string, and the save still answers with code "1".
        String saved = text(post("/goods/savegoods.do").session(admin).contentType(MediaType.APPLICATION_JSON)
                .content("{\"wGoods\":{\"goodsid\":\"\",\"code\":\"SS-G4\",\"goodname\":\"SS-G4\",\"price\":\"80\",\"postage\":\"\",\"atlist\":\"1\"}}"));
        assertEquals("1", JSON.parseObject(saved).getString("code"));
        String goodsid = jdbc.queryForObject("select GoodsID from W_Goods where Code='SS-G4'", String.class);
        Map<String, Object> model = mvc.perform(get("/mallgoods/" + goodsid + "/goodsdetail.html").session(member("SS-V4", "13700003304")))
                .andReturn().getModelAndView().getModel();
        // The detail page shows a postage of ¥0.00 for these goods.
        assertEquals("¥0.00", model.get("postfee"));
    }

    @Test
    public void aMemberUpgradedByPointsGetsAnEndDate() throws Exception {
        MockHttpSession member = member("SS-V5", "13700003305");
        // The gold type takes 10 points (MinusPoint 10), and the member has 20.
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,Grade,MinusPoint) values('SS-T5',N'金卡',9,10)");
        String answer = text(post("/posSales/upgrade.do").session(member).param("upgradetypeid", "SS-T5"));
        assertEquals("会员升级成功", JSON.parseObject(answer).getString("message"));
        // The upgrade writes the fixed end timestamp asserted here into VIP.EndDate.
        assertEquals(Timestamp.valueOf("2099-12-31 23:59:59"), jdbc.queryForObject("select EndDate from VIP where VIPID='SS-V5'", Timestamp.class));
    }

    @Test
    public void theGuideChecksAWaybillNumberAgainstItsCourier() throws Exception {
        MockHttpSession guide = new MockHttpSession();
        // An Employee with no id is enough for the session to pass as a guide.
        guide.setAttribute("employee", new Employee());
        // The courier id is looked up by its code, SF, in the seeded courier table.
        String sf = jdbc.queryForObject("select id from TP_LogisticsCompany where code='SF'", String.class);
        // A number with the courier's prefix, a space and thirteen digits is accepted, while
        // "12345" is refused.
        assertEquals("true", text(post("/gorder/checkNo.do").session(guide).param("id", sf).param("no", "SF 1234567890123")));
        assertEquals("false", text(post("/gorder/checkNo.do").session(guide).param("id", sf).param("no", "12345")));
    }

    @Test
    public void anOrderIsChargedTheFreightSetForItsProvince() throws Exception {
        // The province's id comes from the seeded area table, where type 2 rows are searched by
        // name.
        String province = jdbc.queryForObject("select id from TP_Areas where type=2 and name=N'海南省'", String.class);
        // The shipment settings endpoint takes a JSON array of province and fee pairs; here
        // Hainan's freight is set to 12.
        assertEquals("1", JSON.parseObject(text(post("/ship/saveshipment.do").session(admin).contentType(MediaType.APPLICATION_JSON)
                .content("[{\"province\":\"" + province + "\",\"fee\":\"12\"}]"))).getString("code"));
        goods("SS-G6", 1);
        MockHttpSession member = member("SS-V6", "13700003306");
        // OutsideServer is set up as the HTTP proxy for the app's outgoing plain-HTTP calls, and
        // setting 63 gets a key while the order is made.
        HttpServer outside = OutsideServer.start(0);
        jdbc.update("update W_Config set ItemValue='SS-KEY' where ConfigID=63");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(outside.getAddress().getPort()));
        try {
            String answer = text(post("/order/createorder.do").session(member).param("orderkind", "1").param("pointorder", "0")
                    .param("vipid", "SS-V6").param("isRecom", "0").param("amt_ticket", "0").param("usepoint", "0").param("useamount", "0")
                    .param("mobilephone", "13700003306").param("carriermen", "M").param("paymenttype", "0").param("deliverytype", "0").param("buyerProvince", "海南省").param("buyerCity", "海口市")
                    .param("district", "D").param("address", "X").param("goodsid", "SS-G6").param("colorid", "SS-C").param("sizeid", "SS-S")
                    .param("quantity", "1").param("buykind", "1"));
            // The answer is a quoted string of digits followed by "_1".
            assertTrue(answer, answer.matches("\"\\d+_1\""));
            // compareTo is used so that 12 and a stored 12.00 count as equal regardless of scale.
            assertEquals(0, jdbc.queryForObject("select post_fee from EShopOrder where Vipid='SS-V6'", BigDecimal.class).compareTo(new BigDecimal(12)));
        } finally {
            // The proxy properties and setting 63 are reset even when the order fails, so later
            // tests call out directly.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            jdbc.update("update W_Config set ItemValue='' where ConfigID=63");
            outside.stop(0);
        }
    }

    @Test
    public void theLabelTaskGivesEachMemberItsFirstMatchingLabel() throws Exception {
        // SS-L1 matches members with 3 to 5 purchases and has ShowIndex 1. SS-L2 matches spending
        // from 100 to 999 and has ShowIndex 2.
        jdbc.update("insert into W_Label(LabelName,LabelType,ShowIndex,MinBuyNum,MaxBuyNum) values('SS-L1',3,1,3,5)");
        jdbc.update("insert into W_Label(LabelName,LabelType,ShowIndex,MinBuyMoney,MaxBuyMoney) values('SS-L2',3,2,100,999)");
        member("SS-V7", "13700003307");
        // Both rules match this member: 4 purchases fall within 3–5, and 500 falls within 100–999.
        jdbc.update("update VIP set BuyTimes=4,PurchasedAmount=500 where VIPID='SS-V7'");
        ordertask.updateVIPLabelTask();
        List<String> labels = jdbc.queryForList("select l.LabelName from W_VipLabel v join W_Label l on l.LabelID=v.LabelID where v.VIPID='SS-V7'", String.class);
        // Only SS-L1, the label with ShowIndex 1, is recorded for the member.
        assertEquals("[SS-L1]", labels.toString());
    }
}
