/*
 * Looks up customer membership rows and point totals by building raw SQL strings and running them
 * through VipMapper.getRegentData, with each value quote-escaped first.
 */
package com.telmedor.ws.api.impl;

import com.telmedor.ws.api.IRegentApiService;
import com.telmedor.ws.data.dao.VipMapper;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("RegentApiService")
public class RegentApiService implements IRegentApiService{
	
	@Autowired
	VipMapper vipMapper;
	
	@Override
	public List<LinkedHashMap<String, Object>> getCustomerVIP_by_mobile(String mobile){
		// Memberships whose Status contains 挂失 (reported lost) are excluded, and the newest
		// Input_Date comes first.
		String sql = "select * from CustomerVIP where MobileTel='"+escapeSql(mobile)+"' and Status not like '%挂失%' order by Input_Date desc ";
		return vipMapper.getRegentData(sql);
	}
	@Override
	public List<LinkedHashMap<String, Object>> getCustomerVIP_by_code(String code){
		String sql = "select * from CustomerVIP where VIP='"+escapeSql(code)+"' and Status not like '%挂失%' order by Input_Date desc ";
		return vipMapper.getRegentData(sql);
	}
	@Override
	public List<LinkedHashMap<String, Object>> getCustomerVIPPoint_by_code(String code){
		// The point total comes from the database function dbo.fx_GetVipPoint, returned in one
		// column named Point.
		String sql = "select dbo.fx_GetVipPoint('"+escapeSql(code)+"') as Point ";
		return vipMapper.getRegentData(sql);
	}

	// 转义单引号，防止参数拼接进 SQL 字符串时被注入
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}
}
