package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WSupplier;
import com.telmedor.ws.data.entity.WSupplierExample;
import com.telmedor.ws.data.entity.WUser;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Supplier records keyed by an Integer id, with paged lists and account queries by conditions.
 */
public interface IWSupplierService {
	int countByExample(WSupplierExample example);

	int deleteByPrimaryKey(Integer supplierid);

	int insert(WSupplier record);

	int insertSelective(WSupplier record);

	List<WSupplier> selectByExample(WSupplierExample example);

	WSupplier selectByPrimaryKey(Integer supplierid);

	int updateByPrimaryKeySelective(WSupplier record);

	int updateByPrimaryKey(WSupplier record);

	HashMap<String, Object> supplierlist(String conditions, int page, int pageSize);

	/**
	 * Sixteen positional parameters, fifteen of them Strings including ids, names and stopflag. A
	 * swapped pair compiles silently, so keep call sites in exactly this order.
	 */
	JsonMessage savesupplier(WUser user, String supplierid, String supplierno, String oldsupplierno, String suppliername, String shortname, String province, String city, String county, String address,
			String manager, String mobile, String departmentid, String settletype, String discount, String stopflag);

	List<LinkedHashMap<String, Object>> getsupplier();

	List<LinkedHashMap<String, Object>> selectSupNo();

	// 供应商账款记录
	HashMap<String, Object> account(String conditions, PagingView page);

	/**
	 * Unlike account, this takes no PagingView. The same holds for accountdetailOutput against
	 * accountdetail.
	 */
	List<LinkedHashMap<String, Object>> accountOutput(String conditions);

	// 供应商单据记录
	HashMap<String, Object> accountdetail(String conditions, PagingView page);

	List<LinkedHashMap<String, Object>> accountdetailOutput(String conditions);
}
