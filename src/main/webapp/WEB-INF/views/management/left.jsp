<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>菜单</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>菜单</h3>
<p><a href="${ctx}/management/platform.html" target="main">平台设置</a></p>
<p><a href="${ctx}/Config/sysconfig.html" target="main">系统参数</a></p>
</body>
</html>
