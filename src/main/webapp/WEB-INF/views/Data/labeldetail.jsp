<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>标签明细</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>标签明细</h3>
<p><a href="#" onclick="var f=document.getElementById('q');location=ctx+'/data/outlabeldetail.html?d1='+f.date.value+'&d2='+f.date1.value+'&labelid='+f.labelid.value;return false;">导出</a></p>
<form id="q" onsubmit="return list('/data/labelDetailLoading.html', this, 'rows')">
    开始 <input name="date" value="${d1}" size="10"> 结束 <input name="date1" value="${d2}" size="10"> 标签 <input name="labelid" size="6"> 页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>list('/data/labelDetailLoading.html', document.getElementById('q'), 'rows');</script>
</body>
</html>
