<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>好友邀请</title></head>
<body>
<h1>好友邀请你成为会员</h1>
<p>活动时间 <fmt:formatDate value="${wInviter.begindate}" pattern="yyyy-MM-dd"/> 至 <fmt:formatDate value="${wInviter.enddate}" pattern="yyyy-MM-dd"/></p>
<p>注册可得：<c:if test="${wInviter.adherentdeopostflag == 1}">储值 ¥${wInviter.adherentdeopost} </c:if><c:if test="${wInviter.adherentpointflag == 1}">积分 ${wInviter.adherentpoint} </c:if><c:if test="${wInviter.adherentticketflag == 1}">优惠券</c:if></p>
<c:choose>
  <c:when test="${nologin == 1}"><p><a href="${ctx}/mall/login.html?RecommenderCode=<c:out value='${inviter}'/>&registtype=2&inviterid=${wInviter.id}">注册领取</a></p></c:when>
  <c:otherwise><p>你已经是会员了。<a href="${ctx}/vip.html">会员中心</a></p></c:otherwise>
</c:choose>
</body></html>
