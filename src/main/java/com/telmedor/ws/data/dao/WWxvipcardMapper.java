/*
 * Declares the MyBatis mapper for WWxvipcard rows with the composite primary key WWxvipcardKey,
 * used for select and delete while inserts and updates take the full record.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WWxvipcard;
import com.telmedor.ws.data.entity.WWxvipcardExample;
import com.telmedor.ws.data.entity.WWxvipcardKey;

import java.util.List;

public interface WWxvipcardMapper {
    int countByExample(WWxvipcardExample example);

    int deleteByPrimaryKey(WWxvipcardKey key);

    int insert(WWxvipcard record);

    int insertSelective(WWxvipcard record);

    List<WWxvipcard> selectByExample(WWxvipcardExample example);

    WWxvipcard selectByPrimaryKey(WWxvipcardKey key);

    int updateByPrimaryKeySelective(WWxvipcard record);

    int updateByPrimaryKey(WWxvipcard record);
}
