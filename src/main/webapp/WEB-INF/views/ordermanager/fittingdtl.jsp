<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>预约试衣单明细</title></head>
<body>
<h1>预约试衣单明细</h1>
<p><c:forEach items="${fitting}" var="e"><c:out value="${e.key}"/>: <c:out value="${e.value}"/>; </c:forEach></p>
<table border="1">
<c:forEach items="${fittinggoods}" var="g" varStatus="s">
  <c:if test="${s.first}"><tr><c:forEach items="${g}" var="e"><th><c:out value="${e.key}"/></th></c:forEach></tr></c:if>
  <tr><c:forEach items="${g}" var="e"><td><c:out value="${e.value}"/></td></c:forEach></tr>
</c:forEach>
</table>
<p><a href="${ctx}/fitting/fittinglist.html">返回列表</a></p>
</body></html>
