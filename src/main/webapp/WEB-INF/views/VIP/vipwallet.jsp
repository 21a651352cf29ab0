<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>我的钱包</title></head>
<body>
<h1>我的钱包</h1>
<p><button onclick="post('${ctx}/vip/vipwalletLoading.do')">余额</button>
   <button onclick="post('${ctx}/vip/vipincomeLoading.do', {pageNo: 1})">收入明细</button>
   <button onclick="post('${ctx}/vip/vipapply.do', {pageNo: 1})">提现记录</button></p>
<h2>申请提现</h2>
<form id="w" onsubmit="post('${ctx}/vip/applyWithdraw.do', {cashnum: this.cashnum.value, vipname: escape(this.vipname.value),
    holdname: escape(this.holdname.value), vipbank: escape(this.vipbank.value), vipbankno: this.vipbankno.value}); return false">
<p>金额 <input name="cashnum"> 姓名 <input name="vipname" value="<c:out value='${vip.vip}'/>"></p>
<p>持卡人 <input name="holdname" value="<c:out value='${vip.holdname}'/>"> 开户行 <input name="vipbank" value="<c:out value='${vip.vipbank}'/>">
   卡号 <input name="vipbankno" value="<c:out value='${vip.vipbankno}'/>"></p>
<p><button type="submit">提交</button></p>
</form>
<pre id="out"></pre>
<script>post('${ctx}/vip/vipwalletLoading.do');</script>
</body></html>
