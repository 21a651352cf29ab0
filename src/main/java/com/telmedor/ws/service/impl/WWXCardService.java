/*
 * Spring bean named "WWXCardService" that forwards each call for WWxcard rows straight to the
 * injected WWxcardMapper and returns its result unchanged, adding no validation, caching or state
 * of its own.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WWxcardMapper;
import com.telmedor.ws.data.entity.WWxcard;
import com.telmedor.ws.data.entity.WWxcardExample;
import com.telmedor.ws.service.IWWXCardService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**微信卡劵
 */
@Service("WWXCardService")
public class WWXCardService implements IWWXCardService{

	/**
	 * Injected by Spring and used by every method; outside the container this stays null.
	 */
	@Autowired
	WWxcardMapper wWxcardMapper;
	
	@Override
	public int countByExample(WWxcardExample example) {
		return wWxcardMapper.countByExample(example);
	}

	/**
	 * Cards are keyed by an Integer wxcardid; the int result is whatever the mapper returns, such
	 * as an affected-row count.
	 */
	@Override
	public int deleteByPrimaryKey(Integer wxcardid) {
		
		return wWxcardMapper.deleteByPrimaryKey(wxcardid);
	}

	@Override
	public int insert(WWxcard record) {
		return wWxcardMapper.insert(record);
	}

	@Override
	public int insertSelective(WWxcard record) {
		return wWxcardMapper.insertSelective(record);
	}

	@Override
	public List<WWxcard> selectByExample(WWxcardExample example) {
		return wWxcardMapper.selectByExample(example);
	}

	@Override
	public WWxcard selectByPrimaryKey(Integer wxcardid) {
		return wWxcardMapper.selectByPrimaryKey(wxcardid);
	}

	@Override
	public int updateByPrimaryKeySelective(WWxcard record) {
		return wWxcardMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WWxcard record) {
		return wWxcardMapper.updateByPrimaryKey(record);
	}

}
