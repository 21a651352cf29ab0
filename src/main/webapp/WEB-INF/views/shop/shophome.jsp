<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>页面装修</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>页面装修</h3>
<p><a href="${ctx}/shop/shopsettype.html?parmString=${showarea}">添加模块</a>
<c:if test="${hashead == '0'}"> | <a href="${ctx}/shop/microformhead.html?parmString=0|0|${showarea}">添加页头</a></c:if></p>
<form onsubmit="return post('/shop/adjustshowset.html', {showset: [].map.call(this.querySelectorAll('[data-id]'), function (i) { return i.dataset.id + 'Z' + i.value; }).join('F')}, function (j) { say(j); location.reload(); })">
<table border="1"><tr><th>模块</th><th>类型</th><th>名称</th><th>内容</th><th>顺序</th><th></th></tr>
<c:forEach items="${showset}" var="s"><c:if test="${s.ShowSetID != last}"><c:set var="last" value="${s.ShowSetID}"/>
<tr><td>${s.ShowSetID}</td><td>${s.ShowKind}</td><td><c:out value="${s.ShowSetName}"/></td><td><c:out value="${s.ShowSetDec}"/> <c:out value="${s.GoodName}"/> <c:out value="${s.AdUrl}"/></td>
<td><input data-id="${s.ShowSetID}" value="${s.ShowIndex}" size="3"></td>
<td><a href="#" onclick="return edit(${s.ShowKind}, ${s.ShowSetID})">编辑</a>
 <a href="#" onclick="return post('/shop/delshowset.html', {showsetid: '${s.ShowSetID}'}, function (j) { say(j); location.reload(); })">删除</a></td></tr>
</c:if></c:forEach>
</table>
<button>保存顺序</button>
</form>
<script>
var pages = {1:'shopgoods',2:'shopad',4:'navigation',6:'subtittle',7:'goodstype',8:'showbank',9:'bulletin',12:'microformhead'};
function edit(kind, id) { if (pages[kind]) location = ctx + '/shop/' + pages[kind] + '.html?parmString=' + id + (kind == 12 ? '|0' : '') + '|${showarea}'; return false; }
</script>
</body>
</html>
