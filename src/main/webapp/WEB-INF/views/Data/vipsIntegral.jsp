<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>会员积分统计</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>会员积分统计</h3>
<p>统计期间: <c:out value="${d1}"/> ~ <c:out value="${d2}"/></p>
</body>
</html>
