<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>会员类型</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>会员类型</h3>
<p><a href="${ctx}/vipType/viptypeform.html">新增会员类型</a> | <a href="${ctx}/vipmanager/viptypes.html">批量编辑</a><c:if test="${zhxisrun}"> (已启用智慧星接口)</c:if></p>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="' + ctx + '/vipType/viptypeform.html?parmString=' + v(o, 'viptypeid') + '">编辑</a> <a href="#" onclick="return post(\'/vipType/delvipType.html\',{vipTypeid:\'' + v(o, 'viptypeid') + '\'},function(j){say(j);location.reload();})">删除</a>'; }
post('/vipType/viptypedata.html', {}, grid('rows', acts));
</script>
</body>
</html>
