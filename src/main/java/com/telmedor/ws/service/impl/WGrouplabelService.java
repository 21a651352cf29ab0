/*
 * Manages group labels. Plain methods delegate to WGrouplabelMapper, while delGroup removes a
 * label together with the detail rows held through WGrouplabeldtlMapper.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.IProcedureDao;
import com.telmedor.ws.data.dao.WGrouplabelMapper;
import com.telmedor.ws.data.dao.WGrouplabeldtlMapper;
import com.telmedor.ws.data.entity.WGrouplabel;
import com.telmedor.ws.data.entity.WGrouplabelExample;
import com.telmedor.ws.data.entity.WGrouplabeldtlKey;
import com.telmedor.ws.service.IWGrouplabelService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WGrouplabelService")
public class WGrouplabelService implements IWGrouplabelService {
    /**
     * This detail mapper is used only by delGroup, to find and delete a label's detail rows.
     */
    @Autowired
    WGrouplabeldtlMapper w_GroupLabelDtlMapper;
    @Autowired
    WGrouplabelMapper wGrouplabelMapper;
    @Autowired
    IProcedureDao procedureDao;


    @Override
    public int countByExample(WGrouplabelExample example) {
        return wGrouplabelMapper.countByExample(example);
    }

    @Override
    public int deleteByPrimaryKey(Integer grouplabelid) {
        return wGrouplabelMapper.deleteByPrimaryKey(grouplabelid);
    }

    @Override
    public int insert(WGrouplabel record) {
        return wGrouplabelMapper.insert(record);
    }

    @Override
    public int insertSelective(WGrouplabel record) {
        return wGrouplabelMapper.insertSelective(record);
    }

    @Override
    public List<WGrouplabel> selectByExample(WGrouplabelExample example) {
        return wGrouplabelMapper.selectByExample(example);
    }

    @Override
    public WGrouplabel selectByPrimaryKey(Integer grouplabelid) {
        return wGrouplabelMapper.selectByPrimaryKey(grouplabelid);
    }

    @Override
    public int updateByPrimaryKeySelective(WGrouplabel record) {
        return wGrouplabelMapper.updateByPrimaryKeySelective(record);
    }

    @Override
    public int updateByPrimaryKey(WGrouplabel record) {
        return wGrouplabelMapper.updateByPrimaryKey(record);
    }

    /**
     * Deletes the label row first, and only when that delete reports at least one affected row
     * does it load the detail keys for the same group label id and delete them one at a time. An
     * id that matches no label, such as one already removed, returns 0 here and leaves any detail
     * rows for that id in place.
     */
    @Override
    public void delGroup(Integer grouplabelid) {
        int u=wGrouplabelMapper.deleteByPrimaryKey(grouplabelid);
        if (u>0) {
            // The details are fetched after the parent row is gone, so the loop covers every
            // detail row present for that id at this moment.
            List<WGrouplabeldtlKey> wgrouplabeldtlKeys=w_GroupLabelDtlMapper.selectByGroupLabelID(grouplabelid);
            for (WGrouplabeldtlKey wGrouplabeldtlKey:wgrouplabeldtlKeys){
                 w_GroupLabelDtlMapper.deleteByPrimaryKey(wGrouplabeldtlKey);
            }
        }
    }


}
