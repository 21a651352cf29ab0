/*
 * Declares repair operations keyed by a Long repairid. Besides row access, it offers a paged list
 * filtered by a conditions string, creation from a header and its detail rows, two detail lookups
 * and two export queries. An update that also takes the Vip completes the set.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WRepair;
import com.telmedor.ws.data.entity.WRepairExample;
import com.telmedor.ws.data.entity.WRepairdtl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface IWRepairService {
    int countByExample(WRepairExample example);

    int deleteByPrimaryKey(Long repairid);

    int insert(WRepair record);

    int insertSelective(WRepair record);

    List<WRepair> selectByExample(WRepairExample example);

    WRepair selectByPrimaryKey(Long repairid);

    int updateByPrimaryKeySelective(WRepair record);

    int updateByPrimaryKey(WRepair record);
    
    HashMap<String,Object> repairlist(String conditions, int pageNum, int pageSize);
    
    /**
     * Takes the detail rows, header, Vip and a type string together, and returns a String rather
     * than a count.
     */
    String createrepair(List<WRepairdtl> wRepairdtls,WRepair repair,Vip vip, String type);
    
    /**
     * repairid arrives as a String here, though the row key is a Long.
     */
    HashMap<String,Object> repairinfo(String repairid);
    
    HashMap<String,Object> repairgoodsdtl(String repairid);
    
    List<LinkedHashMap<String,Object>> repairOut (String conditions);
    
    List<LinkedHashMap<String,Object>> repairdtlOut (String conditions);

    void updaterepair(WRepair repair, Vip vip);
}
