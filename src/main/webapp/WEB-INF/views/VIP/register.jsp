<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>注册会员</title></head>
<body>
<h1>注册会员</h1>
<form method="get" action="<c:out value='${sublink}'/>">
<input type="hidden" name="departmentid" value="<c:out value='${departmentid}'/>">
<input type="hidden" name="registtype" value="<c:out value='${registtype}'/>">
<input type="hidden" name="guideshareid" value="<c:out value='${guideshareid}'/>">
<input type="hidden" name="RecommenderCode" value="<c:out value='${RecommenderCode}'/>">
<input type="hidden" name="backurl" value="<c:out value='${backurl}'/>">
<p>手机号 <input name="mobilephone"></p>
<p><button type="submit">注册</button></p>
</form>
<p><a href="${ctx}/vip.html">会员中心</a></p>
</body></html>
