<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>会员</title></head>
<body>
<ul>
  <li><a href="${ctx}/vip.html">会员中心</a></li>
  <li><a href="${ctx}/vip/vipinfoshow.html">个人资料</a></li>
  <li><a href="${ctx}/vipticket/mycoupons.html">我的优惠券</a></li>
  <c:if test="${not empty vip_rights_url}"><li><a href="${vip_rights_url}">会员权益</a></li></c:if>
</ul>
</body></html>
