<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>订单详情</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>订单详情</h3>
<c:set var="row" value="${order}"/><%@ include file="../include/row.jspf" %>
<h4>明细</h4>
<c:set var="rows" value="${orderdtl}"/><%@ include file="../include/rows.jspf" %>
<c:set var="id" value="${order.EShopOrderID}"/>
<c:if test="${empty transactionflag}">
<h4>发货</h4>
<form onsubmit="return post('/eshoporder/sendGoods.html', this)"><input type="hidden" name="orderid" value="${id}">
物流公司 <select name="postid" id="postid"></select> 单号 <input name="postno"> 发货门店 <input name="departmentid" value="<c:out value='${order.send_warehouseid}'/>" size="6"> <select name="flag"><option value="1">配货审核</option><option value="2">发货</option><option value="3">取消配货</option></select> <button>提交</button></form>
<script>post('/eshoporder/getlogistic.html', {}, function (j) { j.data.forEach(function (l) { document.getElementById('postid').add(new Option(l.expresscompany, l.id)); }); });</script>
<h4>修改收货信息</h4>
<form onsubmit="return post('/eshoporder/editorder.html', this)"><input type="hidden" name="orderid" value="${id}"><input type="hidden" name="oldpostfee" value="<c:out value='${order.post_fee}'/>">
收货人 <input name="carriermen" value="<c:out value='${order.Carriermen}'/>"> 手机 <input name="mobilephone" value="<c:out value='${order.MobilePhone}'/>">
省 <input name="province" value="<c:out value='${order.buyer_province}'/>" size="6"> 市 <input name="city" value="<c:out value='${order.buyer_city}'/>" size="6"> 区 <input name="district" value="<c:out value='${order.District}'/>" size="6">
地址 <input name="address" value="<c:out value='${order.Address}'/>"> 运费 <input name="postfee" value="<c:out value='${order.post_fee}'/>" size="5"> <button>保存</button></form>
<h4>卖家备注</h4>
<form onsubmit="return post('/eshoporder/sellmemo.html', this)"><input type="hidden" name="orderid" value="${id}"><input name="sellermemo" value="<c:out value='${order.SellMemo}'/>" size="60"> <button>保存</button></form>
<c:if test="${refundflag == '1'}">
<h4>主动退款</h4>
<form onsubmit="return post('/eshoporder/activerefund.html', this)"><input type="hidden" name="orderid" value="${id}">
商品 <select name="goodsid"><c:forEach items="${orderdtl}" var="d"><option value="<c:out value='${d.GoodsID}'/>"><c:out value="${d.GoodName}"/></option></c:forEach></select>
颜色 <input name="colorid" size="6"> 尺码 <input name="sizeid" size="6"> 金额 <input name="refundmoney" size="6"> 原因 <input name="refundreason"> 经办 <input name="refunder" value="<c:out value='${sessionScope.user.username}'/>" size="6"> <button>退款</button></form>
</c:if>
</c:if>
<h4>退款记录</h4>
<table border="1"><c:forEach items="${refundlist}" var="r"><tr><td><c:out value="${r.goodsid}"/></td><td>${r.quantity}</td><td><c:out value="${r.refundreason}"/></td></tr></c:forEach></table>
<p><a href="${ctx}/eshoporder/orderlist.html">返回</a></p>
</body>
</html>
