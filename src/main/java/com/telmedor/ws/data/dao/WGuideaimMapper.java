/*
 * Maps WGuideaim rows through MyBatis with a composite WGuideaimKey. It offers standard inserts,
 * updates, example queries and keyed read and delete.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGuideaim;
import com.telmedor.ws.data.entity.WGuideaimExample;
import com.telmedor.ws.data.entity.WGuideaimKey;

import java.util.List;

public interface WGuideaimMapper {
    int countByExample(WGuideaimExample example);

    /**
     * The key object must carry every key field the statement uses. A non-matching key returns
     * zero.
     */
    int deleteByPrimaryKey(WGuideaimKey key);

    int insert(WGuideaim record);

    int insertSelective(WGuideaim record);

    List<WGuideaim> selectByExample(WGuideaimExample example);

    WGuideaim selectByPrimaryKey(WGuideaimKey key);

    int updateByPrimaryKeySelective(WGuideaim record);

    int updateByPrimaryKey(WGuideaim record);
}
