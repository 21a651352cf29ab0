/*
 * Sends a verification SMS through whichever provider a shared configuration table names, and
 * records failed sends. smsSend loads config rows by id, picks the credentials, sign name and
 * template from them, then chooses a gateway method by the platform value. smsSend treats only the
 * string "0" as success, and most gateway methods return "1" when a local exception occurs. Any
 * other result is turned into text by errorCode and appended by contentToTxt to a file under the
 * web application's root, so smsSend needs a live HTTP request. The class keeps no per-send state;
 * everything travels through parameters.
 */
package com.telmedor.ws.util;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.mns.client.CloudAccount;
import com.aliyun.mns.client.CloudTopic;
import com.aliyun.mns.client.MNSClient;
import com.aliyun.mns.common.ServiceException;
import com.aliyun.mns.model.BatchSmsAttributes;
import com.aliyun.mns.model.MessageAttributes;
import com.aliyun.mns.model.RawTopicMessage;
import com.aliyun.mns.model.TopicMessage;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;
import com.telmedor.ws.data.dao.WConfigMapper;
import com.telmedor.ws.data.entity.WConfig;
import com.taobao.api.ApiException;
import com.taobao.api.DefaultTaobaoClient;
import com.taobao.api.TaobaoClient;
import com.taobao.api.request.AlibabaAliqinFcSmsNumSendRequest;
import com.taobao.api.response.AlibabaAliqinFcSmsNumSendResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name SMSTools so other components can inject it by that name.
 */
@Service("SMSTools")
public class SMSTools {

    /**
     * Injected by Spring; smsSend reads every provider setting through selectShareConfig, so the
     * class only works as a Spring-managed bean, not when built with new.
     */
    @Autowired
    WConfigMapper wConfigMapper;

    Log log = LogFactory.getLog(this.getClass());

    /**
     * 根据配置的短信平台发送验证码短信
     */
    public String smsSend(String phone, String msg, HttpServletRequest request) {
        // These are the config ids fetched in one query; the loop below copies each row's
        // itemvalue into a local variable by configid, and only ids handled there affect the send.
        List<String> configList = new ArrayList<>();
        configList.add("10"); //电话号码
        configList.add("19");
        configList.add("65");
        configList.add("79"); //平台名称
        configList.add("157"); //tips
        configList.add("158"); //appkey
        configList.add("222");
        configList.add("223");
        //账号、签名、模板：下面按这些编号读取
        for (String id : new String[]{"22", "23", "24", "159", "160", "161", "254"}) configList.add(id);
        // If the query returns null or no rows, no branch runs, result stays "1" and platform
        // stays empty, so the call is logged as a failure.
        List<WConfig> configs = wConfigMapper.selectShareConfig(configList);
        // Starts at "1" so that any path that sends nothing still reports failure.
        String result = "1";
        String platform = "";
        if(configs !=null && configs.size() >0){
            String tel = "";String UserID = "";String Account = "";String Password = "";String inscribe = "";
            String tips ="";String appkey = "";String secret = "";String signname ="";String template = "";
            // Rows can arrive in any order; each row is tested against every id, so if an id came
            // back twice the later row would win.
            for (WConfig cof:configs){
                if(cof.getConfigid() == 10){
                     tel = cof.getItemvalue();
                }
                if(cof.getConfigid() == 22){
                    UserID = cof.getItemvalue();
                }
                if(cof.getConfigid() == 23){
                    Account = cof.getItemvalue();
                }
                if(cof.getConfigid() == 24){
                    Password = cof.getItemvalue();
                }
                if(cof.getConfigid() == 65){
                    inscribe = cof.getItemvalue();
                }
                if(cof.getConfigid() == 79){
                    platform = cof.getItemvalue();
                }
                if(cof.getConfigid() == 157){
                    tips = cof.getItemvalue();
                }
                if(cof.getConfigid() == 158){
                    appkey = cof.getItemvalue();
                }
                if(cof.getConfigid() == 159){
                    secret = cof.getItemvalue();
                }
                if(cof.getConfigid() == 160){
                    signname = cof.getItemvalue();
                }
                // The first character of the phone picks the template: a number beginning with 1
                // takes id 161, one beginning with 8 takes id 254. The test repeats for every row
                // but always gives the same answer. substring throws on an empty phone, and
                // nothing in this method catches it.
                if(phone.substring(0,1).equals("1")){
                    if(cof.getConfigid() == 161){
                        template = cof.getItemvalue();
                    }
                }else {
                    if(cof.getConfigid() == 254){
                        template = cof.getItemvalue();
                    }
                }
            }
            // Platform names are compared exactly; any other value, including an empty one when no
            // id 79 row exists, falls to SendSMSMessage and the Aliyun Dysmsapi client.
            if(platform.equals("单元")){
                result = toDanyuan(phone,msg,tel,Account,Password,inscribe,tips);
            }else if(platform.equals("浪驰")){
                result = toLanz(phone,msg,tel,UserID,Account,Password,inscribe,tips);
            }else if(platform.equals("联逾")){
                result = toLianyu(phone,msg,tel,UserID,Account,Password,inscribe,tips);
            }
            else if(platform.equals("阿里大鱼")){
                // For this gateway msg travels as the template's code variable and tel as its
                // phone variable, while phone is the receiver.
                result = toalidayu(appkey,secret,signname,phone,template,msg,tel);
            }else{
                // SendSMSMessage returns an empty string rather than "1" on an exception, which
                // still fails the "0" test below.
                result = SendSMSMessage(appkey,secret,signname,phone,template,msg);
            }
        }
        // Only the exact string "0" counts as success; provider codes, "1" and the empty string
        // are all appended to the error file and logged.
        if (!result.equals("0")) {
            contentToTxt(result, request, platform);
            log.info("*********短信错误代码：" + result + "*********");
        }
        return result;
    }

