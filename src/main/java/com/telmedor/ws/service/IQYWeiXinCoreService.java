package com.telmedor.ws.service;

import javax.servlet.http.HttpServletRequest;

public interface IQYWeiXinCoreService {
	/**
	 * Takes the request and a response String, and returns a String.
	 */
	String processRequest(HttpServletRequest request, String response);
}
