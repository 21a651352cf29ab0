<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>来访申请</title>
<p><c:out value="${word}"/></p>
<c:forEach items="${visitor}" var="v"><p><c:out value="${v.vname} ${v.vmobile} ${v.company}"/></p>
<c:if test="${confirm!='yes'}"><form action="${ctx}/qy/checkVisitor.do" onsubmit="return send(this)"><input type="hidden" name="visitorid" value="${v.visitorid}"><input type="hidden" name="name" value="${v.vname}">
受访人 <input name="visitor"> 人数 <input name="number" value="1" size="2"> 事由 <select name="reason"><option value="1">商务</option><option value="2">面试</option><option value="3">其他</option></select><button>申请</button></form></c:if></c:forEach>
<div id="out"></div>
