/*
 * Inserts, updates, deletes and reads Vipconsignee rows keyed by Integer id, plus criteria-object
 * count and select, an extra record-based update and an address lookup.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.VipconsigneeExample;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface VipconsigneeMapper {
    int countByExample(VipconsigneeExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(Vipconsignee record);

    int insertSelective(Vipconsignee record);

    List<Vipconsignee> selectByExample(VipconsigneeExample example);

    Vipconsignee selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(Vipconsignee record);

    int updateByPrimaryKey(Vipconsignee record);

    /**
     * Takes a whole Vipconsignee record but is separate from the primary-key updates above; the
     * int is the affected-row count.
     */
    int updateByVipID(Vipconsignee record);

    List<LinkedHashMap<String,Object>> getAddress(@Param("vipid") String vipid);
}
