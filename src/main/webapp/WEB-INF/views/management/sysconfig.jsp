<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统参数</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>系统参数</h3>
<form id="cfg" onsubmit="return saveCfg(this)">
<table border="1"><tr><th>编号</th><th>名称</th><th>值</th><th>说明</th></tr>
<c:forEach items="${map}" var="e"><c:if test="${e.key != 'rights' and e.key != 'crmversiontype' and e.key != 'congfigcorp'}">
<tr><td>${e.value.configid}</td><td><c:out value="${e.value.itemname}"/></td>
<td><input data-id="${e.value.configid}" value="<c:out value='${e.value.itemvalue}'/>"></td><td><c:out value="${e.value.itemdec}"/></td></tr>
</c:if></c:forEach>
</table>
<h4>企业微信应用</h4>
<table border="1"><tr><th>AppID</th><th>Token</th><th>Key</th><th></th></tr>
<c:forEach items="${map.congfigcorp}" var="c"><tr data-corp="${c.configcorpid}">
<td><input name="appid" value="<c:out value='${c.appid}'/>"></td><td><input name="teken" value="<c:out value='${c.teken}'/>"></td><td><input name="idkey" value="<c:out value='${c.idkey}'/>"></td>
<td><c:if test="${not empty c.configcorpid}"><a href="#" onclick="return post('/Config/delcorp.html', {configcorpid: '${c.configcorpid}'})">删除</a></c:if></td></tr></c:forEach>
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
<p>系统版本: <c:out value="${version}"/> <c:if test="${usef22 == 1}">（已启用智慧星接口）</c:if></p>
<p>会员门店: <c:forEach items="${dept}" var="d"><c:out value="${d.department}"/> </c:forEach></p>
<p>省份: <c:forEach items="${area}" var="a"><c:out value="${a.name}"/> </c:forEach></p>
<p>城市: <c:forEach items="${citys}" var="a"><c:out value="${a.name}"/> </c:forEach></p>
</body>
</html>
