/*
 * Declares a single operation, saving a WDepartmentaim, which declares Exception.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WDepartmentaim;

public interface IWDepartmentaimService {
    void saveWDepartmentaim(WDepartmentaim aim) throws Exception;
}
