package com.telmedor.ws.service;

import javax.servlet.http.HttpServletRequest;

public interface IQYWeiXinCoreService {
	/**
	 * Takes the request and an agent id String, and returns a String.
	 */
	String processRequest(HttpServletRequest request, String agentid);
}
