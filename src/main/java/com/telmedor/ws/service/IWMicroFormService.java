/*
 * Declares record operations on WMicroform rows keyed by an Integer formid. It also declares
 * per-form state changes, a paged listing and two overloads of savemicroform.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WMicroform;
import com.telmedor.ws.data.entity.WMicroformExample;

import java.util.HashMap;
import java.util.List;

public interface IWMicroFormService {
    /**
     * Returns a long count.
     */
    long countByExample(WMicroformExample example);

    int deleteByPrimaryKey(Integer formid);

    int insert(WMicroform record);

    int insertSelective(WMicroform record);

    List<WMicroform> selectByExample(WMicroformExample example);

    WMicroform selectByPrimaryKey(Integer formid);

    int updateByPrimaryKeySelective(WMicroform record);

    int updateByPrimaryKey(WMicroform record);

    /**
     * setFormAsMain, deleteFrom, the on and off setters and setAsFirstPage each take only the
     * Integer formid and return an int.
     */
    int setFormAsMain(Integer formid);

    int deleteFrom(Integer formid);

    /**
     * The list overload returns nothing. The single-map overload below returns an Integer and
     * takes formurl as a String.
     */
    void savemicroform(List<HashMap<String, Object>> insertJson, String userno) throws Exception;

    /**
     * setMicroFromOn and setMicroFromOff are a matching pair with identical signatures.
     */
    int setMicroFromOn(Integer formid);

    int setMicroFromOff(Integer formid);

    int setAsFirstPage(Integer formid);

    /**
     * Paged listing driven by a conditions String, with primitive page and pagesize; the result is
     * returned in a HashMap.
     */
    HashMap<String, Object> mocroformList(String conditions, int page, int pagesize);

    Integer savemicroform(HashMap<String, Object> wMicroform, String formurl, String userno) throws Exception;

}
