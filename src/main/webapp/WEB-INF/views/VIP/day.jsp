<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>选择日期</title></head>
<body>
<h1>${year} 年 ${month} 月：选择日期</h1>
<ul><c:forEach items="${map}" var="d"><c:if test="${endday == 0 || d.value + 0 <= endday}">
  <li><a href="${ctx}/vip/govipinfo.html?year=${year}&month=${month}&day=${d.value}">${d.value}</a></li></c:if></c:forEach></ul>
</body></html>
