<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>门店新增会员目标</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>门店新增会员目标</h3>
<p><a href="#" onclick="location=ctx+'/management/outputwdeptmonthaimvip.html?year='+document.getElementById('q').year.value;return false;">导出</a></p>
<form id="q" onsubmit="return list('/management/wdeptmonthaimviplistdata.html', this, 'rows')">
    年份 <input name="year" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
list('/management/wdeptmonthaimviplistdata.html', document.getElementById('q'), 'rows');
</script>
</body>
</html>
