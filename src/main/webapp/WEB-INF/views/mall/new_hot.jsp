<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${titStr}"/></title></head>
<body>
<h1><c:out value="${titStr}"/></h1>
<ul id="list"></ul>
<p><a href="${ctx}/mallgoods/category.html">分类</a> | <a href="${ctx}/cart.html">购物车</a> | <a href="${ctx}/vip.html">会员中心</a></p>
<script>post('${ctx}/mallgoods/goodslist_loading.do', {goodstypeid: '0', pageNo: 1, sort: '${type == 'new' ? 4 : 1}'}).then(function (t) { goodsLinks(t, '${ctx}/mallgoods/'); });</script>
</body></html>
