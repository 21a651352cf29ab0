<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>订单 ${order.no}</title>
<p>订单 ${order.no} · <fmt:formatDate value="${order.date}" pattern="yyyy-MM-dd HH:mm"/> · <c:out value="${order.deliverytype}"/> · 状态 ${order.orderFlag} · 门店 <c:out value="${department.department}"/></p>
<p>会员 <c:out value="${customer.vip}"/> ${customer.mobilephone} · 导购 <c:out value="${order_employee.name}"/></p>
<p>金额 ${amountsum} · 运费 ${postFee} · 优惠 ${discountMoney} · 券 ${cashpaper} · 积分 ${integralSum} · 已付 ${payed} · 储值 ${useDA} · 积分抵扣 ${useEP}</p>
<c:set var="rows" value="${goodsList}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<c:if test="${order.orderFlag == 4 or order.orderFlag == 8}">
<form action="${ctx}/gorder/sendGoods.do" onsubmit="return send(this)"><input type="hidden" name="orderid" value="${order.eshoporderid}"><input type="hidden" name="orderno" value="${order.no}"><input type="hidden" name="v" value="${customer.vipid}"><input type="hidden" name="deliverytype" value="${deliverytype}">
<c:if test="${deliverytype=='0'}">物流公司ID <input name="postid" size="4"> 名称 <input name="postname"> 单号 <input name="postno"> <a href="${ctx}/gorder/logistics.html">物流公司</a></c:if><button>发货</button></form></c:if>
<form action="${ctx}/gorder/takeorder.do" onsubmit="return send(this)"><input type="hidden" name="orderid" value="${order.eshoporderid}"><button>确认提货/收货</button></form>
<div id="out"></div>
