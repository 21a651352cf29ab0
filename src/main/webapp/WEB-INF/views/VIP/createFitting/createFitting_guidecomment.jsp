<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>导购评价</title></head>
<body>
<h1><c:out value="${employee.name}"/></h1>
<p>门店：<c:out value="${department.department}"/>　电话：<c:out value="${employee.mobilphone}"/>　昵称：<c:out value="${ename}"/>　手机：<c:out value="${phone}"/></p>
<pre id="out"></pre>
<script>post('${ctx}/mallgoods/guidecommentloading.do', {employeeid: '${employee.employeeid}', pageNo: 1});</script>
</body></html>
