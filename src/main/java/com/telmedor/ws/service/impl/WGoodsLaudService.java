/*
 * Exposes goods laud records through the Spring bean "WGoodsLaudService". Each method forwards its
 * argument unchanged to the injected WGoodslaudMapper and returns the mapper's result, with no
 * validation, caching or transaction handling of its own.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGoodslaudMapper;
import com.telmedor.ws.data.entity.WGoodslaud;
import com.telmedor.ws.data.entity.WGoodslaudExample;
import com.telmedor.ws.service.IWGoodsLaudService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WGoodsLaudService")
public class WGoodsLaudService  implements IWGoodsLaudService{

    /**
     * Spring fills this field when it builds the bean, so the service has to be taken from the
     * container; an instance made with new has a null mapper and fails on its first call.
     */
    @Autowired
    WGoodslaudMapper wGoodslaudMapper;

    @Override
    public int countByExample(WGoodslaudExample example) {
        return wGoodslaudMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Long laudid) {
        return wGoodslaudMapper.deleteByPrimaryKey(laudid);
    }

    @Override
    public int insert(WGoodslaud record) {
        return wGoodslaudMapper.insert(record);
    }

    @Override
    public int insertSelective(WGoodslaud record) {
        return wGoodslaudMapper.insertSelective(record);
    }

    @Override
    public List<WGoodslaud> selectByExample(WGoodslaudExample example) {
        return wGoodslaudMapper.selectByExample(example);
    }

    @Override
    public WGoodslaud selectByPrimaryKey(Long laudid) {
        return  wGoodslaudMapper.selectByPrimaryKey(laudid);
    }

    @Override
    public int updateByPrimaryKeySelective(WGoodslaud record) {
        return wGoodslaudMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WGoodslaud record) {
        return wGoodslaudMapper.updateByPrimaryKey(record);
    }
}
