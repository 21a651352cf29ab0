/*
 * Exercises the endpoints that move a member's points, deposit, coupons and withdrawals. VIP and
 * related rows are seeded with JdbcTemplate, and balances are read back as BigDecimal. Back-office
 * calls use an admin session signed in through the login controller; member calls carry a session
 * holding a Vip under "vip". The CRM test starts its own local HttpServer, records each query it
 * receives, and in a finally block removes its interface row and stops the server, so later tests
 * see neither.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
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

import com.sun.net.httpserver.HttpServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.data.entity.Vip;

/** Members' balances: points and deposit given by the back office, and points spent on a coupon. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class MemberBalanceTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    private MockMvc mvc;

    private MockHttpSession admin;

    @Before
    public void setUp() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        admin = new MockHttpSession();
        // The session the login request ended with is kept, so a session replaced during login is
        // the one used later.
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andReturn().getRequest().getSession();
    }

    private String text(RequestBuilder request) throws Exception {
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    // Inserts a member whose name equals its id, with the given points and no deposit.
    private void member(String vipid, int points) {
        jdbc.update("insert into VIP(VIPID,Code,VIP,UsablePoint,UsableDepositAmount) values(?,?,?,?,0)", vipid, vipid, vipid, points);
    }

    // The column name is spliced into the SQL text because identifiers cannot be bound as
    // parameters; only the member id is bound.
    private BigDecimal balance(String column, String vipid) {
        return jdbc.queryForObject("select " + column + " from VIP where VIPID=?", BigDecimal.class, vipid);
    }

    @Test
    public void pointsAndDepositGivenToAMemberMoveTheBalances() throws Exception {
        member("MB-V1", 100);
        // Gives 30 points and 20 of deposit with no coupon; "1" means the request was accepted.
        JSONObject given = JSON.parseObject(text(post("/vipmanager/dopressent.do").session(admin)
                .param("vipids", "MB-V1").param("ticketid", "").param("points", "30").param("moneys", "20")));
        assertEquals("1", given.getString("code"));
        // the gifts are written by a thread of their own
        for (int i = 0; i < 50 && balance("UsableDepositAmount", "MB-V1").signum() == 0; i++) {
            // Waits at most 50 × 100 ms = 5 s and watches only the deposit; the points are read
            // once it has moved.
            Thread.sleep(100);
        }
        // 100 + 30 = 130.
        assertEquals(0, new BigDecimal("130").compareTo(balance("UsablePoint", "MB-V1")));
        assertEquals(0, new BigDecimal("20").compareTo(balance("UsableDepositAmount", "MB-V1")));
    }

    @Test
    public void aSecondExchangePastThePointsIsRefused() throws Exception {
        member("MB-V2", 100);
        // A type 1 coupon costing 60 points, worth 10, valid from yesterday for 30 days, with 10
        // printed.
        jdbc.update("insert into W_Ticket(TicketNo,TicketName,TicketType,BeginTime,EndTime,EffectiveDay,ExchangePoint,Parvalue,ParVIP,Pringting,SendOut,UseShop)"
                + " values('MB-T','MB',1,DATEADD(DAY,-1,CURRENT_TIMESTAMP),DATEADD(DAY,30,CURRENT_TIMESTAMP),0,60,10,5,10,0,1)");
        // The id is read back because the insert leaves it to the database.
        String ticket = jdbc.queryForObject("select TicketID from W_Ticket where TicketNo='MB-T'", String.class);
        Vip vip = new Vip();
        vip.setVipid("MB-V2");
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("vip", vip);

        JSONObject first = JSON.parseObject(text(post("/vipticket/ExchangeByPoint.do").session(session).param("ticketid", ticket)));
        assertEquals("success", first.getString("result"));
        // The answer reports the points left: 100 - 60 = 40.
        assertEquals(0, new BigDecimal("40").compareTo(first.getBigDecimal("point")));
        // A second exchange needs 60 points but only 40 remain.
        assertEquals("noenough", JSON.parseObject(text(post("/vipticket/ExchangeByPoint.do").session(session).param("ticketid", ticket))).getString("result"));
        // The refusal leaves the balance at 40.
        assertEquals(0, new BigDecimal("40").compareTo(balance("UsablePoint", "MB-V2")));
    }

    @Test
    public void anExchangeUnderTheBaisonCrmTakesThePointsThereAndKeepsTheCoupon() throws Exception {
        // Collects each raw query the server receives, one per line, for the assertion below.
        StringBuilder seen = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            seen.append(query).append('\n');
            // Only a query with app_act set exactly to the coupon-get action gets a coupon code;
            // the '&' keeps a longer action name from matching. Every other query gets a plain
            // success.
            byte[] answer = (query.contains("app_act=crm/coupon/get&") ? "{\"status\":\"1\",\"data\":{\"coupon_code\":\"8800000401\"}}"
                    : "{\"status\":\"1\",\"message\":\"ok\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            // An active VIP interface points at the local server under /crm.
            jdbc.update("insert into W_InterfaceOut(InterfaceID,Subsystem,InterfaceSup,Active,UrlSup,KeySup,Password) values('MB-VIP','VIP','Retail',1,?,'key','secret')",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/crm");
            member("MB-V4", 100);
            // Same cost of 60 points, but coupon type 4.
            jdbc.update("insert into W_Ticket(TicketNo,TicketName,TicketType,BeginTime,EndTime,EffectiveDay,ExchangePoint,Parvalue,ParVIP,Pringting,SendOut,UseShop)"
                    + " values('MB-T4','MB',4,DATEADD(DAY,-1,CURRENT_TIMESTAMP),DATEADD(DAY,30,CURRENT_TIMESTAMP),0,60,10,5,10,0,1)");
            String ticket = jdbc.queryForObject("select TicketID from W_Ticket where TicketNo='MB-T4'", String.class);
            Vip vip = new Vip();
            vip.setVipid("MB-V4");
            MockHttpSession session = new MockHttpSession();
            session.setAttribute("vip", vip);
            JSONObject answer = JSON.parseObject(text(post("/vipticket/ExchangeByPoint.do").session(session).param("ticketid", ticket)));
            // Result and remaining points are checked together: success with 100 - 60 = 40.
            assertEquals("success 40", answer.getString("result") + " " + answer.getBigDecimal("point").intValue());
            // The points were taken at the CRM by a change of -60.
            assertTrue(seen.toString(), seen.toString().contains("app_act=crm/customer/change_integral_by_customer_code") && seen.toString().contains("integral=-60"));
            // The member's coupon row is stored under the number that the server returned.
            assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from W_VipTicket where VIPID='MB-V4' and TicketNo=8800000401", Integer.class));
        } finally {
            jdbc.update("delete from W_InterfaceOut where InterfaceID='MB-VIP'");
            server.stop(0);
        }
    }

    @Test
    public void aBatchApprovalThatFailsOnABadIdApprovesNoWithdrawal() throws Exception {
        // A pending withdrawal of 10 with Status 0.
        jdbc.update("insert into W_VipCash(GetCashNo,VIPID,CashNum,Status) values('MB-C1','MB-V3',10,0)");
        String id = jdbc.queryForObject("select GetCashID from W_VipCash where GetCashNo='MB-C1'", String.class);
        // The real id is joined by '^' to "MB", which is not a number; the response is ignored.
        text(post("/vipmanager/allow.do").session(admin).param("getcashid", id + "^MB"));
        // The real id stays at 0 as well, so no part of the batch was approved.
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select Status from W_VipCash where GetCashID=?", Integer.class, Long.valueOf(id)));
    }

    @Test
    public void aWithdrawalOfANegativeAmountIsRefused() throws Exception {
        // A distributor with TotalSale 0.
        jdbc.update("insert into W_Distributer(VIP,TotalSale,Created,Confirmed) values('MB-V11',0,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)");
        Vip vip = new Vip();
        vip.setVipid("MB-V11");
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("vip", vip);
        // Both withdrawal endpoints get -50 and are each expected to answer "noenough".
        for (String url : new String[] {"/wallet/applyWithdraw.do", "/vip/applyWithdraw.do"}) {
            assertEquals("noenough", JSON.parseObject(text(post(url).session(session).param("cashnum", "-50"))).getString("result"));
        }
        // Adds the counts from both withdrawal tables, so a row written by either endpoint fails
        // the check.
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select (select count(*) from W_GetCash where VIPID='MB-V11')"
                + "+(select count(*) from W_VipCash where VIPID='MB-V11')", Integer.class));
    }

    @Test
    public void aDistributorSeesTheOrdersItEarnedFromAndNoOther() throws Exception {
        // Two orders of another member; a profit share for MB-V12 exists only on order 95001.
        jdbc.update("insert into EShopOrder(EShopOrderID,No,Vipid,order_flag) values(95001,'MB_95001','MB-V13',7)");
        jdbc.update("insert into EShopOrder(EShopOrderID,No,Vipid,order_flag) values(95002,'MB_95002','MB-V13',7)");
        jdbc.update("insert into W_Profitshar(EShopOrderID,GoodsID,Distributer,DistributerAmt,Created) values(95001,'MB-G','MB-V12',10,CURRENT_TIMESTAMP)");
        Vip vip = new Vip();
        vip.setVipid("MB-V12");
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("vip", vip);
        assertEquals("MB_95001", JSON.parseObject(text(post("/wallet/orderdetail.do").session(session).param("orderid", "95001")))
                .getJSONObject("order").getString("no"));
        // An order with no profit share for this distributor comes back as an empty object.
        assertEquals("{}", text(post("/wallet/orderdetail.do").session(session).param("orderid", "95002")));
    }
}
