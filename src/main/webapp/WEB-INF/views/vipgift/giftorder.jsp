<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>领取礼品</title></head>
<body>
<h1>领取礼品</h1>
<ul><c:forEach items="${giftList}" var="g"><li><c:out value="${g.goodsname}"/> × ${g.qty}</li></c:forEach></ul>
<form id="o" data-gift="<c:out value='${giftJson}'/>" onsubmit="save(); return false">
<p>收货人 <input name="carriermen" value="<c:out value='${vipconsignee.name}'/>"> 手机 <input name="mobilephone" value="<c:out value='${vipconsignee.mobile}'/>"></p>
<p>省 <input name="buyerProvince" value="<c:out value='${vipconsignee.provinces}'/>"> 市 <input name="buyerCity" value="<c:out value='${vipconsignee.city}'/>">
   区 <input name="district" value="<c:out value='${vipconsignee.county}'/>"> 地址 <input name="address" value="<c:out value='${vipconsignee.addr}'/>"></p>
<p>配送 <select name="deliverytype"><option value="0">快递上门</option><c:if test="${takeseft == '1' && useTakeSeft == '1'}"><option value="1">门店自提（<c:out value="${ttDept.department}"/>）</option></c:if></select></p>
<p><button type="submit">确认领取</button></p>
</form>
<pre id="out"></pre>
<script>
function save() {
    var f = document.getElementById('o'), q = {giftJson: f.dataset.gift, deliverytype: f.deliverytype.value, paymenttype: 0,
        mobilephone: f.mobilephone.value, tpDepartmentid: '${ttDept.departmentid}'};
    ['carriermen', 'buyerProvince', 'buyerCity', 'district', 'address'].forEach(function (n) { q[n] = escape(f.elements[n].value); });
    var lines = [<c:forEach items="${giftList}" var="g" varStatus="s">{goodsid: '${g.goodsid}', quantity: ${g.qty}}${s.last ? '' : ','}</c:forEach>];
    fetch('${ctx}/vipgift/creategiftorder.do?' + new URLSearchParams(q), {method: 'POST', credentials: 'same-origin',
        headers: {'Content-Type': 'application/json'}, body: JSON.stringify(lines)})
        .then(function (r) { return r.text(); }).then(function (t) { document.getElementById('out').textContent = t; });
}
</script>
</body></html>
