package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WRepair;
import com.telmedor.ws.data.entity.WRepairExample;
import com.telmedor.ws.data.entity.WRepairdtl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Repairs are keyed by a Long id.
 */
public interface IWRepairService {
    int countByExample(WRepairExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WRepair record);

    int insertSelective(WRepair record);

    List<WRepair> selectByExample(WRepairExample example);

    WRepair selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WRepair record);

    int updateByPrimaryKey(WRepair record);
    
    HashMap<String,Object> repairlist(String shopId, int pageNum, int pageSize);
    
    /**
     * Creates the repair header, its detail lines and the vip data in one call, and reports the
     * outcome as a String.
     */
    String createrepair(List<WRepairdtl> details,WRepair repair,Vip vip, String shopId);
    
    /**
     * Takes the id as a String although the primary key is Long.
     */
    HashMap<String,Object> repairinfo(String id);
    
    HashMap<String,Object> repairgoodsdtl(String id);
    
    List<LinkedHashMap<String,Object>> repairOut (String shopId);
    
    List<LinkedHashMap<String,Object>> repairdtlOut (String id);

    void updaterepair(WRepair repair, Vip vip);
}
