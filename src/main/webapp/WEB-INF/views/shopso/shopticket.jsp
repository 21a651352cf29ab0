<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>优惠券模块</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>优惠券模块</h3>
<form onsubmit="var l = [].map.call(this.querySelectorAll('[name=ticketid]:checked'), function (c) { return {ticketid: c.value}; });
  return json('${type == 'add' ? '/shopso/indexTicketAdd.html?formid='.concat(formid) : '/shopso/indexTicketUpdate.html?wshowsetid='.concat(wshowsetid)}', l)">
<c:forEach items="${allTicket}" var="t"><c:set var="on" value="false"/><c:forEach items="${ticketList}" var="s"><c:if test="${s.TicketID == t.ticketid}"><c:set var="on" value="true"/></c:if></c:forEach>
<div><label><input type="checkbox" name="ticketid" value="${t.ticketid}" ${on ? 'checked' : ''}> <c:out value="${t.ticketname}"/></label></div></c:forEach>
<button>保存</button> <a href="${ctx}/shopso/shophome.html?parmString=${formid}">返回</a>
</form>
</body>
</html>
