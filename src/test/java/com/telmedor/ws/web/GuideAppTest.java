/*
 * Drives the guide-app endpoints through MockMvc against the full root and web Spring contexts,
 * then checks the response text and the rows each request leaves in the database through
 * JdbcTemplate. Every test seeds its own rows with the small insert helpers guide, vip and bought,
 * using ids prefixed GA-. setUp builds a fresh MockMvc and makes sure the GA-T member type exists,
 * which vip() depends on. Requests that need a signed-in user carry a MockHttpSession holding a
 * Vip or Employee with only its id set. Responses are read as UTF-8 text and parsed with fastjson
 * where the endpoint answers JSON.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;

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
import com.telmedor.ws.data.dao.impl.ProcedureDao;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Vip;

/** The guide app's jobs: ordering from the guide's cart, member lists, articles, coupons, default guide, visitors. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // The web context is a child of the root one, so controllers declared in spring-mvc.xml
        // can use the data and security beans from the three root files.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class GuideAppTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private ProcedureDao procedureDao;

    private MockMvc mvc;

    @Before
    public void setUp() {
        // Rebuilt before every test from the web context, so each test starts with a MockMvc bound
        // to the same controllers and filters.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        // Insert-if-absent, so reruns against the same database add no duplicate key; every member
        // made by vip() refers to GA-T, so the type has to exist before any test seeds members.
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,ExchangeRate) select 'GA-T',N'普通',0 where not exists(select 1 from VIPType where VIPTypeID='GA-T')");
    }

    private String text(RequestBuilder request) throws Exception {
        // Decodes the body bytes as UTF-8 whatever charset the response declares, so Chinese text
        // and quoted JSON strings compare as written.
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    private MockHttpSession session(String name, Object value) {
        MockHttpSession session = new MockHttpSession();
        session.setAttribute(name, value);
        return session;
    }

    // Only the id is set on the Vip; the tests use this session to make requests as that member.
    private MockHttpSession member(String vipid) {
        Vip vip = new Vip();
        vip.setVipid(vipid);
        return session("vip", vip);
    }

    private void guide(String employeeid, String vipid, String mobile) {
        // Code and Name both take the id; the guide sits in department 01, is active, and is
        // linked to its own member account through VIPID, which may be null.
        jdbc.update("insert into Employee(EmployeeID,Code,Name,DepartmentID,MobilPhone,IsGuide,IsOfficer,DistrictManagerFlag,StopFlag,VIPID)"
                + " values(?,?,?,'01',?,1,1,0,0,?)", employeeid, employeeid, employeeid, mobile, vipid);
    }

    private void vip(String vipid, String mobile) {
        jdbc.update("insert into VIP(VIPID,Code,VIP,MobilePhone,VIPTypeID,DepartmentID,StopFlag,BeginDate) values(?,?,?,?,'GA-T','01',0,CURRENT_TIMESTAMP)",
                vipid, vipid, vipid, mobile);
    }

    private void bought(long orderid, String vipid, String allotSales) {
        // Order type 1 with status 4, dated now, plus one detail line whose AllotSales carries the
        // amount the member spent on it.
        jdbc.update("insert into WD_Orders(OrderID,OrderType,Date,Vipid,Status) values(?,1,CURRENT_TIMESTAMP,?,4)", orderid, vipid);
        jdbc.update("insert into WD_OrdersDtl(OrderID,GoodsID,ColorID,SizeID,AllotSales) values(?,'G','C','S',?)", orderid, allotSales);
    }

    @Test
    public void anOrderPlacedFromTheGuidesCartIsTheBoundMembersOrder() throws Exception {
        vip("GA-V0", "13800002600");
        vip("GA-V1", "13800002601");
        guide("GA-E1", "GA-V0", "13800002602");
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,Price) values('GA-G1','GA-G1',N'外套',100)");
        jdbc.update("insert into W_Store(GoodsID,ColorID,SizeID,Quantity,TotalSell,Price) values('GA-G1','GA-R','GA-M',5,0,100)");
        // The cart row asks for 2 at price 1, yet the order total checked below is 200.00, the 2
        // pieces at the goods price of 100.
        jdbc.update("insert into W_GCart(GCartID,EmployeeID,Vipid,GoodsID,ColorID,SizeID,Quantity,Price) values(92601,'GA-E1','GA-V1','GA-G1','GA-R','GA-M',2,1)");

        // Sent as GA-V0, the guide's own member account, while the cart row belongs to GA-V1; the
        // order must be filed under GA-V1.
        assertEquals("success", text(post("/gcart/createGOrder.do").session(member("GA-V0")).contentType(MediaType.APPLICATION_JSON)
                .content("[{\"gcartid\":92601,\"vipid\":\"GA-V1\",\"goodsid\":\"GA-G1\",\"colorid\":\"GA-R\",\"sizeid\":\"GA-M\",\"quantity\":2,\"price\":1}]")));
        // queryForMap keeps column order, so the string compares guide on the order, total,
        // delivery type, quantity and guide on the detail in that order.
        assertEquals("{EmployeeID=GA-E1, AmountSum=200.00, DeliveryType=门店自提, Quantity=2, GuideID=GA-E1}", jdbc.queryForMap("select o.EmployeeID,o.AmountSum,o.DeliveryType,"
                + "d.Quantity,d.EmployeeID GuideID from EShopOrder o join EShopOrderDetail d on d.EShopOrderID=o.EShopOrderID where o.Vipid='GA-V1'").toString());
        // Stock falls from 5 to 3 by the ordered quantity, and the next line checks the cart row
        // was removed.
        assertEquals(Integer.valueOf(3), jdbc.queryForObject("select Quantity from W_Store where GoodsID='GA-G1'", Integer.class));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from W_GCart where GCartID=92601", Integer.class));
    }

    @Test
    public void aGuidesCartBoundToAMobileOfNoMemberSaysTheMemberIsUnknown() throws Exception {
        // The endpoint answers a JSON string, hence the quotes inside the expected text.
        assertEquals("\"noexist\"", text(post("/gcart/updateVip.do").session(member("GA-V9")).param("mobile", "13800002699")));
    }

    @Test
    public void aGuidesMembersSortByPurchaseAmountAndCount() throws Exception {
        guide("GA-E2", null, "13800002610");
        for (String v : new String[] {"GA-V21", "GA-V22"}) {
            vip(v, null);
            jdbc.update("insert into W_Guide(VIPID,EmployeeID,IsDefault) values(?,'GA-E2',1)", v);
        }
        // Worked sort: GA-V21 spends 50 + 10 = 60 over two orders, GA-V22 spends 80 in one. By
        // salesmoney descending GA-V22 leads; by salescount descending GA-V21 leads with 2 orders
        // to 1.
        bought(92621, "GA-V21", "50");
        bought(92622, "GA-V22", "80");
        bought(92623, "GA-V21", "10");
        // Both member-list endpoints must honour the same keyword and sort parameters; the url is
        // the assertion message so a failure shows which one broke.
        for (String url : new String[] {"/salescenter/allvips.do", "/salescenter/guideallvips.do"}) {
            JSONArray money = JSON.parseObject(text(post(url).param("employeeid", "GA-E2").param("pageNo", "1").param("keyword", "GA-V2")
                    .param("sort_dec", "salesmoney"))).getJSONArray("viplist");
            assertEquals(url, "GA-V22", money.getJSONObject(0).getString("VIPID"));
            JSONArray count = JSON.parseObject(text(post(url).param("employeeid", "GA-E2").param("pageNo", "1").param("keyword", "GA-V2")
                    .param("sort_dec", "salescount"))).getJSONArray("viplist");
            assertEquals(url, "GA-V21", count.getJSONObject(0).getString("VIPID"));
        }
    }

    @Test
    public void theAfterSaleListHoldsTodaysBuyers() throws Exception {
        guide("GA-E3", null, "13800002630");
        vip("GA-V31", null);
        jdbc.update("insert into W_Guide(VIPID,EmployeeID,IsDefault) values('GA-V31','GA-E3',1)");
        bought(92631, "GA-V31", "99");
        Employee employee = new Employee();
        employee.setEmployeeid("GA-E3");
        // The guide is taken from the employee in the session; the purchase was dated now, so the
        // member falls in the today filter.
        JSONArray list = JSON.parseObject(text(post("/salescenter/labelvips.do").session(session("employee", employee)).param("pageNo", "1")
                .param("showtype", "serviceaftervip").param("feedbacktype", "today"))).getJSONArray("viplist");
        assertEquals(1, list.size());
        assertEquals("GA-V31", list.getJSONObject(0).getString("VIPID"));
    }

    @Test
    public void anArticleForTheWholeCountryReachesTheGuides() throws Exception {
        // mapid 0 with kind 1 saves a new article meant for every region; code 1 signals the save
        // succeeded.
        assertEquals("1", JSON.parseObject(text(post("/wmap/savewmap.do").contentType(MediaType.APPLICATION_JSON)
                .content("{\"wMaps\":[{\"mapid\":0,\"kind\":1,\"title\":\"GA-A1\",\"contexttype\":1,\"mapurl\":\"http%3A//a\"}],\"wMapcontexts\":[{}]}")))
                .getString("code"));
        // An empty departmentid asks for articles without a region filter; the answer is an array
        // whose first element holds the article list.
        JSONArray maps = JSON.parseArray(text(post("/guidecenter/1/mapsrecord.do").param("departmentid", ""))).getJSONArray(0);
        assertTrue(maps.toJSONString(), maps.toJSONString().contains("GA-A1"));
    }

    @Test
    public void couponsSentAreCountedOnce() throws Exception {
        vip("GA-V5", "13800002650");
        jdbc.update("insert into W_Ticket(TicketName,BeginTime,EndTime,EffectiveDay,ParVIP,SendOut) values('GA-K5',CURRENT_TIMESTAMP,DATEADD(day,9,CURRENT_TIMESTAMP),0,5,0)");
        Long ticketid = jdbc.queryForObject("select TicketID from W_Ticket where TicketName='GA-K5'", Long.class);
        assertEquals("\"succ\"", text(post("/guidecenter/couponsend.do").param("mobilephone", "13800002650").param("ticketid", ticketid.toString())
                .param("number", "2").param("guideid", "").param("parvip", "5")));
        // SendOut starts at 0, so 2 after sending two coupons shows the send was added once, not
        // twice.
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("select SendOut from W_Ticket where TicketID=?", Integer.class, ticketid));
    }

    @Test
    public void aGuideSendsNoMoreThanTheCouponsOwnLimitPerMember() throws Exception {
        vip("GA-V8", "13800002689");
        jdbc.update("insert into W_Ticket(TicketName,BeginTime,EndTime,EffectiveDay,ParVIP,SendOut) values('GA-K8',CURRENT_TIMESTAMP,DATEADD(day,9,CURRENT_TIMESTAMP),0,2,0)");
        String ticketid = jdbc.queryForObject("select TicketID from W_Ticket where TicketName='GA-K8'", String.class);
        // Worked limit: the ticket's ParVIP is 2 while the request says 9. Sending 3 exceeds 2 and
        // is refused; 2 succeeds; then 1 more would make 3 and is refused, so the member holds
        // exactly 2.
        for (String[] send : new String[][] {{"3", "nosize"}, {"2", "succ"}, {"1", "nosize"}}) {
            assertEquals("\"" + send[1] + "\"", text(post("/guidecenter/couponsend.do").param("mobilephone", "13800002689").param("ticketid", ticketid)
                    .param("number", send[0]).param("guideid", "").param("parvip", "9")));
        }
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("select count(*) from W_VipTicket where VIPID='GA-V8'", Integer.class));
    }

    @Test
    public void choosingTheDefaultGuideAgainKeepsIt() throws Exception {
        guide("GA-E6", null, "13800002660");
        vip("GA-V6", null);
        for (int i = 0; i < 2; i++) {
            // The same choice is made twice; both calls must succeed.
            assertEquals("success", text(post("/vip/setdefaultguide.do").session(member("GA-V6")).param("employeeid", "GA-E6")));
        }
        // queryForObject throws unless exactly one row matches, so this also shows the repeat made
        // no second W_Guide row.
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select IsDefault from W_Guide where VIPID='GA-V6' and EmployeeID='GA-E6'", Integer.class));
    }

    @Test
    public void aVisitorNamingTheIntervieweesMobileIsAnnounced() throws Exception {
        guide("GA-E7", null, "13800002670");
        // The visitor field carries the guide's mobile, which the endpoint must match to that
        // employee.
        assertEquals("have", JSON.parseObject(text(post("/qy/checkVisitor.do").param("visitor", "13800002670").param("visitorid", "GA-Q7")
                .param("name", "GA-Q7").param("reason", "1").param("number", "1"))).getString("exist"));
        assertEquals("GA-E7", jdbc.queryForObject("select EmployeeID from Q_VisitorRecord where VisitorID='GA-Q7'", String.class));
    }

    @Test
    public void anIntervieweeGetsAnIdNoGuideHolds() throws Exception {
        // Stores an employee under an id drawn from generateTableID36(17); adding the interviewee
        // afterwards must still create its own Employee row rather than clash with that id.
        jdbc.update("insert into Employee(EmployeeID,Name) values(?,'GA-guide')", procedureDao.generateTableID36(17));
        jdbc.update("insert into Department(DepartmentID,Department) values('GA-D8',N'GA-D8')");
        text(post("/qy/addInterview.do").param("name", "GA-I8").param("mobilPhone", "13800002680").param("department", "GA-D8").param("type", "add"));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from Employee where Name='GA-I8'", Integer.class));
    }

    @Test
    public void anArticleIsMassSentOnlyAsTheSignedInGuide() throws Exception {
        vip("GA-V10", null);
        vip("GA-V11", null);
        guide("GA-E", "GA-V10", "13800007001");
        jdbc.update("insert into W_Guide(VIPID,EmployeeID,IsDefault) values('GA-V11','GA-E',1)");
        jdbc.update("insert into W_Map(MapID,Title) values(7001,N'GA-文章')");
        String sent = "select count(*) from W_Chat where GuideID='GA-E'";
        // Sent as GA-V11, a member bound to the guide but not the guide's own account, so no chat
        // rows may appear.
        text(post("/guidecenter/mapsend.do").session(member("GA-V11")).param("mapid", "7001").param("guideid", "GA-E"));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject(sent, Integer.class));
        // Sent as GA-V10, the guide's linked member account, which reaches the one bound member
        // and leaves one W_Chat row.
        text(post("/guidecenter/mapsend.do").session(member("GA-V10")).param("mapid", "7001").param("guideid", "GA-E"));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject(sent, Integer.class));
    }
}
