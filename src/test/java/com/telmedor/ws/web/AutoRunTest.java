/*
 * Exercises the scheduled order jobs end to end: each test seeds rows through JdbcTemplate, then
 * either calls AutoRunner.run with a chosen instant, which fires the W_AutoRunSet rows due at that
 * moment, or calls an Ordertask method directly, and finally reads order flags, money columns or
 * the order analysis endpoint. setUp signs in as admin before every test so the MockMvc requests
 * carry a logged-in session, while seeded rows go straight into the database the Spring context
 * uses.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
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
import com.alibaba.fastjson.JSONArray;
import com.telmedor.ws.system.task.AutoRunner;
import com.telmedor.ws.system.task.Ordertask;

/** The batch jobs: an auto-run row saved on its page runs its Ordertask method when its time comes. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // The root context loads the core, MyBatis and security XML files and the web child adds
        // the MVC file, so controllers resolve beans from the root and beans of both levels can be
        // autowired here.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class AutoRunTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private AutoRunner runner;

    @Autowired
    private Ordertask ordertask;

    // Built again before each test from the web context, so every test gets a fresh MockMvc over
    // the same beans.
    private MockMvc mvc;

    private MockHttpSession admin;

    @Before
    public void setUp() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        admin = new MockHttpSession();
        // The session is read back from the performed request rather than reused from the builder,
        // so whatever session the login handler ends up with, including one it replaces, is what
        // later requests send as admin.
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andReturn().getRequest().getSession();
    }

    private String text(RequestBuilder request) throws Exception {
        // Bytes are decoded as UTF-8 explicitly because MockHttpServletResponse.getContentAsString
        // uses the response's declared encoding, which defaults to ISO-8859-1 and would garble
        // Chinese text.
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    private int flag(int id) {
        // queryForObject throws if no order has this id, so a missing seed row fails the test
        // instead of yielding a default flag.
        return jdbc.queryForObject("select order_flag from EShopOrder where EShopOrderID=?", Integer.class, id);
    }

    // Saves the order report task to run daily at the current minute through the settings page,
    // runs the scheduler at that same instant and expects the analysis endpoint to include the
    // seeded order.
    @Test
    public void aTaskSavedToRunNowRunsAndTheOrderAnalysisShowsTheOrders() throws Exception {
        jdbc.update("insert into EShopOrder(EShopOrderID,No,Date,Vipid,order_flag,pay_flag,AmountSum,Payed) values(92801,'N92801',CURRENT_TIMESTAMP,'AR-V1',4,1,88,88)");
        // Needs exactly one existing autoordersreport row; queryForObject throws on none or
        // several, and the save below updates that row by its id.
        int id = jdbc.queryForObject("select AutoRunID from W_AutoRunSet where MethodName='autoordersreport'", Integer.class);
        Date now = new Date();
        // Run type 2 with everydaytime formatted as HH:mm from now, for example 14:05, is what
        // lets runner.run(now) treat the task as due.
        String saved = text(post("/autorunset/saveautorunset.do").session(admin).contentType(MediaType.APPLICATION_JSON)
                .content("{\"autorunid\":" + id + ",\"methodname\":\"autoordersreport\",\"runtype\":2,\"everydaytime\":\""
                        + new SimpleDateFormat("HH:mm").format(now) + "\"}"));
        assertEquals("1", JSON.parseObject(saved).getString("code"));

        // The same Date object is passed, so the hour and minute the runner checks are the ones
        // just saved.
        runner.run(now);
        JSONArray analysis = JSON.parseArray(text(post("/data/orderDataLoading.do").session(admin)));
        // Lower bounds leave room for other orders already in the table: position 2 must reach at
        // least one and position 6 at least the 88 of order 92801.
        assertTrue(analysis.getIntValue(2) >= 1);
        assertTrue(analysis.getBigDecimal(6).compareTo(new BigDecimal("88")) >= 0);
    }

    @Test
    public void shippedOrdersAreReceivedOnlyByTheirDueRowAfterTheSetDays() throws Exception {
        // Config row 52 is set to 7; with it, the order shipped eight days ago must move from flag
        // 5 to 7 while the one shipped two days ago keeps 5.
        jdbc.update("update W_Config set ItemValue='7' where ConfigID=52");
        jdbc.update("insert into EShopOrder(EShopOrderID,No,Date,sales_time,Vipid,order_flag) values(92802,'N92802',CURRENT_TIMESTAMP,DATEADD(DAY,-8,CURRENT_TIMESTAMP),'AR-V2',5)");
        jdbc.update("insert into EShopOrder(EShopOrderID,No,Date,sales_time,Vipid,order_flag) values(92803,'N92803',CURRENT_TIMESTAMP,DATEADD(DAY,-2,CURRENT_TIMESTAMP),'AR-V2',5)");
        Calendar monday = Calendar.getInstance();
        // The fixed day is a Monday at 9:30, matching EveryDayTime '9:30'; seconds and
        // milliseconds are left from the current time.
        monday.set(2026, Calendar.MARCH, 2, 9, 30);
        // Run type 3 is the weekly kind in this test; WeekAt starts at 2 so the first run below
        // must not fire.
        jdbc.update("insert into W_AutoRunSet(MethodName,RunType,EveryDayTime,WeekAt) values('AutoOrderHandle',3,'9:30',2)");
        try {
            runner.run(monday.getTime());
            // Calendar numbers Monday 2, yet WeekAt 2 leaves the order untouched, so the runner
            // counts Monday as 1.
            assertEquals(5, flag(92802));
            jdbc.update("update W_AutoRunSet set WeekAt=1 where RunType=3");
            runner.run(monday.getTime());
            // After WeekAt becomes 1 the same instant fires the job: 92802, eight days old, goes
            // to 7 and 92803, two days old, stays at 5.
            assertEquals(7, flag(92802));
            assertEquals(5, flag(92803));
        } finally {
            // Cleanup runs in finally so a failed assertion cannot leave the weekly row or the
            // config value behind for later runs; the config is blanked, not restored.
            jdbc.update("delete from W_AutoRunSet where RunType=3");
            jdbc.update("update W_Config set ItemValue='' where ConfigID=52");
        }
    }

    // Runs the profit share job directly: the order of a member with a VIP row is marked FINISH
    // with its deposit and points kept, while order 92805, whose member AR-V5 gets no VIP row
    // here, stays SUCCESS for a later run.
    @Test
    public void theProfitShareRunKeepsTheUsedDepositAndLeavesAFailedOrderForTheNextRun() throws Exception {
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,ExchangeRate) values('AR-T',N'普通',0)");
        jdbc.update("insert into VIP(VIPID,Code,VIP,VIPTypeID) values('AR-V4','AR-V4','AR-V4','AR-T')");
        jdbc.update("insert into EShopOrder(EShopOrderID,No,Date,Vipid,order_flag,AmountSum,DepositAmount,ThisSalesPoint,buyer_pay_memo)"
                + " values(92804,'N92804',CURRENT_TIMESTAMP,'AR-V4',4,100,20,5,'SUCCESS'),(92805,'N92805',CURRENT_TIMESTAMP,'AR-V5',4,100,0,0,'SUCCESS')");
        ordertask.Profitshar();
        // The map's toString shows the columns at two decimals, so 20.00 and 5.00 prove
        // DepositAmount and ThisSalesPoint are unchanged after the job.
        assertEquals("{buyer_pay_memo=FINISH, DepositAmount=20.00, ThisSalesPoint=5.00}",
                jdbc.queryForMap("select buyer_pay_memo,DepositAmount,ThisSalesPoint from EShopOrder where EShopOrderID=92804").toString());
        assertEquals("SUCCESS", jdbc.queryForObject("select buyer_pay_memo from EShopOrder where EShopOrderID=92805", String.class));
    }
}
