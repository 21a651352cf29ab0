/*
 * Declares the count, insert, select, update and delete calls for WGuidecomment records, keyed by
 * a Long commentid and filtered through WGuidecommentExample, and adds no other operation.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGuidecomment;
import com.telmedor.ws.data.entity.WGuidecommentExample;

import java.util.List;

public interface IWGuideCommentService {
    int countByExample(WGuidecommentExample example);

    int deleteByPrimaryKey(Long commentid);

    int insert(WGuidecomment record);

    int insertSelective(WGuidecomment record);

    List<WGuidecomment> selectByExample(WGuidecommentExample example);

    WGuidecomment selectByPrimaryKey(Long commentid);

    int updateByPrimaryKeySelective(WGuidecomment record);

    int updateByPrimaryKey(WGuidecomment record);
}
