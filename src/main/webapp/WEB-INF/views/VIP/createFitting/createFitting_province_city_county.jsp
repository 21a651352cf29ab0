<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${typename}"/></title></head>
<body>
<h1><c:out value="${typename}"/></h1>
<ul><c:forEach items="${list}" var="a"><li><c:choose>
  <c:when test="${belong == 'store' && type == 'province'}"><a href="#" onclick="return go('${ctx}/fcart/createFitting_province_city_county.html', {belong: 'store', type: 'city', province: '${a.Province}', city: ''})"><c:out value="${a.Province}"/></a></c:when>
  <c:when test="${belong == 'store' && type == 'city'}"><a href="#" onclick="return go('${ctx}/fcart/createFitting_province_city_county.html', {belong: 'store', type: 'county', province: unescape('${param.province}'), city: '${a.City}'})"><c:out value="${a.City}"/></a></c:when>
  <c:when test="${belong == 'store'}"><a href="#" onclick="return go('${ctx}/fcart/createFitting_department.html', {province: unescape('${param.province}'), city: unescape('${param.city}'), county: '${a.County}', lat: '', lng: ''})"><c:out value="${a.County}"/></a></c:when>
  <c:when test="${type == 'province'}"><a href="${ctx}/fcart/createFitting_province_city_county.html?belong=${belong}&type=city&parentid=${a.id}"><c:out value="${a.name}"/></a></c:when>
  <c:when test="${type == 'city'}"><a href="${ctx}/fcart/createFitting_province_city_county.html?belong=${belong}&type=county&parentid=${a.id}"><c:out value="${a.name}"/></a></c:when>
  <c:otherwise><c:out value="${a.name}"/></c:otherwise>
</c:choose></li></c:forEach></ul>
</body></html>
