<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>运费设置</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>运费设置</h3>
<form onsubmit="return json('/ship/saveshipment.html', collect(this, {}).filter(function (o) { return o.province && o.fee; }), function (j) { say(j); location.reload(); })">
<table border="1"><tr><th>省份编号</th><th>名称</th><th>运费</th></tr>
<c:forEach items="${shipment}" var="s"><tr data-row><td><input name="province" value="${s.province}" readonly size="8"></td><td><c:out value="${s.name}"/></td><td><input name="fee" value="${s.fee}" size="6"></td></tr></c:forEach>
<tr data-row><td><input name="province" size="8"></td><td>新增</td><td><input name="fee" size="6"></td></tr>
</table>
<button>保存</button>
</form>
</body>
</html>
