<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>商品分类</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>商品分类</h3>
<form id="types" onsubmit="return saveTypes(this)">
<table border="1"><tr><th>编号</th><th>代码</th><th>分类</th><th>顺序</th><th>图片</th><th></th></tr>
<c:forEach items="${goodstypelist}" var="t"><tr data-type="${t.GoodsTypeID}">
<td>${t.GoodsTypeID}</td><td><input name="code" value="<c:out value='${t.Code}'/>" size="6"></td><td><input name="name" value="<c:out value='${t.GoodsType}'/>"></td>
<td><input name="index" value="${t.DisplayInx}" size="3"></td><td><input name="imgpath" value="<c:out value='${t.ImageUrl}'/>"></td>
<td><a href="#" onclick="return post('/goodstype/goodstype/delgoodstype.html', {id: '${t.GoodsTypeID}', parentid: ''}, function (j) { say(j); location.reload(); })">删除</a></td></tr>
<c:if test="${level == 'two'}"><c:forEach items="${t.SubTypes}" var="s"><tr data-sub="${s.GoodsSubTypeID}" data-parent="${t.GoodsTypeID}">
<td>└ ${s.GoodsSubTypeID}</td><td></td><td><input name="name" value="<c:out value='${s.Name}'/>"></td><td><input name="index" value="${s.DisplayInx}" size="3"></td><td></td>
<td><a href="#" onclick="return post('/goodstype/goodssubtype/delgoodstype.html', {id: '${s.GoodsSubTypeID}', parentid: '${t.GoodsTypeID}'}, function (j) { say(j); location.reload(); })">删除</a></td></tr></c:forEach></c:if>
</c:forEach>
</table>
<p>新分类: 代码 <input id="ncode" size="6"> 名称 <input id="nname"> 顺序 <input id="nindex" value="0" size="3">
<c:if test="${level == 'two'}"> 上级分类编号(子分类) <input id="nparent" size="6"></c:if></p>
<button>保存</button>
</form>
<script>
function saveTypes(f) {
    var types = [], subs = [];
    f.querySelectorAll('tr[data-type]').forEach(function (tr) {
        var o = {id: tr.dataset.type}; tr.querySelectorAll('input').forEach(function (i) { o[i.name] = i.value; }); types.push(o); });
    f.querySelectorAll('tr[data-sub]').forEach(function (tr) {
        var o = {id: tr.dataset.sub, goodstypeid: tr.dataset.parent}; tr.querySelectorAll('input').forEach(function (i) { o[i.name] = i.value; }); subs.push(o); });
    var name = document.getElementById('nname').value, parent = document.getElementById('nparent');
    var send = function () { return post('/goodstype/savegoodstype.html', {goodstypes: JSON.stringify(types), goodssubtypes: JSON.stringify(subs)}, function (j) { say(j); location.reload(); }); };
    if (!name) return send();
    var sub = parent && parent.value;
    post('/goodstype/' + (sub ? 'goodssubtype' : 'goodstype') + '/getgoodstypeid.html', {}, function (j) {
        var idx = document.getElementById('nindex').value;
        if (sub) subs.push({id: j.data, goodstypeid: parent.value, name: name, index: idx});
        else types.push({id: j.data, code: document.getElementById('ncode').value, name: name, index: idx, imgpath: ''});
        send();
    });
    return false;
}
</script>
</body>
</html>
