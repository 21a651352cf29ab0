package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Token;
import com.telmedor.ws.data.entity.WeixinOauth2Token;
import com.telmedor.ws.data.entity.WeixinQRCodeTicket;
import com.telmedor.ws.data.entity.WeixinUserInfo;

import java.util.SortedMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 微信相关服务
 */
public interface IWechatService {
    /**
     * 获取Token
     * @return Token
     */
    Token getToken();

    /**
     * 验证签名
     *
     * @param signature
     * @param timestamp
     * @param nonce
     * @return
     */
    boolean checkSignature(String signature, String timestamp, String nonce);

    /**
     * 通过code换取网页授权access_token
     *
     * @param code
     * @return WeixinOauth2Token
     */
    WeixinOauth2Token getOauth2AccessToken( String code);

    /**
     * 获取用户信息
     *
     * @param openId 用户标识
     * @return WeixinUserInfo
     */
    WeixinUserInfo getUserInfo(String openId);

    /**
     * 获取临时二维码信息 最后返回类的props-generateShortUrlStr 为临时二维码字符串
     * @param url 二维码业务处理地址
     * @return 微信二维码类
     */
    WeixinQRCodeTicket getQRCodeTicket(String url);

    /**
     * 获取前端微信js-sdk jsapi_ticket
     *
     * @return 用于签名等
     */
    String getTicket();

    /**
     * 获取所有分组
     * @return
     */
    JSONObject getgroups();

    /**
     * 创建分组
     * @param groupName
     * @return
     */
    JSONObject creategroups(String groupName);
    /**
     * 修改分组名
     * @param id 分组id
     * @param groupName 分组名
     * @return
     */
    JSONObject updategroups(String id,String groupName);
    /**
     * 删除分组
     * @param id 分组ids
     * @return
     */
    JSONObject deletegroups(String id);

    /**
     *
     * 群发消息
     * @param msgType 消息类型
     * @param content 发送内容或发送内容ID
     * */
    void masssend(String msgType, String content);

    /**
     * 创建菜单
     * @param request
     * @param response
     * @return
     */
    String  creatmenu(HttpServletRequest request,HttpServletResponse response);
    /**
     * 参与sign 签名
     */
    String createSign(SortedMap<String,String> map);
    /**
     * 获取微信卡券ticket
     */
    String getWxcardTicket();
    /**
     * 获取用户数据统计
     */
    JSONObject getUserSummary(String begin,String end);
}
