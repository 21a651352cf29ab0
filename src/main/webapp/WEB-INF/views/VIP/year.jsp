<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>选择年份</title></head>
<body>
<h1>选择出生年份</h1>
<ul><c:forEach items="${map}" var="y"><li><a href="${ctx}/vip/getmonth.html?year=${y.value}">${y.value}</a></li></c:forEach></ul>
</body></html>
