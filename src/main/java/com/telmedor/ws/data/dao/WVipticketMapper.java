/*
 * Declares the MyBatis mapper for WVipticket rows, keyed by a Long id. It is the only mapper here
 * that also deletes and updates by example. Custom ticket and coupon queries take named
 * parameters, maps or caller-built strings and return rows as column-keyed maps, and two update
 * queries return Integer counts.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;
import com.telmedor.ws.util.PagingView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WVipticketMapper {
    int countByExample(WVipticketExample example);

    int deleteByExample(WVipticketExample example);

    int deleteByPrimaryKey(Long id);

    int insert(WVipticket record);

    int insertSelective(WVipticket record);

    List<WVipticket> selectByExample(WVipticketExample example);

    WVipticket selectByPrimaryKey(Long id);

    /**
     * Named record and example so the statement can address each argument's properties separately,
     * for instance record.field beside the example's criteria.
     */
    int updateByExampleSelective(@Param("record") WVipticket record, @Param("example") WVipticketExample example);

    int updateByExample(@Param("record") WVipticket record, @Param("example") WVipticketExample example);

    int updateByPrimaryKeySelective(WVipticket record);

    int updateByPrimaryKey(WVipticket record);

    /**
     * The list is bound under the name list, so the statement can iterate it alongside vipid.
     */
    List<LinkedHashMap<String,Object>> getUsableTicket(@Param("vipid") String vipid, @Param("list") List<String> mylist);

    HashMap<String,Object> getOrderTicket(@Param("orderid") String orderid);

    List<LinkedHashMap<String,Object>> mycoupons(@Param("paramSQL") String paramSQL);

    List<LinkedHashMap<String,Object>> getbuycoupon(@Param("ticketid") String ticketid, @Param("vipid") String vipid);

    List<LinkedHashMap<String,Object>> vipTicketList(HashMap<String,Object> ticketParamMap);

    List<LinkedHashMap<String,Object>> useTicketList(HashMap<String,Object> ticketParamMap);

    /**
     * Both arguments need names because MyBatis would otherwise label them param1 and param2; the
     * statement reads them as pv and textSQL.
     */
    List<LinkedHashMap<String,Object>> allvipcoupons(@Param("pv") PagingView pagingView, @Param("textSQL")String textSQL);

    List<LinkedHashMap<String,Object>> vipticketlist(HashMap<String,Object> paramMap);

    /**
     * Declares a boxed Integer return, unlike the generated updates' int.
     */
    Integer updateTicketSendAndUsed(@Param("ticketid") Long ticketid);

    Integer updateTicketSendAndUseds(@Param("pages") Integer pages, @Param("sizes") Integer sizes);


}
