/*
 * Declares record operations on WInterfaceout rows, which are keyed by a String subsystem, plus
 * two flag queries.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.WInterfaceout;
import com.telmedor.ws.data.entity.WInterfaceoutExample;

import java.util.List;

public interface IWInterfaceoutService {

    int countByExample(WInterfaceoutExample example);

    /**
     * The primary key is the subsystem String itself.
     */
    int deleteByPrimaryKey(String subsystem);

    int insert(WInterfaceout record);

    int insertSelective(WInterfaceout record);

    List<WInterfaceout> selectByExample(WInterfaceoutExample example);

    WInterfaceout selectByPrimaryKey(String subsystem);

    int updateByPrimaryKeySelective(WInterfaceout record);

    int updateByPrimaryKey(WInterfaceout record);


    /**
     * Both flag methods take no arguments and return a primitive boolean, so they never yield
     * null.
     */
    boolean useBarcode();

    boolean useInterface();

}
