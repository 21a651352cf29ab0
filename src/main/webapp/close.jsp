<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统已关闭</title></head>
<body>
<h1>系统服务已关闭</h1>
<p>系统服务已关闭，暂时不能登录。</p>
<p><a href="${pageContext.request.contextPath}/login.jsp">返回登录</a></p>
</body>
</html>
