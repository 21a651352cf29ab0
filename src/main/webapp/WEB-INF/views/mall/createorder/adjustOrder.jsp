<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>调整订单</title></head>
<body>
<h1>库存不足，请调整</h1>
<form id="a" onsubmit="return false">
<ul><c:forEach items="${oList}" var="o" varStatus="s"><li data-cart='{"goodsid":"${o.cart.goodsid}","colorid":"${o.cart.colorid}","sizeid":"${o.cart.sizeid}","buykind":"${o.cart.buykind}"}'>
  <c:out value="${o.name} ${o.color} ${o.size}"/> ¥${o.price} 库存 ${o.storeQty} <c:if test="${o.inv == 'noenough'}">（不足）</c:if>
  数量 <input name="qty" value="${o.qty}" size="3"></li></c:forEach></ul>
<p><button onclick="save()">确定</button></p>
</form>
<pre id="out"></pre>
<script>
function save() {
    var adjust = [], del = [];
    document.querySelectorAll('#a li').forEach(function (li) {
        var c = JSON.parse(li.dataset.cart); c.quantity = li.querySelector('input').value;
        (c.quantity > 0 ? adjust : del).push(c);
    });
    post('${ctx}/order/adjustOrder2.do', {adjust_json: JSON.stringify(adjust), del_json: JSON.stringify(del)});
}
</script>
</body></html>
