<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>会员分组</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>会员分组</h3>
<p><a href="#" onclick="location=ctx+'/data/outputGroupVipsList.html?type='+document.getElementById('q').type.value;return false;">导出</a></p>
<form id="q" onsubmit="return list('/data/groupVipsDataList.html', this, 'rows')">
    分组 <input name="type" value="1" size="4"> 页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>list('/data/groupVipsDataList.html', document.getElementById('q'), 'rows');</script>
</body>
</html>
