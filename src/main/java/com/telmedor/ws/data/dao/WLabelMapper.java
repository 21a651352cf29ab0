/*
 * Gives MyBatis-bound access to WLabel rows keyed by an Integer labelid. Its extra label queries
 * return each row as a LinkedHashMap, which keeps column keys in the order they were put in.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.WLabel;
import com.telmedor.ws.data.entity.WLabelExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface WLabelMapper {
    int countByExample(WLabelExample example);

    int deleteByPrimaryKey(Integer labelid);

    int insert(WLabel record);

    int insertSelective(WLabel record);

    List<WLabel> selectByExample(WLabelExample example);

    WLabel selectByPrimaryKey(Integer labelid);

    int updateByPrimaryKeySelective(WLabel record);

    int updateByPrimaryKey(WLabel record);

    List<LinkedHashMap<String, Object>> selectlabel(Byte islabel);
    
    /**
     * MyBatis exposes a lone List argument to the statement under the name list.
     */
    List<LinkedHashMap<String, Object>> noSelectLabel(List<String> selectlabel);

    List<LinkedHashMap<String, Object>> getAllLabel();

    /**
     * Returns a single number, so the statement must yield exactly one numeric value.
     */
    int getlabeltypecountbygrouplabelid(String grouplabelid);

    List<LinkedHashMap<String, Object>> dropdownlabel();

    /**
     * 根据亲子分类ID得到标签
     * @param qtid
     * @return
     */
    List<LinkedHashMap<String,Object>> selectlabelByQtid(Integer qtid);

    /**
     * The statement reads its filters from the map entries by key.
     */
    List<LinkedHashMap<String,Object>> selectgoodslabel(HashMap<String, Object> param);

    List<LinkedHashMap<String,Object>> selectgoodslabeldetail(HashMap<String, Object> param);
}
