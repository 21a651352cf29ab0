/*
 * Integration tests drive the questionnaire, coupon, foot-scan, graphic-message and red-envelope
 * endpoints through MockMvc with an admin session from setUp, checking JSON replies, view models
 * and rows read back through MyBatis mappers. Each test instance gets a tag built from
 * System.nanoTime in base 36, and every name or id a test creates includes it, so list lookups by
 * name find only that test's rows. Helpers build the JSON bodies each endpoint expects, and
 * generated keys are recovered by listing rows and matching the tagged name. Created rows are
 * mostly not deleted afterwards; the tag keeps them from matching later runs.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.text.SimpleDateFormat;
import java.util.Date;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.data.dao.DepartmentMapper;
import com.telmedor.ws.data.dao.WPromotionsMapper;
import com.telmedor.ws.data.dao.WPromotionstickMapper;
import com.telmedor.ws.data.dao.WTicketMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WMapcontext;
import com.telmedor.ws.data.entity.WPromotions;
import com.telmedor.ws.data.entity.WPromotionstick;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WQuestionoption;

/** Red-envelope promotions, questionnaires, foot scans and the graphic messages of the WeChat account. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // Root context with services, MyBatis and security, and the MVC context as its child, as
        // in the member tests.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class PromotionTest {

    // MockMvc is built from this context.
    @Autowired
    private WebApplicationContext context;

    // Inserts the store that the scanner application refers to by code.
    @Autowired
    private DepartmentMapper departmentMapper;

    // Seeds red-envelope promotions directly, without a management endpoint.
    @Autowired
    private WPromotionsMapper promotionsMapper;

    // Creates coupons and finds their generated ids through the dropdown listing.
    @Autowired
    private WTicketMapper ticketMapper;

    // Links each seeded coupon to a promotion with a win rate.
    @Autowired
    private WPromotionstickMapper promotionstickMapper;

    private MockMvc mvc;

    private MockHttpSession admin;

    // JUnit creates one instance per test method, so each test gets its own tag.
    private final String tag = Long.toString(System.nanoTime(), 36);

    @Before
    public void setUp() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        admin = new MockHttpSession();
        // The login must land on the management view, so a failed login stops each test here.
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andExpect(view().name("management/management")).andReturn().getRequest().getSession();
    }

    private String send(MockHttpServletRequestBuilder request) throws Exception {
        // Every call through this helper carries the admin session; the body is decoded with the
        // response's declared encoding.
        return mvc.perform(request.session(admin)).andReturn().getResponse().getContentAsString();
    }

    private JSONObject sendJson(String url, Object body) throws Exception {
        // The body is serialized with fastjson and sent as JSON.
        return JSON.parseObject(send(post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body))));
    }

    private Map<String, Object> page(String url, String id) throws Exception {
        // Detail pages take the record id in the "parmString" parameter; the model is returned for
        // inspection.
        return mvc.perform(post(url).session(admin).param("parmString", id)).andReturn().getModelAndView().getModel();
    }

    // Builds one single-question questionnaire; a qtid of 0 saves a new one, otherwise the one
    // with that id is edited.
    private JSONObject questionnaire(int qtid, String name, long begin, String... options) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JSONObject head = new JSONObject();
        head.put("qtid", qtid);
        head.put("qtname", name);
        head.put("begintime", format.format(new Date(begin)));
        // The end time is 7 days of milliseconds after begin, so a begin of tomorrow still gives
        // an open window.
        head.put("endtime", format.format(new Date(begin + 7 * 86400000L)));
        head.put("hasfraction", 0);
        JSONObject dtl = new JSONObject();
        dtl.put("qtdtlid", 1);
        dtl.put("testcontext", "Q1");
        dtl.put("answertype", 1);
        dtl.put("listidx", 1);
        JSONArray opts = new JSONArray();
        // Options are numbered from 1 and scored from 0, so ("yes","no") gives option 1 scored 0
        // and option 2 scored 1.
        for (int i = 0; i < options.length; i++) {
            JSONObject opt = new JSONObject();
            opt.put("qtid", qtid);
            opt.put("qtdtlid", 1);
            opt.put("optionid", i + 1);
            opt.put("optioncontext", options[i]);
            opt.put("fraction", i);
            opts.add(opt);
        }
        // The question carries the qtid only on an edit; a new questionnaire leaves it to the
        // server.
        if (qtid != 0) {
            dtl.put("qtid", qtid);
        }
        JSONObject question = new JSONObject();
        question.put("wQuestionnaire", head);
        question.put("wQuestiondtl", new Object[] {dtl});
        question.put("wQuestionoption", opts);
        return question;
    }

    private String listedQtid(String name) throws Exception {
        // Reads up to 100 rows of the first page and matches on the tagged name; null when none is
        // listed, which is how deletion is checked.
        JSONArray rows = JSON.parseObject(send(post("/question/questionlistdata.do").param("pageno", "1").param("pagesize", "100")))
                .getJSONObject("data").getJSONArray("questions");
        for (int i = 0; i < rows.size(); i++) {
            if (name.equals(rows.getJSONObject(i).getString("QtName"))) {
                return rows.getJSONObject(i).getString("QtID");
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aQuestionnaireIsWrittenEditedBeforeItStartsAndDeleted() throws Exception {
        // Starting tomorrow keeps the questionnaire editable.
        long tomorrow = System.currentTimeMillis() + 86400000L;
        assertEquals("1", sendJson("/question/savequestion.do", questionnaire(0, "N" + tag, tomorrow, "yes", "no")).getString("code"));
        String qtid = listedQtid("N" + tag);
        assertEquals(2, ((List<?>) page("/question/question.do", qtid).get("options")).size());

        // The edit sends one option; afterwards only that option is listed, so the old two are
        // replaced rather than added to.
        assertEquals("1", sendJson("/question/savequestion.do",
                questionnaire(Integer.parseInt(qtid), "N" + tag, tomorrow, "maybe")).getString("code"));
        Map<String, Object> edited = page("/question/question.do", qtid);
        List<WQuestionoption> options = (List<WQuestionoption>) edited.get("options");
        assertEquals(1, options.size());
        assertEquals("maybe", options.get(0).getOptioncontext());
        // The detail page reports started as 0 before the begin time.
        assertEquals(0, edited.get("started"));

        // After deletion the tagged name no longer appears in the list.
        assertEquals("1", JSON.parseObject(send(post("/question/delquestion.do").param("qtid", qtid))).getString("code"));
        assertEquals(null, listedQtid("N" + tag));
    }

    @Test
    public void aQuestionnairesCouponStopsAtItsPrintedCount() throws Exception {
        WTicket ticket = new WTicket();
        ticket.setTicketname("Q" + tag);
        ticket.setEndtime(new Date(System.currentTimeMillis() + 86400000L));
        ticket.setParvalue(15);
        // One printed coupon, none sent, with a par value of 15.
        ticket.setPringting(1);
        ticket.setSendout(0);
        ticketMapper.insertSelective(ticket);
        // The generated ticket id is found by matching the tagged name in the dropdown rows.
        for (Map<String, Object> row : ticketMapper.dropdownticket()) {
            if (ticket.getTicketname().equals(row.get("TicketName"))) {
                ticket.setTicketid(((Number) row.get("TicketID")).longValue());
            }
        }
        // Begins yesterday so answers are accepted at once, and links the coupon through ticketid.
        JSONObject question = questionnaire(0, "Q" + tag, System.currentTimeMillis() - 86400000L, "a");
        question.getJSONObject("wQuestionnaire").put("ticketid", ticket.getTicketid());
        assertEquals("1", sendJson("/question/savequestion.do", question).getString("code"));
        String qtid = listedQtid("Q" + tag);
        // One answer choosing option 1 of question 1.
        String answer = "[{\"qtid\":" + qtid + ",\"qtdtlid\":1,\"optionid\":1,\"labelid\":0}]";
        String[] got = new String[2];
        // Two members answer; neither has a VIP row, only a session Vip with a tagged id.
        for (int i = 0; i < 2; i++) {
            Vip vip = new Vip();
            vip.setVipid("Q" + tag + i);
            MockHttpSession member = new MockHttpSession();
            member.setAttribute("vip", vip);
            got[i] = mvc.perform(post("/mquestion/referQuestion.do").session(member).param("qtid", qtid)
                    .contentType(MediaType.APPLICATION_JSON).content(answer)).andReturn().getResponse().getContentAsString();
        }
        // The first answer receives the par value 15 as a number; the second gets "0" as a string,
        // and the sendout of 1 shows the single printed coupon was given once.
        assertEquals("{\"ticket\":15}", got[0]);
        assertEquals("{\"ticket\":\"0\"}", got[1]);
        assertEquals(1, ticketMapper.selectByPrimaryKey(ticket.getTicketid()).getSendout().intValue());
    }

    @Test
    public void aStartedQuestionnaireIsNotChanged() throws Exception {
        // Begins yesterday, so the questionnaire has already started when saved.
        long yesterday = System.currentTimeMillis() - 86400000L;
        assertEquals("1", sendJson("/question/savequestion.do", questionnaire(0, "S" + tag, yesterday, "a")).getString("code"));
        String qtid = listedQtid("S" + tag);
        // The detail page reports started as 1.
        assertEquals(1, page("/question/question.do", qtid).get("started"));

        // An edit of a started questionnaire is refused with code "0" and its message, and the
        // option listed afterwards is still "a".
        JSONObject refused = sendJson("/question/savequestion.do", questionnaire(Integer.parseInt(qtid), "S" + tag, yesterday, "b"));
        assertEquals("0", refused.getString("code"));
        assertTrue(refused.getString("message"), refused.getString("message").contains("已经开始"));
        @SuppressWarnings("unchecked")
        List<WQuestionoption> options = (List<WQuestionoption>) page("/question/question.do", qtid).get("options");
        assertEquals("a", options.get(0).getOptioncontext());
    }

    // A scan body with left length 250 and type 2, right 251 and type 3, and one size entry "39";
    // key and secret are the scanner's application id and key.
    private JSONObject footScan(String key, String secret, String openid) {
        JSONObject left = new JSONObject();
        left.put("length", 250);
        left.put("type", 2);
        left.put("digit", 1);
        left.put("img", new String[] {"left.jpg"});
        JSONObject right = new JSONObject();
        right.put("length", 251);
        right.put("type", 3);
        right.put("digit", 1);
        JSONObject size = new JSONObject();
        size.put("size", "39");
        size.put("length", 250);
        JSONObject scan = new JSONObject();
        scan.put("key", key);
        scan.put("secret", secret);
        scan.put("openid", openid);
        scan.put("deviceid", "scanner-1");
        scan.put("left", left);
        scan.put("right", right);
        scan.put("size", new Object[] {size});
        return scan;
    }

    @Test
    public void aScannerWithAnApprovedKeyStoresTheFeetThatTheScanPageShows() throws Exception {
        // A nine-digit store code: 700000000 plus nanoTime modulo 100000000, so a remainder of
        // 12345 gives 700012345.
        String code = String.valueOf(700000000 + System.nanoTime() % 100000000);
        Department store = new Department();
        store.setDepartmentid("C" + tag);
        store.setCode(code);
        store.setDepartment("Store" + tag);
        departmentMapper.insertSelective(store);
        JSONObject apply = new JSONObject();
        apply.put("code", code);
        apply.put("applyflag", 1);
        // The first apply for the code answers "0" and a repeat for the same code answers "3".
        assertEquals("0", sendJson("/apply/saveapply.do", apply).getString("code"));
        assertEquals("3", sendJson("/apply/saveapply.do", apply).getString("code"));
        // The application is listed by store code; its ApplyID serves as key and ApplyKey as
        // secret.
        JSONObject approved = JSON.parseObject(send(post("/apply/applylistdata.do").param("pageno", "1").param("pagesize", "10")
                .param("ApplyID", "").param("Code", code).param("DepartmentID", "").param("ApplyFlag", "")))
                .getJSONObject("data").getJSONArray("apply").getJSONObject(0);
        String key = approved.getString("ApplyID");

        // With the correct secret the scan is stored: result 1, and a codeUrl ending with the scan
        // page path carrying the openid and key.
        JSONObject answer = sendJson("/api/suixingsendfootdata.do", footScan(key, approved.getString("ApplyKey"), "F" + tag));
        assertEquals("success", answer.getString("msg"));
        assertEquals(1, answer.getIntValue("result"));
        assertTrue(answer.getString("codeUrl"), answer.getString("codeUrl").endsWith("/api/footqrcode.html?openid=F" + tag + "&key=" + key));
        // The foot page for that openid shows the stored foot type, each foot's mold and size
        // "39".
        Map<String, Object> page = mvc.perform(get("/api/footdata.html").param("footid", "F" + tag)).andReturn().getModelAndView().getModel();
        assertEquals("埃及脚", page.get("foottype"));
        assertEquals("正常足", page.get("leftmold"));
        assertEquals("略微扁平", page.get("rightmold"));
        assertEquals("39", page.get("footsize"));

        // A wrong secret is refused with result 0, and the page for that openid shows the
        // unscanned label.
        answer = sendJson("/api/suixingsendfootdata.do", footScan(key, "wrong", "X" + tag));
        assertEquals("授权码错误。", answer.getString("msg"));
        assertEquals(0, answer.getIntValue("result"));
        assertEquals("未扫描", mvc.perform(get("/api/footdata.html").param("footid", "X" + tag)).andReturn().getModelAndView()
                .getModel().get("foottype"));
    }

    // Builds a graphic message with a %u-escaped tagged title and escaped content; a mapid of 0
    // saves a new one.
    private JSONObject mapBody(int mapid, String escapedContext) {
        JSONObject map = new JSONObject();
        map.put("mapid", mapid);
        map.put("title", "%u56FE%u6587" + tag);
        map.put("dec", "d");
        map.put("mapurl", "");
        map.put("contexttype", 2);
        map.put("kind", 1);
        JSONObject text = new JSONObject();
        text.put("context", escapedContext);
        JSONObject body = new JSONObject();
        body.put("wMaps", new Object[] {map});
        body.put("wMapcontexts", new Object[] {text});
        return body;
    }

    private JSONArray listedMaps() throws Exception {
        // Filters by the tag in the title so only this test's message is listed.
        return JSON.parseObject(send(post("/wmap/wmaplistdata.do").param("pageno", "1").param("pagesize", "10").param("title", tag)
                .param("dec", "").param("department", "").param("province", "").param("city", "").param("county", "")))
                .getJSONObject("data").getJSONArray("wmap");
    }

    @Test
    public void aGraphicMessageIsSavedUnescapedEditedInPlaceAndDeleted() throws Exception {
        // The saved title and content come back unescaped, as the plain-text checks show.
        assertEquals("1", sendJson("/wmap/savewmap.do", mapBody(0, "%3Cp%3E%u4F60%u597D%3C/p%3E")).getString("code"));
        JSONArray maps = listedMaps();
        assertEquals(1, maps.size());
        assertEquals("图文" + tag, maps.getJSONObject(0).getString("Title"));
        String mapid = maps.getJSONObject(0).getString("MapID");
        assertEquals("<p>你好</p>", ((WMapcontext) page("/wmap/wmap.do", mapid).get("wMapcontext")).getContext());

        // Saving with the existing mapid edits in place: still one listed message, now with the
        // new content.
        assertEquals("1", sendJson("/wmap/savewmap.do", mapBody(Integer.parseInt(mapid), "%3Cp%3Ebye%3C/p%3E")).getString("code"));
        assertEquals(1, listedMaps().size());
        assertEquals("<p>bye</p>", ((WMapcontext) page("/wmap/wmap.do", mapid).get("wMapcontext")).getContext());

        // The handle endpoint with the mapid deletes the message, leaving none listed.
        assertEquals("1", JSON.parseObject(send(post("/wmap/handle.do").param("mapid", mapid))).getString("code"));
        assertEquals(0, listedMaps().size());
    }

    // Arguments come in pairs of par value and coupons left; each coupon is printed 10 times with
    // 10 minus the left count already sent, so (20, 7) gives 3 sent.
    private int promotion(byte stopflag, int... parvalueAndLeft) {
        // The id is 100000 plus nanoTime modulo 1000000000.
        int id = 100000 + (int) (System.nanoTime() % 1000000000L);
        WPromotions promotion = new WPromotions();
        promotion.setPromotionsid(id);
        promotion.setPromotions("P" + tag);
        // Begins a day ago and ends a day ahead, so the promotion is running now.
        promotion.setBegintime(new Date(System.currentTimeMillis() - 86400000L));
        promotion.setEndtime(new Date(System.currentTimeMillis() + 86400000L));
        promotion.setStopflag(stopflag);
        promotionsMapper.insertSelective(promotion);
        for (int i = 0; i < parvalueAndLeft.length; i += 2) {
            WTicket ticket = new WTicket();
            ticket.setTicketname("T" + id + "-" + i);
            ticket.setEndtime(promotion.getEndtime());
            ticket.setParvalue(parvalueAndLeft[i]);
            ticket.setPringting(10);
            ticket.setSendout(10 - parvalueAndLeft[i + 1]);
            ticketMapper.insertSelective(ticket);
            // The coupon id is recovered by matching its generated name in the dropdown rows.
            for (Map<String, Object> row : ticketMapper.dropdownticket()) {
                if (ticket.getTicketname().equals(row.get("TicketName"))) {
                    ticket.setTicketid(((Number) row.get("TicketID")).longValue());
                }
            }
            WPromotionstick tick = new WPromotionstick();
            tick.setPromotionsid(id);
            tick.setTicketid(ticket.getTicketid());
            // Each coupon is linked to the promotion with a win rate of 10.
            tick.setWinrate((byte) 10);
            promotionstickMapper.insertSelective(tick);
        }
        return id;
    }

    @Test
    public void aRunningRedEnvelopeShowsTheLargestTicketStillLeft() throws Exception {
        // Coupons of 50 with none left, 20 with 7 left and 5 with 10 left: the largest shown is
        // "20", as text, because the 50 is used up.
        int running = promotion((byte) 0, 50, 0, 20, 7, 5, 10);
        Map<String, Object> shake = mvc.perform(get("/marketing/" + running + "/shake.html")).andReturn().getModelAndView().getModel();
        assertEquals("start", shake.get("type"));
        assertEquals("20", shake.get("MaxParvalue"));

        // A promotion with stopflag 1 shows "end" even inside its time window.
        int stopped = promotion((byte) 1, 20, 7);
        assertEquals("end", mvc.perform(get("/marketing/" + stopped + "/shake.html")).andReturn().getModelAndView().getModel().get("type"));
    }
}
