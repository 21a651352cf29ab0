package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WConfig;
import com.telmedor.ws.data.entity.WConfigExample;
import com.telmedor.ws.data.entity.WConfigcorp;

import java.util.List;

public interface IWConfigService {
    int countByExample(WConfigExample example);

    int deleteByPrimaryKey(Short configid);

    int insert(WConfig record);

    int insertSelective(WConfig record);

    List<WConfig> selectByExample(WConfigExample example);

    List<WConfig> selectByKindvalue(String kind, String configno);

    /**
     * Config keys are Short, so ids above 32767 cannot be expressed.
     */
    WConfig selectByPrimaryKey(Short configid);

    int updateByPrimaryKeySelective(WConfig record);

    int updateByPrimaryKey(WConfig record);

    List<WConfig> selectSysConfig();

    List<WConfig> selectShareConfig(List<String> list_code);

    String selectSystemVersion();

    /**
     * Configs and corp settings are saved together in one call with the user number; any failure surfaces
     * as a checked Exception.
     */
    void saveConfigs(List<WConfig> configs, List<WConfigcorp> corps, String userno) throws Exception;
}
