package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WMicroform;
import com.telmedor.ws.data.entity.WMicroformExample;

import java.util.HashMap;
import java.util.List;

public interface IWMicroFormService {
    /**
     * Count is a long, not an int.
     */
    long countByExample(WMicroformExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(WMicroform record);

    int insertSelective(WMicroform record);

    List<WMicroform> selectByExample(WMicroformExample example);

    WMicroform selectByPrimaryKey(Integer id);

    int updateByPrimaryKeySelective(WMicroform record);

    int updateByPrimaryKey(WMicroform record);

    int setFormAsMain(Integer fid);

    int deleteFrom(Integer fid);

    /**
     * The list overload returns nothing. The single-map overload below returns an Integer and
     * takes isfirst as a String.
     */
    void savemicroform(List<HashMap<String, Object>> insertJson, String userId) throws Exception;

    int setMicroFromOn(Integer fid);

    int setMicroFromOff(Integer fid);

    int setAsFirstPage(Integer fid);

    /**
     * page and pagesize are primitive ints and cannot be null.
     */
    HashMap<String, Object> mocroformList(String userId, int page, int pagesize);

    Integer savemicroform(HashMap<String, Object> wMicroform, String isfirst, String userId) throws Exception;

}
