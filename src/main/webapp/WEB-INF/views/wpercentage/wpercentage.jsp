<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>分成比例</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>分成比例</h3>
<form onsubmit="return json('/wpercentage/savepercentage.html', collect(this, {}).filter(function (o) { return o.percentageid !== '0' || o.percentage; }), function (j) { say(j); location.reload(); })">
<table border="1"><tr><th>编号</th><th>比例</th><th>删除</th></tr>
<c:forEach items="${wpercentagelist}" var="p"><tr data-row><td><input name="percentageid" value="${p.percentageid}" readonly size="4"></td><td><input name="percentage" value="${p.percentage}" size="6"></td>
<td><select name="creater"><option value="0">否</option><option value="1">是</option></select></td></tr></c:forEach>
<tr data-row><td><input name="percentageid" value="0" readonly size="4"></td><td><input name="percentage" size="6"></td><td></td></tr>
</table>
<button>保存</button>
</form>
</body>
</html>
