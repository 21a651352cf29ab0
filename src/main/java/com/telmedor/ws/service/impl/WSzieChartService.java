/*
 * Provides record operations for size charts that pass straight to the mapper, plus delmore, which
 * deletes several size charts named in one JSON request inside a single transaction.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WSizechartMapper;
import com.telmedor.ws.data.entity.WSizechart;
import com.telmedor.ws.data.entity.WSizechartExample;
import com.telmedor.ws.service.IWSzieChartService;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("WSzieChartService")
public class WSzieChartService implements IWSzieChartService {

	@Autowired
	WSizechartMapper wSizechartMapper;

	@Override
	public int countByExample(WSizechartExample example) {
		return wSizechartMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Integer sizechartid) {
		return wSizechartMapper.deleteByPrimaryKey(sizechartid);
	}

	@Override
	public int insert(WSizechart record) {
		return wSizechartMapper.insert(record);
	}

	@Override
	public int insertSelective(WSizechart record) {
		return wSizechartMapper.insertSelective(record);
	}

	@Override
	public List<WSizechart> selectByExample(WSizechartExample example) {
		return wSizechartMapper.selectByExample(example);
	}

	@Override
	public WSizechart selectByPrimaryKey(Integer sizechartid) {
		return wSizechartMapper.selectByPrimaryKey(sizechartid);
	}

	@Override
	public int updateByPrimaryKeySelective(WSizechart record) {
		return wSizechartMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WSizechart record) {
		return wSizechartMapper.updateByPrimaryKey(record);
	}

	@Override
	@Transactional(rollbackFor = { Exception.class })
	public void delmore(String json) {
		JSONObject jsonObject = JSONObject.fromObject(json);
		JSONArray jsonArray = jsonObject.getJSONArray("json");
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonobj = jsonArray.getJSONObject(i);
			if (!"0".equals(jsonobj.get("sizechartid").toString())) {
				wSizechartMapper.deleteByPrimaryKey(Integer
						.valueOf(jsonobj.get("sizechartid").toString()));
			}
		}
	}

}
