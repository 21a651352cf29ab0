/*
 * Declares the VIP ticket service: persistence of WVipticket records keyed by a Long ticketno,
 * plus queries that return rows as LinkedHashMap or HashMap lists for coupon lookups,
 * usable-ticket checks and ticket reports. Report methods take page and rows ints for paging, and
 * several take WInterfaceout, WTicket and Vip objects to issue or look up tickets for one member.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WTicket;
import com.telmedor.ws.data.entity.WVipticket;
import com.telmedor.ws.data.entity.WVipticketExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface IWVipTicketService {
    int countByExample(WVipticketExample example);

    int deleteByPrimaryKey(Long ticketno);

    int insert(WVipticket record);

    int insertSelective(WVipticket record);

    List<WVipticket> selectByExample(WVipticketExample example);

    WVipticket selectByPrimaryKey(Long ticketno);

    int updateByPrimaryKeySelective(WVipticket record);

    int updateByPrimaryKey(WVipticket record);

    /**
     * Takes both the ticket definition and the member and returns a String result rather than a
     * record.
     */
    String getVipTicket(WTicket ticket, Vip vip);

    List<LinkedHashMap<String,Object>> getUsableTicket(List<String>list, String vipid);

    HashMap<String, Object> getOrderTicket(String orderId);

    /**
     * 查询VIP 卡券
     * @param vipid
     * @param type
     * @return
     */
    List<LinkedHashMap<String,Object>> mycoupons(String vipid, String type);

    /**
     * tickState is a boxed Integer and may be null, unlike the String type of mycoupons.
     */
    List<LinkedHashMap<String, Object>> mydiscTicket(WInterfaceout wInterfaceout, String vipcode, Integer tickState);

    /**
     * 查询VIP 所有卡券
     * @param vipid
     * @return
     */
    Map<String, Object> allvipcoupons(String vipid,int page,int rows);

    List<LinkedHashMap<String, Object>> getbuycoupon(String ticketid, String vipid);

    /**
     * Filters by ticket, department, member and employee strings plus a bdate to edate range,
     * paged by page and rows; useTicketList below has the same shape without the employee filter.
     */
    List<LinkedHashMap<String,Object>> vipTicketList(String ticketid, String departmentid, String vip,
                                                     String emp, String bdate, String edate,int page,int rows  );

    List<LinkedHashMap<String,Object>> useTicketList(String ticketid,String departmentid,String vip,String bdate,
                                                     String edate,int page,int rows);

    /**
     * Takes a ticketGoods list and also returns a list. Whether they are the same list depends on the
     * implementation.
     */
    List<HashMap<String, Object>> usableTickets(List<String> ticketGoodsStr, String vipid, List<HashMap<String, Object>> ticketGoods);

    /**
     * The usable tickets arrive as one JSON String rather than the list form that usableTickets
     * takes.
     */
    List<LinkedHashMap<String,Object>> usableTicketsList(String vipid,String usableTickets_json);

    /**
     * 获取VIP卡券数量
     * @param conditions
     * @return
     */
    HashMap<String, Object> vipticketlist(String conditions, int page, int rows);

    /**
     * Takes the same conditions String as vipticketlist but has no page or rows arguments.
     */
    List<LinkedHashMap<String,Object>> vipticketOutput(String conditions);

    void refreshcoupons(Vip vip);

    String newThreadSendZhxTicket(WInterfaceout wInterfaceout, WTicket wTicket, Vip vip);
}
