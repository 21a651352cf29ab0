<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>选择优惠券</title></head>
<body>
<h1>可用优惠券</h1>
<c:if test="${nouseticket == '1' || nouseticket == 'true'}"><p>本商品不能使用优惠券。</p></c:if>
<ul><c:forEach items="${tickets}" var="t"><li><c:forEach items="${t}" var="e"><c:out value="${e.key}"/>: <c:out value="${e.value}"/>; </c:forEach></li></c:forEach></ul>
<p><a href="javascript:history.back()">返回</a></p>
</body></html>
