/*
 * Pushes shop orders and return notes to a remote order service and records the outcome on the
 * local row. createorder and returnorder each flatten the entity, its detail lines and the store
 * and member codes into a data object. They pass it to send with a method name, then store the
 * status from memo. send signs the exact body it posts, logs any failure as a SysLog row, and
 * returns the reply or null without throwing.
 */
package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.ITopscoreApiService;
import com.telmedor.ws.data.dao.EshoporderMapper;
import com.telmedor.ws.data.dao.SysLogMapper;
import com.telmedor.ws.data.dao.WReturnMapper;
import com.telmedor.ws.data.entity.Department;
import com.telmedor.ws.data.entity.Eshoporder;
import com.telmedor.ws.data.entity.Eshoporderdetail;
import com.telmedor.ws.data.entity.SysLog;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturndtl;
import com.telmedor.ws.util.CommonUtil;
import com.telmedor.ws.util.MD5Util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Topscore 接口：W_InterfaceOut 的 UrlSup 为接口地址，KeySup 为 app_key，Password 为 app_secret。
 * 单据 JSON 为请求体 POST 到 地址?method=..&app_key=..&timestamp=..&sign=..，
 * sign 为 getMd5(app_secret + "app_key"值"data"值"method"值"timestamp"值 + app_secret)，应答 success 为 "1" 时成功。
 */
@Service("TopscoreApiService")
public class TopscoreApiService implements ITopscoreApiService {

	@Autowired
	EshoporderMapper eshoporderMapper;
	@Autowired
	WReturnMapper wReturnMapper;
	@Autowired
	SysLogMapper sysLogMapper;

	/**
	 * 商城订单传 Topscore，结果记入订单的 interfacememo（2 成功、3 失败）
	 */
	@Override
	public JSONObject createorder(Eshoporder order, List<Eshoporderdetail> detaillist, WInterfaceout out,
			Department dep, Vip vip) {
		// A null order date, department or member becomes an empty string; other fields are copied
		// as they are, detaillist must be non-null, and an empty list gives an empty items array.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONObject data = new JSONObject();
		data.put("order_no", order.getNo());
		data.put("order_date", order.getDate() == null ? "" : sdf.format(order.getDate()));
		data.put("shop_code", dep == null ? "" : dep.getCode());
		data.put("vip_code", vip == null ? "" : vip.getVipno());
		data.put("consignee", order.getCarriermen());
		data.put("mobile", order.getMobilephone());
		data.put("province", order.getBuyerProvince());
		data.put("city", order.getBuyerCity());
		data.put("district", order.getDistrict());
		data.put("address", order.getAddress());
		data.put("pay_type", order.getPaymenttype());
		data.put("pay_no", order.getPayNo());
		data.put("quantity", order.getQuantitysum());
		data.put("amount", order.getAmountsum());
		data.put("post_fee", order.getPostFee());
		data.put("payed", order.getPayed());
		data.put("memo", order.getMemo());
		JSONArray items = new JSONArray();
		for (Eshoporderdetail detail : detaillist) {
			JSONObject item = new JSONObject();
			item.put("barcode", detail.getBarcode());
			item.put("goods_code", detail.getGoodsid());
			item.put("color_code", detail.getColorid());
			item.put("size_code", detail.getSizeid());
			item.put("quantity", detail.getQuantity());
			item.put("price", detail.getUnitprice());
			item.put("amount", detail.getAmount());
			items.add(item);
		}
		data.put("items", items);
		// send never throws, so the status write below runs after every attempt, including ones
		// with no reply.
		JSONObject jsonObject = send(out, "order.create", data);
		// A fresh record holding only the id and interfacememo is written, so the update targets
		// the status and leaves the rest of the order as stored.
		Eshoporder record = new Eshoporder();
		record.setEshoporderid(order.getEshoporderid());
		record.setInterfacememo(memo(jsonObject));
		eshoporderMapper.updateByPrimaryKeySelective(record);
		return jsonObject;
	}

	/**
	 * 退货单传 Topscore，结果记入退货单的 interfacememo
	 */
	@Override
	public JSONObject returnorder(WReturn wreturn, List<WReturndtl> detaillist, WInterfaceout out, Department dep,
			Vip vip) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONObject data = new JSONObject();
		// return_no identifies the return itself and order_no links it to the original order.
		data.put("return_no", wreturn.getReturnno());
		data.put("order_no", wreturn.getNo());
		data.put("return_date", wreturn.getCreatedate() == null ? "" : sdf.format(wreturn.getCreatedate()));
		data.put("shop_code", dep == null ? "" : dep.getCode());
		data.put("vip_code", vip == null ? "" : vip.getVipno());
		data.put("reason", wreturn.getResean());
		data.put("post_no", wreturn.getPostNo());
		data.put("post_company", wreturn.getPostCompanyname());
		data.put("amount", wreturn.getReturnmoney());
		JSONArray items = new JSONArray();
		for (WReturndtl detail : detaillist) {
			JSONObject item = new JSONObject();
			item.put("goods_code", detail.getGoodsid());
			item.put("color_code", detail.getColorid());
			item.put("size_code", detail.getSizeid());
			item.put("quantity", detail.getQuantity());
			item.put("price", detail.getUnitprice());
			item.put("amount", detail.getAmount());
			items.add(item);
		}
		data.put("items", items);
		JSONObject jsonObject = send(out, "return.create", data);
		WReturn record = new WReturn();
		record.setReturnid(wreturn.getReturnid());
		record.setInterfacememo(memo(jsonObject));
		wReturnMapper.updateByPrimaryKeySelective(record);
		return jsonObject;
	}

	private JSONObject send(WInterfaceout out, String method, JSONObject data) {
		JSONObject jsonObject = null;
		try {
			// The timestamp and body are computed once and reused in both the signature and the
			// request, so the signed values match what is actually sent.
			String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String body = data.toString();
			String sign = getMd5(out.getPassword() + "app_key" + out.getKeysup() + "data" + body + "method" + method
					+ "timestamp" + timestamp + out.getPassword());
			// app_key is URL-encoded in the query string but signed raw; method and timestamp are
			// sent unencoded.
			String url = out.getUrlsup() + "?method=" + method + "&app_key=" + URLEncoder.encode(out.getKeysup(), "UTF-8")
					+ "&timestamp=" + timestamp + "&sign=" + sign;
			jsonObject = CommonUtil.httpsRequest(url, "POST", body);
			// A null reply and any success value other than "1" both count as failure and are
			// logged with the reply text, or a no-reply note.
			if (jsonObject == null || !"1".equals(jsonObject.optString("success"))) {
				log("Topscore接口" + method + "失败：" + (jsonObject == null ? "无应答" : jsonObject.toString()));
			}
		} catch (Exception e) {
			log("Topscore接口" + method + "异常：" + e.getMessage());
		}
		return jsonObject;
	}

	/**
	 * A null reply maps to 3 just like a rejected one, so the status is 2 only for an explicit
	 * success flag of "1".
	 */
	private static Byte memo(JSONObject jsonObject) {
		return jsonObject != null && "1".equals(jsonObject.optString("success")) ? (byte) 2 : (byte) 3;
	}

	private void log(String memo) {
		SysLog sysLog = new SysLog();
		sysLog.setMemo(memo);
		sysLog.setModelname("Topscore");
		sysLog.setTime(new Date());
		sysLogMapper.insertSelective(sysLog);
	}

	/**
	 * UTF-8 字符串的 MD5，大写十六进制
	 */
	@Override
	public String getMd5(String string) {
		return MD5Util.MD5Encode(string, "UTF-8").toUpperCase();
	}
}
