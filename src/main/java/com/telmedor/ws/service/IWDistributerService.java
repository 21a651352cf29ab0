package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WDistributer;
import com.telmedor.ws.data.entity.WDistributerExample;

import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Service for distributer records keyed by String id. Beside the plain record methods it offers
 * request-bound operations.
 */
public interface IWDistributerService {
    int countByExample(WDistributerExample example);

    int deleteByPrimaryKey(String vip);

    int insert(WDistributer record);

    int insertSelective(WDistributer record);

    List<WDistributer> selectByExample(WDistributerExample example);

    WDistributer selectByPrimaryKey(String vip);

    int updateByPrimaryKeySelective(WDistributer record);

    int updateByPrimaryKey(WDistributer record);

    /**
     * Takes the servlet request and response, so it can only be called while a web request is
     * being handled.
     */
    int insertWDistributer(HttpServletRequest request, HttpServletResponse response, String status, String mobile);

    /**
     * status is a plain int code, and the implementation decides which values it accepts.
     */
    int applydistribution(HttpServletRequest request, int status, String recommenderid, String shopname);

    HashMap<String, Object> selectMyTeam(String vipid, String type, String pageNo);

    /**
     * 下线列表
     */
    HashMap<String, Object> selectCorpTeam(String conditions, int pageNo, int pageSize);

    /**
     * All the SalesRanking variants page by pageNo and pageSize. 3 and 4 add a begin date, 5 and 6 take
     * an amtflag flag and a vipid instead of queryStr, and 6 adds a time.
     */
    Map<String, Object> wdistributerSalesRanking(String queryStr, int pageNo, int pageSize);

    Map<String, Object> wdistributerSalesRanking3(String queryStr, int pageNo, int pageSize, String begindate);

    Map<String, Object> wdistributerSalesRanking2(String queryStr, int pageNo, int pageSize);

    Map<String, Object> wdistributerSalesRanking4(String queryStr, int pageNo, int pageSize, String begindate);

    Map<String, Object> wdistributerSalesRanking5(Boolean amtflag, int pageNo, int pageSize, String vipid);

    Map<String, Object> wdistributerSalesRanking6(Boolean amtflag, int pageNo, int pageSize, String vipid, String time);

    String handle(String vipid, String handletype) throws Exception;

    String adddistribute(String vipcode, String deptid);

    List<LinkedHashMap<String, Object>> outputDistribute(String conditions);

    String deldistribute(String vipid);

    /**
     * Takes no arguments and may throw ParseException while parsing text.
     */
    void autoRiseDistribute() throws ParseException;
}
