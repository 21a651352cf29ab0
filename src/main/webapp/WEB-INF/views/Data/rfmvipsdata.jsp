<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>RFM会员分析</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>RFM会员分析</h3>
<form id="q" onsubmit="return list('/data/rfmvipsdata.html', this, 'rows')">
    渠道 <input name="channels" size="6"> 地区 <input name="address" size="6"> 门店 <input name="department" size="6"> <button>查询</button>
</form>
<div id="rows"></div>
<script>list('/data/rfmvipsdata.html', document.getElementById('q'), 'rows');</script>
</body>
</html>
