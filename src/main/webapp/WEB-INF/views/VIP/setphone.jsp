<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>更换手机</title></head>
<body>
<h1>更换手机</h1>
<p>原手机：<c:out value="${mobile}"/></p>
<p><button onclick="post('${ctx}/order/getpaycode.do')">发送验证码</button></p>
<form onsubmit="post('${ctx}/vip/changephone.do', {phone: this.mobile.value, mobile: '<c:out value="${mobile}"/>', code: this.code.value}); return false">
<p>新手机 <input name="mobile"> 验证码 <input name="code"> <button type="submit">保存</button></p>
</form>
<pre id="out"></pre>
<p><a href="${ctx}/vip/vipinfoshow.html">返回资料</a></p>
</body></html>
