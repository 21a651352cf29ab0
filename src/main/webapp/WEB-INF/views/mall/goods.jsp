<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${goods.goodname}"/></title></head>
<body>
<h1><c:out value="${goods.goodname}"/></h1>
<p>货号 <c:out value="${goods.code}"/>　价格 ${goods.price}　原价 ${goods.initialprice}　运费 ${postfee}</p>
<p>库存 ${inventorySum}<c:if test="${showSales == '1'}">　已售 ${totalSell}</c:if>　赞 ${zanCount}</p>
<c:if test="${not empty wPromotions}"><p>活动：<c:out value="${wPromotions.promotions}"/></p></c:if>
<c:forEach items="${imgList}" var="img"><p><c:out value="${img.goodsimgpath}"/></p></c:forEach>
<form id="buy" onsubmit="return false">
<p><c:out value="${p1}"/>：<c:forEach items="${colorList}" var="cl"><label><input type="radio" name="colorid" value="${cl.ColorID}"><c:out value="${cl.Color}"/></label> </c:forEach></p>
<p><c:out value="${p2}"/>：<c:forEach items="${sizeList}" var="sz"><label><input type="radio" name="sizeid" value="${sz.SizeID}"><c:out value="${sz.Size}"/></label> </c:forEach></p>
<p>数量 <input name="qty" value="1" size="3"></p>
<p><button onclick="post('${ctx}/mallgoods/saveToCart.do', pick({buykind: 1}))">加入购物车</button>
   <button onclick="location.href='${ctx}/mallgoods/onceGoBuy.html?' + new URLSearchParams(pick({isRecom: '${isRecom}'}))">立即购买</button>
   <c:if test="${useFitting == '1'}"><button onclick="post('${ctx}/fcart/saveToFcart.do', pick({quantity: this.form.qty.value}))">加入<c:out value="${p3}"/></button></c:if>
   <button onclick="post('${ctx}/mallgoods/collect.do', {goodsid: '${goodsid}'})">${isCollect > 0 ? '取消收藏' : '收藏'}</button>
   <button onclick="post('${ctx}/mallgoods/zan.do', {goodsid: '${goodsid}'})">赞</button></p>
</form>
<pre id="out"></pre>
<div><c:out value="${wGoodsdec}" escapeXml="false"/></div>
<p><a href="${ctx}/cart.html">购物车</a> | <a href="${ctx}/mallgoods/category.html">分类</a> | <a href="${ctx}/vip.html">会员中心</a></p>
<script>
function pick(d) {
    var f = document.getElementById('buy');
    d.goodsid = '${goodsid}'; d.colorid = f.colorid.value; d.sizeid = f.sizeid.value; d.qty = f.qty.value;
    return d;
}
</script>
</body></html>
