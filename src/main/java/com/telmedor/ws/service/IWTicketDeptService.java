package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WTicketdept;
import com.telmedor.ws.data.entity.WTicketdeptExample;
import com.telmedor.ws.data.entity.WTicketdeptKey;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Rows are addressed by the composite WTicketdeptKey. Store selection reads the request and
 * returns a String. ticketDept looks up by ticketid.
 */
public interface IWTicketDeptService  {
    int countByExample(WTicketdeptExample example);

    int deleteByPrimaryKey(WTicketdeptKey key);

    int insert(WTicketdept record);

    int insertSelective(WTicketdept record);

    List<WTicketdept> selectByExample(WTicketdeptExample example);

    WTicketdept selectByPrimaryKey(WTicketdeptKey key);

    int updateByPrimaryKeySelective(WTicketdept record);

    int updateByPrimaryKey(WTicketdept record);

    // 获取门店选择列表
    HashMap<String, Object> wTicketshopslist(String ticketid, int page, int pageSize);

    // 选择的门店保存
    String inputShops(HttpServletRequest request) throws Exception;
    
    // 获得已选门店列表
	List<HashMap<String, Object>> ticketDept(String ticketid);
}
