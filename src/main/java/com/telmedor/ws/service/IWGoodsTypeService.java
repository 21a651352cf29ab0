/*
 * Declares access to WGoodstype records keyed by an Integer id, plus a batch save and a batch
 * delete.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGoodstype;
import com.telmedor.ws.data.entity.WGoodstypeExample;

import java.util.List;

public interface IWGoodsTypeService {
    int countByExample(WGoodstypeExample example);

    int deleteByPrimaryKey(Integer goodstypeid);

    int insert(WGoodstype record);

    int insertSelective(WGoodstype record);

    List<WGoodstype> selectByExample(WGoodstypeExample example);

    WGoodstype selectByPrimaryKey(Integer goodstypeid);

    int updateByPrimaryKeySelective(WGoodstype record);

    int updateByPrimaryKey(WGoodstype record);

    /**
     * Takes the whole list in one call and declares Exception.
     */
    void insertOrEditWGoodstype(List<WGoodstype> goodstypes) throws Exception;

    /**
     * ids arrive as a String array, although the single-record calls use an Integer key.
     */
    void delWGoodstype(String[] ids) throws Exception;
}
