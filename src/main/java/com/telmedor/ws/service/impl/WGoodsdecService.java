/*
 * Provides goods dec records as the Spring bean "wGoodsdecService". Each call is forwarded
 * unchanged to WGoodsdecMapper and its result is returned, with no checks or transactions added.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGoodsdecMapper;
import com.telmedor.ws.data.entity.WGoodsdec;
import com.telmedor.ws.data.entity.WGoodsdecExample;
import com.telmedor.ws.service.IWGoodsdecService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("wGoodsdecService")
public class WGoodsdecService implements IWGoodsdecService {

    /**
     * Injected by Spring; an instance created outside the container has a null mapper.
     */
    @Autowired
    WGoodsdecMapper wGoodsdecMapper;

    @Override
    public int countByExample(WGoodsdecExample example) {
        return wGoodsdecMapper.countByExample(example);
    }

    /**
     * Records here are keyed by a String goods id rather than a number, and the key reaches the
     * mapper untouched, with no trimming or empty check.
     */
    @Override
    public int deleteByPrimaryKey(String goodsid) {
        return wGoodsdecMapper.deleteByPrimaryKey(goodsid);
    }

    @Override
    public int insert(WGoodsdec record) {
        return wGoodsdecMapper.insert(record);
    }

    @Override
    public int insertSelective(WGoodsdec record) {
        return wGoodsdecMapper.insertSelective(record);
    }

    @Override
    public List<WGoodsdec> selectByExample(WGoodsdecExample example) {
        return wGoodsdecMapper.selectByExample(example);
    }

    @Override
    public WGoodsdec selectByPrimaryKey(String goodsid) {
        return wGoodsdecMapper.selectByPrimaryKey(goodsid);
    }

    @Override
    public int updateByPrimaryKeySelective(WGoodsdec record) {
        return wGoodsdecMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WGoodsdec record) {
        return wGoodsdecMapper.updateByPrimaryKey(record);
    }
}
