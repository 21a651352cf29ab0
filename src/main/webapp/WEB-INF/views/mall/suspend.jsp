<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>支付结果</title></head>
<body>
<h1>支付处理中</h1>
<p>支付结果确认后会更新订单状态。</p>
<p><a href="${ctx}/order/orders.html?orderflag=0">我的订单</a> | <a href="${ctx}/vipticket/mycoupons.html">我的优惠券</a> | <a href="${ctx}/vip.html">会员中心</a></p>
</body></html>
