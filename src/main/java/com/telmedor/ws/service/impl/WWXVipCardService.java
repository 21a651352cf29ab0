/*
 * Spring bean named "WWXVipCardService" that forwards each call for WWxvipcard rows to the
 * injected WWxvipcardMapper and returns its result unchanged, using the composite WWxvipcardKey
 * for key-based delete and select.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WWxvipcardMapper;
import com.telmedor.ws.data.entity.WWxvipcard;
import com.telmedor.ws.data.entity.WWxvipcardExample;
import com.telmedor.ws.data.entity.WWxvipcardKey;
import com.telmedor.ws.service.IWWXVipCardService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**微信会员卡
 */
@Service("WWXVipCardService")
public class WWXVipCardService implements IWWXVipCardService{

	/**
	 * Injected by Spring and shared by every method, so an instance built without the container
	 * has a null mapper.
	 */
	@Autowired
	WWxvipcardMapper wWxvipcardMapper;
	
	@Override
	public int countByExample(WWxvipcardExample example) {
		return wWxvipcardMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WWxvipcardKey key) {
		// The composite WWxvipcardKey must have all its fields set to name a single row, unlike
		// the Integer key used for WWxcard.
		return wWxvipcardMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WWxvipcard record) {
		return wWxvipcardMapper.insert(record);
	}

	/**
	 * insertSelective and updateByPrimaryKeySelective take the full WWxvipcard, while delete and
	 * select by key need only its WWxvipcardKey.
	 */
	@Override
	public int insertSelective(WWxvipcard record) {
		return wWxvipcardMapper.insertSelective(record);
	}

	@Override
	public List<WWxvipcard> selectByExample(WWxvipcardExample example) {
		return wWxvipcardMapper.selectByExample(example);
	}

	@Override
	public WWxvipcard selectByPrimaryKey(WWxvipcardKey key) {
		return wWxvipcardMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WWxvipcard record) {
		return wWxvipcardMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WWxvipcard record) {
		return wWxvipcardMapper.updateByPrimaryKey(record);
	}

	
}
