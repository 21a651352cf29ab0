<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>订单客服</title></head>
<body>
<h1>订单客服</h1>
<form onsubmit="load(this, 'search'); return false">
<p>订单号 <input name="orderno"> 粉丝openid <input name="openid" value="<c:out value='${param.openid}'/>"> 第 <input name="pageNo" value="1" size="3"> 页 <button type="submit">查询</button></p>
</form>
<form onsubmit="post('${ctx}/wxcustomservice/customtalk.do', {orderid: this.orderid.value, openid: this.openid.value, workerAccouont: this.workerAccouont.value}); return false">
<p>订单编号 <input name="orderid"> openid <input name="openid"> 客服账号 <input name="workerAccouont"> <button type="submit">发起会话</button></p>
</form>
<pre id="out"></pre>
<script>
function load(f, type) {
    post('${ctx}/wxcustomservice/' + f.pageNo.value + '/orderslist.do', {orderno: f.orderno.value, openid: f.openid.value, type: type, lastdate: ''});
}
</script>
</body></html>
