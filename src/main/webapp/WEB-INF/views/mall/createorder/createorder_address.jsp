<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>收货地址</title></head>
<body>
<h1>收货地址</h1>
<ul><c:forEach items="${list}" var="a"><li><c:if test="${a.VIPConsigneeID == id}">✔ </c:if>
  <c:out value="${a.Name} ${a.Mobile} ${a.Provinces}${a.City}${a.County}${a.Addr}"/><c:if test="${a.AllotFlag}">（默认）</c:if>
  <a href="${ctx}/mallgoods/${a.VIPConsigneeID}/createorder_newAddress.html">修改</a></li></c:forEach></ul>
<p><a href="${ctx}/mallgoods/0/createorder_newAddress.html">新增地址</a> | <a href="javascript:history.back()">返回</a></p>
</body></html>
