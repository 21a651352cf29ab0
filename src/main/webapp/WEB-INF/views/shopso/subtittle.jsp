<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>标题模块</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>标题模块</h3>
<form onsubmit="return post('/shopso/savesubtittle.html', this)">
<input type="hidden" name="showsetid" value="${ShowSetID}"><input type="hidden" name="formid" value="${formid}">
<p>标题 <input name="tittlename" value="<c:out value='${showset[0].ShowSetName}'/>"></p>
<p>分类 <select name="goodstypeid"><option value=""></option><c:forEach items="${goodstype}" var="t"><option value="${t.goodstypeid}" ${t.goodstypeid == showset[0].GoodsID ? 'selected' : ''}><c:out value="${t.goodstype}"/></option></c:forEach></select>
 链接 <input name="adurl" value="<c:out value='${showset[0].AdUrl}'/>" size="40"></p>
<button>保存</button> <a href="${ctx}/shopso/shophome.html?parmString=${formid}">返回</a>
</form>
</body>
</html>
