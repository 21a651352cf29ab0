/*
 * Declares reporting queries over members, stores, guides, labels, chats and RFM data. Nearly all
 * of them take their filters (channels, address, department, date bounds) as Strings and return
 * keyed maps or row lists. UV is the one method that returns nothing; it takes the request, a Vip,
 * an id and a Byte type. chatlist and labelDetail page through a PagingView, while guideData takes
 * pageNo and pageSize as Strings.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.util.PagingView;

import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IDataService {

    void UV(HttpServletRequest request, Vip vip, String id, Byte type);

    /**
     * Dates and flags all arrive as Strings, so the implementation must
     * convert and check them.
     */
    HashMap<String, Object> vipsData(String last, String next, String sex, String age, String active,
            String province, String register, String channels, String address, String department);

    /**
     * d1 and d2 arrive as Strings, like every other filter in this group, so converting them is
     * left to the implementation.
     */
    HashMap<String, Object> deptData(String channels, String address, String department, String d1, String d2,
            String viptype);

    List<HashMap<String, Object>> deptLineData(String channels, String address, String deptId, String d1, String d2,
            String type);

    HashMap<String, Object> guideData(String d1, String d2, String department, String guide, String pageNo,
            String pageSize, String sort);

    HashMap<String, Object> labelData(String channels, String address, String department, String type);

    /**
     * This overload of labelData takes a sort order and conditions and returns rows, not the summary
     * map above.
     */
    List<LinkedHashMap<String, Object>> labelData(String orderby, String conditions);

    HashMap<String, Object> chatlist(String conditions, PagingView page);

    /**
     * Unlike the methods around it, this takes int year and month and returns a raw List.
     */
    List getDayListOfMonth(int year, int month);

    HashMap<String, Object> deptDetail(String channels, String address, String department, String year, String month,
            String sort);

    HashMap<String, Object> deptVipData(String channels, String address, String department, String year, String month,
            String viptype, String sort);

    /**
     * The only method here that declares ParseException. begindate and enddate arrive as Strings,
     * and paging comes through PagingView.
     */
    HashMap<String, Object> labelDetail(String begindate, String enddate, String labelid, PagingView page)
            throws ParseException;

    /**
     * day is a single String, unlike the paired bounds, or the year and month, of the other
     * reports.
     */
    HashMap<String, Object> getRfmVipData(String channels, String address, String department, String day);

}
