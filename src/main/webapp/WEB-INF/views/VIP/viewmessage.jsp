<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>消息</title></head>
<body>
<h1>消息</h1>
<pre id="out"></pre>
<p><a href="${ctx}/vipmessage/mymessage.html">我的消息</a></p>
<script>post('${ctx}/vipmessage/viewmsgdata.do', {mapid: '<c:out value="${mapid}"/>'});
<c:if test="${not empty param.sendmapid}">fetch('${ctx}/vipmessage/setreaded.do', {method: 'POST', credentials: 'same-origin', body: new URLSearchParams({sendmapid: '<c:out value="${param.sendmapid}"/>', vipid: '${vip.vipid}'})});</c:if></script>
</body></html>
