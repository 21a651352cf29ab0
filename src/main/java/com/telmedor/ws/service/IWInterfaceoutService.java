package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;

import java.util.List;

public interface IWInterfaceoutService {

    int countByExample(WInterfaceoutExample example);

    int deleteByPrimaryKey(String id);

    int insert(WInterfaceout record);

    int insertSelective(WInterfaceout record);

    List<WInterfaceout> selectByExample(WInterfaceoutExample example);

    WInterfaceout selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(WInterfaceout record);

    int updateByPrimaryKey(WInterfaceout record);


    /**
     * Both flags return primitive boolean, so callers always get true or false, never null.
     */
    boolean useBarcode();

    boolean useInterface();

}
