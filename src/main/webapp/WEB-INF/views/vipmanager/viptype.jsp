<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>会员类型</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>会员类型</h3>
<form id="bt">
<p>生日券1 <select name="birthdayticket1"><option value="-1"></option><c:forEach items="${wTickets}" var="t"><option value="${t.ticketid}" <c:forEach items="${wBirthdaytickets}" var="b"><c:if test="${b.ticketindex == 1 and b.ticketid == t.ticketid}">selected</c:if></c:forEach>><c:out value="${t.ticketname}"/></option></c:forEach></select>
 张数 <select name="birthdayticketdtl1"><option value="-1"></option><c:forEach begin="1" end="5" var="n"><option <c:forEach items="${wBirthdaytickets}" var="b"><c:if test="${b.ticketindex == 1 and b.ticketnum == n}">selected</c:if></c:forEach>>${n}</option></c:forEach></select></p>
<p>生日券2 <select name="birthdayticket2"><option value="-1"></option><c:forEach items="${wTickets}" var="t"><option value="${t.ticketid}" <c:forEach items="${wBirthdaytickets}" var="b"><c:if test="${b.ticketindex == 2 and b.ticketid == t.ticketid}">selected</c:if></c:forEach>><c:out value="${t.ticketname}"/></option></c:forEach></select>
 张数 <select name="birthdayticketdtl2"><option value="-1"></option><c:forEach begin="1" end="5" var="n"><option <c:forEach items="${wBirthdaytickets}" var="b"><c:if test="${b.ticketindex == 2 and b.ticketnum == n}">selected</c:if></c:forEach>>${n}</option></c:forEach></select></p>
<p>生日券3 <select name="birthdayticket3"><option value="-1"></option><c:forEach items="${wTickets}" var="t"><option value="${t.ticketid}" <c:forEach items="${wBirthdaytickets}" var="b"><c:if test="${b.ticketindex == 3 and b.ticketid == t.ticketid}">selected</c:if></c:forEach>><c:out value="${t.ticketname}"/></option></c:forEach></select>
 张数 <select name="birthdayticketdtl3"><option value="-1"></option><c:forEach begin="1" end="5" var="n"><option <c:forEach items="${wBirthdaytickets}" var="b"><c:if test="${b.ticketindex == 3 and b.ticketnum == n}">selected</c:if></c:forEach>>${n}</option></c:forEach></select></p>
<p>生日券4 <select name="birthdayticket4"><option value="-1"></option><c:forEach items="${wTickets}" var="t"><option value="${t.ticketid}" <c:forEach items="${wBirthdaytickets}" var="b"><c:if test="${b.ticketindex == 4 and b.ticketid == t.ticketid}">selected</c:if></c:forEach>><c:out value="${t.ticketname}"/></option></c:forEach></select>
 张数 <select name="birthdayticketdtl4"><option value="-1"></option><c:forEach begin="1" end="5" var="n"><option <c:forEach items="${wBirthdaytickets}" var="b"><c:if test="${b.ticketindex == 4 and b.ticketnum == n}">selected</c:if></c:forEach>>${n}</option></c:forEach></select></p>
<p>生日券5 <select name="birthdayticket5"><option value="-1"></option><c:forEach items="${wTickets}" var="t"><option value="${t.ticketid}" <c:forEach items="${wBirthdaytickets}" var="b"><c:if test="${b.ticketindex == 5 and b.ticketid == t.ticketid}">selected</c:if></c:forEach>><c:out value="${t.ticketname}"/></option></c:forEach></select>
 张数 <select name="birthdayticketdtl5"><option value="-1"></option><c:forEach begin="1" end="5" var="n"><option <c:forEach items="${wBirthdaytickets}" var="b"><c:if test="${b.ticketindex == 5 and b.ticketnum == n}">selected</c:if></c:forEach>>${n}</option></c:forEach></select></p>
<p>生日券6 <select name="birthdayticket6"><option value="-1"></option><c:forEach items="${wTickets}" var="t"><option value="${t.ticketid}" <c:forEach items="${wBirthdaytickets}" var="b"><c:if test="${b.ticketindex == 6 and b.ticketid == t.ticketid}">selected</c:if></c:forEach>><c:out value="${t.ticketname}"/></option></c:forEach></select>
 张数 <select name="birthdayticketdtl6"><option value="-1"></option><c:forEach begin="1" end="5" var="n"><option <c:forEach items="${wBirthdaytickets}" var="b"><c:if test="${b.ticketindex == 6 and b.ticketnum == n}">selected</c:if></c:forEach>>${n}</option></c:forEach></select></p>
</form>
<form onsubmit="return json('/vipType/saveviptype.html?' + params(document.getElementById('bt')), this, function (j) { say(j); })">
<input type="hidden" name="viptypeid" value="${empty viptype.viptypeid ? 0 : viptype.viptypeid}">
<p>名称 <input name="viptype" value="<c:out value='${viptype.viptype}'/>"> 等级 <input name="grade" value="${viptype.grade}" size="3"> 折扣 <input name="discountrate" value="${viptype.discountrate}" size="5"></p>
<p>积分兑换率 <input name="exchangerate" value="${viptype.exchangerate}" size="5"> 有效天数 <input name="datelimit" value="${viptype.datelimit}" size="5"> 扣减积分 <input name="minuspoint" value="${viptype.minuspoint}" size="5"></p>
<p>生日倍数 <input name="birthdaytimes" value="${viptype.birthdaytimes}" size="4"> 生日月 <input name="birthmonthtimes" value="${viptype.birthmonthtimes}" size="4"> 生日周 <input name="birthweektimes" value="${viptype.birthweektimes}" size="4"> 平时 <input name="normaltimes" value="${viptype.normaltimes}" size="4"></p>
<p>升级 <input name="riseflag" value="${viptype.riseflag}" size="2"> 购买次数 <input name="buynum" value="${viptype.buynum}" size="4"> 金额 <input name="buymoney" value="${viptype.buymoney}" size="6"> 积分 <input name="pointnum" value="${viptype.pointnum}" size="6"> 单次 <input name="onetimesbuy" value="${viptype.onetimesbuy}" size="6"> 有效月 <input name="validitymonth" value="${viptype.validitymonth}" size="4"></p>
<button>保存</button> <a href="${ctx}/vipType/viptypelist.html">返回</a>
</form>
</body>
</html>
