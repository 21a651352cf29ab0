<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>接口申请</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>接口申请</h3>
<p><a href="${ctx}/apply/apply.html">申请</a></p>
<form id="q" onsubmit="return list('/apply/applylistdata.html', this, 'rows', acts)">
    申请号 <input name="ApplyID" value="" size="10"> 门店编号 <input name="Code" value="" size="10"> 门店 <input name="DepartmentID" value="" size="10"> 状态 <input name="ApplyFlag" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="#" onclick="return post(\'/apply/deleteapply.html\',{applyid:\''+v(o,'applyid')+'\'},function(j){say(j);document.querySelector(\'#q button\').click();})">删除</a>'; }
list('/apply/applylistdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
