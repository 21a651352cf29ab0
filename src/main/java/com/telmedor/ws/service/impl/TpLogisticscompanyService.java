/*
 * Forwards every create, read, update and delete on TpLogisticscompany records, keyed by an
 * Integer ID, straight to TpLogisticscompanyMapper. Each method returns the mapper's result
 * unchanged, with no validation or transaction of its own. The WithBLOBs methods follow the
 * MyBatis Generator split, in which those variants also read or write the large-object columns
 * that the plain versions leave out.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.TpLogisticscompanyMapper;
import com.telmedor.ws.data.dao.WApplyMapper;
import com.telmedor.ws.data.entity.TpLogisticscompany;
import com.telmedor.ws.data.entity.TpLogisticscompanyExample;
import com.telmedor.ws.service.ITpLogisticscompanyService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 物流公司 接口实现类
 **/
@Service("TpLogisticscompanyService")
public class TpLogisticscompanyService implements ITpLogisticscompanyService {
    @Autowired
    TpLogisticscompanyMapper tpLogisticscompanyMapper;
    @Autowired
    WApplyMapper wApplyMapper;
    @Autowired
    ValidService validService;
    @Override
    public int countByExample(TpLogisticscompanyExample example) {
        return tpLogisticscompanyMapper.countByExample(example);
    }

    @Override
    public int insert(TpLogisticscompany record) {
        return tpLogisticscompanyMapper.insert(record);
    }

    @Override
    public int insertSelective(TpLogisticscompany record) {
        return tpLogisticscompanyMapper.insertSelective(record);
    }

    /**
     * Use this instead of selectByExample when callers need the large-object columns filled.
     */
    @Override
    public List<TpLogisticscompany> selectByExampleWithBLOBs(TpLogisticscompanyExample example) {
        return tpLogisticscompanyMapper.selectByExampleWithBLOBs(example);
    }

    @Override
    public List<TpLogisticscompany> selectByExample(TpLogisticscompanyExample example) {
        return tpLogisticscompanyMapper.selectByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Integer id) {
        return tpLogisticscompanyMapper.deleteByPrimaryKey(id);
    }

    @Override
    public TpLogisticscompany selectByPrimaryKey(Integer id) {
        return tpLogisticscompanyMapper.selectByPrimaryKey(id);
    }

    @Override
    public int updateByPrimaryKeySelective(TpLogisticscompany record) {
        return tpLogisticscompanyMapper.updateByPrimaryKeySelective(record);
    }

    /**
     * Writes every column, including the large-object ones. updateByPrimaryKey below writes only
     * the other columns, and updateByPrimaryKeySelective writes only non-null fields.
     */
    @Override
    public int updateByPrimaryKeyWithBLOBs(TpLogisticscompany record) {
        return tpLogisticscompanyMapper.updateByPrimaryKeyWithBLOBs(record);
    }

    @Override
    public int updateByPrimaryKey(TpLogisticscompany record) {
        return tpLogisticscompanyMapper.updateByPrimaryKey(record);
    }
}
