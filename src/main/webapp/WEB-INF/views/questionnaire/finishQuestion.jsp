<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${titStr}"/></title></head>
<body>
<h1>感谢参与：<c:out value="${titStr}"/></h1>
<c:if test="${ticket != '0'}"><p>获得优惠券 ¥<c:out value="${ticket}"/>。<a href="${ctx}/vipticket/mycoupons.html">我的优惠券</a></p></c:if>
<c:if test="${not empty de}"><p>获得储值 ¥<c:out value="${de}"/></p></c:if>
<c:if test="${not empty po}"><p>获得积分 <c:out value="${po}"/></p></c:if>
<p><a href="${ctx}/vip.html">会员中心</a></p>
</body></html>
