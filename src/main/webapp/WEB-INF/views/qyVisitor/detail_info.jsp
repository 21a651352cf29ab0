<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>来访详情</title>
<p><c:out value="${VName}"/> ${VMobile} <c:out value="${Company}"/> · 受访人 <c:out value="${Name}"/> <c:out value="${Department}"/> · 人数 ${Number} · 事由 ${Reason} · 状态 ${Statc} · ${ComeTime} ${LeaveTime}</p>
