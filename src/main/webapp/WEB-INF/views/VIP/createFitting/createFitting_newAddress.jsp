<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${titlename}"/></title></head>
<body>
<h1><c:out value="${titlename}"/></h1>
<form id="a" onsubmit="save(); return false">
<c:if test="${not empty address.vipconsigneeid}"><input type="hidden" name="vipconsigneeid" value="${address.vipconsigneeid}"></c:if>
<p>联系人 <input name="name" value="<c:out value='${address.name}'/>"> 手机 <input name="mobile" value="<c:out value='${address.mobile}'/>"></p>
<p>省 <input name="provinces" value="<c:out value='${address.provinces}'/>"> 市 <input name="city" value="<c:out value='${address.city}'/>">
   区 <input name="county" value="<c:out value='${address.county}'/>"> 地址 <input name="addr" value="<c:out value='${address.addr}'/>"></p>
<p><label><input type="checkbox" name="allotflag" ${address.allotflag ? 'checked' : ''}> 设为默认</label> <button type="submit">保存</button></p>
</form>
<pre id="out"></pre>
<script>
function save() {
    var f = document.getElementById('a'), d = {allotflag: f.allotflag.checked};
    ['vipconsigneeid', 'name', 'mobile', 'provinces', 'city', 'county', 'addr'].forEach(function (n) { if (f.elements[n]) { d[n] = escape(f.elements[n].value); } });
    post('${ctx}/mallgoods/createorder_saveNewAddress.do', d);
}
</script>
</body></html>
