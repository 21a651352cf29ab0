<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统操作日志</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>系统操作日志</h3>
<p><a href="#" onclick="location=ctx+'/Config/outputTemplate.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<form id="q" onsubmit="return list('/Config/getLogData.html', this, 'rows')">
    开始日期 <input name="date" value="" size="10"> 结束日期 <input name="date1" value="" size="10"> 用户 <input name="user" value="" size="10"> 操作 <input name="handler" value="" size="10"> 来源 <input name="source" value="" size="10"> 内容 <input name="note" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
list('/Config/getLogData.html', document.getElementById('q'), 'rows');
</script>
</body>
</html>
