/*
 * Runs the webapp from src/main/webapp in an embedded Tomcat on a free port and reads its pages
 * over HTTP, while a WeChatStandIn server answers the OAuth hops. start() seeds configuration,
 * goods, stock and an employee once for the whole class, and stop() blanks that configuration
 * again and shuts both servers down. Tests write orders over their own JDBC connection through
 * sql() and order(), drive pages with Browser, and sign members in with member(), which walks the
 * OAuth redirects by hand because Browser never follows them. Assertions look for fixed fragments
 * in the returned HTML or JSON.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.telmedor.ws.stub.wechat.WeChatStandIn;

/** The member mall's pages rendered by the program in Tomcat 7, members signed in through the WeChat stand-in. */
public class MallPagesTest {

    private static Tomcat tomcat;
    private static HttpServer weChat;
    /**
     * Root URL of the webapp, including the port Tomcat picked; Browser uses it to tell the
     * program's URLs from WeChat's.
     */
    private static String base;
    /**
     * Separate connection to the data the webapp reads, shared by every test and closed in stop().
     */
    private static Connection db;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, and that address is then published as
        // wechat.server before Tomcat starts.
        weChat = WeChatStandIn.start(0, "");
        System.setProperty("wechat.server", "http://localhost:" + weChat.getAddress().getPort());
        tomcat = new Tomcat();
        // Port 0 here as well, so the real port is read back from the connector after start.
        tomcat.setPort(0);
        tomcat.setBaseDir(new File("target/mallpages-tomcat").getAbsolutePath());
        tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
        tomcat.start();
        base = "http://localhost:" + tomcat.getConnector().getLocalPort();
        db = DriverManager.getConnection("jdbc:standin:sqlserver://localhost;DatabaseName=WS;", "", "");
        // Sets configs 6, 7, 69 and 15 to fixed values and, through ELSE, sets 61 and 113 to 1.
        // Config 69 gets base, 6 gets the appid used in the notice test, and 15 gets the link the
        // registration page must show.
        sql("UPDATE dbo.W_Config SET ItemValue = CASE ConfigID WHEN 6 THEN 'wx3401' WHEN 7 THEN 'secret3401' WHEN 69 THEN ?"
                + " WHEN 15 THEN 'http://follow.example/3401' ELSE '1' END WHERE ConfigID IN (6, 7, 69, 61, 15, 113)", base);
        // Two listed goods: MP-G1 is older but has 900 sold against 1 for MP-G2, so a list by
        // sales puts MP-G1 first while a list by newness would not.
        sql("insert into W_Goods(GoodsID,Code,GoodName,Price,AtList,ListTime) values('MP-G1','MP-G1',N'旧款',100,1,'2020-01-01'),"
                + "('MP-G2','MP-G2',N'新款',80,1,'2020-06-01')");
        sql("insert into W_Store(GoodsID,ColorID,SizeID,Quantity,TotalSell,Price) values('MP-G1','MP-R','MP-M',9,900,100),('MP-G2','MP-R','MP-M',9,1,80)");
        sql("insert into Color(ColorID,No,Color) values('MP-R','MP-R',N'红')");
        sql("insert into Size(SizeID,No,Size) values('MP-M','MP-M','M')");
        // MP-E is the guide an order can name, which makes the guide review appear on its detail
        // page.
        sql("insert into Employee(EmployeeID,Code,Name,DepartmentID) values('MP-E','MP-E',N'导购甲','01')");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Blanks every config row that start() touched, then closes resources in reverse order of
        // opening.
        sql("UPDATE dbo.W_Config SET ItemValue = '' WHERE ConfigID IN (6, 7, 69, 61, 15, 113)");
        db.close();
        tomcat.stop();
        tomcat.destroy();
        System.clearProperty("wechat.server");
        weChat.stop(0);
    }

    /**
     * Binds args to the placeholders in order, 1-based as JDBC requires, and runs the statement
     * without reading any results.
     */
    private static void sql(String statement, Object... args) throws Exception {
        try (PreparedStatement s = db.prepareStatement(statement)) {
            for (int i = 0; i < args.length; i++) s.setObject(i + 1, args[i]);
            s.execute();
        }
    }

    /**
     * Returns the first column of the first row as a string, or null when the query finds no row.
     */
    private static String one(String query, Object... args) throws Exception {
        try (PreparedStatement s = db.prepareStatement(query)) {
            for (int i = 0; i < args.length; i++) s.setObject(i + 1, args[i]);
            try (ResultSet r = s.executeQuery()) {
                return r.next() ? r.getString(1) : null;
            }
        }
    }

    /**
     * Inserts an order whose No and ComOrderNo are both MP plus the id, with amount 100, warehouse
     * 01 and no post fee, plus one detail line of one MP-G1 at 100. employeeid may be null for an
     * order without a guide.
     */
    private static void order(int id, String vipid, int flag, String employeeid) throws Exception {
        sql("insert into EShopOrder(EShopOrderID,No,ComOrderNo,Date,Vipid,order_flag,OrderKind,PointOrder,AmountSum,post_fee,EmployeeID,"
                + "UseAmount,UsePoint,DeliveryType,send_warehouseid) values(?,?,?,CURRENT_TIMESTAMP,?,?,1,0,100,0,?,0,0,N'快递上门','01')",
                id, "MP" + id, "MP" + id, vipid, flag, employeeid);
        sql("insert into EShopOrderDetail(EShopOrderID,GoodsID,ColorID,SizeID,Quantity,UnitPrice,Amount,PackageNum) values(?,'MP-G1','MP-R','MP-M',1,100,100,1)", id);
    }

    /** A browser: its cookies for the program and for the WeChat stand-in, and the last answer's status and redirect. */
    private static class Browser {
        String cookie;
        String wxCookie;
        String userAgent = "Mozilla/5.0";
        int status;
        String location;

        /**
         * Sends one request: cookies go only to the side they came from, redirects are not
         * followed so status and location stay readable, and the body comes back as UTF-8 text.
         */
        String open(String url, String form) throws Exception {
            boolean program = url.startsWith(base);
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Kept off so the OAuth steps can rewrite each Location before opening it.
            c.setInstanceFollowRedirects(false);
            c.setRequestProperty("User-Agent", userAgent);
            // The program's cookie and the WeChat server's cookie are kept apart by whether the
            // URL starts with base.
            String sent = program ? cookie : wxCookie;
            if (sent != null) c.setRequestProperty("Cookie", sent);
            // A non-null form makes the request a POST with a UTF-8 form body; a null form leaves
            // it a GET.
            if (form != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            status = c.getResponseCode();
            location = c.getHeaderField("Location");
            String set = c.getHeaderField("Set-Cookie");
            // Only the first Set-Cookie header is read, and only its name=value part is kept,
            // replacing the earlier cookie for that side.
            if (set != null && program) cookie = set.split(";")[0];
            if (set != null && !program) wxCookie = set.split(";")[0];
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Error answers come from the error stream, which can be null, hence the null check in
            // the loop.
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                byte[] b = new byte[8192];
                for (int n; in != null && (n = in.read(b)) > 0; ) body.write(b, 0, n);
            }
            return body.toString("UTF-8");
        }

        String get(String path) throws Exception {
            return open(base + path, null);
        }

        String post(String path, String form) throws Exception {
            return open(base + path, form);
        }

        /** Follows WeChat's authorize link on the stand-in and the callback it sends back (the program leaves its port out). */
        String signInThroughWeChat(String authorize) throws Exception {
            // The authorize link names WeChat's public https host; it is pointed at wechat.server
            // instead, and the #wechat_redirect fragment is dropped.
            open(authorize.replace("https://", System.getProperty("wechat.server") + "/").replace("#wechat_redirect", ""), null);
            // Following the rewritten callback lets the program finish sign-in, and its own
            // redirect is left in location.
            open(location.replace("http://localhost/", base + "/"), null);
            return location;
        }
    }

    /** A new member signed in through WeChat's OAuth from the member centre, and the member's id. */
    private static String member(Browser browser) throws Exception {
        // The MicroMessenger token in the user agent makes the member centre answer with a
        // redirect to WeChat's authorize link instead of a page.
        browser.userAgent = "Mozilla/5.0 MicroMessenger/8.0";
        browser.get("/vip.html");
        browser.signInThroughWeChat(browser.location);
        // The member's id is read from the hidden vipid field of the info page, so the test fails
        // here if sign-in did not take.
        Matcher id = Pattern.compile("name=\"vipid\" value=\"([^\"]+)\"").matcher(browser.get("/vip/vipinfoshow.html"));
        assertTrue(id.find());
        return id.group(1);
    }

    @Test
    public void theRegistrationPagePostsThePhoneAndItsCodeToTheLogin() throws Exception {
        String page = new Browser().get("/vip/registration.html?departmentid=&registtype=&guideshareid=&RecommenderCode=");
        assertTrue(page, page.contains("post('/mall/logincheck.do', new FormData(this))"));
        assertTrue(page, page.contains("post('/mall/getcode.do', {mobile: this.form.mobile.value})"));
        assertTrue(page, page.contains("<input name=\"code\">"));
        assertTrue(page, page.contains("<a href=\"http://follow.example/3401\">"));
    }

    @Test
    public void theBirthdayChosenYearMonthDayShowsOnTheMembersInfo() throws Exception {
        Browser browser = new Browser();
        String vipid = member(browser);
        // getyear receives the member's fields first; govipinfo then joins year, month and day
        // into 1991-02-03 in the birthday field.
        browser.get("/vip/getyear.html?vipid=" + vipid + "&name=Lin&sex=&birthday=&email=&mobile=&provinces=&city=&holdname=&vipbank=&vipbankno=");
        assertTrue(browser.get("/vip/govipinfo.html?year=1991&month=02&day=03").contains("name=\"birthday\" value=\"1991-02-03\""));
    }

    @Test
    public void theMemberCentreCountsOrdersAndSignInDaysInTheDefaultStyle() throws Exception {
        Browser browser = new Browser();
        // One flag 3 order shows as a count of 1 among unpaid orders; one sign-in then gives a
        // streak of 1 day.
        order(340301, member(browser), 3, null);
        assertTrue(browser.get("/vip.html").contains("待付款 1</a>"));
        assertEquals("success", browser.post("/vip/vipsign.do", ""));
        assertTrue(browser.get("/vip.html").contains("连续 1 天"));
    }

    @Test
    public void theHotGoodsPageListsTheGoodsBySales() throws Exception {
        Browser browser = new Browser();
        String page = browser.get("/mallgoods/hot/new_hot.html");
        // The sort code the page posts is read from its script rather than fixed, and is sent back
        // unchanged to load the list.
        Matcher sort = Pattern.compile("post\\('/mallgoods/goodslist_loading.do', \\{goodstypeid: '0', pageNo: 1, sort: '(\\d)'\\}\\)").matcher(page);
        assertTrue(page, sort.find());
        String goods = browser.post("/mallgoods/goodslist_loading.do", "goodstypeid=0&pageNo=1&sort=" + sort.group(1));
        // MP-G1 must appear and must come before MP-G2 in the list.
        assertTrue(goods, goods.indexOf("MP-G1") > 0 && goods.indexOf("MP-G1") < goods.indexOf("MP-G2"));
    }

    @Test
    public void theOrderDetailOffersReceiptOnlyWhenShippedAndTheGuidesReviewOnlyWithAGuide() throws Exception {
        Browser browser = new Browser();
        String vipid = member(browser);
        // Order 340501 is unpaid with no guide, and 340502 is shipped with guide MP-E; each detail
        // page is opened by the id followed by _0.
        order(340501, vipid, 3, null);
        order(340502, vipid, 5, "MP-E");
        String unpaid = browser.get("/order/orderdetail.html?no=340501_0");
        // The unpaid order shows no receipt button, no review and no amount paid, only 100.00
        // owed.
        assertFalse(unpaid, unpaid.contains("确认收货") || unpaid.contains("评价导购") || unpaid.contains("已付"));
        assertTrue(unpaid, unpaid.contains("应付 ¥100.00"));
        String shipped = browser.get("/order/orderdetail.html?no=340502_0");
        assertTrue(shipped, shipped.contains("确认收货") && shipped.contains("评价导购") && shipped.contains("已付 ¥100.00"));
    }

    @Test
    public void theCourierIsChosenFromTheListByIdForAReturnAndForShipping() throws Exception {
        Browser member = new Browser();
        String vipid = member(member);
        order(340601, vipid, 7, null);
        order(340602, vipid, 4, null);
        // A return with status 3 on a flag 7 order is the case where the member sends the goods
        // back.
        sql("insert into W_Return(ReturnID,EShopOrderID,Vipid,Status,CreateDate) values(340601,340601,?,3,CURRENT_TIMESTAMP)", vipid);
        // The courier's id is looked up by code SF, so the test works with whatever id the table
        // gave it.
        String courier = one("select id from TP_LogisticsCompany where code='SF'");
        // Both pages render an empty courier select that is filled from getlogistic, so the id
        // must appear in that list.
        assertTrue(member.get("/return/returndtl.html?returnid=340601").contains("<select name=\"postid\"></select>"));
        assertTrue(member.post("/eshoporder/getlogistic.do", "").contains("\"id\":" + courier));
        // Sending the return with only the courier id stores the courier's name on the return.
        assertEquals("\"success\"", member.post("/return/sendGoods.do", "returnid=340601&postid=" + courier + "&postno=SF340601"));
        assertEquals("顺丰速运", one("select Post_CompanyName from W_Return where ReturnID=340601"));

        Browser admin = new Browser();
        // Back-office sign-in is a plain form post, and the session cookie it sets is kept by this
        // Browser.
        admin.post("/managelogin/login.do", "userno=admin&password=admin");
        assertTrue(admin.get("/eshoporder/orderview.html?parmString=340602").contains("<select name=\"postid\" id=\"postid\"></select>"));
        // Shipping with flag 2 and warehouse 01 answers code 1 and stores the same courier name on
        // the order.
        assertTrue(admin.post("/eshoporder/sendGoods.html", "orderid=340602&postid=" + courier + "&postno=SF340602&departmentid=01&flag=2").contains("\"code\":\"1\""));
        assertEquals("顺丰速运", one("select Post_CompanyName from EShopOrder where EShopOrderID=340602"));
    }

    @Test
    public void anOrderNoticeOpensTheOrderAfterWeChatSignIn() throws Exception {
        Browser member = new Browser();
        order(340701, member(member), 4, null);
        Browser notice = new Browser();
        // The new Browser shares only the WeChat cookie and the user agent with the member's, and
        // has no program session of its own.
        notice.wxCookie = member.wxCookie;
        notice.userAgent = member.userAgent;
        // The state ends with the order id followed by orderdetail, and the callback must redirect
        // to that order's detail page.
        String detail = notice.signInThroughWeChat("https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx3401&redirect_uri="
                + java.net.URLEncoder.encode(base + "/OAuthController.do", "UTF-8") + "&response_type=code&scope=snsapi_base&state=340701orderdetail");
        assertEquals(base + "/order/orderdetail.html?no=340701_0", detail);
        assertTrue(notice.open(detail, null).contains("订单 MP340701"));
    }

    @Test
    public void thePickUpCodeOpensTheOrderForTheStore() throws Exception {
        Browser member = new Browser();
        order(340801, member(member), 4, null);
        // The pick-up page links to the check page for the same order id.
        assertTrue(member.get("/order/takeQRCode.html?orderid=340801").contains("/order/checkTakeQRCode.html?orderid=340801"));
        // Opening the check page answers with a WeChat redirect, which is then walked through.
        member.get("/order/checkTakeQRCode.html?orderid=340801");
        String detail = member.signInThroughWeChat(member.location);
        assertEquals("gorder/orderdetail.html?orderid=340801", detail);
        // The final Location is relative, so a slash is added before opening it.
        String page = member.get("/" + detail);
        // The detail page must render with status 200, not with an error or a further redirect.
        assertEquals(200, member.status);
        assertTrue(page, page.contains("订单 MP340801"));
    }
}
