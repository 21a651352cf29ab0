/*
 * MyBatis mapper linking goods to colors, addressed by a GoodscolorKey object for lookup and
 * delete. It adds a per-goods color list returned as ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Goodscolor;
import com.telmedor.ws.data.entity.GoodscolorExample;
import com.telmedor.ws.data.entity.GoodscolorKey;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface GoodscolorMapper {
    int countByExample(GoodscolorExample example);

    int deleteByPrimaryKey(GoodscolorKey key);

    int insert(Goodscolor record);

    int insertSelective(Goodscolor record);

    List<Goodscolor> selectByExample(GoodscolorExample example);

    Goodscolor selectByPrimaryKey(GoodscolorKey key);

    int updateByPrimaryKeySelective(Goodscolor record);

    int updateByPrimaryKey(Goodscolor record);
    
    /**
     * This binds id as goodsid, like GoodsMapper.sizeList, and returns one ordered map per row.
     */
    List<LinkedHashMap<String, Object>> colorList(@Param("goodsid") String id);
}
