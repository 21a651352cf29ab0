<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${wPromotions.promotions}"/></title></head>
<body>
<h1><c:out value="${wPromotions.promotions}"/></h1>
<p><fmt:formatDate value="${wPromotions.begintime}" pattern="yyyy-MM-dd HH:mm"/> 至 <fmt:formatDate value="${wPromotions.endtime}" pattern="yyyy-MM-dd HH:mm"/>
  （${type == 'start' ? '进行中' : (type == 'notstart' ? '未开始' : '已结束')}）</p>
<ul><c:forEach items="${list}" var="g"><li><a href="${ctx}/mallseckill/${g.GoodsID}/goodsdetail.html?promotionsid=${promotionsid}"><c:out value="${g.GoodName}"/></a>
  秒杀价 ¥${g.PromotPrice} 原价 ¥${g.Price}</li></c:forEach></ul>
</body></html>
