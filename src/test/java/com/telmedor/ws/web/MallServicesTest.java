/*
 * Runs the mall's web controllers inside the full Spring web context through MockMvc, seeds rows
 * with JdbcTemplate, and checks the redirect, model, response text or stored rows that each
 * request leaves. Calls that leave the JVM are answered by a local HttpServer, which outside()
 * starts and, for plain-http hosts, installs as the JVM-wide proxy. tearDown undoes the state the
 * tests share: it stops that server, drops the proxy host, empties the listed W_Config values,
 * removes the face-pass interface row and clears "myCache", so no setting carries into the next
 * test. Member sessions are built by putting a Vip under the "vip" attribute instead of signing
 * in.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;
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
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Vip;

/** Mall services as their pages call them: customer service sign-in, guides by address, checkout without Baidu, distribution review, face pass, phone sign-in. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // The root context is built from the three XML files and the "web" child from the MVC
        // file, so controllers in the child resolve service, MyBatis and security beans from the
        // parent.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class MallServicesTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private CacheManager cacheManager;

    // Rebuilt before every test from the injected context.
    private MockMvc mvc;

    // Stays null unless a test called outside(), so tearDown stops a server only when one was
    // started.
    private HttpServer server;

    @Before
    public void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        if (server != null) server.stop(0);
        // If the host were left set, later plain-http calls in the same JVM would still go to the
        // stopped server; the port property alone routes nothing.
        System.clearProperty("http.proxyHost");
        // The values are emptied rather than deleted, so the rows still exist for setting() to
        // update in the next test.
        jdbc.update("update W_Config set ItemValue='' where ConfigID in (6, 31, 49, 63, 69)");
        jdbc.update("delete from W_InterfaceOut where InterfaceID='MS-FACE'");
        // Cleared after the database reset, so a setting cached during this test is not served to
        // the next one.
        cacheManager.getCache("myCache").clear();
    }

    // Sets one W_Config value, then clears the cache so a copy read earlier is not used after the
    // update; for example, setting(49, "1") before an application.
    private void setting(int id, String value) {
        jdbc.update("update W_Config set ItemValue=? where ConfigID=?", value, id);
        cacheManager.getCache("myCache").clear();
    }

    // Decodes the raw bytes as UTF-8 instead of calling getContentAsString, which uses the
    // response's declared encoding and could garble Chinese text.
    private String text(RequestBuilder request) throws Exception {
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    // Inserts an active member of department '01' and type 'MS-T' with zero points and deposit,
    // plus one consignee address P/C/D/X flagged with AllotFlag 1, and returns a session whose Vip
    // carries the same ids.
    private MockHttpSession member(String vipid) {
        jdbc.update("insert into VIP(VIPID,Code,VIP,DepartmentID,VIPTypeID,StopFlag,UsablePoint,UsableDepositAmount) values(?,?,N'会员','01','MS-T',0,0,0)", vipid, vipid);
        jdbc.update("insert into VIPConsignee(VIPID,Name,Mobile,Provinces,City,County,Addr,AllotFlag) values(?,'A','13700003401','P','C','D','X',1)", vipid);
        MockHttpSession session = new MockHttpSession();
        Vip vip = new Vip();
        vip.setVipid(vipid);
        vip.setDepartmentid("01");
        vip.setViptypeid("MS-T");
        session.setAttribute("vip", vip);
        return session;
    }

    /** An outside server on this machine answering a request with the answer given for its path's last part ("" for any other); plain-http hosts reach it as the http proxy. */
    private String outside(String... pathsAndAnswers) throws Exception {
        Map<String, String> answers = new HashMap<String, String>();
        // Arguments are read in pairs, key then answer, so outside("/add", a, "/list", b) maps two
        // keys; an odd count throws when the last key has no partner.
        for (int i = 0; i < pathsAndAnswers.length; i += 2) answers.put(pathsAndAnswers[i], pathsAndAnswers[i + 1]);
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The substring starts at the last '/', so the slash is kept: "/facepass/list" becomes
            // "/list". A proxied request carries the absolute URI, and getPath still yields the
            // target host's path.
            String body = answers.get(path.substring(path.lastIndexOf('/')));
            byte[] answer = (body == null ? answers.get("") : body).getBytes(StandardCharsets.UTF_8);
            // The length is known before writing, so the reply is sent with a fixed content
            // length.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // Set only after start(), because the chosen port is known only then.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // The base address is returned for tests that configure a URL directly rather than going
        // through the proxy.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void contactingCustomerServiceInWeChatSignsInThroughTheMallsOwnCallback() throws Exception {
        // Settings 6 and 69 feed the authorize URL; the assertion below expects the value of 69 to
        // be the base of the callback.
        setting(6, "wx-ms");
        setting(69, "http://mall.test");
        // The MicroMessenger user agent makes the page answer with a redirect, which the test
        // reads as the authorize URL.
        String authorize = mvc.perform(get("/vip/ctcustomerservice.html").header("User-Agent", "Mozilla/5.0 MicroMessenger/8.0"))
                .andReturn().getResponse().getRedirectedUrl();
        // The trailing '&' requires the encoded callback to end exactly there, so a longer
        // callback path would fail the check.
        assertTrue(authorize, authorize.contains("redirect_uri=" + URLEncoder.encode("http://mall.test/OAuthController.do", "UTF-8") + "&"));
        assertTrue(authorize, authorize.contains("state=ctcustomerservice"));
    }

    @Test
    public void theGuidesNearAnAddressLeaveOutStoresWithoutMapCoordinates() throws Exception {
        // Only the empty key is given, so every outside request, geocoding included, gets this
        // point at lng 121.47, lat 31.23.
        outside("", "{\"status\":0,\"result\":{\"location\":{\"lng\":121.47,\"lat\":31.23}}}");
        setting(31, "100000");
        // Store MS-D gets coordinates 121.48/31.24, close to the geocoded point; guide MS-E1
        // belongs to store '01' and is the one expected to be left out.
        jdbc.update("insert into Department(DepartmentID,Department,location_x,location_y) values('MS-D',N'南京路店','121.48','31.24')");
        jdbc.update("insert into Employee(EmployeeID,Code,Name,DepartmentID,IsGuide,StopFlag) values('MS-E1','MS-E1',N'无坐标','01',1,0)");
        jdbc.update("insert into Employee(EmployeeID,Code,Name,DepartmentID,IsGuide,StopFlag) values('MS-E2','MS-E2',N'有坐标','MS-D',1,0)");
        MockHttpSession member = member("MS-V1");
        // The address parameters equal the consignee row that member() inserted.
        Map<String, Object> model = mvc.perform(get("/fcart/createFitting_guide.html").session(member).param("type", "addr")
                .param("province", "P").param("city", "C").param("county", "D").param("addr", "X")).andReturn().getModelAndView().getModel();
        // The guide list is checked through its string form, by the employee ids it contains.
        String guides = model.get("gList").toString();
        assertTrue(guides, guides.contains("MS-E2"));
        assertTrue(guides, !guides.contains("MS-E1"));
    }

    @Test
    public void aConfirmPageOpensWhenBaiduRefusesTheKey() throws Exception {
        // Every outside call gets a refusal with status 101, so the page has to be built without a
        // location.
        outside("", "{\"status\":101,\"message\":\"AK参数不存在\"}");
        // Adds the 'MS-T' member type that member() assigns, which the checkout path reads.
        jdbc.update("insert into VIPType(VIPTypeID,VIPType) values('MS-T',N'普通')");
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,Price,PayByPoint,NoDiscount,Postage,TakeSelf) values('MS-G','MS-G',N'风衣',120,0,0,0,0)");
        jdbc.update("insert into Color(ColorID,No,Color) values('MS-R','MS-R',N'蓝')");
        jdbc.update("insert into Size(SizeID,No,Size) values('MS-M','MS-M','L')");
        MockHttpSession member = member("MS-V2");
        Map<String, Object> model = mvc.perform(get("/promotions/onceGoBuy.html").session(member).param("goodsid", "MS-G")
                .param("colorid", "MS-R").param("sizeid", "MS-M").param("qty", "1").param("promotionsid", "1"))
                .andReturn().getModelAndView().getModel();
        // One goods with quantity 1 was requested, so decList holds a single entry even though the
        // lookup was refused.
        assertEquals(1, ((List<?>) model.get("decList")).size());
    }

    @Test
    public void aDistributionApplicationWaitsForReviewOnlyWhenTheSettingAsksForIt() throws Exception {
        // With setting 49 at "0", the application answers "success1" and its W_Distributer row
        // keeps Status 0.
        setting(49, "0");
        assertEquals("success1", text(post("/fxcontroller/applydistribution.do").session(member("MS-V3")).param("shopname", "A")));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select Status from W_Distributer where VIP='MS-V3'", Integer.class));
        // A fresh member is used for each application, so the first row cannot decide the second
        // outcome.
        setting(49, "1");
        assertEquals("success", text(post("/fxcontroller/applydistribution.do").session(member("MS-V4")).param("shopname", "B")));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select Status from W_Distributer where VIP='MS-V4'", Integer.class));
        assertEquals(Boolean.TRUE, jdbc.queryForObject("select IsDistribute from VIP where VIPID='MS-V4'", Boolean.class));
    }

    @Test
    public void aGuideSeesTheStoresSnapsAndBindsOneToAMember() throws Exception {
        // The interface URL below ends in /facepass, so calls to its /add and /list paths match
        // these keys by their last part.
        String url = outside("/add", "{\"success\":\"1\",\"areaCode\":\"AREA-MS\",\"id\":\"FACE-MS\"}",
                "/list", "{\"success\":\"1\",\"data\":[{\"imagePath\":\"http://snap.test/1.jpg\"}]}");
        // The row is inserted with the base URL of the local server directly, without the proxy;
        // tearDown deletes it.
        jdbc.update("insert into W_InterfaceOut(InterfaceID,Subsystem,Active,UrlSup,KeySup,Password) values('MS-FACE','FACEPASS',0,?,'a','p')", url + "/facepass");
        jdbc.update("insert into Department(DepartmentID,Department,Province,City,Addr) values('MS-S',N'人民广场店',N'上海市',N'上海市',N'人民大道1号')");
        // A guide session holds an Employee of store MS-S under "employee", and the store's
        // province, city and address are seeded above.
        Employee employee = new Employee();
        employee.setEmployeeid("MS-E3");
        employee.setDepartmentid("MS-S");
        MockHttpSession guide = new MockHttpSession();
        guide.setAttribute("employee", employee);
        String snaps = text(post("/facepass/getSnapList.do").session(guide));
        assertTrue(snaps, snaps.contains("\"code\":\"1\"") && snaps.contains("http://snap.test/1.jpg"));
        // Listing snaps first registered the store: the area code from the /add answer is now
        // stored for MS-S.
        assertEquals("AREA-MS", jdbc.queryForObject("select AreaCode from W_DeptForFacepass where DepartmentID='MS-S'", String.class));
        assertEquals("success", text(post("/facepass/bindingVip.do").session(guide).param("vipid", "MS-V5").param("imagePath", "http://snap.test/1.jpg")));
        // Binding stores the member against the id that the /add answer returned.
        assertEquals("MS-V5", jdbc.queryForObject("select VIPID from W_VipForFacepass where ID='FACE-MS'", String.class));
    }

    @Test
    public void aPhoneSignInWhoseRegistrationGetsNoCardNumberIsNoSuccess() throws Exception {
        jdbc.update("insert into VIP(VIPID,wxId,StopFlag) values('MS-V6','MS-WX6',0)"); // the WeChat user's member has no card number
        MockHttpSession browser = new MockHttpSession();
        browser.setAttribute("openid", "MS-WX6");
        // The session code and mobile equal the posted parameters, so the code check passes and
        // the outcome rests on the missing card number.
        browser.setAttribute("randomCode", "396396");
        browser.setAttribute("randomCodeMobile", "13900003906");
        assertTrue(!text(post("/mall/logincheck.do").session(browser).param("mobile", "13900003906").param("code", "396396")).startsWith("succ"));
    }
}
