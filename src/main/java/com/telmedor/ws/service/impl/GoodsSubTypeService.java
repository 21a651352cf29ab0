/*
 * Thin service over GoodssubtypeMapper: each method passes its argument to the mapper method with
 * the same role and returns the result unchanged. Deletes and primary-key reads take the composite
 * GoodssubtypeKey, while updates take a full Goodssubtype record. Queries by goods type id return
 * rows as LinkedHashMap column maps, and selectByshowsetid passes its Short id to the mapper query
 * of the same name.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.GoodssubtypeMapper;
import com.telmedor.ws.data.entity.Goodssubtype;
import com.telmedor.ws.data.entity.GoodssubtypeExample;
import com.telmedor.ws.data.entity.GoodssubtypeKey;
import com.telmedor.ws.service.IGoodsSubTypeService;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 功能描述：商品的子集
 */
@Service("GoodsSubTypeService")
public class GoodsSubTypeService implements IGoodsSubTypeService {
    @Autowired
    GoodssubtypeMapper goodssubtypeMapper;
    @Override
    public int countByExample(GoodssubtypeExample example) {
        return goodssubtypeMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(GoodssubtypeKey key) {
        return goodssubtypeMapper.deleteByPrimaryKey(key);
    }

    @Override
    public int insert(Goodssubtype record) {
        return goodssubtypeMapper.insert(record);
    }

    @Override
    public int insertSelective(Goodssubtype record) {
        return goodssubtypeMapper.insertSelective(record);
    }

    @Override
    public List<Goodssubtype> selectByExample(GoodssubtypeExample example) {
        return goodssubtypeMapper.selectByExample(example);
    }

    @Override
    public Goodssubtype selectByPrimaryKey(GoodssubtypeKey key) {
        return goodssubtypeMapper.selectByPrimaryKey(key);
    }

    @Override
    public int updateByPrimaryKeySelective(Goodssubtype record) {
        // By the usual generated-mapper convention, the selective update writes only non-null
        // fields, while updateByPrimaryKey below writes every column.
        return goodssubtypeMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(Goodssubtype record) {
        return goodssubtypeMapper.updateByPrimaryKey(record);
    }

    @Override
    public List<LinkedHashMap<String,Object>> selectgoodssubtype(String goodstypeid) {
        // The mapper method is spelled selectgoodsubstype, unlike this service method, so search
        // for both names when tracing the query.
        return goodssubtypeMapper.selectgoodsubstype(goodstypeid);
    }

    @Override
    public List<Goodssubtype> selectByshowsetid(Short showsetid) {
        return goodssubtypeMapper.selectByshowsetid(showsetid);
    }

}
