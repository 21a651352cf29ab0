<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>购物车</title></head>
<body>
<h1>购物车</h1>
<c:if test="${not empty type}"><p>限时活动：<c:choose><c:when test="${type == 'start'}">进行中，截止 <fmt:formatDate value="${end}" pattern="yyyy-MM-dd HH:mm"/></c:when>
  <c:when test="${type == 'notstart'}">未开始</c:when><c:otherwise>已结束</c:otherwise></c:choose></p></c:if>
<form id="c" onsubmit="return false">
<ul>
<c:forEach items="${nList}" var="r"><%@ include file="/WEB-INF/views/mall/cartline.jspf" %></c:forEach>
<c:forEach items="${pList}" var="r"><%@ include file="/WEB-INF/views/mall/cartline.jspf" %></c:forEach>
<c:forEach items="${supMap}" var="sup"><c:forEach items="${sup.value}" var="r"><%@ include file="/WEB-INF/views/mall/cartline.jspf" %></c:forEach></c:forEach>
<c:forEach items="${supPointMap}" var="sup"><c:forEach items="${sup.value}" var="r"><%@ include file="/WEB-INF/views/mall/cartline.jspf" %></c:forEach></c:forEach>
</ul>
<p><button onclick="checkout()">结算</button>
   <button onclick="del('delete')">删除选中</button> <button onclick="del('alldelete')">清空</button></p>
</form>
<pre id="out"></pre>
<p><a href="${ctx}/mallgoods/category.html">继续购物</a> | <a href="${ctx}/vip.html">会员中心</a></p>
<script>
function picked() {
    return Array.prototype.filter.call(document.querySelectorAll('#c input[type=checkbox]'), function (b) { return b.checked; })
        .map(function (b) { var d = JSON.parse(b.value); d.qty = d.quantity; return d; });
}
function checkout() {
    var lines = picked(), points = lines.length > 0 && lines.every(function (d) { return d.paybypoint == '1'; });
    location.href = '${ctx}/cart/fCart.html?paybyponit=' + (points ? 1 : 0) + '&cartstr=' + encodeURIComponent(JSON.stringify(lines));
}
function qty(input) {
    var d = JSON.parse(input.parentNode.querySelector('input[type=checkbox]').value);
    post('${ctx}/cart/updateCart.do', {goodsid: d.goodsid, colorid: d.colorid, sizeid: d.sizeid, oldcolorid: d.colorid, oldsizeid: d.sizeid,
        buykind: d.buykind, quantity: input.value}).then(function () { location.reload(); });
}
function del(type) {
    fetch('${ctx}/cart/' + type + '/deleteFromData.do', {method: 'POST', credentials: 'same-origin', headers: {'Content-Type': 'application/json'},
        body: JSON.stringify(picked())}).then(function () { location.reload(); });
}
</script>
</body></html>
