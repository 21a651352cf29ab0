/*
 * Declares the plain count, insert, select, update and delete calls for WGoodslaud records, keyed
 * by a Long laudid and queried through WGoodslaudExample criteria, and adds nothing beyond them.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGoodslaud;
import com.telmedor.ws.data.entity.WGoodslaudExample;

import java.util.List;

public interface IWGoodsLaudService {
    int countByExample(WGoodslaudExample example);

    int deleteByPrimaryKey(Long laudid);

    int insert(WGoodslaud record);

    int insertSelective(WGoodslaud record);

    List<WGoodslaud> selectByExample(WGoodslaudExample example);

    WGoodslaud selectByPrimaryKey(Long laudid);

    int updateByPrimaryKeySelective(WGoodslaud record);

    int updateByPrimaryKey(WGoodslaud record);
}
