<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>商城商品分类</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>商城商品分类</h3>
<p>分类数: ${rows}，最大顺序: ${maxindex}</p>
<form id="types" onsubmit="return saveTypes(this)">
<table border="1"><tr><th>编号</th><th>分类</th><th>顺序</th><th></th></tr>
<c:forEach items="${goodstypes}" var="t"><tr data-id="${t.goodstypeid}">
<td>${t.goodstypeid}</td><td><input name="goodstype" value="<c:out value='${t.goodstype}'/>"></td><td><input name="displayinx" value="${t.displayinx}" size="3"></td>
<td><a href="#" onclick="return post('/wgoodstype/deloneGoodstype.html', {id1: '${t.goodstypeid}', goodstype: ''}, function (j) { say(j); location.reload(); })">删除</a>
 <a href="<c:out value='${rootUrl}'/>/mallgoods/${t.goodstypeid}/goodslist.html" target="_blank">商城链接</a></td></tr></c:forEach>
<tr data-id="-1"><td>新</td><td><input name="goodstype"></td><td><input name="displayinx" value="${maxindex + 1}" size="3"></td><td></td></tr>
</table>
<button>保存</button>
</form>
<script>
function saveTypes(f) {
    var list = [];
    f.querySelectorAll('tr[data-id]').forEach(function (tr) {
        var n = tr.querySelector('[name=goodstype]').value;
        if (tr.dataset.id === '-1' && !n) return;
        list.push({goodstypeid: tr.dataset.id, goodstype: escape(n), displayinx: tr.querySelector('[name=displayinx]').value});
    });
    return json('/wgoodstype/saveGoodstype.html', list, function (j) { say(j); location.reload(); });
}
</script>
</body>
</html>
