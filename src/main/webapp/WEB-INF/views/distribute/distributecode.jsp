<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>分销二维码</title>
<img src="${ctx}/fxcontroller/distributeqrcode.do?distributeid=${vip}" alt="qrcode">
