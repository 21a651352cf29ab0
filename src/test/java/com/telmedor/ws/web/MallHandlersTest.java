/*
 * Exercises the member mall's page and form handlers through MockMvc on the full context, first
 * writing the rows each case needs with JdbcTemplate. Pages are checked by view name, model
 * contents or redirect target. The phone flows post to getcode.do, read the code it leaves in the
 * session as randomCode, and send it back to logincheck.do or changepwd.do. They then check the
 * plain-text answer and the VIP table. Ids and phone numbers carry test-specific prefixes or
 * digits so rows from different cases don't collide. The one config change is restored in a
 * finally block.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.util.Encryption;

/** The member mall's own handlers: home, micro pages, promotion and guide links, phone sign-in and registration, the guide's goods page. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // Same hierarchy as the other web test classes, so the cached context is reused.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class MallHandlersTest {

    @Autowired
    private WebApplicationContext context;

    // Seeds and inspects tables directly, bypassing the services under test.
    @Autowired
    private JdbcTemplate jdbc;

    // Used only to change and restore one W_Config row in the micro-page test.
    @Autowired
    private IWConfigService configService;

    private MockMvc mvc;

    @Before
    public void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    // Applies no expectations, so each test asserts on view, model or redirect itself.
    private MvcResult run(RequestBuilder request) throws Exception {
        return mvc.perform(request).andReturn();
    }

    // Decodes the body as UTF-8 explicitly. The handlers answer with short text such as succ, or
    // codewrong, and tests compare it exactly.
    private String text(RequestBuilder request) throws Exception {
        return new String(run(request).getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    /** A layout block of one goods: in show area 1 (the home) or on a micro page. */
    private void block(int showSetId, Integer area, Integer formId, String goodsId, String goodsName) {
        // Price is fixed at 99 and Code equals the id, so the id is what later shows up in the
        // model's text.
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,Price) values(?,?,?,99)", goodsId, goodsId, goodsName);
        // ShowIndex and ShowKind are fixed at 1. The same showSetId keys the line and detail rows
        // below.
        jdbc.update("insert into W_ShowSet(ShowSetID,ShowArea,FormID,ShowIndex,ShowKind) values(?,?,?,1,1)", showSetId, area, formId);
        // One line with one column holding the goods is the shortest chain from show set to goods
        // that still puts the goods into showSet.
        jdbc.update("insert into W_ShowSetLine(ShowSetID,LineID,LineIndex) values(?,1,1)", showSetId);
        jdbc.update("insert into W_ShowSetDtl(ShowSetID,LineID,ShowSetDtlId,ClumIndex,GoodsID) values(?,1,1,1,?)", showSetId, goodsId);
    }

    @Test
    public void homeShowsTheBlocksOfShowAreaOne() throws Exception {
        // Show set 9101 with area 1 and no form, so it belongs to the home page.
        block(9101, 1, null, "MH-G1", "首页衬衫");
        // Empty vipid and distribute stand for a visitor with no member or distributor, in
        // department 0.
        MvcResult result = run(get("/mall.html").param("vipid", "").param("distribute", "").param("departmentid", "0"));
        assertEquals("mall/mall", result.getModelAndView().getViewName());
        List<?> showSet = (List<?>) result.getModelAndView().getModel().get("showSet");
        // Matched on the toString of the nested model, so it passes wherever the goods id appears
        // inside the blocks.
        assertTrue(showSet.toString(), showSet.toString().contains("MH-G1"));
    }

    @Test
    public void microPageAndItsPreviewWhenLoginIsRequired() throws Exception {
        // FormID 9102 is reused as the show set id in the block call below.
        jdbc.update("insert into W_MicroForm(FormID,FormTitle) values(9102,N'春季上新')");
        block(9102, null, 9102, "MH-G2", "微页面外套");
        // Reads config row 130 and saves its value so the finally block can put it back. Setting
        // it to 0 is what makes the anonymous request below redirect.
        WConfig allow = configService.selectByPrimaryKey((short) 130);
        String allowed = allow.getItemvalue();
        allow.setItemvalue("0");
        configService.updateByPrimaryKeySelective(allow);
        try {
            MockHttpServletResponse anonymous = run(get("/mall/microPage.do").param("formid", "9102")).getResponse();
            // Without a member the handler redirects to the mall login, passing the page as
            // backurl.
            assertTrue(anonymous.getRedirectedUrl(), anonymous.getRedirectedUrl().contains("/mall/login.html?backurl="));

            // ispre=1 in the query string renders the page without a member, for previewing.
            MvcResult preview = run(get("/mall/microPage.do?formid=9102&ispre=1"));
            assertEquals("mall/microPage", preview.getModelAndView().getViewName());
            assertTrue(preview.getModelAndView().getModel().get("showSet").toString().contains("MH-G2"));

            // Any Vip object in the session counts as signed in here; its fields stay empty.
            MockHttpSession member = new MockHttpSession();
            member.setAttribute("vip", new Vip());
            MvcResult page = run(get("/mall/microPage.do").param("formid", "9102").session(member));
            assertTrue(page.getModelAndView().getModel().get("showSet").toString().contains("MH-G2"));
        } finally {
            allow.setItemvalue(allowed);
            configService.updateByPrimaryKeySelective(allow);
        }
    }

    // The response body is ignored. The code getcode.do generated is read back from the session
    // attribute randomCode.
    private String sendCode(MockHttpSession session, String mobile) throws Exception {
        text(post("/mall/getcode.do").session(session).param("mobile", mobile));
        return (String) session.getAttribute("randomCode");
    }

    @Test
    public void memberRegistersByPhoneThenSignsInAndResetsThePassword() throws Exception {
        MockHttpSession first = new MockHttpSession();
        String code = sendCode(first, "13900009101");
        // A wrong code answers codewrong, and a correct one succ,. Both carry a trailing comma.
        assertEquals("codewrong,", text(post("/mall/logincheck.do").session(first).param("mobile", "13900009101").param("code", "x" + code)));
        // For an unknown phone the first successful check registers a VIP with the posted
        // registtype 2 and puts it into the session.
        assertEquals("succ,", text(post("/mall/logincheck.do").session(first).param("mobile", "13900009101").param("code", code)
                .param("registtype", "2").param("departmentid", "")));
        Vip registered = (Vip) first.getAttribute("vip");
        // The new row's VIPID matches the session Vip, and RegistType stores the posted 2.
        Map<String, Object> row = jdbc.queryForMap("select VIPID, RegistType from VIP where MobilePhone='13900009101'");
        assertEquals(registered.getVipid(), row.get("VIPID"));
        assertEquals(2, ((Number) row.get("RegistType")).intValue());

        MockHttpSession second = new MockHttpSession();
        // A second session with a fresh code signs the same phone into the same VIPID. The count
        // check below shows no second row is made.
        assertEquals("succ,", text(post("/mall/logincheck.do").session(second).param("mobile", "13900009101").param("code", sendCode(second, "13900009101"))));
        assertEquals(registered.getVipid(), ((Vip) second.getAttribute("vip")).getVipid());
        assertEquals(1, jdbc.queryForObject("select count(*) from VIP where MobilePhone='13900009101'", Integer.class).intValue());

        MockHttpSession third = new MockHttpSession();
        // changepwd.do answers without a trailing comma. This session has no code sent yet, so any
        // code gives codewrong.
        assertEquals("codewrong", text(post("/mall/changepwd.do").session(third).param("mobile", "13900009101").param("code", "1").param("password", "pw1")));
        assertEquals("true", text(post("/mall/changepwd.do").session(third).param("mobile", "13900009101")
                .param("code", sendCode(third, "13900009101")).param("password", "pw9101")));
        // The column holds Encryption.encrypt of the posted password, so a comparison must go
        // through the same helper.
        assertEquals(Encryption.encrypt("pw9101"), jdbc.queryForObject("select VipPassword from VIP where MobilePhone='13900009101'", String.class));
    }

    @Test
    public void aCodeSentToOnePhoneResetsNoOtherPhonesPassword() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // The code was sent for MH-P1, and posting it with MH-P2 must fail. changepwd.do therefore
        // ties the code to the phone it was sent for.
        String code = sendCode(session, "MH-P1");
        assertEquals("codewrong", text(post("/mall/changepwd.do").session(session).param("mobile", "MH-P2").param("code", code).param("password", "MH-pw")));
    }

    @Test
    public void friendRegisteredThroughAnInvitationRewardsBoth() throws Exception {
        MockHttpSession inviter = new MockHttpSession();
        // The inviter registers first through the normal phone sign-in, so it has a VIPID and
        // Code.
        text(post("/mall/logincheck.do").session(inviter).param("mobile", "13900009102").param("code", sendCode(inviter, "13900009102")));
        String inviterVipid = ((Vip) inviter.getAttribute("vip")).getVipid();
        // Invitation valid from one day before to one day after the database clock. It grants 10
        // points to the inviter and 5 to the friend, with deposit and ticket rewards off.
        jdbc.update("insert into W_Inviter(BeginDate,EndDate,InviterDeopostFlag,InviterPointFlag,InviterPoint,InviterTicketFlag,"
                + "AdherentDeopostFlag,AdherentPointFlag,AdherentPoint,AdherentTicketFlag) values(DATEADD(day,-1,GETDATE()),DATEADD(day,1,GETDATE()),0,1,10,0,0,1,5,0)");
        int inviterid = jdbc.queryForObject("select max(ID) from W_Inviter", Integer.class);
        MockHttpSession friend = new MockHttpSession();
        // The friend posts the inviter's VIPID as RecommenderCode, together with the invitation
        // id.
        assertEquals("succ,", text(post("/mall/logincheck.do").session(friend).param("mobile", "13900009103")
                .param("code", sendCode(friend, "13900009103")).param("RecommenderCode", inviterVipid)
                .param("registtype", "2").param("inviterid", String.valueOf(inviterid))));
        String inviterCode = jdbc.queryForObject("select Code from VIP where VIPID=?", String.class, inviterVipid);
        String friendVipid = jdbc.queryForObject("select VIPID from VIP where MobilePhone='13900009103'", String.class);
        // The friend's RecommenderCode column ends up holding the inviter's Code, not the VIPID
        // that was posted.
        assertEquals(inviterCode, jdbc.queryForObject("select RecommenderCode from VIP where VIPID=?", String.class, friendVipid));
        // Granted points are stored as negative DeductSalesPoint rows with this reason. For
        // example, a gift of 10 points sums to -10.
        String reward = "select sum(DeductSalesPoint) from DeductSalesPoint where VIPID=? and DeductReason=N'邀请有礼赠送'";
        assertEquals(-10, jdbc.queryForObject(reward, Integer.class, inviterVipid).intValue());
        assertEquals(-5, jdbc.queryForObject(reward, Integer.class, friendVipid).intValue());
    }

    @Test
    public void wxaddrRegistrationIsTheSameFormAndNeedsNoMember() throws Exception {
        // No session is needed; the register page forwards to the mall login form rather than
        // redirecting.
        MvcResult result = run(get("/order/register.html").param("RecommenderCode", "V9").param("registtype", "2"));
        assertEquals("/mall/login.html", result.getResponse().getForwardedUrl());
    }

    @Test
    public void recommendAGiftLinkSignsInThroughWeChatWithItsState() throws Exception {
        // With MicroMessenger in the user agent, the link redirects to the OAuth authorize
        // endpoint. Its redirect target is OAuthController.do, and its state is the promotion id
        // followed by recomgift. Without that user agent it goes straight to the activity page.
        String inWeChat = run(get("/mall/recomgift.html").param("promotionsid", "37").header("user-agent", "Mozilla MicroMessenger/8"))
                .getResponse().getRedirectedUrl();
        assertTrue(inWeChat, inWeChat.startsWith("https://open.weixin.qq.com/connect/oauth2/authorize?"));
        assertTrue(inWeChat, inWeChat.contains("OAuthController.do") && inWeChat.contains("&state=37recomgift#"));
        assertEquals("/recom/recomActivity.html?promotionsid=37",
                run(get("/mall/recomgift.html").param("promotionsid", "37")).getResponse().getRedirectedUrl());
    }

    @Test
    public void guideShareShowsTheGuidesCode() throws Exception {
        // An employee row whose id is passed below as gshareid.
        jdbc.update("insert into Employee(EmployeeID,Code,Name,DepartmentID) values('MH-E1','MH-E1',N'导购乙','MH-D')");
        MvcResult result = run(get("/mall/openguideqrcode.html").param("gshareid", "MH-E1").param("vipid", "V").param("openid", "o"));
        assertEquals("导购乙", ((Employee) result.getModelAndView().getModel().get("employee")).getName());
        // Only the leading characters of the generated qrcode string are checked, not the full
        // content.
        assertTrue(((String) result.getModelAndView().getModel().get("qrcode")).startsWith("iVBOR"));
    }

    @Test
    public void guidesGoodsPage() throws Exception {
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,Price) values('MH-G3','MH-G3',N'导购看的裤子',120)");
        // Seven units in stock for colour C1, size S1.
        jdbc.update("insert into W_Store(GoodsID,ColorID,SizeID,Quantity) values('MH-G3','C1','S1',7)");
        // f=guide sends the mall goods link to the sales-side goods page.
        String goodsFromGuide = run(get("/mallgoods/MH-G3/goodsdetail.html").param("f", "guide")).getResponse().getRedirectedUrl();
        assertEquals("/sales/goodsdetail.html?goodsid=MH-G3", goodsFromGuide);
        // Without an employee in the session, the sales page redirects to its login with back_url.
        String notSignedIn = run(get(goodsFromGuide)).getResponse().getRedirectedUrl();
        assertTrue(notSignedIn, notSignedIn.startsWith("/sales/login.html?back_url="));

        // Only employeeid is set, and that is enough for the page to load goods and inventory.
        Employee employee = new Employee();
        employee.setEmployeeid("MH-E2");
        MockHttpSession guide = new MockHttpSession();
        guide.setAttribute("employee", employee);
        MvcResult result = run(get(goodsFromGuide).session(guide));
        assertEquals("sales/goodsdetail", result.getModelAndView().getViewName());
        assertNotEquals(null, result.getModelAndView().getModel().get("goods"));
        // The inventory is matched through toString, expecting the Quantity=7 entry from the
        // W_Store row.
        assertTrue(result.getModelAndView().getModel().get("inventory").toString().contains("Quantity=7"));
    }
}
