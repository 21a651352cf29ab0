<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>送券</title>
<p>会员 <c:out value="${vipname}"/> (${vipid})</p>
<form class="auto" action="${ctx}/salescenter/couponsdata.do" data-out="list"><input type="hidden" name="departmentid" value="${departmentid}"></form>
<div id="list"></div>
<form action="${ctx}/salescenter/sendcoupon.do" onsubmit="return send(this)"><input type="hidden" name="employeeid" value="${employeeid}"><input type="hidden" name="vipid" value="${vipid}">券ID <input name="ticketid"> 张数 <input name="sendnum" value="1" size="3"><button>赠送</button></form>
<div id="out"></div>
