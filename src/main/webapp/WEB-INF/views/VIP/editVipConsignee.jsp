<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>修改收货地址</title></head>
<body>
<h1>修改收货地址</h1>
<%@ include file="/WEB-INF/views/VIP/consigneeform.jspf" %>
<p><button onclick="var d = fields(common.concat(['provinces', 'city', 'county'])); d.vipconsigneeid = '<c:out value="${vipconsigneeid}"/>'; d.vipid = '<c:out value="${vipid}"/>'; go('${ctx}/VIPConsignee/saveeditsaveVipConsignee.html', d)">保存</button></p>
<p><a href="${ctx}/VIPConsignee/showConsignee.html">收货地址</a></p>
</body></html>
