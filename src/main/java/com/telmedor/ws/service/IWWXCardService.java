/*
 * Declares persistence operations for WWxcard records keyed by an Integer wxcardid: example-based
 * count and select, delete and select by key, and full or selective insert and update.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WWxcard;
import com.telmedor.ws.data.entity.WWxcardExample;

import java.util.List;

public interface IWWXCardService {
    int countByExample(WWxcardExample example);

    int deleteByPrimaryKey(Integer wxcardid);

    int insert(WWxcard record);

    int insertSelective(WWxcard record);

    List<WWxcard> selectByExample(WWxcardExample example);

    WWxcard selectByPrimaryKey(Integer wxcardid);

    int updateByPrimaryKeySelective(WWxcard record);

    int updateByPrimaryKey(WWxcard record);
}
