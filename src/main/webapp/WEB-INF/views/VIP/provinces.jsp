<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>选择省份</title></head>
<body>
<h1>选择省份</h1>
<ul><c:forEach items="${tpAreass}" var="a"><li><a href="${ctx}/VIPConsignee/getcity.html?parentId=${a.id}"><c:out value="${a.name}"/></a></li></c:forEach></ul>
</body></html>
