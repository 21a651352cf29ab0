<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title><c:out value="${wGiftcard.cardname}"/></title>
<p><c:out value="${wGiftcard.cardname}"/> · 面值 ${wGiftcard.cardvalue} · 售价 ${wGiftcard.deposit} · <fmt:formatDate value="${wGiftcard.endtime}" pattern="yyyy-MM-dd"/> · 已购 ${hadbuy} / 限购 ${wGiftcard.limitnum}</p>
<form action="${ctx}/posSales/giftcard/wxpay.do" onsubmit="return send(this)"><input type="hidden" name="giftcardid" value="${wGiftcard.giftcardid}"><input type="hidden" name="guideid" value="${guideid}"><input type="hidden" name="recommendvip" value="${recommendvip}"><button>微信购买</button></form>
<form action="${ctx}/posSales/updategiftcard.do" onsubmit="return send(this)"><input type="hidden" name="recommendvip" value="${recommendvip}">卡号 <input name="cardcode"><button>确认支付</button></form>
<div id="out"></div>
