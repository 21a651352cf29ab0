<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title><c:out value="${useShopName}"/></title>
<p>导购 ${guideid} · 门店 ${guidedept} <c:out value="${distributeDept}"/></p>
<p>销售 ${salesnum} · 试穿 ${fittingnum} · 收益 ${gainnum} · 新留言 ${vips}</p>
<a href="${ctx}/guidecenter/performance.html">业绩</a> <a href="${ctx}/guidecenter/consultation.html">咨询</a>
<a href="${ctx}/guidecenter/masssend.html?guideid=${guideid}&guidedept=${guidedept}">群发</a> <a href="${ctx}/guidecenter/couponmanage.html">优惠券</a>
<a href="${ctx}/guidecenter/barcodeselect.html">扫码</a> <a href="${ctx}/gcart/cart.html">购物车</a> <a href="${ctx}/gcart/cashier.html">收银台</a> <a href="${ctx}/gorder/gorders.html">订单</a>
