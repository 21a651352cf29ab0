/*
 * Inserts, updates, deletes and reads Vipfavorites rows keyed by Integer id, plus criteria-object
 * count and select.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Vipfavorites;
import com.telmedor.ws.data.entity.VipfavoritesExample;

import java.util.HashMap;
import java.util.List;

public interface VipfavoritesMapper {
    int countByExample(VipfavoritesExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(Vipfavorites record);

    int insertSelective(Vipfavorites record);

    List<Vipfavorites> selectByExample(VipfavoritesExample example);

    Vipfavorites selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(Vipfavorites record);

    int updateByPrimaryKey(Vipfavorites record);

    /**
     * Unlike selectByExample, filters come as a HashMap of named values, yet rows still return as
     * Vipfavorites entities rather than maps.
     */
    List<Vipfavorites> selectByVip(HashMap<String, Object> params);
}
