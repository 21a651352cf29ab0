<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>门店会员统计</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>门店会员统计</h3>
<p><a href="#" onclick="location=ctx+'/data/outputdeptvipdata.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<form id="q" onsubmit="return list('/data/deptVipDataLoading.html', this, 'rows')">
    年 <select name="year"><c:forEach items="${allyear}" var="y"><option ${y == nowyear ? 'selected' : ''}>${y}</option></c:forEach></select>
    月 <select name="month"><c:forEach items="${allmonth}" var="m"><option ${m == nowmonth ? 'selected' : ''}>${m}</option></c:forEach></select>
    排序 <input name="sort" size="4"> <span>本月天数 ${monthdays}</span><br>渠道 <input name="channels" size="6"> 地区 <input name="address" size="6"> 门店 <input name="department" size="6"> 会员类型 <input name="viptype" size="6"> <button>查询</button>
</form>
<div id="rows"></div>
<script>list('/data/deptVipDataLoading.html', document.getElementById('q'), 'rows');</script>
</body>
</html>
