<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>自动任务</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>自动任务</h3>

<form id="q" onsubmit="return list('/autorunset/autorunlistdata.html', this, 'rows', acts)">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="'+ctx+'/autorunset/autorunset.html?parmString='+v(o,'autorunid')+'">编辑</a>'; }
list('/autorunset/autorunlistdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
