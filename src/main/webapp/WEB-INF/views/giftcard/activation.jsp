<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${wGiftcard.cardname}"/></title></head>
<body>
<h1><c:out value="${wGiftcard.cardname}"/></h1>
<p>面值 ¥${wGiftcard.cardvalue}　储值 ¥${wGiftcard.deposit}
  <fmt:formatDate value="${wGiftcard.begintime}" pattern="yyyy-MM-dd"/> 至 <fmt:formatDate value="${wGiftcard.endtime}" pattern="yyyy-MM-dd"/></p>
<form onsubmit="post('${ctx}/giftcard/checkcard.do', {cardcode: this.cardcode.value}); return false">
<p>卡号 <input name="cardcode"> <button type="submit">激活</button></p>
</form>
<pre id="out"></pre>
<p>会员 <c:out value="${currentvip}"/><c:if test="${not empty guideid}">　导购 <c:out value="${guideid}"/></c:if><c:if test="${not empty recommendvip}">　推荐人 <c:out value="${recommendvip}"/></c:if></p>
<p><a href="${ctx}/vip.html">会员中心</a></p>
</body></html>
