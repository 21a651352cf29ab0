/*
 * Builds and sends payment requests. buildRequest forms the Alipay mobile gateway URL with its
 * signature. unifiedorder, getPrepayID and getWeiXinOrder POST a prepared XML body to WeChat Pay
 * through CommonUtil.gethttpsRequest, which may send it to the wechat.server host instead. Replies
 * are parsed by xxeRepair, which rejects any DOCTYPE, and then flattened by toMap into a map from
 * child-element name to text.
 */
package com.telmedor.ws.util;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 微信支付（统一下单、查询订单）与支付宝手机网站支付的请求
 */
public class AdvancedUtil {

	/** 微信支付统一下单接口 */
	private static final String UNIFIEDORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";
	/** 微信支付查询订单接口 */
	private static final String ORDERQUERY_URL = "https://api.mch.weixin.qq.com/pay/orderquery";
	/** 支付宝手机网站支付网关 */
	private static final String ALIPAY_GATEWAY = "http://wappaygw.alipay.com/service/rest.htm?";

	/**
	 * 支付宝请求地址：网关加上参数及签名
	 * @param sParaTemp 请求参数
	 * @param sign_type 签名方式，作为 sec_id
	 * @param sign 已编码的签名
	 */
	public static String buildRequest(Map<String, String> sParaTemp, String sign_type, String sign) {
		// Works on a copy, so the sec_id and sign added here never reach the caller's map.
		Map<String, String> para = new HashMap<String, String>(sParaTemp);
		// A sec_id already present in the parameters wins over sign_type.
		if (!para.containsKey("sec_id")) {
			para.put("sec_id", sign_type);
		}
		para.put("sign", sign);
		return ALIPAY_GATEWAY + CommonUtil.createLinkString(para);
	}

	/**
	 * 提交统一下单，返回微信的应答 XML
	 */
	public static String unifiedorder(String xml) throws Exception {
		String result = CommonUtil.gethttpsRequest(UNIFIEDORDER_URL, "POST", xml);
		// gethttpsRequest reports every failure as null. Turning that into an exception lets
		// callers tell a failed call from a reply.
		if (result == null) {
			throw new Exception("统一下单请求失败");
		}
		return result;
	}

	/**
	 * 提交统一下单，返回预支付交易单号 prepay_id；应答中没有时为空串
	 */
	public static String getPrepayID(String xml) throws Exception {
		String prepayId = toMap(xxeRepair(unifiedorder(xml))).get("prepay_id");
		// A reply without prepay_id yields the empty string, not null.
		return prepayId == null ? "" : prepayId;
	}

	/**
	 * 查询订单，返回应答的各字段（trade_state、transaction_id、total_fee 等）
	 */
	public static Map<String, String> getWeiXinOrder(String xml) throws Exception {
		String result = CommonUtil.gethttpsRequest(ORDERQUERY_URL, "POST", xml);
		if (result == null) {
			throw new Exception("查询订单请求失败");
		}
		return toMap(xxeRepair(result));
	}

	/**
	 * 解析 XML，不接受 DOCTYPE，以防外部实体注入
	 */
	public static Document xxeRepair(String xml) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return reader.read(new StringReader(xml));
	}

	private static Map<String, String> toMap(Document doc) {
		Map<String, String> map = new HashMap<String, String>();
		// Only direct children of the root are read. A name that appears twice keeps the last
		// text.
		for (Iterator<?> it = doc.getRootElement().elementIterator(); it.hasNext();) {
			Element element = (Element) it.next();
			map.put(element.getName(), element.getText());
		}
		return map;
	}
}
