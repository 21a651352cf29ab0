/*
 * Mapper for WGiftcard rows keyed by an Integer id. It supports delete and update by example, and
 * adds list and export queries plus two counts driven by a caller-built condition string.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGiftcard;
import com.telmedor.ws.data.entity.WGiftcardExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WGiftcardMapper {
    int countByExample(WGiftcardExample example);

    int deleteByExample(WGiftcardExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WGiftcard record);

    int insertSelective(WGiftcard record);

    List<WGiftcard> selectByExample(WGiftcardExample example);

    WGiftcard selectByPrimaryKey(Integer id);

    /**
     * With two arguments, MyBatis needs the names record and example so the statement can reach
     * each one; updateByExample uses the same names.
     */
    int updateByExampleSelective(@Param("record") WGiftcard record, @Param("example") WGiftcardExample example);

    int updateByExample(@Param("record") WGiftcard record, @Param("example") WGiftcardExample example);

    int updateByPrimaryKeySelective(WGiftcard record);

    int updateByPrimaryKey(WGiftcard record);

	List<LinkedHashMap<String, Object>> giftcardlist(
			HashMap<String, Object> paramMap);

	List<LinkedHashMap<String, Object>> giftcardviplist(
			HashMap<String, Object> paramMap);

	List<LinkedHashMap<String, Object>> outputgiftcard(
			HashMap<String, Object> paramMap);

	/**
	 * The HashMap keys serve as the statement's parameter names; the row maps keep column order.
	 */
	List<LinkedHashMap<String, Object>> guidgainlist(
			HashMap<String, Object> param);

	/**
	 * The primitive int return means MyBatis throws if the statement yields null. The string is
	 * bound as conditions, as it is in guidgainCount.
	 */
	int guidgainchk(@Param("conditions") String conditions);

	int guidgainCount(@Param("conditions") String conditions);
}
