<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>大转盘抽奖</title>
<c:set var="p" value="${wPromotions}"/>
<form action="${ctx}/promotions/saverotary.do" onsubmit="return send(this)"><input type="hidden" name="promotionsid" value="${promotionsid}"><input type="hidden" name="promotionsurl" value="${promotionsurl}">
名称 <input name="promotions" value="<c:out value='${p.promotions}'/>"> 开始 <input name="begintime" value="<fmt:formatDate value='${p.begintime}' pattern='yyyy-MM-dd HH:mm:ss'/>"> 结束 <input name="endtime" value="<fmt:formatDate value='${p.endtime}' pattern='yyyy-MM-dd HH:mm:ss'/>"><br>
抽奖方式 <input name="lucky" value="${empty p.lucky?1:p.lucky}" size="2"> 次数 <input name="leadnum" value="${empty p.leadnum?1:p.leadnum}" size="3"> 每次扣积分 <input name="deduction" value="${empty p.deduction?0:p.deduction}" size="5"> 背景图 <input name="photourl" value="<c:out value='${p.photourl}'/>"><br>
分享标题 <input name="sharetitle" value="<c:out value='${p.sharetitle}'/>"> 分享描述 <input name="sharesummary" value="<c:out value='${p.sharesummary}'/>"> 分享图片 <input name="shareimage" value="<c:out value='${p.shareimage}'/>">
<p>奖项(JSON：每项 luckyid、luckytype、ticketid、luckynum、goodsid、background、foreground、luckyname、winrate、lucktotal)<br><textarea name="rotaryJson" rows="6" cols="110">[<c:forEach items="${luckys}" var="l" varStatus="s">{"luckyid":${l.LuckyID},"luckytype":${l.LuckyType},"ticketid":"${l.TicketID}","luckynum":"${l.LuckyNum}","goodsid":"${l.GoodsID}","background":"${l.Background}","foreground":"${l.Foreground}","luckyname":"${fn:escapeXml(l.LuckyName)}","winrate":${l.WinRate},"lucktotal":"${l.LuckTotal}"}${s.last?'':','}</c:forEach>]</textarea></p>
<button>保存</button></form><div id="out"></div>
<h4>可选优惠券</h4><c:set var="rows" value="${tickets}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
