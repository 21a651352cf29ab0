/*
 * MyBatis data access for WSupplier rows keyed by an Integer. It adds list and report queries that
 * return rows as ordered column maps. One report takes a PagingView and its export twin does not,
 * and both share a filter string.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WSupplierExample;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WSupplierMapper {
	int countByExample(WSupplierExample example);

	int deleteByPrimaryKey(Integer key);

	int insert(WSupplier record);

	int insertSelective(WSupplier record);

	List<WSupplier> selectByExample(WSupplierExample example);

	WSupplier selectByPrimaryKey(Integer key);

	int updateByPrimaryKeySelective(WSupplier record);

	int updateByPrimaryKey(WSupplier record);

	/**
	 * Filters arrive as map entries read by key in the statement.
	 */
	List<LinkedHashMap<String, Object>> supplierlist(HashMap<String, Object> hashMap);

	List<LinkedHashMap<String, Object>> getsupplier();
	
	//查询供应商编号
	List<LinkedHashMap<String, Object>> selectSupNo();

	/**
	 * The filter string goes in as paramSQL and the PagingView as page. Both names must match the
	 * mapped statement.
	 */
	List<LinkedHashMap<String, Object>> account(@Param("paramSQL") String paramSQL,@Param("page") PagingView page);

	/**
	 * Takes the same paramSQL string as account but no PagingView.
	 */
	List<LinkedHashMap<String, Object>> accountOutput(@Param("paramSQL") String paramSQL);
}
