<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>菜单设置</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>菜单设置</h3>
<c:set var="saveurl" value="${menutype == '2' ? '/Config/savemenufloat.html' : (menutype == '3' ? '/Config/savevipmenu.html' : '/Config/savemenu.html')}"/>
<p><a href="?parmString=1">公众号菜单</a> | <a href="?parmString=2">浮动菜单</a> | <a href="?parmString=3">会员中心菜单</a>
<c:if test="${menutype == '1'}"> | <a href="#" onclick="return post('/Config/createmenu.html', {})">发布菜单</a></c:if></p>
<form id="menus" onsubmit="return saveMenus(this)">
<table border="1"><tr><th>编号</th><th>上级</th><th>名称</th><th>顺序</th><th>链接</th></tr>
<c:forEach items="${wMenuM}" var="m">
<tr data-id="${m.menuid}"><td>${m.menuid}</td><c:choose><c:when test="${menutype == '3'}"><td></td><td><input name="menuname" value="<c:out value='${m.menuname}'/>"></td><td><input name="menuidx" value="${m.menuidx}" size="3"></td><td></td></c:when>
<c:otherwise><td><input name="pmenuid" value="${m.pmenuid}" size="3"></td><td><input name="menuname" value="<c:out value='${m.menuname}'/>"></td><td><input name="menuidx" value="${m.menuidx}" size="3"></td><td><input name="linkurl" value="<c:out value='${m.linkurl}'/>" size="50"></td></c:otherwise></c:choose></tr>
<c:forEach items="${mapD[m.menuid.toString()]}" var="d">
<tr data-id="${d.menuid}"><td>${d.menuid}</td><td><input name="pmenuid" value="${d.pmenuid}" size="3"></td><td><input name="menuname" value="<c:out value='${d.menuname}'/>"></td><td><input name="menuidx" value="${d.menuidx}" size="3"></td><td><input name="linkurl" value="<c:out value='${d.linkurl}'/>" size="50"></td></tr>
</c:forEach></c:forEach>
</table>
<button>保存</button>
</form>
<p>模块: <c:forEach items="${wMolds}" var="m"><c:out value="${m.moldname}"/>(<c:out value="${m.moldurl}"/>) </c:forEach></p>
<p>图文: <c:forEach items="${wmap}" var="m"><c:out value="${m.title}"/> </c:forEach></p>
<p>公众号: <c:forEach items="${wechatapps}" var="m"><c:out value="${m.moldname}"/> </c:forEach></p>
<script>
function saveMenus(f) {
    var list = [];
    f.querySelectorAll('tr[data-id]').forEach(function (tr) {
        var o = {menuid: +tr.dataset.id}; tr.querySelectorAll('input').forEach(function (i) { o[i.name] = i.name === 'menuname' || i.name === 'linkurl' ? escape(i.value) : i.value; });
        list.push(o);
    });
    return json('${saveurl}', list, function (j) { say(j); location.reload(); });
}
</script>
</body>
</html>
