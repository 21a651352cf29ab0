<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>门店统计</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>门店统计</h3>
<form id="q" onsubmit="return list('/data/deptDataLoading.html', this, 'rows')">
    开始 <input name="d1" value="${d1}" size="10"> 结束 <input name="d2" value="${d2}" size="10"> 渠道 <input name="channels" size="6"> 地区 <input name="address" size="6"> 门店 <input name="department" size="6"> 会员类型 <input name="viptype" size="6"> <button>查询</button>
</form>
<div id="rows"></div>
<script>list('/data/deptDataLoading.html', document.getElementById('q'), 'rows');</script>
</body>
</html>
