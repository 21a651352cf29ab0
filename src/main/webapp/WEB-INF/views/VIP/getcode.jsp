<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>验证手机</title></head>
<body>
<h1>验证手机</h1>
<p>手机：<c:out value="${sessionScope.mobile}"/></p>
<p><button onclick="post('${ctx}/order/getpaycode.do')">发送验证码</button></p>
<p>验证码 <input id="code"> <button onclick="post('${ctx}/vip/checkidcode.do', {code: code.value})">验证</button></p>
<pre id="out"></pre>
<p><a href="${ctx}/vip/vipinfoshow.html">返回资料</a></p>
</body></html>
