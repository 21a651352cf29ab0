package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WVipphotodtl;
import com.telmedor.ws.data.entity.WVipphotodtlExample;

import java.util.List;

/**
 * WVipphotodtl records are keyed by a Long id.
 */
public interface IWVipPhotoDtlService {
    int countByExample(WVipphotodtlExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WVipphotodtl record);

    int insertSelective(WVipphotodtl record);

    List<WVipphotodtl> selectByExample(WVipphotodtlExample example);

    WVipphotodtl selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WVipphotodtl record);

    int updateByPrimaryKey(WVipphotodtl record);
}
