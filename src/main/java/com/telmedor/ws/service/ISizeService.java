/*
 * Declares the Size service: CRUD by a String id, SizeExample-filtered reads and counts, a batch
 * save of several Size rows, and list and paged views returned as maps.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Size;
import com.telmedor.ws.data.entity.SizeExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface ISizeService {
    int countByExample(SizeExample example);

    int deleteByPrimaryKey(String sizeid);

    int insert(Size record);

    int insertSelective(Size record);

    List<Size> selectByExample(SizeExample example);

    Size selectByPrimaryKey(String sizeid);

    int updateByPrimaryKeySelective(Size record);

    int updateByPrimaryKey(Size record);

    /**
     * Takes the whole list in one call and declares Exception, so callers must catch or rethrow
     * it.
     */
    void insertOrEditSize(List<Size> sizes) throws Exception;

    List<LinkedHashMap<String, Object>> getSizeList(String condition);

    HashMap<String,Object> sizelist(String conditions, int page_num, int page_size);
}
