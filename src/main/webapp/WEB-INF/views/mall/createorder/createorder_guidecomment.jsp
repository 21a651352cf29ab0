<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>导购评价</title></head>
<body>
<h1><c:out value="${employee.name}"/></h1>
<p>门店：<c:out value="${department.department}"/>　电话：<c:out value="${employee.mobilphone}"/></p>
<p>昵称：<c:out value="${ename}"/>　手机：<c:out value="${phone}"/></p>
<p>第 <input id="p" value="1" size="3"> 页 <button onclick="post('${ctx}/mallgoods/guidecommentloading.do', {employeeid: '${employee.employeeid}', pageNo: p.value})">查看评价</button></p>
<pre id="out"></pre>
<script>post('${ctx}/mallgoods/guidecommentloading.do', {employeeid: '${employee.employeeid}', pageNo: 1});</script>
<p><a href="javascript:history.back()">返回</a></p>
</body></html>
