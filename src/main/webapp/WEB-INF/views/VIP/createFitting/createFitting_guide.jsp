<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>选择导购</title></head>
<body>
<h1>选择导购</h1>
<ul><c:forEach items="${gList}" var="g"><li>${g.EmployeeID} <c:out value="${g.Name} ${g.Department}"/><c:if test="${g.possess == '1'}">（我的导购）</c:if>
  <a href="${ctx}/fcart/createFitting_guidecomment.html?employeeid=${g.EmployeeID}">评价</a></li></c:forEach></ul>
</body></html>
