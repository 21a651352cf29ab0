package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WShowsetdtlsoMapper;
import com.telmedor.ws.data.entity.WShowsetdtlso;
import com.telmedor.ws.data.entity.WShowsetdtlsoExample;
import com.telmedor.ws.data.entity.WShowsetdtlsoKey;
import com.telmedor.ws.service.IWShowsetdtlsoService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring bean registered as "showsetdtlsoService". Every method forwards unchanged to the mapper
 * below, with no transaction or checks added.
 */
@Service("showsetdtlsoService")
public class WShowsetdtlsoService implements IWShowsetdtlsoService {
	/**
	 * The mapper type is WShowsetdtlsoMapper, whatever the field name says.
	 */
	@Autowired
	WShowsetdtlsoMapper wShowsetdtlMapper;

	@Override
	public int countByExample(WShowsetdtlsoExample example) {
		return wShowsetdtlMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WShowsetdtlsoKey key) {
		return wShowsetdtlMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WShowsetdtlso record) {
		return wShowsetdtlMapper.insert(record);
	}

	@Override
	public int insertSelective(WShowsetdtlso record) {
		return wShowsetdtlMapper.insertSelective(record);
	}

	@Override
	public List<WShowsetdtlso> selectByExample(WShowsetdtlsoExample example) {
		return wShowsetdtlMapper.selectByExample(example);
	}

	@Override
	public WShowsetdtlso selectByPrimaryKey(WShowsetdtlsoKey key) {
		return wShowsetdtlMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WShowsetdtlso record) {
		return wShowsetdtlMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WShowsetdtlso record) {
		return wShowsetdtlMapper.updateByPrimaryKey(record);
	}
}
