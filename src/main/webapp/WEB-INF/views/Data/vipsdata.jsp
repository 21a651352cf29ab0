<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>会员统计</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>会员统计</h3>
<p><a href="${ctx}/data/vipsIntegralLoading.html">会员积分</a> | <a href="${ctx}/data/rfmvipsLoading.html">RFM分析</a></p>
<form id="q" onsubmit="return list('/data/vipsDataLoading.html', this, 'rows')">
    开始 <input name="d1" value="${d1}" size="10"> 结束 <input name="d2" value="${d2}" size="10"><br>sex <select name="sex"><option>true</option><option>false</option></select> age <select name="age"><option>true</option><option>false</option></select> active <select name="active"><option>true</option><option>false</option></select> province <select name="province"><option>true</option><option>false</option></select> register <select name="register"><option>true</option><option>false</option></select><br>渠道 <input name="channels" size="6"> 地区 <input name="address" size="6"> 门店 <input name="department" size="6"> <button>查询</button>
</form>
<div id="rows"></div>
<script>list('/data/vipsDataLoading.html', document.getElementById('q'), 'rows');</script>
</body>
</html>
