<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${microform.formtitle}"/></title></head>
<body>
<h1><c:out value="${microform.formtitle}"/></h1>
<%@ include file="/WEB-INF/views/mall/showset.jspf" %>
<p><a href="${ctx}/mall.html">商城首页</a></p>
</body></html>
