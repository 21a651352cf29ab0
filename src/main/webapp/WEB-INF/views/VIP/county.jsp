<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>选择区县</title></head>
<body>
<h1><c:out value="${provinces} ${city}"/>：选择区县</h1>
<ul><c:forEach items="${countys}" var="a"><li><a href="${ctx}/VIPConsignee/goaddVipConsignee.html?countyid=${a.id}"><c:out value="${a.name}"/></a></li></c:forEach></ul>
</body></html>
