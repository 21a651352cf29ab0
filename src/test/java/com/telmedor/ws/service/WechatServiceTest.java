/*
 * Drives the WeChat-facing controllers through MockMvc on the full Spring context and checks their
 * effects in the database. setUp resets the pay key and reseeds a member, its member type and
 * repair R917101 before every test. Settings change only through config, so the service's cached
 * values follow. Notifies and callbacks are signed in the test the way WeChat Pay, the official
 * account and WeChat Work sign them. Outbound WeChat Work calls go to a local HttpServer named by
 * the wechat.server system property.
 */
package com.telmedor.ws.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.StreamUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

import com.sun.net.httpserver.HttpServer;
import com.telmedor.ws.data.entity.WConfig;

/** WeChat as the program meets it: WechatService (the pay-notify signature, the official-account APIs, offline here), the WeChat Work callback, its
 * JS-SDK ticket and the visitors' notices. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class WechatServiceTest {

    /** A pay notify for repair R917101; attach is empty and so left out of the sign. */
    private static final String NOTIFY = "<xml><appid>wx917</appid><attach></attach><mch_id>1917</mch_id><nonce_str>n917</nonce_str>"
            + "<out_trade_no>R917101</out_trade_no><result_code>SUCCESS</result_code><return_code>SUCCESS</return_code>"
            + "<total_fee>2000</total_fee><transaction_id>4200917101</transaction_id><sign>SIGN</sign></xml>";
    /** MD5 of "appid=wx917&mch_id=1917&nonce_str=n917&out_trade_no=R917101&result_code=SUCCESS&return_code=SUCCESS&total_fee=2000
     * &transaction_id=4200917101&key=PAYKEY917", upper case, worked out with md5sum */
    private static final String SIGN = "B3E9E011EDA1D921E1E307F660F1DE73";

    // MockMvc is built from this context, so requests reach the real controllers and beans.
    @Autowired
    private WebApplicationContext context;
    @Autowired
    private JdbcTemplate jdbc;
    @Autowired
    private IWConfigService configService;

    private MockMvc mvc;

    @Before
    public void setUp() {
        // the encoding filter of web.xml
        mvc = MockMvcBuilders.webAppContextSetup(context).addFilters(new CharacterEncodingFilter("UTF-8", true)).build();
        // Config 12 holds the key that SIGN was worked out with. One test changes it, so it is set
        // again before every test.
        config(12, "12", "PAYKEY917");
        // Deleting first lets setUp run again over rows an earlier test left behind. The deletes
        // run in the reverse order of the inserts.
        jdbc.update("DELETE FROM dbo.W_Repair WHERE RepairID = 917101");
        jdbc.update("DELETE FROM dbo.VIP WHERE VIPID = 'WX917'");
        jdbc.update("DELETE FROM dbo.VIPType WHERE VIPTypeID = 'WXT917'");
        // A member type with ConvDepositFromXPoint 10, paired with the member's 200 usable points
        // below. The pay test expects 20 of the repair to be covered by points.
        jdbc.update("INSERT INTO dbo.VIPType (VIPTypeID, ConvDepositFromXPoint) VALUES ('WXT917', 10)");
        jdbc.update("INSERT INTO dbo.VIP (VIPID, VIPTypeID, UsablePoint, UsableDepositAmount, SalesPoint) VALUES ('WX917', 'WXT917', 200, 0, 0)");
        // R917101 costs Fee 30 plus PostFee 10, which is 40. UsePoint is 1 and UseAmount is 0, so
        // points and not stored value share the bill. Status 3 is where every notify test starts.
        jdbc.update("INSERT INTO dbo.W_Repair (RepairID, RepairNo, VIPID, Fee, PostFee, UseAmount, UsePoint, Status) VALUES (917101, 'R917101', 'WX917', 30, 10, 0, 1, 3)");
    }

    /** Sets a W_Config row the way the settings page does, so that the cached value goes too. */
    private void config(int id, String kind, String value) {
        // The row is inserted only when it is missing, so the service update below always finds
        // one. ConfigNo is fixed at '1'.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM dbo.W_Config WHERE ConfigID = ?", Integer.class, id) == 0) {
            jdbc.update("INSERT INTO dbo.W_Config (ConfigID, Kind, ConfigNo) VALUES (?, ?, '1')", id, kind);
        }
        WConfig c = new WConfig();
        c.setConfigid((short) id);
        c.setItemvalue(value);
        configService.updateByPrimaryKeySelective(c);
    }

    private String notify(String xml) throws Exception {
        // The pay XML is posted raw as the request body, and the text the controller writes back
        // is returned.
        return mvc.perform(post("/WechatNotifyController/repairnotify.do").contentType("text/xml").content(xml.getBytes("UTF-8")))
                .andReturn().getResponse().getContentAsString();
    }

    @Test
    public void signedPayNotifyPaysTheRepairOnceWithThePointsDeducted() throws Exception {
        // Worked through: total_fee 2000 becomes Payed 20, and the other 20 of the 40 comes from
        // points, as ExchangedPoint 20. Usable points go from 200 to 0, and the status goes from 3
        // to 4.
        assertTrue(notify(NOTIFY.replace("SIGN", SIGN)).contains("处理订单成功"));
        Map<String, Object> repair = jdbc.queryForMap("SELECT Status, Payed, ExchangedPoint, PayNo, PaymentType FROM dbo.W_Repair WHERE RepairID = 917101");
        assertEquals(4, ((Number) repair.get("Status")).intValue());
        assertEquals(0, new BigDecimal("20").compareTo((BigDecimal) repair.get("Payed")));
        assertEquals(0, new BigDecimal("20").compareTo((BigDecimal) repair.get("ExchangedPoint")));
        assertEquals("4200917101", repair.get("PayNo"));
        assertEquals("微信支付", repair.get("PaymentType"));
        assertEquals(0, BigDecimal.ZERO.compareTo(jdbc.queryForObject("SELECT UsablePoint FROM dbo.VIP WHERE VIPID = 'WX917'", BigDecimal.class)));

        // WeChat repeats a notify until it is answered: the repeat changes nothing
        assertTrue(notify(NOTIFY.replace("SIGN", SIGN)).contains("SUCCESS"));
        // SalesPoint stood at 200 after the first notify. Finding the same value after the repeat
        // shows nothing was booked twice.
        assertEquals(0, new BigDecimal("200").compareTo(jdbc.queryForObject("SELECT SalesPoint FROM dbo.VIP WHERE VIPID = 'WX917'", BigDecimal.class)));
    }

    @Test
    public void aRepairPaidWithStoredValueTakesItOffTheBalance() throws Exception {
        // Member V917S holds 15 of stored value. Repair R917S again costs 30 + 10 = 40, this time
        // with UseAmount 1 and UsePoint 0.
        jdbc.update("INSERT INTO dbo.VIP (VIPID, VIPTypeID, UsablePoint, UsableDepositAmount) VALUES ('V917S', 'WXT917', 0, 15)");
        jdbc.update("INSERT INTO dbo.W_Repair (RepairID, RepairNo, VIPID, Fee, PostFee, UseAmount, UsePoint, Status) VALUES (101102, 'R917S', 'V917S', 30, 10, 1, 0, 3)");
        // The fields are already in ascending key order, as the sign string needs. total_fee 2500
        // pays 25, and the stored value covers the remaining 15.
        String fields = "appid=wx917&mch_id=1917&nonce_str=n917&out_trade_no=R917S&result_code=SUCCESS&return_code=SUCCESS&total_fee=2500&transaction_id=T917S";
        StringBuilder sign = new StringBuilder();
        // The sign is the MD5 of the field string with the key appended, written in upper-case hex
        // like SIGN.
        for (byte b : MessageDigest.getInstance("MD5").digest((fields + "&key=PAYKEY917").getBytes("UTF-8"))) {
            sign.append(String.format("%02X", b));
        }
        StringBuilder xml = new StringBuilder("<xml>");
        for (String field : fields.split("&")) {
            // Splitting on "=" is enough here, since no value contains "=" or "&".
            String[] kv = field.split("=");
            xml.append("<" + kv[0] + ">" + kv[1] + "</" + kv[0] + ">");
        }
        assertTrue(notify(xml + "<sign>" + sign + "</sign></xml>").contains("处理订单成功"));
        // The whole balance of 15 is taken: the repair records DepositAmount 15, and the member's
        // usable deposit drops to 0.
        assertEquals(0, new BigDecimal("15").compareTo(jdbc.queryForObject("SELECT DepositAmount FROM dbo.W_Repair WHERE RepairID = 101102", BigDecimal.class)));
        assertEquals(0, BigDecimal.ZERO.compareTo(jdbc.queryForObject("SELECT UsableDepositAmount FROM dbo.VIP WHERE VIPID = 'V917S'", BigDecimal.class)));
    }

    @Test
    public void notifyWithAChangedAmountOrAnotherKeyIsRefused() throws Exception {
        // A total_fee of 1 under the old sign no longer matches, so FAIL is answered. Below, the
        // unchanged fields fail once config 12 holds another key.
        assertTrue(notify(NOTIFY.replace("SIGN", SIGN).replace("2000", "1")).contains("FAIL"));
        config(12, "12", "OTHERKEY");
        assertTrue(notify(NOTIFY.replace("SIGN", SIGN)).contains("FAIL"));
        // Neither refused notify moved the repair out of status 3.
        assertEquals(3, jdbc.queryForObject("SELECT Status FROM dbo.W_Repair WHERE RepairID = 917101", Integer.class).intValue());
    }

    @Test
    public void publishingTheMenuOfflineReportsTheFailure() throws Exception {
        // No WeChat server is reachable, so fetching the access token fails, and createmenu puts
        // that failure into its reply text.
        config(69, "69", "http://localhost");
        String msg = mvc.perform(post("/Config/createmenu.do")).andReturn().getResponse().getContentAsString();
        assertTrue(msg, msg.contains("菜单发布失败：获取access_token失败"));
    }

    @Test
    public void officialAccountServerAddressIsVerifiedByItsToken() throws Exception {
        config(9, "9", "tok917");
        // Sorted as strings, "1700000000" comes before "n9", which comes before "tok917". They are
        // joined in that order, hashed with SHA-1 and written in lower-case hex.
        String[] parts = {"tok917", "1700000000", "n9"};
        Arrays.sort(parts);
        StringBuilder sig = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(String.join("", parts).getBytes("UTF-8"))) {
            sig.append(String.format("%02x", b));
        }
        assertEquals("echo9", mvc.perform(get("/wxreceive.do").param("signature", sig.toString())
                .param("timestamp", "1700000000").param("nonce", "n9").param("echostr", "echo9")).andReturn().getResponse().getContentAsString());
        // A signature that does not match gets an empty body instead of the echostr.
        assertEquals("", mvc.perform(get("/wxreceive.do").param("signature", "forged")
                .param("timestamp", "1700000000").param("nonce", "n9").param("echostr", "echo9")).andReturn().getResponse().getContentAsString());
    }

    /** Runs the job against a WeChat Work server that hands out a token and a jsapi ticket and keeps the messages sent to it. */
    private void withWeChatWork(List<String> sent, Runnable job) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for wechat.server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // gettoken and get_jsapi_ticket get a fixed token and ticket. Every other path,
            // message/send included, gets errcode 0.
            byte[] body = (path.endsWith("/gettoken") ? "{\"access_token\":\"tok917\",\"expires_in\":7200}"
                    : path.endsWith("/get_jsapi_ticket") ? "{\"errcode\":0,\"ticket\":\"ticket917\",\"expires_in\":7200}" : "{\"errcode\":0}").getBytes("UTF-8");
            if (path.endsWith("/message/send")) {
                // Bodies are added on the server's handler thread while the test thread reads the
                // list, which is why callers pass a CopyOnWriteArrayList.
                sent.add(StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("wechat.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            job.run();
        } finally {
            // Runs even when the job throws. The property is cleared, the server is stopped at
            // once, and configs 502, 504 and 508 are blanked, so no later test starts with what
            // this run wrote there.
            System.clearProperty("wechat.server");
            server.stop(0);
            for (int id : new int[] {502, 504, 508}) {
                config(id, String.valueOf(id), "");
            }
        }
    }

    @Test
    public void theJsSdkTicketLeavesTheAgentIdAsEntered() throws Exception {
        config(500, "500", "corp917");
        config(501, "501", "secret917");
        // Agent ID as entered. The assertion below checks that the ticket request did not write
        // config 503 back in another form.
        config(503, "503", "1000917");
        withWeChatWork(new CopyOnWriteArrayList<>(), () -> {
            try {
                mvc.perform(post("/qycommon/qywxconfig.do").param("url", "http://localhost/x"));
            } catch (Exception e) {
                // perform throws checked exceptions, which cannot leave Runnable.run, so they are
                // rethrown as an AssertionError that fails the test.
                throw new AssertionError(e);
            }
        });
        assertEquals("1000917", jdbc.queryForObject("SELECT ItemValue FROM dbo.W_Config WHERE ConfigID = 503", String.class));
    }

    @Test
    public void aVisitorIsAnnouncedWithTheMallsAddressAndTheNameAsText() throws Exception {
        // The base address that the notice's link is expected to start with.
        config(69, "69", "http://mall917.example");
        config(500, "500", "corp917");
        config(505, "505", "visitors917");
        jdbc.update("DELETE FROM dbo.W_ConfigCorp WHERE ConfigCorpID = 2");
        // This row is removed in the finally below, so it does not outlive the test even when the
        // test fails.
        jdbc.update("INSERT INTO dbo.W_ConfigCorp (ConfigCorpID, AppID) VALUES (2, '1000918')");
        // An officer whose mobile number equals the visitor parameter, not stopped, with WeChat
        // Work user u917.
        jdbc.update("INSERT INTO dbo.Employee (EmployeeID, Name, MobilPhone, IsOfficer, StopFlag, UserID) VALUES ('WX917E', N'接待917', '13800917001', 1, 0, 'u917')");
        List<String> sent = new CopyOnWriteArrayList<>();
        try {
            withWeChatWork(sent, () -> {
                try {
                    mvc.perform(post("/qy/checkVisitor.do").param("visitor", "13800917001").param("visitorid", "Q917")
                            .param("name", "Tom & Jerry").param("reason", "1").param("number", "1"));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
        } finally {
            jdbc.update("DELETE FROM dbo.W_ConfigCorp WHERE ConfigCorpID = 2");
        }
        // The record ID is known only after the request, and the expected link is built from it.
        String record = jdbc.queryForObject("SELECT ID FROM dbo.Q_VisitorRecord WHERE VisitorID = 'Q917'", String.class);
        assertEquals(1, sent.size());
        // Exactly one message is sent. The name appears escaped as "&amp;", and the link joins
        // config 69's address with the record ID.
        assertTrue(sent.get(0), sent.get(0).contains("来自【Tom &amp; Jerry】的访问申请,请<a href='http://mall917.example/qy/" + record + "/visitorInfo.do'>"));
    }

    // 43 Base64 characters, the form in which WeChat Work gives this key. encrypt appends one "="
    // to decode it.
    private static final String AES_KEY = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFE";

    @Test
    public void weChatWorkCallbackIsVerifiedAndItsMessagesGetTheEmptyReply() throws Exception {
        config(500, "500", "corp917");
        jdbc.update("DELETE FROM dbo.W_ConfigCorp WHERE ConfigCorpID = 917");
        // Row 917 ties agent 1000917 in the URL to the token tok917 and this AES key.
        jdbc.update("INSERT INTO dbo.W_ConfigCorp (ConfigCorpID, AppID, Teken, IDKey) VALUES (917, '1000917', 'tok917', ?)", AES_KEY);

        // The echostr is sent encrypted, and the controller must decrypt it to answer "echo917".
        String echo = encrypt("echo917");
        String verified = mvc.perform(get("/qywxreceive/1000917/receive.do").param("msg_signature", signature("1700000000", "n1", echo))
                .param("timestamp", "1700000000").param("nonce", "n1").param("echostr", echo)).andReturn().getResponse().getContentAsString();
        assertEquals("echo917", verified);
        // Signed over timestamp 1700000001 but sent with 1700000000, so the check fails and the
        // body is empty.
        String forged = mvc.perform(get("/qywxreceive/1000917/receive.do").param("msg_signature", signature("1700000001", "n1", echo))
                .param("timestamp", "1700000000").param("nonce", "n1").param("echostr", echo)).andReturn().getResponse().getContentAsString();
        assertEquals("", forged);

        String message = encrypt("<xml><ToUserName>corp917</ToUserName><MsgType>text</MsgType><Content>hi</Content><AgentID>1000917</AgentID></xml>");
        String reply = mvc.perform(post("/qywxreceive/1000917/receive.do").param("msg_signature", signature("1700000000", "n2", message))
                .param("timestamp", "1700000000").param("nonce", "n2").contentType("text/xml")
                .content(("<xml><ToUserName>corp917</ToUserName><AgentID>1000917</AgentID><Encrypt>" + message + "</Encrypt></xml>").getBytes("UTF-8")))
                .andReturn().getResponse().getContentAsString();
        // A text message is answered with an empty body.
        assertEquals("", reply);
    }

    /** WeChat Work's documented message encryption: random 16 bytes, length, text, corp ID, PKCS#7 to 32, AES-CBC */
    private static String encrypt(String text) throws Exception {
        // 44 Base64 characters decode to 32 bytes, which makes this AES-256. The IV is the first
        // 16 bytes of the key.
        byte[] key = Base64.getDecoder().decode(AES_KEY + "=");
        byte[] msg = text.getBytes("UTF-8");
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Any 16 bytes will do here, and fixed ones keep the cipher text the same on every run.
        plain.write("0123456789abcdef".getBytes("UTF-8"));
        // The text's byte length as 4 big-endian bytes, which is ByteBuffer's default order.
        plain.write(ByteBuffer.allocate(4).putInt(msg.length).array());
        plain.write(msg);
        plain.write("corp917".getBytes("UTF-8"));
        // Worked through for "echo917": 16 + 4 + 7 + 7 = 34 bytes, so pad = 32 - 2 = 30, for 64 in
        // all. A size already a multiple of 32 gets a full 32 bytes of padding.
        int pad = 32 - plain.size() % 32;
        for (int i = 0; i < pad; i++) {
            plain.write(pad);
        }
        // NoPadding, since the 32-byte padding above already fills whole AES blocks.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.toByteArray()));
    }

    /** SHA-1 of token, timestamp, nonce and the cipher text, sorted and joined */
    private static String signature(String timestamp, String nonce, String encrypted) throws Exception {
        // The token must match the Teken column of the W_ConfigCorp row.
        String[] parts = { "tok917", timestamp, nonce, encrypted };
        Arrays.sort(parts);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(String.join("", parts).getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
