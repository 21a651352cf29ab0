<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>优惠券</title>
<form class="auto" action="${ctx}/guidecenter/sendcoupon.do" data-out="tickets"><input type="hidden" name="guidedept" value="${guidedept}"></form><div id="tickets"></div>
<form action="${ctx}/guidecenter/couponsend.do" onsubmit="return send(this)"><input type="hidden" name="guideid" value="${guideid}">
手机 <input name="mobilephone"> 券ID <input name="ticketid"> 张数 <input name="number" value="1" size="3"> <button>发券</button></form>
<form action="${ctx}/guidecenter/usedcoupon.do" onsubmit="return send(this)"><input type="hidden" name="departmentid" value="${guidedept}">手机 <input name="mobilephone"><button>可用券</button></form>
<div id="out"></div>
<form class="auto" action="${ctx}/guidecenter/1/ticketrecord.do" data-out="rec"><input type="hidden" name="departmentid" value="${guidedept}"></form><div id="rec"></div>
<form action="${ctx}/guidecenter/couponrecord.html"><input type="hidden" name="guideid" value="${guideid}"><input type="hidden" name="departmentid" value="${guidedept}">券ID <input name="ticketid"> 手机 <input name="mobilephone"><button>领券记录</button></form>
