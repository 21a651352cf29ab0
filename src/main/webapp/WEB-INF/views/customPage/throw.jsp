<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>订单抛单</title></head>
<body>
<h1>订单抛单（ERP）</h1>
<p><button onclick="post('${ctx}/efast/listdata.do')">待抛订单</button></p>
<p>订单编号 <input id="orderid"> <button onclick="post('${ctx}/efast/throworder.do', {orderid: orderid.value})">抛单</button></p>
<pre id="out"></pre>
<script>post('${ctx}/efast/listdata.do');</script>
</body></html>
