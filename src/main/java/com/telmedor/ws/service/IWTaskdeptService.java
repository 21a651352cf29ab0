/*
 * Declares a paged store list per taskid and a store-selection save that reads the
 * HttpServletRequest.
 */
package com.telmedor.ws.service;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public interface IWTaskdeptService  {

    HashMap<String, Object> wTaskshopslist(String taskid, int page, int pageSize);

    String inputShops(HttpServletRequest request) throws Exception;

}
