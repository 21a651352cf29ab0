/*
 * Declares the count, insert, select, update and delete calls for WGoodsdec records, keyed by a
 * String goodsid and filtered by WGoodsdecExample, with nothing beyond them.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGoodsdec;
import com.telmedor.ws.data.entity.WGoodsdecExample;

import java.util.List;

public interface IWGoodsdecService {
    int countByExample(WGoodsdecExample example);

    int deleteByPrimaryKey(String goodsid);

    int insert(WGoodsdec record);

    int insertSelective(WGoodsdec record);

    List<WGoodsdec> selectByExample(WGoodsdecExample example);

    WGoodsdec selectByPrimaryKey(String goodsid);

    int updateByPrimaryKeySelective(WGoodsdec record);

    int updateByPrimaryKey(WGoodsdec record);
}
