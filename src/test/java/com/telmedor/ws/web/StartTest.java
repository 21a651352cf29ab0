/*
 * Boots the application's root and web Spring contexts from their XML files in a mock servlet
 * environment. It then checks that a signed-out GET of the admin entry is redirected to the
 * management sign-in page.
 */
package com.telmedor.ws.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/** The program's own configuration, root and web contexts, answers requests as a browser sends them. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // The root level loads the three listed XML files and the web level only the MVC one.
        // Beans in the web context can look up root beans, but root beans cannot see web beans.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class StartTest {

    @Autowired
    private WebApplicationContext context;

    private MockMvc mvc;

    @Before
    public void setUp() {
        // Rebuilt before each test from the injected web context. Requests go straight to the
        // DispatcherServlet with no real server, and no servlet filters are added here.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    @Test
    public void adminEntrySendsToTheLogin() throws Exception {
        // No session is attached, so the request arrives signed out. redirectedUrl compares the
        // whole Location value.
        mvc.perform(get("/admin.do")).andExpect(redirectedUrl("/managelogin/login.do"));
    }
}
