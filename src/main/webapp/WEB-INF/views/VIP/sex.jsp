<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>选择性别</title></head>
<body>
<h1>选择性别</h1>
<ul>
  <li><a href="${ctx}/vip/sexgovipinfo.html?sex=%25u7537">男</a></li>
  <li><a href="${ctx}/vip/sexgovipinfo.html?sex=%25u5973">女</a></li>
</ul>
</body></html>
