/*
 * Saves a list of WGuideaim entries together with the current HttpServletRequest; the method
 * declares throws Exception, so every caller must catch or rethrow.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGuideaim;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IWGuideaimServie {
    void saveTasksetting(List<WGuideaim> aims, HttpServletRequest request) throws Exception;

}
