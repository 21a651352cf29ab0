<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>收货地址</title></head>
<body>
<h1>收货地址</h1>
<ul><c:forEach items="${vipconsignees}" var="a"><li><c:out value="${a.name} ${a.mobile} ${a.provinces}${a.city}${a.county}${a.addr} ${a.zipcode}"/><c:if test="${a.allotflag}">（默认）</c:if>
  <a href="${ctx}/VIPConsignee/showEditVipConsignee.html?vipconsigneeid=${a.vipconsigneeid}">修改</a>
  <a href="${ctx}/VIPConsignee/deleteVipConsignee.html?vipconsigneeid=${a.vipconsigneeid}&vipid=${a.vipid}">删除</a></li></c:forEach></ul>
<p><a href="${ctx}/VIPConsignee/showaddConsignee.html">新增地址</a> | <a href="${ctx}/vip.html">会员中心</a></p>
</body></html>
