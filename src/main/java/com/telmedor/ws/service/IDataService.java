package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Vip;
import com.telmedor.ws.util.PagingView;

import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IDataService {

    void UV(HttpServletRequest request, Vip vip, String login, Byte uvType);

    /**
     * Dates, page numbers, flags and sort keys all arrive as Strings, so the implementation must
     * convert and check them.
     */
    HashMap<String, Object> vipsData(String flag, String type, String keyword, String isBreath, String sort,
            String order, String storeId, String start, String end, String pageNo);

    HashMap<String, Object> deptData(String isBreath, String typeId, String order, String sort, String start,
            String end);

    List<HashMap<String, Object>> deptLineData(String pageNo, String typeId, String deptId, String isTop, String start,
            String end);

    HashMap<String, Object> guideData(String typeId, String sort, String costType, String order, String isBreath,
            String start, String end);

    HashMap<String, Object> labelData(String sort, String labelId, String isBreath, String order);

    /**
     * This overload of labelData is keyed by vip and start date and returns rows, not the summary
     * map above.
     */
    List<LinkedHashMap<String, Object>> labelData(String vipId, String startDate);

    HashMap<String, Object> chatlist(String vipId, PagingView paging);

    /**
     * Year and month are ints, and the result is a raw List.
     */
    List getDayListOfMonth(int year, int month);

    HashMap<String, Object> deptDetail(String deptId, String isBreath, String sort, String order, String start,
            String end);

    HashMap<String, Object> deptVipData(String deptId, String type, String pageNo, String isBreath, String sort,
            String order, String start);

    /**
     * This is the only method here that declares ParseException, so date text passed in can fail
     * to parse.
     */
    HashMap<String, Object> labelDetail(String labelId, String sort, String order, PagingView paging)
            throws ParseException;

    HashMap<String, Object> getRfmVipData(String start, String end, String type, String order);

}
