/*
 * Maps WGuidecomment rows through MyBatis, keyed by a Long id. It offers full and selective
 * inserts and updates, example queries and single-key read and delete.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGuidecomment;
import com.telmedor.ws.data.entity.WGuidecommentExample;

import java.util.List;

public interface WGuidecommentMapper {
    int countByExample(WGuidecommentExample example);

    /**
     * A boxed Long id. An id with no row returns zero.
     */
    int deleteByPrimaryKey(Long id);

    int insert(WGuidecomment record);

    int insertSelective(WGuidecomment record);

    List<WGuidecomment> selectByExample(WGuidecommentExample example);

    WGuidecomment selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WGuidecomment record);

    int updateByPrimaryKey(WGuidecomment record);
}
