/*
 * Mapper for WGetcash rows keyed by a Long id. It adds per-vipid lookups that return a single
 * value, plus list and single-row queries returned as ordered column maps.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGetcash;
import com.telmedor.ws.data.entity.WGetcashExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WGetcashMapper {
    int countByExample(WGetcashExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WGetcash record);

    int insertSelective(WGetcash record);

    List<WGetcash> selectByExample(WGetcashExample example);

    WGetcash selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WGetcash record);

    int updateByPrimaryKey(WGetcash record);

	/**
	 * MyBatis returns null when no row matches, so callers must handle a null String;
	 * noRefuseApply behaves the same way.
	 */
	String usableApply(@Param("vipid") String vipid);

	String noRefuseApply(@Param("vipid") String vipid);

	/**
	 * The result is a boxed Double and can be null. The two times are passed as strings and bound
	 * as receiveTime and nowTime.
	 */
	Double exceptionApply(@Param("receiveTime") String receiveTime, @Param("nowTime") String nowTime, @Param("vipid") String vipid);

	List<LinkedHashMap<String, Object>> selectGetCash(HashMap<String, Object> paramMap);

	/**
	 * Returns one row map, or null; MyBatis throws if the id matches more than one row.
	 */
	LinkedHashMap<String, Object> selectGetCashByID(Long id);
}
