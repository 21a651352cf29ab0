<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>平台设置</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>平台设置</h3>
<p>商户名称: <c:out value="${corpname}"/></p>
<p>系统版本: <c:out value="${version}"/></p>
<p>商户logo: <c:out value="${logo}"/></p>
<p>微信号: <c:out value="${wechatno}"/></p>
<table border="1"><tr><th>编号</th><th>名称</th><th>说明</th></tr>
<c:forEach items="${platforms}" var="p"><tr><td>${p.contractid}</td><td><c:out value="${p.contractname}"/></td><td><c:out value="${p.promptsql}"/></td></tr></c:forEach>
</table>
</body>
</html>
