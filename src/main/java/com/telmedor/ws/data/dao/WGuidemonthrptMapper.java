/*
 * Maps WGuidemonthrpt rows through MyBatis with a composite WGuidemonthrptKey. It offers full and
 * selective inserts and updates, example-based count and select, and keyed read and delete.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGuidemonthrpt;
import com.telmedor.ws.data.entity.WGuidemonthrptExample;
import com.telmedor.ws.data.entity.WGuidemonthrptKey;

import java.util.List;

public interface WGuidemonthrptMapper {
    int countByExample(WGuidemonthrptExample example);

    int deleteByPrimaryKey(WGuidemonthrptKey key);

    int insert(WGuidemonthrpt record);

    int insertSelective(WGuidemonthrpt record);

    List<WGuidemonthrpt> selectByExample(WGuidemonthrptExample example);

    WGuidemonthrpt selectByPrimaryKey(WGuidemonthrptKey key);

    int updateByPrimaryKeySelective(WGuidemonthrpt record);

    int updateByPrimaryKey(WGuidemonthrpt record);
}
