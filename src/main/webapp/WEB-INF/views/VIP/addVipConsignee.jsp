<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>新增收货地址</title></head>
<body>
<h1>新增收货地址</h1>
<%@ include file="/WEB-INF/views/VIP/consigneeform.jspf" %>
<p><button onclick="go('${ctx}/VIPConsignee/saveaddVipConsignee.html', fields(common.concat(['provinces', 'city', 'county'])))">保存</button></p>
<p><a href="${ctx}/VIPConsignee/showConsignee.html">收货地址</a></p>
</body></html>
