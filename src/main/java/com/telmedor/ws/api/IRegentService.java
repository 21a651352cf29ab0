package com.telmedor.ws.api;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.data.entity.WVipticket;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface IRegentService {

	String login(Map<String, String> out, HttpServletRequest request);

	/**
	 * wholesale is passed as a string, not a boolean. Shop, mobile and shelf are strings too.
	 */
	JsonMessage doPressent(List<LinkedHashMap<String, Object>> json, String regentshopid, String mobile, String shelfno, WUser user, String wholesale);

	JsonMessage verification(WVipticket out, String shelfno, String token);

	 void CheckRegentCoupon(Vip wvip);
}
