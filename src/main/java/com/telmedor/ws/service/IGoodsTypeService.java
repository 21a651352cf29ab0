/*
 * Declares goods type operations keyed by a String typeId or a GoodstypeExample. It adds row lists
 * of types and subtypes, separate deletes for a type and a subtype, and a save that takes both
 * types and subtypes as Strings.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Goodstype;
import com.telmedor.ws.data.entity.GoodstypeExample;

import java.util.LinkedHashMap;
import java.util.List;

public interface IGoodsTypeService {
    int countByExample(GoodstypeExample example);

    int deleteByPrimaryKey(String typeId);

    int insert(Goodstype record);

    int insertSelective(Goodstype record);

    List<Goodstype> selectByExample(GoodstypeExample example);

    Goodstype selectByPrimaryKey(String typeId);

    int updateByPrimaryKeySelective(Goodstype record);

    int updateByPrimaryKey(Goodstype record);

    List<LinkedHashMap<String, Object>> getgoodstype();

    List<LinkedHashMap<String, Object>> getgoodssubtype();

    /**
     * deletegoodstype and deletegoodssubtype each take one String id and return nothing, unlike
     * deleteByPrimaryKey, which returns an int.
     */
    void deletegoodstype(String typeId);

    void deletegoodssubtype(String subTypeId);

    /**
     * Takes both the types and the subtypes as Strings and returns nothing.
     */
    void savegoodstype(String goodstypes, String goodssubtypes);

    List<LinkedHashMap<String, Object>> selectgoodstype();
}
