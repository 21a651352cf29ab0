package com.telmedor.ws.service;

import java.util.LinkedHashMap;
import java.util.List;

public interface IWDeptcameraService {
    /**
     * Takes a single String, departmentid, and returns a list of maps.
     */
    List<LinkedHashMap<String,Object>> getWDeptcamera(String departmentid);
}
