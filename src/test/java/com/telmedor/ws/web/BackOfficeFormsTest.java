/*
 * Drives back-office controllers through MockMvc the way the admin pages do: setUp signs in as
 * admin, each test seeds rows with JdbcTemplate, posts form fields, JSON bodies or multipart
 * files, and then checks the returned JSON code, a generated file or the rows left in the
 * database. Spreadsheets for imports are built in memory with POI or filled from the shipped
 * templates, and a store user is simulated by putting a WUser of type 2 under the session
 * attribute user. The image test blanks its configuration rows in finally and the QR code test
 * moves the default store back to 01 at its end.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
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
import com.telmedor.ws.data.entity.WUser;

/** Back-office jobs: the official account's menu, the stock import, image upload, mall page goods modules, district managers and member types. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class BackOfficeFormsTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    private MockMvc mvc;

    private MockHttpSession admin;

    @Before
    public void setUp() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        admin = new MockHttpSession(context.getServletContext());
        // The session returned by the login request is kept, so the sign-in state the login
        // handler sets travels with every later request that uses it.
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andReturn().getRequest().getSession();
    }

    private String answer(RequestBuilder request) throws Exception {
        // Decoded as UTF-8 explicitly, since the mock response's own string conversion defaults to
        // ISO-8859-1 and would garble Chinese text and messages.
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    private JSONObject json(String url, String body) throws Exception {
        // Posts a JSON body with the admin session and parses the reply as an object; a reply that
        // is not a JSON object makes parseObject throw.
        return JSON.parseObject(answer(post(url).session(admin).contentType(MediaType.APPLICATION_JSON).content(body)));
    }

    // Two orders each carry a profit row with AllotSales 100; a summary limited to the first month
    // and filtered by the store's name must total 100, not 200, so the date range has to reach the
    // summary query.
    @Test
    public void theProfitSummaryOfOneStoreKeepsTheOrderDateRange() throws Exception {
        jdbc.update("insert into Department(DepartmentID, Code, Department) values('PS-D', 'PS1', N'分成店')");
        for (int n = 1; n <= 2; n++) {
            // The date string builds day 5 of month n, so order 82401 falls inside the queried
            // range and 82402 outside it.
            jdbc.update("insert into EShopOrder(EShopOrderID, No, Date) values(?, ?, ?)", 82400 + n, "PS" + n, "2030-0" + n + "-05");
            jdbc.update("insert into W_Profitshar(EShopOrderID, GoodsID, OwnerDeptID, SaleQty, ReturnQty, AllotSales, OwnerAmt) values(?, 'PS-G', 'PS-D', 1, 0, 100, 10)", 82400 + n);
        }
        JSONObject sum = JSON.parseObject(answer(post("/eshoporder/profitsharsumdata.do").session(admin).param("status", "s1").param("pageno", "1")
                .param("pagesize", "10").param("date", "2030-01-01").param("date1", "2030-01-31").param("condition", "分成店")));
        JSONObject row = sum.getJSONObject("data").getJSONObject("orderlist").getJSONArray("orders").getJSONObject(0);
        assertEquals(0, new java.math.BigDecimal("100").compareTo(row.getBigDecimal("AllotSales")));
    }

    // Each of two members in different stores is the distributor and recommender of one order; a
    // store user of PE-D1 must get only order PE1 from both profit exports.
    @Test
    public void aStoreUsersProfitExportsHoldOnlyItsStoresMembers() throws Exception {
        jdbc.update("insert into VIP (VIPID, Code, VIP, DepartmentID) values ('PE-V1', 'PE-V1', N'甲', 'PE-D1'), ('PE-V2', 'PE-V2', N'乙', 'PE-D2')");
        for (int n = 1; n <= 2; n++) {
            jdbc.update("insert into EShopOrder(EShopOrderID, No, Date) values(?, ?, '2030-01-05')", 82410 + n, "PE" + n);
            jdbc.update("insert into W_Profitshar(EShopOrderID, GoodsID, SaleQty, AllotSales, Status, Created, Distributer, DistributerAmt, RecommenderVIP, Rec_ReturnAmt)"
                    + " values(?, 'PE-G', 1, 100, 1, '2030-01-05', ?, 10, ?, 5)", 82410 + n, "PE-V" + n, "PE-V" + n);
        }
        // Usertype 2 with a department id makes this a store user; the controllers read it from
        // the user session attribute, so no login request is needed.
        WUser storeUser = new WUser();
        storeUser.setUsertype((byte) 2);
        storeUser.setDepartmentid("PE-D1");
        MockHttpSession store = new MockHttpSession();
        store.setAttribute("user", storeUser);
        for (String export : new String[]{"/distribute/outputprof.html", "/vipmanager/outputprof.html"}) {
            String xls = answer(post(export).session(store).param("nickname", "").param("mobilephone", "").param("status", "").param("source", ""));
            // Matching >PE1< with the tag brackets ties the order number to a whole cell's text,
            // and the export path is the failure message so the failing export is named.
            assertTrue(export, xls.contains(">PE1<") && !xls.contains(">PE2<"));
        }
    }

    @Test
    public void theOfficialAccountMenuIsSaved() throws Exception {
        // Menu names arrive %u-escaped and the link percent-encoded; the assertions below expect
        // both stored decoded, with menu 11 a child of menu 1.
        assertEquals("1", json("/Config/savemenu.html", "[{\"menuid\":1,\"pmenuid\":0,\"menuname\":\"%u5546%u57CE\",\"menuidx\":1,\"linkurl\":\"\"},"
                + "{\"menuid\":11,\"pmenuid\":1,\"menuname\":\"%u9996%u9875\",\"menuidx\":1,\"linkurl\":\"http%3A//localhost/mall.do\"}]").getString("code"));
        assertEquals("商城", jdbc.queryForObject("select MenuName from W_Menu where MenuID = 1", String.class));
        assertEquals("http://localhost/mall.do", jdbc.queryForObject("select LinkUrl from W_Menu where MenuID = 11", String.class));
    }

    // Builds a one-row xlsx with the template's header, where goods are matched by code and colour
    // and size by name; the imported quantity 7 must land on the W_Store row for those three ids.
    @Test
    public void stockIsImportedFromTheStandardXlsxTemplate() throws Exception {
        jdbc.update("insert into W_Goods (GoodsID, Code, GoodName) values ('G2401', 'K2401', N'衬衫')");
        jdbc.update("insert into Color (ColorID, No, Color) values ('C2401', '01', N'酒红')");
        jdbc.update("insert into Size (SizeID, No, Size) values ('S2401', '01', N'XL')");
        XSSFWorkbook book = new XSSFWorkbook();
        List<String> head = Arrays.asList("商品编号", "供应商编号", "颜色", "尺码", "库存", "单价", "条形码");
        List<String> line = Arrays.asList("K2401", "", "酒红", "XL", "7", "99", "6900000024019");
        // Both rows sit on the same named sheet, and every cell, numbers included, is written as
        // text.
        Row h = book.createSheet("库存信息").createRow(0), r = book.getSheet("库存信息").createRow(1);
        for (int i = 0; i < head.size(); i++) {
            h.createCell(i).setCellValue(head.get(i));
            r.createCell(i).setCellValue(line.get(i));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        book.close();
        JSONObject done = JSON.parseObject(answer(fileUpload("/goods/uploadstore.do").file(new MockMultipartFile("file", "库存.xlsx", null, out.toByteArray()))
                .param("excelfile", "file").session(admin)));
        // The server's message is the assertion message, so a rejected import shows its reason.
        assertEquals(done.getString("message"), "1", done.getString("code"));
        assertEquals(Integer.valueOf(7), jdbc.queryForObject("select Quantity from W_Store where GoodsID = 'G2401' and ColorID = 'C2401' and SizeID = 'S2401'", Integer.class));
    }

    // The second data row skips column two with ss:Index=3, so the colour name must be read into
    // the third column instead of shifting left into the empty second one.
    @Test
    public void anExcelXmlImportKeepsACellThatFollowsAnEmptyOneInItsColumn() throws Exception {
        String xml = "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">"
                + "<Worksheet ss:Name=\"颜色信息\"><Table><Row><Cell><Data ss:Type=\"String\">颜色编码</Data></Cell><Cell><Data ss:Type=\"String\">供应商编号</Data></Cell>"
                + "<Cell><Data ss:Type=\"String\">颜色名称</Data></Cell></Row><Row><Cell><Data ss:Type=\"String\">X4301</Data></Cell>"
                + "<Cell ss:Index=\"3\"><Data ss:Type=\"String\">靛蓝</Data></Cell></Row></Table></Worksheet></Workbook>";
        // The upload carries an .xls name although its body is SpreadsheetML XML, and the
        // assertion expects the import to read it.
        answer(fileUpload("/color/uploadcolor.do").file(new MockMultipartFile("file", "颜色.xls", null, xml.getBytes(StandardCharsets.UTF_8)))
                .param("excelfile", "file").session(admin));
        assertEquals("靛蓝", jdbc.queryForObject("select Color from Color where No = 'X4301'", String.class));
    }

    @Test
    public void anUploadedImageIsWrittenUnderTheGoodsImageFolder() throws Exception {
        // Kind 14 config rows 1 to 3 are set for the upload: row 1 to a new temp folder and row 3
        // to goodsimg, so the file must then appear in root/goodsimg.
        File root = Files.createTempDirectory("upload").toFile();
        jdbc.update("update W_Config set ItemValue = ? where Kind = '14' and ConfigNo = '1'", root.getPath());
        jdbc.update("update W_Config set ItemValue = 'http://localhost/' where Kind = '14' and ConfigNo = '2'");
        jdbc.update("update W_Config set ItemValue = 'goodsimg' where Kind = '14' and ConfigNo = '3'");
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            String url = answer(fileUpload("/FileUpload/imgfile/3/1/upLoadImg.html").file(new MockMultipartFile("imgfile", "a.png", "image/png", png.toByteArray())).session(admin));
            // The reply is a quoted string ending in the file name, so the name is cut between the
            // last slash and the last quote, e.g. .../goodsimg/abc.png" gives abc.png.
            String name = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('"'));
            assertTrue(url, name.endsWith(".png") && new File(new File(root, "goodsimg"), name).isFile());
        } finally {
            // Runs even on failure so no later test writes into this temp folder; the rows are
            // blanked rather than restored.
            jdbc.update("update W_Config set ItemValue = '' where Kind = '14' and ConfigNo in ('1', '2', '3')");
        }
    }

    // Both editor paths save a goods module: first as new with showsetid 0 and three goods, then
    // as an edit of the same id with two goods in reverse order.
    @Test
    public void aMallPageGoodsModuleIsEditedInBothEditors() throws Exception {
        jdbc.update("insert into W_Goods (GoodsID, Code, GoodName) values ('G2411', 'K2411', N'甲'), ('G2412', 'K2412', N'乙'), ('G2413', 'K2413', N'丙')");
        jdbc.update("insert into W_MicroForm (FormID, FormTitle, MouldID) values (1, N'微页面', 1)");
        for (String editor : new String[]{"/shop", "/shopso"}) {
            // Only the first element of each posted array carries the module's display fields; the
            // other elements give just their goods.
            String head = "\"showarea\":1,\"formid\":1,\"showindex\":1,\"showgoodsname\":1,\"showtag\":0,\"showpirce\":1,\"numofrow\":2";
            assertEquals("1", json(editor + "/saveshopgoods.html", "[{\"showsetid\":0," + head + ",\"goodsid\":\"G2411\",\"imgpath\":\"\"},"
                    + "{\"showsetid\":0,\"goodsid\":\"G2412\",\"imgpath\":\"\"},{\"showsetid\":0,\"goodsid\":\"G2413\",\"imgpath\":\"\"}]").getString("code"));
            // The highest ShowSetID is taken as the module just created, which holds while nothing
            // else inserts modules during the test.
            Integer id = jdbc.queryForObject("select max(ShowSetID) from W_ShowSet", Integer.class);
            JSONObject edited = json(editor + "/saveshopgoods.html", "[{\"showsetid\":" + id + "," + head + ",\"goodsid\":\"G2413\",\"imgpath\":\"\"},"
                    + "{\"showsetid\":" + id + ",\"goodsid\":\"G2411\",\"imgpath\":\"\"}]");
            assertEquals(edited.getString("message"), "1", edited.getString("code"));
            // Exactly G2413 then G2411 must remain: the edit replaces the three earlier detail
            // lines rather than adding to them, and line order follows the posted order.
            assertEquals(Arrays.asList("G2413", "G2411"), jdbc.queryForList("select GoodsID from W_ShowSetDtl where ShowSetID = ? order by LineID, ShowSetDtlId", String.class, id));
        }
    }

    // Requests without a session get code 0 from both editors and the row stays; the admin session
    // then deletes it with code 1.
    @Test
    public void aMallPageModuleIsDeletedOnlyBySomeoneSignedIn() throws Exception {
        jdbc.update("insert into W_ShowSet (ShowSetID, ShowSetName, ShowArea, ShowIndex) values (2421, N'模块', 1, 1)");
        assertEquals("0", JSON.parseObject(answer(post("/shop/delshowset.html").param("showsetid", "2421"))).getString("code"));
        assertEquals("0", JSON.parseObject(answer(post("/shopso/delshowset.html").param("showsetid", "2421"))).getString("code"));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from W_ShowSet where ShowSetID = 2421", Integer.class));
        assertEquals("1", JSON.parseObject(answer(post("/shop/delshowset.html").session(admin).param("showsetid", "2421"))).getString("code"));
    }

    // Two managers are saved one after another with one store each; saving the second must not
    // remove the first's store link, and saving the first again with an empty depts list must
    // remove all of his links.
    @Test
    public void eachNewDistrictManagerKeepsHisStoresUntilTheyAreCleared() throws Exception {
        jdbc.update("insert into Department (DepartmentID, Code, Department, StopFlag) values ('D2401', 'D2401', N'东店', 0), ('D2402', 'D2402', N'西店', 0)");
        for (String n : new String[]{"1", "2"}) {
            JSONObject saved = JSON.parseObject(answer(post("/employee/saveEmployee.html").session(admin).param("employeeid", "").param("Code", "M240" + n)
                    .param("EmployeeName", "区经理" + n).param("MobilPhone", "1390000240" + n).param("Departmentid", "01").param("ZW", "店长")
                    .param("districtmanagerflag", "1").param("depts", "D240" + n).param("isdistribute", "0")));
            assertEquals(saved.getString("message"), "1", saved.getString("code"));
        }
        // In SQL Server + joins the strings into store:code pairs, and ordering by store fixes the
        // expected list.
        assertEquals(Arrays.asList("D2401:M2401", "D2402:M2402"), jdbc.queryForList("select m.DepartmentID + ':' + e.Code from W_DistrictManager m"
                + " join Employee e on e.EmployeeID = m.EmployeeID where e.Code like 'M240%' order by m.DepartmentID", String.class));

        String id = jdbc.queryForObject("select EmployeeID from Employee where Code = 'M2401'", String.class);
        answer(post("/employee/saveEmployee.html").session(admin).param("employeeid", id).param("Code", "M2401").param("EmployeeName", "区经理1")
                .param("MobilPhone", "13900002401").param("Departmentid", "01").param("ZW", "店长").param("districtmanagerflag", "1").param("depts", "").param("isdistribute", "0"));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from W_DistrictManager where EmployeeID = ?", Integer.class, id));
    }

    // A store user of D2431 gets code 0 for the other store's application and code 1 for its own,
    // leaving only AP2432.
    @Test
    public void aStoreUserDeletesOnlyItsOwnStoresInterfaceApplications() throws Exception {
        jdbc.update("insert into W_Apply (ApplyID, Code, DepartmentID, ApplyFlag) values ('AP2431', 'D2431', 'D2431', 1), ('AP2432', 'D2432', 'D2432', 1)");
        WUser storeUser = new WUser();
        storeUser.setUsertype((byte) 2);
        storeUser.setDepartmentid("D2431");
        MockHttpSession store = new MockHttpSession();
        store.setAttribute("user", storeUser);
        assertEquals("0", JSON.parseObject(answer(post("/apply/deleteapply.html").session(store).param("applyid", "AP2432"))).getString("code"));
        assertEquals("1", JSON.parseObject(answer(post("/apply/deleteapply.html").session(store).param("applyid", "AP2431"))).getString("code"));
        assertEquals(Arrays.asList("AP2432"), jdbc.queryForList("select ApplyID from W_Apply where ApplyID like 'AP243%'", String.class));
    }

    // A member type is created on the list endpoint, where viptypeid 0 marks a new row, then saved
    // again through the form endpoint, which must store RiseFlag 1.
    @Test
    public void aMemberTypeMadeOnTheTypeListIsEditedInItsForm() throws Exception {
        assertEquals("1", json("/vipmanager/saveviptype.do", "[{\"viptypeid\":\"0\",\"viptype\":\"银卡\",\"grade\":\"1\",\"discountrate\":\"9.5\",\"webflag\":\"false\"}]").getString("code"));
        String id = jdbc.queryForObject("select VIPTypeID from VIPType where VIPType = N'银卡'", String.class);
        // The placeholder x= parameter lets every appended pair start with &; the loop adds
        // birthdayticket1 to 6 and their detail ids, all -1.
        StringBuilder tickets = new StringBuilder("/vipType/saveviptype.do?x=");
        for (int i = 1; i < 7; i++) {
            tickets.append("&birthdayticket").append(i).append("=-1&birthdayticketdtl").append(i).append("=-1");
        }
        JSONObject saved = json(tickets.toString(), "{\"viptypeid\":\"" + id + "\",\"viptype\":\"银卡\",\"grade\":\"1\",\"discountrate\":\"9\",\"riseflag\":\"1\",\"datelimit\":\"30\",\"buymoney\":\"500\"}");
        assertEquals(saved.getString("message"), "1", saved.getString("code"));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select RiseFlag from VIPType where VIPTypeID = ?", Integer.class, id));
    }
    // The QR code for a store is served as a JPEG that ImageIO can read, then updateDefWH makes
    // that store the only one with DefaultFlag 1.
    @Test
    public void aStoreQrCodeNeedsNoMallLogoAndOneStoreStaysTheDefault() throws Exception {
        jdbc.update("insert into Department (DepartmentID, Code, Department, DefaultFlag, StopFlag) values ('D2411', 'D2411', N'南店', 0, 0)");
        org.springframework.mock.web.MockHttpServletResponse qr = mvc.perform(post("/management/qrCode.html").session(admin).param("departmentid", "D2411")).andReturn().getResponse();
        assertTrue(qr.getContentType(), qr.getContentType().startsWith("image/jpeg") && ImageIO.read(new java.io.ByteArrayInputStream(qr.getContentAsByteArray())) != null);
        // The body is the JSON string success, quotes included.
        assertEquals("\"success\"", answer(post("/management/updateDefWH.html").session(admin).param("departmentid", "D2411")));
        assertEquals(Arrays.asList("D2411"), jdbc.queryForList("select DepartmentID from Department where DefaultFlag = 1", String.class));
        // Puts the default back on store 01 so later tests see the usual default; it runs only
        // when the assertions above pass.
        jdbc.update("update Department set DefaultFlag = case when DepartmentID = '01' then 1 else 0 end");
    }

    // Each template type from 1 to 13 except 6 must answer 200 with a binary xls workbook whose
    // first sheet's first row holds at least one cell.
    @Test
    public void everyImportTemplateIsServed() throws Exception {
        for (String type : new String[]{"1", "2", "3", "4", "5", "7", "8", "9", "10", "11", "12", "13"}) {
            org.springframework.mock.web.MockHttpServletResponse file = mvc.perform(post("/FileUpload/downloadsmodel.html").session(admin).param("filetype", type)).andReturn().getResponse();
            assertEquals(type, 200, file.getStatus());
            // getLastCellNum is -1 for a row without cells and getRow(0) is null on an empty
            // sheet, which throws here, so > 0 needs a header cell.
            assertTrue(type, new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(file.getContentAsByteArray())).getSheetAt(0).getRow(0).getLastCellNum() > 0);
        }
    }

    // Each list endpoint gets its filters as a form-encoded body, with start and end dates for the
    // order lists or a store code for applications, plus paging, and must answer code 1.
    @Test
    public void listsTakeTypedEndDatesAndStoreCodes() throws Exception {
        String[][] lists = {
                {"/delivery/listdata.html", "no=&deliveryno=&code=&bdate=2026-01-01&edate=2026-12-31&senddate=&senddate1=2026-12-31&department=&goodsno=&deliverytype=&ordertype=&status="},
                {"/returnorder/returneddata.html", "no=&orderno=&vip=&bdate=2026-01-01&edate=2026-12-31&department=&goodsno=&business=&businessno=&ordertype=&status="},
                {"/repairmanage/repairlist.html", "no=&orderno=&vip=&bdate=2026-01-01&edate=2026-12-31&department=&goodsno=&postno=&orderflag="},
                {"/apply/applylistdata.html", "ApplyID=&Code=S02&DepartmentID=&ApplyFlag="}};
        for (String[] list : lists) {
            String found = answer(post(list[0]).session(admin).contentType(MediaType.APPLICATION_FORM_URLENCODED).content(list[1] + "&pageno=1&pagesize=20"));
            assertEquals(found, "1", JSON.parseObject(found).getString("code"));
        }
    }

    /** Fills the second row of the first sheet of an import template under webapp/doc. */
    private MockMultipartFile filled(String template, String... cells) throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root; the template's own first row is kept.
        org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.FileInputStream("src/main/webapp/doc/" + template));
        // createRow replaces any existing second row, and cells are written in order from column
        // 0, all as text.
        Row row = book.getSheetAt(0).createRow(1);
        for (int i = 0; i < cells.length; i++) {
            row.createCell(i).setCellValue(cells[i]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        book.close();
        // The part is named file, matching the excelfile parameter the upload tests send, and
        // keeps the template's name as its file name.
        return new MockMultipartFile("file", template, null, out.toByteArray());
    }

    // A member import must give the new member InitSalesPoint 5 from its eleventh cell; a store
    // import follows and the imported store must then be suspendable.
    @Test
    public void membersAreImportedWithTheirPointsAndStoresCanBeSuspended() throws Exception {
        // Employee E2421 is a guide in store 01, and the member row names the store, the employee
        // code and the guide's name in its last three cells.
        jdbc.update("insert into Employee (EmployeeID, Code, Name, DepartmentID, IsGuide, StopFlag) values ('E2421', 'E2421', N'导购丙', '01', 1, 0)");
        answer(fileUpload("/vipmanager/uploadvip.do").file(filled("会员导入模板.xls", "V2421", "普通会员", "会员丙", "女", "1991-02-03", "", "", "丙", "13900002421",
                "", "5", "0", "01", "E2421", "导购丙")).param("excelfile", "file").session(admin));
        assertEquals(0, new java.math.BigDecimal("5").compareTo(jdbc.queryForObject("select InitSalesPoint from VIP where Code = 'V2421'", java.math.BigDecimal.class)));
        answer(fileUpload("/management/uploaddept.do").file(filled("门店导入模板.xls", "S2421", "直营店", "导入店", "", "", "", "一路1号")).param("excelfile", "file").session(admin));
        // The suspend call takes the DepartmentID, so it is looked up from the imported store
        // code.
        String store = jdbc.queryForObject("select DepartmentID from Department where Code = 'S2421'", String.class);
        assertEquals("1", JSON.parseObject(answer(post("/management/newsuspend.html").session(admin).param("departmentid", store))).getString("code"));
    }

    // A search plan saved for user 1 must come back with its condition JSON unchanged in
    // plancontext.
    @Test
    public void aSavedMemberSearchPlanKeepsItsConditions() throws Exception {
        answer(post("/vipmanager/savevipsearchplan.html").session(admin).param("searchplan", "{\"vip\":\"丁\"}").param("planname", "丁").param("userid", "1"));
        assertEquals("{\"vip\":\"丁\"}", JSON.parseObject(answer(post("/vipmanager/getsearchplan.html").session(admin).param("userid", "1")))
                .getJSONArray("data").getJSONObject(0).getString("plancontext"));
    }

    // Approving a 50.05 withdrawal must turn a 99999.99 current rebate into 99949.94 and 0 paid
    // out into 50.05, exact to the cent.
    @Test
    public void anApprovedWithdrawalMovesTheExactAmountBetweenTheDistributorsBalances() throws Exception {
        jdbc.update("insert into W_Distributer (VIP, CurrRebate, OutRebate, Status) values ('M5-D1', 99999.99, 0, 1)");
        jdbc.update("insert into W_GetCash (GetCashID, VIPID, CashNum, Status) values (4351, 'M5-D1', 50.05, 0)");
        assertEquals("已处理", JSON.parseObject(answer(post("/distribute/handlecash.do").session(admin).param("getcashid", "4351")
                .param("handletype", "1"))).getString("message"));
        // Map toString shows both columns at two decimals, so any rounding drift would change the
        // text.
        assertEquals("{CurrRebate=99949.94, OutRebate=50.05}", jdbc.queryForMap("select CurrRebate, OutRebate from W_Distributer where VIP = 'M5-D1'").toString());
    }

    // Repair 92723 already has Status 4; setfee must answer code 0 and leave both Status and the
    // 100 fee unchanged.
    @Test
    public void aPaidRepairIsNotPricedAgain() throws Exception {
        jdbc.update("insert into W_Repair(RepairID,RepairNo,VIPID,Fee,PostFee,Status) values(92723,'BF-R3','BF-V4',100,10,4)");
        assertEquals("0", JSON.parseObject(answer(post("/repairmanage/setfee.html").session(admin).param("repairid", "92723")
                .param("postfee", "0").param("json", "[]"))).getString("code"));
        assertEquals("{Status=4, Fee=100.0000}", jdbc.queryForMap("select Status,Fee from W_Repair where RepairID=92723").toString());
    }

    // Reason, carrier name and carrier number contain & and angle brackets; the XML export must
    // parse and give back the same texts.
    @Test
    public void aRepairExportKeepsMarkupInItsTextsAndLeavesAMissingFeeEmpty() throws Exception {
        jdbc.update("insert into W_Repair(RepairID,RepairNo,Fee,PostFee,Status,Reason,PostName,PostNo) values(92431,'R92431',100,10,3,N'扣子 & 拉链 <坏>',N'顺丰&速运','SF<1>')");
        jdbc.update("insert into W_RepairDtl(RepairID,GoodsID,ColorID,SizeID) values(92431,'G92431','C','S')");
        byte[] xls = mvc.perform(post("/repairmanage/outputrepair.html").session(admin).param("no", "R92431").param("bdate", "").param("edate", "").param("vip", "")
                .param("department", "").param("orderno", "").param("goodsno", "").param("postno", "").param("orderflag", "")).andReturn().getResponse().getContentAsByteArray();
        // Parsing throws if the export left & or < unescaped, so reaching the next line already
        // shows the markup was escaped.
        org.w3c.dom.NodeList rows = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xls)).getElementsByTagName("Row");
        // Rows are counted across the document from 0; collapsing whitespace joins item 1's cells,
        // and removing the 100.0000 fee leaves the repair number and the three texts.
        assertEquals("R92431 扣子 & 拉链 <坏> 顺丰&速运 SF<1>", rows.item(1).getTextContent().replaceAll("\\s+", " ").replace(" 100.0000", "").trim());
        assertEquals(4, ((org.w3c.dom.Element) rows.item(3)).getElementsByTagName("Data").getLength());
    }
}
