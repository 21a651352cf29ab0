<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>领券记录</title>
<c:set var="rows" value="${record}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<a href="${ctx}/guidecenter/couponmanage.html">返回</a>
