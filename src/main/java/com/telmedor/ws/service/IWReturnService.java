package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WReturn;
import com.telmedor.ws.data.entity.WReturnExample;
import com.telmedor.ws.data.entity.WReturndtl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IWReturnService {
    /**
     * Returns a long count, unlike the int counts of the other services.
     */
    long countByExample(WReturnExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WReturn record);

    int insertSelective(WReturn record);

    List<WReturn> selectByExample(WReturnExample example);

    WReturn selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(WReturn record);

    int updateByPrimaryKey(WReturn record);

    /**
     * Needs the live HttpServletRequest, so it can only run while a request is being handled.
     */
    String createreturn(HttpServletRequest request, List<WReturndtl> returnDtls,WReturn returnRecord, Vip vip);

    void sendGoods(String id,String type,String parm1);

    String cancelReturn(String id, String shopId);

    HashMap<String,Object> returnlist(String promotionsid, int pageIndex, int pageSize);
    
    HashMap<String,Object> SelecteReturned(String shopId);

    HashMap<String, Object> returndtl(String goodsId);

    void changereturn(String id,String type,String parm1);

    List<LinkedHashMap<String,Object>> returnedOut(String promotionsid);
    
    List<LinkedHashMap<String,Object>> returneddtlOut(String returnid);

    void updatereturn(String returncode,String refundremark,String refundcause);

    void rejectreturn(String id,String parm1);

    /**
     * Takes both the Long id and a WReturn record.
     */
    void recieve(Long id,WReturn returnRecord, String parm2);

    List<LinkedHashMap<String,Object>> returnbybaison(String vipid);
    
    /**
     * hs is a String here but an int in orders.
     */
    HashMap<String,Object> SelecteGuideReturned(String guideId,String hs);

    /**
     * Dates are strings here, and hs is an int.
     */
    List<Object> orders(String guideId,int hs,String beginDate,String endDate);

    void sendAgreeTemplate(String id);
}
