<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>我的订单</title></head>
<body>
<h1>我的订单</h1>
<p><a href="${ctx}/order/orders.html?orderflag=0">全部</a> <a href="${ctx}/order/orders.html?orderflag=3">待付款</a> <a href="${ctx}/order/orders.html?orderflag=4">待发货</a> <a href="${ctx}/order/orders.html?orderflag=5">已发货</a> <a href="${ctx}/order/orders.html?orderflag=7">已完成</a></p>
<p>第 <input id="p" value="1" size="3"> 页 <button onclick="load()">加载</button></p>
<ul id="list"></ul>
<pre id="out"></pre>
<p><a href="${ctx}/vip.html">会员中心</a></p>
<script>
function load() {
    fetch('${ctx}/order/' + p.value + '/${empty orderflag ? 0 : orderflag}/orderslist.do', {method: 'POST', credentials: 'same-origin'})
        .then(function (r) { return r.text(); })
        .then(function (t) { links(t, ['No'], function (no, x) {
                /* orderdetail reads no as NUMBER_TYPE: a combined order number with type 1, or an order id with type 0. */
                var key = x.order_flag <= 3 ? no + '_1' : (x.EShopOrderID || String(no).split('_')[0]) + '_0';
                return '${ctx}/order/orderdetail.html?no=' + encodeURIComponent(key) + '&orderflag=' + x.order_flag; },
            function (x) { return x.No + ' ' + (x.Date || '') + ' ¥' + (x.AmountSum || x.amountsum || ''); }); });
}
load();
</script>
</body></html>
