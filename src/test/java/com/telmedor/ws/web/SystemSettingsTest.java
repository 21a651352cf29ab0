/*
 * Drives the system-settings controllers through MockMvc while signed in. Roles are created and
 * given menu rights, users are saved under them and signed in, keyword auto-replies are added,
 * edited and deleted, passwords are reset, and suppliers are saved, listed and kept from deletion.
 * setUp signs admin in afresh before each test, and postJson and postForm reuse that session.
 * Every created number or name carries the per-instance tag, so reruns against the same database
 * don't collide. Created records are not removed afterwards unless a test deletes them itself.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.math.BigDecimal;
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
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telmedor.ws.data.entity.WAutoreply;

/** System settings: roles, their rights and the users that sign in under them, keyword replies, suppliers. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class SystemSettingsTest {

    @Autowired
    private WebApplicationContext context;

    private MockMvc mvc;

    // Session returned by signIn and sent by postJson and postForm. Reassigning it, as the
    // store-user test does, changes whose rights every later helper call runs with.
    private MockHttpSession admin;

    // System.nanoTime written in base 36 and computed once per instance. JUnit 4 makes a new
    // instance for each test method, so each test gets its own suffix. For example, a nanoTime of
    // 1000 gives "rs", since 1000 = 27·36 + 28, and the role name becomes "Rrs".
    private final String tag = Long.toString(System.nanoTime(), 36);

    @Before
    public void setUp() throws Exception {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
        // If admin/admin does not reach the management view, every test fails here before doing
        // anything else.
        admin = signIn("admin", "admin");
    }

    // Posts the credentials with a fresh session and asserts the management view. It returns the
    // request's session, which holds whatever the login controller stored, so later requests carry
    // the signed-in state.
    private MockHttpSession signIn(String userno, String password) throws Exception {
        MockHttpSession session = new MockHttpSession();
        return (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(session).param("userno", userno).param("password", password))
                .andExpect(view().name("management/management")).andReturn().getRequest().getSession();
    }

    // Serialises body with fastjson, posts it as application/json under the current admin session
    // and parses the response text as a JSON object. No HTTP status is checked, so only the parsed
    // fields show success.
    private JSONObject postJson(String url, Object body) throws Exception {
        return JSON.parseObject(mvc.perform(post(url).session(admin).contentType(MediaType.APPLICATION_JSON)
                .content(JSON.toJSONString(body))).andReturn().getResponse().getContentAsString());
    }

    // params alternate name and value: ("roletype", "1") adds roletype=1. An odd count throws
    // ArrayIndexOutOfBoundsException when the last name reads its missing value.
    private JSONObject postForm(String url, String... params) throws Exception {
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request = post(url).session(admin);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    // Saves a role with roleid 0, wrapped in a one-element array for saverole. The save reply
    // carries no id, so the id is found by scanning the roletype-1 list for the exact name. That
    // is why names must be unique per run.
    private int newRole(String name) throws Exception {
        JSONObject role = new JSONObject();
        role.put("roleid", 0);
        role.put("rolename", name);
        role.put("roletype", 1);
        // A code of "1" marks success throughout these controllers, and "0" marks a refusal.
        assertEquals("1", postJson("/right/saverole.do", new Object[] {role}).getString("code"));
        JSONArray roles = postForm("/user/rolelist.do", "roletype", "1").getJSONArray("data");
        for (int i = 0; i < roles.size(); i++) {
            if (name.equals(roles.getJSONObject(i).getString("rolename"))) {
                return roles.getJSONObject(i).getIntValue("roleid");
            }
        }
        // Reached when the save reported success but the listing has no role of that name.
        throw new AssertionError("role " + name + " not listed");
    }

    private JSONObject saveUser(String userno, String password, int roleid) throws Exception {
        return postJson("/user/saveuser.do", user(userno, password, roleid));
    }

    // Baseline user: usertype 1, empty departmentid, supplierid 0, activeflag false and a far
    // allowdate. Tests change usertype, departmentid or supplierid on the returned object to reach
    // the store and supplier checks.
    private JSONObject user(String userno, String password, int roleid) {
        JSONObject user = new JSONObject();
        user.put("userid", 0);
        user.put("userno", userno);
        user.put("username", "U" + userno);
        user.put("password", password);
        user.put("roleid", roleid);
        user.put("usertype", 1);
        user.put("departmentid", "");
        user.put("supplierid", 0);
        user.put("activeflag", false);
        user.put("allowdate", "2099-12-31 23:59:59");
        return user;
    }

    @Test
    public void aRoleWithRightsSignsItsNewUserInToThoseMenusOnly() throws Exception {
        int roleid = newRole("R" + tag);
        JSONObject rights = new JSONObject();
        rights.put("role", roleid);
        // handles is a comma-separated list of right ids. "2,201" grants two entries, which is why
        // the new user's menu below has size 2.
        rights.put("handles", "2,201");
        assertEquals("1", postJson("/right/saveright.do", rights).getString("code"));
        assertEquals("1", saveUser("u" + tag, "pw" + tag, roleid).getString("code"));

        // A fresh session rather than admin's, so the menu in the model is built from the new
        // user's role.
        MockHttpSession session = new MockHttpSession();
        MvcResult result = mvc.perform(post("/managelogin/login.do").session(session)
                .param("userno", "u" + tag).param("password", "pw" + tag))
                .andExpect(view().name("management/management")).andReturn();
        // The login controller puts the signed-in user's rights in the model under "rights", one
        // element per granted handle.
        List<?> menu = (List<?>) result.getModelAndView().getModel().get("rights");
        assertEquals(2, menu.size());

        // Every filter field is sent, with empty meaning unfiltered. UserNo narrows page 1 to the
        // one new user, and the row's RoleName shows the role join.
        JSONObject list = postForm("/user/userlistdata.do", "pagesize", "10", "pageno", "1", "UserNo", "u" + tag,
                "RoleID", "", "UserName", "", "ActiveFlag", "", "UserType", "", "DepartmentID", "");
        JSONArray users = list.getJSONObject("data").getJSONArray("users");
        assertEquals(1, users.size());
        assertEquals("R" + tag, users.getJSONObject(0).getString("RoleName"));

        // The role still has a user, so the delete is refused with a message naming the role. The
        // role then stays listed exactly once.
        JSONObject del = postForm("/right/delrole.do", "roleid", String.valueOf(roleid));
        assertTrue(del.getString("message"), del.getString("message").contains("R" + tag));
        assertEquals(1, postForm("/user/rolelist.do", "roletype", "1").getJSONArray("data").stream()
                .filter(r -> ("R" + tag).equals(((JSONObject) r).getString("rolename"))).count());
    }

    @Test
    public void aUserNeedsAFreeNumberAPasswordAndForAStoreUserAStoreAndAnUnusedRoleIsDeleted() throws Exception {
        int roleid = newRole("D" + tag);
        assertEquals("1", saveUser("d" + tag, "x", roleid).getString("code"));
        // Same number, different password: refused with code 0 and that exact message text, so
        // rewording it in the controller breaks this assertion.
        JSONObject again = saveUser("d" + tag, "y", roleid);
        assertEquals("0", again.getString("code"));
        assertEquals("用户编号已经存在！", again.getString("message"));
        // An empty password is refused even though the number "e"+tag is free.
        assertEquals("0", saveUser("e" + tag, "", roleid).getString("code"));
        JSONObject storeUser = user("s" + tag, "x", roleid);
        // usertype 2 combined with the empty departmentid from user() trips the missing-store
        // message.
        storeUser.put("usertype", 2);
        assertEquals("用户没有选择所属门店！", postJson("/user/saveuser.do", storeUser).getString("message"));

        // Role F never gets a user, so its delete succeeds and it no longer appears in the list.
        int unused = newRole("F" + tag);
        assertEquals("删除成功！", postForm("/right/delrole.do", "roleid", String.valueOf(unused)).getString("message"));
        assertEquals(0, postForm("/user/rolelist.do", "roletype", "1").getJSONArray("data").stream()
                .filter(r -> ("F" + tag).equals(((JSONObject) r).getString("rolename"))).count());
    }

    @Test
    public void aFailedRightsSaveKeepsTheRolesFormerRights() throws Exception {
        int roleid = newRole("K" + tag);
        JSONObject rights = new JSONObject();
        rights.put("role", roleid);
        rights.put("handles", "2");
        assertEquals("1", postJson("/right/saveright.do", rights).getString("code"));
        assertEquals("1", saveUser("k" + tag, "pw", roleid).getString("code"));
        // An empty handle list is refused with code 0. The sign-in below then still shows the one
        // earlier right "2", so the refused save must leave the stored rights untouched.
        rights.put("handles", "");
        assertEquals("0", postJson("/right/saveright.do", rights).getString("code"));

        MockHttpSession session = new MockHttpSession();
        List<?> menu = (List<?>) mvc.perform(post("/managelogin/login.do").session(session).param("userno", "k" + tag)
                .param("password", "pw")).andReturn().getModelAndView().getModel().get("rights");
        assertEquals(1, menu.size());
    }

    // Renders the keyword page under admin and scans its "keywordslist" rows, keyed by column
    // name, for an exact Keyword match. It returns that row's AutoReplyID as text, or null when
    // none matches; the delete and refused-save checks rely on the null.
    @SuppressWarnings("unchecked")
    private String keywordReplyId(String keyword) throws Exception {
        List<Map<String, Object>> rows = (List<Map<String, Object>>) mvc.perform(post("/autoreply/keyword.do").session(admin))
                .andReturn().getModelAndView().getModel().get("keywordslist");
        for (Map<String, Object> row : rows) {
            if (keyword.equals(row.get("Keyword"))) {
                return row.get("AutoReplyID").toString();
            }
        }
        return null;
    }

    // Same name/value pairing as postForm, but it returns the raw body, because savereply answers
    // with plain "succ" or "fail" rather than JSON.
    private String saveReply(String... params) throws Exception {
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request = post("/autoreply/savereply.do").session(admin);
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request).andReturn().getResponse().getContentAsString();
    }

    @Test
    public void aKeywordReplyIsAddedEditedAndDeletedAndOneWithoutAKindIsNotSaved() throws Exception {
        // No autoreplyid is sent, so this save creates a new keyword reply of kind 1 with text
        // content.
        assertEquals("succ", saveReply("type", "keyword", "kind", "1", "keyword", "w" + tag, "txtcontent", "hello"));
        String id = keywordReplyId("w" + tag);
        assertNotNull(id);
        // Sending the found id turns the save into an update of the same row.
        assertEquals("succ", saveReply("autoreplyid", id, "type", "keyword", "kind", "1", "keyword", "w" + tag, "txtcontent", "bye"));
        WAutoreply edited = (WAutoreply) mvc.perform(post("/autoreply/keywordsedit.do").session(admin).param("parmString", id))
                .andReturn().getModelAndView().getModel().get("autoreply");
        // The edit page's "autoreply" model object shows the stored row, so this reads back what
        // the update wrote.
        assertEquals("bye", edited.getTxtcontent());
        // No mapid was sent for this text reply, and the stored value is expected to be 0.
        assertEquals(Short.valueOf((short) 0), edited.getMapid());

        assertEquals("succ", mvc.perform(post("/autoreply/delkeywords.do").session(admin).param("autoreplyid", id))
                .andReturn().getResponse().getContentAsString());
        // After the delete, the keyword no longer appears among the page's rows.
        assertNull(keywordReplyId("w" + tag));

        // Without kind, the save answers "fail" and nothing is stored under that keyword.
        assertEquals("fail", saveReply("type", "keyword", "keyword", "x" + tag, "txtcontent", "hello"));
        assertNull(keywordReplyId("x" + tag));
    }

    @Test
    public void aResetPasswordReplacesTheOldOne() throws Exception {
        int roleid = newRole("P" + tag);
        assertEquals("1", saveUser("p" + tag, "old", roleid).getString("code"));
        JSONArray users = postForm("/user/userlistdata.do", "pagesize", "10", "pageno", "1", "UserNo", "p" + tag,
                "RoleID", "", "UserName", "", "ActiveFlag", "", "UserType", "", "DepartmentID", "")
                .getJSONObject("data").getJSONArray("users");
        // UserID is taken from the filtered list, whose only row is this user because the number
        // is unique per run.
        String userid = users.getJSONObject(0).getString("UserID");

        JSONObject reset = postForm("/user/resetpwd.do", "userid", userid);
        assertEquals("1", reset.getString("code"));
        // data carries the new plain-text password, which signIn then has to accept.
        String fresh = reset.getString("data");
        assertNotNull(fresh);
        assertNotEquals("old", fresh);
        signIn("p" + tag, fresh);
        // The old password no longer works: the login forwards back to /login.jsp instead of
        // showing the management view.
        mvc.perform(post("/managelogin/login.do").param("userno", "p" + tag).param("password", "old"))
                .andExpect(forwardedUrl("/login.jsp"));
    }

    @Test
    public void aStoreUserResetsNoAdministratorsPasswordAndGrantsNoRights() throws Exception {
        int roleid = newRole("SS-R" + tag);
        JSONObject clerk = user("h6s" + tag, "pw", roleid);
        clerk.put("usertype", 2);
        // departmentid "01" supplies the store that the missing-store check in the earlier test
        // asked for.
        clerk.put("departmentid", "01");
        assertEquals("1", postJson("/user/saveuser.do", clerk).getString("code"));
        // Replaces the admin session, so every later postForm and postJson call runs as this store
        // user.
        admin = signIn("h6s" + tag, "pw");
        // Resetting userid 1 is refused for the store user, with code 0 and no password in data.
        JSONObject reset = postForm("/user/resetpwd.do", "userid", "1");
        assertEquals("0", reset.getString("code"));
        assertNull(reset.getString("data"));
        JSONObject rights = new JSONObject();
        rights.put("role", roleid);
        rights.put("handles", "7,705");
        // Granting rights is refused for the store user too.
        assertEquals("0", postJson("/right/saveright.do", rights).getString("code"));
    }

    // Posts every supplier form field. An empty supplierid asks for a new supplier, and
    // oldsupplierno is empty for a new number.
    private JSONObject saveSupplier(String supplierid, String no, String oldno) throws Exception {
        return postForm("/supplier/savesupplier.do", "supplierid", supplierid, "supplierno", no, "oldsupplierno", oldno,
                "suppliername", "N" + no, "shortname", "S", "province", "", "city", "", "county", "", "address", "A",
                "manager", "M", "mobile", "1", "departmentid", "01", "settletype", "2", "discount", "0.8", "stopflag", "0");
    }

    // Fetches page 1 of up to 10 suppliers filtered by number with status "0", and returns
    // data.supplierlist.suppliers.
    private JSONArray listedSuppliers(String no) throws Exception {
        return postForm("/supplier/listdata.do", "pagesize", "10", "pageno", "1", "no", no, "department", "",
                "province", "", "city", "", "county", "", "status", "0")
                .getJSONObject("data").getJSONObject("supplierlist").getJSONArray("suppliers");
    }

    @Test
    public void aSupplierIsListedKeptWhileItHasUsersAndItsNumberIsTakenOnce() throws Exception {
        assertEquals("1", saveSupplier("", "V" + tag, "").getString("code"));
        JSONArray listed = listedSuppliers("V" + tag);
        assertEquals(1, listed.size());
        // compareTo ignores scale, so a listed 0 or 0.00 both match zero.
        assertEquals(0, BigDecimal.ZERO.compareTo(listed.getJSONObject(0).getBigDecimal("Discount")));
        String supplierid = listed.getJSONObject(0).getString("SupplierID");
        // A second new supplier with the same number is refused with that exact message text.
        assertEquals("供应商编号已存在", saveSupplier("", "V" + tag, "").getString("message"));

        // roleid 1 is used as is. usertype 3 with the new supplierid ties the user to this
        // supplier, and that tie is what makes the delete below refuse.
        JSONObject user = user("v" + tag, "x", 1);
        user.put("usertype", 3);
        user.put("supplierid", Integer.valueOf(supplierid));
        assertEquals("1", postJson("/user/saveuser.do", user).getString("code"));
        assertEquals("删除失败！存在此供应商用户", postForm("/supplier/delsupplier.do", "supplierid", supplierid).getString("message"));
        // The refused delete leaves the supplier listed once.
        assertEquals(1, listedSuppliers("V" + tag).size());
    }
}
