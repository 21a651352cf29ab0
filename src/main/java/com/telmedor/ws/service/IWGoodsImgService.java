/*
 * Mirrors IWGoodsDtlImgService for WGoodsimg records: the composite WGoodsimgKey for keyed calls,
 * insertAndUpdate declaring Exception, and deleteByGoodsId taking a plain String.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGoodsimg;
import com.telmedor.ws.data.entity.WGoodsimgExample;
import com.telmedor.ws.data.entity.WGoodsimgKey;

import java.util.List;

public interface IWGoodsImgService {
    int countByExample(WGoodsimgExample example);

    int deleteByPrimaryKey(WGoodsimgKey key);

    int insert(WGoodsimg record);

    int insertSelective(WGoodsimg record);

    List<WGoodsimg> selectByExample(WGoodsimgExample example);

    WGoodsimg selectByPrimaryKey(WGoodsimgKey key);

    int updateByPrimaryKeySelective(WGoodsimg record);

    int updateByPrimaryKey(WGoodsimg record);

    int insertAndUpdate(WGoodsimg goodsimg) throws Exception;

    /**
     * goodsid is a plain String, while deleteByPrimaryKey needs a whole WGoodsimgKey.
     */
    int deleteByGoodsId(String goodsid);
}
