<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>选择月份</title></head>
<body>
<h1>${year} 年：选择月份</h1>
<ul><c:forEach items="${map}" var="m"><c:if test="${endmonth == 0 || m.value + 0 <= endmonth}">
  <li><a href="${ctx}/vip/getday.html?year=${year}&month=${m.value}">${m.value}</a></li></c:if></c:forEach></ul>
</body></html>
