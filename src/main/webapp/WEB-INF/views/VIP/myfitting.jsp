<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>我的预约</title></head>
<body>
<h1>${enter == 'guide' ? '顾客预约' : '我的预约'}</h1>
<form onsubmit="load(this); return false">
  方式 <select name="visit"><option value="">全部</option><c:if test="${storeflag}"><option value="0">到店</option></c:if>
  <c:if test="${visitflag}"><option value="1">上门</option></c:if><c:if test="${expresflag}"><option value="2">快递</option></c:if></select>
  状态 <select name="status"><option value="">全部</option><option value="0">待确认</option><option value="4">已确认</option><option value="1">已完成</option><option value="2">已取消</option><option value="3">已过期</option></select>
  第 <input name="pageNo" value="1" size="3"> 页 <button type="submit">查询</button>
</form>
<p>预约单号 <input id="fit" size="8">
  <button onclick="location.href='${ctx}/fitting/${enter == 'guide' ? 'guidfittingdtl' : 'fittingdtl'}.html?type=0&fitting=' + fit.value + '&employeeid=' + (emp[fit.value] || '')">详情</button>
  <c:if test="${enter == 'guide'}"><button onclick="post('${ctx}/fitting/handlefit.do', {Fitting: fit.value, handletype: 4})">确认</button>
  <button onclick="post('${ctx}/fitting/handlefit.do', {Fitting: fit.value, handletype: 1})">完成</button></c:if>
  <button onclick="post('${ctx}/fitting/handlefit.do', {Fitting: fit.value, handletype: 2})">取消</button></p>
<pre id="out"></pre>
<c:if test="${not empty backurl}"><p><a href="${ctx}/${backurl}">返回</a></p></c:if>
<script>
var emp = {};
function load(f) { post('${ctx}/fitting/fittingdata.do', {enter: '${enter}', visit: f.visit.value, status: f.status.value, pageNo: f.pageNo.value})
    .then(function (t) { links(t, ['Fitting'], function (id, x) { emp[id] = x.EmployeeID || ''; return '#'; }, String); }); }
load(document.forms[0]);
</script>
</body></html>
