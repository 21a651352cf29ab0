package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WVipcash;
import com.telmedor.ws.data.entity.WVipcashExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface IVipCashService {
    int countByExample(WVipcashExample example);

    int deleteByPrimaryKey(Long getcashid);

    int insert(WVipcash record);

    int insertSelective(WVipcash record);

    List<WVipcash> selectByExample(WVipcashExample example);

    WVipcash selectByPrimaryKey(Long getcashid);

    int updateByPrimaryKeySelective(WVipcash record);

    int updateByPrimaryKey(WVipcash record);

    /**
     * The conditions filter is a String, while paging uses primitive ints.
     */
    HashMap<String,Object> selectGetCash(String conditions, int page_num, int page_size);

    /**
     * handlecash takes its record id as a Long, but allow takes its ids as a String. Both declare
     * Exception.
     */
    String handlecash(Long getcashid, String confirmer, String handletype) throws Exception;

    String allow(String getcashids, String confirmer) throws Exception;

    LinkedHashMap<String, Object> selectGetCashByID(Long getcashid);

    List<LinkedHashMap<String, Object>>  outputCash(String conditions);
}
