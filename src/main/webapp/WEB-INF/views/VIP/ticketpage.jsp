<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${wTicket.ticketname}"/></title></head>
<body>
<h1><c:out value="${wTicket.ticketname}"/></h1>
<p>面值 ¥${wTicket.parvalue}　满 ¥${wTicket.minconsumption} 可用
  <fmt:formatDate value="${wTicket.begintime}" pattern="yyyy-MM-dd"/> 至 <fmt:formatDate value="${wTicket.endtime}" pattern="yyyy-MM-dd"/></p>
<c:if test="${not empty message}"><p><c:out value="${message}"/></p></c:if>
<p>领取成功，券号 ${wVipticket.ticketno}。<a href="${ctx}/vipticket/ticketDtl.html?ticketid=${wTicket.ticketid}&ticketno=${wVipticket.ticketno}">查看</a></p>
<p><a href="${ctx}/vipticket/mycoupons.html">我的优惠券</a></p>
</body></html>
