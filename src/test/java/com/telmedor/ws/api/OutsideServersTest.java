/*
 * Checks more outside-server links through the full Spring context: member sign-up and points on
 * several member servers, order hand-off, a refused sync, geocoding, SMS pay codes and a repair
 * payment. One OutsideServer listener runs for the whole class. Each test adds W_InterfaceOut rows
 * whose ids start with O92 and whose UrlSup points at a path on that listener. It then calls a
 * service directly, or a controller through MockMvc, and reads the database. Tests that set the
 * JVM proxy properties or change W_Config rows undo this in finally.
 */
package com.telmedor.ws.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

import com.sun.net.httpserver.HttpServer;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.stub.outside.OutsideServer;

/** The ERP links that ErpClientsTest does not hold (Baison CRM, eFast, Zhx, Zhx F100), each through the outside servers' stand-in as a W_InterfaceOut row names it. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class OutsideServersTest {

    private static HttpServer server;
    private static String url;

    @Autowired
    private WebApplicationContext context;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private IBaisonApiService baison;
    @Autowired
    private IZhxApiService zhx;
    @Autowired
    private IZhxF100ApiService f100;
    @Autowired
    private VipMapper vipMapper;

    private MockMvc mvc;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // url is built from the port the started listener actually bound.
        server = OutsideServer.start(0);
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(new CharacterEncodingFilter("UTF-8", true)).build();
        // Rows left by an earlier test or run are removed by id prefix, so tests can reuse an id
        // such as O928.
        jdbc.update("DELETE FROM dbo.W_InterfaceOut WHERE InterfaceID LIKE 'O92%'");
    }

    // Returns an unsaved WInterfaceout with the same id, subsystem, version, url, key and password
    // as the inserted row, for tests that call a service directly. InterfaceSup and NickSup are
    // set only in the table.
    private WInterfaceout interfaceOut(String id, String subsystem, String sup, String version, String path) {
        jdbc.update("INSERT INTO dbo.W_InterfaceOut (InterfaceID, Subsystem, Active, InterfaceSup, Version, UrlSup, KeySup, NickSup, Password)"
                + " VALUES (?, ?, 1, ?, ?, ?, 'key921', 'nick921', 'secret921')", id, subsystem, sup, version, url + path);
        WInterfaceout row = new WInterfaceout();
        row.setInterfaceid(id);
        row.setSubsystem(subsystem);
        row.setVersion(version);
        row.setUrlsup(url + path);
        row.setKeysup("key921");
        row.setPassword("secret921");
        return row;
    }

    private Vip member(String vipid, String phone) {
        jdbc.update("DELETE FROM dbo.VIP WHERE VIPID = ?", vipid);
        // Code and VIPNO are both N plus the id. Points and deposit start at 0, so any later value
        // must have come from the outside server.
        jdbc.update("INSERT INTO dbo.VIP (VIPID, VIPNO, Code, VIP, MobilePhone, DepartmentID, UsablePoint, UsableDepositAmount, StopFlag) VALUES (?, ?, ?, 'M921', ?, '01', 0, 0, 0)",
                vipid, "N" + vipid, "N" + vipid, phone);
        Vip vip = new Vip();
        vip.setVipid(vipid);
        vip.setVipno("N" + vipid);
        vip.setCode("N" + vipid);
        vip.setVip("M921");
        vip.setMobilephone(phone);
        vip.setDepartmentid("01");
        return vip;
    }

    private MockHttpSession session(String name, Object value) {
        MockHttpSession session = new MockHttpSession();
        session.setAttribute(name, value);
        return session;
    }

    private BigDecimal column(String column, String vipid) {
        // Read as BigDecimal and compared with compareTo by the tests, so 30 matches 30.00.
        return jdbc.queryForObject("SELECT " + column + " FROM dbo.VIP WHERE VIPID = ?", BigDecimal.class, vipid);
    }

    @Test
    public void baisonCrmRegistersAMemberWhosePointsTheMemberCentreShows() throws Exception {
        WInterfaceout crm = interfaceOut("O921", "VIP", null, null, "/crm");
        Vip vip = member("BS921", "13900000921");
        // Registers the member, grants 30 points and finds the member again by phone. Opening
        // vip.html must then copy those 30 points into UsablePoint.
        assertEquals("1", baison.AddVip(vip.getCode(), vip.getMobilephone(), "M921", "01", "pw", crm).getString("status"));
        assertEquals("1", baison.givepoint("注册", vip.getVipno(), "", "30", crm).getString("status"));
        assertEquals(vip.getCode(), baison.VIPbytel(vip.getMobilephone(), crm).getJSONObject("data").getJSONObject("vip").getString("vip_code"));

        mvc.perform(get("/vip.html").session(session("vip", vip)));
        assertEquals(0, new BigDecimal("30").compareTo(column("UsablePoint", "BS921")));
    }

    @Test
    public void aMemberRegistersByPhoneThroughBaisonCrmFromALinkWithoutAStoreAndSavesTheirInfo() throws Exception {
        interfaceOut("O927", "VIP", null, null, "/crm");
        jdbc.update("DELETE FROM dbo.VIP WHERE MobilePhone = '13900000927'");
        // The session holds the code and phone that the login check is given, as if the code had
        // already been sent to 13900000927.
        MockHttpSession browser = session("randomCode", "927927");
        browser.setAttribute("randomCodeMobile", "13900000927");
        String answer = mvc.perform(post("/mall/logincheck.do").session(browser).param("mobile", "13900000927").param("code", "927927")
                .param("registtype", "1")).andReturn().getResponse().getContentAsString();
        assertTrue(answer, answer.startsWith("succ"));
        // A member registered from a link without a store gets the department flagged DefaultFlag
        // 1.
        assertEquals(jdbc.queryForObject("SELECT TOP 1 DepartmentID FROM dbo.Department WHERE DefaultFlag = 1", String.class),
                jdbc.queryForObject("SELECT DepartmentID FROM dbo.VIP WHERE MobilePhone = '13900000927'", String.class));
        // the member's own info, saved on the CRM under its customer id
        String saved = mvc.perform(post("/vip/saveVip.do").session(browser).param("vip", "Li").param("sex", "1").param("birthday", "1990-01-02")
                .param("email", "").param("mobile", "13900000927").param("provinces", "").param("city", "")
                .param("holdname", "").param("vipbank", "").param("vipbankno", "")).andReturn().getResponse().getContentAsString();
        assertTrue(saved, saved.contains("success"));
    }

    @Test
    public void eFastTakesAnOrderAndItsNumberIsKept() throws Exception {
        interfaceOut("O922", "ORDER", "eFAST", null, "/efast");
        member("EF922", "13900000922");
        jdbc.update("DELETE FROM dbo.EShopOrder WHERE EShopOrderID = 921922");
        jdbc.update("DELETE FROM dbo.W_ExpOrder WHERE EShopOrderID = 921922");
        jdbc.update("INSERT INTO dbo.EShopOrder (EShopOrderID, No, Vipid, Date, AmountSum, post_fee, QuantitySum, Paymenttype, order_flag)"
                + " VALUES (921922, 'EF921922', 'EF922', CURRENT_TIMESTAMP, 10, 0, 1, '微信支付', 4)");
        WUser user = new WUser();
        user.setUsername("admin");
        // Throwing order 921922 must store the returned number in SalesNo and record "成功," plus
        // that number as the reason.
        mvc.perform(post("/efast/throworder.do").session(session("user", user)).param("orderid", "921922"));

        String salesno = jdbc.queryForObject("SELECT SalesNo FROM dbo.EShopOrder WHERE EShopOrderID = 921922", String.class);
        assertNotNull(salesno);
        assertEquals("成功," + salesno, jdbc.queryForObject("SELECT Reason FROM dbo.W_ExpOrder WHERE EShopOrderID = 921922", String.class));
    }

    @Test
    public void theScheduledRunSendsNoOrderThatEFastAlreadyTook() throws Exception {
        interfaceOut("O928", "ORDER", "eFAST", null, "/efast");
        member("EF928", "13900000928");
        jdbc.update("DELETE FROM dbo.EShopOrder WHERE EShopOrderID = 921928");
        jdbc.update("INSERT INTO dbo.EShopOrder (EShopOrderID, No, Vipid, Date, pay_time, AmountSum, post_fee, QuantitySum, Paymenttype, order_flag, SalesNo)"
                + " VALUES (921928, 'EF921928', 'EF928', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 10, 0, 1, '微信支付', 4, 'SN928')");
        // The order already carries SalesNo SN928, and the scheduled run must leave it unchanged.
        baison.CreateOrder();
        assertEquals("SN928", jdbc.queryForObject("SELECT SalesNo FROM dbo.EShopOrder WHERE EShopOrderID = 921928", String.class));
    }

    @Test
    public void zhxKeepsAMembersPointsThatTheMemberCentreShows() throws Exception {
        WInterfaceout row = interfaceOut("O923", "Zhx", null, null, "/zhx");
        Vip vip = member("ZX923", "13900000923");
        assertEquals("1", zhx.addVip(row, vip).getString("success"));
        assertEquals("1", zhx.ChangeVipPoint(row, vip, new BigDecimal("45"), "注册赠送", "").getString("success"));

        mvc.perform(get("/vip.html").session(session("vip", vip)));
        assertEquals(0, new BigDecimal("45").compareTo(column("UsablePoint", "ZX923")));
    }

    @Test
    public void zhxF100KeepsAMembersPointsThatTheMemberCentreShows() throws Exception {
        WInterfaceout row = interfaceOut("O924", "Zhx", null, "F100", "/f100");
        Vip vip = member("FH924", "13900000924");
        // This version's answers use a boolean Success field, where the other version above
        // returns success "1".
        assertTrue(f100.addVip(row, vip).getBoolean("Success"));
        assertTrue(f100.ChangeVipPoint(row, vip, new BigDecimal("12"), "注册赠送", "").getBoolean("Success"));

        mvc.perform(get("/vip.html").session(session("vip", vip)));
        assertEquals(0, new BigDecimal("12").compareTo(column("UsablePoint", "FH924")));
    }

    @Test
    public void aMemberSignsInUnderZhxF100FromTheShareLinkOfAGuideWhoIsGone() throws Exception {
        interfaceOut("O928", "Zhx", null, "F100", "/f100");
        member("FG928", "13900000928");
        MockHttpSession browser = session("randomCode", "928928");
        browser.setAttribute("randomCodeMobile", "13900000928");
        // guideshareid GONE928 names a guide the test does not create, and login must still answer
        // succ.
        String answer = mvc.perform(post("/mall/logincheck.do").session(browser).param("mobile", "13900000928")
                .param("code", "928928").param("guideshareid", "GONE928")).andReturn().getResponse().getContentAsString();
        assertTrue(answer, answer.startsWith("succ"));
    }

    @Test
    public void theColourPageAsksZhxF100OnceWhenItRefusesTheSync() throws Exception {
        // A one-element array lets the handler lambda count calls.
        int[] asked = {0};
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            // the first answer refuses the page; a second request gets an HTTP error, which ends the sync
            byte[] body = "{\"Success\":false,\"Message\":\"token expired\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(++asked[0] == 1 ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        // The row id Zhx is outside the O92 prefix, so it is deleted here before the insert and
        // again in finally.
        jdbc.update("DELETE FROM dbo.W_InterfaceOut WHERE InterfaceID = 'Zhx'");
        jdbc.update("INSERT INTO dbo.W_InterfaceOut (InterfaceID, Subsystem, Active, Version, UrlSup, Password) VALUES ('Zhx', 'Zhx', 1, 'F100', ?, 'old929')",
                "http://127.0.0.1:" + refusing.getAddress().getPort() + "/f100");
        try {
            WUser user = new WUser();
            user.setUsername("admin");
            user.setUsertype((byte) 1);
            mvc.perform(get("/color/showColorNew.html").session(session("user", user)));
            // After the refusal only one request may have been made, so the page does not retry.
            assertEquals(1, asked[0]);
        } finally {
            refusing.stop(0);
            jdbc.update("DELETE FROM dbo.W_InterfaceOut WHERE InterfaceID = 'Zhx'");
        }
    }

    @Test
    public void aCartOrderIsGeocodedThroughTheProxySetting() throws Exception {
        // Setting 63 gets key AK925 for the geocoding call and is reset to '' in finally.
        jdbc.update("UPDATE dbo.W_Config SET ItemValue = 'AK925' WHERE ConfigID = 63");
        member("GC925", "13900000925");
        jdbc.update("DELETE FROM dbo.VIPType WHERE VIPTypeID = 'T925'");
        // The member type and store rows let the order be priced: 9 pieces in stock at 100.
        jdbc.update("INSERT INTO dbo.VIPType (VIPTypeID, VIPType, DiscountRate, ExchangeRate) VALUES ('T925', 'T925', 10, 1)");
        jdbc.update("UPDATE dbo.VIP SET VIPTypeID = 'T925' WHERE VIPID = 'GC925'");
        jdbc.update("DELETE FROM dbo.W_Goods WHERE GoodsID = 'G925'");
        jdbc.update("DELETE FROM dbo.W_Store WHERE GoodsID = 'G925'");
        jdbc.update("INSERT INTO dbo.W_Goods (GoodsID, Code, GoodName, Price, PayByPoint, SelfFlag, ImgPath, ShipmentType, Postage, AtList, TakeSelf) VALUES ('G925', 'G925', N'衬衫', 100, 0, 1, 'g.jpg', 0, 0, 1, 0)");
        jdbc.update("INSERT INTO dbo.W_Store (GoodsID, ColorID, SizeID, Quantity, TotalSell, Price) VALUES ('G925', 'C925', 'S925', 9, 0, 100)");
        MockHttpSession member = session("vip", vipMapper.selectByPrimaryKey("GC925"));
        // The cart is saved before the proxy properties are set, so only order creation goes
        // through the proxy.
        mvc.perform(post("/cart/saveFromLocal.do").session(member).param("cart_json",
                "[{\"goodsid\":\"G925\",\"colorid\":\"C925\",\"sizeid\":\"S925\",\"quantity\":\"1\",\"size\":\"M\",\"color\":\"R\"}]"));
        // Baidu's plain-http address reaches the stand-in through the JVM's proxy setting, with the key of setting 63
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            String answer = mvc.perform(post("/order/createorder2.do").session(member).contentType("application/json")
                    .content("[{\"goodsid\":\"G925\",\"colorid\":\"C925\",\"sizeid\":\"S925\",\"buykind\":1,\"quantity\":1}]")
                    .param("buyerProvince", "广东省").param("buyerCity", "广州市").param("district", "天河区").param("address", "体育西路1号")
                    .param("carriermen", "M925").param("mobilephone", "13900000925").param("paymenttype", "0").param("orderkind", "1")
                    .param("pointorder", "0").param("deliverytype", "0")).andReturn().getResponse().getContentAsString();
            // The answer must be a quoted number followed by _1, such as "1234_1".
            assertTrue(answer, answer.matches("\"\\d+_1\""));
            assertEquals("体育西路1号", jdbc.queryForObject("SELECT Address FROM dbo.EShopOrder WHERE Vipid = 'GC925'", String.class));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            jdbc.update("UPDATE dbo.W_Config SET ItemValue = '' WHERE ConfigID = 63");
        }
    }

    @Test
    public void aMembersPayCodeGoesOutThroughTheSmsGatewayThatSetting79Picks() throws Exception {
        jdbc.update("UPDATE dbo.W_Config SET ItemValue = N'联逾' WHERE ConfigID = 79");
        // this gateway's client does not read the JVM's proxy setting by itself
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            MockHttpSession member = session("vip", member("PC926", "13900000926"));
            assertEquals("true", mvc.perform(post("/order/getpaycode.do").session(member)).andReturn().getResponse().getContentAsString());
            // The code kept in the session must equal the CheckNo logged for the phone.
            assertEquals(member.getAttribute("randomCode"), jdbc.queryForObject("SELECT CheckNo FROM dbo.W_RegLog WHERE MobilePhone = '13900000926'", String.class));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            jdbc.update("UPDATE dbo.W_Config SET ItemValue = '' WHERE ConfigID = 79");
        }
    }

    @Test
    public void aRepairsAlipayPaymentStartsWithTheGatewaysAnswer() throws Exception {
        // Setting 28 gets the Base64 of a freshly generated RSA private key in its PKCS#8
        // encoding, so signing works without a stored key.
        jdbc.update("UPDATE dbo.W_Config SET ItemValue = ? WHERE ConfigID = 28",
                java.util.Base64.getEncoder().encodeToString(java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded()));
        MockHttpSession member = session("vip", member("RP927", "13900000927"));
        jdbc.update("UPDATE dbo.VIP SET VIPTypeID = '01' WHERE VIPID = 'RP927'");
        jdbc.update("DELETE FROM dbo.W_Repair WHERE RepairID = 92927");
        jdbc.update("INSERT INTO dbo.W_Repair (RepairID, RepairNo, VIPID, Fee, PostFee, Status) VALUES (92927, 'R92927', 'RP927', 100, 10, 3)");
        // Settings 25 and 27 are the values later expected in the recorded request.
        jdbc.update("UPDATE dbo.W_Config SET ItemValue = 'rp927@shop.example' WHERE ConfigID = 25");
        jdbc.update("UPDATE dbo.W_Config SET ItemValue = '2088927' WHERE ConfigID = 27");
        // the gateway's request passes a recorder on its way to the stand-in
        StringBuilder seen = new StringBuilder();
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The recorder logs the decoded query, forwards the same method through a proxy to the
        // outside listener, and returns its body with status 200.
        recorder.createContext("/", exchange -> {
            seen.append(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
            HttpURLConnection onward = (HttpURLConnection) exchange.getRequestURI().toURL()
                    .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getAddress().getPort())));
            onward.setRequestMethod(exchange.getRequestMethod());
            // A Scanner delimited by \A reads the whole response as one token.
            byte[] body = new java.util.Scanner(onward.getInputStream(), "UTF-8").useDelimiter("\\A").next().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        recorder.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(recorder.getAddress().getPort()));
        try {
            String answer = mvc.perform(post("/repair/repairalipay.do").session(member).param("repairid", "92927").param("useye", "true").param("usejf", "false"))
                    .andReturn().getResponse().getContentAsString();
            assertTrue(answer, answer.startsWith("http://wappaygw.alipay.com/service/rest.htm?") && answer.contains("service=alipay.wap.auth.authAndExecute"));
            // With useye=true the repair must be marked UseAmount.
            assertEquals(Boolean.TRUE, jdbc.queryForObject("SELECT UseAmount FROM dbo.W_Repair WHERE RepairID = 92927", Boolean.class));
            assertTrue(seen.toString(), seen.toString().contains("partner=2088927")
                    && seen.toString().contains("<seller_account_name>rp927@shop.example</seller_account_name>"));
        } finally {
            recorder.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            // Settings 25, 27 and 28 are reset together, whatever the outcome.
            jdbc.update("UPDATE dbo.W_Config SET ItemValue = '' WHERE ConfigID IN (25, 27, 28)");
        }
    }
}
