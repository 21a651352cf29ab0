<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>选择门店</title></head>
<body>
<h1>选择自提门店</h1>
<ul><c:forEach items="${list}" var="m"><li><c:out value="${m.department.department}"/> <c:out value="${m.department.addr}"/>
  <c:if test="${m.distance != 'none' && m.distance != '999999999'}">${m.distance}米</c:if>
  <a href="${ctx}/order/taketheir_map.html?departmentid=${m.department.departmentid}&lat=${param.lat}&lng=${param.lng}">地图</a>
  <button onclick="post('${ctx}/order/taketheir_log.do', {departmentid: '${m.department.departmentid}'}).then(function(){history.go(-3);})">选择</button></li></c:forEach></ul>
<pre id="out"></pre>
</body></html>
