/*
 * Declares a department camera lookup by department id whose method returns null for every input
 * without calling the injected mapper, so callers receive null.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WDeptcameraMapper;
import com.telmedor.ws.service.IWDeptcameraService;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("wDeptcameraService")
public class WDeptcameraService implements IWDeptcameraService {
    @Autowired
    WDeptcameraMapper wDeptcameraMapper;
    @Override
    public List<LinkedHashMap<String, Object>> getWDeptcamera(String departmentid) {
        return null;
    }
}
