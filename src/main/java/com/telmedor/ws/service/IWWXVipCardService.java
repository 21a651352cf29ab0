/*
 * Declares persistence operations for WWxvipcard records addressed by a composite WWxvipcardKey,
 * so delete and select by key take the key object, while inserts and updates take the full
 * WWxvipcard record.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WWxvipcard;
import com.telmedor.ws.data.entity.WWxvipcardExample;
import com.telmedor.ws.data.entity.WWxvipcardKey;

import java.util.List;

public interface IWWXVipCardService {
    int countByExample(WWxvipcardExample example);

    int deleteByPrimaryKey(WWxvipcardKey key);

    int insert(WWxvipcard record);

    int insertSelective(WWxvipcard record);

    List<WWxvipcard> selectByExample(WWxvipcardExample example);

    WWxvipcard selectByPrimaryKey(WWxvipcardKey key);

    int updateByPrimaryKeySelective(WWxvipcard record);

    int updateByPrimaryKey(WWxvipcard record);
}
