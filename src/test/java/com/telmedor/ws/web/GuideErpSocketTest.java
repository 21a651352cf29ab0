/*
 * Covers guide-app allocation, fittings, orders and repairs, ERP member upload and return listing,
 * and the order screens fed by a websocket. Most requests go through MockMvc against the root and
 * web Spring contexts, with results checked through JdbcTemplate. The allocation page and the
 * websocket need a real servlet container, so port() lazily starts one embedded Tomcat serving
 * src/main/webapp, shared by every test in the class and stopped in stop(). ERP calls are signed
 * with validService using the GE-APP key that setUp makes sure exists. The websocket test speaks
 * the protocol by hand over raw sockets with open() and frame().
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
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
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.service.IValidService;

/** The guide app's allocation, fittings, orders and repairs; the ERP's member upload and returns; the websocket's screens. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class GuideErpSocketTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private IValidService validService;

    private MockMvc mvc;

    // Static so one container serves all tests of the class; created on first use by port() and
    // shut down once after the last test.
    private static Tomcat tomcat;

    @Before
    public void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        // Insert-if-absent application row whose key GE-KEY signs the ERP requests in uploadvip
        // and the return listing.
        jdbc.update("insert into W_Apply(ApplyID,Code,ApplyKey,ApplyFlag) select 'GE-APP','3600','GE-KEY',1 where not exists(select 1 from W_Apply where ApplyID='GE-APP')");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Skipped when no test started the container.
        if (tomcat != null) {
            tomcat.stop();
            tomcat.destroy();
        }
    }

    /** The program in Tomcat 7, for its pages and its websocket. */
    private static int port() throws Exception {
        // Started once and reused by later calls.
        if (tomcat == null) {
            tomcat = new Tomcat();
            // Port 0 lets the operating system pick a free port.
            tomcat.setPort(0);
            tomcat.setBaseDir(new File("target/guide-erp-socket-tomcat").getAbsolutePath());
            tomcat.addWebapp("", new File("src/main/webapp").getAbsolutePath());
            tomcat.start();
        }
        // Returns the port actually bound, not the 0 passed in.
        return tomcat.getConnector().getLocalPort();
    }

    private String text(RequestBuilder request) throws Exception {
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    private MockHttpSession session(String name, Object value) {
        MockHttpSession session = new MockHttpSession();
        session.setAttribute(name, value);
        return session;
    }

    private MockHttpSession member(String vipid) {
        Vip vip = new Vip();
        vip.setVipid(vipid);
        return session("vip", vip);
    }

    private void vip(String vipid, String department) {
        // Members get type 01, the given store, and zero usable points and deposit.
        jdbc.update("insert into VIP(VIPID,Code,VIP,VIPTypeID,DepartmentID,StopFlag,UsablePoint,UsableDepositAmount) values(?,?,?,'01',?,0,0,0)",
                vipid, vipid, vipid, department);
    }

    private void goods(String goodsid) {
        // The empty ImgPath gives goods without an image; stock is 5 pieces at price 100 in colour
        // GE-C and size GE-Z.
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,Price,ImgPath) values(?,?,N'衬衫',100,'')", goodsid, goodsid);
        jdbc.update("insert into W_Store(GoodsID,ColorID,SizeID,Quantity,TotalSell,Price) values(?,'GE-C','GE-Z',5,0,100)", goodsid);
    }

    private void colourAndSize() {
        // Insert-if-absent, since several tests call this and the rows outlive each test.
        jdbc.update("insert into Color(ColorID,No,Color) select 'GE-C','GE-C',N'GE白' where not exists(select 1 from Color where ColorID='GE-C')");
        jdbc.update("insert into Size(SizeID,No,Size) select 'GE-Z','GE-Z',N'GE码' where not exists(select 1 from Size where SizeID='GE-Z')");
    }

    @Test
    public void theAllocationPageOffersTheStoresMembersWithoutAGuide() throws Exception {
        jdbc.update("insert into Employee(EmployeeID,Code,Name,DepartmentID,IsGuide,StopFlag) values('GE-E1','GE-E1','GE-E1','GE-S1',1,0)");
        vip("GE-V1", "GE-S1");
        String page;
        // Fetched from the running Tomcat rather than MockMvc so the rendered page can be searched
        // for its links.
        try (InputStream in = new URL("http://localhost:" + port() + "/salescenter/allocating.html?employeeid=GE-M&guideid=GE-E1").openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) >= 0; ) body.write(b);
            page = body.toString("UTF-8");
        }
        // Takes the first allocatingtype value offered by the page and feeds it back to the member
        // list, so the test follows whatever value the page offers.
        Matcher link = Pattern.compile("allocatingtype=(\\w+)").matcher(page);
        assertTrue(page, link.find());
        // GE-V1 belongs to store GE-S1 and has no guide row, so it must be offered to GE-E1 of the
        // same store.
        assertTrue(text(post("/salescenter/vipslist.do").param("employeeid", "GE-E1").param("allocatingtype", link.group(1)).param("pageNo", "1"))
                .contains("GE-V1"));
    }

    @Test
    public void aFittingPutInTheGuidesCartIsOrderedAndRepairedAtTheGuidesStore() throws Exception {
        colourAndSize();
        jdbc.update("insert into Department(DepartmentID,Department,Addr) values('GE-S2',N'GE东店',N'东路1号')");
        jdbc.update("insert into Employee(EmployeeID,Code,Name,DepartmentID,IsGuide,StopFlag,VIPID) values('GE-E2','GE-E2','GE-E2','GE-S2',1,0,'GE-V20')");
        vip("GE-V20", "GE-S2");
        vip("GE-V21", "GE-S2");
        goods("GE-G2");
        // A fitting not yet booked, for member GE-V21 and guide GE-E2, holding one item of the
        // goods seeded above.
        jdbc.update("insert into W_Fitting(Fitting,FittingNo,VIPID,EmployeeID,Appointmented) values(93601,'GE-F1','GE-V21','GE-E2',0)");
        jdbc.update("insert into W_FittingDtl(Fitting,GoodsID,ColorID,SizeID) values(93601,'GE-G2','GE-C','GE-Z')");
        // handletype 0 moves the fitting's items into the guide's cart; code 1 signals success.
        assertEquals("1", JSON.parseObject(text(post("/guidecenter/saveFittingtoCart.do").param("fitting", "93601").param("handletype", "0"))).getString("code"));

        @SuppressWarnings("unchecked")
        List<Map<String, Object>> cart = (List<Map<String, Object>>) mvc.perform(get("/gcart/cart.html").session(member("GE-V20")))
                .andReturn().getModelAndView().getModel().get("nList");
        assertEquals(1, cart.size());
        // Only the cart id is sent; the rest of the line must come from the stored cart row, and
        // the order is filed under the fitting's member GE-V21.
        assertEquals("success", text(post("/gcart/createGOrder.do").session(member("GE-V20")).contentType(MediaType.APPLICATION_JSON)
                .content("[{\"gcartid\":" + cart.get(0).get("GCartID") + "}]")));
        Integer orderid = jdbc.queryForObject("select EShopOrderID from EShopOrder where Vipid='GE-V21'", Integer.class);
        assertEquals("\"success\"", text(post("/repair/createrepair.do").session(member("GE-V21")).param("eshoporderid", String.valueOf(orderid))
                .contentType(MediaType.APPLICATION_JSON).content("[{\"goodsid\":\"GE-G2\",\"colorid\":\"GE-C\",\"sizeid\":\"GE-Z\"}]")));
        // The repair takes its address from the store of the guide on the order, GE-S2.
        assertEquals("东路1号", jdbc.queryForObject("select Address from W_Repair where EShopOrderID=?", String.class, orderid));

        // the cashier's order is sent from the guide's store too
        jdbc.update("update VIP set MobilePhone='13800003621' where VIPID='GE-V21'");
        Employee guide = new Employee();
        guide.setEmployeeid("GE-E2");
        guide.setDepartmentid("GE-S2");
        // The cashier is the same guide, placed in GE-S2 through the session employee.
        MockHttpSession cashier = session("employee", guide);
        text(post("/gcart/savecashier.do").session(cashier).param("type", "add").param("goodsid", "GE-G2").param("colorid", "GE-C")
                .param("sizeid", "GE-Z").param("qty", "1"));
        // The cashier order finds the member by the mobile just set and answers the new order id
        // as a JSON string.
        String cashierorder = JSON.parseObject(text(post("/gcart/cashierorder.do").session(cashier).param("mobile", "13800003621")
                .param("deliverytype", "门店自提")), String.class);
        assertEquals("GE-S2", jdbc.queryForObject("select send_warehouseid from EShopOrder where EShopOrderID=?", String.class, Integer.valueOf(cashierorder)));
    }

    private JSONObject uploadvip(String row) throws Exception {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The same ApplyID and DateTime go in the body, so the server can rebuild the signed text.
        String body = "{\"ApplyID\":\"GE-APP\",\"DateTime\":\"" + now + "\",\"Sign\":\"" + validService.getSignature("GE-APP" + now + "127.0.0.1", "GE-KEY")
                + "\",\"Data\":[" + row + "]}";
        return JSON.parseObject(text(post("/uploadvip.do").contentType(MediaType.APPLICATION_JSON).content(body.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void anErpsMemberGetsTheGuideOfItsStoreIsUpdatedByCodeAndItsNewTypeIsNotGivenAtSignIn() throws Exception {
        // Two stores each get a guide with the same name, so the store decides which one is
        // picked.
        jdbc.update("insert into Department(DepartmentID,Department) values('GE-DE',N'GE东店铺'),('GE-DW',N'GE西店铺')");
        jdbc.update("insert into Employee(EmployeeID,Code,Name,DepartmentID,IsGuide,StopFlag) values('GE-E01','GE-E01',N'GE李','GE-DE',1,0),"
                + "('GE-E03','GE-E03',N'GE李','GE-DW',1,0)");
        // The row names the west store and a new member type; only the member name changes between
        // the two uploads below.
        String row = "{\"code\":\"GE-C1\",\"vip\":\"%s\",\"department\":\"GE西店铺\",\"belongguide\":\"GE李\",\"viptype\":\"GE金卡\"}";
        assertEquals("0", uploadvip(String.format(row, "王五")).getString("code"));
        // The same-named guide of the row's store, GE-E03, is chosen over GE-E01 of the east
        // store.
        assertEquals("GE-E03", jdbc.queryForObject("select BelongGuide from VIP where Code='GE-C1'", String.class));
        assertEquals("0", uploadvip(String.format(row, "王五改")).getString("code"));
        // queryForObject needs a single row, so the second upload changed the member found by code
        // instead of adding one.
        assertEquals("王五改", jdbc.queryForObject("select VIP from VIP where Code='GE-C1'", String.class));

        // Fakes a sent text code: the session holds the code and the mobile it was sent to, which
        // the sign-in request repeats.
        MockHttpSession phone = session("randomCode", "360360");
        phone.setAttribute("randomCodeMobile", "13800003622");
        assertTrue(text(post("/mall/logincheck.do").session(phone).param("mobile", "13800003622").param("code", "360360")).startsWith("succ"));
        // Fails unless a member with that mobile exists after sign-in and its type has a non-null
        // Grade.
        assertNotNull(jdbc.queryForObject("select t.Grade from VIP v join VIPType t on v.VIPTypeID=t.VIPTypeID where v.MobilePhone='13800003622'", Integer.class));
    }

    @Test
    public void aMembersReturnIsListedToTheErpByTheOrdersStore() throws Exception {
        colourAndSize();
        vip("GE-V7", "GE-R");
        // Order 93607 sits in store GE-R with order_flag 3, ready for a return of its one line.
        jdbc.update("insert into EShopOrder(EShopOrderID,No,ComOrderNo,Date,Vipid,DepartmentID,order_flag,OrderKind,PointOrder,AmountSum)"
                + " values(93607,'GE_93607','GE-C93607',CURRENT_TIMESTAMP,'GE-V7','GE-R',3,1,0,100)");
        jdbc.update("insert into EShopOrderDetail(EShopOrderID,GoodsID,ColorID,SizeID,Quantity,UnitPrice,Amount,PackageNum) values(93607,'GE-G7','GE-C','GE-Z',1,100,100,1)");
        assertEquals("\"success\"", text(post("/return/createreturn.do").session(member("GE-V7")).param("eshoporderid", "93607").param("resean", "size")
                .contentType(MediaType.APPLICATION_JSON).content("[{\"goodsid\":\"GE-G7\",\"colorid\":\"GE-C\",\"sizeid\":\"GE-Z\",\"unitprice\":100,\"quantity\":1,\"amount\":100}]")));

        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Unlike uploadvip, this signature also covers the department, placed between ApplyID and
        // DateTime; the other filters are left empty.
        JSONObject listed = JSON.parseObject(text(post("/getreturn.do").param("ApplyID", "GE-APP").param("DateTime", now)
                .param("Sign", validService.getSignature("GE-APP" + "GE-R" + now + "127.0.0.1", "GE-KEY")).param("ReturnID", "").param("ReturnNo", "")
                .param("DepartmentID", "GE-R").param("CreateDate1", "").param("CreateDate2", "").param("Status", "")));
        assertEquals("GE_93607", listed.getJSONObject("data").getJSONArray("Return").getJSONObject(0).getString("No"));
    }

    private static String frame(DataInputStream in) throws Exception {
        // Skips the first byte, which holds the final-frame flag and opcode.
        in.read();
        // The low 7 bits give the length; the value 126 means the real length follows as a 16-bit
        // number. The payload is read right after, as server frames carry no mask key.
        int length = in.read() & 0x7f;
        byte[] answer = new byte[length == 126 ? in.readUnsignedShort() : length];
        in.readFully(answer);
        return new String(answer, "UTF-8");
    }

    private static DataInputStream open(Socket socket) throws Exception {
        // A minimal websocket upgrade request to /websocket.
        socket.getOutputStream().write(("GET /websocket HTTP/1.1\r\nHost: localhost\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n").getBytes("US-ASCII"));
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // Skips the handshake answer: it ends at four line-end bytes in a row, and any other byte
        // resets the count, so the stream is left at the first frame.
        for (int state = 0; state < 4; ) {
            int b = in.read();
            state = (b == '\r' || b == '\n') ? state + 1 : 0;
        }
        return in;
    }

    @Test
    public void bothScreensGetTheOrderOfGoodsImportedWithoutAnImage() throws Exception {
        colourAndSize();
        MockHttpSession admin = new MockHttpSession();
        // Keeps the session the login request ended with, so the upload below runs as the
        // signed-in admin.
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andReturn().getRequest().getSession();
        // Starts from the import template so each sheet's header row is the one the upload
        // expects.
        HSSFWorkbook book = new HSSFWorkbook(new FileInputStream("src/main/webapp/doc/商品及其库存条码导入模板.xls"));
        String[][] rows = {{"商品信息", "商品编号", "GE-G9", "商品名称", "GE无图衬衫", "销售价", "100"},
                {"库存信息", "商品编号", "GE-G9", "颜色", "GE白", "尺码", "GE码", "库存", "5", "单价", "100"}};
        for (String[] cells : rows) {
            Sheet sheet = book.getSheet(cells[0]);
            Row row = sheet.createRow(1);
            // cells holds header and value pairs after the sheet name; each value goes into row 1
            // under the column whose header in row 0 matches.
            for (int i = 1; i < cells.length; i += 2) {
                for (org.apache.poi.ss.usermodel.Cell head : sheet.getRow(0)) {
                    if (head.getStringCellValue().equals(cells[i])) row.createCell(head.getColumnIndex()).setCellValue(cells[i + 1]);
                }
            }
        }
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        book.write(xls);
        book.close();
        // The excelfile parameter names the multipart part to read.
        text(fileUpload("/goods/uploadgoods.do").file(new MockMultipartFile("file", "goods.xls", null, xls.toByteArray())).param("excelfile", "file").session(admin));
        // The upload generates its own GoodsID, so the order line below looks it up by code.
        String goodsid = jdbc.queryForObject("select GoodsID from W_Goods where Code='GE-G9'", String.class);
        jdbc.update("insert into EShopOrder(EShopOrderID,No,Date,order_flag,AmountSum) values(93609,'GE_93609',CURRENT_TIMESTAMP,4,100)");
        jdbc.update("insert into EShopOrderDetail(EShopOrderID,Sn,GoodsID,ColorID,SizeID,Quantity,UnitPrice,Amount) values(93609,1,?,'GE-C','GE-Z',1,100,100)", goodsid);

        int port = port();
        try (Socket first = new Socket("localhost", port); Socket second = new Socket("localhost", port)) {
            // Reads fail after 10 seconds instead of hanging if no frame arrives.
            first.setSoTimeout(10000);
            second.setSoTimeout(10000);
            DataInputStream in1 = open(first);
            DataInputStream in2 = open(second);
            // Gives the server time after both handshakes before the message is sent.
            Thread.sleep(500);
            byte[] message = "{\"type\":\"order\",\"orderid\":93609}".getBytes("UTF-8");
            OutputStream out = first.getOutputStream();
            // 0x81 is a final text frame; 0x80 sets the mask bit on a length below 126, here 32
            // bytes. The four zero bytes are the mask key, and masking with zero leaves the
            // payload unchanged, so it is written as is.
            out.write(new byte[] { (byte) 0x81, (byte) (0x80 | message.length), 0, 0, 0, 0 });
            out.write(message);
            // Both connections, the sender included, must receive the order with its number and
            // the imported goods name.
            for (DataInputStream in : new DataInputStream[] {in1, in2}) {
                String text = frame(in);
                assertTrue(text, text.contains("GE_93609") && text.contains("GE无图衬衫"));
            }
        }
    }
}
