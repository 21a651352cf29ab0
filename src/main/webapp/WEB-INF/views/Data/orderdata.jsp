<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>订单统计</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>订单统计</h3>
<form id="q" onsubmit="return list('/data/orderDataLoading.html', this, 'rows')">
    开始 <input name="d1" value="${d1}" size="10"> 结束 <input name="d2" value="${d2}" size="10"> <button>查询</button>
</form>
<div id="rows"></div>
<script>list('/data/orderDataLoading.html', document.getElementById('q'), 'rows');</script>
</body>
</html>
