<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>选择优惠券</title></head>
<body>
<h1>我购买的优惠券</h1>
<ul><c:forEach items="${tickets}" var="t"><li><c:out value="${t.TicketName}"/> 面值 ${t.Parvalue} 满 ${t.MinConsumption} 可用，${t.BeginTime} 至 ${t.EndTime}，券号 ${t.TicketNo}
  <button onclick="post('${ctx}/vip/usecoupon.do', {ticketid: '${t.TicketID}', ticketno: '${t.TicketNo}'})">使用</button></li></c:forEach></ul>
<pre id="out"></pre>
<p><a href="${ctx}/vipticket/mycoupons.html">我的优惠券</a></p>
</body></html>
