<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>会员标签统计</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>会员标签统计</h3>
<p><c:out value="${d1}"/> ~ <c:out value="${d2}"/> | <a href="${ctx}/data/labelDetail.html">标签明细</a></p>
<form id="q" onsubmit="return list('/data/labelDataLoading.html', this, 'rows')">
    渠道 <input name="channels" size="6"> 地区 <input name="address" size="6"> 门店 <input name="department" size="6"> 会员类型 <input name="viptype" size="6"> <button>查询</button>
</form>
<div id="rows"></div>
<script>list('/data/labelDataLoading.html', document.getElementById('q'), 'rows');</script>
</body>
</html>
