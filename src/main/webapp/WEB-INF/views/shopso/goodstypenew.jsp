<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>商品分类模块</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>商品分类模块</h3>
<form onsubmit="var h = fields(document.getElementById('h')); return json('/shopso/savegoodstypenew.html', collect(this, Object.assign({showsetid: '${empty ShowSetID ? 0 : ShowSetID}', formid: '${formid}'}, h)), function (j) { say(j); })">
<table border="1"><tr><th>序号</th><th>分类</th></tr>
<c:forEach items="${showsetdtl}" var="s"><c:if test="${not empty s.ShowSetDtlId}"><tr data-row><td><input name="showsetdtlid" value="${s.ShowSetDtlId}" size="3"></td><td><input name="goodstypeid" value="<c:out value='${s.GoodsTypeID}'/>"> <c:out value="${s.GoodsType}"/>
 <select name="goodsid"><option value=""></option><c:forEach items="${goodssubtype}" var="b"><c:if test="${b.goodstypeid == s.GoodsTypeID}"><option value="${b.goodssubtypeid}" ${b.goodssubtypeid == s.GoodsID ? 'selected' : ''}><c:out value="${b.name}"/></option></c:if></c:forEach></select></td></tr></c:if></c:forEach>
<tr data-row><td><input name="showsetdtlid" value="${fn:length(showsetdtl) + 1}" size="3"></td><td><select name="goodstypeid"><c:forEach items="${goodstype}" var="t"><option value="${t.goodstypeid}"><c:out value="${t.goodstype}"/></option></c:forEach></select><input type="hidden" name="goodsid" value=""></td></tr>
</table>
<button>保存</button> <a href="${ctx}/shopso/shophome.html?parmString=${formid}">返回</a>
</form>
<form id="h">显示名称 <input name="goodid" value="${empty showset.showgoodsname ? 1 : showset.showgoodsname}" size="2"> 价格 <input name="adurl" value="${empty showset.showpirce ? 1 : showset.showpirce}" size="2">
 标签 <input name="focusimg" value="${empty showset.showtag ? 0 : showset.showtag}" size="2"> 每行 <input name="numofrow" value="${empty showset.numofrow ? 2 : showset.numofrow}" size="2"> 排序 <input name="orderby" value="${empty showset.orderby ? 0 : showset.orderby}" size="2"> 显示商品名 <input name="showgoodsname" value="1" size="2"></form>
</body>
</html>
