<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>权限设置</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>权限设置</h3>
<p>角色: <c:out value="${map.rolename}"/></p>
<form onsubmit="return saveRight(this)">
<c:forEach items="${map.handle}" var="h">
    <div style="margin-left:${h.poperatingid == 0 ? 0 : 20}px"><label><input type="checkbox" name="h" value="${h.operatingid}" ${h.memo == '1' ? 'checked' : ''}> <c:out value="${h.operating}"/></label></div>
</c:forEach>
<button>保存</button> <a href="${ctx}/right/right.html">返回</a>
</form>
<script>
function saveRight(f) {
    var ids = [].map.call(f.querySelectorAll('[name=h]:checked'), function (c) { return c.value; });
    return json('/right/saveright.html', {role: '${map.roleid}', handles: ids.length ? ids.join(',') : ','});
}
</script>
</body>
</html>
