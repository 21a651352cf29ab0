<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>待提交订单</title></head>
<body>
<h1>导购为我下的订单</h1>
<c:choose><c:when test="${list == 'no'}"><p>没有待提交的订单。</p></c:when><c:otherwise>
<p>导购 <c:out value="${guidename}"/>　门店地址 <c:out value="${this_province}${this_city}${this_county}${this_addr}"/></p>
<ul><c:forEach items="${decList}" var="d"><li><c:out value="${d.name} ${d.color} ${d.size}"/> × ${d.qty}　¥${d.price}</li></c:forEach></ul>
<p>合计 ¥${amountsum}</p>
<form id="u" onsubmit="save(); return false">
<p>收货人 <input name="carriermen" value="<c:out value='${vipconsignee.name}'/>"> 省 <input name="buyerProvince" value="<c:out value='${vipconsignee.provinces}'/>">
   市 <input name="buyerCity" value="<c:out value='${vipconsignee.city}'/>"> 区 <input name="district" value="<c:out value='${vipconsignee.county}'/>"></p>
<p>地址 <input name="address" value="<c:out value='${vipconsignee.addr}'/>"> 留言 <input name="memo"></p>
<p>配送 <select name="deliverytype"><option value="0">快递上门</option><option value="1">门店自提</option></select>
   支付 <select name="paymenttype"><option value="0">微信支付</option><option value="1">支付宝支付</option></select>
   使用积分 <select name="usepoint"><option value="0">否</option><option value="1">是</option></select>
   使用储值 <select name="useamount"><option value="0">否</option><option value="1">是</option></select> 券号 <input name="ticketno" size="10"></p>
<p><button type="submit">提交订单</button> <button type="button" onclick="post('${ctx}/order/${orderid}/delcommitted.do')">删除订单</button></p>
</form></c:otherwise></c:choose>
<pre id="out"></pre>
<script>
function save() {
    var f = document.getElementById('u'), d = {vipid: '${vip.vipid}'};
    ['deliverytype', 'paymenttype', 'usepoint', 'useamount', 'ticketno'].forEach(function (n) { d[n] = f.elements[n].value; });
    ['carriermen', 'buyerProvince', 'buyerCity', 'district', 'address', 'memo'].forEach(function (n) { d[n] = escape(f.elements[n].value); });
    post('${ctx}/order/${orderid}/saveuncommitted.do', d);
}
</script>
</body></html>
