<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>配套商品</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>配套商品</h3>
<form id="sup" onsubmit="return saveSup(this)">
<table border="1"><tr><th>配套名称</th></tr>
<c:forEach items="${support}" var="s"><tr><td><input name="name" value="<c:out value='${s.Name}'/>"></td></tr></c:forEach>
<tr><td><input name="name"></td></tr>
</table>
<button>保存</button> <a href="${ctx}/goods/goodslist.html">返回</a>
</form>
<script>
function saveSup(f) {
    var list = [].map.call(f.querySelectorAll('[name=name]'), function (i) { return {goodsid: '<c:out value="${goodsid}"/>', name: i.value}; });
    return json('/goods/savesupporting.html', list);
}
</script>
</body>
</html>
