/*
 * Declares the Vipfavorites service: CRUD by an Integer id, VipfavoritesExample-filtered reads and
 * counts, and a paged lookup by VIP id.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vipfavorites;
import com.telmedor.ws.data.entity.VipfavoritesExample;

import java.util.HashMap;
import java.util.List;

public interface IVIPFavoritesService {
    int countByExample(VipfavoritesExample example);

    int deleteByPrimaryKey(Integer vipfavoritesid);

    int insert(Vipfavorites record);

    int insertSelective(Vipfavorites record);

    List<Vipfavorites> selectByExample(VipfavoritesExample example);

    Vipfavorites selectByPrimaryKey(Integer vipfavoritesid);

    int updateByPrimaryKeySelective(Vipfavorites record);

    int updateByPrimaryKey(Vipfavorites record);

    /**
     * The paging arguments are boxed Integers here, so a caller can pass null where the other
     * services' int paging cannot.
     */
    HashMap<String, Object> selectByVip(String vipId, Integer pageNum, Integer pageSize);
}
