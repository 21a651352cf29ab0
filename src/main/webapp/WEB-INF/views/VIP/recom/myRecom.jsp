<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${wPromotions.promotions}"/></title></head>
<body>
<h1><c:out value="${wPromotions.promotions}"/></h1>
<p><fmt:formatDate value="${wPromotions.begintime}" pattern="yyyy-MM-dd HH:mm"/> 至 <fmt:formatDate value="${wPromotions.endtime}" pattern="yyyy-MM-dd HH:mm"/>
  （${type == 'start' ? '进行中' : (type == 'notstart' ? '未开始' : '已结束')}）</p>
<p>活动价 ¥${wPromotionsdtl.promotprice}　成团人数 ${wPromotionsdtl.numofperson}</p>
<h2>已推荐的会员</h2>
<ul><c:forEach items="${vips}" var="v"><li><c:out value="${v.vip} ${v.nickname}"/></li></c:forEach></ul>
<c:if test="${usewxcard == 'yes'}"><p><button onclick="post('${ctx}/recom/membercardlist.do')">领取会员卡</button></p></c:if>
<pre id="out"></pre>
<p><a href="${ctx}/vip.html">会员中心</a></p>
</body></html>
