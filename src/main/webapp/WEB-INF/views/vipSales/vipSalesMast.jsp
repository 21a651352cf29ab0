<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>我的店铺</title></head>
<body>
<h1><c:out value="${distributeDept}"/></h1>
<p>会员 <c:out value="${vip.vip}"/>（<c:out value="${vip.vipno}"/>）</p>
<ul>
  <li><a href="${ctx}/wallet/myWallet.html">我的钱包</a></li>
  <li><a href="${ctx}/fitting/team.html?backurl=fitting/vipsalesmast.html">我的团队</a></li>
  <li><a href="${ctx}/storeset/store.html">店铺设置</a></li>
  <li><a href="${ctx}/mallgoods/category.html">商品</a></li>
</ul>
<%@ include file="/WEB-INF/views/mall/menu.jspf" %>
</body></html>
