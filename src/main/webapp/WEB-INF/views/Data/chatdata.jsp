<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>聊天统计</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>聊天统计</h3>
<p><a href="#" onclick="location=ctx+'/data/outputchatdata.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<form id="q" onsubmit="return list('/data/chatDataLoading.html', this, 'rows')">
    开始 <input name="date" size="10"> 结束 <input name="date1" size="10"> 导购 <input name="guide" size="6"> 导购门店 <input name="guidedept" size="6"> 会员 <input name="vip" size="6"> 会员门店 <input name="vipdept" size="6"> 页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>list('/data/chatDataLoading.html', document.getElementById('q'), 'rows');</script>
</body>
</html>
