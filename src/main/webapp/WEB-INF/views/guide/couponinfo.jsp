<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>优惠券</title>
<c:choose><c:when test="${nocoupon=='nocoupon'}"><p>无此券</p></c:when><c:otherwise>
<p><c:out value="${wTicket.ticketname}"/> · 面值 ${wTicket.parvalue} · 满 ${wTicket.minconsumption} · 券号 <c:out value="${ticketno}"/></p>
<p><fmt:formatDate value="${begintime}" pattern="yyyy-MM-dd"/> ~ <fmt:formatDate value="${endtime}" pattern="yyyy-MM-dd"/></p>
<a href="${ctx}/salescenter/applicable_goods.html?ticketid=${ticketid}&ticketno=${ticketno}">适用商品</a> <a href="${ctx}/salescenter/applicable_store.html?ticketid=${ticketid}&ticketno=${ticketno}">适用门店</a>
<form action="${ctx}/salescenter/verification.do" onsubmit="return send(this)"><input type="hidden" name="ticketno" value="${ticketno}"><input type="hidden" name="departmentid" value="${departmentid}"><button>核销</button></form>
</c:otherwise></c:choose><div id="out"></div>
