<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>退货单详情</title>
<c:set var="r" value="${returned}"/><p>退货单 ${r.ReTurnNo} · 订单 ${r.No} · ${r.CreateTime} · 状态 ${r.Status} · <c:out value="${r.Reason} ${r.Resean}"/> · 退款 ${r.ReturnMoney} · 物流 <c:out value="${r.post_companyname} ${r.post_no}"/></p>
<p>会员 <c:out value="${customer.vip}"/> ${customer.mobilephone}</p>
<c:set var="rows" value="${returndtl}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<a href="${ctx}/guidecenter/returnorderlist.html">返回</a>
