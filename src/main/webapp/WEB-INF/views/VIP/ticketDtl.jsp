<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>优惠券详情</title></head>
<body>
<h1><c:out value="${ticket.ticketname}"/></h1>
<p>券号 <c:out value="${ticketno}"/>　持有人 <c:out value="${vipname}"/></p>
<c:if test="${not empty ticket}"><p>面值 ¥${ticket.parvalue}　满 ¥${ticket.minconsumption} 可用　<fmt:formatDate value="${begintime}" pattern="yyyy-MM-dd"/> 至 <fmt:formatDate value="${endtime}" pattern="yyyy-MM-dd"/></p>
<p><c:out value="${ticket.memo}"/></p></c:if>
<p><img src="${ctx}/vipticket/ticketBarcode.do?ticketno=${ticketno}" alt="条码"> <img src="${ctx}/vipticket/ticketQRCode.do?ticketno=${ticketno}" alt="二维码"></p>
<c:if test="${not empty goods}"><p>适用商品：<c:out value="${goods}"/></p></c:if>
<c:if test="${not empty depts}"><p>适用门店：<c:out value="${depts}"/></p></c:if>
<p><a href="${ctx}/vipticket/mycoupons.html">我的优惠券</a></p>
</body></html>
