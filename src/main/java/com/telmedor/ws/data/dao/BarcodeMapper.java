/*
 * MyBatis mapper for barcode rows. It finds a row by goods, color and size ids, bound as goodsid,
 * colorid and sizeid, instead of by a single primary key, and it updates through key fields
 * carried in the record.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Barcode;
import com.telmedor.ws.data.entity.BarcodeExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface BarcodeMapper {
    int countByExample(BarcodeExample example);

    int insert(Barcode record);

    int insertSelective(Barcode record);

    List<Barcode> selectByExample(BarcodeExample example);

    int updateByKey(Barcode record);
    
    int deleteByKey(@Param("goodsid") String goodsId, @Param("colorid") String colorId, @Param("sizeid") String sizeId);
    
}
