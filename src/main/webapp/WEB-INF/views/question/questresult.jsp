<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>问卷结果</title>
<c:choose><c:when test="${empty qtresult}"><p>暂无结果</p></c:when><c:otherwise><c:set var="rows" value="${qtresult}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %></c:otherwise></c:choose>
