<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>服装尺码对照</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>服装尺码对照</h3>
<form id="chart" onsubmit="return saveChart(this)">
<table border="1"><tr><th>尺码</th><th>身高从</th><th>身高到</th><th>体重从</th><th>体重到</th><th>顺序</th><th></th></tr>
<c:forEach items="${sizecharts}" var="s"><tr data-id="${s.sizechartid}">
<td><select name="sizeid"><c:forEach items="${sizes}" var="z"><option value="${z.sizeid}" ${z.sizeid == s.sizeid ? 'selected' : ''}><c:out value="${z.size}"/></option></c:forEach></select></td>
<td><input name="height1" value="${s.height1}" size="5"></td><td><input name="height2" value="${s.height2}" size="5"></td>
<td><input name="weight1" value="${s.weight1}" size="5"></td><td><input name="weight2" value="${s.weight2}" size="5"></td>
<td><input name="displayindex" value="${s.displayindex}" size="3"></td>
<td><a href="#" onclick="return post('/size/delsizechart.html', {sizechartid: '${s.sizechartid}'}, function (j) { say(j); location.reload(); })">删除</a></td></tr></c:forEach>
<tr data-id="0"><td><select name="sizeid"><option value=""></option><c:forEach items="${sizes}" var="z"><option value="${z.sizeid}"><c:out value="${z.size}"/></option></c:forEach></select></td>
<td><input name="height1" size="5"></td><td><input name="height2" size="5"></td><td><input name="weight1" size="5"></td><td><input name="weight2" size="5"></td><td><input name="displayindex" value="${sizechartssize + 1}" size="3"></td><td></td></tr>
</table>
<button>保存</button>
</form>
<script>
function saveChart(f) {
    var list = [];
    f.querySelectorAll('tr[data-id]').forEach(function (tr) {
        var o = {sizechartid: tr.dataset.id, sizetype: '1'}; tr.querySelectorAll('[name]').forEach(function (i) { o[i.name] = i.value; });
        if (o.sizechartid !== '0' || o.sizeid) list.push(o);
    });
    return post('/size/savesize.html', {json: JSON.stringify({json: list})}, function (j) { say(j); location.reload(); });
}
</script>
</body>
</html>
