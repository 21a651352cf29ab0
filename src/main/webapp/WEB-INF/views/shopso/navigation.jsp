<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导航模块</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>导航模块</h3>
<form onsubmit="return json('/shopso/saveshopad.html', collect(this, {showsetid: '${empty ShowSetID ? 0 : ShowSetID}', formid: '${formid}', showkind: '4'}), function (j) { say(j); })">
<table border="1"><tr><th>showsetdtlid</th><th>imgpath</th><th>adurl</th><th>goodid</th><th>goodstypeid</th><th>ticketid</th></tr>
<c:forEach items="${showset}" var="s"><c:if test="${not empty s.ShowSetDtlId}"><tr data-row><td><input name="showsetdtlid" value="<c:out value='${s.ShowSetDtlId}'/>" size="12"></td><td><input name="imgpath" value="<c:out value='${s.ImgPath}'/>" size="12"></td><td><input name="adurl" value="<c:out value='${s.AdUrl}'/>" size="12"></td><td><input name="goodid" value="<c:out value='${s.GoodsID}'/>" size="12"></td><td><input name="goodstypeid" value="<c:out value='${s.GoodsTypeID}'/>" size="12"></td><td><input name="ticketid" value="<c:out value='${s.TicketID}'/>" size="12"></td></tr></c:if></c:forEach>
<tr data-row><td><input name="showsetdtlid" value="0" size="12"></td><td><input name="imgpath" value="" size="12"></td><td><input name="adurl" value="" size="12"></td><td><input name="goodid" value="" size="12"></td><td><input name="goodstypeid" value="0" size="12"></td><td><input name="ticketid" value="0" size="12"></td></tr>
</table>
<button>保存</button> <a href="${ctx}/shopso/shophome.html?parmString=${formid}">返回</a>
</form>
<p>商品分类: <c:forEach items="${goodstype}" var="t">${t.goodstypeid}=<c:out value="${t.goodstype}"/> </c:forEach></p>
</body>
</html>
