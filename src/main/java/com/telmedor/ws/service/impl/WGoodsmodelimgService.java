/*
 * Forwards counting, inserting, example queries and key-based updates of goods model image records
 * to WGoodsmodelimgMapper. The service offers no delete or lookup by primary key, so reads go
 * through an example object.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGoodsmodelimgMapper;
import com.telmedor.ws.data.entity.WGoodsmodelimg;
import com.telmedor.ws.data.entity.WGoodsmodelimgExample;
import com.telmedor.ws.service.IWGoodsmodelimgService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WGoodsmodelimgService")
public class WGoodsmodelimgService implements IWGoodsmodelimgService{

    /**
     * Spring fills this field by injection, so the service only works when taken from the
     * container.
     */
    @Autowired
    WGoodsmodelimgMapper wGoodsmodelimgMapper;

    @Override
    public int countByExample(WGoodsmodelimgExample example) {
        return wGoodsmodelimgMapper.countByExample(example);
    }

    @Override
    public int insert(WGoodsmodelimg record) {
        return wGoodsmodelimgMapper.insert(record);
    }

    @Override
    public int insertSelective(WGoodsmodelimg record) {
        return wGoodsmodelimgMapper.insertSelective(record);
    }

    @Override
    public List<WGoodsmodelimg> selectByExample(WGoodsmodelimgExample example) {
        return wGoodsmodelimgMapper.selectByExample(example);
    }

    /**
     * Both update methods find the row through the key carried inside the record itself, so the
     * record's key fields must be set before calling.
     */
    @Override
    public int updateByPrimaryKeySelective(WGoodsmodelimg record) {
        return wGoodsmodelimgMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WGoodsmodelimg record) {
        return wGoodsmodelimgMapper.updateByPrimaryKey(record);
    }


}
