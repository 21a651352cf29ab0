<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>我的钱包</title></head>
<body>
<h1>我的钱包</h1>
<p><button onclick="post('${ctx}/wallet/myWalletLoading.do')">收益概况</button>
   <button onclick="post('${ctx}/wallet/myIncomeLoading.do', {pageNo: 1})">收益明细</button>
   <button onclick="post('${ctx}/wallet/myApply.do', {pageNo: 1})">提现记录</button></p>
<p>订单编号 <input id="oid"> <button onclick="post('${ctx}/wallet/orderdetail.do', {orderid: oid.value})">订单明细</button></p>
<h2>申请提现</h2>
<form onsubmit="post('${ctx}/wallet/applyWithdraw.do', {cashnum: this.cashnum.value, vipname: escape(this.vipname.value), holdname: escape(this.holdname.value),
    vipbank: escape(this.vipbank.value), vipbankno: this.vipbankno.value}); return false">
<p>金额 <input name="cashnum"> 姓名 <input name="vipname" value="<c:out value='${vip.vip}'/>"> 持卡人 <input name="holdname" value="<c:out value='${vip.holdname}'/>"></p>
<p>开户行 <input name="vipbank" value="<c:out value='${vip.vipbank}'/>"> 卡号 <input name="vipbankno" value="<c:out value='${vip.vipbankno}'/>"> <button type="submit">提交</button></p>
</form>
<pre id="out"></pre>
<p><a href="${ctx}/fitting/vipsalesmast.html">我的店铺</a></p>
<script>post('${ctx}/wallet/myWalletLoading.do');</script>
</body></html>
