/*
 * Runs a member's WeChat OAuth sign-in against a local HTTP server started by WeChatStandIn, whose
 * address goes into the wechat.server system property. The first test saves config ids 6, 7, 69
 * and 61 through the config controller and follows vip.html's authorize redirect to that server.
 * It then replays the returned callback into the app and checks that the new VIP row has the
 * lowest-graded member type. The second test checks that a code the server refuses registers no
 * member. After each test the four config values are blanked and members with the generated
 * nickname prefix are deleted.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.sun.net.httpserver.HttpServer;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.stub.wechat.WeChatStandIn;

/** A member signs in through WeChat's OAuth, with the setting wechat.server pointing at the WeChat stand-in, as the README walks it. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
@DirtiesContext // the official account's token that WechatService keeps came from the stand-in
public class WeChatSignInTest {

    // Shared by both tests; it is started once for the class and stopped after both.
    private static HttpServer weChat;

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeClass
    public static void startWeChat() throws Exception {
        // Port 0 picks a free port, and the chosen port is read from the server's address to build
        // the property.
        weChat = WeChatStandIn.start(0, "");
        System.setProperty("wechat.server", "http://localhost:" + weChat.getAddress().getPort());
    }

    @AfterClass
    public static void stopWeChat() {
        // Cleared so that later test classes in the same JVM don't inherit this address.
        System.clearProperty("wechat.server");
        weChat.stop(0);
    }

    @After
    public void restoreSettings() {
        // Blanks the four config values the first test saves and deletes members whose nickname
        // starts with the prefix asserted below, so each test starts from the same data.
        jdbc.update("UPDATE dbo.W_Config SET ItemValue = '' WHERE ConfigID IN (6, 7, 69, 61)");
        jdbc.update("DELETE FROM dbo.VIP WHERE LineNickName LIKE N'微信用户%'");
    }

    @Test
    public void aNewMemberSignsInThroughWeChatAndGetsTheLowestMemberType() throws Exception {
        MockMvc mvc = MockMvcBuilders.webAppContextSetup(context).build();
        MockHttpSession admin = new MockHttpSession();
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andReturn().getRequest().getSession();
        // The save's result is not checked here. The authorize URL's appid below shows whether it
        // took effect.
        mvc.perform(post("/Config/saveconfigs.do").session(admin).contentType(MediaType.APPLICATION_JSON).content("{\"wConfigs\":["
                + "{\"configid\":6,\"itemvalue\":\"wx0920\"},{\"configid\":7,\"itemvalue\":\"secret0920\"},"
                + "{\"configid\":69,\"itemvalue\":\"http://localhost\"},{\"configid\":61,\"itemvalue\":\"1\"}],\"wConfigcorps\":[]}"));

        MockHttpSession browser = new MockHttpSession();
        // Asked with a User-Agent as a WeChat client sends it, in a session that holds no member
        // yet.
        String authorize = mvc.perform(get("/vip.html").session(browser).header("User-Agent", "Mozilla/5.0 MicroMessenger/8.0"))
                .andReturn().getResponse().getRedirectedUrl();
        assertTrue(authorize, authorize.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx0920&"));

        HttpURLConnection wx = (HttpURLConnection) new URL(authorize.replace("https://", System.getProperty("wechat.server") + "/")).openConnection();
        // Redirects are not followed, so the Location header with the callback and its code can be
        // read.
        wx.setInstanceFollowRedirects(false);
        String callback = wx.getHeaderField("Location");
        assertTrue(callback, callback.startsWith("http://localhost/OAuthController.do?code="));

        // Replays the callback in the browser session. The app exchanges the code, stores the
        // member in the session under "vip" and redirects back to vip.html.
        String back = mvc.perform(get(callback).session(browser)).andReturn().getResponse().getRedirectedUrl();
        assertEquals("http://localhost/vip.html", back);
        Vip vip = (Vip) browser.getAttribute("vip");
        Map<String, Object> row = jdbc.queryForMap("SELECT WxID, LineNickName, VIPTypeID FROM dbo.VIP WHERE VIPID = ?", vip.getVipid());
        assertTrue(row.toString(), ((String) row.get("WxID")).startsWith("o"));
        assertTrue(row.toString(), ((String) row.get("LineNickName")).startsWith("微信用户"));
        // The expected type is the first by Grade and then by id, compared as text.
        assertEquals(jdbc.queryForObject("SELECT TOP 1 VIPTypeID FROM dbo.VIPType ORDER BY Grade, VIPTypeID", String.class), row.get("VIPTypeID"));
        // Now that the session holds a member, the same request renders the page with no redirect.
        assertNull(mvc.perform(get("/vip.html").session(browser).header("User-Agent", "Mozilla/5.0 MicroMessenger/8.0"))
                .andReturn().getResponse().getRedirectedUrl());
    }

    @Test
    public void aCodeThatWeChatRefusesRegistersNoMember() throws Exception {
        // The failing callback may surface as an exception from perform. It is caught, so only the
        // database state decides the test.
        try {
            MockMvcBuilders.webAppContextSetup(context).build().perform(get("/OAuthController.do").param("code", "WC-V1").param("state", "autologin"));
        } catch (Exception refused) {
            // the callback ends in an error page
        }
        // No member with an empty WxID may exist after the refused code.
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM dbo.VIP WHERE WxID = ''", Integer.class));
    }
}
