/*
 * Checks behaviour the program relies on from its database, through MockMvc requests that carry no
 * login: numbers handed out per table come in sequence, and the chat log is paged newest first,
 * with each guide's store joined in. Rows are seeded with JdbcTemplate, and json() turns each
 * UTF-8 reply into a fastjson object for the assertions.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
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

/** The database under the program: numbers handed out per table, the chat database's three-part names and T-SQL, paging. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        // The root context holds services, mappers and security, and the web context is its child
        // with the controllers that MockMvc calls.
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class DatabaseTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private JdbcTemplate jdbc;

    private MockMvc mvc;

    @Before
    public void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    private JSONObject json(RequestBuilder request) throws Exception {
        // Decodes as UTF-8 explicitly, so the Chinese values survive even when the response sets
        // no charset.
        return JSON.parseObject(new String(mvc.perform(request).andReturn().getResponse().getContentAsByteArray(), StandardCharsets.UTF_8));
    }

    @Test
    public void tableNumbersComeOneAfterAnother() throws Exception {
        // Two requests in a row for the same table's next number; the second must be exactly one
        // more than the first, and code "1" marks success.
        JSONObject first = json(get("/goodstype/goodstype/getgoodstypeid.do"));
        JSONObject second = json(get("/goodstype/goodstype/getgoodstypeid.do"));
        assertEquals("1", first.getString("code"));
        assertEquals(Long.parseLong(first.getString("data")) + 1, Long.parseLong(second.getString("data")));
    }

    @Test
    public void chatLogIsPagedNewestFirstWithTheGuidesStore() throws Exception {
        // The guide belongs to this store, whose name must appear on each chat line.
        jdbc.update("insert into Department(DepartmentID,Code,Department) values('DBT-D','DBT-D',N'聊天门店')");
        jdbc.update("insert into Employee(EmployeeID,Code,Name,DepartmentID) values('DBT-E','DBT-E',N'导购甲','DBT-D')");
        // Both chat rows are for member DBT-V with guide DBT-E; Sender 1 is the older line and
        // Sender 2 the newer.
        String insert = "insert into W_Chat(VIPID,GuideID,SendContent,Sender,SendTime) values('DBT-V','DBT-E',?,?,?)";
        jdbc.update(insert, "hello", 1, java.sql.Timestamp.valueOf("2026-01-02 10:11:12"));
        jdbc.update(insert, "welcome", 2, java.sql.Timestamp.valueOf("2026-01-03 09:08:07"));

        // Page 1 with a page size of 1 holds only the newest line.
        JSONObject page1 = json(post("/vipmanager/vipchatlist.do").param("pageno", "1").param("pagesize", "1").param("vipid", "DBT-V")).getJSONObject("data");
        // rowCount counts every matching line, not just the ones on this page.
        assertEquals(2, page1.getJSONObject("pv").getIntValue("rowCount"));
        assertEquals(1, page1.getJSONArray("list").size());
        JSONObject newest = page1.getJSONArray("list").getJSONObject(0);
        assertEquals("welcome", newest.getString("SendContent"));
        // Sender 2 is shown as the guide's side of the chat.
        assertEquals("导购", newest.getString("Send"));
        // The date and time of SendTime are joined with a <br/> tag for display.
        assertEquals("2026-01-03<br/>09:08:07", newest.getString("ChatTime"));
        // The store name comes from the guide's department.
        assertEquals("聊天门店", newest.getString("GuideDepartment"));

        // Page 2 holds the older line, whose Sender 1 shows it as the member's side.
        JSONObject page2 = json(post("/vipmanager/vipchatlist.do").param("pageno", "2").param("pagesize", "1").param("vipid", "DBT-V")).getJSONObject("data");
        JSONObject oldest = page2.getJSONArray("list").getJSONObject(0);
        assertEquals("hello", oldest.getString("SendContent"));
        assertEquals("会员", oldest.getString("Send"));
    }
}
