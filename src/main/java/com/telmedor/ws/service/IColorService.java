/*
 * Declares the color contract: single-record operations keyed by a String colorId or driven by a
 * ColorExample, a bulk insertOrEdit over a list, request-based color and size imports that return
 * a String, and keyword list queries that return maps or rows.
 */
package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.Color;
import com.telmedor.ws.data.entity.ColorExample;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IColorService {
    int countByExample(ColorExample example);

    int deleteByPrimaryKey(String colorId);

    int insert(Color record);

    int insertSelective(Color record);

    List<Color> selectByExample(ColorExample example);

    Color selectByPrimaryKey(String colorId);

    int updateByPrimaryKeySelective(Color record);

    int updateByPrimaryKey(Color record);

    void insertOrEdit(List<Color> colors) throws Exception;

    String inpuColor(HttpServletRequest request, String fileName) throws Exception;

    String inpuSize(HttpServletRequest request, String fileName) throws Exception;

    /**
     * Overloads the paged colorlist below. This form takes only the keyword, with no page number
     * or size.
     */
    HashMap<String, Object> colorlist(String keyword);

    HashMap<String, Object> colorlist(String keyword, int pageNo, int pageSize);

    HashMap<String, Object> sizelist(String keyword, int pageNo, int pageSize);

    List<LinkedHashMap<String, Object>> getcolorlist(String conditions);
}
