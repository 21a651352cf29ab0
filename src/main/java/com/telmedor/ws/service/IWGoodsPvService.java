package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WGoodspv;
import com.telmedor.ws.data.entity.WGoodspvExample;

import java.util.List;

public interface IWGoodsPvService {
    int countByExample(WGoodspvExample example);

    int deleteByPrimaryKey(Long goodspvid);

    int insert(WGoodspv record);

    int insertSelective(WGoodspv record);

    List<WGoodspv> selectByExample(WGoodspvExample example);

    WGoodspv selectByPrimaryKey(Long goodspvid);

    int updateByPrimaryKeySelective(WGoodspv record);

    int updateByPrimaryKey(WGoodspv record);

    /**
     * Takes the goods id, vip id and form id as text and returns nothing, so callers learn nothing of
     * the outcome.
     */
    void Record(String GoodsID, String VIPID, String FormID);

}
