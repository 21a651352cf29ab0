/*
 * Seeds rows with plain SQL through JdbcTemplate, then reads guide app, member and back-office
 * report endpoints through MockMvc and asserts on the decoded JSON or the model. Fixed ids
 * starting with LR- or 93 mark this file's rows. mvc builds a new MockMvc per call, so tests that
 * sign in keep one instance for the login and the report request; admin signs in without a prior
 * session and returns the session the login created. labelSold builds a label with one goods and a
 * given number of orders for the two label report tests.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;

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
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Vip;

/** The guide app's gift card list, a member's guides nearest first, and the back office's member groups and store data pages. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class ListsAndReportsTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    private MockMvc mvc() {
        return MockMvcBuilders.webAppContextSetup(context).build();
    }

    @Test
    public void theGuideSeesTheGiftCardsOnSaleNow() throws Exception {
        // The card's sale window runs from one day before to one day after now, so it is on sale
        // at request time.
        jdbc.update("insert into W_GiftCard(GiftCardID,CardName,BeginTime,EndTime) values(93001,'LR-CARD',DATEADD(DAY,-1,CURRENT_TIMESTAMP),DATEADD(DAY,1,CURRENT_TIMESTAMP))");
        MockHttpSession guide = new MockHttpSession();
        Employee employee = new Employee();
        employee.setEmployeeid("LR-G0");
        guide.setAttribute("employee", employee);
        // The guide session holds only an employee id; the same id goes in the employeeid
        // parameter.
        MvcResult result = mvc().perform(post("/salescenter/giftcardlist.do").session(guide).param("employeeid", "LR-G0").param("pageNo", "1")).andReturn();
        assertEquals(200, result.getResponse().getStatus());
        // The body is decoded as UTF-8 and only has to mention the card name.
        assertTrue(new String(result.getResponse().getContentAsByteArray(), StandardCharsets.UTF_8).contains("LR-CARD"));
    }

    @Test
    public void aMemberWithoutAStoreSeesTheNearestStoresGuidesFirst() throws Exception {
        // Two stores: far at 116.40, 39.90 and near at 121.47, 31.23, each with one active guide.
        jdbc.update("insert into Department(DepartmentID,Code,Department,location_x,location_y) values('LR-FAR','LR-FAR','LR far','116.40','39.90')");
        jdbc.update("insert into Department(DepartmentID,Code,Department,location_x,location_y) values('LR-NEAR','LR-NEAR','LR near','121.47','31.23')");
        jdbc.update("insert into Employee(EmployeeID,Name,DepartmentID,StopFlag,IsGuide) values('LR-G1','LR guide far','LR-FAR',0,1)");
        jdbc.update("insert into Employee(EmployeeID,Name,DepartmentID,StopFlag,IsGuide) values('LR-G2','LR guide near','LR-NEAR',0,1)");
        Vip vip = new Vip();
        vip.setVipid("LR-V1");
        MockHttpSession member = new MockHttpSession();
        member.setAttribute("vip", vip);
        // The member, with no store set, sends position 121.48, 31.22, 0.01 from the near store on
        // each axis, so that store's guide must come first.
        MvcResult result = mvc().perform(post("/vip/1/addguideload2.do").session(member).param("lang", "121.48").param("lat", "31.22")).andReturn();
        assertEquals(200, result.getResponse().getStatus());
        // The answer is a JSON array whose first element is the guide list.
        JSONArray guides = JSON.parseArray(new String(result.getResponse().getContentAsByteArray(), StandardCharsets.UTF_8)).getJSONArray(0);
        assertEquals("LR-G2", guides.getJSONObject(0).getString("EmployeeID"));
    }

    @Test
    public void theMemberGroupsPageCountsThisWeeksMembers() throws Exception {
        // A member who began now; others from the same week may also count, hence at least one.
        jdbc.update("insert into VIP(VIPID,Code,VIP,BeginDate) values('LR-V2','LR-V2','LR',CURRENT_TIMESTAMP)");
        MockHttpSession admin = new MockHttpSession();
        MockMvc mvc = mvc();
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andReturn().getRequest().getSession();
        MvcResult result = mvc.perform(post("/data/groupvipsdata.do").session(admin)).andReturn();
        assertEquals(200, result.getResponse().getStatus());
        assertTrue(((Number) result.getModelAndView().getModel().get("thisweekvip")).intValue() >= 1);
    }

    @Test
    public void theStoreDataReportShowsEachDayWithItsSalesOrdersAndNewMembers() throws Exception {
        // One order of 120.5 on the range's second day and one member on its third.
        jdbc.update("insert into WD_Orders(OrderID,Status,Date,AllotSales) values(93002,5,'2001-03-02 10:00:00',120.5)");
        jdbc.update("insert into VIP(VIPID,Code,VIP,BeginDate) values('LR-V3','LR-V3','LR','2001-03-03 11:00:00')");
        MockHttpSession admin = new MockHttpSession();
        MockMvc mvc = mvc();
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andReturn().getRequest().getSession();
        // Empty channel, address, store and member-type filters; the four expected rows show the
        // range includes both ends.
        MvcResult result = mvc.perform(post("/data/deptDataLoading.do").session(admin).param("d1", "2001-03-01").param("d2", "2001-03-04")
                .param("channels", "").param("address", "").param("department", "").param("viptype", "")).andReturn();
        assertEquals(200, result.getResponse().getStatus());
        JSONArray days = JSON.parseObject(new String(result.getResponse().getContentAsByteArray(), StandardCharsets.UTF_8)).getJSONArray("list");
        assertEquals(4, days.size());
        for (int i = 0; i < 4; i++) {
            JSONObject day = days.getJSONObject(i);
            assertEquals("2001-03-0" + (i + 1), day.getString("Date"));
            // Day index 1 holds the order's sales and one order, index 2 the new member, the other
            // days zeros, so days without data still appear.
            assertEquals(i == 1 ? 120.5 : 0, day.getDoubleValue("AllotSales"), 0.001);
            assertEquals(i == 1 ? 1 : 0, day.getIntValue("Orders"));
            assertEquals(i == 2 ? 1 : 0, day.getIntValue("Vips"));
        }
    }

    private MockHttpSession admin(MockMvc mvc) throws Exception {
        // Sent without a session, so the returned session is the one the login created.
        return (MockHttpSession) mvc.perform(post("/managelogin/login.do").param("userno", "admin").param("password", "admin")).andReturn().getRequest().getSession();
    }

    /** Label i's one goods sold in n orders of June 2001. */
    private void labelSold(int i, int n) {
        // Label 93100+i, type 2, with one goods LR-LGi tagged with it.
        jdbc.update("insert into W_Label(LabelID,LabelName,LabelType) values(?,?,2)", 93100 + i, "LR-L" + i);
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName) values(?,?,?)", "LR-LG" + i, "LR-LG" + i, "LR goods " + i);
        jdbc.update("insert into W_GoodsLabel(GoodsID,LabelID) values(?,?)", "LR-LG" + i, 93100 + i);
        for (int k = 0; k < n; k++) {
            // Order ids 931000 + 10i + k stay distinct while n is at most 10: label 3 with 5
            // orders uses 931030 to 931034. Each order has one line of one unit of the goods.
            jdbc.update("insert into WD_Orders(OrderID,Date,pay_time) values(?,'2001-06-10 10:00:00','2001-06-10 10:00:00')", 931000 + i * 10 + k);
            jdbc.update("insert into WD_OrdersDtl(OrderID,GoodsID,ColorID,SizeID,Code,Quantity) values(?,?,'C','S',?,1)", 931000 + i * 10 + k, "LR-LG" + i, "LR-LG" + i);
        }
    }

    @Test
    public void theLabelRankingByOrdersPerGoodsSortsLabelsWithEqualRatios() throws Exception {
        for (int i = 1; i <= 32; i++) {
            // 1 + i*i % 5 is 1, 2 or 5 since squares mod 5 are 0, 1 or 4: label 1 gets 2 orders,
            // label 2 gets 5, label 5 gets 1, so many labels tie.
            labelSold(i, 1 + i * i % 5);
        }
        jdbc.update("insert into W_GoodsLabel(GoodsID,LabelID) values('LR-LG30',93131)"); // label 31: 3 orders over 2 goods
        MockMvc mvc = mvc();
        MockHttpSession admin = admin(mvc);
        for (String orderby : new String[] {"21", "22"}) {
            // Order code 21 must list labels by ascending val per gnum, 22 by descending.
            MvcResult result = mvc.perform(post("/data/labelProudctLoading.do").session(admin).param("orderby", orderby).param("d1", "2001-06-01").param("d2", "2001-06-30")).andReturn();
            JSONArray labels = JSON.parseObject(new String(result.getResponse().getContentAsByteArray(), StandardCharsets.UTF_8)).getJSONArray("goods");
            // Other labels in the database may be listed too, so only a lower bound is checked.
            assertTrue(labels.size() >= 32);
            for (int k = 1; k < labels.size(); k++) {
                // The ratio is computed per row from val and gnum; the non-strict comparisons let
                // tied labels sit in any order.
                double before = labels.getJSONObject(k - 1).getDoubleValue("val") / labels.getJSONObject(k - 1).getIntValue("gnum");
                double after = labels.getJSONObject(k).getDoubleValue("val") / labels.getJSONObject(k).getIntValue("gnum");
                assertTrue(labels.toString(), "21".equals(orderby) ? before <= after : before >= after);
            }
        }
    }

    @Test
    public void aLabelDetailPageBeyondTheLastShowsTheLastPage() throws Exception {
        // Label 93140 has one goods, so with 20 rows per page there is a single page; page 2 is
        // asked for.
        labelSold(40, 2);
        MockMvc mvc = mvc();
        MvcResult result = mvc.perform(post("/data/labelDetailLoading.do").session(admin(mvc)).param("date", "2001-06-01").param("date1", "2001-06-30")
                .param("labelid", "93140").param("pageno", "2").param("pagesize", "20")).andReturn();
        JSONObject data = JSON.parseObject(new String(result.getResponse().getContentAsByteArray(), StandardCharsets.UTF_8)).getJSONObject("data");
        // pageNow falls back to 1, the last page, and its list starts with the goods code.
        assertEquals(1, data.getJSONObject("pv").getIntValue("pageNow"));
        assertEquals("LR-LG40", data.getJSONArray("list").getJSONObject(0).getString("Code"));
    }
}
