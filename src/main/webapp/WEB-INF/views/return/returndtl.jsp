<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>退货单</title></head>
<body>
<h1>退货单 <c:out value="${wReturn.returnno}"/></h1>
<p>订单 <c:out value="${eshoporder.no}"/>　申请 <fmt:formatDate value="${wReturn.createdate}" pattern="yyyy-MM-dd HH:mm"/>　状态 ${wReturn.status}
  　门店 <c:out value="${department.department}"/>　导购 <c:out value="${guide}"/></p>
<p>原因 <c:out value="${wReturn.resean}"/>　退款 ¥${wReturn.returnmoney}　退储值 ¥${wReturn.depositamount}　退积分 ${wReturn.returnpoint}（储值比例 ${rate}）</p>
<ul><c:forEach items="${returndtl}" var="d"><li><c:forEach items="${d}" var="e"><c:out value="${e.key}"/>: <c:out value="${e.value}"/>; </c:forEach></li></c:forEach></ul>
<c:if test="${not empty wReturn.postNo}"><p>已寄回：<c:out value="${wReturn.postCompanyname} ${wReturn.postNo}"/></p></c:if>
<form onsubmit="post('${ctx}/return/sendGoods.do', {returnid: '${wReturn.returnid}', postid: this.postid.value, postno: this.postno.value}); return false">
<p>快递公司 <select name="postid"></select> 快递单号 <input name="postno"> <button type="submit">填写寄回信息</button></p>
</form>
<script>fetch('${ctx}/eshoporder/getlogistic.do', {method: 'POST', credentials: 'same-origin'}).then(function (r) { return r.json(); })
    .then(function (j) { j.data.forEach(function (l) { document.forms[0].postid.add(new Option(l.expresscompany, l.id)); }); });</script>
<p><button onclick="post('${ctx}/return/cancelReturn.do', {returnid: '${wReturn.returnid}'})">取消退货</button></p>
<pre id="out"></pre>
<p><a href="${ctx}/return/returns.html">我的退货</a></p>
</body></html>
