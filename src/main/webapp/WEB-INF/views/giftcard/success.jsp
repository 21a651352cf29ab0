<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>礼品卡</title></head>
<body>
<h1>礼品卡</h1>
<p><c:choose>
  <c:when test="${type == 'notbegin'}">活动尚未开始。</c:when>
  <c:when test="${type == 'isover'}">活动已结束。</c:when>
  <c:when test="${type == 'sellout'}">礼品卡已售完。</c:when>
  <c:when test="${type == 'nocard'}">没有这张礼品卡。</c:when>
  <c:otherwise>操作成功。</c:otherwise>
</c:choose></p>
<p><a href="${ctx}/vip.html">会员中心</a></p>
</body></html>
