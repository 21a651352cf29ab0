/*
 * Declares one query: an employee's task list, paged by a PagingView.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.util.PagingView;

import java.util.Map;

public interface IWTaskempService {
	// 作业列表
	Map<String, Object> emptasklist(String employeeid, PagingView page);
}
