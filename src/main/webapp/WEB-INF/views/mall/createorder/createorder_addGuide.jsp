<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>添加导购</title></head>
<body>
<h1>添加导购</h1>
<form method="get" action="${ctx}/mallgoods/createorder_guide.html">
<input type="hidden" name="type" value="1">
<p>门店编号 <input name="departmentid"> <button type="submit">查找导购</button></p>
</form>
</body></html>
