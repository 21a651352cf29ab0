/*
 * Works the admin endpoints for colours, goods types, goods, guides and members' sales through
 * MockMvc with a logged-in admin session, and uses JdbcTemplate to seed the rows that block a
 * delete and to read back what a save wrote. The small helpers wrap one endpoint each, so a test
 * reads as a sequence of saves, listings and deletes. Colour numbers, goods-type ids and guide
 * codes are prefixed per test so the tests do not see each other's rows.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The back office's ERP data: colours, goods types and shopping guides as the admin keeps them, and members' POS sales. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // The root context holds services, mappers and security, and the web context is its child
        // with the controllers that MockMvc calls.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class ErpCoreTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    private MockMvc mvc;

    private MockHttpSession admin;

    @Before
    public void setUp() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        admin = new MockHttpSession();
        // The session the login request ended with is kept, so whatever login stored in it is sent
        // with each later request.
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andReturn().getRequest().getSession();
    }

    private JSONObject json(RequestBuilder request) throws Exception {
        // Decodes as UTF-8 explicitly, so Chinese messages compare correctly even without a
        // response charset.
        return JSON.parseObject(new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8));
    }

    private JSONObject saveColor(String no, String name) throws Exception {
        // An empty colorid asks for a new colour, and the supplier is left empty.
        return json(post("/color/saveColorNew.do").session(admin).param("colorid", "").param("no", no).param("color", name).param("supplierid", ""));
    }

    private JSONObject colorPage(String no, int pageno, int pagesize) throws Exception {
        // The no filter matches by part of the number, so "ERPC1" finds both ERPC1A and ERPC1B;
        // "data" holds the "page" counts and the "colors" rows.
        return json(post("/color/colorlistdata.do").session(admin).param("pageno", String.valueOf(pageno)).param("pagesize", String.valueOf(pagesize))
                .param("no", no).param("color", "").param("supplierid", "")).getJSONObject("data");
    }

    private JSONArray colors(String no) throws Exception {
        // First page with up to ten rows, enough for any one test's colours.
        return colorPage(no, 1, 10).getJSONArray("colors");
    }

    @Test
    public void newColoursAreListedByNumberPageByPage() throws Exception {
        assertEquals("1", saveColor("ERPC1B", "雾蓝").getString("code"));
        assertEquals("1", saveColor("ERPC1A", "月白").getString("code"));
        // Worked example: B is saved before A, yet page 2 of size 1 holds ERPC1B, so the list is
        // ordered by number and not by when a colour was saved.
        JSONObject page = colorPage("ERPC1", 2, 1);
        assertEquals(2, page.getJSONObject("page").getIntValue("rowCount"));
        assertEquals(1, page.getJSONArray("colors").size());
        assertEquals("雾蓝", page.getJSONArray("colors").getJSONObject(0).getString("Color"));
    }

    @Test
    public void aColourNumberIsTakenOnceAndAColourInStockStays() throws Exception {
        saveColor("ERPC2", "砖红");
        // A second colour with a taken number is refused, and the first keeps the number.
        assertEquals("编码有重复，请重新输入！", saveColor("ERPC2", "另一个红").getString("message"));
        String colorid = colors("ERPC2").getJSONObject(0).getString("ColorID");

        // A stock row using the colour is what blocks the delete below.
        jdbc.update("insert into W_Store(GoodsID,ColorID,SizeID,Quantity,TotalSell) values('ERP-G2',?,'S',1,0)", colorid);
        assertEquals("已有商品使用,删除失败！", json(post("/color/delcolor.do").session(admin).param("colorid", colorid)).getString("message"));
        jdbc.update("delete from W_Store where GoodsID='ERP-G2'");
        // With the stock row gone the same delete succeeds, and the colour no longer appears in
        // the list.
        assertEquals("1", json(post("/color/delcolor.do").session(admin).param("colorid", colorid)).getString("code"));
        assertEquals(0, colors("ERPC2").size());
    }

    private String newTypeId(String type) throws Exception {
        // The path segment picks the counter, either goodstype or goodssubtype, so types and
        // subtypes get ids from separate sequences.
        return json(get("/goodstype/" + type + "/getgoodstypeid.do").session(admin)).getString("data");
    }

    private void saveType(String id, String name, String subId) throws Exception {
        // One type and one subtype under it, named after the type with "-1"; both arrays go to the
        // save endpoint in a single request.
        String type = "[{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"code\":\"" + id + "\",\"index\":\"1\",\"imgpath\":\"\"}]";
        String sub = "[{\"id\":\"" + subId + "\",\"goodstypeid\":\"" + id + "\",\"name\":\"" + name + "-1\",\"index\":\"1\"}]";
        assertEquals("1", json(post("/goodstype/savegoodstype.do").session(admin).param("goodstypes", type).param("goodssubtypes", sub)).getString("code"));
    }

    @SuppressWarnings("unchecked")
    private String typeName(String id) throws Exception {
        // The list page puts its rows in the model as maps keyed by column name, so the name is
        // read there rather than from JSON.
        List<LinkedHashMap<String, Object>> types = (List<LinkedHashMap<String, Object>>) mvc.perform(get("/goodstype/goodstypelist.do").session(admin))
                .andReturn().getModelAndView().getModel().get("goodstypelist");
        for (LinkedHashMap<String, Object> type : types) {
            if (id.equals(type.get("GoodsTypeID"))) {
                return (String) type.get("GoodsType");
            }
        }
        // null means the type is not listed, which the delete test relies on.
        return null;
    }

    @Test
    public void aGoodsTypeIsSavedWithItsSubtypeAndSavedAgainInPlace() throws Exception {
        String id = newTypeId("goodstype");
        String subId = newTypeId("goodssubtype");
        saveType(id, "外套", subId);
        assertEquals("外套", typeName(id));
        JSONArray subtypes = json(post("/goodstype/getsubtype.do").session(admin).param("goodstypeid", id)).getJSONArray("data");
        assertEquals(1, subtypes.size());

        // Saving with the same ids again renames the type in place instead of adding a second row.
        saveType(id, "大衣", subId);
        assertEquals("大衣", typeName(id));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from GoodsType where GoodsTypeID=?", Integer.class, id));
    }

    @Test
    public void aGoodsTypeInUseIsKeptAndAFreeOneGoesWithItsSubtypes() throws Exception {
        String id = newTypeId("goodstype");
        saveType(id, "配饰", newTypeId("goodssubtype"));
        // A goods row using the type is what blocks its delete.
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,GoodsTypeID) values('ERP-G4','ERP-G4',N'围巾',?)", id);
        assertEquals("删除分类失败！已有商品使用此分类。", json(post("/goodstype/goodstype/delgoodstype.do").session(admin).param("id", id)).getString("message"));
        assertEquals("配饰", typeName(id));

        jdbc.update("delete from W_Goods where GoodsID='ERP-G4'");
        assertEquals("1", json(post("/goodstype/goodstype/delgoodstype.do").session(admin).param("id", id)).getString("code"));
        // Once free, the type is removed from the list and its subtypes go with it.
        assertEquals(null, typeName(id));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from GoodsSubType where GoodsTypeID=?", Integer.class, id));
    }

    @Test
    public void aBatchDeleteKeepsOnlyTheGoodsThatHaveOrders() throws Exception {
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName) values('ERP-G1','ERP-G1',N'衬衫'),('ERP-G12','ERP-G12',N'长裤')");
        // An order line for ERP-G1 is what protects it from the batch delete.
        jdbc.update("insert into WD_OrdersDtl(OrderID,GoodsID,ColorID,SizeID) values(95001,'ERP-G1','C','S')");
        // The refusal names only the goods with orders, and the batch still deletes the rest, as
        // the next line shows.
        assertEquals("款号:ERP-G1已存在订单不允许删除", json(post("/goods/batchdel.do").session(admin).param("goodsids", "ERP-G1,ERP-G12")).getString("message"));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from W_Goods where GoodsID='ERP-G12'", Integer.class));
    }

    private JSONObject saveGuide(String code, String mobile, String distribute) throws Exception {
        // The name is sent %u-escaped, and the saved name must come back unescaped, as the lookup
        // test checks; store 01 and the isdistribute flag are the only other inputs that change
        // between tests.
        return json(post("/employee/saveEmployee.do").session(admin).param("employeeid", "").param("Code", code)
                .param("EmployeeName", "%u5BFC%u8D2D" + code).param("MobilPhone", mobile).param("Departmentid", "01").param("ZW", "")
                .param("districtmanagerflag", "0").param("depts", "").param("isdistribute", distribute));
    }

    @Test
    public void aGuideIsSavedAndFoundByCode() throws Exception {
        assertEquals("1", saveGuide("ERP-E1", "13800000601", "0").getString("code"));
        JSONObject guide = json(post("/employee/getempbycode.do").session(admin).param("code", "ERP-E1")).getJSONObject("data");
        assertEquals("导购ERP-E1", guide.getString("Name"));
        // Store 01 resolves to the head-office name.
        assertEquals("总部", guide.getString("Department"));
    }

    @Test
    public void aGuidesCodeAndMobileAreTakenOnce() throws Exception {
        saveGuide("ERP-E2", "13800000602", "0");
        // A taken code is refused, then a taken mobile under a new code is refused.
        assertEquals("提交失败。原因：导购编号已经存在！", saveGuide("ERP-E2", "13800000603", "0").getString("message"));
        assertEquals("提交失败。原因：手机号为“13800000602”的员工已经存在！", saveGuide("ERP-E3", "13800000602", "0").getString("message"));
        // Neither refused save wrote a row.
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from Employee where Code='ERP-E3' or MobilPhone='13800000603'", Integer.class));
    }

    @Test
    public void aDistributingGuideBecomesAMemberOfTheStore() throws Exception {
        assertEquals("1", saveGuide("ERP-E4", "13800000604", "1").getString("code"));
        // The guide saved as distributing is linked to a member record through Employee.VIPID.
        String vipid = jdbc.queryForObject("select VIPID from Employee where Code='ERP-E4'", String.class);
        // That member carries the guide's mobile and the distribute flag.
        assertEquals(Boolean.TRUE, jdbc.queryForObject("select IsDistribute from VIP where VIPID=? and MobilePhone='13800000604'", Boolean.class, vipid));
        // The distributer row records the guide's store name, here the head office for store 01.
        assertEquals("总部", jdbc.queryForObject("select ShopName from W_Distributer where VIP=?", String.class, vipid));
    }

    @Test
    public void aMembersPosSalesAreSummedForTheBackOffice() throws Exception {
        // Both sales are for member ERP-V1, who exists only as this id.
        String sale = "insert into POSSales(POSSalesID,No,Date,DepartmentID,VIPID,QuantitySum,AmountSum) values(?,?,CURRENT_TIMESTAMP,'01','ERP-V1',?,?)";
        jdbc.update(sale, "ERP-S1", "ERP-S1", 2, 100);
        jdbc.update(sale, "ERP-S2", "ERP-S2", 3, 200);
        Map<String, Object> model = mvc.perform(get("/vipmanager/vipexpense.do").session(admin).param("parmString", "ERP-V1"))
                .andReturn().getModelAndView().getModel();
        // Worked example: two sales make 2 purchases of 2 + 3 = 5 items.
        assertEquals("2", model.get("buytimes").toString());
        assertEquals("5", model.get("buynumbers").toString());
        assertEquals(0, new BigDecimal(model.get("purchasedamount").toString()).compareTo(new BigDecimal(300)));
        // 100 + 200 = 300 spent over 2 purchases averages 150 per purchase; compareTo ignores
        // scale.
        assertEquals(0, new BigDecimal(model.get("buyprice").toString()).compareTo(new BigDecimal(150)));
    }
}
