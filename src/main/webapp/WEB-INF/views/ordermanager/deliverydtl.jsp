<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>发货单详情</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>发货单详情</h3>
<c:set var="row" value="${delivery}"/><%@ include file="../include/row.jspf" %>
<h4>明细</h4>
<c:set var="rows" value="${deliverydtl}"/><%@ include file="../include/rows.jspf" %>
<form onsubmit="return post('/eshoporder/sendGoods.html', this)"><input type="hidden" name="orderid" value="${delivery.EShopOrderID}">
物流公司 <input name="postid" size="6"> 单号 <input name="postno"> 发货门店 <input name="departmentid" size="6"> <select name="flag"><option value="1">配货审核</option><option value="2">发货</option><option value="3">取消配货</option></select> <button>提交</button></form>
<p><a href="#" onclick="return post('/delivery/nextdelivery.html', {}, function (j) { if (j.message) location = ctx + '/delivery/deliveryview.html?parmString=' + j.message; else say('没有待发货单'); })">下一单</a> | <a href="${ctx}/delivery/deliverylist.html">返回</a></p>
</body>
</html>
