<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>评价导购</title></head>
<body>
<h1>评价导购</h1>
<c:forEach items="${employees}" var="m"><p><c:out value="${m.employee.name}"/>（<c:out value="${m.department.department}"/>）</p></c:forEach>
<c:if test="${not empty requestScope.employee}"><p><c:out value="${requestScope.employee.name}"/>（<c:out value="${requestScope.department.department}"/>）</p></c:if>
<c:if test="${not empty wdOrders}"><p>单号 <c:out value="${wdOrders.orderid}"/> 金额 ${wdOrders.amountsum}</p></c:if>
<c:choose><c:when test="${isExist == 'yes'}">
  <p>已评价：${comment.comlevel} <c:out value="${comment.context}"/></p>
</c:when><c:otherwise>
<form onsubmit="post('${ctx}/order/saveDiscuss.do', {choice: this.choice.value, discuss: escape(this.discuss.value), employeeid: '<c:out value="${employeeid}"/>',
    orderid: '<c:out value="${orderid}"/>', fitting: '<c:out value="${fitting}"/>', discusstype: '<c:out value="${discusstype}"/>', ordertype: ''}); return false">
<p>评分 <select name="choice"><option value="1">满意</option><option value="2">一般</option><option value="3">不满意</option></select></p>
<p>评价 <textarea name="discuss"></textarea></p>
<p><button type="submit">提交</button></p>
</form></c:otherwise></c:choose>
<pre id="out"></pre>
<p><a href="${ctx}/order/orders.html?orderflag=${empty orderflag ? 0 : orderflag}">我的订单</a></p>
</body></html>
