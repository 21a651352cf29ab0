/*
 * Maps WGoodsmodelimg rows through MyBatis with a composite key. It adds deleteByGoodsIDKey, which
 * also takes a key object rather than a bare goods id.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGoodsmodelimg;
import com.telmedor.ws.data.entity.WGoodsmodelimgExample;
import com.telmedor.ws.data.entity.WGoodsmodelimgKey;

import java.util.List;

public interface WGoodsmodelimgMapper {
    int countByExample(WGoodsmodelimgExample example);

    int deleteByPrimaryKey(WGoodsmodelimgKey key);

    int insert(WGoodsmodelimg record);

    int insertSelective(WGoodsmodelimg record);

    List<WGoodsmodelimg> selectByExample(WGoodsmodelimgExample example);

    WGoodsmodelimg selectByPrimaryKey(WGoodsmodelimgKey key);

    int updateByPrimaryKeySelective(WGoodsmodelimg record);

    int updateByPrimaryKey(WGoodsmodelimg record);

    /**
     * Takes a whole key object, so the caller must fill in whichever key fields this statement
     * reads.
     */
    int deleteByGoodsIDKey(WGoodsmodelimgKey goodsmodelimgKey);
}
