/*
 * A Spring service that forwards each configuration-detail operation to WConfigdtlMapper and
 * returns the mapper's results unchanged. Rows are keyed by a Short configid.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WConfigdtlMapper;
import com.telmedor.ws.data.entity.WConfigdtl;
import com.telmedor.ws.data.entity.WConfigdtlExample;
import com.telmedor.ws.service.IWConfigDtlService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WConfigDtlService")
public class WConfigDtlService implements IWConfigDtlService {
	@Autowired
	WConfigdtlMapper wConfigdtlMapper;
	public int countByExample(WConfigdtlExample example){
		return wConfigdtlMapper.countByExample(example);
	}
	public int deleteByPrimaryKey(Short configid){
		return wConfigdtlMapper.deleteByPrimaryKey(configid);
	}
    public int insert(WConfigdtl record){
    	return wConfigdtlMapper.insert(record);
    }
    
    public int insertSelective(WConfigdtl record){
    	return wConfigdtlMapper.insertSelective(record);
    }
    public List<WConfigdtl> selectByExample(WConfigdtlExample example){
    	return wConfigdtlMapper.selectByExample(example);
    }
    public WConfigdtl selectByPrimaryKey(Short configid){
    	return wConfigdtlMapper.selectByPrimaryKey(configid);
    }
    public int updateByPrimaryKeySelective(WConfigdtl record){
    	return wConfigdtlMapper.updateByPrimaryKeySelective(record);
    }
    /**
     * Unlike updateByPrimaryKeySelective, which skips null fields, this full update also writes
     * the record's large-object columns, as the mapper's WithBLOBs variant does.
     */
    public int updateByPrimaryKeyWithBLOBs(WConfigdtl record){
    	return wConfigdtlMapper.updateByPrimaryKeyWithBLOBs(record);
    }

}
