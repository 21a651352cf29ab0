<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>优惠券</title></head>
<body>
<h1>不能领取优惠券</h1>
<p><c:choose><c:when test="${not empty message}"><c:out value="${message}"/></c:when><c:when test="${result == '2'}">优惠券已领完。</c:when>
  <c:when test="${result == '3'}">已达到每人领取上限。</c:when><c:otherwise>优惠券不存在或已失效。</c:otherwise></c:choose></p>
<p><a href="${ctx}/vipticket/mycoupons.html">我的优惠券</a></p>
</body></html>
