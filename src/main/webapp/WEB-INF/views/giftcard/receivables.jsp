<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>收款</title>
<c:choose><c:when test="${useablecard=='useable'}">
<p>卡号 ${cardno} · 金额 ${payamount} · ${paymenttype}</p>
<img src="${ctx}/salescenter/${paymenttype=='支付宝支付' ? 'alipayqrcode' : 'wxpayqrcode'}.do?cardcode=${cardno}" alt="${code_url}">
</c:when><c:otherwise><p>此卡不可用</p></c:otherwise></c:choose>
