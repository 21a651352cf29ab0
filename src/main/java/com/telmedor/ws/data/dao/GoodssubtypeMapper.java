/*
 * MyBatis mapper for goods subtypes, addressed by a GoodssubtypeKey object. Besides CRUD, it lists
 * subtypes for a goods type id as ordered maps and lists entities by a showsetid.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Goodssubtype;
import com.telmedor.ws.data.entity.GoodssubtypeExample;
import com.telmedor.ws.data.entity.GoodssubtypeKey;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface GoodssubtypeMapper {
    int countByExample(GoodssubtypeExample example);

    int deleteByPrimaryKey(GoodssubtypeKey key);

    int insert(Goodssubtype record);

    int insertSelective(Goodssubtype record);

    List<Goodssubtype> selectByExample(GoodssubtypeExample example);

    Goodssubtype selectByPrimaryKey(GoodssubtypeKey key);

    int updateByPrimaryKeySelective(Goodssubtype record);

    int updateByPrimaryKey(Goodssubtype record);
    
    //微信商城的分类图
    List<LinkedHashMap<String, Object>> selectgoodsubstype(@Param("goodstypeid") String goodstypeid);
    
    /**
     * It takes a Short showsetid as its single unannotated argument and returns whole Goodssubtype
     * entities, unlike the map rows of selectgoodsubstype.
     */
    List<Goodssubtype> selectByshowsetid(Short showsetid);
}
