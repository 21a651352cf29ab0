<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>邀请好友</title></head>
<body>
<h1>邀请好友</h1>
<p>活动时间 <fmt:formatDate value="${wInviter.begindate}" pattern="yyyy-MM-dd"/> 至 <fmt:formatDate value="${wInviter.enddate}" pattern="yyyy-MM-dd"/></p>
<p>邀请人奖励：<c:if test="${wInviter.inviterdeopostflag == 1}">储值 ¥${wInviter.inviterdeopost} </c:if><c:if test="${wInviter.inviterpointflag == 1}">积分 ${wInviter.inviterpoint} </c:if><c:if test="${wInviter.inviterticketflag == 1}">优惠券</c:if></p>
<p>好友奖励：<c:if test="${wInviter.adherentdeopostflag == 1}">储值 ¥${wInviter.adherentdeopost} </c:if><c:if test="${wInviter.adherentpointflag == 1}">积分 ${wInviter.adherentpoint} </c:if><c:if test="${wInviter.adherentticketflag == 1}">优惠券</c:if></p>
<p>把这个链接发给好友：<a href="${ctx}/inviter/receive.html?inviterid=${wInviter.id}&inviter=${vip.vipid}">${pageContext.request.scheme}://${pageContext.request.serverName}:${pageContext.request.serverPort}${ctx}/inviter/receive.html?inviterid=${wInviter.id}&amp;inviter=${vip.vipid}</a></p>
</body></html>
