<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${title}"/></title></head>
<body>
<h1><c:out value="${title}"/></h1>
<ul class="${className}"><c:forEach items="${list}" var="d"><li><c:out value="${d}"/></li></c:forEach></ul>
</body></html>
