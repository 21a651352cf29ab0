/*
 * Starts mall payments through the MVC context with MockMvc, seeding members and unpaid flag 3
 * orders with JdbcTemplate, then checks the answer and the order's Payed and DepositAmount
 * columns. Each test starts its own local server, either WeChatStandIn or OutsideServer reached as
 * an HTTP proxy, and must assign it to server, because tearDown stops it. tearDown also clears the
 * system properties and the config rows 6 and 28 that any test may set.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.util.Base64;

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
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.stub.outside.OutsideServer;
import com.telmedor.ws.stub.wechat.WeChatStandIn;

/** Paying a mall order from its pay page: WeChat Pay's JSAPI start and Alipay's, each through its stand-in, which leaves the order unpaid. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class MallPaymentTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    private MockMvc mvc;

    private HttpServer server;

    @Before
    public void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        // Adds member type MP-T with rate 100 only when it is missing, so running setUp before
        // each test does not insert a duplicate.
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,ExchangeRate) select 'MP-T',N'普通',100 where not exists(select 1 from VIPType where VIPTypeID='MP-T')");
    }

    @After
    public void tearDown() {
        // Relies on the test having assigned server; a test that did not would fail here on a null
        // server.
        server.stop(0);
        System.clearProperty("wechat.server");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        jdbc.update("update W_Config set ItemValue='' where ConfigID in (6,28)");
    }

    private String text(RequestBuilder request) throws Exception {
        // Trimmed, so answers compare without trailing whitespace or newlines.
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8).trim();
    }

    private MockHttpSession member(String vipid, String deposit) {
        // The VIP row has type MP-T, the given deposit and no points; the session also holds an
        // openid of o plus the id.
        jdbc.update("insert into VIP(VIPID,Code,VIP,VIPTypeID,UsableDepositAmount,UsablePoint) values(?,?,?,'MP-T',?,0)", vipid, vipid, vipid, deposit);
        Vip vip = new Vip();
        vip.setVipid(vipid);
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("vip", vip);
        session.setAttribute("openid", "o" + vipid);
        return session;
    }

    private void order(int id, String comOrderNo, String vipid, int amount, int useAmount) {
        // Inserts an unpaid flag 3 order of one item with no post fee and no points; useAmount 1
        // lets the member's deposit be spent on it, and 0 does not.
        jdbc.update("insert into EShopOrder(EShopOrderID,No,ComOrderNo,Date,Vipid,order_flag,OrderKind,PointOrder,QuantitySum,AmountSum,post_fee,"
                + "UseAmount,UsePoint,PayDepositMemo,PayPointMemo) values(?,?,?,CURRENT_TIMESTAMP,?,3,1,0,1,?,0,?,0,0,0)",
                id, "N" + id, comOrderNo, vipid, amount, useAmount);
    }

    private String row(int id) {
        // queryForMap keeps columns in select order, so the map's toString is a fixed string that
        // can be compared.
        return jdbc.queryForMap("select order_flag,Payed,DepositAmount from EShopOrder where EShopOrderID=?", id).toString();
    }

    @Test
    public void aCombinedOrderStartsWeChatPayWithWhatIsOwedAfterDepositAndStaysUnpaid() throws Exception {
        server = WeChatStandIn.start(0, "");
        System.setProperty("wechat.server", "http://localhost:" + server.getAddress().getPort());
        jdbc.update("update W_Config set ItemValue='wx3701' where ConfigID=6");
        // Worked case: a deposit of 30 and two orders sharing ComOrderNo MP-C1, where 93701 for
        // 100 uses the deposit and 93702 for 50 does not.
        MockHttpSession member = member("MP-V1", "30");
        order(93701, "MP-C1", "MP-V1", 100, 1);
        order(93702, "MP-C1", "MP-V1", 50, 0);

        // Payment is asked for the combined order by its ComOrderNo plus _1; the answer carries
        // the configured appid, a prepay id and a 32-character sign.
        JSONObject answer = JSON.parseObject(text(post("/WechatNotifyController/wxpay.do").session(member).param("no", "MP-C1_1")));
        assertEquals("wx3701", answer.getString("appId"));
        assertTrue(answer.toString(), answer.getString("packages").startsWith("prepay_id=wx") && answer.getString("paySign").length() == 32);
        // The deposit goes only to the order that uses it: 100 - 30 leaves 70 to pay, the other
        // order's 50 is untouched, and both stay at flag 3 since nothing has been paid.
        assertEquals("{order_flag=3, Payed=70.00, DepositAmount=30.00}", row(93701));
        assertEquals("{order_flag=3, Payed=50.00, DepositAmount=0.00}", row(93702));
        // The WeChat order query reports NOTPAY for the same combined number.
        assertEquals("NOTPAY", JSON.parseObject(text(post("/WechatNotifyController/wxorderquery.do").param("orderno", "MP-C1_1"))).getString("trade_state"));

        // An order of 20 that uses the deposit, with the member's deposit at 30, is answered with
        // notwxpay instead of a prepay.
        order(93703, "MP-C2", "MP-V1", 20, 1);
        assertEquals("{\"packages\":\"notwxpay\"}", text(post("/WechatNotifyController/wxpay.do").session(member).param("no", "MP-C2_1")));
    }

    @Test
    public void pointsAtARateThatDoesNotDivideEvenlyPayUpToTheDefaultShare() throws Exception {
        server = WeChatStandIn.start(0, "");
        System.setProperty("wechat.server", "http://localhost:" + server.getAddress().getPort());
        jdbc.update("update W_Config set ItemValue='wx3704' where ConfigID=6");
        // Rate 3, 10 usable points and UsePoint 1 on an order of 100 give Payed 96.66, so 3.34 is
        // covered by points.
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,ExchangeRate) values('MP-T3',N'三倍',3)");
        MockHttpSession member = member("MP-V4", "0");
        jdbc.update("update VIP set VIPTypeID='MP-T3',UsablePoint=10 where VIPID='MP-V4'");
        order(93704, "MP-C4", "MP-V4", 100, 0);
        jdbc.update("update EShopOrder set UsePoint=1 where EShopOrderID=93704");

        text(post("/WechatNotifyController/wxpay.do").session(member).param("no", "MP-C4_1"));
        assertEquals("{order_flag=3, Payed=96.66, DepositAmount=0.00}", row(93704));
    }

    @Test
    public void anOrderStartsAlipayWithTheGatewaysTokenAndStaysUnpaid() throws Exception {
        server = OutsideServer.start(0);
        // Requests that follow the JDK's HTTP proxy settings go through OutsideServer, so the
        // Alipay gateway call is answered locally.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Config 28 gets a freshly generated RSA private key, PKCS#8 encoded and in Base64, so
        // signing the Alipay request has a key to use.
        jdbc.update("update W_Config set ItemValue=? where ConfigID=28",
                Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate().getEncoded()));
        MockHttpSession member = member("MP-V2", "0");
        order(93711, "MP-C3", "MP-V2", 100, 1);

        String answer = text(post("/qrcodepay/alipay.do").session(member).param("no", "MP-C3_1"));
        // The answer is a gateway URL for the authAndExecute service, and the order stays at flag
        // 3.
        assertTrue(answer, answer.startsWith("http://wappaygw.alipay.com/service/rest.htm?") && answer.contains("service=alipay.wap.auth.authAndExecute"));
        assertEquals(Integer.valueOf(3), jdbc.queryForObject("select order_flag from EShopOrder where EShopOrderID=93711", Integer.class));
        // A number with no order behind it is answered with notpay.
        assertEquals("notpay", text(post("/qrcodepay/alipay.do").session(member).param("no", "MP-C9_1")));
    }
}
