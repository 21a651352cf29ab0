<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>分成比例</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>分成比例</h3>
<form id="cfg" onsubmit="return saveCfg(this)">
<table border="1"><tr><th>编号</th><th>名称</th><th>值</th><th>说明</th></tr>
<c:forEach items="${map}" var="e"><c:if test="${e.key != 'rights' and e.key != 'crmversiontype' and e.key != 'congfigcorp'}">
<tr><td>${e.value.configid}</td><td><c:out value="${e.value.itemname}"/></td>
<td><input data-id="${e.value.configid}" value="<c:out value='${e.value.itemvalue}'/>"></td><td><c:out value="${e.value.itemdec}"/></td></tr>
</c:if></c:forEach>
</table>
<button>保存</button>
</form>
<script>
function saveCfg(f) {
    var cs = [].map.call(f.querySelectorAll('[data-id]'), function (i) { return {configid: i.dataset.id, itemvalue: escape(i.value)}; });
    var corps = [].map.call(f.querySelectorAll('tr[data-corp]'), function (tr) {
        var o = {configcorpid: tr.dataset.corp || null}; tr.querySelectorAll('input').forEach(function (i) { o[i.name] = i.value; }); return o; })
        .filter(function (o) { return o.configcorpid || o.appid; });
    return json('/Config/saveconfigs.html', {wConfigs: cs, wConfigcorps: corps});
}
</script>
</body>
</html>
