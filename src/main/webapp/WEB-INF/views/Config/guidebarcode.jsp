<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导购二维码</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>导购二维码</h3>
<p>导购: <c:out value="${guideid}"/></p>
<iframe src="${ctx}/mall/openguideqrcode.html?gshareid=<c:out value='${guideid}'/>" width="460" height="600"></iframe>
</body>
</html>
