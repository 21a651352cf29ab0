/*
 * Declares the WAutorunset service: CRUD by an Integer id, WAutorunsetExample-filtered reads and
 * counts, and a paged list that takes no filter.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WAutorunset;
import com.telmedor.ws.data.entity.WAutorunsetExample;
import com.telmedor.ws.data.entity.WUser;

import java.util.HashMap;
import java.util.List;

public interface IWAutorunsetService {
    int countByExample(WAutorunsetExample example);

    int deleteByPrimaryKey(Integer autorunid);

    int insert(WAutorunset record);

    int insertSelective(WAutorunset record);

    List<WAutorunset> selectByExample(WAutorunsetExample example);

    WAutorunset selectByPrimaryKey(Integer autorunid);

    int updateByPrimaryKeySelective(WAutorunset record);

    HashMap<String,Object> autorunsetList(int page_num, int page_size);

    /**
     * The full update also takes the acting WUser, while updateByPrimaryKeySelective does not.
     */
    int updateByPrimaryKey(WAutorunset record, WUser user);
}
