<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>申请退货</title></head>
<body>
<h1>申请退货：订单 <c:out value="${order.no}"/></h1>
<form id="r" onsubmit="send(); return false">
<ul><c:forEach items="${orderList}" var="g"><li data-line='{"goodsid":"${g.GoodsID}","colorid":"${g.ColorID}","sizeid":"${g.SizeID}","unitprice":${g.UnitPrice}}'>
  <c:out value="${g.GoodName} ${g.Color} ${g.Size}"/> ¥${g.UnitPrice} 购买 ${g.Quantity} 已退 ${g.ReturnQty}
  退货数量 <input name="qty" value="0" size="3"></li></c:forEach></ul>
<p>原因 <input name="resean" size="40"></p>
<p><button type="submit">提交申请</button></p>
</form>
<pre id="out"></pre>
<p><a href="${ctx}/return/returns.html">我的退货</a></p>
<script>
function send() {
    var lines = [];
    document.querySelectorAll('#r li').forEach(function (li) {
        var d = JSON.parse(li.dataset.line); d.quantity = parseInt(li.querySelector('input').value, 10) || 0;
        if (d.quantity > 0) { d.amount = d.unitprice * d.quantity; lines.push(d); }
    });
    var q = {eshoporderid: '<c:out value="${orderid}"/>', resean: escape(document.getElementById('r').resean.value)};
    fetch('${ctx}/return/createreturn.do?' + new URLSearchParams(q), {method: 'POST', credentials: 'same-origin',
        headers: {'Content-Type': 'application/json'}, body: JSON.stringify(lines)})
        .then(function (r) { return r.text(); }).then(function (t) { document.getElementById('out').textContent = t; });
}
</script>
</body></html>
