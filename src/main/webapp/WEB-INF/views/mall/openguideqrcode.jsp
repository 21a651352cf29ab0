<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>导购二维码</title></head>
<body>
<h1>导购 <c:out value="${employee.name}"/></h1>
<p><c:out value="${employee.department}"/></p>
<p><img alt="导购二维码" src="data:image/png;base64,${qrcode}"></p>
<p>长按识别二维码，成为导购的会员。</p>
<p><a href="${ctx}/mall.html">商城首页</a></p>
</body></html>
