/*
 * Spring bean named "WVipPhotoDtlService" that forwards each call for member photo detail rows to
 * the injected WVipphotodtlMapper and returns the mapper's result unchanged, adding no checks,
 * caching or state of its own.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WVipphotodtlMapper;
import com.telmedor.ws.data.entity.WVipphotodtl;
import com.telmedor.ws.data.entity.WVipphotodtlExample;
import com.telmedor.ws.service.IWVipPhotoDtlService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("WVipPhotoDtlService")
public class WVipPhotoDtlService implements IWVipPhotoDtlService {

	/**
	 * Set by Spring injection and shared by every method, so calling one of them on an instance
	 * built with new, outside the container, hits a null mapper.
	 */
	@Autowired
	WVipphotodtlMapper wVipphotodtlMapper ;
	
	
	
	
	@Override
	public int countByExample(WVipphotodtlExample example) {
		return wVipphotodtlMapper.countByExample(example);
	}

	/**
	 * Detail rows are keyed by a Long photoid; the int result is what the mapper returns, such as
	 * an affected-row count.
	 */
	@Override
	public int deleteByPrimaryKey(Long photoid) {
		return wVipphotodtlMapper.deleteByPrimaryKey(photoid);
	}

	@Override
	public int insert(WVipphotodtl wVipphotodtl) {
		return wVipphotodtlMapper.insert(wVipphotodtl);
	}

	/**
	 * WVipPhotoService.saveremark calls these same insertSelective and updateByPrimaryKeySelective
	 * mapper methods directly rather than through this bean.
	 */
	@Override
	public int insertSelective(WVipphotodtl wVipphotodtl) {
		return wVipphotodtlMapper.insertSelective(wVipphotodtl);
	}

	@Override
	public List<WVipphotodtl> selectByExample(WVipphotodtlExample example) {
		return wVipphotodtlMapper.selectByExample(example);
	}

	@Override
	public WVipphotodtl selectByPrimaryKey(Long photoid) {
		return wVipphotodtlMapper.selectByPrimaryKey(photoid);
	}

	@Override
	public int updateByPrimaryKeySelective(WVipphotodtl wVipphotodtl) {
		return wVipphotodtlMapper.updateByPrimaryKeySelective(wVipphotodtl);
	}



	@Override
	public int updateByPrimaryKey(WVipphotodtl wVipphotodtl) {
		return wVipphotodtlMapper.updateByPrimaryKey(wVipphotodtl);
	}

}
