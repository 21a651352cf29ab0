<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>退款单详情</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>退款单详情</h3>
<c:set var="row" value="${returned}"/><%@ include file="../include/row.jspf" %>
<h4>明细</h4>
<c:set var="rows" value="${refunddtl}"/><%@ include file="../include/rows.jspf" %>
<c:set var="id" value="${returned.ReturnID}"/>
<c:if test="${true}">
<p><a href="#" onclick="return post('/returnorder/3/changereturned.html', {returnid: '${id}'}, function (j) { say(j); location.reload(); })">同意</a> <a href="#" onclick="return post('/returnorder/2/changereturned.html', {returnid: '${id}'}, function (j) { say(j); location.reload(); })">拒绝</a> <a href="#" onclick="return post('/returnorder/1/changereturned.html', {returnid: '${id}'}, function (j) { say(j); location.reload(); })">取消</a> <a href="#" onclick="return post('/returnorder/5/changereturned.html', {returnid: '${id}'}, function (j) { say(j); location.reload(); })">收货</a> <a href="#" onclick="return post('/returnorder/6/changereturned.html', {returnid: '${id}'}, function (j) { say(j); location.reload(); })">退款</a></p>
<form onsubmit="return post('/returnorder/checkaddr.html', this, function (j) { say(j); location.reload(); })"><input type="hidden" name="returnid" value="${id}">
退货地址: 收货门店 <input name="recieveshop" size="6"> 省 <input name="state" size="6"> 市 <input name="city" size="6"> 区 <input name="direct" size="6"> 地址 <input name="address"> <button>确认地址</button></form>
</c:if>
<p><a href="${ctx}/returnorder/refund.html">返回</a></p>
</body>
</html>
