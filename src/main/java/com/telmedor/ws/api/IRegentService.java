/*
 * Declares a login handler that returns a String, two operations that return a JsonMessage, and a
 * void check on one Vip. The arguments of the JsonMessage methods are mostly strings.
 */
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

	/**
	 * Takes a string map together with the HttpServletRequest and answers a String.
	 */
	String login(Map<String, String> map, HttpServletRequest request);

	/**
	 * cdndec is passed as a string. Ticket id, points and moneys are strings too.
	 */
	JsonMessage doPressent(List<LinkedHashMap<String, Object>> viplist, String ticketid, String points, String moneys, WUser user, String cdndec);

	/**
	 * employeeid and departmentid are both strings, so the compiler does not check their order.
	 */
	JsonMessage verification(WVipticket wVipticket, String employeeid, String departmentid);

	 void CheckRegentCoupon(Vip wvip);
}
