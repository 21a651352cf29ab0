<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>预约试衣单</title></head>
<body>
<h1>预约试衣单</h1>
<form id="q" onsubmit="load(); return false">
<p>状态 <select name="status"><option value="0">全部</option><option value="1">待确认</option><option value="2">已完成</option><option value="3">已取消</option>
   <option value="4">已过期</option><option value="5">已确认</option><option value="6">已拒绝</option></select>
   方式 <select name="fittingtype"><option value="-1">全部</option><option value="0">到店</option><option value="1">上门</option><option value="2">快递</option></select>
   单号 <input name="no" size="10"> 会员 <input name="vip" size="10"> 门店 <input name="department" size="10"> 导购 <input name="employee" size="10"></p>
<p>预约日期 <input name="bdate" value="${date}" size="10"> 至 <input name="edate" value="${date1}" size="10">
   下单日期 <input name="cbdate" size="10"> 至 <input name="cedate" size="10">
   第 <input name="pageno" value="1" size="3"> 页 <button type="submit">查询</button></p>
</form>
<p>预约单 <input id="fit" size="8"> <button onclick="location.href='${ctx}/fitting/fittinglistdtl.html?parmString=' + fit.value">查看明细</button></p>
<pre id="out"></pre>
<script>
function load() {
    var f = document.getElementById('q'), d = {pagesize: 20};
    ['status', 'fittingtype', 'no', 'vip', 'department', 'employee', 'bdate', 'edate', 'cbdate', 'cedate', 'pageno'].forEach(function (n) { d[n] = f.elements[n].value; });
    post('${ctx}/fitting/fittinglistdata.do', d);
}
load();
</script>
</body></html>
