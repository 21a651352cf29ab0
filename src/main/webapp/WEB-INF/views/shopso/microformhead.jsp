<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>页头</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>页头</h3>
<form onsubmit="return json('/shopso/saveshophead.html', collect(this, {showsetid: '${empty ShowSetID ? 0 : ShowSetID}', formid: '${formid}', formid: document.getElementById('formid').value, showkind: '12'}), function (j) { say(j); })">
<p>微页面编号 <input id="formid" value="<c:out value='${formid}'/>" size="5"></p>
<table border="1"><tr><th>showsetdtlid</th><th>imgpath</th><th>adurl</th><th>goodid</th><th>goodstypeid</th><th>ticketid</th><th>imgpath1</th></tr>
<c:forEach items="${showset}" var="s"><c:if test="${not empty s.ShowSetDtlId}"><tr data-row><td><input name="showsetdtlid" value="<c:out value='${s.ShowSetDtlId}'/>" size="10"></td><td><input name="imgpath" value="<c:out value='${s.ImgPath}'/>" size="10"></td><td><input name="adurl" value="<c:out value='${s.AdUrl}'/>" size="10"></td><td><input name="goodid" value="<c:out value='${s.GoodsID}'/>" size="10"></td><td><input name="goodstypeid" value="<c:out value='${s.GoodsTypeID}'/>" size="10"></td><td><input name="ticketid" value="<c:out value='${s.TicketID}'/>" size="10"></td><td><input name="imgpath1" value="<c:out value='${FocusImg}'/>" size="10"></td></tr></c:if></c:forEach>
<c:if test="${empty showset or empty showset[0].ShowSetDtlId}"><tr data-row><td><input name="showsetdtlid" value="1" size="10"></td><td><input name="imgpath" value="" size="10"></td><td><input name="adurl" value="" size="10"></td><td><input name="goodid" value="" size="10"></td><td><input name="goodstypeid" value="0" size="10"></td><td><input name="ticketid" value="0" size="10"></td><td><input name="imgpath1" size="10"></td></tr></c:if>
</table>
<button>保存</button> <a href="${ctx}/shopso/shophome.html?parmString=${formid}">返回</a>
</form>
<p>模板: <c:forEach items="${mold}" var="m"><c:out value="${m.moldname}"/> </c:forEach></p><p>店铺设置: <c:out value="${wConfig.itemvalue}"/></p>
</body>
</html>
