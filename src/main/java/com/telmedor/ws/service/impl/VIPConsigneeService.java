/*
 * Forwards create, read, update and delete calls on Vipconsignee records, keyed by an Integer ID,
 * to VipconsigneeMapper. It adds two member-level calls: an update addressed through the mapper's
 * updateByVipID and an address lookup by member ID. Results come back from the mapper unchanged.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.VipconsigneeMapper;
import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.VipconsigneeExample;
import com.telmedor.ws.service.IVIPConsigneeService;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 会员收件人 接口实现类
 **/
@Service("IVIPConsigneeService")
public class VIPConsigneeService implements IVIPConsigneeService {
    @Autowired
    VipconsigneeMapper vipconsigneeMapper;
    @Override
    public int countByExample(VipconsigneeExample example) {
        return vipconsigneeMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Integer vipconsigneeid) {
        return vipconsigneeMapper.deleteByPrimaryKey(vipconsigneeid);
    }

    @Override
    public int insert(Vipconsignee record) {
        return vipconsigneeMapper.insert(record);
    }

    @Override
    public int insertSelective(Vipconsignee record) {
        return vipconsigneeMapper.insertSelective(record);
    }

    @Override
    public List<Vipconsignee> selectByExample(VipconsigneeExample example) {
        return vipconsigneeMapper.selectByExample(example);
    }

    @Override
    public Vipconsignee selectByPrimaryKey(Integer vipconsigneeid) {
        return vipconsigneeMapper.selectByPrimaryKey(vipconsigneeid);
    }

    @Override
    public int updateByPrimaryKeySelective(Vipconsignee record) {
        return vipconsigneeMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(Vipconsignee record) {
        return vipconsigneeMapper.updateByPrimaryKey(record);
    }

    /**
     * The mapper's updateByVipID statement decides which rows change and which fields are written,
     * and the returned int is its affected-row count.
     */
    @Override
    public int updateByVipID(Vipconsignee record) {
        return vipconsigneeMapper.updateByVipID(record);
    }

    /**
     * The member ID string is the only parameter sent, and each row comes back as an ordered
     * column map.
     */
    @Override
    public List<LinkedHashMap<String, Object>> getAddress(String vipid) {
        return vipconsigneeMapper.getAddress(vipid);
    }
}
