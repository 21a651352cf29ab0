/*
 * Drives back-office endpoints through MockMvc against the real Spring context and database, then
 * checks the outcome with direct SQL through JdbcTemplate. setUp runs before each test: it logs in
 * as admin, keeps the session that login produced for later requests, and switches every
 * W_InterfaceOut row off, so the only active interface row is one a test inserts itself. Tests
 * that need an outside server start a JDK HttpServer on a free loopback port, store its URL in
 * W_InterfaceOut, and delete that row and stop the server in a finally block. The upgrade tests
 * put a Vip into a fresh session instead, and the last test calls the upgrade service directly.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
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
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.service.IViptypeService;
import com.telmedor.ws.util.Common;

/** Back-office jobs: the guide import, a task's shop import, a guide's change of store under Zhx F100, a member's type upgrade and a guide's QR code. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // The root context holds services, MyBatis mappers and security, and the web context is
        // its child with the MVC controllers, so requests built by MockMvc reach real controllers
        // backed by real data access.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class BackOfficeJobsTest {

    // Builds MockMvc and supplies the servlet context for the admin session.
    @Autowired
    private WebApplicationContext context;

    // Seeds rows and reads results straight from the database, bypassing the application's own
    // data layer.
    @Autowired
    private JdbcTemplate jdbc;

    // Used only by the last test, which runs the upgrade check without going through a controller.
    @Autowired
    private IViptypeService viptypeService;

    @Autowired
    private VipMapper vipMapper;

    private MockMvc mvc;

    // Starts empty and is replaced after login with the session the login request ended with, so
    // whatever login stored in it travels with each later request.
    private MockHttpSession admin;

    @Before
    public void setUp() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        admin = new MockHttpSession(context.getServletContext());
        // getRequest().getSession() returns the session as it stood after the controller ran,
        // which MockMvc keeps as a MockHttpSession, so the cast holds.
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andReturn().getRequest().getSession();
        // With every outgoing interface off, a test's own inserted row is the only active one, so
        // any remote call goes to that test's local server.
        jdbc.update("UPDATE dbo.W_InterfaceOut SET Active = 0");
    }

    private String answer(RequestBuilder request) throws Exception {
        // The bytes are decoded as UTF-8 explicitly, because MockHttpServletResponse otherwise
        // falls back to ISO-8859-1 when no charset is set, which would garble the Chinese messages
        // the assertions compare.
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void anImportedGuideWhoseStoreIsMissingIsSkipped() throws Exception {
        // Starting from the shipped template keeps the header row the import expects; row 0 is
        // that header, so the guide goes in row 1.
        HSSFWorkbook book = new HSSFWorkbook(new FileInputStream("src/main/webapp/doc/导购员导入模板.xls"));
        Row row = book.getSheetAt(0).createRow(1);
        // The fourth cell names a store the import cannot find, and that single cell is what makes
        // the row skipped.
        String[] cells = {"BJ351", "导购甲", "13900003501", "无此店", "店员"};
        for (int i = 0; i < cells.length; i++) {
            row.createCell(i).setCellValue(cells[i]);
        }
        // The workbook is written to memory so its bytes can be sent as the multipart upload.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        book.close();
        // The part is named "file" and the excelfile parameter tells the controller which part to
        // read; the content type is left null.
        String message = answer(fileUpload("/employee/uploademp.do").file(new MockMultipartFile("file", "导购员.xls", null, out.toByteArray()))
                .param("excelfile", "file").session(admin));
        // The reply arrives escaped, so it is unescaped before the search, and the raw reply is
        // passed as the failure text.
        assertTrue(message, Common.unescape(message).contains("门店“无此店”系统不存在，未导入"));
        // Skipping means nothing partial is written: neither the employee nor a member with that
        // mobile exists afterwards.
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from Employee where Code = 'BJ351'", Integer.class));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from VIP where MobilePhone = '13900003501'", Integer.class));
    }

    @Test
    public void aTasksShopSheetUploadedTwiceLinksTheShopOnce() throws Exception {
        // The task is created through the controller so the test gets a real id in "data"; it is
        // later parsed with Integer.valueOf, so it must be numeric.
        String taskid = JSON.parseObject(answer(post("/management/AddorEditwtask.do").param("type", "add").param("taskname", "BJ353").param("rank", "1")
                .param("taskdate", "2026-01-02").param("context", "").param("settimeflag", "0").param("deptflag", "1").param("chargeflag", "0")
                .param("endtime", "").session(admin))).getString("data");
        HSSFWorkbook book = new HSSFWorkbook(new FileInputStream("src/main/webapp/doc/门店导入模板2.xls"));
        // A single store code in column A of the first data row.
        book.getSheetAt(0).createRow(1).createCell(0).setCellValue("01");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        book.close();
        // The same bytes are uploaded twice, and each upload must answer with an empty message.
        for (int i = 0; i < 2; i++) {
            assertEquals("{message:\"\"}", answer(fileUpload("/management/uploadshops.do").file(new MockMultipartFile("file", "门店.xls", null, out.toByteArray()))
                    .param("excelfile", "file").param("taskid", taskid).session(admin)));
        }
        // Exactly one W_TaskDept row for the task proves the second upload did not add a second
        // link.
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from W_TaskDept where TaskID = ?", Integer.class, Integer.valueOf(taskid)));
    }

    @Test
    public void aGuidesChangeOfStoreUnderZhxF100GoesToTheF100Server() throws Exception {
        // Collects the path and body of each request the fake server receives, for the final
        // assertion.
        StringBuilder seen = new StringBuilder();
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The \A delimiter makes Scanner return the whole request body as one token.
            seen.append(exchange.getRequestURI().getPath()).append(' ')
                    .append(new java.util.Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // Replying with Success true lets the caller treat the push as accepted, so the store
            // change is reported as successful.
            byte[] body = "{\"Success\":true,\"Message\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The URL ends in /f100, which is why the path recorded by the server must start with
            // "/f100 ".
            jdbc.update("INSERT INTO dbo.W_InterfaceOut (InterfaceID, Subsystem, Active, Version, UrlSup, Password) VALUES ('BJ352', 'Zhx', 1, 'F100', ?, 'token352')",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/f100");
            jdbc.update("insert into Department (DepartmentID, Code, Department) values ('BJ352', 'BJ352', N'新店')");
            // The guide starts in store 01 and is moved to the new store BJ352.
            jdbc.update("insert into Employee (EmployeeID, Code, Name, DepartmentID, IsGuide, StopFlag) values ('BJ352', 'BJ352', N'导购乙', '01', 1, 0)");
            // savevip 0 asks for the move without the member option, and code "1" means the change
            // succeeded.
            assertEquals("1", JSON.parseObject(answer(post("/employee/changeshop.html").session(admin)
                    .param("employeeid", "BJ352").param("departmentid", "BJ352").param("savevip", "0"))).getString("code"));
            // The server must have been called on /f100 with the employee-to-shop api code in its
            // body, proving the change went out through the Zhx F100 row.
            assertTrue(seen.toString(), seen.toString().startsWith("/f100 ") && seen.toString().contains("apicode=vset.employee.item.toshop"));
        } finally {
            // Runs even when an assertion fails, so the interface row pointing at a stopped server
            // does not linger.
            jdbc.update("DELETE FROM dbo.W_InterfaceOut WHERE InterfaceID = 'BJ352'");
            server.stop(0);
        }
    }

    @Test
    public void anUpgradedMemberKeepsThePointsLeftAfterTheDeduction() throws Exception {
        jdbc.update("insert into VIPType (VIPTypeID, VIPType, Grade, ValidityMonth) values ('BJ353A', N'银', 1, 12)");
        // The gold tier costs 30 points to reach, and the member below holds 40.
        jdbc.update("insert into VIPType (VIPTypeID, VIPType, Grade, MinusPoint, RiseFlag, PointNum) values ('BJ353B', N'金', 2, 30, 2, 0)");
        jdbc.update("insert into VIP (VIPID, Code, VIP, VIPTypeID, DepartmentID, StopFlag, UsablePoint, UsableDepositAmount) values ('BJ353', 'BJ353', N'会员', 'BJ353A', '01', 0, 40, 0)");
        Vip vip = new Vip();
        vip.setVipid("BJ353");
        // The upgrade endpoint finds the member through the session's "vip" attribute; only the id
        // is set here, so the rest is read from the database.
        MockHttpSession member = new MockHttpSession();
        member.setAttribute("vip", vip);
        assertEquals("会员升级成功", JSON.parseObject(answer(post("/posSales/upgrade.do").session(member).param("upgradetypeid", "BJ353B"))).getString("message"));
        // Worked example: 40 points held minus the 30 the gold tier deducts leaves 10; compareTo
        // ignores the scale the column returns.
        assertEquals(0, new BigDecimal("10").compareTo(jdbc.queryForObject("select UsablePoint from VIP where VIPID = 'BJ353'", BigDecimal.class)));
        assertEquals("BJ353B", jdbc.queryForObject("select VIPTypeID from VIP where VIPID = 'BJ353'", String.class));
        // The upgrade also gives the member an end date.
        assertNotNull(jdbc.queryForObject("select EndDate from VIP where VIPID = 'BJ353'", java.util.Date.class));
    }

    @Test
    public void aPointsUpgradeWhoseRegentDeductionFailsLeavesTheMemberAsItWas() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Status 503 with length -1 sends no body, so every call to this server fails.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        try {
            // The REGENT row supplies the server URL and a key and password, so the deduction for
            // the upgrade is sent to the failing server.
            jdbc.update("INSERT INTO dbo.W_InterfaceOut (InterfaceID, Subsystem, Active, UrlSup, KeySup, Password) VALUES ('M5-R', 'REGENT', 1, ?, 'user', 'secret')",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/regent");
            jdbc.update("insert into VIPType (VIPTypeID, VIPType, Grade) values ('M5-T1', N'银', 1)");
            jdbc.update("insert into VIPType (VIPTypeID, VIPType, Grade, MinusPoint, RiseFlag, PointNum) values ('M5-T2', N'金', 2, 30, 2, 0)");
            jdbc.update("insert into VIP (VIPID, Code, VIP, VIPTypeID, StopFlag, UsablePoint) values ('M5-V1', 'M5-V1', N'会员', 'M5-T1', 0, 40)");
            Vip vip = new Vip();
            vip.setVipid("M5-V1");
            // Both the member's id and number are set on the session object.
            vip.setVipno("M5-V1");
            MockHttpSession member = new MockHttpSession();
            member.setAttribute("vip", vip);
            JSONObject result = JSON.parseObject(answer(post("/posSales/upgrade.do").session(member).param("upgradetypeid", "M5-T2")));
            // Code and message are joined so one assertion shows both when it fails.
            assertEquals("0 会员升级失败", result.getString("code") + " " + result.getString("message"));
            // Type unchanged and no W_VipTypeHistory row: a failed remote deduction leaves no
            // trace of the upgrade.
            assertEquals("M5-T1", jdbc.queryForObject("select VIPTypeID from VIP where VIPID = 'M5-V1'", String.class));
            assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from W_VipTypeHistory where VipID = 'M5-V1'", Integer.class));
        } finally {
            jdbc.update("DELETE FROM dbo.W_InterfaceOut WHERE InterfaceID = 'M5-R'");
            server.stop(0);
        }
    }

    @Test
    public void aSpendTierWithoutAOneTimeAmountWaitsForTheSpendWithinItsDays() throws Exception {
        jdbc.update("insert into VIPType (VIPTypeID, VIPType, Grade) values ('M5-T3', N'银', 98)");
        // RiseFlag 1 with BuyMoney 1000 and DateLimit 30 describes a spend tier with no one-time
        // amount.
        jdbc.update("insert into VIPType (VIPTypeID, VIPType, Grade, RiseFlag, BuyMoney, DateLimit) values ('M5-T4', N'金', 99, 1, 1000, 30)");
        jdbc.update("insert into VIP (VIPID, Code, VIP, VIPTypeID, StopFlag, UsablePoint) values ('M5-V2', 'M5-V2', N'会员', 'M5-T3', 0, 0)");
        // Worked example: this order and the one below each bring 10, so the member's spend is 20,
        // far short of 1000.
        jdbc.update("insert into EShopOrder (EShopOrderID, No, Vipid, AllotSales) values (2147480001, 'M5-O1', 'M5-V2', 10)");
        jdbc.update("insert into WD_Orders (OrderID, Vipid, AllotSales, pay_time) values (4353, 'M5-V2', 10, CURRENT_TIMESTAMP)");
        try {
            // The service gets the member as the mapper loads it, the same shape it receives in
            // the application.
            viptypeService.vipupgrade(vipMapper.selectByPrimaryKey("M5-V2"));
            // The member stays on the lower tier because the spend within the tier's days has not
            // been reached.
            assertEquals("M5-T3", jdbc.queryForObject("select VIPTypeID from VIP where VIPID = 'M5-V2'", String.class));
        } finally {
            jdbc.update("delete from EShopOrder where EShopOrderID = 2147480001");
        }
    }
}
