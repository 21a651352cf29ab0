package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.service.IValidService;

/** The ERP interface: signed calls from an ERP application into the mall's goods and orders. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // The root context holds services, mappers and security, and the web context is its child
        // with the controllers that MockMvc calls.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class ErpInterfaceTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    // Produces the signatures with the same code the endpoints use to check them.
    @Autowired
    private IValidService validService;

    private MockMvc mvc;

    // Fixed once per test instance, so the DateTime sent and the time inside the signed string are
    // the same text.
    private final String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

    @Before
    public void setUp() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        // Inserted only when missing, so a database that already has the application row is left
        // as it is.
        if (jdbc.queryForObject("select count(*) from W_Apply where ApplyID='EI-APP'", Integer.class) == 0) {
            jdbc.update("insert into W_Apply(ApplyID,Code,ApplyKey,ApplyFlag) values('EI-APP','92900','EI-KEY',1)");
        }
    }

    // The signed string is passed in ready-made, and params are name and value pairs; an odd count
    // would make params[i + 1] throw.
    private JSONObject call(String path, String signed, String... params) throws Exception {
        MockHttpServletRequestBuilder request = post(path)
                .param("ApplyID", "EI-APP").param("DateTime", now).param("Sign", validService.getSignature(signed, "EI-KEY"));
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return JSON.parseObject(text(request));
    }

    private String text(RequestBuilder request) throws Exception {
        return new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void anUnknownSpuIsRefusedAndAKnownOneGoesOnTheShelves() throws Exception {
        // The signed string joins the application id, the Spu_id and the time, and an unknown
        // Spu_id gives code 7.
        JSONObject unknown = call("/ontheshelves.do", "EI-APP" + "92999" + now, "Spu_id", "92999");
        assertEquals("7", unknown.getString("code"));
        assertEquals("无此Spu_id商品", unknown.getString("message"));

        // The goods start off the shelves with AtList 0, and the call must set it to 1.
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,spu_id,AtList) values('EI-G1','EI-G1','EI',92901,0)");
        assertEquals("上架成功", call("/ontheshelves.do", "EI-APP" + "92901" + now, "Spu_id", "92901").getString("message"));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("select AtList from W_Goods where GoodsID='EI-G1'", Integer.class));
    }

    @Test
    public void ordersAreListedByStoreAlone() throws Exception {
        jdbc.update("insert into EShopOrder(EShopOrderID,No,Date,tp_departmentid,order_flag) values(92902,'N92902',CURRENT_TIMESTAMP,'EI-ST',4)");
        // The signature covers the department and the remote address, and every other filter is
        // empty, so the order is found by its store alone.
        JSONObject listed = call("/getorder.do", "EI-APP" + "EI-ST" + now + "127.0.0.1",
                "EShopOrderID", "", "EShopOrderNo", "", "DepartmentID", "EI-ST", "OrderTime1", "", "OrderTime2", "", "OrderStatus", "");
        assertEquals("0", listed.getString("code"));
        assertEquals("N92902", listed.getJSONObject("data").getJSONArray("Order").getJSONObject(0).getString("No"));
    }

    @Test
    public void aBarcodeOfAnotherProductLeavesThatProductsStockAlone() throws Exception {
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,spu_id,AtList) values('EI-G3','EI-G3','EI',92903,1),('EI-G4','EI-G4','EI',92904,1)");
        // The barcode belongs to EI-G4, while the call below names EI-G3's Spu_id.
        jdbc.update("insert into Barcode(BarCode,GoodsID,ColorID,SizeID) values('EI-B4','EI-G4','EI-C','EI-Z')");
        jdbc.update("insert into W_Store(GoodsID,ColorID,SizeID,Quantity) values('EI-G4','EI-C','EI-Z',5)");
        JSONObject answer = call("/updatestorebycode.do", "EI-APP" + "92903" + now, "Spu_id", "92903", "Barcode", "EI-B4", "Quantity", "9");
        assertEquals("7", answer.getString("code"));
        // The mismatched call is refused with code 7, and EI-G4 keeps 5 instead of taking the 9
        // sent.
        assertEquals(Integer.valueOf(5), jdbc.queryForObject("select Quantity from W_Store where GoodsID='EI-G4'", Integer.class));
    }

    @Test
    public void aBarcodeWithNoStockRowIsNotReportedAsUpdated() throws Exception {
        jdbc.update("insert into W_Goods(GoodsID,Code,GoodName,spu_id,AtList) values('EI-G6','EI-G6','EI',92906,1)");
        // The barcode exists, but no W_Store row matches its goods, colour and size.
        jdbc.update("insert into Barcode(BarCode,GoodsID,ColorID,SizeID) values('EI-B6','EI-G6','EI-C','EI-Z')");
        JSONObject answer = call("/updatestorebycode.do", "EI-APP" + "92906" + now, "Spu_id", "92906", "Barcode", "EI-B6", "Quantity", "9");
        // With no stock row to change, the reply is code 7 rather than a success.
        assertEquals("7", answer.getString("code"));
    }

    @Test
    public void aStockUploadWithAnUnknownGoodsCodeWritesNothing() throws Exception {
        // This row goes into Goods, not W_Goods, and it is the only valid line in the upload.
        jdbc.update("insert into Goods(GoodsID,Code) values('EI-G5','EI-G5')");
        // The body is JSON; its signature covers the application id, the time and the remote
        // address; the second line names a goods code that does not exist.
        String body = "{\"ApplyID\":\"EI-APP\",\"DateTime\":\"" + now + "\",\"Sign\":\"" + validService.getSignature("EI-APP" + now + "127.0.0.1", "EI-KEY")
                + "\",\"Data\":[{\"code\":\"EI-G5\",\"color\":\"EI色\",\"size\":\"EI码\",\"quantity\":3},{\"code\":\"EI-NONE\",\"color\":\"EI色\",\"size\":\"EI码\",\"quantity\":3}]}";
        // The unknown code fails the whole upload with code 10.
        assertEquals("10", JSON.parseObject(text(post("/uploadstore.do").contentType(MediaType.APPLICATION_JSON).content(body.getBytes(StandardCharsets.UTF_8)))).getString("code"));
        // No colour was created and no stock written for EI-G5, even though its line was valid.
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from Color where Color=N'EI色'", Integer.class));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from W_Store where GoodsID='EI-G5'", Integer.class));
    }
}
