/*
 * Maps WGoodsdtlimg rows through MyBatis using a composite WGoodsdtlimgKey. It adds two custom
 * statements: an int lookup by url, and a delete of every row under one goodsid.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGoodsdtlimg;
import com.telmedor.ws.data.entity.WGoodsdtlimgExample;
import com.telmedor.ws.data.entity.WGoodsdtlimgKey;

import java.util.List;

public interface WGoodsdtlimgMapper {
    int countByExample(WGoodsdtlimgExample example);

    /**
     * Takes the composite key object, so every key field the statement uses must be set before the
     * call.
     */
    int deleteByPrimaryKey(WGoodsdtlimgKey key);

    int insert(WGoodsdtlimg record);

    int insertSelective(WGoodsdtlimg record);

    List<WGoodsdtlimg> selectByExample(WGoodsdtlimgExample example);

    /**
     * Returns null when the composite key matches no row.
     */
    WGoodsdtlimg selectByPrimaryKey(WGoodsdtlimgKey key);

    int updateByPrimaryKeySelective(WGoodsdtlimg record);

    int updateByPrimaryKey(WGoodsdtlimg record);
    //查询图片是否存在
    int selectimgid(String url);
    //删除某goodsid下所有图片
    int deleteByGoodsId(String goodsid);
}
