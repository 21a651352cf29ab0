package com.telmedor.ws.web.controller;

import com.alibaba.fastjson.JSON;
import com.telmedor.ws.base.MultipleDataSource;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WGiftcard;
import com.telmedor.ws.data.entity.WGiftcardvip;
import com.telmedor.ws.data.entity.WGiftcardvipExample;
import com.telmedor.ws.service.IAliService;
import com.telmedor.ws.service.IVipSevice;
import com.telmedor.ws.service.IWConfigService;
import com.telmedor.ws.service.IWGiftCardService;
import com.telmedor.ws.service.IWGiftcardvipService;
import com.telmedor.ws.service.IWGoodsService;
import com.telmedor.ws.service.IWechatService;
import com.telmedor.ws.service.impl.VipService;
import com.telmedor.ws.util.AdvancedUtil;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.MatrixToImageWriter;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/salescenter")
public class SalesCenterController {

	@Autowired
	IWConfigService iwConfigService;

	@Autowired
	IVipSevice iVipSevice;

	@Autowired
	SysLogMapper sysLogMapper;

	@Autowired
	IWGiftCardService iwGiftCardService;

	@Autowired
	IWGiftcardvipService iwGiftcardvipService;

	@Autowired
	IWechatService iWechatService;

	@Autowired
	VipService vipService;

	@Autowired
	IAliService iAliService;

	@Autowired
	IWGoodsService iwGoodsService;

	/**
	 * 礼品卡——预购礼品卡（记录预购会员和员工）
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("checkcard")
	@ResponseBody
	public JsonMessage checkcard(HttpServletRequest request, HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setHeader("Expires", "0");

		JsonMessage jsonMessage = new JsonMessage();
		try {
			String employeeid = request.getParameter("employeeid");// 员工id
			String vipid = request.getParameter("vipid");// 购买会员
			String cardcode = request.getParameter("cardcode");// 卡号
			if (vipid == null || "".equals(vipid) || "null".equals(vipid) || "undefined".equals(vipid)) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请选择会员");
				return jsonMessage;
			}

			if (cardcode == null || "".equals(cardcode) || "null".equals(cardcode) || "undefined".equals(cardcode)) {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("请输入卡号");
				return jsonMessage;
			}

			WGiftcardvip wGiftcardvip = iwGiftcardvipService.selectByPrimaryKey(cardcode);
			if (wGiftcardvip != null && wGiftcardvip.getStatus() == 0) {

				// 判断领取数量是否超过规定的限领数量
				WGiftcardvipExample wGiftcardvipExample = new WGiftcardvipExample();
				wGiftcardvipExample.createCriteria().andVipidEqualTo(vipid).andGiftcardidEqualTo(wGiftcardvip.getGiftcardid());
				List<WGiftcardvip> wGiftcardvipsList = iwGiftcardvipService.selectByExample(wGiftcardvipExample);
				if (wGiftcardvipsList != null && wGiftcardvipsList.size() > 0) {
					WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(wGiftcardvip.getGiftcardid());
					if (wGiftcard != null && wGiftcard.getLimitnum() != null && wGiftcard.getLimitnum() > 0) {
						// 获取还能领取的数量。如果小于1表示已经超过限制数量
						int leftnum = wGiftcard.getLimitnum() - wGiftcardvipsList.size();
						if (leftnum < 1) {
							jsonMessage.setCode("0");
							jsonMessage.setMessage("已超过每人限领数");
							return jsonMessage;
						}
					}
				}

				wGiftcardvip.setPrepayemployee(employeeid);
				wGiftcardvip.setPrepayvip(vipid);
				iwGiftcardvipService.updateByPrimaryKeySelective(wGiftcardvip);

				jsonMessage.setCode("1");
				jsonMessage.setMessage("预购成功");
			} else {
				jsonMessage.setCode("0");
				jsonMessage.setMessage("卡号无效");
			}

		} catch (Exception e) {
			e.printStackTrace();
			jsonMessage.setCode("0");
			jsonMessage.setMessage("购买失败！" + e.getMessage());
		}
		return jsonMessage;
	}

	/**
	 * 收款扫码
	 * 
	 * @return
	 */
	@RequestMapping("/receivables")
	public ModelAndView receivables(HttpServletRequest request, HttpServletResponse response) {
		Map<String, Object> map = new HashMap<String, Object>();
		String cardcode = request.getParameter("cardcode");
		String paytype = request.getParameter("paytype");
		WGiftcardvip wGiftcardvip = iwGiftcardvipService.selectByPrimaryKey(cardcode);
		if (wGiftcardvip != null && wGiftcardvip.getStatus() == 0) {
			WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(wGiftcardvip.getGiftcardid());
			BigDecimal payamount = wGiftcard.getCardvalue();
			if (payamount.compareTo(BigDecimal.ZERO) < 1) {
				return new ModelAndView("redirect:/salescenter/giftcardmanagement.html", map);
			}
			String code_url = "";
			String paymenttype = "微信支付";

			if (paytype != null && "1".equals(paytype)) {
				paymenttype = "支付宝支付";
				code_url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/salescenter/alipayqrcode.html"
						+ "?cardcode=" + cardcode;
			} else {
				paymenttype = "微信支付";
				code_url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/salescenter/wxpayqrcode.html"
						+ "?cardcode=" + cardcode;
			}

			map.put("useablecard", "useable");// 可用为卡
			map.put("cardno", cardcode);
			map.put("payamount", payamount);
			map.put("code_url", code_url);
			map.put("paymenttype", paymenttype);
		} else {
			map.put("useablecard", "unuseable");// 不可用为卡
		}

		WConfig wConfig = iwConfigService.selectByPrimaryKey((short) 86);
		map.put("port", wConfig.getItemvalue());

		return new ModelAndView("giftcard/receivables", map);
	}

