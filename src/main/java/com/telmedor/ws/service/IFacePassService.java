package com.telmedor.ws.service;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IFacePassService {
	HashMap<String, Object> enterConfig();

	/**
	 * The second parameter, keywords, is a String, and the list element type is left unbound.
	 */
	List<?> getVipList(String employeeid, String keywords);

	HashMap<String, Object> getVipSnapList(String departmentid);

	String addVipByCaptureList(HttpServletRequest request);

	void addShop(String address, String name, String province, String city, String departmentid);

	void pushVip(HttpServletRequest request);
}
