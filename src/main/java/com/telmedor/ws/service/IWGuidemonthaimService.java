/*
 * Saves a list of WGuidemonthaim entries with the current HttpServletRequest; throws Exception, so
 * callers must catch or rethrow it.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGuidemonthaim;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IWGuidemonthaimService {
    void saveTasksetting(List<WGuidemonthaim> aims, HttpServletRequest request) throws Exception;
}
