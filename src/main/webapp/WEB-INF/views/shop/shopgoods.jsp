<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>商品模块</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>商品模块</h3>
<form id="g" onsubmit="return json('/shop/saveshopgoods.html', collect(this, Object.assign({showsetid: '${empty showset ? 0 : showset[0].ShowSetID}', showarea: '${showarea}'}, fields(document.getElementById('h')))), function (j) { say(j); })">
<table border="1"><tr><th>商品</th><th>图片</th><th>名称</th></tr>
<c:forEach items="${showset}" var="s"><c:if test="${not empty s.GoodsID}"><tr data-row><td><input name="goodsid" value="<c:out value='${s.GoodsID}'/>"></td><td><input name="imgpath" value="<c:out value='${s.ImgPath}'/>"></td><td><c:out value="${s.GoodName}"/></td></tr></c:if></c:forEach>
<tr data-row id="new"><td><input name="goodsid"></td><td><input name="imgpath"></td><td>新增</td></tr>
</table>
<button>保存</button> <a href="${ctx}/shop/shophome.html?parmString=${showarea}">返回</a>
</form>
<form id="h">显示名称 <input name="showgoodsname" value="${empty showset ? 1 : showset[0].ShowGoodsName}" size="2"> 标签 <input name="showtag" value="${empty showset ? 0 : showset[0].ShowTag}" size="2">
 价格 <input name="showpirce" value="${empty showset ? 1 : showset[0].ShowPirce}" size="2"> 每行 <input name="numofrow" value="${empty showset ? 2 : showset[0].NumOfRow}" size="2"> 顺序 <input name="showindex" value="${empty showset ? 0 : showset[0].ShowIndex}" size="2"></form>
<h4>选择商品</h4>
<form id="q" onsubmit="return list('/shop/goodsdata.html', this, 'rows', pick)">名称 <input name="GoodName"> 页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button></form>
<div id="rows"></div>
<script>
function pick(o) { return '<a href="#" onclick="var n=document.getElementById(\'new\');n.querySelector(\'[name=goodsid]\').value=\'' + v(o, 'goodsid') + '\';n.querySelector(\'[name=imgpath]\').value=\'' + v(o, 'imgpath') + '\';return false;">选择</a>'; }
</script>
</body>
</html>
