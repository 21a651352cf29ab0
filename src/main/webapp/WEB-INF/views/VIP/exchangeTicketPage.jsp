<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>积分兑换</title></head>
<body>
<h1><c:out value="${ticket.ticketname}"/></h1>
<p>面值 ¥${ticket.parvalue}　所需积分 ${ticket.exchangepoint}　我的积分 ${vip.usablepoint}
  <fmt:formatDate value="${begintime}" pattern="yyyy-MM-dd"/> 至 <fmt:formatDate value="${endtime}" pattern="yyyy-MM-dd"/></p>
<c:if test="${not empty goods}"><p>适用商品：<c:out value="${goods}"/></p></c:if>
<c:if test="${not empty depts}"><p>适用门店：<c:out value="${depts}"/></p></c:if>
<c:choose><c:when test="${enough}"><p><button onclick="post('${ctx}/vipticket/ExchangeByPoint.do', {ticketid: '${ticket.ticketid}'})">兑换</button></p></c:when>
<c:otherwise><p>积分不足。</p></c:otherwise></c:choose>
<pre id="out"></pre>
<p><a href="${ctx}/vipticket/mycoupons.html">我的优惠券</a></p>
</body></html>
