<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>${goods.goodname}</title></head>
<body>
<h1>${goods.goodname}</h1>
<p><c:out value="${wPromotions.promotions}"/>：秒杀价 ¥${wPromotionsdtl.promotprice}　原价 ¥${goods.price}　运费 ${postfee}
  （${type == 'start' ? '进行中' : (type == 'notstart' ? '未开始' : '已结束')}）</p>
<p>库存 ${inventorySum}<c:if test="${showSales == '1'}">　已售 ${totalSell}</c:if>　赞 ${zanCount}</p>
<form id="buy" onsubmit="return false">
<p><c:out value="${p1}"/>：<c:forEach items="${colorList}" var="cl"><label><input type="radio" name="colorid" value="${cl.ColorID}"><c:out value="${cl.Color}"/></label> </c:forEach></p>
<p><c:out value="${p2}"/>：<c:forEach items="${sizeList}" var="sz"><label><input type="radio" name="sizeid" value="${sz.SizeID}"><c:out value="${sz.Size}"/></label> </c:forEach></p>
<p>数量 <input name="qty" value="1" size="3">
<c:if test="${type == 'start'}"><button onclick="var f = this.form; location.href='${ctx}/promotions/onceGoBuy.html?' + new URLSearchParams({goodsid: '${goods.goodsid}',
    colorid: f.colorid.value, sizeid: f.sizeid.value, qty: f.qty.value, promotionsid: '${promotionsid}'})">立即抢购</button></c:if></p>
</form>
<p><a href="${ctx}/mallseckill/seckillpage.html?promotionid=${promotionsid}">秒杀列表</a></p>
</body></html>
