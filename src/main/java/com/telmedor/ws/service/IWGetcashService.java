/*
 * Declares access to WGetcash records keyed by a Long id, with handling, approval and export built
 * on top. handlecash and allow both take a confirmer and declare Exception, so callers must deal
 * with a checked failure from either.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGetcash;
import com.telmedor.ws.data.entity.WGetcashExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface IWGetcashService {
    int countByExample(WGetcashExample example);

    int deleteByPrimaryKey(Long getcashid);

    int insert(WGetcash record);

    int insertSelective(WGetcash record);

    List<WGetcash> selectByExample(WGetcashExample example);

    WGetcash selectByPrimaryKey(Long getcashid);

    int updateByPrimaryKeySelective(WGetcash record);

    int updateByPrimaryKey(WGetcash record);

    /**
     * Pages by pageNo and pageSize.
     */
    HashMap<String, Object> selectGetCash(String conditions, int pageNo, int pageSize);

    /**
     * handletype is free text, and the implementation decides which values it accepts.
     */
    String handlecash(Long getcashid, String confirmer, String handletype) throws Exception;

    LinkedHashMap<String, Object> selectGetCashByID(Long getcashid);


    /**
     * getcashids is one String, unlike the single Long id that handlecash takes, so its format is
     * set by the implementation.
     */
    String allow(String getcashids,String confirmer) throws Exception;

    /**
     * The export is keyed by conditions, as in selectGetCash.
     */
    List<LinkedHashMap<String, Object>> outputCash(String conditions);

}
