/*
 * Declares goods-color record operations keyed by a composite GoodscolorKey or driven by a
 * GoodscolorExample, plus a row list of colors for one goodsId.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Goodscolor;
import com.telmedor.ws.data.entity.GoodscolorExample;
import com.telmedor.ws.data.entity.GoodscolorKey;

import java.util.LinkedHashMap;
import java.util.List;

public interface IGoodscolorService {
    int countByExample(GoodscolorExample example);

    int deleteByPrimaryKey(GoodscolorKey key);

    int insert(Goodscolor record);

    int insertSelective(Goodscolor record);

    List<Goodscolor> selectByExample(GoodscolorExample example);

    Goodscolor selectByPrimaryKey(GoodscolorKey key);

    int updateByPrimaryKeySelective(Goodscolor record);

    int updateByPrimaryKey(Goodscolor record);

    /**
     * goodsId is a plain String here, even though single records are keyed by GoodscolorKey.
     */
    List<LinkedHashMap<String, Object>> colorList(String goodsId);
}
