/*
 * Service bean for WGuidesumrpt rows keyed by a String guideid; each method passes its argument
 * straight to the injected mapper and returns the mapper's result unchanged, so row counts and
 * null lookups come from the mapper.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGuidesumrptMapper;
import com.telmedor.ws.data.entity.WGuidesumrpt;
import com.telmedor.ws.data.entity.WGuidesumrptExample;
import com.telmedor.ws.service.IWGuideSumRptService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered under the bean name WGuideSumRptService, which any lookup by name must match exactly.
 */
@Service("WGuideSumRptService")
public class WGuideSumRptService implements IWGuideSumRptService  {
	/**
	 * Injected by Spring; the class holds no other state, so every method shares only this mapper.
	 */
	@Autowired
	WGuidesumrptMapper wGuidesumrptMapper;
	@Override
	public int countByExample(WGuidesumrptExample example) {
		return wGuidesumrptMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(String guideid) {
		return wGuidesumrptMapper.deleteByPrimaryKey(guideid);
	}

	@Override
	public int insert(WGuidesumrpt record) {
		return wGuidesumrptMapper.insert(record);
	}

	@Override
	public int insertSelective(WGuidesumrpt record) {
		return wGuidesumrptMapper.insertSelective(record);
	}

	@Override
	public List<WGuidesumrpt> selectByExample(WGuidesumrptExample example) {
		return wGuidesumrptMapper.selectByExample(example);
	}

	@Override
	public WGuidesumrpt selectByPrimaryKey(String guideid) {
		return wGuidesumrptMapper.selectByPrimaryKey(guideid);
	}

	@Override
	public int updateByPrimaryKeySelective(WGuidesumrpt record) {
		return wGuidesumrptMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WGuidesumrpt record) {
		return wGuidesumrptMapper.updateByPrimaryKey(record);
	}
	
}
