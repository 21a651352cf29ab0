<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title><c:out value="${shopname}"/></title>
<p><c:out value="${shopname}"/> · <c:out value="${distribute.vip}"/> · ${DistributeCode}</p>
<img src="${ctx}/fxcontroller/distributeqrcode.do?distributeid=${distribute.vipid}" alt="qrcode">
