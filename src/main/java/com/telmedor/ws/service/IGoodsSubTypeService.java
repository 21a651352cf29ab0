/*
 * Declares subtype record operations keyed by a composite GoodssubtypeKey rather than a String. It
 * adds list queries by a String typeId and by a Short showSetId.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Goodssubtype;
import com.telmedor.ws.data.entity.GoodssubtypeExample;
import com.telmedor.ws.data.entity.GoodssubtypeKey;

import java.util.LinkedHashMap;
import java.util.List;

public interface IGoodsSubTypeService {
    int countByExample(GoodssubtypeExample example);

    int deleteByPrimaryKey(GoodssubtypeKey key);

    int insert(Goodssubtype record);

    int insertSelective(Goodssubtype record);

    List<Goodssubtype> selectByExample(GoodssubtypeExample example);

    Goodssubtype selectByPrimaryKey(GoodssubtypeKey key);

    int updateByPrimaryKeySelective(Goodssubtype record);

    int updateByPrimaryKey(Goodssubtype record);

    List<LinkedHashMap<String, Object>> selectgoodssubtype(String typeId);

    /**
     * showSetId is a boxed Short, and the result holds Goodssubtype entities rather than row maps.
     */
    List<Goodssubtype> selectByshowsetid(Short showSetId);
}
