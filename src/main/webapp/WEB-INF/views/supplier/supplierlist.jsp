<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>供应商</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>供应商</h3>
<p><a href="${ctx}/supplier/editsupplier.html">新增供应商</a></p>
<form id="q" onsubmit="return list('/supplier/listdata.html', this, 'rows', acts)">
    编号 <input name="no" value="" size="10"> 名称 <input name="department" value="" size="10"> 省 <input name="province" value="" size="10"> 市 <input name="city" value="" size="10"> 区 <input name="county" value="" size="10"> 状态 <input name="status" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="'+ctx+'/supplier/editsupplier.html?parmString='+v(o,'supplierid')+'">编辑</a> <a href="#" onclick="return post(\'/supplier/delsupplier.html\',{supplierid:\''+v(o,'supplierid')+'\'},function(j){say(j);document.querySelector(\'#q button\').click();})">删除</a>'; }
list('/supplier/listdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
