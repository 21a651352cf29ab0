<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>物流公司</title>
<table border="1"><c:forEach items="${lList}" var="l"><tr><td>${l.id}</td><td><c:out value="${l.expresscompany}"/></td></tr></c:forEach></table>
<form action="${ctx}/gorder/checkNo.do" onsubmit="return send(this)">公司ID <input name="id" size="4"> 单号 <input name="no"><button>校验单号</button></form><div id="out"></div>
