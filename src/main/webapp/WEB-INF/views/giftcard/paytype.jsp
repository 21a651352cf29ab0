<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>支付方式</title>
<a href="${ctx}/salescenter/cardsales.html?vipid=${param.vipid}&vipname=${param.vipname}&cardcode=${param.cardcode}&paytype=0">微信支付</a>
<a href="${ctx}/salescenter/cardsales.html?vipid=${param.vipid}&vipname=${param.vipname}&cardcode=${param.cardcode}&paytype=1">支付宝支付</a>
