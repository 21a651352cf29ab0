/*
 * Tests for a repair paid through Alipay and for the guide's cashier. They drive the controllers
 * through MockMvc on the real Spring context, seed rows with JdbcTemplate, and judge each outcome
 * by reading W_Repair, VIPDepositLog, EShopOrder and W_Store back. setUp makes a fresh RSA key
 * pair for each test. A test puts one half of that pair into W_Config before calling an Alipay
 * endpoint, and tearDown blanks it again. A session holding a "vip" attribute acts as a member,
 * and one holding "employee" acts as a guide.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.After;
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
import com.telmedor.ws.data.entity.Employee;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.stub.wechat.WeChatStandIn;

/** A repair paid through Alipay: its notice, return and suspend page, and the refund notice; the guide's cashier. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // The root context loads the service, MyBatis and security XML, and the "web" child
        // context loads spring-mvc.xml on top of it, so the controllers can see the root beans.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class RepairAlipayAndCashierTest {

    // The web context that setUp builds a new MockMvc from before each test.
    @Autowired
    private WebApplicationContext context;

    // Seeds rows straight into the database and reads results back, bypassing the controllers.
    @Autowired
    private JdbcTemplate jdbc;

    private MockMvc mvc;

    // A new pair is made for each test. A signature or ciphertext from one test therefore never
    // matches the keys stored by another.
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        // The insert runs only when RA-T is missing, so repeating setUp before every test against
        // the same database never adds a duplicate type.
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,ExchangeRate) select 'RA-T',N'普通',0 where not exists(select 1 from VIPType where VIPTypeID='RA-T')");
        // Tests keep one half of this pair and store the other. The private half goes into setting
        // 28 before the test encrypts with the public half, and the public half goes into setting
        // 26 before the test signs with the private half.
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    }

    /** The merchant's Alipay keys (settings 26 and 28) go back to blank. */
    @After
    public void tearDown() {
        // The values are blanked rather than the rows deleted, so later updates keyed by ConfigID
        // still find rows to change.
        jdbc.update("update W_Config set ItemValue='' where ConfigID in (26,28)");
    }

    // Decodes the raw body bytes as UTF-8 and trims them, so a plain answer such as "fail"
    // compares exactly, with no trailing whitespace or newline.
    private String text(RequestBuilder request) throws Exception {
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8).trim();
    }

    // Seeds a member with the given deposit and no points, plus a status-3 repair worth 100 plus
    // 10 postage that uses deposit (UseAmount 1). RepairNo is "RA-R" plus the id, which is the
    // value the callbacks send as out_trade_no.
    private void repair(long id, String vipid, String deposit) {
        jdbc.update("insert into VIP(VIPID,Code,VIP,VIPTypeID,UsableDepositAmount,UsablePoint) values(?,?,?,'RA-T',?,0)", vipid, vipid, vipid, deposit);
        jdbc.update("insert into W_Repair(RepairID,RepairNo,VIPID,Fee,PostFee,UseAmount,UsePoint,Status) values(?,?,?,100,10,1,0,3)", id, "RA-R" + id, vipid);
    }

    // Tests compare this map's toString with a literal, so the column order in the select and the
    // column scale (for example 80.0000) are both part of each expected value.
    private String status(long id) {
        return jdbc.queryForMap("select Status,PaymentType,PayNo,Payed,DepositAmount from W_Repair where RepairID=?", id).toString();
    }

    @Test
    public void aRepairsNoticeThatAlipayDoesNotConfirmLeavesItUnpaid() throws Exception {
        // The private key goes into setting 28 so the notice below can be encrypted with the
        // matching public key.
        jdbc.update("update W_Config set ItemValue=? where ConfigID=28", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        repair(92701, "RA-V1", "0");
        // The whole XML is encrypted in one doFinal call, so it has to fit in a single RSA block
        // under PKCS#1 padding.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        // The notice names this repair's RepairNo and reports TRADE_SUCCESS. The endpoint still
        // answers "fail", and every payment column stays null.
        String notify = "<notify><notify_id>RA-N1</notify_id><out_trade_no>RA-R92701</out_trade_no><trade_no>RA-T1</trade_no>"
                + "<trade_status>TRADE_SUCCESS</trade_status></notify>";
        assertEquals("fail", text(post("/ali/alinotify.do").param("service", "alipay.wap.trade.create.direct").param("sec_id", "0001")
                .param("notify_data", Base64.getEncoder().encodeToString(cipher.doFinal(notify.getBytes(StandardCharsets.UTF_8)))).param("sign", "RA")));
        assertEquals("{Status=3, PaymentType=null, PayNo=null, Payed=null, DepositAmount=null}", status(92701));

        // The suspend page reads the repair id from the "suspend" session attribute. It redirects
        // to that repair's detail page and removes the attribute.
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("suspend", "92701");
        mvc.perform(get("/ali/92701/alisuspend.do").session(session)).andExpect(redirectedUrl("/repair/repairdtl.html?repairid=92701"));
        assertEquals(null, session.getAttribute("suspend"));

        // A refund notice reusing the same notify_id is also refused, and nothing is logged under
        // its batch number.
        assertEquals("fail", text(post("/ali/refundnotity.html").param("notify_id", "RA-N1").param("batch_no", "RA-B1")
                .param("success_num", "1").param("result_details", "RA-T1^10.00^SUCCESS")));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from Sys_Log where ModelName='RA-B1'", Integer.class));
    }

    @Test
    public void aSignedReturnPaysTheRepairWithTheMembersDepositFirst() throws Exception {
        // The public key goes into setting 26 so the app can check the signature the test makes
        // with the private key.
        jdbc.update("update W_Config set ItemValue=? where ConfigID=26", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        repair(92702, "RA-V2", "30");
        // The signed text lists out_trade_no, result and trade_no in alphabetical order, joined by
        // "&", and leaves out sign and sign_type.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update("out_trade_no=RA-R92702&result=success&trade_no=RA-T2".getBytes(StandardCharsets.UTF_8));
        mvc.perform(get("/ali/alicallback.do").param("out_trade_no", "RA-R92702").param("result", "success").param("trade_no", "RA-T2")
                .param("sign_type", "0001").param("sign", Base64.getEncoder().encodeToString(signature.sign())))
                .andExpect(redirectedUrl("/repair/repairdtl.html?repairid=92702"));
        // Deposit is applied first. The repair costs 100 + 10 = 110, the member's deposit of 30 is
        // taken in full, and 110 − 30 = 80 is recorded as paid through Alipay under trade_no
        // RA-T2. The status moves from 3 to 4.
        assertEquals("{Status=4, PaymentType=支付宝支付, PayNo=RA-T2, Payed=80.0000, DepositAmount=30.0000}", status(92702));
        // The deposit log records the 30 taken as a negative amount.
        assertEquals("-30.00", jdbc.queryForObject("select DepositAmount from VIPDepositLog where VIPID='RA-V2'", String.class));

        // A second, unsigned return with another trade_no changes nothing: PayNo stays RA-T2 and
        // the amounts are kept.
        mvc.perform(get("/ali/alicallback.do").param("out_trade_no", "RA-R92702").param("trade_no", "RA-T3").param("sign", "RA"));
        assertEquals("{Status=4, PaymentType=支付宝支付, PayNo=RA-T2, Payed=80.0000, DepositAmount=30.0000}", status(92702));
    }

    @Test
    public void anUnsignedReturnOrTheSuspendPageSignsNoMemberIn() throws Exception {
        // With no keys configured and a session holding no member, the unsigned return sends the
        // visitor to the mall login page.
        repair(92703, "RA-V4", "0");
        MockHttpSession visitor = new MockHttpSession();
        mvc.perform(get("/ali/alicallback.do").param("out_trade_no", "RA-R92703").param("trade_no", "RA-T4").param("sign", "RA").session(visitor))
                .andExpect(redirectedUrl("/mall/login.do"));
        // Without a "suspend" attribute, the page still redirects to the repair's detail, and
        // neither call puts a "vip" into the session.
        mvc.perform(get("/ali/92703/alisuspend.do").session(visitor)).andExpect(redirectedUrl("/repair/repairdtl.html?repairid=92703"));
        assertEquals(null, visitor.getAttribute("vip"));
    }

    @Test
    public void aSignedReturnPaysWithPointsAtARateThatDoesNotDivideEvenly() throws Exception {
        jdbc.update("update W_Config set ItemValue=? where ConfigID=26", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        // With ConvDepositFromXPoint 3, three points count as one unit of money.
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,ExchangeRate,ConvDepositFromXPoint) values('RA-T3',N'三分',0,3)");
        jdbc.update("insert into VIP(VIPID,Code,VIP,VIPTypeID,UsableDepositAmount,UsablePoint) values('RA-V5','RA-V5','RA-V5','RA-T3',0,100)");
        // This repair uses points (UsePoint 1) and no deposit (UseAmount 0). It is seeded by hand
        // because repair() fixes the member type and leaves the member with no points.
        jdbc.update("insert into W_Repair(RepairID,RepairNo,VIPID,Fee,PostFee,UseAmount,UsePoint,Status) values(92705,'RA-R92705','RA-V5',100,10,0,1,3)");
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        // No result parameter is sent, so the signed text holds only out_trade_no and trade_no.
        signature.update("out_trade_no=RA-R92705&trade_no=RA-T5".getBytes(StandardCharsets.UTF_8));
        mvc.perform(get("/ali/alicallback.do").param("out_trade_no", "RA-R92705").param("trade_no", "RA-T5")
                .param("sign_type", "0001").param("sign", Base64.getEncoder().encodeToString(signature.sign())));
        // All 100 points are applied: 100 / 3 = 33.3333, so 110 − 33.3333 = 76.6667 is paid. The
        // column keeps four decimals, and no deposit is used.
        assertEquals("{Status=4, PaymentType=支付宝支付, PayNo=RA-T5, Payed=76.6667, DepositAmount=0.0000}", status(92705));
    }

    // Only the session object is built; no VIP row is inserted here. The Vip carries just its
    // vipid.
    private MockHttpSession member(String vipid) {
        Vip vip = new Vip();
        vip.setVipid(vipid);
        MockHttpSession session = new MockHttpSession();
        session.setAttribute("vip", vip);
        return session;
    }

    @Test
    public void aRepairWhoseWeChatOrderIsNotPaidStaysUnpaid() throws Exception {
        repair(92721, "RA-V11", "0");
        // UseAmount 0 keeps the deposit out of the payment, so the whole charge would go to
        // WeChat.
        jdbc.update("update W_Repair set UseAmount=0 where RepairID=92721");
        com.sun.net.httpserver.HttpServer server = WeChatStandIn.start(0, "");
        System.setProperty("wechat.server", "http://localhost:" + server.getAddress().getPort());
        try {
            assertEquals("fail", text(post("/repair/updaterepair.do").session(member("RA-V11")).param("repairid", "92721")));
        } finally {
            server.stop(0);
            System.clearProperty("wechat.server");
        }
        // The repair stays in status 3 with every payment column null.
        assertEquals("{Status=3, PaymentType=null, PayNo=null, Payed=null, DepositAmount=null}", status(92721));
    }

    @Test
    public void theRepairPageIsToldOnlyWhetherThePaymentPasswordIsSet() throws Exception {
        repair(92724, "RA-V14", "0");
        jdbc.update("update VIP set VipPassword='RA-P14' where VIPID='RA-V14'");
        // The page model gets a boolean saying whether a payment password exists, never the
        // password itself.
        mvc.perform(get("/repair/repairdtl.html").session(member("RA-V14")).param("repairid", "92724")).andExpect(model().attribute("vippayword", true));
    }

    @Test
    public void aMemberCannotCancelAnotherMembersRepair() throws Exception {
        repair(92722, "RA-V12", "0");
        // A member who does not own the repair gets the JSON string "fail". The owner then
        // succeeds, and the repair's status becomes 7.
        assertEquals("\"fail\"", text(post("/repair/cancel.do").session(member("RA-V13")).param("repairid", "92722")));
        assertEquals("\"success\"", text(post("/repair/cancel.do").session(member("RA-V12")).param("repairid", "92722")));
        assertEquals(Integer.valueOf(7), jdbc.queryForObject("select Status from W_Repair where RepairID=92722", Integer.class));
    }

    @Test
    public void aSaleOrATransferEnteredAtTheCashierBecomesTheMembersOrder() throws Exception {
        // This member needs a mobile number, because the cashier finds the member by the mobile a
        // guide enters.
        jdbc.update("insert into VIP(VIPID,Code,VIP,VIPTypeID,MobilePhone) values('RA-V3','RA-V3','RA-V3','RA-T','13800002703')");
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,Price) values('RA-G3','RA-G3',N'长裤',50)");
        jdbc.update("insert into W_Store(GoodsID,ColorID,SizeID,Quantity,TotalSell,Price) values('RA-G3','RA-R','RA-M',4,0,50)");
        Employee employee = new Employee();
        employee.setEmployeeid("RA-E3");
        // The employee RA-E3 exists only in the session at this point; no Employee row is inserted
        // until before the transfer.
        MockHttpSession guide = new MockHttpSession();
        guide.setAttribute("employee", employee);

        assertEquals("\"success\"", text(post("/gcart/savecashier.do").session(guide).param("type", "add")
                .param("goodsid", "RA-G3").param("colorid", "RA-R").param("sizeid", "RA-M").param("qty", "3")));
        // A mobile that belongs to no member is answered with "novip".
        assertEquals("\"novip\"", text(post("/gcart/cashierorder.do").session(guide).param("mobile", "13800002799").param("type", "sale")));
        // A sale answers with the new order's EShopOrderID as a JSON string, and the query below
        // converts it to an Integer to use as the key.
        String orderid = JSON.parseObject(text(post("/gcart/cashierorder.do").session(guide).param("mobile", "13800002703")
                .param("type", "sale").param("deliverytype", "门店自提")), String.class);
        // Three pieces at 50 give AmountSum 150.00. The order records both the member and the
        // guide.
        assertEquals("{Vipid=RA-V3, EmployeeID=RA-E3, AmountSum=150.00}",
                jdbc.queryForMap("select Vipid,EmployeeID,AmountSum from EShopOrder where EShopOrderID=?", Integer.valueOf(orderid)).toString());
        // The sale takes its 3 pieces from stock, leaving 4 − 3 = 1, and the guide's cart is
        // emptied.
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select Quantity from W_Store where GoodsID='RA-G3'", Integer.class));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from W_GCart where EmployeeID='RA-E3'", Integer.class));

        // The guide needs an Employee row here, and the transfer order's DepartmentID 01 matches
        // the department in this row.
        jdbc.update("insert into Employee(EmployeeID,Name,DepartmentID) values('RA-E3','RA-E3','01')");
        text(post("/gcart/savecashier.do").session(guide).param("type", "add").param("goodsid", "RA-G3").param("colorid", "RA-R").param("sizeid", "RA-M").param("qty", "1"));
        // A transfer answers with the order's No rather than its EShopOrderID, so the query below
        // looks the order up by No.
        String no = JSON.parseObject(text(post("/gcart/cashierorder.do").session(guide).param("mobile", "13800002703")
                .param("type", "transfer").param("deliverytype", "门店自提")), String.class);
        assertEquals("{DepartmentID=01, order_flag=4, TranOrderFlag=1, AmountSum=50.00}",
                jdbc.queryForMap("select DepartmentID,order_flag,TranOrderFlag,AmountSum from EShopOrder where No=?", no).toString());
    }

    @Test
    public void aTransferEnteredAtTheCashierTakesTheMembersDiscount() throws Exception {
        // DiscountRate 8 on this member type.
        jdbc.update("insert into VIPType(VIPTypeID,VIPType,ExchangeRate,DiscountRate) values('RA-T8',N'八折',0,8)");
        jdbc.update("insert into VIP(VIPID,Code,VIP,VIPTypeID,MobilePhone) values('RA-V6','RA-V6','RA-V6','RA-T8','13800002706')");
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,Price) values('RA-G4','RA-G4',N'衬衫',50)");
        jdbc.update("insert into W_Store(GoodsID,ColorID,SizeID,Quantity,TotalSell,Price) values('RA-G4','RA-R','RA-M',4,0,50)");
        jdbc.update("insert into Employee(EmployeeID,Name,DepartmentID) values('RA-E4','RA-E4','01')");
        Employee employee = new Employee();
        employee.setEmployeeid("RA-E4");
        MockHttpSession guide = new MockHttpSession();
        guide.setAttribute("employee", employee);

        text(post("/gcart/savecashier.do").session(guide).param("type", "add").param("goodsid", "RA-G4").param("colorid", "RA-R").param("sizeid", "RA-M").param("qty", "1"));
        String no = JSON.parseObject(text(post("/gcart/cashierorder.do").session(guide).param("mobile", "13800002706")
                .param("type", "transfer").param("deliverytype", "门店自提")), String.class);
        // The shirt costs 50, and the rate-8 discount brings it to 50 × 8 / 10 = 40.00.
        assertEquals("40.00", jdbc.queryForObject("select AmountSum from EShopOrder where No=?", String.class, no));
    }
}
