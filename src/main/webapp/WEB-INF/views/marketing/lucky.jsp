<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title><c:out value="${wPromotions.promotions}"/></title>
<p><c:out value="${wPromotions.promotions}"/> <fmt:formatDate value="${wPromotions.begintime}" pattern="yyyy-MM-dd"/> ~ <fmt:formatDate value="${wPromotions.endtime}" pattern="yyyy-MM-dd"/></p>
<c:set var="rows" value="${rotarydetails}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
