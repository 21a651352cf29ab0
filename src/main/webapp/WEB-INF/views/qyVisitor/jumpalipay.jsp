<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>支付宝</title>
<a href="<c:out value='${alipayurl}'/>">前往支付宝支付</a>