	/**
	 * 礼品卡 微信支付二维码
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping("/wxpayqrcode")
	@ResponseBody
	public void wxpayqrcode(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String cardcode = request.getParameter("cardcode");// 卡号
		WGiftcardvip wGiftcardvip = iwGiftcardvipService.selectByPrimaryKey(cardcode);
		WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(wGiftcardvip.getGiftcardid());

		String out_trade_no = cardcode;

		// 获取微信支付配置信息
		List<Short> list = new ArrayList<Short>();
		list.add((short) 6);
		list.add((short) 11);
		list.add((short) 111);
		WConfigExample example = new WConfigExample();
		example.createCriteria().andConfigidIn(list);
		example.setOrderByClause(" ConfigID asc");
		List<WConfig> configslist = iwConfigService.selectByExample(example);
		String appId = configslist.get(0).getItemvalue();
		String mch_id = configslist.get(1).getItemvalue();
		String body = configslist.get(2).getItemvalue();
		String currTime = CommonUtil.getCurrTime();
		String strRandom = CommonUtil.getRandom(4) + "";
		String nonceStr = currTime.substring(8, currTime.length()) + strRandom;
		BigDecimal total_fee = wGiftcard.getCardvalue();// 卡面金额
		BigDecimal a = new BigDecimal(100);
		total_fee = total_fee.multiply(a);// 乘以100
		total_fee = total_fee.setScale(0, BigDecimal.ROUND_DOWN); // 乘以100以后，保留0位小数，多余的小数位舍去
		String trade_type = "NATIVE";
		String spbill_create_ip = request.getRemoteAddr();
		String notify_url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/qrcodepay/giftcard/wxqrcodepay.html";

		SortedMap<String, String> sortedMap = new TreeMap<String, String>();
		sortedMap.put("appid", appId);
		sortedMap.put("mch_id", mch_id);
		sortedMap.put("nonce_str", nonceStr);
		sortedMap.put("body", body);
		sortedMap.put("out_trade_no", out_trade_no);
		sortedMap.put("total_fee", total_fee.toString());
		sortedMap.put("spbill_create_ip", spbill_create_ip);
		sortedMap.put("notify_url", notify_url);
		sortedMap.put("trade_type", trade_type);
		String sign = iWechatService.createSign(sortedMap);

		String xml = "<xml><appid>" + appId + "</appid><mch_id>" + mch_id + "</mch_id><nonce_str>" + nonceStr + "</nonce_str><sign><![CDATA[" + sign + "]]></sign><body><![CDATA[" + body
				+ "]]></body><out_trade_no>" + out_trade_no + "</out_trade_no><total_fee>" + total_fee + "</total_fee><spbill_create_ip>" + spbill_create_ip + "</spbill_create_ip><notify_url>"
				+ notify_url + "</notify_url><trade_type>" + trade_type + "</trade_type></xml>";

		try {
			String result = AdvancedUtil.unifiedorder(xml);
			Document doc = DocumentHelper.parseText(result);
			String return_code = "";// 通信标识
			String return_msg = "";// 错误信息
			String result_code = "";// 交易标识
			String err_code = "";// 错误代码
			String err_code_des = "";// 错误代码描述
			String code_url = "";
			Iterator<Element> iterator = doc.getRootElement().elementIterator();
			while (iterator.hasNext()) {
				Element e = iterator.next();
				if (e.getName().equals("return_code")) {
					return_code = e.getStringValue();
				}
				if (e.getName().equals("return_msg")) {
					return_msg = e.getStringValue();
				}

				if (e.getName().equals("result_code")) {
					result_code = e.getStringValue();
				}
				if (e.getName().equals("err_code")) {
					err_code = e.getStringValue();
				}
				if (e.getName().equals("err_code_des")) {
					err_code_des = e.getStringValue();
				}
				if (e.getName().equals("code_url")) {
					code_url = e.getStringValue();
				}
			}

			if ("商户订单号重复".equals(err_code_des)) {
				// 订单号重复需要 变为新的订单号，获取新的二维码
				if (out_trade_no.indexOf("_") > -1) {
					String[] orderno = out_trade_no.split("_");
					out_trade_no = orderno[0] + "_" + String.valueOf(Integer.valueOf(orderno[1]) + 1);
				} else {
					out_trade_no = out_trade_no + "_" + "1";
				}

				sortedMap = new TreeMap<String, String>();
				sortedMap.put("appid", appId);
				sortedMap.put("mch_id", mch_id);
				sortedMap.put("nonce_str", nonceStr);
				sortedMap.put("body", body);
				sortedMap.put("out_trade_no", out_trade_no);
				sortedMap.put("total_fee", total_fee.toString());
				sortedMap.put("spbill_create_ip", spbill_create_ip);
				sortedMap.put("notify_url", notify_url);
				sortedMap.put("trade_type", trade_type);
				sign = iWechatService.createSign(sortedMap);
				xml = "<xml><appid>" + appId + "</appid><mch_id>" + mch_id + "</mch_id><nonce_str>" + nonceStr + "</nonce_str><sign><![CDATA[" + sign + "]]></sign><body><![CDATA[" + body
						+ "]]></body><out_trade_no>" + out_trade_no + "</out_trade_no><total_fee>" + total_fee + "</total_fee><spbill_create_ip>" + spbill_create_ip
						+ "</spbill_create_ip><notify_url>" + notify_url + "</notify_url><trade_type>" + trade_type + "</trade_type></xml>";
				result = AdvancedUtil.unifiedorder(xml);
				doc = DocumentHelper.parseText(result);
				Iterator<Element> iterator1 = doc.getRootElement().elementIterator();
				while (iterator1.hasNext()) {
					Element e = iterator1.next();
					if (e.getName().equals("return_code")) {
						return_code = e.getStringValue();
					}
					if (e.getName().equals("return_msg")) {
						return_msg = e.getStringValue();
					}

					if (e.getName().equals("result_code")) {
						result_code = e.getStringValue();
					}
					if (e.getName().equals("err_code")) {
						err_code = e.getStringValue();
					}
					if (e.getName().equals("err_code_des")) {
						err_code_des = e.getStringValue();
					}
					if (e.getName().equals("code_url")) {
						code_url = e.getStringValue();
					}
				}
			}

			if ("FAIL".equals(return_code) || "FAIL".equals(result_code)) {
				String erromsg = "return_code:" + return_code + ",return_msg:" + return_msg + ",result_code:" + result_code + ",err_code:" + err_code + ",err_code_des:" + err_code_des;
				// 生成微信支付错误日志
				SysLog sysLog = new SysLog();
				sysLog.setMemo(erromsg);
				sysLog.setModelname("获取微信付款二维码");
				sysLog.setTime(new Date());
				sysLogMapper.insertSelective(sysLog);
			}

			if (code_url != null && !"".equals(code_url)) {
				response.addHeader("Content-Disposition", "attachment;filename=barcode.jpg");
				response.setHeader("Pragma", "No-cache");
				response.setHeader("Cache-Control", "No-cache");
				response.setDateHeader("Expires", 0);
				response.setContentType("image/jpeg");
				// 二维码的宽和高
				int imgsqu = 400;
				Map hints = new HashMap();
				hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
				hints.put(EncodeHintType.MARGIN, 0);
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
				MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
				BitMatrix bitMatrix = multiFormatWriter.encode(code_url, BarcodeFormat.QR_CODE, imgsqu, imgsqu, hints);
				BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
				ImageIO.write(image, "JPEG", response.getOutputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 礼品卡支付宝二维码
	 * 
	 * @param request
	 * @throws Exception
	 */
	@RequestMapping("/alipayqrcode")
	@ResponseBody
	public void alipayqrcode(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {

			String cardcode = request.getParameter("cardcode");// 卡号,支付宝的订单号就直接用卡号

			String url = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/salescenter/" + cardcode + "/alipay.html";

			response.addHeader("Content-Disposition", "attachment;filename=barcode.jpg");
			response.setHeader("Pragma", "No-cache");
			response.setHeader("Cache-Control", "No-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("image/jpeg");
			// 二维码的宽和高
			int imgsqu = 400;
			Map hints = new HashMap();
			hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
			hints.put(EncodeHintType.MARGIN, 0);
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
			BitMatrix bitMatrix = multiFormatWriter.encode(url, BarcodeFormat.QR_CODE, imgsqu, imgsqu, hints);
			BufferedImage image = MatrixToImageWriter.toBufferedImage(bitMatrix);
			ImageIO.write(image, "JPEG", response.getOutputStream());
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}

	}

	/**
	 * 礼品卡的支付宝链接
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping("/{cardcode}/alipay")
	public ModelAndView alipay(HttpServletRequest request, HttpServletResponse response, @PathVariable String cardcode) {
		Map<String, Object> map = new HashMap<String, Object>();

		String sHtmlText = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/vipticket/mycoupons.html";

		try {
			// 获取订单信息，这里的订单号其实就是卡号
			WGiftcardvip wGiftcardvip = iwGiftcardvipService.selectByPrimaryKey(cardcode);
			WGiftcard wGiftcard = iwGiftCardService.selectByPrimaryKey(wGiftcardvip.getGiftcardid());
			Vip vip = iVipSevice.selectByPrimaryKey(wGiftcardvip.getPrepayvip());// 获取会员信息
			vipService.setvipsession(request, vip);

			String notify_url = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/qrcodepay/giftcard/notify.do";
			String call_back_url = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/qrcodepay/giftcard/callback.do";
			String merchant_url = request.getScheme() + "://" + request.getServerName() + request.getContextPath() + "/qrcodepay/giftcard/" + cardcode + "/suspend.do";
			String sign_type = "0001";// 签名方式
			String format = "xml";
			String v = "2.0";
			String req_id = cardcode + CommonUtil.getRandom(4);// 请求号（订单号+随机数）

			// 获取支付宝支付所需的信息

			WConfigExample example = new WConfigExample();
			example.createCriteria().andKindEqualTo("20");
			List<WConfig> list = iwConfigService.selectByExample(example);
			String partner = "";// 合作者身份（商户）
			String seller_email = "";// 卖家支付宝帐户
			for (WConfig wConfig : list) {
				if ("3".equals(wConfig.getConfigno())) {// 配置编号为3的是 partner
					partner = wConfig.getItemvalue();
				}
				if ("1".equals(wConfig.getConfigno())) {// 配置编号为1的是卖家支付宝帐号
					seller_email = wConfig.getItemvalue();
				}
			}

			String out_trade_no = cardcode;// 商户订单号
			String subject = "礼品卡" + cardcode;// 订单名称
			BigDecimal total_fee = wGiftcard.getCardvalue();// 付款金额
			String req_dataToken = "<direct_trade_create_req><notify_url>" + notify_url + "</notify_url><call_back_url>" + call_back_url + "</call_back_url><seller_account_name>" + seller_email
					+ "</seller_account_name><out_trade_no>" + out_trade_no + "</out_trade_no><subject>" + subject + "</subject><total_fee>" + total_fee + "</total_fee><merchant_url>"
					+ merchant_url + "</merchant_url></direct_trade_create_req>";
			Map<String, String> sParaTempToken = new HashMap<String, String>();
			sParaTempToken.put("service", "alipay.wap.trade.create.direct");
			sParaTempToken.put("partner", partner);
			sParaTempToken.put("_input_charset", "utf-8");
			sParaTempToken.put("sec_id", sign_type);
			sParaTempToken.put("format", format);
			sParaTempToken.put("v", v);
			sParaTempToken.put("req_id", req_id);
			sParaTempToken.put("req_data", req_dataToken);
			// 建立请求并签名
			String mysign = iAliService.buildRequestMysign(sParaTempToken, sign_type);

			sParaTempToken.remove("req_data");
			sParaTempToken.put("req_data", URLEncoder.encode(req_dataToken, "utf-8"));
			String requestUrl = AdvancedUtil.buildRequest(sParaTempToken, sign_type, URLEncoder.encode(mysign));
			// 获取加密的token令牌信息
			String tokenurl = CommonUtil.gethttpsRequest(requestUrl, "POST", null);
			String request_token = iAliService.getRequestToken(URLDecoder.decode(tokenurl, "utf-8"), sign_type);
			String req_data = "<auth_and_execute_req><request_token>" + request_token + "</request_token></auth_and_execute_req>";
			Map<String, String> sParaTemp = new HashMap<String, String>();
			sParaTemp.put("service", "alipay.wap.auth.authAndExecute");
			sParaTemp.put("partner", partner);
			sParaTemp.put("_input_charset", "utf-8");
			sParaTemp.put("sec_id", sign_type);
			sParaTemp.put("format", format);
			sParaTemp.put("v", v);
			sParaTemp.put("req_data", req_data);
			// 建立请求并签名
			String sign = iAliService.buildRequestMysign(sParaTemp, sign_type);
			sign = URLEncoder.encode(sign);
			// 建立请求
			sHtmlText = AdvancedUtil.buildRequest(sParaTemp, sign_type, sign);

		} catch (Exception e) {
			e.printStackTrace();
		}
		map.put("alipayurl", sHtmlText);
		return new ModelAndView("guide/jumpalipay", map);
	}

	/**
	 * 商品列表加载（分页）
	 * 
	 * @param request
	 * @return
	 */
	@RequestMapping("/goodslistload")
	@ResponseBody
	public String goodslistload(HttpServletRequest request) {
		String pageNo = request.getParameter("pageNo");// 当前页
		String sort = request.getParameter("sort");// 排序方式
		String glCondition = request.getParameter("glCondition");// 商品名称搜索条件
		HashMap<String, Object> map = iwGoodsService.goodsList(pageNo, sort, glCondition);
		MultipleDataSource.setDataSourceKey("dataSource");
		return JSON.toJSONString(map);
	}
}
