/*
 * Saves and deletes percentage rows through WPercentageMapper; the plain CRUD methods hand their
 * arguments straight to the mapper and return its result. saveRechargeset turns a batch into
 * inserts, deletes and updates stamped with the caller's userno, and delRechargeset deletes a
 * comma-separated id list. Each of those two runs in one transaction that any exception rolls back
 * in full.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WPercentageMapper;
import com.telmedor.ws.data.entity.WPercentage;
import com.telmedor.ws.data.entity.WPercentageExample;
import com.telmedor.ws.service.IWPercentageService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("WRercentageService")
public class WRercentageService implements IWPercentageService {
	@Autowired
	WPercentageMapper wPercentageMapper;


	@Override
	public long countByExample(WPercentageExample example) {
		return wPercentageMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(Integer percentageid) {
		return wPercentageMapper.deleteByPrimaryKey(percentageid);
	}

	@Override
	public int insert(WPercentage record) {
		return wPercentageMapper.insert(record);
	}

	@Override
	public int insertSelective(WPercentage record) {
		return wPercentageMapper.insertSelective(record);
	}

	@Override
	public List<WPercentage> selectByExample(WPercentageExample example) {
		return wPercentageMapper.selectByExample(example);
	}

	@Override
	public WPercentage selectByPrimaryKey(Integer percentageid) {
		return wPercentageMapper.selectByPrimaryKey(percentageid);
	}

	@Override
	public int updateByPrimaryKeySelective(WPercentage record) {
		return wPercentageMapper.updateByPrimaryKeySelective(record);
	}

	@Override
	public int updateByPrimaryKey(WPercentage record) {
		return wPercentageMapper.updateByPrimaryKey(record);
	}

	/**
	 * A percentageid of 0 marks a new row; otherwise a creater of "1" marks a delete and any other
	 * value an update. Example: rows with id 0, id 5 with creater "1", and id 8 give an insert, a
	 * delete of 5 and an update of 8.
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public void saveRechargeset(List<WPercentage> percentages,String userno) throws Exception {
		for (WPercentage percentage : percentages) {
			if (percentage.getPercentageid()==0) {
				percentage.setPercentageid(null);
				percentage.setCreated(new Date());
				percentage.setCreater(userno);
				wPercentageMapper.insertSelective(percentage);
			} else {
				if (percentage.getCreater().equals("1")){
					wPercentageMapper.deleteByPrimaryKey(percentage.getPercentageid());
				}else {

					// creater doubles as the delete flag, so it is cleared here rather than sent
					// with the update.
					percentage.setCreater(null);
					percentage.setModifier(userno);
					percentage.setModified(new Date());
					wPercentageMapper.updateByPrimaryKeySelective(percentage);
				}
			}
		}
	}

	@Transactional(rollbackFor = Exception.class)
	@Override
	public void delRechargeset(String id) {
		// For example "4,7" deletes ids 4 and 7; a part that is not an integer throws
		// NumberFormatException and rolls back the deletes already made.
		String[] percentageids = id.split(",");
		for (int i = 0; i < percentageids.length; i++) {
			wPercentageMapper.deleteByPrimaryKey(Integer.valueOf(percentageids[i]));
		}
	}
}
