<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导购二维码</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>导购二维码</h3>
<p>导购: <c:out value="${guideid}"/></p>
<p><img alt="导购二维码" src="data:image/png;base64,${qrcode}"></p>
</body>
</html>
