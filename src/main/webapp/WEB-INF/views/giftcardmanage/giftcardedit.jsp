<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>礼品卡</title>
<c:set var="g" value="${wGiftcard}"/>
<%-- type: 1 电子卡 2 实物卡；viptype 激活时升级到的会员类型（必填）；giftcardtickets 每行 {giftcardticketid, ticketid, qty}，去掉券时只留 giftcardticketid --%>
<form onsubmit="return saveg(this)">
<p>礼品卡(JSON)<br><textarea name="card" rows="4" cols="110">{"giftcardid":${empty g?0:g.giftcardid},"cardname":"<c:out value='${g.cardname}'/>","type":${empty g.type?1:g.type},"cardvalue":${empty g.cardvalue?0:g.cardvalue},"deposit":${empty g.deposit?0:g.deposit},"begintime":"<fmt:formatDate value='${g.begintime}' pattern='yyyy-MM-dd HH:mm:ss'/>","endtime":"<fmt:formatDate value='${g.endtime}' pattern='yyyy-MM-dd HH:mm:ss'/>","pringnum":${empty g.pringnum?1:g.pringnum},"limitnum":${empty g.limitnum?0:g.limitnum},"validity":${empty g.validity?0:g.validity},"viptype":"<c:out value='${g.viptype}'/>","guidgain":${empty g.guidgain?0:g.guidgain}}</textarea></p>
<p>优惠券(JSON)<br><textarea name="tickets" rows="3" cols="110">[<c:forEach items="${cardtickets}" var="t" varStatus="s">{"giftcardticketid":${t.GiftCardTicketID},"ticketid":${t.TicketID},"qty":${empty t.Qty?1:t.Qty}}${s.last?'':','}</c:forEach>]</textarea></p>
<button>保存</button></form><div id="out"></div>
<script>function saveg(f){fetch('${ctx}/giftcardmanage/savegiftcard.do',{method:'POST',credentials:'same-origin',headers:{'Content-Type':'application/json'},
body:JSON.stringify({wgiftcard:JSON.parse(f.card.value),giftcardtickets:JSON.parse(f.tickets.value)})}).then(function(r){return r.text();}).then(function(t){show('out',t);});return false;}</script>
<h4>可选优惠券</h4><c:set var="rows" value="${tickets}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<h4>会员类型</h4><c:set var="rows" value="${viptypes}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
