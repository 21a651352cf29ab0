<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>聊天</title>
<p>导购 <c:out value="${ename}"/> (${employeeid}) · 会员 <c:out value="${vipnick}"/> (${vipid}) · ${type}</p>
<c:if test="${not empty chaturl}"><a href="${chaturl}">进入聊天</a></c:if>
<a href="${ctx}/salescenter/vipdetail.html?vipid=${vipid}">会员详情</a>
