package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGetcash;
import com.telmedor.ws.data.entity.WGetcashExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface IWGetcashService {
    int countByExample(WGetcashExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WGetcash record);

    int insertSelective(WGetcash record);

    List<WGetcash> selectByExample(WGetcashExample example);

    WGetcash selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WGetcash record);

    int updateByPrimaryKey(WGetcash record);

    /**
     * Pages within one corp by pageNo and pageSize.
     */
    HashMap<String, Object> selectGetCash(String corpId, int pageNo, int pageSize);

    /**
     * Declares a checked Exception, as allow does, so callers must handle or rethrow it.
     */
    String handlecash(Long id, String remark, String type) throws Exception;

    LinkedHashMap<String, Object> selectGetCashByID(Long id);


    String allow(String corpid,String id) throws Exception;

    /**
     * The export is keyed by corpName, not by corpId as in selectGetCash.
     */
    List<LinkedHashMap<String, Object>> outputCash(String corpName);

}