    //解析XML，不加载外部实体
    private static Document parseXml(String text) throws Exception {
        // With external general and parameter entities and external DTD loading switched off, the
        // gateway reply is read only from the given string. If the parser rejects a feature,
        // setFeature throws and each caller returns "1".
        SAXReader saxReader = new SAXReader();
        saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return saxReader.read(new StringReader(text));
    }

    /**
     * 单元
     */
    public String toDanyuan(String phone,String msg,String tel,String Account,String Password,String inscribe,String tips){
        URL url = null;
        BufferedReader reader = null;
        Document doc= null;
        try {
            // When tips is empty a help line with tel is appended, otherwise tips replaces it; msg
            // "1234", empty tips and tel "400" give 验证码：1234，如需帮助请致电400。
            String content ="验证码："+msg+"，"+ (tips.equals("")?"如需帮助请致电"+ tel+"。":tips);
            // Account length picks the protocol: "ab123" (five characters) uses the XML
            // query-string endpoint, "abc1234" uses the JSON-RPC endpoint. len is tested again
            // when parsing, so the reply is always read in the format of the request.
            int len = Account.length();
            //账号不超过5位走XML接口，否则走JSON接口
            if(len <= 5){
                // Only the XML path encodes content on its own; the JSON path encodes the whole
                // JSON text after toJSONString has quoted and escaped each value.
                content = URLEncoder.encode(content, "UTF-8");
                url = new URL("http://cassapi.mchuan.com:9801/CASServer/SmsAPI/SendMessage.jsp?userid="+URLEncoder.encode(Account, "UTF-8")+"&password="+URLEncoder.encode(Password, "UTF-8")+"&destnumbers="+URLEncoder.encode(phone, "UTF-8")+"&msg="+content);
            }else{
                // The JSON-RPC call asks for method send with a submit array holding one content
                // and phone pair, and the whole encoded JSON string becomes the query string.
                url = new URL("http://112.74.139.4:8002/sms3_api/jsonapi/jsonrpc2.jsp?" + URLEncoder.encode("{\"id\":1,\"method\":\"send\",\"params\":{\"userid\":"+JSONObject.toJSONString(Account)+",\"password\":"+JSONObject.toJSONString(Password)+",\"submit\":[{\"content\":"+JSONObject.toJSONString(content)+",\"phone\":"+JSONObject.toJSONString(phone)+"}]}}","UTF-8"));
            }
            // The reply is read in the platform default charset and its lines are joined without
            // separators; only the root attribute or the JSON field is used from it.
            reader = new BufferedReader(new InputStreamReader(url.openStream()));
            String temp = "";
            String str = "";
            while ((temp = reader.readLine()) != null) {
                str += temp;
            }
            if(len <= 5){
//                xml解析
                doc = parseXml(str);
                Element rootElt = doc.getRootElement(); // 获取根节点
                // The root element's return attribute is the gateway code; it replaces msg and
                // becomes the method's return value.
                msg = rootElt.attributeValue("return");
            }else{
                JSONObject jsonObject =(JSONObject) JSONObject.parse(str);
                // The reply carries a result array; its first element is parsed again from its
                // string form and its return field is used, so a reply without that array throws
                // and yields "1".
                jsonObject =(JSONObject) JSONObject.parse(jsonObject.getJSONArray("result").get(0).toString());
                msg = jsonObject.getString("return");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "1";
        } finally {
            // This runs on the success path and the exception path alike; a failed close is only
            // printed and does not change the returned code.
            if (reader != null) try { reader.close(); } catch (Exception e) { e.printStackTrace(); }
        }
        return msg;
    }

    /**
     * 浪驰
     */
    public String toLanz(String phone,String msg,String tel,String UserID,String Account,String Password,String inscribe,String tips){
        URL url = null;
        BufferedReader reader = null;
        Document doc= null;
        try {
            // A non-empty inscribe is wrapped in 【】 and put in front of the text, so "abc" gives
            // 【abc】验证码：…; an empty one adds nothing.
            if(inscribe != null &&!inscribe.equals("")){
                inscribe = "【"+inscribe+"】";
            }
            String content =inscribe+"验证码："+msg+"。该验证码10分钟后失效。";
            // Every parameter here is URL-encoded as GB2312, while the other gateways use UTF-8.
            url = new URL("http://www.lanz.net.cn/LANZGateway/DirectSendSMSs.asp?UserID="+URLEncoder.encode(UserID, "GB2312")+"&Account="+URLEncoder.encode(Account, "GB2312")+"&Password="+URLEncoder.encode(Password, "GB2312")+"&SMSType=1&Phones="+URLEncoder.encode(phone, "GB2312")+"&Content="+URLEncoder.encode(content, "GB2312"));
            reader = new BufferedReader(new InputStreamReader(url.openStream()));
            String temp = "";
            String str = "";
            while ((temp = reader.readLine()) != null) {
                str += temp;
            }
//                xml解析
            doc = parseXml(str);
            String ErrorNum ="";
            // Only direct children of the root are scanned; if ErrorNum occurs more than once the
            // last one wins, and if it is absent the method returns an empty string, which smsSend
            // treats as a failure.
            Iterator iterator = doc.getRootElement().elementIterator();
            while (iterator.hasNext()) {
                Element element = (Element) iterator.next();
                if(element.getName().equals("ErrorNum")){
                    ErrorNum = element.getStringValue();
                }
            }
            msg = ErrorNum;
        } catch (Exception e) {
            e.printStackTrace();
            return "1";
        } finally {
            if (reader != null) try { reader.close(); } catch (Exception e) { e.printStackTrace(); }
        }
        return msg;
    }

    /**
     * 联逾
     */
    public String toLianyu(String phone,String msg,String tel,String UserID,String Account,String Password,String inscribe,String tips){
        Document doc= null;
        try {
            if(inscribe != null &&!inscribe.equals("")){
                inscribe = "【"+inscribe+"】";
            }
            // The posted text follows the same tips-or-help-line rule as toDanyuan.
            String cont ="验证码："+msg+"，"+ (tips.equals("")?"如需帮助请致电"+ tel+"。":tips);
            HttpClient client = new HttpClient();
            // Sets the charset HttpClient uses to encode the form body, so the Chinese text is
            // posted as UTF-8.
            client.getParams().setParameter("http.protocol.content-charset", "utf-8");
            //此客户端不读 JVM 的 http 代理设置（http.proxyHost/http.proxyPort），设置了就照用
            if (System.getProperty("http.proxyHost") != null) client.getHostConfiguration().setProxy(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80));
            PostMethod post = new PostMethod("http://115.29.44.189:8080/sms/smsInterface.do");
            NameValuePair username = new NameValuePair("username", Account);
            NameValuePair password = new NameValuePair("password", Password);
            NameValuePair mobile = new NameValuePair("mobile", phone);
            NameValuePair content = new NameValuePair("content", cont);
            // The pairs are sent as a form-encoded body, so credentials, phone and text need no
            // manual encoding here.
            post.setRequestBody(new NameValuePair[] {username,password,mobile,content});
            String result;
            try {
                client.executeMethod(post);
                result = post.getResponseBodyAsString();
            } finally {
                // The connection is released even when executeMethod or reading the body throws;
                // that exception then reaches the outer catch and yields "1".
                post.releaseConnection();
            }
            System.out.println(result);
            doc = parseXml(result);
            String ErrorNum ="";
            // Same scan as in toLanz but for resultcode: the last match wins, and no match gives
            // an empty string.
            Iterator iterator = doc.getRootElement().elementIterator();
            while (iterator.hasNext()) {
                Element element = (Element) iterator.next();
                if(element.getName().equals("resultcode")){
                    ErrorNum = element.getStringValue();
                }
            }
            msg = ErrorNum;
        } catch (Exception e) {
            e.printStackTrace();
            return "1";
        }
        return msg;
    }

