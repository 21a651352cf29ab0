<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>红包</title>
<c:set var="p" value="${wPromotions}"/>
<form action="${ctx}/promotions/saveredenvelope.do" onsubmit="return send(this)"><input type="hidden" name="promotionsid" value="${promotionsid}"><input type="hidden" name="type" value="${type}">
名称 <input name="promotions" value="<c:out value='${p.promotions}'/>"> 开始 <input name="begintime" value="<fmt:formatDate value='${p.begintime}' pattern='yyyy-MM-dd HH:mm:ss'/>"> 结束 <input name="endtime" value="<fmt:formatDate value='${p.endtime}' pattern='yyyy-MM-dd HH:mm:ss'/>">
停止 <select name="stopflag"><option value="0">否</option><option value="1" ${p.stopflag==1?'selected':''}>是</option></select><br>
图片 <input name="photourl" value="<c:out value='${p.photourl}'/>"> 分享标题 <input name="sharetitle" value="<c:out value='${p.sharetitle}'/>"> 分享描述 <input name="sharesummary" value="<c:out value='${p.sharesummary}'/>"> 分享图片 <input name="shareimage" value="<c:out value='${p.shareimage}'/>">
<p>优惠券与中奖率(JSON：每项 promotionsid、ticketid、winrate)<br><textarea name="ticketJson" rows="4" cols="100">[<c:forEach items="${redtickets}" var="t" varStatus="s">{"promotionsid":${promotionsid},"ticketid":${t.TicketID},"winrate":${t.WinRate}}${s.last?'':','}</c:forEach>]</textarea></p>
<button>保存</button></form><div id="out"></div>
<p>活动链接：<c:out value="${pageContext.request.scheme}://${pageContext.request.serverName}:${pageContext.request.serverPort}${ctx}/marketing/${promotionsid}/shake.html"/></p>
<h4>可选优惠券</h4><c:set var="rows" value="${tickets}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
