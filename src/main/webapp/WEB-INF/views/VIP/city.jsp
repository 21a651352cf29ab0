<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>选择城市</title></head>
<body>
<h1><c:out value="${provinces}"/>：选择城市</h1>
<ul><c:forEach items="${citys}" var="a"><li><a href="${ctx}/VIPConsignee/getcounty.html?parentId=${a.id}"><c:out value="${a.name}"/></a></li></c:forEach></ul>
</body></html>
