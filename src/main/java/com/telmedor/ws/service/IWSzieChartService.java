/*
 * Declares CRUD and count operations on WSizechart records keyed by an Integer sizechartid, plus
 * delmore, a batch delete that takes its targets in a single String code rather than a list of
 * ids.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WSizechart;
import com.telmedor.ws.data.entity.WSizechartExample;

import java.util.List;

public interface IWSzieChartService {
	int countByExample(WSizechartExample example);

	int deleteByPrimaryKey(Integer sizechartid);

	int insert(WSizechart record);

	int insertSelective(WSizechart record);

	List<WSizechart> selectByExample(WSizechartExample example);

	WSizechart selectByPrimaryKey(Integer sizechartid);

	int updateByPrimaryKeySelective(WSizechart record);

	int updateByPrimaryKey(WSizechart record);

	// 批量删除
	void delmore(String code);
}
