/*
 * Declares the WConfigcorp service: CRUD by an Integer id, WConfigcorpExample-filtered reads and
 * counts, and selectVisitor.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WConfigcorp;
import com.telmedor.ws.data.entity.WConfigcorpExample;

import java.util.List;

public interface IWConfigCorpService {
    int countByExample(WConfigcorpExample example);

    int deleteByPrimaryKey(Integer configcorpid);

    int insert(WConfigcorp record);

    int insertSelective(WConfigcorp record);

    List<WConfigcorp> selectByExample(WConfigcorpExample example);

    WConfigcorp selectByPrimaryKey(Integer configcorpid);

    int updateByPrimaryKeySelective(WConfigcorp record);

    int updateByPrimaryKey(WConfigcorp record);

    /**
     * Takes no arguments and returns a single WConfigcorp rather than a list.
     */
    WConfigcorp selectVisitor();
}
