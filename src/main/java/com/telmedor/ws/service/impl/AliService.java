/*
 * Builds and checks Alipay gateway traffic from settings stored in WConfig rows. It decrypts and
 * parses a request_token reply, verifies notification signatures both locally and through a
 * notify_verify call to the gateway, signs outgoing parameter maps and assembles a signed refund
 * URL. Keys and partner values are read from the configuration table on every call. verifyReturn
 * and verifyNotify both end in getSignVeryfy, verifyNotify also calls verifyResponse, and
 * AliRefund signs through buildRequestMysign; gateway() supplies every outgoing address.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.service.IAliService;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.util.AdvancedUtil;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.MD5Util;
import com.telmedor.ws.util.RSAUtil;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("AliService")
public class AliService implements IAliService {
    /**
     * Used for all config lookups by kind and config number; AliRefund reads through wConfigMapper
     * directly instead.
     */
    @Autowired
    IWConfigService iwConfigService;
    @Autowired
    WConfigMapper wConfigMapper;

    //从返回参数的res_data中解析出request_token
    @Override
    public String getRequestToken(String responseText,String sign_type) throws Exception {
        // Stays empty when there is no res_data, when the XML cannot be parsed, or when no
        // request_token element exists.
        String request_token = "";
        // Each part is split at its first '=', so "res_data=a=b" gives key res_data and value
        // "a=b"; a repeated key keeps its last value, and a part without '=' makes substring
        // throw.
        String[] strSplitText = responseText.split("&");
        Map<String, String> paraText = new HashMap<String, String>();
        for(int i = 0;i < strSplitText.length;i++){
            int nPos = strSplitText[i].indexOf("=");
            int nLen = strSplitText[i].length();
            String strKey = strSplitText[i].substring(0,nPos);
            String strValue = strSplitText[i].substring(nPos+1,nLen);
            paraText.put(strKey, strValue);
        }
        if(paraText.get("res_data") != null) {
            String res_data = paraText.get("res_data");
            // Only sign type "0001" decrypts res_data with RSAUtil first; any other type parses it
            // as plain XML.
            if(sign_type.equals("0001")){
                WConfigExample example=new WConfigExample();
                example.createCriteria().andKindEqualTo("20").andConfignoEqualTo("4");
                List<WConfig> list = iwConfigService.selectByExample(example);
                // Takes the first row with kind 20 and config number 4 as the private key; an
                // empty result makes get(0) throw.
                String private_key = list.get(0).getItemvalue();
                res_data = RSAUtil.decrypt(res_data, private_key, "utf-8");
            }
            Document doc = null;
            // A parse failure is swallowed and leaves doc null, which yields the empty token.
            try {
                doc = AdvancedUtil.xxeRepair(res_data);
            } catch (Exception e) {
            }
            if(doc != null) {
                Iterator iterator = doc.getRootElement().elementIterator();
                // Scans only the root's direct children; if request_token appears twice, the last
                // one wins.
                while (iterator.hasNext()) {
                    Element element = (Element) iterator.next();
                    if (element.getName().equals("request_token")) {
                        request_token = element.getStringValue();
                    }
                }
            }
        }

        return request_token;
    }

    /**
     * 验证消息是否是支付宝发出的合法消息
     * @param Params 通知返回来的参数数组
     * @param sign 返回回来的签名结果
     * @param isSort 待签名字符串是否排序
     *
     * @return 验证结果
     */
    @Override
    public boolean getSignVeryfy(Map<String, String> Params, String sign,boolean isSort) {
        //过滤空值、sign与sign_type参数
        Map<String, String> sParaNew = CommonUtil.paraFilter(Params);
        //获取待签名字符串
        String preSignStr = "";
        // Synchronous returns are checked over the sorted string and asynchronous notifications
        // over the unsorted one, since verifyReturn passes true and verifyNotify passes false.
        if(isSort){
           preSignStr = CommonUtil.createLinkString(sParaNew);
        }else{
            preSignStr = CommonUtil.createLinkStringNoSort(sParaNew);
        }

        //获得签名验证结果
        boolean isSign = false;
        // Fixed to "0001", so the check below runs RSAUtil.verify with the config number 2 value
        // as the public key.
        String sign_type = "0001";
        String key = "";
        String ali_public_key = "";

        WConfigExample example=new WConfigExample();
        example.createCriteria().andKindEqualTo("20");
        List<WConfig> list = iwConfigService.selectByExample(example);

        // Picks values by config number from every kind 20 row; if a number repeats, the later row
        // overwrites the earlier one.
        for(WConfig wConfig:list){
            if("5".equals(wConfig.getConfigno())){
                key =  wConfig.getItemvalue();
            }else if("2".equals(wConfig.getConfigno())){
                ali_public_key =  wConfig.getItemvalue();
            }
        }

        if(sign_type.equals("MD5")){
            isSign = MD5Util.verify(preSignStr, sign, key, "utf-8");
        }
        if(sign_type.equals("0001")){
            isSign = RSAUtil.verify(preSignStr,sign,ali_public_key,"utf-8");
        }
        return isSign;
    }

    /**
     * 验证收到的同步返回消息是否是支付宝发出的合法消息
     * @param params 通知返回来的参数数组
     *
     * @return 验证结果
     */
    @Override
    public boolean verifyReturn(Map<String, String> params) {
        //获取支付宝的同步通知返回参数sign
        String sign = "";
        // A missing sign leaves the empty string, which is then verified like any other value.
        if(params.get("sign") != null) {sign = params.get("sign");}

        boolean isSign = getSignVeryfy(params, sign, true);
        if(isSign) {
            return true;
        }else {
            return false;
        }
    }

    @Override
    public String verifyResponse(String notify_id) {
        String HTTPS_VERIFY_URL = gateway() + "?service=notify_verify&";
        WConfigExample example=new WConfigExample();
        example.createCriteria().andKindEqualTo("20").andConfignoEqualTo("3");
        List<WConfig> list = iwConfigService.selectByExample(example);
        // The partner comes from the first row with kind 20 and config number 3; with no such row,
        // get(0) throws.
        String partner =  list.get(0).getItemvalue();// 合作身份者ID
        /**
        * 获取远程服务器ATN结果，验证是否是支付宝服务器发来的请求
        * @param partner 合作身份者ID
        * @param notify_id 通知验证ID
        * @return 服务器ATN结果
        * 验证结果集：
        * invalid命令参数不对 出现这个错误，请检测返回处理中partner和key是否为空
        * true 返回正确信息
        * false 请检查防火墙或者是服务器阻止端口问题以及验证时间是否超过一分钟
        */
        String veryfy_url = HTTPS_VERIFY_URL + "partner=" + partner + "&notify_id=" + notify_id;
         return CommonUtil.checkUrl(veryfy_url);
    }

    /**
     * 验证异步通知消息是否是支付宝发出的合法消息
     * @param params 通知返回来的参数数组
     *
     * @return 验证结果
     */
    @Override
    public boolean verifyNotify(Map<String, String> params) throws Exception {
        //判断responsetTxt是否为true，isSign是否为true
        //responsetTxt的结果不是true，与服务器设置问题、合作身份者ID、notify_id一分钟失效有关
        //isSign不是true，与安全校验码、请求时的参数格式（如：带自定义参数等）、编码格式有关
        String responseTxt = "true";
        // Starts as "true" and is replaced by the CommonUtil.checkUrl answer, or by the exception
        // text if any step throws; that text never equals "true".
        try {
            Document document = null;
            // Missing or unparsable notify_data is swallowed, leaving document null and notify_id
            // empty, and the gateway is still asked with that empty id.
            try {
                document = AdvancedUtil.xxeRepair(params.get("notify_data"));
            } catch (Exception e) {
            }

            String notify_id = "";
            if(document != null) {
                Iterator iterator = document.getRootElement().elementIterator();
                while (iterator.hasNext()) {
                    Element element = (Element) iterator.next();
                    if (element.getName().equals("notify_id")) {
                        notify_id = element.getStringValue();
                    }
                }
            }
            responseTxt = verifyResponse(notify_id);
        }catch (Exception e) {
            responseTxt = e.toString();
        }
        //获取支付宝的通知返回参数sign
        String sign = "";
        if(params.get("sign") != null) {sign = params.get("sign");}
        boolean isSign = getSignVeryfy(params, sign, false);
        // Both the local signature and the gateway reply must pass; either one alone returns
        // false.
        if (isSign && responseTxt.equals("true")) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * 生成签名结果
     * @param sPara 要签名的数组
     * @param sign_type 签名方式
     * @return 签名结果字符串
     */
    @Override
    public String buildRequestMysign(Map<String, String> sPara, String sign_type) {
        //把数组所有元素，按照“参数=参数值”的模式用“&”字符拼接成待签名请求字符串
        String prestr = CommonUtil.createLinkString(sPara);
        // Returned as the empty string when sign_type is neither "MD5" nor "0001".
        String mysign = "";
        String key = "";
        String private_key = "";

        WConfigExample example=new WConfigExample();
        example.createCriteria().andKindEqualTo("20");
        List<WConfig> list = iwConfigService.selectByExample(example);

        // Config number 5 feeds MD5 signing and number 4 feeds RSA signing; later duplicates
        // overwrite earlier ones.
        for(WConfig wConfig:list){
            if("5".equals(wConfig.getConfigno())){
                key =  wConfig.getItemvalue();
            }else if("4".equals(wConfig.getConfigno())){
                private_key =  wConfig.getItemvalue();
            }
        }

        if(sign_type.equals("MD5")){
            mysign = MD5Util.sign(prestr, key, "utf-8");
        }
        if(sign_type.equals("0001")){
            mysign = RSAUtil.sign(prestr, private_key, "utf-8");
        }
        return mysign;
    }
    /**
     * 退款申请
     * @param alpayNo 原付款支付宝交易号
     * @param refundmoney 退款总金额
     * @param refundreason 退款理由
     * @return 返回URL
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public String AliRefund(String alpayNo, BigDecimal refundmoney, String refundreason) {
        String requesturl = "";
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        List<Short> configidList =new ArrayList<>();
        configidList.add((short)25);
        configidList.add((short)27);
        configidList.add((short)69);
        WConfigExample configExample=new WConfigExample();
        configExample.createCriteria().andConfigidIn(configidList);
        // Ascending ConfigID makes index 0 id 25, index 1 id 27 and index 2 id 69, provided all
        // three rows exist; a missing row shifts the indexes or makes get throw.
        configExample.setOrderByClause(" ConfigID ASC");
        List<WConfig> list = wConfigMapper.selectByExample(configExample);
        // partner and seller_user_id are both read from index 1, the row with id 27.
        String partner = list.get(1).getItemvalue();
        String seller_email =list.get(0).getItemvalue();
        String seller_user_id =list.get(1).getItemvalue();
        String service="refund_fastpay_by_platform_pwd";
        String _input_charset="UTF-8";
        String sign_type="MD5";
        // The notify URL is the id 69 value with "/ali/refundnotity.html" appended.
        String notify_url =list.get(2).getItemvalue() + "/ali/refundnotity.html";
        String refund_date =sdf1.format(date);
        String batch_no =sdf2.format(date);
        String batch_num ="1";
        //传参格式为：原付款支付宝交易号^退款总金额^退款理由。
        String detail_data = alpayNo+"^"+refundmoney+"^"+refundreason;

        // detail_data joins its parts with '^': alpayNo "T1", refundmoney 12.50 and reason
        // "damaged" give "T1^12.50^damaged".
        Map<String, String> sParaTemp = new HashMap<String, String>();
        sParaTemp.put("service", service);
        sParaTemp.put("partner",partner);
        sParaTemp.put("_input_charset", _input_charset);
        sParaTemp.put("seller_email",seller_email);//卖家支付宝帐户必填
        sParaTemp.put("seller_user_id",seller_user_id);
        sParaTemp.put("notify_url",notify_url);
        sParaTemp.put("refund_date",refund_date);
        sParaTemp.put("batch_no",batch_no);
        sParaTemp.put("batch_num",batch_num);
        sParaTemp.put("detail_data",detail_data);
        // Signs the raw, unencoded values with MD5 and the config number 5 key; the URL below
        // encodes only seller_email, notify_url, refund_date and detail_data.
        String sign =buildRequestMysign(sParaTemp,sign_type);//生成签名
        requesturl=gateway() + "?seller_email="+ urlEncode(seller_email)+"&service="+service+"&partner="+partner+"&_input_charset=" +_input_charset
                +"&seller_user_id="+seller_user_id+"&notify_url="+urlEncode(notify_url)+"&refund_date="+urlEncode(refund_date)+"&batch_no="
                +batch_no+"&batch_num="+batch_num+"&sign="+sign+"&sign_type="+sign_type+"&detail_data="+urlEncode(detail_data);
        return requesturl;
    }

    /**
     * Every Java platform must support UTF-8, so the checked exception is only rethrown unchecked.
     */
    private static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // 支付宝网关：config.properties 的 alipay.server（可由同名系统属性覆盖）不为空时改为 alipay.server/mapi.alipay.com/gateway.do
    private static String gateway() {
        // The bundle value is looked up even when the system property is set, so a missing config
        // bundle or alipay.server key throws MissingResourceException either way.
        String server = System.getProperty("alipay.server", ResourceBundle.getBundle("config").getString("alipay.server"));
        // An empty value selects the public gateway; otherwise the value is used as a prefix and
        // joined with "/mapi.alipay.com/gateway.do".
        return server.isEmpty() ? "https://mapi.alipay.com/gateway.do" : server + "/mapi.alipay.com/gateway.do";
    }
}
