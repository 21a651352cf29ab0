/*
 * Saves a department aim as an upsert. It looks for rows with the same aim date and department id,
 * updates by primary key when any exist, and inserts otherwise.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WDepartmentaimMapper;
import com.telmedor.ws.data.entity.WDepartmentaim;
import com.telmedor.ws.data.entity.WDepartmentaimExample;
import com.telmedor.ws.service.IWDepartmentaimService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WDepartmentaimService")
public class WDepartmentaimService implements IWDepartmentaimService {

    @Autowired
    WDepartmentaimMapper wDepartmentaimMapper;
    @Override
    public void saveWDepartmentaim(WDepartmentaim wDepartmentaim) throws Exception {
        WDepartmentaimExample wDepartmentaimExample=new WDepartmentaimExample();
        wDepartmentaimExample.createCriteria().andAimdateEqualTo(wDepartmentaim.getAimdate())
                .andDepartmentidEqualTo(wDepartmentaim.getDepartmentid());
        List<WDepartmentaim> wdDepartmentaims= wDepartmentaimMapper.selectByExample(wDepartmentaimExample);
        if(wdDepartmentaims.size()>0){
            // The update is keyed by the primary key in the passed record, not by the row that
            // matched, so the record must carry that row's key.
            wDepartmentaimMapper.updateByPrimaryKey(wDepartmentaim);
        }else{
            wDepartmentaimMapper.insert(wDepartmentaim);
        }
    }
}
