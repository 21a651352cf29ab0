/*
 * Serves goods color records by forwarding every call unchanged to GoodscolorMapper, adding no
 * logic or transaction handling of its own. Rows are addressed by a GoodscolorKey object rather
 * than a single string id.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.GoodscolorMapper;
import com.telmedor.ws.data.entity.Goodscolor;
import com.telmedor.ws.data.entity.GoodscolorExample;
import com.telmedor.ws.data.entity.GoodscolorKey;
import com.telmedor.ws.service.IGoodscolorService;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("GoodscolorService")
public class GoodscolorService implements IGoodscolorService {
	@Autowired
	GoodscolorMapper  goodscolorMapper;
	@Override
	public int countByExample(GoodscolorExample example) {
		return goodscolorMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(GoodscolorKey goodscolorkey) {
		return goodscolorMapper.deleteByPrimaryKey(goodscolorkey);
	}

	@Override
	public int insert(Goodscolor record) {
		return goodscolorMapper.insert(record);
	}

	@Override
	public int insertSelective(Goodscolor record) {
		return goodscolorMapper.insertSelective(record);
	}

	@Override
	public List<Goodscolor> selectByExample(GoodscolorExample example) {
		return goodscolorMapper.selectByExample(example);
	}

	@Override
	public Goodscolor selectByPrimaryKey(GoodscolorKey goodscolorkey) {
		return goodscolorMapper.selectByPrimaryKey(goodscolorkey);
	}

	@Override
	public int updateByPrimaryKeySelective(Goodscolor record) {
		return goodscolorMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(Goodscolor record) {
		return goodscolorMapper.updateByPrimaryKey(record);
	}

	@Override
	public List<LinkedHashMap<String, Object>> colorList(String GoodsID) {
		return goodscolorMapper.colorList(GoodsID);
	}
	

}
