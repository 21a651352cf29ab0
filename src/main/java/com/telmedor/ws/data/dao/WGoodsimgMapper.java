/*
 * Maps WGoodsimg rows through MyBatis with a composite WGoodsimgKey. It mirrors the detail-image
 * mapper, including an int lookup by url and a bulk delete by goodsid.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGoodsimg;
import com.telmedor.ws.data.entity.WGoodsimgExample;
import com.telmedor.ws.data.entity.WGoodsimgKey;

import java.util.List;

public interface WGoodsimgMapper {
    int countByExample(WGoodsimgExample example);

    /**
     * Every key field the statement refers to must be filled in on the key object.
     */
    int deleteByPrimaryKey(WGoodsimgKey key);

    int insert(WGoodsimg record);

    int insertSelective(WGoodsimg record);

    List<WGoodsimg> selectByExample(WGoodsimgExample example);

    WGoodsimg selectByPrimaryKey(WGoodsimgKey key);

    int updateByPrimaryKeySelective(WGoodsimg record);

    int updateByPrimaryKey(WGoodsimg record);
    //查询图片是否存在
    int selectimgid(String url);
    //删除某goodsid下所有图片
    int deleteByGoodsId(String goodsid);
}
