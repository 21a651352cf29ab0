/*
 * Declares counting and selecting by WSupportingExample, inserting, updating and deleting
 * WSupporting records, plus one query by goodsid.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WSupporting;
import com.telmedor.ws.data.entity.WSupportingExample;
import com.telmedor.ws.data.entity.WSupportingKey;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Rows are addressed by the composite WSupportingKey. supportList returns ordered maps for one
 * goodsid.
 */
public interface IWSupportingService {
    int countByExample(WSupportingExample example);

    int deleteByPrimaryKey(WSupportingKey key);

    int insert(WSupporting record);

    int insertSelective(WSupporting record);

    List<WSupporting> selectByExample(WSupportingExample example);

    WSupporting selectByPrimaryKey(WSupportingKey key);

    int updateByPrimaryKeySelective(WSupporting record);

    int updateByPrimaryKey(WSupporting record);

    /**
     * Returns a List, so callers should handle an empty result.
     */
    List<LinkedHashMap<String, Object>> supportList(String goodsid);
}
