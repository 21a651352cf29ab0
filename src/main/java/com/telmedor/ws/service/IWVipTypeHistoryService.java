/*
 * Declares one query: a vipid's change list, paged through a PagingView.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.util.PagingView;

import java.util.Map;

public interface IWVipTypeHistoryService {
    Map<String, Object> vipchangelist(String vipid, PagingView page);
}
