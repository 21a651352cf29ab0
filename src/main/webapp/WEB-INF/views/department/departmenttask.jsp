<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>门店任务</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>门店任务</h3>
<p><a href="${ctx}/management/wtaskdtl.html?parmString=0">新增任务</a></p>
<form id="q" onsubmit="return list('/management/wtasklistdata.html', this, 'rows', acts)">
    开始 <input name="date" value="" size="10"> 结束 <input name="date1" value="" size="10"> 级别 <input name="rank" value="-1" size="10"> 任务 <input name="taskname" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="'+ctx+'/management/wtaskdtl.html?parmString='+v(o,'taskid')+'">编辑</a> <a href="#" onclick="return post(\'/management/copywtask.html\',{taskid:\''+v(o,'taskid')+'\'},function(j){say(j);document.querySelector(\'#q button\').click();})">复制</a> <a href="#" onclick="return post(\'/management/delwtask.html\',{taskid:\''+v(o,'taskid')+'\'},function(j){say(j);document.querySelector(\'#q button\').click();})">删除</a>'; }
list('/management/wtasklistdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
