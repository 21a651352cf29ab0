<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>我的优惠券</title></head>
<body>
<h1>我的优惠券</h1>
<p><button onclick="load('reference')">可用 ${recounts}</button> <button onclick="load('used')">已使用 ${usedcounts}</button> <button onclick="load('over')">已过期 ${overcounts}</button>
   <button onclick="disc(0)">折扣券可用 ${discrecounts}</button> <button onclick="disc(1)">折扣券已用 ${discusedcounts}</button> <button onclick="disc(2)">折扣券过期 ${discovercounts}</button></p>
<ul id="list"></ul>
<pre id="out"></pre>
<p><button onclick="post('${ctx}/vipticket/exchangeList.do')">积分兑换券</button> | <a href="${ctx}/vip.html">会员中心</a></p>
<script>
function load(type) {
    post('${ctx}/vipticket/loadingCoupons.do', {type: type}).then(function (t) {
        links(t, ['TicketNo', 'ticketno'], function (no, x) { return '${ctx}/vipticket/ticketDtl.html?ticketid=' + (x.TicketID || x.ticketid) + '&ticketno=' + no; },
            function (x) { return (x.TicketName || x.ticketname || '') + ' ' + (x.TicketNo || x.ticketno); });
    });
}
function disc(state) { post('${ctx}/vipticket/loadingDiscTicket.do', {tickstate: state}); }
load('reference');
</script>
</body></html>
