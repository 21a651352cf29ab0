package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WStore;
import com.telmedor.ws.data.entity.WStoreExample;
import com.telmedor.ws.data.entity.WStoreKey;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Store stock rows keyed by WStoreKey, plus stock queries per goodsid.
 */
public interface IWStoreService {
    int countByExample(WStoreExample example);

    int deleteByPrimaryKey(WStoreKey key);

    int insert(WStore record);

    int insertSelective(WStore record);

    List<WStore> selectByExample(WStoreExample example);

    WStore selectByPrimaryKey(WStoreKey key);

    int updateByPrimaryKeySelective(WStore record);

    int updateByPrimaryKey(WStore record);

    List<LinkedHashMap<String, Object>> inventory(String goodsid);

    /**
     * The caller supplies the sku list along with goodsid and deparid. The result keeps insertion
     * order.
     */
    List<LinkedHashMap<String, Object>> zhxinventory(String goodsid, String deparid, List<LinkedHashMap<String, Object>> skulist);

    List<LinkedHashMap<String, Object>> selectSkuStore(String goodsid, boolean useBS);

    /**
     * Deletes by three separate String ids instead of a WStoreKey.
     */
    int deleteBarcodeByKey(String goodsid, String colorid, String sizeid);

}
