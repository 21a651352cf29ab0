/*
 * Declares one service contract with four call shapes. Argument-less void batch operations come
 * first. Two order methods take a Vip, BigDecimal amounts and department and order numbers, and
 * answer a boolean. Three request handlers read a string parameter map and the HttpServletRequest
 * and answer a String. Direct calls take string fields and return a net.sf.json JSONObject. Every
 * request handler and every JSONObject call also takes a caller-supplied WInterfaceout as its last
 * argument.
 */
package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WInterfaceout;
import net.sf.json.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * loginCheck takes the parameter map before the request, while saveVip and changepwd take the
 * request first; only loginCheck declares ParseException. createBaisonOrder names the order by an
 * Integer id and sendbaisonorder by an Eshoporder, and the trailing amounts and codes are the same
 * in both.
 */
public interface IBaisonApiService {
	// 上传订单

    void  Send();
	//退货单
    void BackGoods();
	//产品库存更新
    void ProductStockUpdate();
	//创建订单
	void CreateOrder();
    // 99 联创建订单
    boolean createBaisonOrder(Vip vip, Integer orderid, BigDecimal useamount, BigDecimal usepoint, String tpdepartmentid, String orderno);
    // 99 联已有订单发放积分，优惠券
    boolean sendbaisonorder(Vip vip, Eshoporder order, BigDecimal useamount, BigDecimal usepoint, String tpdepartmentid, String orderno);
    // 获取99联券库
    void getcoupon();
    // 会员登录校验
    String loginCheck(Map<String, String> param, HttpServletRequest request, WInterfaceout out) throws ParseException;
    // 新会员信息导入
    String saveVip(HttpServletRequest request, Map<String, String> param, WInterfaceout out);
    // 新会员密码找回
    String changepwd(HttpServletRequest request, Map<String, String> param, WInterfaceout out);
    // 检查线上订单发放积分是否成功
    void checkbaisonorder();
    // 获取表列内容
    HashMap<String, Object> listdata();
    //丢弃订单
    String throworder(String orderid);
    //积分变动
    JSONObject givepoint(String type, String customer_code, String relation_code, String integral, WInterfaceout interfaceout);
    //退货积分
    JSONObject returnpoint(String type, String customer_code, String relation_code, String integral, WInterfaceout interfaceout);
    //发放优惠券
    JSONObject sendcoupon(String customer_code, String record_code, WInterfaceout interfaceout);
    //储值变动
    JSONObject changemoney(String card_no, String money, WInterfaceout interfaceout);
    //按手机号查会员
    JSONObject VIPbytel(String mobilephone, WInterfaceout interfaceout);
    //新增会员
    JSONObject AddVip(String vipcode, String mobilephone, String nickname, String shop_code, String password, WInterfaceout interfaceout);
    //修改会员
    JSONObject deitvip(String data, WInterfaceout interfaceout);
    //积分明细
    JSONObject getintegral(String customer_code, String pageNum, String num, WInterfaceout interfaceout);
    //按卡号、手机号查会员
    JSONObject getvipbytel(String customer_code, String customer_tel, WInterfaceout interfaceout);
}
