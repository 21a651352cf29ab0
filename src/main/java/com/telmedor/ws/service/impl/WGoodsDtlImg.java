/*
 * Stores detail images for goods, keyed by goodsid plus goodsdtlimgid. Most methods pass straight
 * to WGoodsdtlimgMapper. insertAndUpdate uses the incoming id and path to choose between insert,
 * delete, update and doing nothing, and throws unless one row is affected or nothing needed doing.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WGoodsdtlimgMapper;
import com.telmedor.ws.data.entity.WGoodsdtlimg;
import com.telmedor.ws.data.entity.WGoodsdtlimgExample;
import com.telmedor.ws.data.entity.WGoodsdtlimgKey;
import com.telmedor.ws.service.IWGoodsDtlImgService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("WGoodsDtlImg")
public class WGoodsDtlImg implements IWGoodsDtlImgService {

	@Autowired
	WGoodsdtlimgMapper wGoodsdtlimgMapper;

	@Override
	public int countByExample(WGoodsdtlimgExample example) {
		return wGoodsdtlimgMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WGoodsdtlimgKey key) {
		return wGoodsdtlimgMapper.deleteByPrimaryKey(key);
	}

	@Override
	public int insert(WGoodsdtlimg record) {
		return wGoodsdtlimgMapper.insert(record);
	}

	@Override
	public int insertSelective(WGoodsdtlimg record) {
		return wGoodsdtlimgMapper.insertSelective(record);
	}

	@Override
	public List<WGoodsdtlimg> selectByExample(WGoodsdtlimgExample example) {
		return wGoodsdtlimgMapper.selectByExample(example);
	}

	@Override
	public WGoodsdtlimg selectByPrimaryKey(WGoodsdtlimgKey key) {
		return wGoodsdtlimgMapper.selectByPrimaryKey(key);
	}

	@Override
	public int updateByPrimaryKeySelective(WGoodsdtlimg record) {
		return wGoodsdtlimgMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WGoodsdtlimg record) {
		return wGoodsdtlimgMapper.updateByPrimaryKey(record);
	}

	@Override
	@Transactional(propagation = Propagation.SUPPORTS)
	public int insertAndUpdate(WGoodsdtlimg record) throws Exception {
		int result = 0;
		int id = record.getGoodsdtlimgid();

		if (id == 0) {
			if (!record.getGoodsdtlimgpath().trim().equals("")) {
				id = wGoodsdtlimgMapper.selectimgid(record.getGoodsid());
				record.setGoodsdtlimgid(id);
				record.setImgindex(Byte.valueOf(String.valueOf(id)));
				result = wGoodsdtlimgMapper.insert(record);
			}else{
				result=1;
			}
		} else if (id > 0 && record.getGoodsdtlimgpath().trim().equals("")) {
			WGoodsdtlimgKey key = new WGoodsdtlimgKey();
			key.setGoodsid(record.getGoodsid());
			key.setGoodsdtlimgid(record.getGoodsdtlimgid());
			result = wGoodsdtlimgMapper.deleteByPrimaryKey(key);
		} else {
			result = wGoodsdtlimgMapper.updateByPrimaryKey(record);
		}
		// Zero or several affected rows end in an exception, so the caller learns when the
		// targeted image row did not exist.
		if (result != 1) {
			throw new Exception("保存失败！");
		}
		return result;
	}

	@Override
	public int deleteByGoodsId(String goodsid) {
		return wGoodsdtlimgMapper.deleteByGoodsId(goodsid);
	}

}
