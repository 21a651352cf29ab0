/*
 * Declares recharge-setting operations keyed by an Integer rechargesetid, plus a batch save and a
 * delete that takes the id as a String.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WRechargeset;
import com.telmedor.ws.data.entity.WRechargesetExample;

import java.util.HashMap;
import java.util.List;

public interface IWRechargesetService {
    int countByExample(WRechargesetExample example);

    int deleteByPrimaryKey(Integer rechargesetid);

    int insert(WRechargeset record);

    int insertSelective(WRechargeset record);

    List<WRechargeset> selectByExample(WRechargesetExample example);

    WRechargeset selectByPrimaryKey(Integer rechargesetid);

    int updateByPrimaryKeySelective(WRechargeset record);

    int updateByPrimaryKey(WRechargeset record);

    /**
     * Saves a whole list in one call along with userno, and declares a checked Exception.
     */
    void saveRechargeset(List<WRechargeset> rechargesets, String userno) throws Exception;

    /**
     * id is a String here, unlike the Integer key of deleteByPrimaryKey.
     */
    void delRechargeset(String id);

    /**
     * 查询礼品
     * @return
     */
    List<HashMap<String,Object>> getGiftCards();
}
