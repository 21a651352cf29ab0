<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>我的退货</title></head>
<body>
<h1>我的退货</h1>
<ul><c:forEach items="${returnList}" var="m"><li><a href="${ctx}/return/returndtl.html?returnid=${m.r.returnid}">退货单 <c:out value="${m.r.returnno}"/></a>
  <fmt:formatDate value="${m.r.createdate}" pattern="yyyy-MM-dd"/> 状态 ${m.r.status} 退款 ¥${m.r.returnmoney}
  <ul><c:forEach items="${m.returndtl}" var="d"><li><c:forEach items="${d}" var="e"><c:out value="${e.key}"/>: <c:out value="${e.value}"/>; </c:forEach></li></c:forEach></ul></li></c:forEach></ul>
<p><a href="${ctx}/vip.html">会员中心</a></p>
</body></html>
