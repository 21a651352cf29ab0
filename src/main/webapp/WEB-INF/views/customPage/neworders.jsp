<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>新订单客服</title></head>
<body>
<h1>新订单客服</h1>
<p>从 <input id="lastdate" placeholder="yyyy-MM-dd HH:mm:ss"> 起 <button onclick="post('${ctx}/wxcustomservice/1/orderslist.do', {type: 'new', lastdate: lastdate.value, orderno: '', openid: ''})">查询新订单</button></p>
<form onsubmit="post('${ctx}/wxcustomservice/customtalk.do', {orderid: this.orderid.value, openid: this.openid.value, workerAccouont: this.workerAccouont.value}); return false">
<p>订单编号 <input name="orderid"> openid <input name="openid"> 客服账号 <input name="workerAccouont"> <button type="submit">发起会话</button></p>
</form>
<pre id="out"></pre>
<script>post('${ctx}/wxcustomservice/1/orderslist.do', {type: 'new', lastdate: '', orderno: '', openid: ''});</script>
</body></html>
