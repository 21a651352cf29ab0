/*
 * Declares return-order operations keyed by a Long returnid. They cover row access and creation
 * from a request with its detail rows and Vip. Further actions are named send, cancel, change,
 * update, reject and receive, beside paged and export queries. Most methods take the return id as
 * a String, while the two key methods and recieve take a Long.
 */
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
     * Returns a long count, unlike the int counts of the other services here.
     */
    long countByExample(WReturnExample example);

    int deleteByPrimaryKey(Long returnid);

    int insert(WReturn record);

    int insertSelective(WReturn record);

    List<WReturn> selectByExample(WReturnExample example);

    WReturn selectByPrimaryKey(Long returnid);

    int updateByPrimaryKeySelective(WReturn record);

    int updateByPrimaryKey(WReturn record);

    /**
     * Takes the HttpServletRequest along with the detail rows, header and Vip, so callers need a
     * request object at hand.
     */
    String createreturn(HttpServletRequest request, List<WReturndtl> returnDtls,WReturn wReturn, Vip vip);

    void sendGoods(String postid,String postno,String returnid);

    String cancelReturn(String returnid, String cancelperson);

    HashMap<String,Object> returnlist(String conditions, int pageIndex, int pageSize);
    
    HashMap<String,Object> SelecteReturned(String returnid);

    HashMap<String, Object> returndtl(String returnid);

    /**
     * status comes before username and returnid here, while updatereturn takes returnid first. All
     * three are Strings, so a swapped call still compiles.
     */
    void changereturn(String status,String username,String returnid);

    List<LinkedHashMap<String,Object>> returnedOut(String conditions);
    
    List<LinkedHashMap<String,Object>> returneddtlOut(String conditions);

    void updatereturn(String returnid,String status,String username);

    void rejectreturn(String returnid,String username);

    /**
     * Takes the id as a Long, next to a WReturn record and a username.
     */
    void recieve(Long returnid,WReturn wReturn, String username);

    List<LinkedHashMap<String,Object>> returnbybaison(String returnid);
    
    /**
     * status is a String here.
     */
    HashMap<String,Object> SelecteGuideReturned(String status,String employeeid);

    /**
     * type and search are strings here, and pageNo is an int.
     */
    List<Object> orders(String guideId,int pageNo,String type,String search);

    void sendAgreeTemplate(String returnid);
}
