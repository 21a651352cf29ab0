<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>配送方式</title></head>
<body>
<h1>配送方式</h1>
<ul><li>快递上门</li><li><a href="${ctx}/order/createorder_taketheir.html">门店自提</a></li></ul>
<p><a href="javascript:history.back()">返回</a></p>
</body></html>
