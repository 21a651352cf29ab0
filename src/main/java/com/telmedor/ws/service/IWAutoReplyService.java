/*
 * Declares the WAutoreply service: CRUD by an Integer id, WAutoreplyExample-filtered reads and
 * counts, and a keyword list returned as map rows.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WAutoreply;
import com.telmedor.ws.data.entity.WAutoreplyExample;

import java.util.LinkedHashMap;
import java.util.List;

public interface IWAutoReplyService {
    int countByExample(WAutoreplyExample example);

    int deleteByPrimaryKey(Integer autoreplyid);

    int insert(WAutoreply record);

    int insertSelective(WAutoreply record);

    List<WAutoreply> selectByExample(WAutoreplyExample example);

    WAutoreply selectByPrimaryKey(Integer autoreplyid);

    int updateByPrimaryKeySelective(WAutoreply record);

    int updateByPrimaryKey(WAutoreply record);

    /**
     * Takes no arguments; the rows come back as LinkedHashMaps, whose keys keep their insertion
     * order.
     */
    List<LinkedHashMap<String, Object>> kewordslist();
}
