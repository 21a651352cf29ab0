/*
 * Starts an embedded Tomcat on src/main/webapp once for the class and fetches real pages over
 * HTTP, so the JSPs are compiled and rendered as they would be for a browser. One static cookie
 * carries the session between requests, and tests that need a new visitor clear it first. Every
 * request must answer 200 without following redirects, and its body comes back as UTF-8 text for
 * content checks.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The pages themselves: the program in Tomcat 7, its JSPs compiled and rendered as a browser asks for them. */
public class ViewsTest {

    private static Tomcat tomcat;
    private static String base;
    private static String cookie;

    @BeforeClass
    public static void start() throws Exception {
        tomcat = new Tomcat();
        // Port 0 lets the operating system choose a free port; the chosen one is read back from
        // the connector after start.
        tomcat.setPort(0);
        tomcat.setBaseDir(new File("target/views-tomcat").getAbsolutePath());
        tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
        tomcat.start();
        base = "http://localhost:" + tomcat.getConnector().getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    private static String request(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // Redirects stay visible, so a page that redirects fails the 200 check instead of being
        // followed silently.
        c.setInstanceFollowRedirects(false);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (form != null) {
            // setDoOutput turns the request into a POST. The form string is written as given, so
            // it must already be URL-encoded.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        String set = c.getHeaderField("Set-Cookie");
        // Keeps only the name=value part of the latest Set-Cookie, dropping attributes such as
        // Path.
        if (set != null) cookie = set.split(";")[0];
        assertEquals(path, 200, c.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
        }
        return body.toString("UTF-8");
    }

    @Test
    public void backOfficeSignInShowsTheMenuAndItsPages() throws Exception {
        assertTrue(request("/login.jsp", null).contains("name=\"userno\""));
        String management = request("/managelogin/login.do", "userno=admin&password=admin");
        assertTrue(management.contains("color/showColorNew.html"));
        request("/color/showColorNew.html", null);
        request("/user/userlist.html", null);
    }

    @Test
    public void mallPagesRenderForAVisitor() throws Exception {
        // Tests share the static cookie and run in no guaranteed order, so the session is dropped
        // to act as a new visitor.
        cookie = null;
        String login = request("/mall/login.html", null);
        assertTrue(login.contains("/mall/logincheck.do") && !login.contains("/recom/loginvip.do"));
        request("/mallgoods/new/new_hot.html", null);
    }

    @Test
    public void aGuideEnteredInTheBackOfficeSignsInToTheGuideApp() throws Exception {
        cookie = null;
        request("/managelogin/login.do", "userno=admin&password=admin");
        // Creates an employee in the back office with the phone number that the guide sign-in
        // below uses. Success is read from the raw JSON text.
        assertTrue(request("/employee/saveEmployee.do", "employeeid=&Code=VT901&EmployeeName=VT901&MobilPhone=13900009901&Departmentid=01&ZW=&districtmanagerflag=0&depts=&isdistribute=0").contains("\"code\":\"1\""));
        cookie = null;
        request("/sales/login.html", null);
        assertEquals("success", request("/qyoauth/logincheck.do", "phonenumber=13900009901"));
        // The guide page, reached through the phone sign-in's session, must show the employee's
        // code.
        assertTrue(request("/guidecenter/targetsetting.html?titlename=day&quantity=1", null).contains("VT901"));
    }
}
