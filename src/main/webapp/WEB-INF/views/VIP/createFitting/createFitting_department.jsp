<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>选择门店</title></head>
<body>
<h1>选择试衣门店</h1>
<ul><c:forEach items="${list}" var="m"><li>${m.department.departmentid} <c:out value="${m.department.department}"/> <c:out value="${m.department.addr}"/>
  <c:if test="${m.distance != 'none' && m.distance != '999999999'}">${m.distance}米</c:if>
  <a href="${ctx}/fcart/createFitting_map.html?departmentid=${m.department.departmentid}&lat=${param.lat}&lng=${param.lng}">地图</a>
  <a href="${ctx}/fcart/createFitting_guide.html?type=dept&departmentid=${m.department.departmentid}">导购</a></li></c:forEach></ul>
</body></html>
