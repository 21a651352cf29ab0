<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title><c:out value="${wGiftcard.cardname}"/></title>
<p><c:out value="${wGiftcard.cardname}"/> · 面值 ${wGiftcard.cardvalue} · 已领 ${hadbuy}</p>
<a href="${ctx}/giftcard/activation.html?giftcardid=${wGiftcard.giftcardid}&guideid=${guideid}&recommendvip=${recommendvip}">激活</a>
<form action="${ctx}/giftcard/checkcard.do" onsubmit="return send(this)">卡号 <input name="cardcode"><button>校验</button></form><div id="out"></div>
