/*
 * Gets and posts the member mall's pages and form actions as the pages themselves do. It uses a
 * session holding a Vip built by member() and rows written straight to the tables. Checks cover
 * visitor redirects to /mall/login.html, the distributor redirect, two checkouts of the same
 * goods, order lists per status flag, phone change, returns and their cancel, coupon counting and
 * the gift-card OAuth return. geocoder() starts a local HTTP server and points the JVM's http
 * proxy properties at it. The checkout test clears the proxy host and stops the server at its end.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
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
import com.telmedor.ws.data.entity.Vip;

/** The member mall's jobs as its pages send them: sign-in gate, checkout, order tabs, phone change, returns. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // Same hierarchy as the other web test classes, so the cached context is reused.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class MallJobsTest {

    @Autowired
    private WebApplicationContext context;

    // Seeds members, goods and orders directly and reads back their state.
    @Autowired
    private JdbcTemplate jdbc;

    private MockMvc mvc;

    @Before
    public void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    // Decodes the body as UTF-8. Several handlers answer with a JSON string, so the quotes are
    // part of what tests compare.
    private String text(RequestBuilder request) throws Exception {
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    // Inserts a VIP in department 01 with StopFlag 0 and zero points and deposit, then returns a
    // session whose Vip has only vipid set. Tests set other fields, such as isdistribute or
    // viptypeid, where a handler needs them.
    private MockHttpSession member(String vipid, String phone) {
        jdbc.update("insert into VIP(VIPID,Code,VIP,MobilePhone,DepartmentID,StopFlag,UsablePoint,UsableDepositAmount) values(?,?,N'会员',?,'01',0,0,0)", vipid, vipid, phone);
        Vip vip = new Vip();
        vip.setVipid(vipid);
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("vip", vip);
        return session;
    }

    // One order with a single line of 2 units at 50 each, amount 100, PackageNum 1. No is MM_ plus
    // the id, ComOrderNo is MM-C plus the id, and order_flag is the given status.
    private void order(int id, String vipid, int flag) {
        jdbc.update("insert into EShopOrder(EShopOrderID,No,ComOrderNo,Date,Vipid,order_flag,OrderKind,PointOrder,AmountSum)"
                + " values(?,?,?,CURRENT_TIMESTAMP,?,?,1,0,100)", id, "MM_" + id, "MM-C" + id, vipid, flag);
        jdbc.update("insert into EShopOrderDetail(EShopOrderID,GoodsID,ColorID,SizeID,Quantity,UnitPrice,Amount,PackageNum) values(?,'MM-G','MM-R','MM-M',2,50,100,1)", id);
    }

    @Test
    public void aVisitorIsSentToSignInFromTheMembersPages() throws Exception {
        for (String page : new String[] {"/vip.html", "/fxcontroller/showfx.html", "/fitting/vipsalesmast.html", "/storeset/store.html",
                "/cart.html", "/return/returns.html", "/fcart/fcartlist.html", "/vip/vipinfoshow.html", "/posSales/showposSalesAndD.html",
                "/repair/repairs.html", "/mallgoods/createorder_address.html"}) {
            // Each page is requested with no session. The page path is the assertion message, so a
            // failure names the page.
            MockHttpServletResponse response = mvc.perform(get(page)).andReturn().getResponse();
            assertEquals(page, "/mall/login.html", response.getRedirectedUrl());
        }
    }

    @Test
    public void aDistributorOpeningTheMallIsSentBackWithItsCodeAndTheQueryOnce() throws Exception {
        // A member marked as distributor, so /mall.html redirects it.
        MockHttpSession session = member("MM-D1", "13900004301");
        ((Vip) session.getAttribute("vip")).setIsdistribute(true);
        // The redirect keeps the original query and adds distribute set to the member's VIPID. The
        // space in a b is re-encoded as +.
        assertEquals("http://localhost/mall.html?distribute=MM-D1&keyword=a+b",
                mvc.perform(get("/mall.html?keyword={k}", "a b").session(session)).andReturn().getResponse().getRedirectedUrl());
    }

    /** Baidu's geocoder, which an order asks for its address's place, reached through the JVM's http proxy setting. */
    private HttpServer geocoder() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back below for the proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The same success answer with one location is returned for any path.
            byte[] answer = "{\"status\":0,\"result\":{\"location\":{\"lng\":121.47,\"lat\":31.23}}}".getBytes(StandardCharsets.UTF_8);
            // The exact length is sent, so the client reads the whole answer and stops.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // JDK HTTP clients that honour these properties send plain http through this server, so
        // the geocoder request gets the canned answer.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    @Test
    public void aMemberChecksOutTheSameGoodsTwice() throws Exception {
        HttpServer geocoder = geocoder();
        MockHttpSession member = member("MM-V1", "13700001001");
        // The goods is not paid by points, has no discount, postage or self-pickup, and is priced
        // 100.
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,Price,PayByPoint,NoDiscount,Postage,TakeSelf) values('MM-G','MM-G',N'外套',100,0,0,0,0)");
        jdbc.update("insert into W_Store(GoodsID,ColorID,SizeID,Quantity,TotalSell,Price) values('MM-G','MM-R','MM-M',9,0,100)");
        jdbc.update("insert into Color(ColorID,No,Color) values('MM-R','MM-R',N'红')");
        jdbc.update("insert into VIPType(VIPTypeID,VIPType) values('MM-T',N'普通')");
        // The VIP type is set both in the table and on the session Vip, so either source gives
        // MM-T.
        jdbc.update("update VIP set VIPTypeID='MM-T' where VIPID='MM-V1'");
        ((Vip) member.getAttribute("vip")).setViptypeid("MM-T");
        jdbc.update("insert into Size(SizeID,No,Size) values('MM-M','MM-M','M')");
        // A default consignee (AllotFlag 1) with the same address fields the order form posts
        // below.
        jdbc.update("insert into VIPConsignee(VIPID,Name,Mobile,Provinces,City,County,Addr,AllotFlag) values('MM-V1','A','13700001001','P','C','D','X',1)");
        for (int i = 0; i < 2; i++) {
            // The one-click buy page must list exactly one line, for the chosen colour and size.
            Map<String, Object> model = mvc.perform(get("/mallgoods/onceGoBuy.html").session(member).param("goodsid", "MM-G")
                    .param("colorid", "MM-R").param("sizeid", "MM-M").param("qty", "1")).andReturn().getModelAndView().getModel();
            assertEquals(1, ((List<?>) model.get("decList")).size());
            // pointorder is taken from the payByPoint value the page put in its model, as the
            // page's form would.
            String answer = text(post("/order/createorder.do").session(member).param("orderkind", "1").param("pointorder", (String) model.get("payByPoint"))
                    .param("vipid", "MM-V1").param("isRecom", "0").param("amt_ticket", "0").param("deliverytype", "0").param("paymenttype", "0")
                    .param("usepoint", "0").param("useamount", "0").param("ticketno", "").param("mobilephone", "13700001001")
                    .param("carriermen", "A").param("buyerProvince", "P").param("buyerCity", "C").param("district", "D").param("address", "X")
                    .param("goodsid", "MM-G").param("colorid", "MM-R").param("sizeid", "MM-M").param("quantity", "1").param("buykind", "1"));
            // The body is a JSON string of digits, an underscore and 1.
            assertTrue(answer, answer.matches("\"\\d+_1\""));
        }
        // Both checkouts made an order that is not paid by points and has order_flag 3.
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("select count(*) from EShopOrder where VIPID='MM-V1' and PointOrder=0 and order_flag=3", Integer.class));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from W_Guide where VIPID='MM-V1'", Integer.class));
        // Clearing only the host is enough, since the JDK ignores http.proxyPort without a host.
        System.clearProperty("http.proxyHost");
        geocoder.stop(0);
    }

    @Test
    public void theOrderTabsShowEachOrderUnderItsOwnFlag() throws Exception {
        MockHttpSession member = member("MM-V2", "13700001002");
        order(81201, "MM-V2", 3);
        order(81202, "MM-V2", 5);
        order(81203, "MM-V2", 7);
        // Expected No per tab. Flag 3 shows ComOrderNo (MM-C81201). Flags 5 and 7 show the id, an
        // underscore and the No column, for example 81202_MM_81202.
        for (Object[] tab : new Object[][] {{"3", "MM-C81201"}, {"5", "81202_MM_81202"}, {"7", "81203_MM_81203"}}) {
            // The answer is a JSON array whose first element is the list of orders for the flag in
            // the path.
            List<?> orders = JSON.parseArray(text(post("/order/1/" + tab[0] + "/orderslist.do").session(member))).getJSONArray(0);
            assertEquals(1, orders.size());
            assertEquals(tab[1], ((Map<?, ?>) orders.get(0)).get("No"));
        }
    }

    @Test
    public void aMemberChangesPhoneNumberWithTheCodeSent() throws Exception {
        MockHttpSession member = member("MM-V3", "13700001103");
        member("MM-V4", "13700001104");
        // Planted directly as the code getcode.do would have stored, so no sending is needed.
        member.setAttribute("randomCode", "246810");
        // Moving to a phone another VIP already holds answers hasphone, even with the right code.
        assertEquals("hasphone", text(post("/vip/changephone.do").session(member).param("phone", "13700001104").param("mobile", "13700001103").param("code", "246810")));
        // A free phone with a wrong code answers codewrong.
        assertEquals("codewrong", text(post("/vip/changephone.do").session(member).param("phone", "13700001105").param("mobile", "13700001103").param("code", "1")));
        assertEquals("true", text(post("/vip/changephone.do").session(member).param("phone", "13700001105").param("mobile", "13700001103").param("code", "246810")));
        // Success rewrites MobilePhone on the member's own row.
        assertEquals("13700001105", jdbc.queryForObject("select MobilePhone from VIP where VIPID='MM-V3'", String.class));
    }

    @Test
    public void aMemberReturnsPartOfAReceivedOrderAndCancelsTheReturn() throws Exception {
        MockHttpSession member = member("MM-V5", "13700001005");
        order(81501, "MM-V5", 7);
        // Returns one unit of the two-unit line, at 50.
        String line = "[{\"goodsid\":\"MM-G\",\"colorid\":\"MM-R\",\"sizeid\":\"MM-M\",\"unitprice\":50,\"quantity\":1,\"amount\":50}]";
        assertEquals("\"success\"", text(post("/return/createreturn.do").session(member).param("eshoporderid", "81501").param("resean", "size")
                .contentType(MediaType.APPLICATION_JSON).content(line)));
        // ReturnQty on the order line records the one unit under return.
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select ReturnQty from EShopOrderDetail where EShopOrderID=81501", Integer.class));
        // Asking for 2 more while 1 of 2 is already under return gives 3, which exceeds the line's
        // 2, so the answer is error.
        assertEquals("\"error\"", text(post("/return/createreturn.do").session(member).param("eshoporderid", "81501")
                .contentType(MediaType.APPLICATION_JSON).content(line.replace("\"quantity\":1", "\"quantity\":2"))));

        Long returnid = jdbc.queryForObject("select ReturnID from W_Return where EShopOrderID=81501", Long.class);
        // Cancelling the return brings ReturnQty back to 0.
        assertEquals("\"success\"", text(post("/return/cancelReturn.do").session(member).param("returnid", String.valueOf(returnid))));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select ReturnQty from EShopOrderDetail where EShopOrderID=81501", Integer.class));
    }

    @Test
    public void aReturnedPackCountsItsUnitsOnceOnTheOrderLine() throws Exception {
        MockHttpSession member = member("MM-V9", "13700001009");
        order(81901, "MM-V9", 7);
        // Four units sold in packs of two.
        jdbc.update("update EShopOrderDetail set Quantity=4, PackageNum=2 where EShopOrderID=81901");
        assertEquals("\"success\"", text(post("/return/createreturn.do").session(member).param("eshoporderid", "81901").param("resean", "size")
                .contentType(MediaType.APPLICATION_JSON).content("[{\"goodsid\":\"MM-G\",\"colorid\":\"MM-R\",\"sizeid\":\"MM-M\",\"unitprice\":50,\"quantity\":1,\"amount\":50}]")));
        // Returning quantity 1 records 2 in ReturnQty, which is 1 pack times PackageNum 2 units.
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("select ReturnQty from EShopOrderDetail where EShopOrderID=81901", Integer.class));
    }

    @Test
    public void theSaleCartCountsTheMembersUsableCoupons() throws Exception {
        MockHttpSession member = member("MM-V6", "13700001006");
        jdbc.update("insert into VIPType(VIPTypeID,VIPType) values('MM-T6',N'普通')");
        ((Vip) member.getAttribute("vip")).setViptypeid("MM-T6");
        // The ticket has minimum consumption 0, UseScene 1 and a wide validity window. The member
        // holds one copy with Status 0.
        jdbc.update("insert into W_Ticket(TicketID,TicketName,Parvalue,MinConsumption,UseScene,BeginTime,EndTime) values(8160,N'满减',10,0,1,'2020-01-01','2099-01-01')");
        jdbc.update("insert into W_VipTicket(TicketNo,TicketID,VIPID,Status) values(81601,8160,'MM-V6',0)");
        Map<String, Object> model = mvc.perform(get("/promotions/fCart.html").session(member).param("promotionsid", "1").param("cartstr", "[]"))
                .andReturn().getModelAndView().getModel();
        // An empty cart still counts the member's one usable ticket.
        assertEquals(1, model.get("usableTickets"));
    }

    @Test
    public void aGiftCardLinkReturnsToTheMallsOwnAddress() throws Exception {
        // Row 69's value becomes the base of the returned link. It is reset to empty in finally,
        // even if an assertion fails.
        jdbc.update("update W_Config set ItemValue='http://mall.test' where ConfigID=69");
        try {
            MockHttpSession session = new MockHttpSession();
            String to = mvc.perform(get("/weixinoauth/5/giftcard.html").session(session).param("code", "c1").param("state", "E1guide")).andReturn().getResponse().getRedirectedUrl();
            // The state E1guide yields guide id E1 in the link.
            assertTrue(to, to.startsWith("http://mall.test/posSales/giftcard.html?giftcardid=5&guideid=E1"));
            assertEquals("E1", session.getAttribute("giftcardguideid")); // the guide that a sign-in from the card binds
        } finally {
            jdbc.update("update W_Config set ItemValue='' where ConfigID=69");
        }
    }

    @Test
    public void aMemberAsksNoReturnOfAnotherMembersOrder() throws Exception {
        MockHttpSession member = member("MM-V10", "13700001010");
        // 81001 belongs to another member; 81002 belongs to this one.
        order(81001, "MM-V11", 7);
        order(81002, "MM-V10", 7);
        // Both return endpoints refuse another member's order with fail, and no W_Return row is
        // written for it.
        assertEquals("\"fail\"", text(post("/return/createreturn.do").session(member).param("eshoporderid", "81001").param("resean", "size")
                .contentType(MediaType.APPLICATION_JSON).content("[{\"goodsid\":\"MM-G\",\"colorid\":\"MM-R\",\"sizeid\":\"MM-M\",\"unitprice\":50,\"quantity\":1,\"amount\":50}]")));
        assertEquals("\"fail\"", text(post("/return/createreturn2.do").session(member).param("eshoporderid", "81001").param("fromback", "1")));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from W_Return where EShopOrderID=81001", Integer.class));
        // The same endpoint accepts the member's own order, so the refusal comes from ownership
        // and not from the request shape.
        assertEquals("\"success\"", text(post("/return/createreturn2.do").session(member).param("eshoporderid", "81002").param("resean", "size")));
    }
}
