/*
 * Declares CRUD and count operations on WUv records keyed by an Integer uvid, with WUvExample
 * criteria for filtered count and select.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WUv;
import com.telmedor.ws.data.entity.WUvExample;

import java.util.List;

public interface IWUVService {
	int countByExample(WUvExample example);

	int deleteByPrimaryKey(Integer uvid);

	int insert(WUv record);

	int insertSelective(WUv record);

	List<WUv> selectByExample(WUvExample example);

	WUv selectByPrimaryKey(Integer uvid);

	int updateByPrimaryKeySelective(WUv record);

	int updateByPrimaryKey(WUv record);
}
