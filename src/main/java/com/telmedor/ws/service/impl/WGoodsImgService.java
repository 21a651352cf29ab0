/*
 * Stores main images for goods, keyed by goodsid plus goodsimgid. Most methods pass straight to
 * WGoodsimgMapper, while insertAndUpdate chooses between insert, delete, update or a no-op from
 * the record's id and path.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGoodsimgMapper;
import com.telmedor.ws.data.entity.WGoodsimg;
import com.telmedor.ws.data.entity.WGoodsimgExample;
import com.telmedor.ws.data.entity.WGoodsimgKey;
import com.telmedor.ws.service.IWGoodsImgService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("WGoodsImg")
public class WGoodsImgService implements IWGoodsImgService {

	@Autowired
	WGoodsimgMapper wGoodsimgMapper;

	@Override
	public int countByExample(WGoodsimgExample example) {
		return wGoodsimgMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WGoodsimgKey key) {
		return wGoodsimgMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WGoodsimg record) {
		return wGoodsimgMapper.insert(record);
	}

	@Override
	public int insertSelective(WGoodsimg record) {
		return wGoodsimgMapper.insertSelective(record);
	}

	@Override
	public List<WGoodsimg> selectByExample(WGoodsimgExample example) {
		return wGoodsimgMapper.selectByExample(example);
	}

	@Override
	public WGoodsimg selectByPrimaryKey(WGoodsimgKey key) {
		return wGoodsimgMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WGoodsimg record) {
		return wGoodsimgMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WGoodsimg record) {
		return wGoodsimgMapper.updateByPrimaryKey(record);
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public int insertAndUpdate(WGoodsimg record) throws Exception {
		int result = 0;
		int id = record.getGoodsimgid();

		if (id == 0) {
			if (!record.getGoodsimgpath().trim().equals("")) {
				id = wGoodsimgMapper.selectimgid(record.getGoodsid());
				record.setGoodsimgid(id);
				result = wGoodsimgMapper.insert(record);
			}else{
				result=1;
			}
		} else if (id > 0 && record.getGoodsimgpath().trim().equals("")) {
			WGoodsimgKey key = new WGoodsimgKey();
			key.setGoodsid(record.getGoodsid());
			key.setGoodsimgid(record.getGoodsimgid());
			result = wGoodsimgMapper.deleteByPrimaryKey(key);
		} else {
			result = wGoodsimgMapper.updateByPrimaryKey(record);
		}
		// Only a single affected row counts as saved; 0 or more than 1 raises the exception.
		if (result != 1) {
			throw new Exception("保存失败！");
		}
		return result;
	}

	@Override
	public int deleteByGoodsId(String goodsid) {
		return wGoodsimgMapper.deleteByGoodsId(goodsid);
	}

}
