<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>设置密码</title></head>
<body>
<h1>设置登录密码</h1>
<p>手机：<c:out value="${mobile}"/></p>
<p>新密码 <input type="password" id="password"> <button onclick="post('${ctx}/vip/newpassword.do', {password: password.value})">保存</button></p>
<pre id="out"></pre>
<p><a href="${ctx}/vip/vipinfoshow.html">返回资料</a></p>
</body></html>
