/*
 * Maps WGuideweekrpt rows through MyBatis with a composite WGuideweekrptKey. It offers full and
 * selective inserts and updates, example-based queries and keyed access.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGuideweekrpt;
import com.telmedor.ws.data.entity.WGuideweekrptExample;
import com.telmedor.ws.data.entity.WGuideweekrptKey;

import java.util.List;

public interface WGuideweekrptMapper {
    int countByExample(WGuideweekrptExample example);

    /**
     * The key object must have every field the statement matches on set. Otherwise the delete may
     * affect no rows.
     */
    int deleteByPrimaryKey(WGuideweekrptKey key);

    int insert(WGuideweekrpt record);

    int insertSelective(WGuideweekrpt record);

    List<WGuideweekrpt> selectByExample(WGuideweekrptExample example);

    WGuideweekrpt selectByPrimaryKey(WGuideweekrptKey key);

    int updateByPrimaryKeySelective(WGuideweekrpt record);

    int updateByPrimaryKey(WGuideweekrpt record);
}
