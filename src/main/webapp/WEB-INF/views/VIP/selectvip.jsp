<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>切换会员卡</title></head>
<body>
<h1>切换会员卡</h1>
<p>当前：<c:out value="${vip.vip}"/>（<c:out value="${vip.vipno}"/>）</p>
<ul><c:forEach items="${othervip}" var="v"><li><c:out value="${v.vip}"/> <c:out value="${v.vipno}"/> <c:out value="${v.mobilephone}"/>
  <button onclick="post('${ctx}/vip/changevip.do', {vipid: '${v.vipid}'}).then(function(){location.href='${ctx}/vip.html';})">切换</button></li></c:forEach></ul>
<pre id="out"></pre>
</body></html>
