package com.telmedor.ws.service;

import com.telmedor.ws.data.entity.QVisitor;
import com.telmedor.ws.data.entity.QVisitorExample;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Visitor service keyed by String id.
 */
public interface IQvisitorService {
    int countByExample(QVisitorExample example);

    int deleteByPrimaryKey(String visitorid);

    int insert(QVisitor record);

    int insertSelective(QVisitor record);

    List<QVisitor> selectByExample(QVisitorExample example);

    QVisitor selectByPrimaryKey(String visitorid);

    int updateByPrimaryKeySelective(QVisitor record);

    int updateByPrimaryKey(QVisitor record);

    LinkedHashMap<String, Object> VisitorAndRecord(String conditions);

    Map<String, Object> selectVisitor(String conditions, int pageno, int pagesize);

    /**
     * inputInterview needs the live servlet request as well as the Excel file name, and it declares
     * Exception, so callers must catch or rethrow.
     */
    String inputInterview(HttpServletRequest request, String excelFileName) throws Exception;
}
