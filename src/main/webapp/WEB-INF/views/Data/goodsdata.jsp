<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>商品统计</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>商品统计</h3>
<form id="q" onsubmit="return list('/data/goodsDataLoading.html', this, 'rows')">
    开始 <input name="d1" value="${d1}" size="10"> 结束 <input name="d2" value="${d2}" size="10"><br>pv <select name="pv"><option>true</option><option>false</option></select> uv <select name="uv"><option>true</option><option>false</option></select> zan <select name="zan"><option>true</option><option>false</option></select> share <select name="share"><option>true</option><option>false</option></select> appointment <select name="appointment"><option>true</option><option>false</option></select> collect <select name="collect"><option>true</option><option>false</option></select> consult <select name="consult"><option>true</option><option>false</option></select> cart <select name="cart"><option>true</option><option>false</option></select> buy <select name="buy"><option>true</option><option>false</option></select> <button>查询</button>
</form>
<div id="rows"></div>
<script>list('/data/goodsDataLoading.html', document.getElementById('q'), 'rows');</script>
</body>
</html>
