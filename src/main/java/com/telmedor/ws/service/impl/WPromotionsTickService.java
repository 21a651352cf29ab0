/*
 * Exposes the promotion-ticket mapper to the service layer, passing each call straight through.
 * Every insert, update and delete clears all entries of myCache after it returns, while counts,
 * selects and the four list queries leave the cache untouched. The list queries hand back the
 * mapper's rows as insertion-ordered maps.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WPromotionstickMapper;
import com.telmedor.ws.data.entity.WPromotionstick;
import com.telmedor.ws.data.entity.WPromotionstickExample;
import com.telmedor.ws.data.entity.WPromotionstickKey;
import com.telmedor.ws.service.IWPromotionsTickService;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Service;

@Service("WPromotionsTickService")
public class WPromotionsTickService implements IWPromotionsTickService{

	@Autowired
	WPromotionstickMapper wPromotionstickMapper;
	
	@Override
	public int countByExample(WPromotionstickExample example) {
		return wPromotionstickMapper.countByExample(example);
	}

	/**
	 * allEntries empties the whole myCache region, not a single key. With the default settings,
	 * the eviction happens only after the delete returns without throwing.
	 */
	@Override
	@CacheEvict(value = "myCache",allEntries=true)
	public int deleteByPrimaryKey(WPromotionstickKey key) {
		return wPromotionstickMapper.deleteByPrimaryKey(key);
	}

	@Override
	@CacheEvict(value = "myCache",allEntries=true)
	public int insert(WPromotionstick record) {
		return wPromotionstickMapper.insert(record);
	}

	@Override
	@CacheEvict(value = "myCache",allEntries=true)
	public int insertSelective(WPromotionstick record) {
		return wPromotionstickMapper.insertSelective(record);
	}

	@Override
	public List<WPromotionstick> selectByExample(WPromotionstickExample example) {
		return wPromotionstickMapper.selectByExample(example);
	}

	@Override
	public WPromotionstick selectByPrimaryKey(WPromotionstickKey key) {
		return wPromotionstickMapper.selectByPrimaryKey(key);
	}

	@Override
	@CacheEvict(value = "myCache",allEntries=true)
	public int updateByPrimaryKeySelective(WPromotionstick record) {
		return wPromotionstickMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	@CacheEvict(value = "myCache",allEntries=true)
	public int updateByPrimaryKey(WPromotionstick record) {
		return wPromotionstickMapper.updateByPrimaryKey(record);
	}

	/**
	 * Takes no filter, unlike the promotion-scoped queries below.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> redenvelopetickets() {
		return wPromotionstickMapper.redenvelopetickets();
	}

	/**
	 * Each of the following hands promotionsid to its mapper query unchanged, including a null.
	 */
	@Override
	public List<LinkedHashMap<String, Object>> redenvelopetickets2(Integer promotionsid) {
		return wPromotionstickMapper.redenvelopetickets2(promotionsid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> redenvelopevalue(Integer promotionsid) {
		return wPromotionstickMapper.redenvelopevalue(promotionsid);
	}

	@Override
	public List<LinkedHashMap<String, Object>> shaketickets(Integer promotionsid) {
		return wPromotionstickMapper.shaketickets(promotionsid);
	}
	
}
