<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>商品标签统计</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>商品标签统计</h3>
<p><a href="#" onclick="location=ctx+'/data/outgoodslable.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<form id="q" onsubmit="return list('/data/labelProudctLoading.html', this, 'rows')">
    开始 <input name="d1" value="${d1}" size="10"> 结束 <input name="d2" value="${d2}" size="10"> 排序 <input name="orderby" value="11" size="6"> <button>查询</button>
</form>
<div id="rows"></div>
<script>list('/data/labelProudctLoading.html', document.getElementById('q'), 'rows');</script>
</body>
</html>
