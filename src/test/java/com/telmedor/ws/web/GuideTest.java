/*
 * Drives the guide centre and back-office endpoints through MockMvc against the full Spring
 * context, and checks results in the JSON or model answers and, where needed, directly in the
 * database through the injected mappers. Each test gets its own tag, an id suffix taken from the
 * clock, so the guide, store and member ids it creates are fresh. setUp signs the admin in through
 * the real login and builds the guide session by hand, so guide-side requests see an employee
 * without a sign-in. send, sendJson and target wrap request building and body reading; withParams
 * and the findRate pair support the task and commission tests.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.ModelAndView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.data.dao.EmployeeMapper;
import com.telmedor.ws.data.dao.WDepartmentaimMapper;
import com.telmedor.ws.data.dao.VipMapper;
import com.telmedor.ws.data.dao.WGuidedayrptMapper;
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WDepartmentaim;
import com.telmedor.ws.data.entity.WDepartmentaimKey;
import com.telmedor.ws.data.entity.WGuidedayrpt;
import com.telmedor.ws.data.entity.WInviterticket;
import com.telmedor.ws.data.entity.WPercentage;
import com.telmedor.ws.data.entity.WTaskempimg;

/** Guides' targets and their rates, tasks, commission rates, distributors and inviter campaigns. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // The root context loads services, MyBatis mappers and security from three files, and the
        // web context with the controllers is its child, so the mappers autowired below come from
        // the context the controllers' context inherits from.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class GuideTest {

    @Autowired
    private WebApplicationContext context;

    // Writes a day report row directly, so the target page's rates can be checked against known
    // sales.
    @Autowired
    private WGuidedayrptMapper dayrptMapper;

    // Reads the store's day target back by its department-and-date key after the web saves.
    @Autowired
    private WDepartmentaimMapper departmentaimMapper;

    @Autowired
    private EmployeeMapper employeeMapper;

    // Inserts the member a distributor is made from and reads its distributor flag back.
    @Autowired
    private VipMapper vipMapper;

    private MockMvc mvc;

    // Session returned by the admin login; every back-office request passes it.
    private MockHttpSession admin;

    private MockHttpSession guide;

    // System.nanoTime in base 36, fixed per instance; JUnit 4 creates a new instance for each test
    // method, so each test prefixes it to get its own guide (G), store (S) and member (M) ids and
    // mobile number (9).
    private final String tag = Long.toString(System.nanoTime(), 36);

    // Taken once when the instance is built, so every date the test sends comes from one instant.
    private final Calendar today = Calendar.getInstance();

    @Before
    public void setUp() throws Exception {
        // Built from the web context, so requests are dispatched to the controllers it loads.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        admin = new MockHttpSession();
        // The login answers with the management view only on success; the session it used, now
        // holding the admin's sign-in, is taken from the request and reused.
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andExpect(view().name("management/management")).andReturn().getRequest().getSession();
        // The guide as the guide centre's sign-in keeps it in the session.
        Employee employee = new Employee();
        // Guide and store ids share the per-test tag, so rows saved for this guide and store carry
        // ids unique to this test.
        employee.setEmployeeid("G" + tag);
        employee.setDepartmentid("S" + tag);
        guide = new MockHttpSession();
        guide.setAttribute("employee", employee);
    }

    // Today's date as the eight-digit yyyyMMdd integer that day targets and day reports are keyed
    // on.
    private int aimdate() {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(today.getTime()));
    }

    private String send(MockHttpSession session, MockHttpServletRequestBuilder request) throws Exception {
        // Returns the raw body without checking the status, so a failure shows up only as a
        // mismatch in the caller's assertions.
        return mvc.perform(request.session(session)).andReturn().getResponse().getContentAsString();
    }

    private String sendJson(MockHttpSession session, String url, Object body) throws Exception {
        // Serialises body with fastjson and posts it as the application/json request body.
        return send(session, post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }

    private JSONObject target(String type) throws Exception {
        // The same period type, day or month, is sent for both the sales and the new-member
        // target, so one answer carries both rates.
        return JSON.parseObject(send(guide, post("/guidecenter/targetdata.html")
                .param("sellaimtype", type).param("addviptype", type)));
    }

    @Test
    public void aGuidesDayTargetAndItsRateAgainstTheDaysSales() throws Exception {
        // One day target for the session guide: sales aim 500 and new-member aim 4 for today.
        JSONObject aim = new JSONObject();
        aim.put("employeeid", "G" + tag);
        aim.put("aimdate", aimdate());
        aim.put("sellaim", 500);
        aim.put("vipaim", 4);
        JSONObject body = new JSONObject();
        body.put("wGuideaims", new Object[] {aim});
        // Code "1" is the endpoints' success answer; the aims go inside a wGuideaims array.
        assertEquals("1", JSON.parseObject(sendJson(guide, "/guidecenter/savetasksetting.html", body)).getString("code"));

        JSONObject before = target("day");
        // compareTo ignores scale, so 500 and 500.00 both pass; with no day report yet the rate is
        // zero.
        assertEquals(0, new BigDecimal("500").compareTo(before.getBigDecimal("saletarget")));
        assertEquals(0, BigDecimal.ZERO.compareTo(before.getBigDecimal("salerate")));

        WGuidedayrpt rpt = new WGuidedayrpt();
        rpt.setGuideid("G" + tag);
        rpt.setRptdate(aimdate());
        rpt.setTotalsale(new BigDecimal("250"));
        rpt.setTotalvip(1);
        // Sales 250 and one new member for the same guide and date.
        dayrptMapper.insertSelective(rpt);
        JSONObject after = target("day");
        // 250 of 500 gives 50.00 and 1 of 4 new members gives 25.00; assertEquals uses
        // BigDecimal.equals, so the rates must come back with exactly two decimals.
        assertEquals(new BigDecimal("50.00"), after.getBigDecimal("salerate"));
        assertEquals(new BigDecimal("25.00"), after.getBigDecimal("addviprate"));
    }

    @Test
    public void aSavedMonthTargetReplacesTheFormerOne() throws Exception {
        // Two saves for the same guide, year and month: the target must read 4500, not 3000 or
        // their sum 7500.
        for (int sellaim : new int[] {3000, 4500}) {
            JSONObject aim = new JSONObject();
            aim.put("employeeid", "G" + tag);
            aim.put("aimyear", today.get(Calendar.YEAR));
            // Calendar.MONTH counts from 0, so one is added to send the calendar month.
            aim.put("aimmonth", today.get(Calendar.MONTH) + 1);
            aim.put("sellaim", sellaim);
            aim.put("vipaim", 10);
            JSONObject body = new JSONObject();
            body.put("wGuidemonthaims", new Object[] {aim});
            assertEquals("1", JSON.parseObject(sendJson(guide, "/guidecenter/savemonthtasksetting.html", body)).getString("code"));
        }
        JSONObject month = target("month");
        assertEquals(0, new BigDecimal("4500").compareTo(month.getBigDecimal("saletarget")));
        assertEquals(0, new BigDecimal("10").compareTo(month.getBigDecimal("viptarget")));
    }

    @Test
    public void aStoresDayTargetIsWrittenOnceAndThenUpdated() throws Exception {
        for (String amount : new String[] {"8000", "9000"}) {
            // No store or date is posted; the row is read back under the session employee's store
            // id and today's date, so the endpoint is expected to take both from the session and
            // the clock.
            String answer = send(guide, post("/guidecenter/saveWDepartmentaim.html").param("amount", amount)
                    .param("vip", "5").param("comeinnum", "40").param("trynonum", "12"));
            assertEquals("1", JSON.parseObject(answer).getString("code"));
        }
        WDepartmentaimKey key = new WDepartmentaimKey();
        key.setDepartmentid("S" + tag);
        key.setAimdate(aimdate());
        // The second save must have updated this row: amount 9000, and trynonum 12 as both saves
        // sent.
        WDepartmentaim saved = departmentaimMapper.selectByPrimaryKey(key);
        assertEquals(0, new BigDecimal("9000").compareTo(saved.getSellaim()));
        assertEquals(Integer.valueOf(12), saved.getTrynonum());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aPublishedTaskReachesTheStoresGuideWhoReportsItDone() throws Exception {
        // The session's employee object is filled in and inserted, making the guide an active
        // employee of store S+tag whom a store task can reach.
        Employee employee = (Employee) guide.getAttribute("employee");
        employee.setName("Guide" + tag);
        employee.setEmployeetypeid("1");
        employee.setStopflag(false);
        employee.setIsguide(true);
        employee.setDistrictmanagerflag(false);
        employeeMapper.insertSelective(employee);

        String taskdate = new SimpleDateFormat("yyyy-MM-dd").format(today.getTime());
        // Name-value pairs for withParams; the same fields are posted again on publish.
        String[] task = {"taskname", "T" + tag, "rank", "1", "taskdate", taskdate, "context", "count the stock",
                "settimeflag", "0", "deptflag", "1", "chargeflag", "0", "endtime", ""};
        // The add answer's data field carries the new task id as text.
        JSONObject added = JSON.parseObject(send(admin, withParams(post("/management/AddorEditwtask.do").param("type", "add"), task)));
        String taskid = added.getString("data");
        JSONObject dept = new JSONObject();
        dept.put("taskid", Integer.valueOf(taskid));
        dept.put("departmentid", "S" + tag);
        // Assigns the task to the guide's store; the endpoint takes a JSON array of task-store
        // rows.
        assertEquals("1", JSON.parseObject(sendJson(admin, "/management/savetaskdeptshops.do", new Object[] {dept})).getString("code"));
        // Publishing sends type edit with the task id and the same fields; afterwards the guide
        // must hold exactly one task entry.
        assertEquals("1", JSON.parseObject(send(admin, withParams(post("/management/publishtask.do").param("type", "edit")
                .param("taskid", taskid), task))).getString("code"));

        List<Map<String, Object>> tasks = (List<Map<String, Object>>) mvc.perform(post("/guidecenter/guidetask.html").session(guide))
                .andReturn().getModelAndView().getModel().get("emptasks");
        assertEquals(1, tasks.size());
        assertEquals("T" + tag, tasks.get(0).get("TaskName"));
        // TaskEmpID identifies this guide's copy of the task and is what the execution endpoints
        // take.
        String taskempid = tasks.get(0).get("TaskEmpID").toString();

        // The report carries a remark and an image list whose one entry has an empty taskempimgid
        // and url shelf.jpg; the answer is plain text, not JSON.
        assertEquals("success", send(guide, post("/guidecenter/saveexecution.html").param("taskempid", taskempid)
                .param("remarkinfo", "done").param("json", "{\"json\":[{\"taskempimgid\":\"\",\"imgurl\":\"shelf.jpg\"}]}")));
        // Reading the execution back must show the remark and exactly the one image.
        Map<String, Object> execution = mvc.perform(post("/guidecenter/taskexecution.html").session(guide)
                .param("taskempid", taskempid).param("taskid", taskid).param("status", "2")).andReturn().getModelAndView().getModel();
        assertEquals("done", execution.get("remarksinfo"));
        List<WTaskempimg> images = (List<WTaskempimg>) execution.get("wTaskempimgs");
        assertEquals(1, images.size());
        assertEquals("shelf.jpg", images.get(0).getImageurl());
    }

    private MockHttpServletRequestBuilder withParams(MockHttpServletRequestBuilder request, String... params) {
        // Reads params as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name, and an empty array leaves the request unchanged.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return request;
    }

    @Test
    public void commissionRatesAreAddedChangedAndDeleted() throws Exception {
        // Clock remainder plus 1000 at scale 2: a remainder of 2345 gives 3345, read as 33.45, so
        // the rate is unlikely to match a row already listed.
        BigDecimal rate = BigDecimal.valueOf(System.nanoTime() % 9000 + 1000, 2);
        JSONObject row = new JSONObject();
        // Id 0 asks for a new row; the listing must then show it with the signed-in admin as
        // creator.
        row.put("percentageid", 0);
        row.put("percentage", rate);
        assertEquals("1", JSON.parseObject(sendJson(admin, "/wpercentage/savepercentage.do", new Object[] {row})).getString("code"));
        WPercentage saved = findRate(rate);
        assertEquals("admin", saved.getCreater());

        BigDecimal changed = rate.add(new BigDecimal("0.01"));
        row.put("percentageid", saved.getPercentageid());
        row.put("percentage", changed);
        // Sent again with its real id, the rate raised by 0.01 and creater "0"; the same id must
        // now list under the new rate.
        row.put("creater", "0");
        assertEquals("1", JSON.parseObject(sendJson(admin, "/wpercentage/savepercentage.do", new Object[] {row})).getString("code"));
        assertEquals(saved.getPercentageid(), findRate(changed).getPercentageid());

        // The delete answer is not checked; the changed rate no longer being listed is the proof.
        send(admin, post("/wpercentage/delwpercentage.do").param("percentageid", saved.getPercentageid().toString()));
        assertNull(findRateOrNull(changed));
    }

    private WPercentage findRate(BigDecimal rate) throws Exception {
        WPercentage found = findRateOrNull(rate);
        // Fails naming the missing rate rather than with a later NullPointerException.
        assertNotNull("rate " + rate + " not listed", found);
        return found;
    }

    @SuppressWarnings("unchecked")
    private WPercentage findRateOrNull(BigDecimal rate) throws Exception {
        ModelAndView page = mvc.perform(post("/wpercentage/showwpercentage.do").session(admin)).andReturn().getModelAndView();
        for (WPercentage p : (List<WPercentage>) page.getModel().get("wpercentagelist")) {
            // compareTo ignores scale, so 33.45 matches 33.450; the first match is returned, null
            // when none matches.
            if (p.getPercentage().compareTo(rate) == 0) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void anInviterCampaignKeepsItsTicketsUntilTheFlagIsTurnedOff() throws Exception {
        // The seconds are taken from the clock so the list lookup can tell this run's campaign
        // from earlier ones.
        String begin = "2090-01-01 00:00:" + String.format("%02d", System.nanoTime() % 60);
        // Inviter deposit flag 0 with amount 5, points flag 1 with 30, ticket flag 1 with ticket
        // 77 twice; every adherent reward is off.
        MockHttpServletRequestBuilder save = post("/inviter/save.do").param("begin", begin).param("end", "2091-01-01 00:00:00")
                .param("inviterdeopostflag", "0").param("inviterdeopost", "5").param("inviterpointflag", "1").param("inviterpoint", "30")
                .param("inviterticketflag", "1").param("inviterticket1", "77").param("inviterticketnum1", "2")
                .param("adherentdeopostflag", "0").param("adherentpointflag", "0").param("adherentticketflag", "0");
        assertEquals("success", send(admin, save));

        // Parsed to epoch milliseconds to compare with each listed begindate; the new campaign has
        // to be within the first 50 rows.
        long beginTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(begin).getTime();
        JSONArray list = JSON.parseObject(send(admin, post("/inviter/list.do").param("pageno", "1").param("pagesize", "50")))
                .getJSONArray("list");
        JSONObject campaign = null;
        for (int i = 0; i < list.size(); i++) {
            // No break: if several rows share the begin time, the last one wins.
            if (list.getJSONObject(i).getDate("begindate").getTime() == beginTime) {
                campaign = list.getJSONObject(i);
            }
        }
        assertNotNull(campaign);
        // The deposit of 5 was sent with its flag off and is listed as zero, while the points,
        // flag on, keep 30.
        assertEquals(0, BigDecimal.ZERO.compareTo(campaign.getBigDecimal("inviterdeopost")));
        assertEquals(30, campaign.getIntValue("inviterpoint"));
        String id = campaign.getString("id");
        Map<String, Object> detail = mvc.perform(post("/inviter/inviterDtl.do").session(admin).param("parmString", id))
                .andReturn().getModelAndView().getModel();
        assertEquals(Integer.valueOf(77), ((WInviterticket) detail.get("winviterticket1")).getTicketid());

        // Saving again with the id updates the same campaign with the ticket flag off and no
        // ticket fields.
        assertEquals("success", send(admin, post("/inviter/save.do").param("id", id).param("begin", begin).param("end", "2091-01-01 00:00:00")
                .param("inviterdeopostflag", "0").param("inviterpointflag", "1").param("inviterticketflag", "0")
                .param("adherentdeopostflag", "0").param("adherentpointflag", "0").param("adherentticketflag", "0")));
        detail = mvc.perform(post("/inviter/inviterDtl.do").session(admin).param("parmString", id))
                .andReturn().getModelAndView().getModel();
        // The ticket objects are still in the model but carry no ticket id; the adherent ticket,
        // never set, is empty too.
        assertNull(((WInviterticket) detail.get("winviterticket1")).getTicketid());
        assertNull(((WInviterticket) detail.get("adherentticket1")).getTicketid());
    }

    @Test
    public void aMemberBecomesADistributorOnceAndIsRemovedWhileItHasNoRebate() throws Exception {
        // Member M+tag with mobile 9+tag; the mobile is what adddistribute takes as vipcode.
        Vip member = new Vip();
        member.setVipid("M" + tag);
        member.setVip("Member" + tag);
        member.setMobilephone("9" + tag);
        vipMapper.insertSelective(member);

        JSONObject added = JSON.parseObject(send(admin, post("/distribute/adddistribute.do").param("vipcode", "9" + tag).param("deptid", "01")));
        // The message is the assertion text, so a refusal shows its reason.
        assertEquals(added.getString("message"), "1", added.getString("code"));
        assertTrue(vipMapper.selectByPrimaryKey("M" + tag).getIsdistribute());
        // A second add for the same member and an add for an unknown mobile (8+tag) both answer
        // code 0.
        assertEquals("0", JSON.parseObject(send(admin, post("/distribute/adddistribute.do").param("vipcode", "9" + tag)
                .param("deptid", "01"))).getString("code"));
        assertEquals("0", JSON.parseObject(send(admin, post("/distribute/adddistribute.do").param("vipcode", "8" + tag)
                .param("deptid", "01"))).getString("code"));

        // Filtered by the member's mobile as nickname, with level 1 and status 1, the list must
        // hold just this member.
        JSONArray listed = JSON.parseObject(send(admin, post("/distribute/listdata.do").param("pageno", "1").param("pagesize", "10")
                .param("level", "1").param("nickname", "9" + tag).param("mobilephone", "").param("status", "1").param("departmentid", "")))
                .getJSONObject("data").getJSONArray("distribute");
        assertEquals(1, listed.size());
        assertEquals("M" + tag, listed.getJSONObject(0).getString("VIPID"));

        // Removal answers code 1 and clears the member's distributor flag.
        JSONObject removed = JSON.parseObject(send(admin, post("/distribute/deldistribute.do").param("vipid", "M" + tag)));
        assertEquals(removed.getString("message"), "1", removed.getString("code"));
        assertFalse(vipMapper.selectByPrimaryKey("M" + tag).getIsdistribute());
    }
}
