/*
 * Replaces the operations granted to a role: insert deletes through a key holding only the role
 * id, adds one WRight row per operation id and then calls insertBelongOper for the role, all in
 * one transaction. The other methods pass straight through to WRightMapper.
 */
package com.telmedor.ws.service.impl;

import com.telmedor.ws.data.dao.WRightMapper;
import com.telmedor.ws.data.entity.WRight;
import com.telmedor.ws.data.entity.WRightExample;
import com.telmedor.ws.data.entity.WRightKey;
import com.telmedor.ws.service.IWRightService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("rightService")
public class WRightService implements IWRightService {
	@Autowired
	WRightMapper rightMapper;
	@Override
	public int countByExample(WRightExample example) {
		return rightMapper.countByExample(example);
	}

	@Override
	public int deleteByPrimaryKey(WRightKey key) {
		return rightMapper.deleteByPrimaryKey( key);
	}

	@Transactional(rollbackFor = Exception.class)
	@Override
	public void insert(Integer userid,String roleid,String handleids) throws Exception{
		// Only roleid is set on this key; no operation id is given to the delete.
		WRightKey rightKey=new WRightKey();
		rightKey.setRoleid(Integer.valueOf(roleid));
		deleteByPrimaryKey(rightKey);
		// For example "3,9" adds rows for operations 3 and 9 under roleid; a part that is not an
		// integer throws and the transaction rolls back, the delete above included.
		String[] handles = handleids.split(",");
		if (handles.length>0){
			for (int i = 0; i < handles.length; i++) {
				WRight right=new WRight();
				right.setRoleid(Integer.valueOf(roleid));
				right.setOperatingid(Integer.valueOf(handles[i]));
				right.setCreater(userid);
				rightMapper.insert(right);
			}
			// Runs once, after every row is inserted, with the same roleid.
			rightMapper.insertBelongOper(Integer.valueOf(roleid));
		}
	}
	@Override
	public int insertSelective(WRight record) {
		return rightMapper.insertSelective(record);
	}

	@Override
	public List<WRight> selectByExample(WRightExample example) {
		return rightMapper.selectByExample(example);
	}

}
