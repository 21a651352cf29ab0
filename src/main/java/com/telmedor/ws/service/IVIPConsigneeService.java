/*
 * Declares the Vipconsignee service: CRUD by an Integer id, VipconsigneeExample-filtered reads and
 * counts, an update named for the VIP id, and an address lookup by VIP id.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vipconsignee;
import com.telmedor.ws.data.entity.VipconsigneeExample;

import java.util.LinkedHashMap;
import java.util.List;

public interface IVIPConsigneeService {
    int countByExample(VipconsigneeExample example);

    int deleteByPrimaryKey(Integer vipconsigneeid);

    int insert(Vipconsignee record);

    int insertSelective(Vipconsignee record);

    List<Vipconsignee> selectByExample(VipconsigneeExample example);

    Vipconsignee selectByPrimaryKey(Integer vipconsigneeid);

    int updateByPrimaryKeySelective(Vipconsignee record);

    int updateByPrimaryKey(Vipconsignee record);

    /**
     * Unlike updateByPrimaryKey, it takes no separate key argument; the record is the only input.
     */
    int updateByVipID(Vipconsignee record);

    List<LinkedHashMap<String, Object>> getAddress(String vipId);
}
