<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>导购中心</title>
<p><c:forEach items="${employee}" var="e"><c:out value="${e.key}=${e.value} "/></c:forEach></p>
<p>销售 ${salesnum} · 试穿 ${fittingnum} · 退货 ${returnnum}</p>
<c:if test="${guideboard!='-1'}"><p><c:out value="${guideboard}"/></p></c:if>
<ul><c:forEach items="${wGuidecenters}" var="g"><c:forEach items="${menus}" var="m"><c:if test="${m.menuid==g.id}"><li><a href="${ctx}/${g.url}"><c:out value="${g.name}"/></a></li></c:if></c:forEach></c:forEach></ul>
<a href="${ctx}/salescenter/team.html?backurl=${back_url}">我的团队</a> <a href="${ctx}/guidecenter/guidetask.html">任务</a>
