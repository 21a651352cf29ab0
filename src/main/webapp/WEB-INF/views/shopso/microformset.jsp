<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>微页面设置</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>微页面设置</h3>
<form onsubmit="return json('/shopso/savemicroform.html', collect(this, {}).filter(function (o) { return o.formid !== '0' || o.formtitle; }), function (j) { say(j); location.reload(); })">
<table border="1"><tr><th>编号</th><th>标题</th><th>状态</th><th></th></tr>
<c:forEach items="${showset}" var="m"><tr data-row><td><input name="formid" value="${m.formid}" readonly size="4"></td><td><input name="formtitle" value="<c:out value='${m.formtitle}'/>"></td><td>${m.status}</td>
<td><a href="${ctx}/shopso/shophome.html?parmString=${m.formid}">装修</a></td></tr></c:forEach>
<tr data-row><td><input name="formid" value="0" readonly size="4"></td><td><input name="formtitle"></td><td></td><td>新增</td></tr>
</table>
<button>保存</button>
</form>
</body>
</html>
