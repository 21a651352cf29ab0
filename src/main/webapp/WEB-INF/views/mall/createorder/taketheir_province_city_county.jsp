<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${typename}"/></title></head>
<body>
<h1><c:out value="${typename}"/></h1>
<ul><c:forEach items="${list}" var="a"><li><c:choose>
  <c:when test="${type == 'province'}"><a href="#" onclick="return go('${ctx}/order/taketheir_province_city_county.html', {type: 'city', province: '${a.Province}', city: ''})"><c:out value="${a.Province}"/></a></c:when>
  <c:when test="${type == 'city'}"><a href="#" onclick="return go('${ctx}/order/taketheir_province_city_county.html', {type: 'county', province: unescape('${param.province}'), city: '${a.City}'})"><c:out value="${a.City}"/></a></c:when>
  <c:otherwise><a href="#" onclick="return go('${ctx}/order/taketheir_department.html', {province: unescape('${param.province}'), city: unescape('${param.city}'), county: '${a.County}', lat: '', lng: ''})"><c:out value="${a.County}"/></a></c:otherwise>
</c:choose></li></c:forEach></ul>
</body></html>
