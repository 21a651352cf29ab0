/*
 * Declares one void save taking employeename, taskempid, remarkinfo and imghead as Strings.
 */
package com.telmedor.ws.service;

public interface IWTaskempimgService {
	void saveremark(String employeename, String taskempid, String remarkinfo, String imghead);
}
