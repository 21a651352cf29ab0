/*
 * Declares the WApply service: CRUD by a String id, WApplyExample-filtered reads and counts, a
 * paged list, creation of a new WApply that declares Exception, and an id check.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.JsonMessage;
import com.telmedor.ws.data.entity.WApply;
import com.telmedor.ws.data.entity.WApplyExample;

import java.util.HashMap;
import java.util.List;

public interface IWApplyService {
    int countByExample(WApplyExample example);

    int deleteByPrimaryKey(String applyid);

    int insert(WApply record);

    int insertSelective(WApply record);

    List<WApply> selectByExample(WApplyExample example);

    WApply selectByPrimaryKey(String applyid);

    int updateByPrimaryKeySelective(WApply record);

    int updateByPrimaryKey(WApply record);

    HashMap<String,Object> applyList(String conditions, int page_num, int page_size);

    JsonMessage NewApply(WApply apply) throws Exception;

    /**
     * Returns a boxed Boolean, so the type itself allows a null result.
     */
    Boolean checkApplyID(String  applyId);
}
