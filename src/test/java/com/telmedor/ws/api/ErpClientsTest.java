/*
 * Runs the web application's full Spring context against a local HTTP listener. It checks how the
 * member, lottery, store camera, return and pay-notify flows talk to outside servers. setUp starts
 * the listener on a free port; the listener records each request it gets and answers from the
 * answers map by path. Each test inserts a W_InterfaceOut row T917 whose UrlSup is that listener,
 * drives a controller through MockMvc, then checks the recorded requests and the database. The
 * T917 row is deleted before and after every test, so a failed run leaves none behind.
 */
package com.telmedor.ws.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.junit.After;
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
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.service.IWConfigService;

/** The outside-server clients as the program calls them: Regent's API, Topscore and the face-pass server, each a local listener named by a W_InterfaceOut row. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class ErpClientsTest {

    @Autowired
    private WebApplicationContext context;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private IWConfigService configService;

    // Rebuilt for each test on the web context. The UTF-8 filter is forced so Chinese text in
    // requests and answers arrives intact.
    private MockMvc mvc;
    private HttpServer server;
    private String url;
    /** Each request the listener got: "METHOD /path?query|Authorization|body" */
    private final List<String> requests = new CopyOnWriteArrayList<String>();
    /** The answer for each path; {} for the rest */
    private final Map<String, String> answers = new ConcurrentHashMap<String, String>();

    @Before
    public void setUp() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(new CharacterEncodingFilter("UTF-8", true)).build();
        // Port 0 lets the system pick a free port, which is read back into url after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads the body in 4 KB chunks until read returns -1 or 0; a request without a
                // body is recorded with an empty body.
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
                // A missing Authorization header is written as null, which the token-request
                // assertion relies on.
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "|" + ex.getRequestHeaders().getFirst("Authorization") + "|" + body.toString("UTF-8"));
                // Answers are looked up by path only, so the query string does not matter; unknown
                // paths get {}.
                String answer = answers.containsKey(ex.getRequestURI().getPath()) ? answers.get(ex.getRequestURI().getPath()) : "{}";
                byte[] bytes = answer.getBytes("UTF-8");
                // The declared length must match the bytes written, so it is taken from the UTF-8
                // bytes rather than the string length.
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        jdbc.update("DELETE FROM dbo.W_InterfaceOut WHERE InterfaceID = 'T917'");
    }

    @After
    public void tearDown() {
        jdbc.update("DELETE FROM dbo.W_InterfaceOut WHERE InterfaceID = 'T917'");
        server.stop(0);
    }

    private void interfaceOut(String subsystem) {
        // KeySup system and Password pw917 are the values the tests later expect in the token
        // form, the shop JSON and the signature.
        jdbc.update("INSERT INTO dbo.W_InterfaceOut (InterfaceID, Subsystem, Active, UrlSup, KeySup, Password) VALUES ('T917', ?, 1, ?, 'system', 'pw917')", subsystem, url);
    }

    private MockHttpSession member(String vipid) {
        jdbc.update("DELETE FROM dbo.VIP WHERE VIPID = ?", vipid);
        // Each member starts with 5 points and 5 deposit, so a test can tell whether an outside
        // answer changed them. VIPNO is N plus the id, so RG917 is sent as NRG917. The session's
        // Vip holds only the id.
        jdbc.update("INSERT INTO dbo.VIP (VIPID, VIPNO, Code, MobilePhone, UsablePoint, UsableDepositAmount) VALUES (?, ?, ?, '13900000917', 5, 5)", vipid, "N" + vipid, "C" + vipid);
        Vip vip = new Vip();
        vip.setVipid(vipid);
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("vip", vip);
        return session;
    }

    private BigDecimal column(String column, String vipid) {
        // Callers compare with compareTo because the column's scale may differ: 88.50 equals 88.5
        // that way but not with equals.
        return jdbc.queryForObject("SELECT " + column + " FROM dbo.VIP WHERE VIPID = ?", BigDecimal.class, vipid);
    }

    @Test
    public void memberCentreTakesBalanceAndPointsFromRegent() throws Exception {
        interfaceOut("REGENT");
        // The access_token here is the one later calls must send, as Bearer TK917.
        answers.put("/token", "{\"access_token\":\"TK917\",\"expires_in\":3600}");
        answers.put("/api/VIPAddValue", "{\"flag\":\"1\",\"message\":\"88.5\"}");
        answers.put("/api/Integral", "{\"flag\":\"1\",\"message\":\"320\"}");
        answers.put("/api/ReadVipCoupon", "{\"code\":\"0\"}");
        mvc.perform(get("/vip.html").session(member("RG917")));

        assertEquals(0, new BigDecimal("88.5").compareTo(column("UsableDepositAmount", "RG917")));
        assertEquals(0, new BigDecimal("320").compareTo(column("UsablePoint", "RG917")));
        // The first request must be the token call: a form POST built from KeySup and Password,
        // sent before any data call.
        assertEquals("POST /token|null|grant_type=password&username=system&password=pw917", requests.get(0));
        assertTrue(requests.contains("GET /api/VIPAddValue?VIP_Card=NRG917|Bearer TK917|"));
    }

    @Test
    public void aDepositPrizeThatRegentRefusesIsNotReceived() throws Exception {
        interfaceOut("REGENT");
        answers.put("/token", "{\"access_token\":\"TK917\",\"expires_in\":3600}");
        answers.put("/api/RetailPayment", "{\"flag\":\"1\",\"data\":[{\"paymentID\":\"P1\",\"paymentName\":\"deposit\"}]}");
        answers.put("/api/VIPAddAmount", "{\"flag\":\"0\",\"message\":\"no member\"}");
        jdbc.update("DELETE FROM dbo.W_Lucky WHERE PromotionsID = 96917");
        jdbc.update("DELETE FROM dbo.W_Promotions WHERE PromotionsID = 96917");
        // Sets up one open wheel promotion with a single prize row named Deposit.
        jdbc.update("INSERT INTO dbo.W_Promotions (PromotionsID, Promotions, PromotType, BeginTime, EndTime, StopFlag, Deduction, LeadNum, Lucky) VALUES (96917, 'Wheel', 6, '2020-01-01', '2099-01-01', 0, 0, 0, 0)");
        jdbc.update("INSERT INTO dbo.W_Lucky (PromotionsID, LuckyID, LuckyName, LuckyType, LuckyNum, GoodsID, WinRate, LuckTotal) VALUES (96917, 1, 'Deposit', 3, 20, '', 100, 5)");
        MockHttpSession session = member("RG919");
        // rotarycalculation runs first in the same session, so that getprize has a draw to claim.
        mvc.perform(post("/marketing/96917/rotarycalculation.do").session(session));
        String answer = mvc.perform(post("/marketing/96917/getprize.do").session(session)).andReturn().getResponse().getContentAsString();

        // When VIPAddAmount answers flag 0, the answer must carry code 3 and the gift row must
        // keep Received 0.
        assertTrue(answer, answer.contains("\"code\":\"3\""));
        assertEquals(0, (int) jdbc.queryForObject("SELECT Received FROM dbo.W_VipGift WHERE PromotionsID = 96917 AND VIPID = 'RG919'", Integer.class));
    }

    @Test
    public void refusedRegentLoginLeavesTheMemberAsHeIsAndIsLogged() throws Exception {
        interfaceOut("REGENT");
        answers.put("/token", "{\"error\":\"invalid_grant\"}");
        // The log count is taken first, so the final check only needs it to have grown.
        int logged = jdbc.queryForObject("SELECT COUNT(*) FROM dbo.Sys_Log WHERE ModelName = 'Regent'", Integer.class);
        mvc.perform(get("/vip.html").session(member("RG918")));

        assertEquals(0, new BigDecimal("5").compareTo(column("UsableDepositAmount", "RG918")));
        assertEquals(0, new BigDecimal("5").compareTo(column("UsablePoint", "RG918")));
        // Every request the listener got must be a token request, so no data call follows the
        // refused login.
        for (String request : requests) {
            assertTrue(request, request.startsWith("POST /token|"));
        }
        assertTrue(jdbc.queryForObject("SELECT COUNT(*) FROM dbo.Sys_Log WHERE ModelName = 'Regent'", Integer.class) > logged);
    }

    private MockHttpSession employeeOf(String departmentid) {
        Employee employee = new Employee();
        employee.setEmployeeid("E917");
        employee.setDepartmentid(departmentid);
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("employee", employee);
        return session;
    }

    @Test
    public void storeWithACameraIsRegisteredAndASnapIsBoundToAMember() throws Exception {
        interfaceOut("FACEPASS");
        jdbc.update("DELETE FROM dbo.W_DeptForFacepass WHERE DepartmentID = 'D917'");
        jdbc.update("DELETE FROM dbo.W_VipForFacepass WHERE ID = 'F917'");
        jdbc.update("DELETE FROM dbo.Department WHERE DepartmentID = 'D917'");
        jdbc.update("INSERT INTO dbo.Department (DepartmentID, Code, Department, DefaultFlag) VALUES ('D917', 'D917', 'Shop917', 0)");
        answers.put("/shop/add", "{\"success\":\"1\",\"areaCode\":\"A917\"}");
        answers.put("/snap/list", "{\"success\":\"1\",\"data\":[{\"imagePath\":\"snap917.jpg\"}]}");
        answers.put("/face/add", "{\"success\":\"1\",\"id\":\"F917\"}");

        // Saving the department with a camera code must post /shop/add and store the areaCode from
        // the answer.
        mvc.perform(post("/management/saveDept.do").param("type", "edit").param("departmentid", "D917").param("department", "Shop917")
                .param("province", "P").param("city", "C").param("county", "X").param("addr", "Road 9").param("contact", "").param("worktime", "")
                .param("routeflag", "0").param("defaultflag", "false").param("cameracode", "CAM917"));
        assertEquals("A917", jdbc.queryForObject("SELECT AreaCode FROM dbo.W_DeptForFacepass WHERE DepartmentID = 'D917'", String.class));
        // Splitting with limit 3 keeps a body that contains | in one piece.
        JSONObject shop = JSONObject.fromObject(requests.get(0).split("\\|", 3)[2]);
        assertTrue(requests.get(0).startsWith("POST /shop/add|"));
        assertEquals("D917", shop.getString("shopId"));
        assertEquals("system", shop.getString("account"));
        assertEquals("pw917", shop.getString("password"));

        // The employee's department D917 selects the area code sent to /snap/list, and the snaps
        // come back under list.
        String snaps = mvc.perform(get("/facepass/getSnapList.do").session(employeeOf("D917"))).andReturn().getResponse().getContentAsString();
        assertEquals("snap917.jpg", JSONObject.fromObject(snaps).getJSONArray("list").getJSONObject(0).getString("imagePath"));
        assertEquals("A917", JSONObject.fromObject(requests.get(1).split("\\|", 3)[2]).getString("areaCode"));

        // Binding posts /face/add and must store the returned id F917 against member V917.
        String bound = mvc.perform(post("/facepass/bindingVip.do").session(employeeOf("D917")).param("vipid", "V917").param("imagePath", "snap917.jpg"))
                .andReturn().getResponse().getContentAsString();
        assertEquals("success", bound);
        assertEquals("V917", jdbc.queryForObject("SELECT VIPID FROM dbo.W_VipForFacepass WHERE ID = 'F917'", String.class));
    }

    @Test
    public void snapOfAStoreTheServerDoesNotKnowIsNotBound() throws Exception {
        interfaceOut("FACEPASS");
        answers.put("/face/add", "{\"success\":\"0\",\"message\":\"no face\"}");
        jdbc.update("DELETE FROM dbo.W_DeptForFacepass WHERE DepartmentID = 'D918'");
        // With no area code for the store, binding fails before any outside request is made.
        String unknownStore = mvc.perform(post("/facepass/bindingVip.do").session(employeeOf("D918")).param("vipid", "V918").param("imagePath", "s.jpg"))
                .andReturn().getResponse().getContentAsString();
        assertEquals("fail", unknownStore);
        assertTrue(requests.isEmpty());

        jdbc.update("INSERT INTO dbo.W_DeptForFacepass (DepartmentID, AreaCode) VALUES ('D918', 'A918')");
        // With a known store but a refusing answer, binding still fails and no row is written.
        String refused = mvc.perform(post("/facepass/bindingVip.do").session(employeeOf("D918")).param("vipid", "V918").param("imagePath", "s.jpg"))
                .andReturn().getResponse().getContentAsString();
        assertEquals("fail", refused);
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM dbo.W_VipForFacepass WHERE VIPID = 'V918'", Integer.class).intValue());
    }

    @Test
    public void receivedReturnIsSentToTopscoreSigned() throws Exception {
        interfaceOut("TOPSCORE");
        // Calls go to the listener root with the call named in the query, so the answer is
        // registered for path /.
        answers.put("/", "{\"success\":\"1\"}");
        member("TS917");
        jdbc.update("DELETE FROM dbo.EShopOrder WHERE EShopOrderID = 917201");
        jdbc.update("DELETE FROM dbo.W_Return WHERE ReturnID = 917201");
        jdbc.update("DELETE FROM dbo.W_ReturnDtl WHERE ReturnID = 917201");
        jdbc.update("INSERT INTO dbo.EShopOrder (EShopOrderID, No, tp_departmentid) VALUES (917201, 'TS917201', '01')");
        jdbc.update("INSERT INTO dbo.W_Return (ReturnID, ReturnNo, No, EShopOrderID, Vipid, Status, Payed, ReturnMoney, TicketToAmount, ReturnPoint, SendPoint)"
                + " VALUES (917201, 'RT917201', 'TS917201', 917201, 'TS917', 4, 0, 10, 0, 0, 0)");
        jdbc.update("INSERT INTO dbo.W_ReturnDtl (ReturnID, GoodsID, ColorID, SizeID, Quantity, UnitPrice, Amount) VALUES (917201, 'G917', 'C1', 'S1', 1, 10, 10)");
        WUser user = new WUser();
        user.setUsername("admin");
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("user", user);

        // Changing return 917201 must send exactly one signed return.create call.
        mvc.perform(post("/returnorder/5/changereturned.do").session(session).param("returnid", "917201"));
        assertEquals(1, requests.size());
        String[] request = requests.get(0).split("\\|", 3);
        // The URL must carry a 14-digit timestamp and a 32-character upper-case hex sign.
        Matcher m = Pattern.compile("POST /\\?method=return.create&app_key=system&timestamp=(\\d{14})&sign=([0-9A-F]{32})").matcher(request[0]);
        assertTrue(request[0], m.matches());
        JSONObject data = JSONObject.fromObject(request[2]);
        assertEquals("RT917201", data.getString("return_no"));
        assertEquals("G917", data.getJSONArray("items").getJSONObject(0).getString("goods_code"));
        StringBuilder hex = new StringBuilder();
        // The sign is rebuilt as MD5 over: the secret, then each parameter name followed by its
        // value in name order (app_key, data, method, timestamp), then the secret again. With body
        // B and time T this is pw917app_keysystemdataBmethodreturn.createtimestampTpw917.
        for (byte b : MessageDigest.getInstance("MD5").digest(("pw917app_keysystemdata" + request[2] + "methodreturn.createtimestamp" + m.group(1) + "pw917").getBytes("UTF-8"))) {
            hex.append(String.format("%02X", b & 0xff));
        }
        assertEquals(hex.toString(), m.group(2));
        // A return the server accepted is left with InterfaceMemo 2.
        assertEquals(2, jdbc.queryForObject("SELECT InterfaceMemo FROM dbo.W_Return WHERE ReturnID = 917201", Integer.class).intValue());
    }

    @Test
    public void paidMallOrderIsSentToTopscore() throws Exception {
        interfaceOut("TOPSCORE");
        answers.put("/", "{\"success\":\"0\",\"message\":\"shop unknown\"}");
        // Config 12 is created when absent, then given the key that the notify below is signed
        // with.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM dbo.W_Config WHERE ConfigID = 12", Integer.class) == 0) {
            jdbc.update("INSERT INTO dbo.W_Config (ConfigID, Kind, ConfigNo) VALUES (12, '12', '1')");
        }
        WConfig key = new WConfig();
        key.setConfigid((short) 12);
        key.setItemvalue("PAYKEY917");
        configService.updateByPrimaryKeySelective(key);
        member("TS918");
        jdbc.update("DELETE FROM dbo.EShopOrder WHERE EShopOrderID = 917301");
        jdbc.update("DELETE FROM dbo.EShopOrderDetail WHERE EShopOrderID = 917301");
        jdbc.update("INSERT INTO dbo.EShopOrder (EShopOrderID, No, ComOrderNo, Vipid, AmountSum, post_fee, QuantitySum, order_flag, tp_departmentid)"
                + " VALUES (917301, 'TS917301', 'TS917301', 'TS918', 10, 0, 1, 1, '01')");
        jdbc.update("INSERT INTO dbo.EShopOrderDetail (EShopOrderID, GoodsID, ColorID, SizeID, Quantity, UnitPrice) VALUES (917301, 'G917', 'C1', 'S1', 1, 10)");

        // signed as WeChat signs a pay notify, with the key PAYKEY917 (worked out with md5sum)
        mvc.perform(post("/WechatNotifyController.do").contentType("text/xml").content(("<xml><appid>wx917</appid><mch_id>1917</mch_id><nonce_str>n917</nonce_str>"
                + "<out_trade_no>TS917301</out_trade_no><result_code>SUCCESS</result_code><return_code>SUCCESS</return_code><total_fee>1000</total_fee>"
                + "<transaction_id>4200917301</transaction_id><sign>15124D89B68D69395A025A5A4D7DF32D</sign></xml>").getBytes("UTF-8")));
        // the order is handled on a thread of its own
        for (int i = 0; i < 100 && jdbc.queryForObject("SELECT COUNT(*) FROM dbo.EShopOrder WHERE EShopOrderID = 917301 AND InterfaceMemo IS NOT NULL", Integer.class) == 0; i++) {
            // Waits up to 100 times 50 ms, about 5 s, and stops as soon as InterfaceMemo is set.
            Thread.sleep(50);
        }
        // Exactly one order.create call must go out.
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("POST /?method=order.create&app_key=system&timestamp="));
        JSONObject data = JSONObject.fromObject(requests.get(0).split("\\|", 3)[2]);
        assertEquals("TS917301", data.getString("order_no"));
        // vip_code is the member's VIPNO, which is N plus TS918.
        assertEquals("NTS918", data.getString("vip_code"));
        assertEquals("G917", data.getJSONArray("items").getJSONObject(0).getString("goods_code"));
        // Topscore refused it: the order is marked as not passed on
        assertEquals(3, jdbc.queryForObject("SELECT InterfaceMemo FROM dbo.EShopOrder WHERE EShopOrderID = 917301", Integer.class).intValue());
    }
}
