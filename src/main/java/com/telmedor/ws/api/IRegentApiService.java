/*
 * Declares three lookups, one by mobile and two by code, each returning rows as a list of
 * insertion-ordered string-keyed maps.
 */
package com.telmedor.ws.api;

import java.util.LinkedHashMap;
import java.util.List;

public interface IRegentApiService {
    List<LinkedHashMap<String, Object>> getCustomerVIP_by_mobile(String mobile) ;
    List<LinkedHashMap<String, Object>> getCustomerVIP_by_code(String code);
    List<LinkedHashMap<String, Object>> getCustomerVIPPoint_by_code(String code);
}
