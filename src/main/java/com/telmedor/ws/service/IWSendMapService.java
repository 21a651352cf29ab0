/*
 * Declares message-map operations keyed by an Integer sendmapid, plus a paged list, per-vipid
 * message pages, an unread count and a mark-read call.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WSendmap;
import com.telmedor.ws.data.entity.WSendmapExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 消息通知服务
 */
public interface IWSendMapService {
    int countByExample(WSendmapExample example);

    int deleteByPrimaryKey(Integer sendmapid);

    int insert(WSendmap record);

    int insertSelective(WSendmap record);

    List<WSendmap> selectByExample(WSendmapExample example);

    WSendmap selectByPrimaryKey(Integer sendmapid);

    int updateByPrimaryKeySelective(WSendmap record);

    int updateByPrimaryKey(WSendmap record);

    HashMap<String,Object> wSenMapList(String conditions,int pageno,int pageSize);

    /**
     * pageNo is a String here, while wSenMapList takes int paging.
     */
    HashMap<String,Object> selectMessageList(String vipid,String pageNo);

    int getMessageNoRead(String vipid);

    /**
     * Takes a Short map id, so ids above Short.MAX_VALUE (32767)
     * cannot be passed.
     */
    List<LinkedHashMap<String,Object>> viewMessageList(Short mapid);

    /**
     * sendmapid is a String here, unlike the Integer key and the Short mapid of viewMessageList.
     */
    void setreaded(String sendmapid,String vipid );
}
