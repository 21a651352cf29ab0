/*
 * Publishes the SOAP endpoint once for the whole class and then talks to it over real HTTP. Each
 * test builds a SOAP 1.1 envelope, posts it, takes the return text out of the reply and reads it
 * as JSON, while the JDBC template seeds and checks the order table directly. The static address
 * must be set by publish before call or http can run.
 */
package com.telmedor.ws.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;

import com.telmedor.ws.web.controller.WebServicePublish;

/** The SOAP program as its main starts it: WebServiceApi published at webservice.address, its services from the program's configuration. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class WebServiceApiTest {

    // Bound to the ns prefix of every operation element that call sends.
    private static final String NS = "http://impl.api.ws.telmedor.com/";
    private static String address;

    @Autowired
    private JdbcTemplate jdbc;

    @BeforeClass
    public static void publish() {
        // Kept static because JUnit runs @BeforeClass before any test instance exists, and the
        // static helpers call and http read it.
        address = ResourceBundle.getBundle("config").getString("webservice.address");
        WebServicePublish.main(new String[0]);
    }

    @Test
    public void wsdlIsServedAndHelloWorldAnswers() throws Exception {
        assertTrue(http(address + "?wsdl", null).contains("name=\"HelloWorld\""));
        JSONObject answer = JSONObject.fromObject(call("HelloWorld", "<name>shop</name>"));
        assertEquals("HelloWorld!~", answer.getString("result"));
        assertEquals("shop", answer.getString("name"));
    }

    @Test
    public void expressSendShipsTheOrderOnceAndRefusesAWrongSign() throws Exception {
        // Order 917001 starts at flag 8: the wrong-sign call must leave it there, and the accepted
        // call moves it to 5.
        jdbc.update("INSERT INTO dbo.EShopOrder (EShopOrderID, No, DeliveryType, order_flag) VALUES (917001, 'WS917001', ?, 8)", "快递上门");
        String fields = "<salesOrder>WS917001</salesOrder><express>SF</express><expressNo>SF9170012</expressNo><expressCode>SF</expressCode>"
                + "<dlyDate>2026-12-01 10:00:00</dlyDate><remark>note</remark><key></key>";
        // MD5 of "WS917001SFSF9170012SF2026-12-01 10:00:00note", worked out with md5sum
        String sign = "12d7de3ab6ce7cc8877c16d02fd9cca5";

        // A sign other than the one worked out for these fields is answered No_Server, and the
        // order is left untouched.
        assertEquals("No_Server", result(call("ExpressSend", fields + "<sign>ec1943b3da5c6388b57aadca42eb7f5b</sign>")));
        assertEquals(8, flagOf(917001));

        // Sent in upper case here and in lower case below. The accepted call copies expressNo,
        // express and remark into post_no, post_companyname and seller_memo.
        assertEquals("OK", result(call("ExpressSend", fields + "<sign>" + sign.toUpperCase() + "</sign>")));
        Map<String, Object> order = jdbc.queryForMap("SELECT order_flag, post_no, post_companyname, seller_memo FROM dbo.EShopOrder WHERE EShopOrderID = 917001");
        assertEquals(5, ((Number) order.get("order_flag")).intValue());
        assertEquals("SF9170012", order.get("post_no"));
        assertEquals("SF", order.get("post_companyname"));
        assertEquals("note", order.get("seller_memo"));

        // The same fields again once the order has shipped: the answer is Repeat, not OK.
        assertEquals("Repeat", result(call("ExpressSend", fields + "<sign>" + sign + "</sign>")));
    }

    private int flagOf(int id) {
        return jdbc.queryForObject("SELECT order_flag FROM dbo.EShopOrder WHERE EShopOrderID = ?", Integer.class, id);
    }

    private static String result(String json) {
        return JSONObject.fromObject(json).getString("result");
    }

    /** A SOAP 1.1 call of an RPC-style operation; the text of its return part. */
    private static String call(String operation, String parts) throws Exception {
        String envelope = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"" + NS + "\"><S:Body><ns:" + operation + ">"
                + parts + "</ns:" + operation + "></S:Body></S:Envelope>";
        // DOTALL lets the group span line breaks, and the greedy group runs to the last closing
        // return tag. A reply without a return element fails the assertion.
        Matcher m = Pattern.compile("<return>(.*)</return>", Pattern.DOTALL).matcher(http(address, envelope));
        assertTrue(m.find());
        // &quot; is undone before &amp;, so an escaped "&amp;quot;" ends as "&quot;" and not as a
        // quote mark.
        return m.group(1).replace("&quot;", "\"").replace("&amp;", "&");
    }

    // A null soap makes this a GET. Otherwise the envelope is POSTed as UTF-8 text/xml with an
    // empty quoted SOAPAction header.
    private static String http(String url, String soap) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (soap != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"\"");
            OutputStream out = conn.getOutputStream();
            out.write(soap.getBytes("UTF-8"));
            out.close();
        }
        // For a status of 400 or more, HttpURLConnection throws here, so an error reply fails the
        // test instead of being returned.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The body is gathered as bytes and decoded only once, so a multi-byte character split
        // across two reads stays whole.
        for (int n; (n = in.read(buf)) > 0;) {
            body.write(buf, 0, n);
        }
        in.close();
        return body.toString("UTF-8");
    }
}
