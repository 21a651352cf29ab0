/*
 * Drives the mall's order and cart controllers through MockMvc against the full Spring context,
 * seeding rows straight into the database with JdbcTemplate and then checking both the JSON or
 * text answers and the resulting table rows. A back-office session is signed in before each test,
 * while a member is faked by a session that holds only a Vip with its id. Order fixtures go in
 * through order(), their state is read back through flag(), and the back office's allot, ship and
 * cancel-allot actions all go through ship(). Each test uses its own order ids and MO- prefixed
 * codes so that rows written by different tests do not meet.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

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
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.data.entity.Vip;

/** Mall carts and orders: the member's cart, order list, cancelling, and the back office's search, allotting and shipping up to receipt. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // Loads the service, persistence and security configuration as the parent context and the
        // MVC configuration as a child, so the MVC beans can reach the root beans, including the
        // JdbcTemplate injected below.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class MallOrderTest {

    @Autowired
    private WebApplicationContext context;

    // Writes fixtures and reads results directly, without going through the controllers under
    // test.
    @Autowired
    private JdbcTemplate jdbc;

    private MockMvc mvc;

    // Session carrying the back office's sign-in, filled anew by setUp before every test.
    private MockHttpSession admin;

    @Before
    public void setUp() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        admin = new MockHttpSession();
        // The session is taken back from the request after the login post, so if signing in
        // replaced it, later back-office calls carry the signed-in one.
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andReturn().getRequest().getSession();
    }

    private String text(RequestBuilder request) throws Exception {
        // Decodes the raw body bytes as UTF-8 instead of using the response's declared encoding,
        // so the Chinese messages compare exactly.
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    // The controllers see only a Vip whose id is set, under the session attribute vip; no VIP row
    // is written for it.
    private MockHttpSession member(String vipid) {
        Vip vip = new Vip();
        vip.setVipid(vipid);
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("vip", vip);
        return session;
    }

    // Inserts a bare order with No set to N plus the id, kind 1, not a points order and an amount
    // of 100; flag goes to order_flag and payMemo to buyer_pay_memo, which may be null.
    private void order(int id, String comOrderNo, String vipid, int flag, String payMemo) {
        jdbc.update("insert into EShopOrder(EShopOrderID,No,ComOrderNo,Date,Vipid,order_flag,OrderKind,PointOrder,AmountSum,buyer_pay_memo)"
                + " values(?,?,?,CURRENT_TIMESTAMP,?,?,1,0,100,?)", id, "N" + id, comOrderNo, vipid, flag, payMemo);
    }

    private int flag(int id) {
        return jdbc.queryForObject("select order_flag from EShopOrder where EShopOrderID=?", Integer.class, id);
    }

    // The flag picks the step as the tests use it: 1 allots, 2 ships from the given warehouse, 3
    // cancels allotting. The courier number is always SF80101, and only the message field of the
    // JSON answer is returned.
    private String ship(int id, String flag, String warehouse) throws Exception {
        return JSON.parseObject(text(post("/eshoporder/sendGoods.do").session(admin).param("orderid", String.valueOf(id))
                .param("flag", flag).param("postno", "SF80101").param("departmentid", warehouse))).getString("message");
    }

    // Follows one order from flag 4 to 8 on allotting, to 5 on shipping with the post number
    // stored, and to 7 once its own member confirms receipt.
    @Test
    public void aPaidOrderIsAllottedShippedAndReceived() throws Exception {
        order(80101, "MO-C1", "MO-V1", 4, null);
        assertEquals("配货成功！", ship(80101, "1", ""));
        assertEquals(8, flag(80101));
        // Shipping needs a warehouse id; 01 is passed here, while an empty one is refused in the
        // next test.
        assertEquals("发货成功！", ship(80101, "2", "01"));
        assertEquals(5, flag(80101));
        assertEquals("SF80101", jdbc.queryForObject("select post_no from EShopOrder where EShopOrderID=80101", String.class));

        // Receipt is asked for by the member who owns the order, using the numeric order id, and
        // is answered with a JSON string.
        assertEquals("\"success\"", text(post("/order/receiveOrder.do").session(member("MO-V1")).param("orderid", "80101")));
        assertEquals(7, flag(80101));
    }

    // Each step refuses an order that is not in the state just before it, and a refused step
    // leaves order_flag as it was.
    @Test
    public void eachFulfilmentStepTakesOnlyTheStateBeforeIt() throws Exception {
        order(80201, "MO-C2", "MO-V2", 3, null);
        assertEquals("“待支付”状态的订单不能配货。", ship(80201, "1", ""));
        assertEquals(3, flag(80201));

        order(80202, "MO-C3", "MO-V2", 4, null);
        // On a flag 4 order, shipping fails first for the empty warehouse id, and cancelling
        // allotment fails because nothing was allotted yet.
        assertEquals("没有选择发货仓库，不能发货。", ship(80202, "2", ""));
        assertEquals("“待配货”状态的订单不能取消配货。", ship(80202, "3", ""));
        assertEquals(4, flag(80202));

        // After allotting, cancelling allotment succeeds and puts the order back to 4, not to 3.
        ship(80202, "1", "");
        assertEquals("取消配货成功！", ship(80202, "3", ""));
        assertEquals(4, flag(80202));
    }

    // Cancelling is keyed by ComOrderNo, not by the numeric id, and is answered with success,
    // error or paying depending on the order.
    @Test
    public void onlyAnUnpaidOrderIsCancelledAndItsGoodsGoBackToStock() throws Exception {
        order(80301, "MO-C4", "MO-V3", 3, null);
        // Worked case: the order holds 2 units and stock starts at 5 with 2 sold, so after
        // cancelling, stock must read 7 and TotalSell 0.
        jdbc.update("insert into EShopOrderDetail(EShopOrderID,GoodsID,ColorID,SizeID,Quantity,UnitPrice) values(80301,'MO-G3','MO-R','MO-M',2,50)");
        jdbc.update("insert into W_Store(GoodsID,ColorID,SizeID,Quantity,TotalSell) values('MO-G3','MO-R','MO-M',5,2)");
        order(80302, "MO-C5", "MO-V3", 5, null);
        order(80303, "MO-C6", "MO-V3", 3, "SUBMITPAY");
        MockHttpSession member = member("MO-V3");

        assertEquals("\"success\"", text(post("/order/cancelOrder.do").session(member).param("orderid", "MO-C4")));
        // A cancelled order moves to flag 1.
        assertEquals(1, flag(80301));
        assertEquals(Integer.valueOf(7), jdbc.queryForObject("select Quantity from W_Store where GoodsID='MO-G3'", Integer.class));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select TotalSell from W_Store where GoodsID='MO-G3'", Integer.class));

        // A flag 5 order is refused with error, and a flag 3 order whose buyer_pay_memo is
        // SUBMITPAY is refused with paying; neither flag changes.
        assertEquals("\"error\"", text(post("/order/cancelOrder.do").session(member).param("orderid", "MO-C5")));
        assertEquals(5, flag(80302));
        assertEquals("\"paying\"", text(post("/order/cancelOrder.do").session(member).param("orderid", "MO-C6")));
        assertEquals(3, flag(80303));
    }

    @Test
    public void aMemberSeesOwnOrdersWithTheirGoodsByState() throws Exception {
        // Goods, colour and size names are seeded so the order list can join them into each goods
        // line.
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName) values('MO-G4','MO-G4',N'风衣')");
        jdbc.update("insert into Color(ColorID,No,Color) values('MO-K','MO-K',N'卡其')");
        jdbc.update("insert into Size(SizeID,No,Size) values('MO-L','MO-L','L')");
        order(80401, "MO-C7", "MO-V4", 3, null);
        order(80402, "MO-C8", "MO-V4", 8, null);
        // Order 80403 belongs to another member and must not show up in MO-V4's lists.
        order(80403, "MO-C9", "MO-V5", 3, null);
        String detail = "insert into EShopOrderDetail(EShopOrderID,GoodsID,ColorID,SizeID,Quantity,UnitPrice) values(?,'MO-G4','MO-K','MO-L',1,100)";
        jdbc.update(detail, 80401);
        jdbc.update(detail, 80402);
        MockHttpSession member = member("MO-V4");

        // The list answer is an array: element 0 holds the orders, and element 1 maps an order key
        // to its goods lines with the joined names.
        JSONArray all = JSON.parseArray(text(post("/order/1/all/orderslist.do").session(member)));
        assertEquals(2, all.getJSONArray(0).size());
        JSONObject goods = all.getJSONObject(1);
        // Goods lines for the flag 3 order are keyed by its ComOrderNo, while those for the flag 8
        // order are keyed by its No.
        assertEquals("风衣", goods.getJSONArray("MO-C7").getJSONObject(0).getString("GoodName"));
        assertEquals("卡其", goods.getJSONArray("N80402").getJSONObject(0).getString("Color"));

        // The state segment 4 in the path returns only the flag 8 order, and its No comes back as
        // the numeric id joined to No with an underscore.
        JSONArray toShip = JSON.parseArray(text(post("/order/1/4/orderslist.do").session(member))).getJSONArray(0);
        assertEquals(1, toShip.size());
        assertEquals("80402_N80402", toShip.getJSONObject(0).getString("No"));
    }

    // Posts the back office's order search for page 1 of size 10; only no, code, status and
    // goodscode vary, and every other filter is sent empty.
    private JSONObject search(String code, String status, String goodscode, String no) throws Exception {
        return JSON.parseObject(text(post("/eshoporder/listdata.do").session(admin).param("pageno", "1").param("pagesize", "10")
                .param("no", no).param("bdate", "").param("edate", "").param("code", code).param("deliverytype", "").param("name", "")
                .param("vip", "").param("department", "").param("status", status).param("goodscode", goodscode)
                .param("ordertype", "").param("orderflag", "")));
    }

    @Test
    public void theBackOfficeFindsOrdersByMemberStateAndGoods() throws Exception {
        // The member's phone is what the code filter matches below; only order 80602 gets
        // warehouse 01.
        jdbc.update("insert into VIP(VIPID,Code,VIP,MobilePhone) values('MO-V6','MO-V6',N'会员己','13700000806')");
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName) values('MO-G6','MO-G6',N'长裙')");
        order(80601, "MO-C10", "MO-V6", 4, null);
        order(80602, "MO-C11", "MO-V6", 5, null);
        jdbc.update("update EShopOrder set send_warehouseid='01' where EShopOrderID=80602");
        jdbc.update("insert into EShopOrderDetail(EShopOrderID,GoodsID,ColorID,SizeID,Quantity,UnitPrice) values(80601,'MO-G6','MO-R','MO-M',1,80)");

        // Both of the member's orders match the phone, and the row order is not fixed, so the
        // order with id 80602 is picked out by its id.
        JSONObject found = search("13700000806", "", "", "").getJSONObject("data");
        assertEquals(2, found.getJSONObject("page").getIntValue("rowCount"));
        JSONObject shipped = found.getJSONArray("orders").getJSONObject(0).getIntValue("EShopOrderID") == 80602
                ? found.getJSONArray("orders").getJSONObject(0) : found.getJSONArray("orders").getJSONObject(1);
        assertEquals("会员己", shipped.getString("VIP"));
        // Order 80602 carries warehouse 01, and its row shows that department's name.
        assertEquals("总部", shipped.getString("Department"));

        // Status 4 keeps only the flag 4 order, and the goods code filter keeps only the order
        // with an MO-G6 detail line.
        JSONArray toAllot = search("13700000806", "4", "", "").getJSONObject("data").getJSONArray("orders");
        assertEquals(1, toAllot.size());
        assertEquals(80601, toAllot.getJSONObject(0).getIntValue("EShopOrderID"));
        JSONArray withGoods = search("", "", "MO-G6", "").getJSONObject("data").getJSONArray("orders");
        assertEquals(1, withGoods.size());
        assertEquals(80601, withGoods.getJSONObject(0).getIntValue("EShopOrderID"));

        // An order number holding a quote and an SQL comment marker is answered with a message
        // instead of data.
        assertEquals("订单号有非法字符", search("", "", "", "N8' or 1=1--").getString("message"));
    }

    // Posts one cart line in the JSON form the page keeps locally, for MO-G7 in colour MO-R and
    // size MO-M; only the quantity varies.
    private String toCart(MockHttpSession member, int quantity) throws Exception {
        return text(post("/cart/saveFromLocal.do").session(member).param("cart_json",
                "[{\"goodsid\":\"MO-G7\",\"colorid\":\"MO-R\",\"sizeid\":\"MO-M\",\"quantity\":\"" + quantity + "\",\"size\":\"M\",\"color\":\"R\"}]"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void goodsAddedTwiceAddUpInTheCartUntilRemoved() throws Exception {
        // These are the goods, stock, colour and size rows the cart page needs to list the line;
        // the VIP belongs to department 01.
        jdbc.update("insert into VIP(VIPID,Code,VIP,MobilePhone,DepartmentID) values('MO-V7','MO-V7',N'会员庚','13700000807','01')");
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,Price,PayByPoint,SelfFlag,ImgPath) values('MO-G7','MO-G7',N'衬衫',199,0,1,'g7.jpg')");
        jdbc.update("insert into W_Store(GoodsID,ColorID,SizeID,Quantity,TotalSell,Price) values('MO-G7','MO-R','MO-M',9,0,199)");
        jdbc.update("insert into Color(ColorID,No,Color) values('MO-R','MO-R',N'红')");
        jdbc.update("insert into Size(SizeID,No,Size) values('MO-M','MO-M','M')");
        MockHttpSession member = member("MO-V7");

        // Worked case: adding 1 and then 2 of the same goods, colour and size leaves a single cart
        // line of 3 instead of two lines.
        assertEquals("success", toCart(member, 1));
        assertEquals("success", toCart(member, 2));
        // The cart page puts the member's lines in the model as nList, which is read here from the
        // ModelAndView rather than from rendered HTML.
        List<Map<String, Object>> own = (List<Map<String, Object>>) mvc.perform(post("/cart.do").session(member))
                .andReturn().getModelAndView().getModel().get("nList");
        assertEquals(1, own.size());
        assertEquals("3", own.get(0).get("Quantity").toString());

        // Removal takes a JSON body naming the line and its buykind; afterwards no W_Cart row of
        // the member remains.
        assertEquals("success", text(post("/cart/delete/deleteFromData.do").session(member).contentType(MediaType.APPLICATION_JSON)
                .content("[{\"goodsid\":\"MO-G7\",\"colorid\":\"MO-R\",\"sizeid\":\"MO-M\",\"buykind\":1}]")));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from W_Cart where VIPID='MO-V7'", Integer.class));
    }

    // Both actions check ownership: another member gets fail, and neither order's flag changes.
    @Test
    public void aMemberNeitherReceivesNorDeletesAnotherMembersOrder() throws Exception {
        order(440401, "MO-C21", "MO-V11", 5, null);
        order(440402, "MO-C12", "MO-V11", 0, null);
        MockHttpSession other = member("MO-V12");

        assertEquals("\"fail\"", text(post("/order/receiveOrder.do").session(other).param("orderid", "440401")));
        assertEquals(5, flag(440401));
        assertEquals("\"fail\"", text(post("/order/440402/delcommitted.do").session(other)));
        assertEquals(0, flag(440402));
    }

    // Submits a flag 0 order with an empty ticketno, so no coupon applies; the answer is succ and
    // the order moves to flag 3.
    @Test
    public void theGuidesOrderIsSubmittedWithoutACoupon() throws Exception {
        jdbc.update("insert into VIP(VIPID,Code,VIP,MobilePhone,VIPTypeID,IsDistribute) values('MO-V13','MO-V13',N'会员','13700004403','01',0)");
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,Price) values('MO-G1','MO-G1',N'外套',300)");
        jdbc.update("insert into W_Store(GoodsID,ColorID,SizeID,Quantity,TotalSell,Price) values('MO-G1','MO-R1','MO-M1',5,0,300)");
        order(440403, "MO-C13", "MO-V13", 0, null);
        jdbc.update("insert into EShopOrderDetail(EShopOrderID,GoodsID,ColorID,SizeID,Quantity,UnitPrice) values(440403,'MO-G1','MO-R1','MO-M1',1,300)");

        assertEquals("\"succ\"", text(post("/order/440403/saveuncommitted.do").session(member("MO-V13")).param("vipid", "MO-V13")
                .param("deliverytype", "0").param("paymenttype", "0").param("useamount", "0").param("usepoint", "0")
                .param("ticketno", "").param("carriermen", "MO").param("address", "MO")));
        assertEquals(3, flag(440403));
    }
}
