/*
 * MyBatis mapper for Goodssize rows keyed by an Integer id. It has the usual Example-based count
 * and select and single-row writes, plus getMaxGoodsSize, which takes no arguments and returns one
 * int.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Goodssize;
import com.telmedor.ws.data.entity.GoodssizeExample;

import java.util.List;

public interface GoodssizeMapper {
    int countByExample(GoodssizeExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(Goodssize record);

    int insertSelective(Goodssize record);

    List<Goodssize> selectByExample(GoodssizeExample example);

    Goodssize selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(Goodssize record);

    int updateByPrimaryKey(Goodssize record);
    
    int getMaxGoodsSize();
}
