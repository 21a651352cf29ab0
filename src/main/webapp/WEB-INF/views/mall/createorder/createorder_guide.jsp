<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>选择导购</title></head>
<body>
<h1>选择导购</h1>
<ul><c:forEach items="${gList}" var="g"><li><c:out value="${g.Name}"/> <c:out value="${g.Department}"/>
  <c:if test="${g.possess == '1'}">（我的导购）</c:if><c:if test="${not empty g.distance && g.distance != 9999999}"> ${g.distance}米</c:if>
  <a href="${ctx}/mallgoods/createorder_guidecomment.html?employeeid=${g.EmployeeID}&from=order">评价</a></li></c:forEach></ul>
<p><a href="${ctx}/mallgoods/createorder_addGuide.html">添加导购</a> | <a href="javascript:history.back()">返回</a></p>
</body></html>
