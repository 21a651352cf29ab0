<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>提示</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>提示</h3>
<p><c:out value="${message}"/></p>
</body>
</html>
