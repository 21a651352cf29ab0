/*
 * Declares record operations on WPercentage rows keyed by an Integer percentageid, plus a bulk
 * save and a delete of recharge settings.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WPercentage;
import com.telmedor.ws.data.entity.WPercentageExample;

import java.util.List;

public interface IWPercentageService {
    /**
     * Returns a long count.
     */
    long countByExample(WPercentageExample example);

    int deleteByPrimaryKey(Integer percentageid);

    int insert(WPercentage record);

    int insertSelective(WPercentage record);

    List<WPercentage> selectByExample(WPercentageExample example);

    WPercentage selectByPrimaryKey(Integer percentageid);

    int updateByPrimaryKeySelective(WPercentage record);

    int updateByPrimaryKey(WPercentage record);

    /**
     * Saves a list together with the acting userno; declares throws Exception.
     */
    void saveRechargeset(List<WPercentage> percentages, String userno) throws Exception;

    /**
     * Takes the id as a String, while deleteByPrimaryKey takes an Integer.
     */
    void  delRechargeset(String id);
}
