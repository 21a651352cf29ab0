<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>订单详情</title></head>
<body>
<h1>订单 <c:out value="${no}"/></h1>
<p>下单 <fmt:formatDate value="${order.date}" pattern="yyyy-MM-dd HH:mm"/>　状态 ${order.orderFlag}　<c:out value="${order.paymenttype}"/>　<c:out value="${order.deliverytype}"/></p>
<p>收货人 <c:out value="${order.carriermen} ${order.mobilephone} ${order.buyerProvince}${order.buyerCity}${order.district}${order.address}"/></p>
<c:if test="${not empty department}"><p>门店 <c:out value="${department.department}"/> <c:out value="${department.addr}"/></p></c:if>
<c:if test="${not empty order.postNo}"><p>物流 <c:out value="${order.postCompanyname} ${order.postNo}"/></p></c:if>
<ul><c:forEach items="${goodsList}" var="g"><li><c:forEach items="${g}" var="e"><c:out value="${e.key}"/>: <c:out value="${e.value}"/>; </c:forEach></li></c:forEach></ul>
<p>商品 ¥${amountsum}　运费 ¥${postFee}　优惠 ¥${discountMoney}　代金券 ¥${cashpaper}　积分 ${integralSum}　${order.orderFlag == 3 ? '应付' : '已付'} ¥${payed}</p>
<c:if test="${not empty order.memo}"><p>留言 <c:out value="${order.memo}"/></p></c:if>
<p>
  <button onclick="post('${ctx}/order/cancelOrder.do', {orderid: '${order.comorderno}'})">取消订单</button>
  <c:if test="${order.orderFlag == 3}"><a href="${ctx}/mallgoods/createorder_pay.html?no=<c:out value='${order.comorderno}'/>_1">去支付</a>
  <a href="${ctx}/qrcodepay/${order.eshoporderid}/suspend.html">支付完成</a></c:if>
  <c:if test="${order.orderFlag == 5}"><button onclick="post('${ctx}/order/receiveOrder.do', {orderid: '${order.eshoporderid}'})">确认收货</button></c:if>
  <c:if test="${applyReturn}"><a href="${ctx}/return/applyReturn.html?orderid=${order.eshoporderid}&type=1">申请退货</a></c:if>
  <a href="${ctx}/order/takeQRCode.html?orderid=${order.eshoporderid}">提货码</a>
  <c:if test="${not empty order.employeeid}"><a href="${ctx}/order/discussGuide.html?orderid=${order.eshoporderid}&employeeid=${order.employeeid}&discusstype=order&orderflag=${orderflag}">评价导购</a></c:if>
</p>
<pre id="out"></pre>
<p><a href="${ctx}/order/orders.html?orderflag=${empty orderflag ? 0 : orderflag}">我的订单</a></p>
</body></html>
