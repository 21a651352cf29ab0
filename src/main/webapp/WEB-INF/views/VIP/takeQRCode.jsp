<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>提货码</title></head>
<body>
<h1>提货码</h1>
<p>订单 <c:out value="${no}"/>　¥${eshoporder.amountsum}</p>
<p><img src="${ctx}/order/createTakeQRCode.do?orderid=${eshoporder.eshoporderid}&no=${no}&type=1" alt="提货码"></p>
<p>门店 <c:out value="${department.department}"/> <c:out value="${department.addr}"/> <c:out value="${department.tel}"/></p>
<c:if test="${not empty requestScope.employee}"><p>导购 <c:out value="${requestScope.employee.name}"/></p></c:if>
<p><a href="${ctx}/order/checkTakeQRCode.html?orderid=${eshoporder.eshoporderid}">查看提货状态</a></p>
<pre id="out"></pre>
<p><a href="${ctx}/order/orderdetail.html?no=${eshoporder.eshoporderid}_0">订单详情</a></p>
</body></html>
