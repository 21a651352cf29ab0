/*
 * Drives back-office and member endpoints one after the other. An admin session, signed in through
 * the login controller, makes promotions, seckills, gift cards and coupons; a member session, a
 * Vip under "vip", then uses them, while JdbcTemplate seeds rows and reads back stock, counts and
 * statuses. at() turns offsets from the current clock into yyyy-MM-dd HH:mm:ss text, so windows
 * are open or running when the test runs. Workbooks for the import endpoints are built in memory
 * with POI, and answers are parsed with fastjson and checked by their code, result or message
 * field.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.http.MediaType;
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.data.entity.Vip;

/** The back office's promotions, gift cards and coupons, each made there and then used by a member. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class MarketingBackOfficeTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    private MockMvc mvc;

    // Holds the session the login request ended with, reused for every back-office call in the
    // test.
    private MockHttpSession admin;

    // Each JUnit test gets a new instance, so this formatter is not shared between tests.
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Before
    public void setUp() throws Exception {
        // Rebuilt before every test from the injected context.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        admin = new MockHttpSession();
        // The session is read back from the request instead of reusing the empty one, so a session
        // replaced during login is still the one used later.
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andReturn().getRequest().getSession();
    }

    private String text(RequestBuilder request) throws Exception {
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    // The member's name is "M" + vipid and the mobile is "139" + vipid; the coupon test expects
    // the name "MTK-V1" in the records.
    private MockHttpSession member(String vipid) {
        jdbc.update("insert into VIP(VIPID, Code, VIP, MobilePhone) values(?,?,?,?)", vipid, vipid, "M" + vipid, "139" + vipid);
        Vip vip = new Vip();
        vip.setVipid(vipid);
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("vip", vip);
        return session;
    }

    // Formats now plus an offset in milliseconds: at(-3600000L) is one hour ago and at(86400000L)
    // one day ahead.
    private String at(long offset) {
        return format.format(new Date(System.currentTimeMillis() + offset));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aSeckillMadeInTheBackOfficeIsSeenByAMemberWithItsStockSetAside() throws Exception {
        jdbc.update("insert into W_Goods(GoodsID, Code, GoodName, Price) values('SK-G1', 'SK1', 'Seckill goods', 99)");
        // Ten units in stock for colour C1 and size S1, which the seckill draws from.
        jdbc.update("insert into W_Store(GoodsID, ColorID, SizeID, Quantity) values('SK-G1', 'C1', 'S1', 10)");
        // The window began an hour ago and ends in a day, so the seckill is running at once.
        JSONObject saved = JSON.parseObject(text(post("/promotions/saveseckill.do").session(admin).param("promotions", "Flash")
                .param("begintime", at(-3600000L)).param("endtime", at(86400000L)).param("stopflag", "false")));
        assertEquals("提交成功", saved.getString("result"));
        // The new promotion's id comes back in the answer and is used by the later calls.
        String id = saved.getString("promotionsid");
        // The stores parameter is a JSON array of colour, size and quantity; 3 units are set aside
        // at a price of 59 with a limit of 1 per person.
        assertEquals("1", JSON.parseObject(text(post("/promotions/savegoods.do").session(admin).param("promotionsid", id)
                .param("goodsid", "SK-G1").param("promotprice", "59").param("numofperson", "1")
                .param("stores", "[{\"colorid\":\"C1\",\"sizeid\":\"S1\",\"promotqty\":3}]"))).getString("code"));
        // Setting aside moves stock out of W_Store: 10 - 3 = 7.
        assertEquals(7, (int) jdbc.queryForObject("select Quantity from W_Store where GoodsID='SK-G1'", Integer.class));

        Map<String, Object> page = mvc.perform(get("/mallseckill/seckillpage.html").session(member("SK-V1")).param("promotionid", id))
                .andReturn().getModelAndView().getModel();
        // "start" is expected because the window began before the page was opened.
        assertEquals("start", page.get("type"));
        List<LinkedHashMap<String, Object>> list = (List<LinkedHashMap<String, Object>>) page.get("list");
        assertEquals("SK-G1", list.get(0).get("GoodsID"));
        // compareTo ignores scale, so 59 and a stored 59.00 are equal.
        assertEquals(0, new java.math.BigDecimal("59").compareTo(new java.math.BigDecimal(list.get(0).get("PromotPrice").toString())));

        // This window runs from two hours ago to two days ahead, fully enclosing "Flash", and the
        // refusal is expected to name the promotion it clashes with.
        JSONObject clash = JSON.parseObject(text(post("/promotions/saveseckill.do").session(admin).param("promotions", "Other")
                .param("begintime", at(-7200000L)).param("endtime", at(2 * 86400000L)).param("stopflag", "false")));
        assertTrue(clash.getString("result"), clash.getString("result").contains("Flash"));
    }

    @Test
    public void aSeckillPartlyOverlappingAnotherIsRefused() throws Exception {
        // Fixed times far ahead keep both windows clear of the current clock; "Morning" lasts one
        // day.
        assertEquals("提交成功", JSON.parseObject(text(post("/promotions/saveseckill.do").session(admin).param("promotions", "Morning")
                .param("begintime", "2090-01-01 10:00:00").param("endtime", "2090-01-02 10:00:00").param("stopflag", "false"))).getString("result"));
        // "Evening" starts halfway through "Morning" and ends a day after it, so neither window
        // contains the other, and it is still refused.
        String clash = JSON.parseObject(text(post("/promotions/saveseckill.do").session(admin).param("promotions", "Evening")
                .param("begintime", "2090-01-02 00:00:00").param("endtime", "2090-01-03 00:00:00").param("stopflag", "false"))).getString("result");
        assertTrue(clash, clash.contains("Morning"));
    }

    /** An .xls file of one sheet: the header row, then one row a value. */
    private MockMultipartFile sheet(String sheetName, String header, String... values) throws Exception {
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFRow row = book.createSheet(sheetName).createRow(0);
        row.createCell(0).setCellValue(header);
        for (int i = 0; i < values.length; i++) {
            book.getSheet(sheetName).createRow(i + 1).createCell(0).setCellValue(values[i]);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        return new MockMultipartFile("file", "import.xls", "application/vnd.ms-excel", out.toByteArray());
    }

    @Test
    public void aGoodsSheetWithAnUnknownGoodsAddsNoneOfItsRowsToThePromotion() throws Exception {
        jdbc.update("insert into W_Goods(GoodsID, Code, GoodName, Price) values('PI-G1', 'PI1', 'Import goods', 30)");
        // The sheet lists PI1, a known goods code, and PI-NONE, which has no goods; 8301 is used
        // as the promotion id without a promotion row being created.
        JSONObject answer = JSON.parseObject(text(fileUpload("/promotions/inputGoods.do").file(sheet("商品信息", "商品编号", "PI1", "PI-NONE"))
                .session(admin).param("excelfile", "file").param("promotionid", "8301")));
        assertEquals("0", answer.getString("code"));
        // Code "0" and no rows at all: the known goods is not added either.
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from W_PromotionsDtl where PromotionsID=8301", Integer.class));
    }

    @Test
    public void aGiftCardMadeAndSoldInTheBackOfficeIsActivatedByAMemberAndRaisesTheMemberType() throws Exception {
        // Two member types, grade 1 at full price and grade 2 at a 0.9 rate; the card is expected
        // to raise a member from the first to the second.
        jdbc.update("insert into VIPType(VIPTypeID, VIPType, Grade, DiscountRate) values('GC-T1', 'Plain', 1, 1), ('GC-T2', 'Gold', 2, 0.9)");
        JSONObject card = new JSONObject();
        card.put("giftcardid", 0);
        card.put("cardname", "Card");
        // Type 2, value 100, no deposit, valid from yesterday for 30 days; pringnum 2 yields the
        // two card numbers listed below, and viptype names the type the card grants.
        card.put("type", 2);
        card.put("cardvalue", 100);
        card.put("deposit", 0);
        card.put("begintime", at(-86400000L));
        card.put("endtime", at(30 * 86400000L));
        card.put("pringnum", 2);
        card.put("viptype", "GC-T2");
        JSONObject body = new JSONObject();
        body.put("wgiftcard", card);
        // No coupon lines on this card.
        body.put("giftcardtickets", new JSONArray());
        JSONObject saved = JSON.parseObject(text(post("/giftcardmanage/savegiftcard.do").session(admin)
                .contentType(MediaType.APPLICATION_JSON).content(body.toJSONString())));
        // The message is used as the failure text, and the new card id comes back in data.
        assertEquals(saved.getString("message"), "1", saved.getString("code"));
        String id = saved.getString("data");
        // The first page of 10 lists both generated cards with their numbers.
        JSONArray cards = JSON.parseObject(text(post("/giftcardmanage/giftcardviplist.do").session(admin).param("giftcardid", id)
                .param("pageno", "1").param("pagesize", "10"))).getJSONObject("data").getJSONArray("giftcardvips");
        assertEquals(2, cards.size());
        String sold = cards.getJSONObject(0).getString("GiftCardNo");
        String unsold = cards.getJSONObject(1).getString("GiftCardNo");

        // Importing a sheet that holds only the first number sells that card and leaves the second
        // unsold.
        assertEquals("1", JSON.parseObject(text(fileUpload("/giftcardmanage/inputCards.do").file(sheet("Sheet1", "卡号", sold))
                .session(admin).param("excelfile", "file"))).getString("code"));
        MockHttpSession member = member("GC-V1");
        // The member starts at the lower type so the raise can be seen.
        jdbc.update("update VIP set VIPTypeID='GC-T1' where VIPID='GC-V1'");
        // The unsold number is refused with a message.
        assertEquals("卡号无效", JSON.parseObject(text(post("/giftcard/checkcard.do").session(member).param("cardcode", unsold))).getString("message"));
        assertEquals("1", JSON.parseObject(text(post("/giftcard/checkcard.do").session(member).param("cardcode", sold))).getString("code"));
        // Activation moves the sold card to Status 2.
        assertEquals(2, (int) jdbc.queryForObject("select Status from W_GiftCardVip where GiftCardNo=?", Integer.class, sold));
        assertEquals("GC-T2", jdbc.queryForObject("select VIPTypeID from VIP where VIPID='GC-V1'", String.class));
        // Once a card from the batch has been sold, deleting the gift card is refused with this
        // message.
        assertEquals("已有销售的卡不能删除。", JSON.parseObject(text(post("/giftcardmanage/delGiftCard.do").session(admin).param("giftcardid", id)))
                .getString("message"));
    }

    @Test
    public void aGiftCardsCouponLineCountsItsQuantityWhenAddedAndGivesItBackWhenTheCardIsDeleted() throws Exception {
        // Coupon 4352 has 10 printed and none sent out, so the change in SendOut shows what the
        // card lines reserve.
        jdbc.update("insert into W_Ticket(TicketID, TicketName, Pringting, SendOut) values(4352, 'M5-K', 10, 0)");
        JSONObject card = new JSONObject();
        // giftcardid 0 asks for a new card; no member type is set here.
        card.put("giftcardid", 0);
        card.put("cardname", "M5-Card");
        card.put("begintime", at(-86400000L));
        card.put("endtime", at(30 * 86400000L));
        card.put("pringnum", 2);
        JSONObject body = new JSONObject();
        body.put("wgiftcard", card);
        body.put("giftcardtickets", new JSONArray());
        String id = JSON.parseObject(text(post("/giftcardmanage/savegiftcard.do").session(admin)
                .contentType(MediaType.APPLICATION_JSON).content(body.toJSONString()))).getString("data");
        // The same JSON is sent again carrying the saved id, so the existing card is updated and
        // gains one new line (giftcardticketid 0) of 3 coupons.
        card.put("giftcardid", Integer.valueOf(id));
        body.put("giftcardtickets", JSON.parseArray("[{\"giftcardticketid\":0,\"ticketid\":4352,\"qty\":3}]"));
        assertEquals("1", JSON.parseObject(text(post("/giftcardmanage/savegiftcard.do").session(admin)
                .contentType(MediaType.APPLICATION_JSON).content(body.toJSONString()))).getString("code"));
        // 2 cards × 3 coupons = 6 counted as sent out.
        assertEquals(6, (int) jdbc.queryForObject("select SendOut from W_Ticket where TicketID=4352", Integer.class));
        assertEquals("1", JSON.parseObject(text(post("/giftcardmanage/delGiftCard.do").session(admin).param("giftcardid", id))).getString("code"));
        // Deleting the card gives the 6 back: 6 - 6 = 0.
        assertEquals(0, (int) jdbc.queryForObject("select SendOut from W_Ticket where TicketID=4352", Integer.class));
    }

    @Test
    public void aGiftCardIsActivatedWhenTheCrmGivesNoCouponForItsCouponLine() throws Exception {
        jdbc.update("insert into VIPType(VIPTypeID, VIPType, Grade, DiscountRate) values('GC-T3', 'Plain', 1, 1)");
        // The coupon has a code, stock and an end time far ahead, so only the CRM's answer decides
        // whether a coupon is issued.
        jdbc.update("insert into W_Ticket(TicketID, TicketNo, TicketName, Pringting, SendOut, EndTime) values(4353, 'M5-C', 'M5-C', 10, 0, '2099-01-01')");
        JSONObject card = new JSONObject();
        card.put("giftcardid", 0);
        card.put("cardname", "M5-Crm");
        card.put("begintime", at(-86400000L));
        card.put("endtime", at(30 * 86400000L));
        // One card, so its single number can be read from W_GiftCardVip below.
        card.put("pringnum", 1);
        card.put("viptype", "GC-T3");
        JSONObject body = new JSONObject();
        body.put("wgiftcard", card);
        body.put("giftcardtickets", JSON.parseArray("[{\"giftcardticketid\":0,\"ticketid\":4353,\"qty\":2}]"));
        String id = JSON.parseObject(text(post("/giftcardmanage/savegiftcard.do").session(admin)
                .contentType(MediaType.APPLICATION_JSON).content(body.toJSONString()))).getString("data");
        String cardno = jdbc.queryForObject("select GiftCardNo from W_GiftCardVip where GiftCardID=?", String.class, Integer.valueOf(id));
        // Marks the card 1 directly instead of selling it through the import.
        jdbc.update("update W_GiftCardVip set Status=1 where GiftCardNo=?", cardno);
        MockHttpSession member = member("GC-V3");
        jdbc.update("update VIP set VIPTypeID='GC-T3' where VIPID='GC-V3'");
        // An active CRM interface is pointed at a local address where the test starts no server.
        jdbc.update("insert into W_InterfaceOut(InterfaceID, Subsystem, Active, UrlSup, KeySup, Password) values('M5VIP', 'VIP', 1, 'http://localhost:9', 'k', 's')");
        try {
            assertEquals("1", JSON.parseObject(text(post("/giftcard/checkcard.do").session(member).param("cardcode", cardno))).getString("code"));
        } finally {
            jdbc.update("delete from W_InterfaceOut where InterfaceID='M5VIP'");
        }
        // The card is still activated (Status 2), but no member coupon row exists for 4353.
        assertEquals(2, (int) jdbc.queryForObject("select Status from W_GiftCardVip where GiftCardNo=?", Integer.class, cardno));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from W_VipTicket where TicketID=4353", Integer.class));
    }

    @Test
    public void aCouponMadeInTheBackOfficeIsTakenByAMemberOnceAndShowsInItsRecords() throws Exception {
        // A coupon worth 20 on a spend of 100, with 5 printed and the rest of the fields set as
        // given.
        JSONObject ticket = new JSONObject();
        ticket.put("ticketname", "Coupon");
        ticket.put("tickettype", 1);
        ticket.put("begintime", at(-86400000L));
        ticket.put("endtime", at(30 * 86400000L));
        ticket.put("effectiveday", 0);
        ticket.put("parvalue", 20);
        ticket.put("minconsumption", 100);
        ticket.put("parvip", 1);
        ticket.put("pringting", 5);
        ticket.put("goodstype", 1);
        ticket.put("useshop", 1);
        JSONObject saved = JSON.parseObject(text(post("/ticket/saveticket.do").session(admin)
                .contentType(MediaType.APPLICATION_JSON).content(ticket.toJSONString())));
        // The new ticket id comes back in data.
        String id = saved.getString("data");
        assertEquals("Coupon", jdbc.queryForObject("select TicketName from W_Ticket where TicketID=?", String.class, Long.valueOf(id)));
        jdbc.update("insert into W_Goods(GoodsID, Code, GoodName, Price) values('TK-G1', 'TK1', 'Coupon goods', 50)");
        // The import template is read from the webapp folder by a relative path, so the test must
        // run from the project root.
        HSSFWorkbook book = new HSSFWorkbook(new java.io.FileInputStream("src/main/webapp/doc/优惠券商品导入模板.xls"));
        // Writes goods code TK1 into the second row of the template's first sheet.
        book.getSheetAt(0).createRow(1).createCell(0).setCellValue("TK1");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);
        // The part has no content type; excelfile names the part "file".
        assertEquals("1", JSON.parseObject(text(fileUpload("/ticket/inputGoods.do").file(new MockMultipartFile("file", "goods.xls", null, out.toByteArray()))
                .session(admin).param("excelfile", "file").param("ticketid", id))).getString("code"));
        assertEquals("TK-G1", jdbc.queryForObject("select GoodsID from W_TicketGoods where TicketID=?", String.class, Long.valueOf(id)));

        MockHttpSession member = member("TK-V1");
        // The first take answers with the JSON string "success" and the second with "1", so the
        // same member gets the coupon only once.
        assertEquals("\"success\"", text(post("/vipticket/getTicket.do").session(member).param("ticketid", id)));
        assertEquals("\"1\"", text(post("/vipticket/getTicket.do").session(member).param("ticketid", id)));
        JSONArray records = JSON.parseObject(text(post("/ticket/addcouponrecord.do").session(admin).param("ticketid", id)
                .param("pageno", "1").param("pagesize", "10"))).getJSONObject("data").getJSONArray("addcouponrecord");
        assertEquals(1, records.size());
        // The record names the member as "M" + vipid.
        assertEquals("MTK-V1", records.getJSONObject(0).getString("VIP"));
        JSONObject sent = JSON.parseObject(text(post("/ticket/vipTicketList.do").session(admin).param("ticketid", id)
                .param("pageno", "1").param("pagesize", "10"))).getJSONArray("data").getJSONObject(0);
        assertEquals(1, sent.getIntValue("SendQty"));
        // One coupon sent, and its money is 1 × parvalue 20.
        assertEquals(20, sent.getIntValue("SendMoney"));
    }

    @Test
    public void aMemberGetsThePrizeDrawnOnceADrawWhateverThePageSends() throws Exception {
        // Wheel promotion 96001 is of type 6 and valid around now; prize 1 has WinRate 0, and
        // prize 2, goods RT-G1 with a total of 5, has WinRate 100 and stock 10.
        jdbc.update("insert into W_Promotions(PromotionsID, Promotions, PromotType, BeginTime, EndTime, StopFlag, Deduction, LeadNum, Lucky) values(96001, 'Wheel', 6, '2020-01-01', '2099-01-01', 0, 0, 0, 0)");
        jdbc.update("insert into W_Lucky(PromotionsID, LuckyID, LuckyName, LuckyType, LuckyNum, GoodsID, WinRate, LuckTotal) values(96001, 1, 'Thanks', 0, 0, '', 0, 0)");
        jdbc.update("insert into W_Lucky(PromotionsID, LuckyID, LuckyName, LuckyType, LuckyNum, GoodsID, WinRate, LuckTotal) values(96001, 2, 'Coat', 4, 0, 'RT-G1', 100, 5)");
        jdbc.update("insert into W_Store(GoodsID, ColorID, SizeID, Quantity) values('RT-G1', 'C1', 'S1', 10)");
        MockHttpSession member = member("RT-V1");
        // With those rates the draw returns prize 2.
        assertEquals("2", JSON.parseObject(text(post("/marketing/96001/rotarycalculation.do").session(member))).getString("data"));
        // The page claims prize 1 of type 0 twice: the first claim answers "1" and the second "0".
        for (String code : new String[] {"1", "0"}) {
            assertEquals(code, JSON.parseObject(text(post("/marketing/96001/getprize.do").session(member).param("luckyid", "1").param("luckytype", "0")
                    .param("goodsid", "").param("promotionstype", "6"))).getString("code"));
        }
        // The gift row holds the drawn goods RT-G1, not the claimed "Thanks" prize.
        assertEquals("RT-G1", jdbc.queryForObject("select GoodsID from W_VipGift where VIPID='RT-V1'", String.class));
    }

    @Test
    public void withNoSeckillRunningOnlyTheMembersOwnOrderTimesOut() throws Exception {
        // Stops every type 1 promotion, so no seckill is running.
        jdbc.update("update W_Promotions set StopFlag=1 where PromotType=1");
        // Two pending orders (order_flag 0), one owned by SK-V2 and one by SK-V3.
        jdbc.update("insert into EShopOrder(EShopOrderID, No, ComOrderNo, Vipid, order_flag) values(96102, 'SK_96102', 'SK-C2', 'SK-V2', 0)");
        jdbc.update("insert into EShopOrder(EShopOrderID, No, ComOrderNo, Vipid, order_flag) values(96103, 'SK_96103', 'SK-C3', 'SK-V3', 0)");
        MockHttpSession member = member("SK-V2");
        // Both orders are checked from SK-V2's session, and the responses are ignored.
        text(post("/mallseckill/SK-C2/checktime.do").session(member));
        text(post("/mallseckill/SK-C3/checktime.do").session(member));
        assertEquals(1, (int) jdbc.queryForObject("select order_flag from EShopOrder where EShopOrderID=96102", Integer.class));
        // The other member's order stays at 0.
        assertEquals(0, (int) jdbc.queryForObject("select order_flag from EShopOrder where EShopOrderID=96103", Integer.class));
    }
}
