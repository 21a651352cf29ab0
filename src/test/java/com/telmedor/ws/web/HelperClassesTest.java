/*
 * Checks helper behaviour as the pages expose it: the sign-in code image and its check, a
 * distributor's QR code, a saved setting coming back unescaped with a JSON answer, and bean lookup
 * through the static CurrentContext holder. Each test sends requests through a MockMvc over the
 * full root and web contexts. The config test signs the admin in first and puts config row 1 back
 * afterwards; the QR test runs without a session.
 */
package com.telmedor.ws.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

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
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.util.CurrentContext;

/** The helper classes as the pages reach them: the login's code image, QR codes, JSON answers, escaped values, the static context holder. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = {"classpath:spring.xml", "classpath:spring-mybatis.xml", "classpath:spring-security.xml"}),
        @ContextConfiguration(name = "web", locations = "classpath:spring-mvc.xml")})
public class HelperClassesTest {

    @Autowired
    private WebApplicationContext context;

    @Autowired
    private WConfigMapper configMapper;

    private MockMvc mvc;

    @Before
    public void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    @Test
    public void theCodeOfTheDrawnImageLetsTheUserInAfterThreeFailures() throws Exception {
        MockHttpSession session = new MockHttpSession();
        // Three failed sign-ins on one session come before the image is fetched, and the
        // wrong-code case below shows the login then requires a checkword.
        for (int i = 0; i < 3; i++) {
            mvc.perform(post("/managelogin/login.do").session(session).param("userno", "admin").param("password", "wrong"));
        }
        byte[] jpeg = mvc.perform(get("/managelogin/codeImage.do").session(session))
                .andExpect(content().contentType("image/jpeg")).andReturn().getResponse().getContentAsByteArray();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertNotNull(image);
        // The code drawn in the image is read from the session attribute the image request stored
        // it under; it must have four characters.
        String code = (String) session.getAttribute("RANDOMVALIDATECODEKEY");
        assertEquals(4, code.length());

        // The right password with a wrong code forwards back to the login page with an error
        // message.
        mvc.perform(post("/managelogin/login.do").session(session).param("userno", "admin").param("password", "admin")
                .param("checkword", code + "x")).andExpect(forwardedUrl("/login.jsp")).andExpect(model().attribute("errMsg", "验证码错误!"));
        // The lowercased code is accepted, so the check ignores the case of letters.
        mvc.perform(post("/managelogin/login.do").session(session).param("userno", "admin").param("password", "admin")
                .param("checkword", code.toLowerCase())).andExpect(view().name("management/management"));
    }

    @Test
    public void aSavedSettingIsUnescapedStampedAndAnsweredAsJson() throws Exception {
        MockHttpSession admin = new MockHttpSession();
        admin = (MockHttpSession) mvc.perform(post("/managelogin/login.do").session(admin).param("userno", "admin").param("password", "admin"))
                .andExpect(view().name("management/management")).andReturn().getRequest().getSession();
        // Config row 1's current value is kept so the finally block can restore it whatever the
        // outcome.
        String before = configMapper.selectByPrimaryKey((short) 1).getItemvalue();
        try {
            // The value goes out with a %20 and a %u escape appended; the save must store them
            // unescaped, as the expected value below shows.
            String answer = mvc.perform(post("/Config/saveconfigs.do").session(admin).contentType(MediaType.APPLICATION_JSON)
                    .content("{\"wConfigs\":[{\"configid\":1,\"itemvalue\":\"" + before + "%20%u7248\"}],\"wConfigcorps\":[]}"))
                    .andExpect(content().contentTypeCompatibleWith(MediaType.APPLICATION_JSON))
                    .andReturn().getResponse().getContentAsString();
            JSONObject json = JSON.parseObject(answer);
            assertEquals("1", json.getString("code"));
            assertEquals("保存成功！", json.getString("message"));
            WConfig saved = configMapper.selectByPrimaryKey((short) 1);
            assertEquals(before + " 版", saved.getItemvalue());
            // The modifier is stamped from the signed-in admin.
            assertEquals("admin", saved.getModifier());
        } finally {
            // Only the item value is restored.
            WConfig back = new WConfig();
            back.setConfigid((short) 1);
            back.setItemvalue(before);
            configMapper.updateByPrimaryKeySelective(back);
        }
    }

    @Test
    public void aDistributorsQrCodeReadsBackAsItsShareLink() throws Exception {
        // No session is sent for the QR image.
        byte[] jpeg = mvc.perform(get("/fxcontroller/distributeqrcode.html").param("distributeid", "D42"))
                .andExpect(content().contentType("image/jpeg")).andReturn().getResponse().getContentAsByteArray();
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        // ZXing reads the JPEG back: luminance from the image, hybrid binarising, then the QR
        // reader.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText();
        // The encoded text is the share controller address with D42 as its DistributeCode
        // parameter.
        assertEquals("http://localhost/AllShareController.do?DistributeCode=D42", text);
    }

    @Test
    public void theStaticContextHolderLooksUpTheProgramsBeans() {
        // Looked up by the bean name WConfigMapper, the holder's mapper must read the same row 1
        // value as the injected one.
        WConfigMapper mapper = (WConfigMapper) CurrentContext.getInstance().getBean("WConfigMapper");
        assertEquals(configMapper.selectByPrimaryKey((short) 1).getItemvalue(), mapper.selectByPrimaryKey((short) 1).getItemvalue());
    }
}
