<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>地址簿</title></head>
<body>
<h1>地址簿</h1>
<ul><c:forEach items="${list}" var="a"><li><c:out value="${a.name} ${a.mobile} ${a.provinces}${a.city}${a.county}${a.addr}"/><c:if test="${a.allotflag}">（默认）</c:if>
  <a href="${ctx}/fcart/createFitting_newAddress.html?id=${a.vipconsigneeid}">修改</a></li></c:forEach></ul>
<p><a href="${ctx}/fcart/createFitting_newAddress.html?id=0">新增地址</a></p>
</body></html>
