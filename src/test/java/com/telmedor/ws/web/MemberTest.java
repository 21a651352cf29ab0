/*
 * Integration tests drive the member endpoints through MockMvc against the full Spring context and
 * its configured database, then check results both in the returned JSON or model and with direct
 * SQL through JdbcTemplate. Before each test, setUp builds a fresh MockMvc and an admin session by
 * posting to the back-office login. Member-side calls instead use a new MockHttpSession that
 * carries a Vip under the "vip" attribute, with only its id set. Helpers wrap the repeated
 * requests (adding a member or address, signing in, saving recharge offers) and upsert the
 * W_Config rows the sign-in code reads. Seeded rows use fixed MT- keys and distinct mobile numbers
 * so tests do not collide.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.WRechargeset;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IViptypeService;

/** Members: entered in the back office, removed there, recharge offers, their delivery addresses, daily sign-in in the mall and type upgrades. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // The root context loads the service, MyBatis and security XML, and the web context loads
        // the MVC XML as its child, so controllers can see root beans such as the services and the
        // JdbcTemplate.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class MemberTest {

    // MockMvc is built from this context, so requests pass through the same filters and
    // controllers as the deployed web layer.
    @Autowired
    private WebApplicationContext context;

    // Used both to seed rows the endpoints need and to verify writes directly, bypassing the
    // services under test.
    @Autowired
    private JdbcTemplate jdbc;

    // The upgrade tests call this service directly rather than through a request.
    @Autowired
    private IViptypeService viptypeService;

    // Loads a full Vip row by key for the direct upgrade calls, since vipupgrade is given an
    // entity rather than an id.
    @Autowired
    private IVipSevice vipService;

    // Rebuilt in setUp before every test, so no request state carries over between tests.
    private MockMvc mvc;

    // The session the back-office calls carry; it holds whatever the login stored.
    private MockHttpSession admin;

    @Before
    public void setUp() throws Exception {
        // webAppContextSetup runs requests against the real context, not a standalone controller.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        admin = new MockHttpSession();
        // The session is read back from the request after the login rather than kept as created,
        // so any session the login put in place of the original is the one later requests carry;
        // no assertion checks that the login succeeded.
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andReturn().getRequest().getSession();
    }

    private JSONObject json(RequestBuilder request) throws Exception {
        // The body is decoded as UTF-8 by hand instead of with getContentAsString, which uses the
        // response's declared encoding, so the Chinese messages compare correctly.
        return JSON.parseObject(new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8));
    }

    // The JSON is built by concatenation with no escaping, so name and mobile must not contain
    // quotes or backslashes; every member goes to department "01".
    private JSONObject addMember(String name, String mobile) throws Exception {
        return json(post("/vipmanager/addVipInfo.do").session(admin).contentType(MediaType.APPLICATION_JSON)
                .content("{\"vip\":\"" + name + "\",\"mobilephone\":\"" + mobile + "\",\"departmentid\":\"01\"}"));
    }

    @Test
    public void theBackOfficeEntersAMemberOncePerMobile() throws Exception {
        // A code of "1" marks success in these JSON replies; the second line shows a back-office
        // entry stores RegistType 8.
        assertEquals("1", addMember("会员甲", "13900000701").getString("code"));
        assertEquals(Integer.valueOf(8), jdbc.queryForObject("select RegistType from VIP where MobilePhone='13900000701'", Integer.class));
        // Adding a second member with the same mobile is refused by message, and the count check
        // confirms no second row was written.
        assertEquals("已存在手机号码！", addMember("会员乙", "13900000701").getString("message"));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from VIP where MobilePhone='13900000701'", Integer.class));
    }

    @Test
    public void aMemberWithOrdersIsNotRemoved() throws Exception {
        addMember("会员丙", "13900000702");
        addMember("会员丁", "13900000703");
        // Ids are read back by mobile because the endpoint generates VIPID; the two numbers differ
        // from every other test's so the lookups return one row.
        String buyer = jdbc.queryForObject("select VIPID from VIP where MobilePhone='13900000702'", String.class);
        String other = jdbc.queryForObject("select VIPID from VIP where MobilePhone='13900000703'", String.class);
        // A hand-made order with order_flag 3 ties the buyer to an order, which is what blocks the
        // delete below.
        jdbc.update("insert into EShopOrder(EShopOrderID,No,Vipid,order_flag) values(70201,'MT-70201',?,3)", buyer);

        assertEquals("无法删除有订单的记录的会员信息!", json(post("/vipmanager/delVipInfo.do").session(admin).param("vipId", buyer)).getString("message"));
        assertEquals("1", json(post("/vipmanager/delVipInfo.do").session(admin).param("vipId", other)).getString("code"));
        // Of the two ids, only the buyer's row is left: count 1 means the other member was removed
        // and the buyer kept.
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from VIP where VIPID in (?,?)", Integer.class, buyer, other));
    }

    // The save endpoint returns the member's whole address list in the model under
    // "vipconsignees", which is what this helper hands back.
    @SuppressWarnings("unchecked")
    private List<Vipconsignee> addAddress(MockHttpSession member, String name, boolean main) throws Exception {
        // Text fields are sent in %u escapes, which the server unescapes, as the plain-text
        // assertions below show; the member is taken from the session, not from a parameter.
        return (List<Vipconsignee>) mvc.perform(post("/VIPConsignee/saveaddVipConsignee.do").session(member)
                .param("name", name).param("mobile", "13900000704").param("provinces", "%u6D59%u6C5F").param("city", "%u676D%u5DDE")
                .param("county", "%u897F%u6E56").param("addr", "%u6587%u4E09%u8DEF1%u53F7").param("zipcode", "310000")
                .param("allotflag", String.valueOf(main)).param("cardnumber", "").param("positiveimg", "").param("inverseimg", ""))
                .andReturn().getModelAndView().getModel().get("vipconsignees");
    }

    @Test
    public void theLastMainAddressIsTheOnlyMainOne() throws Exception {
        // The member row is seeded directly because the session Vip carries only the id.
        jdbc.update("insert into VIP(VIPID,Code,VIP,MobilePhone) values('MT-V4','MT-V4',N'会员戊','13900000704')");
        Vip vip = new Vip();
        vip.setVipid("MT-V4");
        MockHttpSession member = new MockHttpSession();
        member.setAttribute("vip", vip);

        // Two main addresses in a row: the second becomes the main one and the first loses its
        // flag, so the list of 2 has the newest main first and the older address second.
        addAddress(member, "%u5F20%u4E09", true);
        List<Vipconsignee> addresses = addAddress(member, "%u674E%u56DB", true);
        assertEquals(2, addresses.size());
        assertEquals("李四", addresses.get(0).getName());
        assertTrue(addresses.get(0).getAllotflag());
        assertFalse(addresses.get(1).getAllotflag());
        assertEquals("文三路1号", addresses.get(1).getAddr());

        // A non-main address added later does not lead the list; the main address stays first, and
        // the SQL count confirms exactly one main row in the table.
        addresses = addAddress(member, "%u738B%u4E94", false);
        assertEquals("李四", addresses.get(0).getName());
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from VIPConsignee where VIPID='MT-V4' and AllotFlag=1", Integer.class));
    }

    @Test
    public void aMemberDeletesNoAddressOfAnother() throws Exception {
        // Two members each hold only a session Vip; no VIP rows are inserted for either.
        MockHttpSession owner = new MockHttpSession(), other = new MockHttpSession();
        Vip vip = new Vip();
        vip.setVipid("MT-V1");
        owner.setAttribute("vip", vip);
        vip = new Vip();
        vip.setVipid("MT-V2");
        other.setAttribute("vip", vip);
        // The address id comes from the owner's saved list so the other member can target a real
        // row.
        String id = addAddress(owner, "%u5F20%u4E09", true).get(0).getVipconsigneeid().toString();
        // The other member posts its own vipid with the owner's address id; the response is not
        // read, only the table after it.
        mvc.perform(post("/VIPConsignee/deleteVipConsignee.do").session(other).param("vipconsigneeid", id).param("vipid", "MT-V2"));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from VIPConsignee where VIPID='MT-V1'", Integer.class));
    }

    private void config(int id, String value) {
        // Upsert: update first, and insert only when no row matched, with Kind set to the id's
        // text and ConfigNo '1'. A null value is passed through as SQL NULL.
        if (jdbc.update("update W_Config set ItemValue=? where ConfigID=?", value, id) == 0) {
            jdbc.update("insert into W_Config(ConfigID,Kind,ConfigNo,ItemValue) values(?,?,'1',?)", id, String.valueOf(id), value);
        }
    }

    // Each call uses a new session holding only the Vip id; the raw body is returned as text, such
    // as "success", "hadsign" or "closesign".
    private String sign(String vipid) throws Exception {
        Vip vip = new Vip();
        vip.setVipid(vipid);
        MockHttpSession member = new MockHttpSession();
        member.setAttribute("vip", vip);
        return new String(mvc.perform(post("/vip/vipsign.do").session(member)).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    private int points(String vipid) {
        // Counts ledger rows of exactly -5 with the sign-in reason, so one grant per sign-in shows
        // as 1 and no grant as 0.
        return jdbc.queryForObject("select count(*) from DeductSalesPoint where VIPID=? and DeductSalesPoint=-5 and DeductReason=N'签到赠送'", Integer.class, vipid);
    }

    @Test
    public void aMemberSignsInOnceADayForPoints() throws Exception {
        // Settings 113, 114, 115 and 219 are set before signing in; the values used here lead to a
        // points grant on the first sign-in.
        config(113, "1");
        config(114, "");
        config(115, "5");
        config(219, "1");
        // The first sign-in of the day answers "success" and the repeat "hadsign"; TotalTime 1 and
        // a single ledger row show the repeat wrote nothing.
        assertEquals("success", sign("MT-V5"));
        assertEquals("hadsign", sign("MT-V5"));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select TotalTime from W_Signin where VIPID='MT-V5'", Integer.class));
        assertEquals(1, points("MT-V5"));
    }

    @Test
    public void signInIsClosedOrItsStreakBrokenWithoutPoints() throws Exception {
        // With setting 113 at "0" the endpoint answers "closesign" and creates no W_Signin row for
        // the member.
        config(113, "0");
        assertEquals("closesign", sign("MT-V6"));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from W_Signin where VIPID='MT-V6'", Integer.class));

        config(113, "1");
        config(114, "2");
        config(115, "5");
        config(219, "1");
        // A streak of 3 that last signed three days ago: signing in resets ContinuousTimes to 1
        // and raises TotalTime from 9 to 10, with no -5 points row under these settings.
        jdbc.update("insert into W_Signin(VIPID,LastSign,ContinuousTimes,TotalTime) values('MT-V6',DATEADD(day,-3,CURRENT_TIMESTAMP),3,9)");
        assertEquals("success", sign("MT-V6"));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select ContinuousTimes from W_Signin where VIPID='MT-V6'", Integer.class));
        assertEquals(Integer.valueOf(10), jdbc.queryForObject("select TotalTime from W_Signin where VIPID='MT-V6'", Integer.class));
        assertEquals(0, points("MT-V6"));

        // A last sign-in a full year back still yields "success".
        jdbc.update("insert into W_Signin(VIPID,LastSign,ContinuousTimes,TotalTime) values('MT-V7',DATEADD(year,-1,CURRENT_TIMESTAMP),2,2)");
        assertEquals("success", sign("MT-V7"));
    }

    @Test
    public void anErpLinkedByDatabaseGivesTheSignInDepositOnlyOnTheSetStreakDay() throws Exception {
        config(113, "1");
        config(114, "2");
        config(135, "3");
        config(219, "0");
        config(220, "1");
        // An active interface row with Subsystem REGENT, together with setting 220 at "1", selects
        // the database-linked ERP path; with these settings a first sign-in writes no
        // VIPDepositLog row.
        jdbc.update("insert into W_InterfaceOut(InterfaceID,Subsystem,Active) values('MT-REGENT','REGENT',1)");
        try {
            assertEquals("success", sign("MT-V8"));
            assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from VIPDepositLog where VIPID='MT-V8'", Integer.class));
        } finally {
            jdbc.update("delete from W_InterfaceOut where InterfaceID='MT-REGENT'");
            config(220, "0");
        }
    }

    private String signFromMenu(String openid) throws Exception {
        // Posts a WeChat click event as XML bytes; FromUserName carries the openid used to find
        // the member by wxId, and EventKey VipSign selects the sign-in; the reply body is returned
        // as text.
        return new String(mvc.perform(post("/wxreceive.do").contentType("text/xml").content(("<xml><ToUserName>gh</ToUserName><FromUserName>" + openid
                + "</FromUserName><CreateTime>1</CreateTime><MsgType>event</MsgType><Event>CLICK</Event><EventKey>VipSign</EventKey></xml>")
                .getBytes(StandardCharsets.UTF_8))).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void signingInFromTheWeChatMenuCountsCalendarDaysAndTakesEmptySettings() throws Exception {
        config(113, "1");
        // Setting 114 is set to NULL and 218 to a single space, and the menu sign-in must still
        // succeed with them.
        config(114, null);
        config(221, "1");
        config(218, " ");
        jdbc.update("insert into VIP(VIPID,Code,VIP,wxId,StopFlag) values('MT-V10','MT-V10','MT-V10','o-MT-V10',0)");
        assertTrue(signFromMenu("o-MT-V10").contains("签到成功"));
        // LastSign is moved back one day so the second menu sign-in counts as a new day and
        // succeeds rather than being refused as a repeat.
        jdbc.update("update W_Signin set LastSign=DATEADD(day,-1,CURRENT_TIMESTAMP) where VIPID='MT-V10'");
        assertTrue(signFromMenu("o-MT-V10").contains("签到成功"));

        config(114, "2");
        jdbc.update("insert into VIP(VIPID,Code,VIP,wxId,StopFlag) values('MT-V11','MT-V11','MT-V11','o-MT-V11',0)");
        // A member with a year-old streak of 2 also signs in successfully once 114 is "2".
        jdbc.update("insert into W_Signin(VIPID,LastSign,ContinuousTimes,TotalTime) values('MT-V11',DATEADD(year,-1,CURRENT_TIMESTAMP),2,2)");
        assertTrue(signFromMenu("o-MT-V11").contains("签到成功"));
    }

    private String saveOffers(String offers) throws Exception {
        // Posts the JSON array as is and returns only the reply's code.
        return json(post("/recharge/saverechargeset.do").session(admin).contentType(MediaType.APPLICATION_JSON).content(offers)).getString("code");
    }

    @SuppressWarnings("unchecked")
    private WRechargeset offer(int amount) throws Exception {
        // The listing page puts every offer in the model under "recharge".
        List<WRechargeset> offers = (List<WRechargeset>) mvc.perform(post("/recharge/rechargeset.do").session(admin))
                .andReturn().getModelAndView().getModel().get("recharge");
        for (WRechargeset offer : offers) {
            // compareTo rather than equals, so 1201 matches 1201.00 whatever scale the database
            // returns; null when no offer has that amount.
            if (offer.getRechargenum().compareTo(new BigDecimal(amount)) == 0) {
                return offer;
            }
        }
        return null;
    }

    @Test
    public void aRechargeOfferIsAddedAndListed() throws Exception {
        // A rechargesetid of 0 marks a new offer; the creator is filled in from the admin session,
        // as the check on "admin" shows.
        assertEquals("1", saveOffers("[{\"rechargesetid\":0,\"rechargenum\":1201,\"handselnum\":66}]"));
        WRechargeset offer = offer(1201);
        assertEquals(0, offer.getHandselnum().compareTo(new BigDecimal(66)));
        assertEquals("admin", offer.getCreater());
    }

    @Test
    public void aSavedRechargeOfferIsChangedOrDroppedWhenMarked() throws Exception {
        // Two new offers are saved together; their generated ids are then read back by amount.
        saveOffers("[{\"rechargesetid\":0,\"rechargenum\":1202,\"handselnum\":10},{\"rechargesetid\":0,\"rechargenum\":1203,\"handselnum\":10}]");
        int kept = offer(1202).getRechargesetid();
        int dropped = offer(1203).getRechargesetid();
        // The kept offer is resent with its id and a new handsel of 20; the dropped one is sent
        // with only its id and creater "1", which removes it, as the null lookup afterwards shows.
        assertEquals("1", saveOffers("[{\"rechargesetid\":" + kept + ",\"rechargenum\":1202,\"handselnum\":20,\"creater\":\"admin\"},"
                + "{\"rechargesetid\":" + dropped + ",\"creater\":\"1\"}]"));
        WRechargeset offer = offer(1202);
        assertEquals(0, offer.getHandselnum().compareTo(new BigDecimal(20)));
        // The edit records the admin from the session as modifier.
        assertEquals("admin", offer.getModifier());
        assertEquals(null, offer(1203));
    }

    @Test
    public void theMembersOwnLatestOrderDecidesTheOneTimeSpendUpgrade() throws Exception {
        // MT-T1 is the starting type; MT-T2 has RiseFlag 1 with OneTimesBuy 500, BuyMoney 10000
        // and 12 months.
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,Grade) values('MT-T1',N'银',123)");
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,Grade,RiseFlag,OneTimesBuy,BuyMoney,ValidityMonth) values('MT-T2',N'金',124,1,500,10000,12)");
        jdbc.update("insert into VIP(VIPID,Code,VIP,VIPTypeID,StopFlag,UsablePoint) values('MT-V20','MT-V20',N'会员甲','MT-T1',0,0)");
        // another member's order placed after this member's
        jdbc.update("insert into EShopOrder(EShopOrderID,No,Vipid,AllotSales) values(2147480801,'MT-80801','MT-V20',600),(2147480802,'MT-80802','MT-V21',10)");
        try {
            viptypeService.vipupgrade(vipService.selectByPrimaryKey("MT-V20"));
            assertEquals("MT-T2", jdbc.queryForObject("select VIPTypeID from VIP where VIPID='MT-V20'", String.class));
        } finally {
            jdbc.update("delete from EShopOrder where EShopOrderID in (2147480801,2147480802)");
            jdbc.update("delete from VIPType where VIPTypeID in ('MT-T1','MT-T2')");
        }
    }

    @Test
    public void aPointsUpgradeRunsTheMembershipForTheNewTypesMonths() throws Exception {
        // MT-T6 runs 12 months; MT-T7 has RiseFlag 2, MinusPoint 10, PointNum 0 and 24 months, and
        // the member holds 50 points.
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,Grade,ValidityMonth) values('MT-T6',N'银',125,12)");
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,Grade,MinusPoint,RiseFlag,PointNum,ValidityMonth) values('MT-T7',N'金',126,10,2,0,24)");
        jdbc.update("insert into VIP(VIPID,Code,VIP,VIPTypeID,DepartmentID,StopFlag,UsablePoint) values('MT-V23','MT-V23',N'会员丙','MT-T6','01',0,50)");
        Vip vip = new Vip();
        vip.setVipid("MT-V23");
        MockHttpSession member = new MockHttpSession();
        member.setAttribute("vip", vip);
        try {
            // The member upgrades through the web endpoint, choosing the target type by parameter.
            assertEquals("1", json(post("/posSales/upgrade.do").session(member).param("upgradetypeid", "MT-T7")).getString("code"));
            // An EndDate past now plus 18 months lies between the old type's 12 and the new type's
            // 24, so it shows the 24 months of MT-T7 were applied.
            Calendar eighteenMonths = Calendar.getInstance();
            eighteenMonths.add(Calendar.MONTH, 18);
            assertTrue(jdbc.queryForObject("select EndDate from VIP where VIPID='MT-V23'", Date.class).after(eighteenMonths.getTime()));
        } finally {
            jdbc.update("delete from VIPType where VIPTypeID in ('MT-T6','MT-T7')");
        }
    }

    @Test
    public void aMemberWithNoPaidOrderStillReachesAPointsType() throws Exception {
        // MT-T4 is reached by points (RiseFlag 2, 100 points) and MT-T5 by spending (RiseFlag 1,
        // 1000); the member has 200 points and no orders.
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,Grade) values('MT-T3',N'银',120)");
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,Grade,RiseFlag,PointNum,ValidityMonth) values('MT-T4',N'金',121,2,100,12)");
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,Grade,RiseFlag,BuyMoney,ValidityMonth) values('MT-T5',N'钻石',122,1,1000,12)");
        jdbc.update("insert into VIP(VIPID,Code,VIP,VIPTypeID,StopFlag,UsablePoint) values('MT-V22','MT-V22',N'会员乙','MT-T3',0,200)");
        try {
            // The member ends on MT-T4, so the missing order does not stop the points path.
            viptypeService.vipupgrade(vipService.selectByPrimaryKey("MT-V22"));
            assertEquals("MT-T4", jdbc.queryForObject("select VIPTypeID from VIP where VIPID='MT-V22'", String.class));
        } finally {
            jdbc.update("delete from VIPType where VIPTypeID in ('MT-T3','MT-T4','MT-T5')");
        }
    }
}
