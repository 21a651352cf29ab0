<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>会员登录</title></head>
<body>
<h1>会员登录</h1>
<p>请在微信中打开商城，用微信身份登录。</p>
<p><button onclick="post('${ctx}/recom/loginvip.do').then(back)">用微信身份登录</button></p>
<p><a href="${ctx}/vip/registration.html?departmentid=<c:out value='${param.departmentid}'/>&registtype=<c:out value='${param.registtype}'/>&guideshareid=<c:out value='${param.guideshareid}'/>&RecommenderCode=<c:out value='${param.RecommenderCode}'/>">注册会员</a></p>
<pre id="out" data-back="<c:out value="${empty backurl ? (empty param.backurl ? 'vip.html' : param.backurl) : backurl}"/>"></pre>
<script>
function back() {
    var b = document.getElementById('out').dataset.back;
    location.href = /^https?:/.test(b) ? b : '${ctx}/' + b.replace(/^\//, '');
}
</script>
</body></html>
