<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>角色权限</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>角色权限</h3>
<form id="roles" onsubmit="return saveRoles()">
<table border="1"><tr><th>角色</th><th>类型</th><th>删除</th><th></th></tr>
<c:forEach items="${role}" var="r"><tr data-id="${r.roleid}">
    <td><input name="rolename" value="<c:out value='${r.rolename}'/>"></td><td><input name="roletype" value="${r.roletype}" size="2"></td>
    <td><input type="checkbox" name="memo"></td>
    <td><a href="${ctx}/right/rightset.html?roleid=${r.roleid}">权限设置</a></td></tr></c:forEach>
<tr data-id="0"><td><input name="rolename" placeholder="新角色"></td><td><input name="roletype" value="1" size="2"></td><td></td><td></td></tr>
</table>
<button>保存</button>
</form>
<script>
function saveRoles() {
    var list = [];
    document.querySelectorAll('#roles tr[data-id]').forEach(function (tr) {
        var name = tr.querySelector('[name=rolename]').value, del = tr.querySelector('[name=memo]');
        if (tr.dataset.id === '0' && !name) return;
        list.push({roleid: +tr.dataset.id, rolename: name, roletype: tr.querySelector('[name=roletype]').value, memo: del && del.checked ? '1' : '0'});
    });
    return json('/right/saverole.html', list, function (j) { say(j); location.reload(); });
}
</script>
</body>
</html>
