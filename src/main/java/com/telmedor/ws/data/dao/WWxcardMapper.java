/*
 * Declares the MyBatis mapper for WWxcard rows, keyed by an Integer id, covering example-based
 * counting and listing and key-based CRUD.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WWxcard;
import com.telmedor.ws.data.entity.WWxcardExample;

import java.util.List;

public interface WWxcardMapper {
    int countByExample(WWxcardExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WWxcard record);

    int insertSelective(WWxcard record);

    List<WWxcard> selectByExample(WWxcardExample example);

    WWxcard selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WWxcard record);

    int updateByPrimaryKey(WWxcard record);
}
