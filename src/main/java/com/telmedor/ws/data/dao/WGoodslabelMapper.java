/*
 * Maps goods-label links through MyBatis. A row is the key type itself, so the interface has no
 * update and no single-row read. A goods id's labels are listed as ordered maps and removed
 * together.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WGoodslabelExample;
import com.telmedor.ws.data.entity.WGoodslabelKey;

import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WGoodslabelMapper {
    int countByExample(WGoodslabelExample example);

    int deleteByPrimaryKey(WGoodslabelKey key);

    /**
     * Inserts take WGoodslabelKey directly, because the link is represented only by its key
     * fields.
     */
    int insert(WGoodslabelKey record);

    int insertSelective(WGoodslabelKey record);

    List<WGoodslabelKey> selectByExample(WGoodslabelExample example);
    //根据goodsid查看所有标签
    List<LinkedHashMap<String,Object>> getgoodsLabel(@Param("goodsid") String goodsid);
    //根据goosid删除所有标记
    int deleteByGoodsid(  String goodsid);

}