    //记录短信错误日志
    public void contentToTxt(String result, HttpServletRequest request, String platform) {
        //路径
        String path = request.getSession().getServletContext().getRealPath("/");
        // The file lives in the web application's real root directory, taken from the servlet
        // context of the request's session; getSession() creates a session if none exists.
        try {
            File f = new File(path + "/smserror.txt");
            if (f.exists()) {
                System.out.print("文件存在");
            } else {
                System.out.print("文件不存在");
                // The file is created only when it is absent, so earlier entries are kept.
                f.createNewFile();// 不存在则创建
            }
            String errorMsg = errorCode(platform,result);
            Date now = new Date();
            SimpleDateFormat sdf =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
            String time = sdf.format(now);
            // Each failure becomes one CRLF-ended line of time, platform, code and errorCode text;
            // code "3" from the first platform gives …短信错误代码：3，错误内容：密码不正确.
            String content = time + "  "+ platform +"，短信错误代码："+result+"，错误内容："+errorMsg+"\r\n";
            FileOutputStream o = new FileOutputStream(f, true);
            // Bytes are GBK and the stream appends; any IO or lookup failure is printed and
            // swallowed, so writing the file never changes what smsSend returns.
            o.write(content.getBytes("GBK"));
            o.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //阿里大鱼短信
    public String toalidayu(String appKey,String secret,String signName,String mobile,String template,String code,String phone){
        String url = "http://gw.api.taobao.com/router/rest";
        // The Taobao client signs each call with appKey and secret and asks for JSON. recNum gets
        // mobile, while code and phone fill the template variables of the same names.
        TaobaoClient client = new DefaultTaobaoClient(url, appKey, secret,  "JSON");
        AlibabaAliqinFcSmsNumSendRequest request = new AlibabaAliqinFcSmsNumSendRequest();
        request.setSmsType("normal");
        request.setSmsFreeSignName(signName);
        request.setSmsParamString("{\"code\":'"+code+"',\"phone\":'"+phone+"'}");
        request.setRecNum(mobile);
        request.setSmsTemplateCode(template);
        AlibabaAliqinFcSmsNumSendResponse response = null;
        try {
            // An ApiException returns "1"; every other outcome is read from the response.
            response = client.execute(request);
        } catch (ApiException e) {
            e.printStackTrace();
            return "1";
        }
        System.out.println(response.getSubCode()+"我是阿里大于");
        // The gateway sets a sub-code on errors and it is returned as is; without one the result's
        // errCode is returned, and smsSend compares it with "0".
        if(response.getSubCode() != null){
            return response.getSubCode();
        }else{
            return response.getResult().getErrCode();
        }

    }

    //阿里云短信个人版
    public String toaliyunPersonal(String appKey,String secret,String signName,String mobile,String template,String code,String phone){
        // Builds a Dysmsapi client for region cn-hangzhou and sends one templated message; code
        // "OK" becomes "0", any other code is returned, and server or client exceptions fall
        // through to "1".
        IClientProfile profile = DefaultProfile.getProfile("cn-hangzhou", appKey, secret);
        try {
            // A failure to register the endpoint is only printed, and the send is still attempted.
            DefaultProfile.addEndpoint("cn-hangzhou", "cn-hangzhou", "Dysmsapi", "dysmsapi.aliyuncs.com");
        } catch (ClientException e) {
            e.printStackTrace();
        }
        IAcsClient acsClient = new DefaultAcsClient(profile);
        SendSmsRequest request = new SendSmsRequest();
        request.setMethod(MethodType.POST);
        request.setPhoneNumbers(mobile);
        request.setSignName(signName);
        request.setTemplateCode(template);
        request.setTemplateParam("{\"code\":'"+code+"'}");
        SendSmsResponse sendSmsResponse = null;

        try {
            sendSmsResponse = acsClient.getAcsResponse(request);
            System.out.println(sendSmsResponse.getCode());
            if(sendSmsResponse.getCode() !=null && sendSmsResponse.getCode().equals("OK")){
                return "0";
            }else{
                return sendSmsResponse.getCode();
            }
        } catch (ServerException e) {
            e.printStackTrace();
        } catch (ClientException e) {
            e.printStackTrace();
        }
        return "1";
    }

    //阿里云短信-企业版
    public  String BatchPublishSMSMessage(String appKey,String secret,String signName,String mobile,String template,String code,String phone,String serverurl,String option) {
        // Publishes to the MNS topic named by option at serverurl. Batch SMS attributes carry the
        // sign name, the template and one receiver whose code variable is filled, and success
        // means only that a non-empty message id came back.
        CloudAccount account = new CloudAccount(appKey,secret,serverurl);
        MNSClient client = account.getMNSClient();
        CloudTopic topic = client.getTopicRef(option);
        //短信内容
        RawTopicMessage msg = new RawTopicMessage();
        msg.setMessageBody(code+"，如需帮助请致电"+phone);
        MessageAttributes messageAttributes = new MessageAttributes();
        BatchSmsAttributes batchSmsAttributes = new BatchSmsAttributes();
        //短信签名
        batchSmsAttributes.setFreeSignName(signName);
        //短信模板ID
        batchSmsAttributes.setTemplateCode(template);
        BatchSmsAttributes.SmsReceiverParams smsReceiverParams = new BatchSmsAttributes.SmsReceiverParams();
        //短信模板中的变量替换
        smsReceiverParams.setParam("code",code);
        batchSmsAttributes.addSmsReceiver(mobile,smsReceiverParams);
        messageAttributes.setBatchSmsAttributes(batchSmsAttributes);
        try{
            // publishMessage throws ServiceException for service errors; its code and request id
            // are printed and the method returns "1".
            TopicMessage ret = topic.publishMessage(msg,messageAttributes);
            System.out.println("MessageId: " + ret.getMessageId());
            System.out.println("MessageMD5: " + ret.getMessageBodyMD5());
            if(ret.getMessageId() != null && !ret.getMessageId().isEmpty()){
                // The client is closed here on success and by the final close on every other path,
                // since both handlers fall through to it.
                client.close();
                return "0";
            }
        }catch (ServiceException se) {
            System.out.println(se.getErrorCode() + se.getRequestId());
            System.out.println(se.getMessage());
            se.printStackTrace();
        }catch (Exception e) {

            e.printStackTrace();
        }
        //关闭client
        client.close();
        return "1";
    }

    public String SendSMSMessage(String accessKeyId,String accessKeySecret,String signName,String mobile,String template,String code) {
        try {
            //设置超时时间
            System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
            System.setProperty("sun.net.client.defaultReadTimeout", "10000");
            //初始化ascClient需要的几个参数
            final String product = "Dysmsapi";//短信API产品名称
            final String domain = "dysmsapi.aliyuncs.com";//短信API产品域名
            //初始化ascClient
            IClientProfile profile = DefaultProfile.getProfile("cn-hangzhou", accessKeyId, accessKeySecret);
            DefaultProfile.addEndpoint("cn-hangzhou", "cn-hangzhou", product, domain);
            IAcsClient acsClient = new DefaultAcsClient(profile);

            //组装请求对象
            SendSmsRequest request = new SendSmsRequest();
            //使用post提交
            request.setMethod(MethodType.POST);
            //待发送手机号
            request.setPhoneNumbers(mobile);
            //短信签名
            request.setSignName(signName);
            //短信模板
            request.setTemplateCode(template);
            //模板中的变量替换JSON串
            request.setTemplateParam("{\"code\":\""+code+"\"}");

            // getAcsResponse throws on transport or server errors; those reach the catch blocks
            // and the method returns an empty string.
            SendSmsResponse sendSmsResponse = acsClient.getAcsResponse(request);

            // Written as "OK".equals so a null code does not throw here and is returned; only OK
            // becomes "0", matching smsSend's success test.
            if(!"OK".equals(sendSmsResponse.getCode())){
                return sendSmsResponse.getCode();
            }else{
                return "0";
            }
        }catch (ServiceException se) {
            System.out.println(se.getErrorCode() + se.getRequestId());
            System.out.println(se.getMessage());
            se.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }

    /**
     * Chooses a table by exact platform name and maps the code to text for the error file; each
     * table sends unknown codes to a generic message. Any other platform, empty included, uses the
     * isv/isp table, so an empty platform with "isv.AMOUNT_NOT_ENOUGH" gives 账户余额不足 and with "1"
     * gives 其它错误. A null code makes the string switch throw, which contentToTxt catches, and then
     * no line is written.
     */
    public String errorCode(String platform,String code){
        String errorMsg ="";
        if(platform.equals("单元")){
            switch (code){
                case "-1":
                    errorMsg ="未知错误";
                    break;
                case "-2":
                    errorMsg ="不支持此功能";
                    break;
                case "-3":
                    errorMsg ="此功能未开通";
                    break;
                case "1":
                    errorMsg ="服务器故障";
                    break;
                case "2":
                    errorMsg ="账号不存在";
                    break;
                case "3":
                    errorMsg ="密码不正确";
                    break;
                case "4":
                    errorMsg ="无可用通道";
                    break;
                case "5":
                    errorMsg ="号码错误";
                    break;
                case "6":
                    errorMsg ="不能多线程访问";
                    break;
                case "7":
                    errorMsg ="账号已冻结";
                    break;
                case "8":
                    errorMsg ="短信内容不能为空";
                    break;
                case "9":
                    errorMsg ="短信内容过长";
                    break;
                case "10":
                    errorMsg ="发现非法字符";
                    break;
                case "11":
                    errorMsg ="账户余额不足";
                    break;
                case "15":
                    errorMsg ="密码过于简单,不可以小于6位并由纯数字组成";
                    break;
                case "16":
                    errorMsg ="连续提交相同短信数据";
                    break;
                case "17":
                    errorMsg ="连续10次单发相同内容短信";
                    break;
                case "19":
                    errorMsg ="必须有指定的签名";
                    break;
                case "20":
                    errorMsg ="必须有签名";
                    break;
                case "21":
                    errorMsg ="内容带签名时不能发长短信";
                    break;
                default:
                    errorMsg ="其他错误";
                    break;
            }
        }else if(platform.equals("浪驰")){
            // Codes are matched as the exact strings toLanz reads from ErrorNum, so extra
            // whitespace would fall to the default.
            switch (code){
                case "1000":
                    errorMsg ="当前用户已经登录";
                    break;
                case "1001":
                    errorMsg ="当前用户没有登录";
                    break;
                case "1002":
                    errorMsg ="登录被拒绝（一般是账号和密码错误了）";
                    break;
                case "2001":
                    errorMsg ="短信发送失败";
                    break;
                case "2002":
                    errorMsg ="短信库存不足";
                    break;
                case "2003":
                    errorMsg ="存在无效的手机号码";
                    break;
                case "2004":
                    errorMsg ="短信内容包含禁用词语";
                    break;
                case "9003":
                    errorMsg ="短信内容长度超过300(短信内容为空也会报这个错误)";
                    break;
                case "9004":
                    errorMsg ="参数不符合要求";
                    break;
                case "9099":
                    errorMsg ="其它系统错误";
                    break;
                default:
                    errorMsg ="其他错误";
                    break;
            }
        }else if(platform.equals("联逾") ){
            switch (code){
                case "1":
                    errorMsg ="用户名不能为空";
                    break;
                case "2":
                    errorMsg ="密码不能为空";
                    break;
                case "3":
                    errorMsg ="短信内容不能为空";
                    break;
                case "4":
                    errorMsg ="手机号码不能为空";
                    break;
                case "5":
                    errorMsg ="用户名错误";
                    break;
                case "6":
                    errorMsg ="密码错误";
                    break;
                case "7":
                    errorMsg ="用户账号已被锁定";
                    break;
                case "8":
                    errorMsg ="包含屏蔽词";
                    break;
                case "9":
                    errorMsg ="用户账号余额不足，请充值后发送";
                    break;
                case "10":
                    errorMsg ="检测内容不能为空";
                    break;
                case "11":
                    errorMsg ="用户未开放http接口访问";
                    break;
                case "12":
                    errorMsg ="用户访问接口ip错误";
                    break;
                default:
                    errorMsg ="其他错误";
                    break;
            }
        }else{
            // This table serves both toalidayu sub-codes and Dysmsapi codes; the flow-control
            // entry states the per-phone limits as text only, and nothing in this class enforces
            // them.
            switch (code){
                case "isv.OUT_OF_SERVICE":
                    errorMsg ="业务停机，请充值";
                    break;
                case "isv.PRODUCT_UNSUBSCRIBE":
                    errorMsg ="产品服务未开通";
                    break;
                case "isv.ACCOUNT_NOT_EXISTS":
                    errorMsg ="账户信息不存在";
                    break;
                case "isv.ACCOUNT_ABNORMAL":
                    errorMsg ="账户信息异常";
                    break;
                case "isv.SMS_TEMPLATE_ILLEGAL":
                    errorMsg ="模板不合法";
                    break;
                case "isv.SMS_SIGNATURE_ILLEGAL":
                    errorMsg ="签名不合法";
                    break;
                case "isv.MOBILE_NUMBER_ILLEGAL":
                    errorMsg ="手机号码格式错误";
                    break;
                case "isv.INVALID_PARAMETERS":
                    errorMsg ="参数异常";
                    break;
                case "isp.SYSTEM_ERROR":
                    errorMsg ="系统错误";
                    break;
                case "isv.TEMPLATE_MISSING_PARAMETERS":
                    errorMsg ="短信模板变量缺少参数";
                    break;
                case "isv.BUSINESS_LIMIT_CONTROL":
                    errorMsg ="触发业务流控限制(同个手机发送验证码，每分钟1条，累计每小时7条,允许每天50条（自然日）)";
                    break;
                case "isv.INVALID_JSON_PARAM":
                    errorMsg ="JSON参数不合法，只接受字符串值";
                    break;
                case "isv.BLACK_KEY_CONTROL_LIMIT":
                    errorMsg ="模板变量中存在黑名单关键字";
                    break;
                case "isv.appkey-not-exists":
                    errorMsg ="短信平台AppKey不正确";
                    break;
                case "isv.PARAM_LENGTH_LIMIT":
                    errorMsg ="变量长度受限";
                    break;
                case "isv.PARAM_NOT_SUPPORT_URL":
                    errorMsg ="不支持URL";
                    break;
                case "isv.AMOUNT_NOT_ENOUGH":
                    errorMsg ="账户余额不足";
                    break;
                default:
                    errorMsg ="其它错误";
                    break;
            }
        }

        return errorMsg;
    }
}
