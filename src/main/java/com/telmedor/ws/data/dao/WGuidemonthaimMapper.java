/*
 * Maps WGuidemonthaim rows through MyBatis with a composite WGuidemonthaimKey. It offers full and
 * selective inserts and updates, example-based count and select, and keyed read and delete.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGuidemonthaim;
import com.telmedor.ws.data.entity.WGuidemonthaimExample;
import com.telmedor.ws.data.entity.WGuidemonthaimKey;

import java.util.List;

public interface WGuidemonthaimMapper {
    int countByExample(WGuidemonthaimExample example);

    int deleteByPrimaryKey(WGuidemonthaimKey key);

    int insert(WGuidemonthaim record);

    int insertSelective(WGuidemonthaim record);

    List<WGuidemonthaim> selectByExample(WGuidemonthaimExample example);

    WGuidemonthaim selectByPrimaryKey(WGuidemonthaimKey key);

    int updateByPrimaryKeySelective(WGuidemonthaim record);

    int updateByPrimaryKey(WGuidemonthaim record);


}
