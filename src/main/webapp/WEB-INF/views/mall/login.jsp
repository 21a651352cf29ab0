<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>会员登录</title></head>
<body>
<h1>会员登录</h1>
<p>请在微信中打开商城，用微信身份登录。</p>
<c:if test="${not empty sessionScope.openid}"><p><button onclick="post('${ctx}/recom/loginvip.do').then(back)">用微信身份登录</button></p></c:if>
<h2>手机号登录 / 注册</h2>
<form id="login" onsubmit="post('${ctx}/mall/logincheck.do', new FormData(this)).then(function (t) { if (t.indexOf('succ') == 0) back(); }); return false">
<input type="hidden" name="registtype" value="<c:out value='${registtype}'/>">
<input type="hidden" name="RecommenderCode" value="<c:out value='${RecommenderCode}'/>">
<input type="hidden" name="guideshareid" value="<c:out value='${guideshareid}'/>">
<input type="hidden" name="inviterid" value="<c:out value='${inviterid}'/>">
<input type="hidden" name="footid" value="<c:out value='${footid}'/>">
<input type="hidden" name="key" value="<c:out value='${key}'/>">
<input type="hidden" name="departmentid" value="<c:out value='${departmentid}'/>">
<p>手机号 <input name="mobile"> <button type="button" onclick="post('${ctx}/mall/getcode.do', {mobile: this.form.mobile.value})">发送验证码</button></p>
<p>验证码 <input name="code"></p>
<c:if test="${need170 == '1'}"><p>会员卡号 <input name="vipcode"></p></c:if>
<c:if test="${need171 == '1'}"><p>姓名 <input name="vipname"></p></c:if>
<c:if test="${need172 == '1'}"><p>性别 <label><input type="radio" name="vipsex" value="0">男</label> <label><input type="radio" name="vipsex" value="1">女</label></p></c:if>
<c:if test="${need173 == '1'}"><p>生日 <input type="date" name="vipbirthday"></p></c:if>
<c:if test="${need174 == '1'}"><p>地区（省 市） <input name="vipareaval"></p></c:if>
<c:if test="${need175 == '1'}"><p>邮箱 <input name="vipemail"></p></c:if>
<c:if test="${need181 == '1'}"><p>门店编号 <input name="vipdepartment"></p></c:if>
<p><button>登录</button></p>
</form>
<h2>找回密码</h2>
<form onsubmit="post('${ctx}/mall/changepwd.do', new FormData(this)).then(function (t) { if (t == 'true') back(); }); return false">
<p>手机号 <input name="mobile"> <button type="button" onclick="post('${ctx}/mall/getcode.do', {mobile: this.form.mobile.value})">发送验证码</button></p>
<p>验证码 <input name="code"> 新密码 <input type="password" name="password"></p>
<p><button>修改密码</button></p>
</form>
<p><a href="${ctx}/vip/registration.html?departmentid=<c:out value='${param.departmentid}'/>&registtype=<c:out value='${param.registtype}'/>&guideshareid=<c:out value='${param.guideshareid}'/>&RecommenderCode=<c:out value='${param.RecommenderCode}'/>">注册会员</a></p>
<pre id="out" data-back="<c:out value="${empty backurl ? (empty param.backurl ? 'vip.html' : param.backurl) : backurl}"/>"></pre>
<script>
function back() {
    var b = document.getElementById('out').dataset.back;
    location.href = /^https?:/.test(b) ? b : '${ctx}/' + b.replace(/^\//, '');
}
</script>
</body></html>
