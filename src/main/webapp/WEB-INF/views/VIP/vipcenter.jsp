<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>会员中心</title></head>
<body>
<h1>会员中心</h1>
<p><c:out value="${vip.vip}"/>（<c:out value="${vip.vipno}"/>）<c:out value="${viptype.viptype}"/></p>
<p>手机：<c:out value="${mobilephonestr}"/>　卡号：<c:out value="${codestr}"/>　条码：<c:out value="${barcodeid}"/></p>
<p>积分：${vip.usablepoint}　储值：${vip.usabledepositamount}　优惠券：${ordercount.ticketnum}</p>
<p>签到：连续 ${hadsign == 'yes' ? wSignin.continuoustimes : signtimes} 天
  <c:choose><c:when test="${hadsign == 'yes'}">（今日已签到）</c:when>
  <c:otherwise><button onclick="post('${ctx}/vip/vipsign.do').then(function(){location.reload();})">签到</button></c:otherwise></c:choose></p>
<ul>
  <li><a href="${ctx}/order/orders.html?orderflag=0">全部订单</a></li>
  <li><a href="${ctx}/order/orders.html?orderflag=3">待付款 ${empty nopay ? ordercount.nopay : nopay}</a></li>
  <li><a href="${ctx}/order/orders.html?orderflag=4">待发货 ${empty nosend ? ordercount.nosend : nosend}</a></li>
  <li><a href="${ctx}/order/orders.html?orderflag=5">已发货 ${empty hadsend ? ordercount.hadsend : hadsend}</a></li>
  <li><a href="${ctx}/return/returns.html">退货 ${empty waitreturn ? ordercount.waitreturn : waitreturn}</a></li>
  <li><a href="${ctx}/cart.html">购物车 ${empty cart ? ordercount.cart : cart}</a></li>
  <li><a href="${ctx}/fitting/myfitting.html">预约试衣 ${waitfitting}</a></li>
  <li><a href="${ctx}/vipmessage/mymessage.html">消息 ${newmsg}</a></li>
  <li><a href="${ctx}/vipticket/mycoupons.html">我的优惠券</a></li>
  <li><a href="${ctx}/vipgift/mygifts.html">我的礼品</a></li>
  <li><a href="${ctx}/vip/collect.html">我的收藏</a></li>
  <li><a href="${ctx}/vip/vipinfoshow.html">个人资料</a></li>
  <li><a href="${ctx}/VIPConsignee/showConsignee.html">收货地址</a></li>
  <li><a href="${ctx}/vip/vipwallet.html">我的钱包</a></li>
  <c:if test="${not empty point_shop_url}"><li><a href="${point_shop_url}">积分商城</a></li></c:if>
  <c:if test="${not empty vip_rights_url}"><li><a href="${vip_rights_url}">会员权益</a></li></c:if>
</ul>
<c:if test="${not empty vipcenters}"><p>菜单：<c:forEach items="${vipcenters}" var="item"><c:out value="${item}"/> </c:forEach></p></c:if>
<pre id="out"></pre>
</body></html>
