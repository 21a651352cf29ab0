package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WMapfans;
import com.telmedor.ws.data.entity.WMapfansExample;

import java.util.List;

public interface IWMapfansService {
    int countByExample(WMapfansExample example);

    int deleteByPrimaryKey(Long mapfansid);

    int insert(WMapfans record);

    int insertSelective(WMapfans record);

    List<WMapfans> selectByExample(WMapfansExample example);

    WMapfans selectByPrimaryKey(Long mapfansid);

    int updateByPrimaryKeySelective(WMapfans record);

    int updateByPrimaryKey(WMapfans record);
    /**
     * fantype is a primitive byte, so null is not accepted and values range from -128 to 127.
     */
    String record(String vipid, String mapid, byte fantype, String settingcount);
}
