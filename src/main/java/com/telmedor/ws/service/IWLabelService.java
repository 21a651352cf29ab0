package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WLabel;
import com.telmedor.ws.data.entity.WLabelExample;

import java.util.LinkedHashMap;
import java.util.List;

public interface IWLabelService {

    int countByExample(WLabelExample example);

    int deleteByPrimaryKey(Integer labelid);

    int insert(WLabel record);

    int insertSelective(WLabel record);

    List<WLabel> selectByExample(WLabelExample example);

    WLabel selectByPrimaryKey(Integer labelid);

    int updateByPrimaryKeySelective(WLabel record);

    int updateByPrimaryKey(WLabel record);

    /**
     * labeltype is a boxed Byte, so null can be passed. Non-null values range from -128 to 127.
     */
    List<LinkedHashMap<String, Object>> selectlabel(Byte labeltype);

    /**
     * Takes a List of ids, while adjustShowset takes a single String.
     */
    List<LinkedHashMap<String, Object>> noSelectLabel(List<String> listNewsId);

    List<LinkedHashMap<String, Object>> getAllLabel();

    int getlabeltypecountbygrouplabelid(String grouplableId);

    void updateVIPLabelTask();

    /**
     * Throws checked Exception; callers must handle it.
     */
    void adjustShowset(String showses)throws Exception;


    List<LinkedHashMap<String, Object>> selectlabelByQtid(Integer qtid);

}
