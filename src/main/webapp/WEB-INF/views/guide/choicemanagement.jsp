<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>管理</title>
<a href="${ctx}/salescenter/giftcardmanagement.html">礼品卡</a> <a href="${ctx}/salescenter/cardsales.html">售卡</a> <a href="${ctx}/salescenter/cardpercentage.html">提成</a> <a href="${ctx}/salescenter/verificationcoupon.html">核销优惠券</a>
