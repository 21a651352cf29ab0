<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>商品分类</title></head>
<body>
<h1>商品分类</h1>
<ul>
  <li><a href="${ctx}/mallgoods/0/goodslist.html">全部商品</a></li>
  <c:forEach items="${gtList}" var="gty"><li><a href="${ctx}/mallgoods/${gty.goodstypeid}/goodslist.html"><c:out value="${gty.goodstype}"/></a></li></c:forEach>
</ul>
</body></html>
