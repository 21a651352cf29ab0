<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>会员中心</title></head>
<body>
<h1>会员中心</h1>
<p>成为会员后可以使用：</p>
<ul><c:forEach items="${vipcenters}" var="item"><li><c:out value="${item}"/></li></c:forEach></ul>
<p><a href="${ctx}/vip/registration.html">注册会员</a></p>
</body></html>
