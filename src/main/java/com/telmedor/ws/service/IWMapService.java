/*
 * Declares record operations on WMap rows keyed by a Short mapid. It also declares a paged
 * listing, a combined save of maps with their WMapcontext entries, and a bulk send to a list of
 * member rows.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WMap;
import com.telmedor.ws.data.entity.WMapExample;
import com.telmedor.ws.data.entity.WMapcontext;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface IWMapService {
    int countByExample(WMapExample example);

    /**
     * The key is a boxed Short, so it can be null.
     */
    int deleteByPrimaryKey(Short mapid);

    int insert(WMap record);

    int insertSelective(WMap record);

    List<WMap> selectByExample(WMapExample example);

    WMap selectByPrimaryKey(Short mapid);

    int updateByPrimaryKeySelective(WMap record);

    int updateByPrimaryKey(WMap record);

    /**
     * page and pagesize are primitive ints and cannot be null; the result comes back as a HashMap.
     */
    HashMap<String, Object> wMapList(String conditions, int page, int pagesize);

    /**
     * Takes the map list and the context list together in one call.
     */
    void updateAndInsert(List<WMap> wMaps, List<WMapcontext> wMapcontexts);

    /**
     * userid is a primitive int and cannot be null, unlike mapid.
     */
    JsonMessage muchsend(Short mapid, List<LinkedHashMap<String, Object>> viplist, String sender, int userid, String username, String cdndec);
}
