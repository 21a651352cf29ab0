/*
 * Declares access to WGoodslabelKey objects, which serve as both key and record. It offers no
 * select or update by key, only example queries and a label lookup per goods id.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGoodslabelExample;
import com.telmedor.ws.data.entity.WGoodslabelKey;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface IWGoodsLabelService {
    int countByExample(WGoodslabelExample example);

    int deleteByPrimaryKey(WGoodslabelKey key);

    int insert(WGoodslabelKey record);

    int insertSelective(WGoodslabelKey record);

    List<WGoodslabelKey> selectByExample(WGoodslabelExample example);

    List<LinkedHashMap<String, Object>> getgoodsLabel(@Param("goodsid") String goodsid);
}
