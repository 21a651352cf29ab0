/*
 * Declares WGoodsmodelimg access through WGoodsmodelimgExample queries and whole-record writes.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGoodsmodelimg;
import com.telmedor.ws.data.entity.WGoodsmodelimgExample;

import java.util.List;

public interface IWGoodsmodelimgService {
    int countByExample(WGoodsmodelimgExample example);

    int insert(WGoodsmodelimg record);

    int insertSelective(WGoodsmodelimg record);

    List<WGoodsmodelimg> selectByExample(WGoodsmodelimgExample example);

    /**
     * It offers no select or delete by key, so both updates take a whole record.
     */
    int updateByPrimaryKeySelective(WGoodsmodelimg record);

    int updateByPrimaryKey(WGoodsmodelimg record);
}
