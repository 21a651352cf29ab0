<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>支付密码</title></head>
<body>
<h1>设置支付密码</h1>
<p>手机：<c:out value="${sessionScope.mobile}"/></p>
<p><button onclick="post('${ctx}/order/getpaycode.do')">发送验证码</button></p>
<form onsubmit="post('${ctx}/vip/changevippayword.do', {vippayword: this.vippayword.value, code: this.code.value}); return false">
<p>支付密码 <input type="password" name="vippayword"> 验证码 <input name="code"> <button type="submit">保存</button></p>
</form>
<pre id="out"></pre>
<p><a href="${ctx}/vip/vipinfoshow.html">返回资料</a></p>
</body></html>
