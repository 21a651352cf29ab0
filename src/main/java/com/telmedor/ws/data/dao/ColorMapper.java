/*
 * MyBatis mapper for colors with string primary keys. Beyond the usual CRUD, it has two list
 * queries, colorlist and sizelist, that take a HashMap of parameters and return each row as an
 * ordered column-to-value map.
 */
package com.telmedor.ws.data.dao;

import com.telmedor.ws.data.entity.Color;
import com.telmedor.ws.data.entity.ColorExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public interface ColorMapper {
    int countByExample(ColorExample example);

    int deleteByPrimaryKey(String id);

    int insert(Color record);

    int insertSelective(Color record);

    List<Color> selectByExample(ColorExample example);

    Color selectByPrimaryKey(String id);

    int updateByPrimaryKeySelective(Color record);

    int updateByPrimaryKey(Color record);
    
	// 颜色分页列表
    List<LinkedHashMap<String, Object>> colorlist(HashMap<String, Object> params);
    // 尺码分页列表
    List<LinkedHashMap<String, Object>> sizelist(HashMap<String, Object> params);
    
}
