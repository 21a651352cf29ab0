/*
 * Declares CRUD and count operations on WVipcenter records keyed by an Integer menuid. It adds
 * vipcentershow, which returns plain Strings, and saveMenus, which saves a whole menu list and
 * declares Exception.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WVipcenter;
import com.telmedor.ws.data.entity.WVipcenterExample;

import java.util.List;

public interface IWVipCenterService {
	int countByExample(WVipcenterExample example);

	int deleteByPrimaryKey(Integer menuid);

	int insert(WVipcenter record);

	int insertSelective(WVipcenter record);

	List<WVipcenter> selectByExample(WVipcenterExample example);

	WVipcenter selectByPrimaryKey(Integer menuid);

	int updateByPrimaryKeySelective(WVipcenter record);

	int updateByPrimaryKey(WVipcenter record);

	// 获取会员设置有效菜单
	List<String> vipcentershow();

	// 保存会员中心定义菜单
	void saveMenus(List<WVipcenter> menus) throws Exception;
}
