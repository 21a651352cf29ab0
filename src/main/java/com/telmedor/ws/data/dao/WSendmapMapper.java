/*
 * Gives MyBatis access to WSendmap rows keyed by an Integer id, and to message queries per vipid,
 * one of them paged through a PagingView.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WSendmap;
import com.telmedor.ws.data.entity.WSendmapExample;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WSendmapMapper {
    int countByExample(WSendmapExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WSendmap record);

    int insertSelective(WSendmap record);

    List<WSendmap> selectByExample(WSendmapExample example);

    WSendmap selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WSendmap record);

    int updateByPrimaryKey(WSendmap record);

    List<LinkedHashMap<String,Object>> wSenMapList(HashMap<String, Object> destId);

    List<LinkedHashMap<String,Object>> selectMessageList(@Param("vipid") String vipid, @Param("page") PagingView page);

    /**
     * The int return cannot hold null, so the statement must yield a row; a null result makes
     * MyBatis throw rather than return 0.
     */
    int getMessageNoRead(@Param("vipid") String vipid);

    List<LinkedHashMap<String,Object>> viewMessageList(Short sendId);

}
