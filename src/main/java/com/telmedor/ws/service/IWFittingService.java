/*
 * Declares operations on WFitting records keyed by a Long id, alongside query methods that take
 * fitting ids and page numbers as Strings. Callers that mix the two kinds of call move between the
 * Long key and the String forms themselves, since the interface offers no conversion.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WFitting;
import com.telmedor.ws.data.entity.WFittingExample;

import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface IWFittingService {
    int countByExample(WFittingExample example);

    int deleteByPrimaryKey(Long fitting);

    int insert(WFitting record);

    int insertSelective(WFitting record);

    List<WFitting> selectByExample(WFittingExample example);

    WFitting selectByPrimaryKey(Long fitting);

    int updateByPrimaryKeySelective(WFitting record);

    int updateByPrimaryKey(WFitting record);

    /**
     * isguide is a boxed Boolean, so callers can pass null.
     */
    HashMap<String, Object> selectFittingList(String vipid, String status, String visit, Boolean isguide, String pageNo);

    /**
     * fittings is a single String, so whatever set of fittings it carries is packed into one value
     * in a format the implementation parses.
     */
    List<LinkedHashMap<String, Object>> selectFittingDtlList(String fittings);

    List<LinkedHashMap<String, Object>> getFittingDtl(String fitting);

    String guideFitting(String fitting, String handletype);

    List<LinkedHashMap<String, Object>> getFittingGain(String employeeid);

    HashMap<String, Object> fittingdtllist(String fittingId);

    HashMap<String, Object> selectFitting(String fitting);

    /**
     * The only fitting query that declares ParseException, so callers must catch or rethrow it; it
     * pages by int arguments, unlike selectFittingList, whose page number is text.
     */
    HashMap<String, Object> fittinglist(String conditions, int pageNo, int pageSize) throws ParseException;

    HashMap<String, Object> fittinggoodsdtl(String fitting);
}
