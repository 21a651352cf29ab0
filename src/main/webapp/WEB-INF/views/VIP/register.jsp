<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>注册会员</title></head>
<body>
<h1>注册会员</h1>
<form onsubmit="post('${ctx}/mall/logincheck.do', new FormData(this)).then(function (t) { if (t.indexOf('succ') == 0) location.href = '${ctx}/vip.html'; }); return false">
<input type="hidden" name="departmentid" value="<c:out value='${departmentid}'/>">
<input type="hidden" name="registtype" value="<c:out value='${registtype}'/>">
<input type="hidden" name="guideshareid" value="<c:out value='${guideshareid}'/>">
<input type="hidden" name="RecommenderCode" value="<c:out value='${RecommenderCode}'/>">
<input type="hidden" name="backurl" value="<c:out value='${backurl}'/>">
<p>手机号 <input name="mobile"> <button type="button" onclick="post('${ctx}/mall/getcode.do', {mobile: this.form.mobile.value})">发送验证码</button></p>
<p>验证码 <input name="code"></p>
<p><button type="submit">注册</button></p>
</form>
<c:if test="${not empty sublink}"><p><a href="<c:out value='${sublink}'/>">关注公众号</a></p></c:if>
<p><a href="${ctx}/vip.html">会员中心</a></p>
<pre id="out"></pre>
</body></html>
