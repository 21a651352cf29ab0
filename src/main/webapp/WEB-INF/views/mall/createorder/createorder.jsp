<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>确认订单</title></head>
<body>
<h1>确认订单</h1>
<h2>收货地址</h2>
<p><c:out value="${vipconsignee.name}"/> <c:out value="${vipconsignee.mobile}"/>
   <c:out value="${vipconsignee.provinces}${vipconsignee.city}${vipconsignee.county}${vipconsignee.addr}"/>
   <a href="${ctx}/mallgoods/createorder_address.html">选择地址</a></p>
<h2>商品</h2>
<ul><c:forEach items="${decList}" var="d"><li><c:out value="${d.name}"/> <c:out value="${d.color}"/> <c:out value="${d.size}"/> × ${d.qty}　¥${d.price}</li></c:forEach></ul>
<p>合计 ¥${amountsum}　运费 ¥${postfee}　可用积分 ${usablepoint}　可用储值 ${usabledepositamount}</p>
<p>导购：<c:out value="${guide.Name}"/> <a href="#" onclick="return go('${ctx}/mallgoods/createorder_guide.html', {type: '0', province: '<c:out value="${vipconsignee.provinces}"/>',
   city: '<c:out value="${vipconsignee.city}"/>', county: '<c:out value="${vipconsignee.county}"/>', addr: '<c:out value="${vipconsignee.addr}"/>'})">选择导购</a></p>
<form id="o" onsubmit="submitOrder(); return false">
<input type="hidden" name="carriermen" value="<c:out value='${vipconsignee.name}'/>">
<input type="hidden" name="mobilephone" value="<c:out value='${vipconsignee.mobile}'/>">
<input type="hidden" name="buyerProvince" value="<c:out value='${vipconsignee.provinces}'/>">
<input type="hidden" name="buyerCity" value="<c:out value='${vipconsignee.city}'/>">
<input type="hidden" name="district" value="<c:out value='${vipconsignee.county}'/>">
<input type="hidden" name="address" value="<c:out value='${vipconsignee.addr}'/>">
<input type="hidden" name="employeeid" value="<c:out value='${guide.EmployeeID}'/>">
<p>配送 <select name="deliverytype"><option value="0">快递上门</option><c:if test="${takeseft == '1' || useTakeSeft == '1'}"><option value="1">门店自提</option></c:if></select>
   支付 <select name="paymenttype"><option value="0">微信支付</option><option value="1">支付宝支付</option></select></p>
<p>使用积分 <input name="usepoint" value="0" size="6"> 使用储值 <input name="useamount" value="0" size="6"> 券号 <input name="ticketno" size="10"></p>
<p>留言 <input name="memo"></p>
<p><button type="submit">提交订单</button></p>
</form>
<pre id="out"></pre>
<script>
function submitOrder() {
    var f = document.getElementById('o'), q = {orderkind: '${empty promotionsid ? 1 : 2}', pointorder: '${payByPoint == "1" ? 1 : 0}',
        vipid: '${vip.vipid}', isRecom: '${isRecom}', promotionsid: '${promotionsid}', amt_ticket: '${empty amt_ticket ? 0 : amt_ticket}'};
    ['deliverytype', 'paymenttype', 'usepoint', 'useamount', 'ticketno', 'mobilephone'].forEach(function (n) { q[n] = f.elements[n].value; });
    if (f.elements.employeeid.value) { q.employeeid = f.elements.employeeid.value; }
    ['carriermen', 'buyerProvince', 'buyerCity', 'district', 'address', 'memo'].forEach(function (n) { q[n] = escape(f.elements[n].value); });
    var lines = [<c:forEach items="${decList}" var="d" varStatus="s">{goodsid: '${d.cart.goodsid}', colorid: '${d.cart.colorid}', sizeid: '${d.cart.sizeid}',
        quantity: ${empty d.qty ? 1 : d.qty}, buykind: '${empty d.cart.buykind ? 1 : d.cart.buykind}', barcode: '${d.cart.barcode}'}${s.last ? '' : ','}</c:forEach>];
    /* A new order answers its combined number with type 1, the key of its detail; the pay step comes next. */
    var done = function (t) { document.getElementById('out').textContent = t;
        if (/^"\d+_1"$/.test(t)) { location.href = '${ctx}/mallgoods/createorder_pay.html?no=' + JSON.parse(t); } };
    if ('${from}' === 'once' && lines.length === 1) {
        post('${ctx}/order/createorder.do', Object.assign(q, lines[0])).then(done);
    } else {
        fetch('${ctx}/order/createorder2.do?' + new URLSearchParams(q), {method: 'POST', credentials: 'same-origin',
            headers: {'Content-Type': 'application/json'}, body: JSON.stringify(lines)}).then(function (r) { return r.text(); }).then(done);
    }
}
</script>
<p><a href="${ctx}/order/orders.html?orderflag=0">我的订单</a></p>
</body></html>
