<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${p3}"/></title></head>
<body>
<h1><c:out value="${p3}"/>（${type == 'store' ? '到店' : (type == 'visit' ? '上门' : '快递')}）</h1>
<form id="f" onsubmit="save(); return false">
<p>日期 <input name="date" value="${date}"> <a href="${ctx}/fcart/createFitting_date.html?datetype=date" target="_blank">可选日期</a>
   时间 <input name="reservetime"> <a href="${ctx}/fcart/createFitting_date.html?datetype=time" target="_blank">可选时间</a></p>
<c:choose><c:when test="${type == 'store'}">
<p>门店编号 <input name="departmentid"> <a href="${ctx}/fcart/createFitting_province_city_county.html?belong=store&type=province&parentid=1" target="_blank">选择门店</a></p>
</c:when><c:otherwise>
<p>联系人 <input name="receivername" value="<c:out value='${addr.name}'/>"> 省 <input name="provinces" value="<c:out value='${addr.provinces}'/>">
   市 <input name="city" value="<c:out value='${addr.city}'/>"> 区 <input name="county" value="<c:out value='${addr.county}'/>"></p>
<p>地址 <input name="addr" value="<c:out value='${addr.addr}'/>"> <a href="${ctx}/fcart/createFitting_address.html">地址簿</a></p>
</c:otherwise></c:choose>
<p>导购编号 <input name="employeeid"> <a href="#" onclick="return go('${ctx}/fcart/createFitting_guide.html', {type: document.getElementById('f').elements.departmentid ? 'dept' : 'addr', departmentid: document.getElementById('f').elements.departmentid ? document.getElementById('f').elements.departmentid.value : '', province: '${addr.provinces}', city: '${addr.city}', county: '${addr.county}', addr: '${addr.addr}'})">选择导购</a></p>
<p>备注 <input name="memo"></p>
<p><button type="submit">提交预约</button></p>
</form>
<pre id="out"></pre>
<script>
function save() {
    var f = document.getElementById('f'), d = {type: '${type}'};
    ['date', 'reservetime', 'departmentid', 'receivername', 'provinces', 'city', 'county', 'addr', 'employeeid', 'memo'].forEach(function (n) {
        if (f.elements[n]) { d[n] = /^(departmentid|employeeid)$/.test(n) ? f.elements[n].value : escape(f.elements[n].value); } });
    post('${ctx}/fcart/saveFitting.do', d);
}
</script>
</body></html>
