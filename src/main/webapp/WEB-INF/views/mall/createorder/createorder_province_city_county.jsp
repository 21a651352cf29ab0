<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${typename}"/></title></head>
<body>
<h1><c:out value="${typename}"/></h1>
<ul><c:forEach items="${list}" var="a"><li>
  <c:choose><c:when test="${type == 'province'}"><a href="${ctx}/mallgoods/${a.id}/city/createorder_province_city_county.html"><c:out value="${a.name}"/></a></c:when>
  <c:when test="${type == 'city'}"><a href="${ctx}/mallgoods/${a.id}/county/createorder_province_city_county.html"><c:out value="${a.name}"/></a></c:when>
  <c:otherwise><c:out value="${a.name}"/></c:otherwise></c:choose></li></c:forEach></ul>
</body></html>
