<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>维修单</title>
<c:forEach items="${repairList}" var="m"><c:set var="r" value="${m.r}"/>
<p>${r.repairno} · <fmt:formatDate value="${r.created}" pattern="yyyy-MM-dd"/> · 订单 ${r.eshoporderno} · 费用 ${r.fee} · 状态 ${r.status} <a href="${ctx}/repair/repairdtl.html?repairid=${r.repairid}">详情</a></p>
<c:set var="rows" value="${m.repairdtl}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %></c:forEach>
