<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>选择会员</title>
<form action="${ctx}/salescenter/choosevip.html"><input type="hidden" name="cardcode" value="${cardcode}"><input type="hidden" name="paytype" value="${paytype}"><input name="keyword" value="${keyword}"><button>搜索</button></form>
<c:forEach items="${guideviplist}" var="v"><p><c:forEach items="${v}" var="e"><c:out value="${e.value} "/></c:forEach>
<a href="${ctx}/salescenter/cardsales.html?vipid=${v.VIPID}&vipname=${v.VIP}&cardcode=${cardcode}&paytype=${paytype}">选择</a></p></c:forEach>
