/*
 * Inserts, updates, deletes and reads WBirthdayticket rows, plus criteria-object count and select.
 * Delete and select by key take a separate WBirthdayticketKey, while inserts and updates take the
 * full WBirthdayticket record.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WBirthdayticket;
import com.telmedor.ws.data.entity.WBirthdayticketExample;
import com.telmedor.ws.data.entity.WBirthdayticketKey;

import java.util.List;

public interface WBirthdayticketMapper {
    int countByExample(WBirthdayticketExample example);

    int deleteByPrimaryKey(WBirthdayticketKey key);

    int insert(WBirthdayticket record);

    int insertSelective(WBirthdayticket record);

    List<WBirthdayticket> selectByExample(WBirthdayticketExample example);

    WBirthdayticket selectByPrimaryKey(WBirthdayticketKey key);

    int updateByPrimaryKeySelective(WBirthdayticket record);

    int updateByPrimaryKey(WBirthdayticket record);
}
