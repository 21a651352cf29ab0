/*
 * Service bean that forwards each WGuideweekrpt data operation one-to-one to the injected mapper
 * and returns the mapper's result unchanged.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGuideweekrptMapper;
import com.telmedor.ws.data.entity.WGuideweekrpt;
import com.telmedor.ws.data.entity.WGuideweekrptExample;
import com.telmedor.ws.data.entity.WGuideweekrptKey;
import com.telmedor.ws.service.IWGuideWeekRptService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WGuideWeekRptService")
public class WGuideWeekRptService implements IWGuideWeekRptService {
	@Autowired
	WGuideweekrptMapper wGuideweekrptMapper;
	@Override
	public int countByExample(WGuideweekrptExample example) {
		return wGuideweekrptMapper.countByExample(example);
	}

	/**
	 * Rows are identified by a WGuideweekrptKey object rather than a single value, so a delete or
	 * a lookup only finds a row when the key object carries every field the mapper matches on.
	 */
	@Override
	public int deleteByPrimaryKey(WGuideweekrptKey key) {
		return wGuideweekrptMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WGuideweekrpt record) {
		return wGuideweekrptMapper.insert(record);
	}

	@Override
	public int insertSelective(WGuideweekrpt record) {
		return wGuideweekrptMapper.insertSelective(record);
	}

	@Override
	public List<WGuideweekrpt> selectByExample(WGuideweekrptExample example) {
		return wGuideweekrptMapper.selectByExample(example);
	}

	@Override
	public WGuideweekrpt selectByPrimaryKey(WGuideweekrptKey key) {
		return wGuideweekrptMapper.selectByPrimaryKey(key);
	}

	/**
	 * The Selective update and the full update are both passed through untouched; which columns
	 * each one writes is decided by the mapper.
	 */
	@Override
	public int updateByPrimaryKeySelective(WGuideweekrpt record) {
		return wGuideweekrptMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WGuideweekrpt record) {
		return wGuideweekrptMapper.updateByPrimaryKey(record);
	}

}
