<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>鞋履定制</title></head>
<body>
<h1>鞋履定制</h1>
<p>会员 <c:out value="${VIPID}"/>　扫描尺码 <c:out value="${size}"/>　供应商 <c:out value="${footsupplier}"/></p>
<c:if test="${not empty customizedurl}"><p><a href="<c:out value='${customizedurl}'/>">进入定制</a></p></c:if>
<p><a href="${ctx}/vip.html">会员中心</a></p>
</body></html>
