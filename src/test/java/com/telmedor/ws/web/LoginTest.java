/*
 * Drives the back-office login endpoint through MockMvc against the full Spring context. It checks
 * the success view, the rights model, the session user, the forward back to /login.jsp on a bad
 * password, and the security-code gate. Three wrong passwords make even a correct password fail
 * until a code is sent as checkword. That code is fetched from codeImage.do, which stores it in
 * the session under RANDOMVALIDATECODEKEY. The failure count is not held in the HTTP session,
 * because the gate still applies to requests that each get a fresh session.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.telmedor.ws.data.entity.WUser;

/** The back office's sign-in through manageloginController, on the database stand-in's start-up rows. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // The root context loads services, MyBatis mappings and security, and the web context from
        // spring-mvc.xml is its child, so controllers can use root beans.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class LoginTest {

    // The three test classes declare the same hierarchy, so Spring's test context cache can give
    // them one context.
    @Autowired
    private WebApplicationContext context;

    private MockMvc mvc;

    @Before
    public void setUp() {
        // Rebuilt before each test. Requests share state only when a test passes them the same
        // MockHttpSession.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    @Test
    public void adminSignsInAndGetsTheMenuOfTheRole() throws Exception {
        // The test passes this session so the login writes the user into a session the test can
        // read back.
        MockHttpSession session = new MockHttpSession();
        MvcResult result = mvc.perform(post("/managelogin/login.do").session(session)
                .param("userno", "admin").param("password", "admin"))
                .andExpect(view().name("management/management")).andReturn();
        // rights holds the menu entries loaded for the user's role. If the model has no such key,
        // isEmpty throws a NullPointerException instead of failing an assertion.
        List<?> rights = (List<?>) result.getModelAndView().getModel().get("rights");
        assertFalse(rights.isEmpty());
        // Read through the request's session, which is the MockHttpSession passed in, so later
        // requests can reuse the same object.
        WUser user = (WUser) result.getRequest().getSession().getAttribute("user");
        assertNotNull(user);
        assertEquals("admin", user.getUserno());
        // Four more posts with no userno or password still reach the management view, so a session
        // that already holds a user is enough to get in.
        for (int i = 0; i < 4; i++) {
            mvc.perform(post("/managelogin/login.do").session((MockHttpSession) result.getRequest().getSession()))
                    .andExpect(view().name("management/management"));
        }
    }

    @Test
    public void wrongPasswordGoesBackToTheLoginPage() throws Exception {
        // No session is passed, so each perform gets a new one. One wrong password forwards to
        // /login.jsp, and the next correct try succeeds without a code, so one failure does not
        // trigger the gate.
        mvc.perform(post("/managelogin/login.do").param("userno", "admin").param("password", "wrong"))
                .andExpect(forwardedUrl("/login.jsp"));
        mvc.perform(post("/managelogin/login.do").param("userno", "admin").param("password", "admin"))
                .andExpect(view().name("management/management"));
    }

    @Test
    public void afterThreeFailuresTheSecurityCodeIsAsked() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // Three failures in one session, with no assertions, only to raise the count.
        for (int i = 0; i < 3; i++) {
            mvc.perform(post("/managelogin/login.do").session(session).param("userno", "admin").param("password", "wrong"));
        }
        // The fourth attempt has the correct password but is refused, and errCount is 4. The count
        // therefore includes the current attempt: 3 earlier failures plus this one.
        mvc.perform(post("/managelogin/login.do").session(session).param("userno", "admin").param("password", "admin"))
                .andExpect(forwardedUrl("/login.jsp")).andExpect(model().attribute("errCount", 4));
        // A brand-new session still needs the code, which shows the count lives outside the
        // session.
        signInWithTheCode(new MockHttpSession());
    }

    @Test
    public void theFailuresOutliveTheSessionAndASolvedCodeServesOneTry() throws Exception {
        // Each of these requests has its own session, yet the failures still add up.
        for (int i = 0; i < 3; i++) {
            mvc.perform(post("/managelogin/login.do").param("userno", "admin").param("password", "wrong"));
        }
        // A correct password with no checkword is refused with the same errMsg that the reused
        // code gets below.
        mvc.perform(post("/managelogin/login.do").param("userno", "admin").param("password", "admin"))
                .andExpect(forwardedUrl("/login.jsp")).andExpect(model().attribute("errMsg", "验证码错误!"));
        MockHttpSession session = new MockHttpSession();
        // Fetching the image stores the expected code in the session. The test reads it from there
        // instead of from the image.
        mvc.perform(get("/managelogin/codeImage.do").session(session));
        String code = (String) session.getAttribute("RANDOMVALIDATECODEKEY");
        // With the right code but a wrong password, the check moves past the code and reports a
        // different errMsg.
        mvc.perform(post("/managelogin/login.do").session(session).param("userno", "admin").param("password", "wrong").param("checkword", code))
                .andExpect(model().attribute("errMsg", "密码错误!"));
        // The same code sent again is treated as a code error. A solved code serves one try, so
        // every attempt after it needs a new image.
        mvc.perform(post("/managelogin/login.do").session(session).param("userno", "admin").param("password", "wrong").param("checkword", code))
                .andExpect(model().attribute("errMsg", "验证码错误!"));
        signInWithTheCode(session);
    }

    // Fetches a fresh code into the given session, then signs in as admin with it and expects the
    // management view.
    private void signInWithTheCode(MockHttpSession session) throws Exception {
        mvc.perform(get("/managelogin/codeImage.do").session(session));
        mvc.perform(post("/managelogin/login.do").session(session).param("userno", "admin").param("password", "admin")
                .param("checkword", (String) session.getAttribute("RANDOMVALIDATECODEKEY"))).andExpect(view().name("management/management"));
    }
}
