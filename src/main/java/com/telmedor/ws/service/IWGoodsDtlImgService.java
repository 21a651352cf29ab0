/*
 * Declares access to WGoodsdtlimg records under the composite WGoodsdtlimgKey, plus
 * insertAndUpdate and a delete keyed by a goods id String.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGoodsdtlimg;
import com.telmedor.ws.data.entity.WGoodsdtlimgExample;
import com.telmedor.ws.data.entity.WGoodsdtlimgKey;

import java.util.List;

public interface IWGoodsDtlImgService {
    int countByExample(WGoodsdtlimgExample example);

    int deleteByPrimaryKey(WGoodsdtlimgKey key);

    int insert(WGoodsdtlimg record);

    int insertSelective(WGoodsdtlimg record);

    List<WGoodsdtlimg> selectByExample(WGoodsdtlimgExample example);

    WGoodsdtlimg selectByPrimaryKey(WGoodsdtlimgKey key);

    int updateByPrimaryKeySelective(WGoodsdtlimg record);

    int updateByPrimaryKey(WGoodsdtlimg record);

    /**
     * The only method here that declares Exception, so callers must handle a checked failure.
     */
    int insertAndUpdate(WGoodsdtlimg goodsdtlimg) throws Exception;

    /**
     * Takes a plain goodsid String instead of the composite key that the keyed calls need.
     */
    int deleteByGoodsId(String goodsid);
}
