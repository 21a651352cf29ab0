<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>维修单详情</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>维修单详情</h3>
<c:set var="row" value="${repair}"/><%@ include file="../include/row.jspf" %>
<h4>明细</h4>
<c:set var="rows" value="${repairdtl}"/><%@ include file="../include/rows.jspf" %>
<c:set var="id" value="${repair.RepairID}"/>
<c:if test="${empty transactionflag}">
<p><a href="#" onclick="return post('/repairmanage/${id}/yes/respondrepair.html', {}, function (j) { say(j); location.reload(); })">同意</a>
 | <a href="#" onclick="return post('/repairmanage/${id}/no/respondrepair.html', {}, function (j) { say(j); location.reload(); })">拒绝</a></p>
<form onsubmit="this.json.value = JSON.stringify(collect(this)); return post('/repairmanage/setfee.html', this, function (j) { say(j); location.reload(); })"><input type="hidden" name="repairid" value="${id}"><input type="hidden" name="json" value="[]">
<table border="1"><c:forEach items="${repairdtl}" var="d"><tr data-row><td><c:out value="${d.GoodName}"/> <c:out value="${d.Color}"/> <c:out value="${d.Size}"/><input type="hidden" name="repairid" value="${id}"><input type="hidden" name="goodsid" value="<c:out value='${d.GoodsID}'/>"><input type="hidden" name="colorid" value="<c:out value='${d.ColorID}'/>"><input type="hidden" name="sizeid" value="<c:out value='${d.SizeID}'/>"></td><td>维修费 <input name="fee" value="${d.Fee}" size="6"></td></tr></c:forEach></table>
维修运费 <input name="postfee" value="0" size="5"> <button>定价</button></form>
<form onsubmit="return post('/repairmanage/${id}/sendGoods.html', this, function (j) { say(j); location.reload(); })">物流 <input name="postname"> 单号 <input name="postno"> <button>寄回</button></form>
</c:if>
<p><a href="${ctx}/repairmanage/repairview.html">返回</a></p>
</body>
</html>
