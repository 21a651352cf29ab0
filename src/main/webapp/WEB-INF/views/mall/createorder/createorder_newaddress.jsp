<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${titlename}"/></title></head>
<body>
<h1><c:out value="${titlename}"/></h1>
<form id="a" data-back="<c:out value='${fromBuyUrl}'/>" onsubmit="save(); return false">
<c:if test="${not empty address.vipconsigneeid}"><input type="hidden" name="vipconsigneeid" value="${address.vipconsigneeid}"></c:if>
<p>收货人 <input name="name" value="<c:out value='${address.name}'/>"> 手机 <input name="mobile" value="<c:out value='${address.mobile}'/>"></p>
<p>省 <input name="provinces" value="<c:out value='${address.provinces}'/>"> 市 <input name="city" value="<c:out value='${address.city}'/>">
   区 <input name="county" value="<c:out value='${address.county}'/>"> <a href="${ctx}/mallgoods/0/province/createorder_province_city_county.html" target="_blank">省市区</a></p>
<p>地址 <input name="addr" size="30" value="<c:out value='${address.addr}'/>"> 邮编 <input name="zipcode" value="<c:out value='${address.zipcode}'/>"></p>
<c:if test="${card == '1'}"><p>身份证号 <input name="idcardno" value="<c:out value='${address.idcardno}'/>"></p></c:if>
<p><label><input type="checkbox" name="allotflag" value="true" ${address.allotflag ? 'checked' : ''}> 设为默认</label></p>
<p><button type="submit">保存</button></p>
</form>
<pre id="out"></pre>
<script>
function save() {
    var f = document.getElementById('a'), d = {allotflag: f.allotflag.checked};
    ['vipconsigneeid', 'name', 'mobile', 'provinces', 'city', 'county', 'addr', 'zipcode', 'idcardno'].forEach(function (n) {
        if (f.elements[n]) { d[n] = escape(f.elements[n].value); } });
    /* The address already carries distribute (AutoLoginFilter adds it for a distributor), so the filter lets this POST through. */
    post('${ctx}/mallgoods/createorder_saveNewAddress.do<c:if test="${not empty param.distribute}">?distribute=<c:out value="${param.distribute}"/></c:if>', d).then(function () {
        if (f.dataset.back) { location.href = f.dataset.back; } });
}
</script>
</body></html>
