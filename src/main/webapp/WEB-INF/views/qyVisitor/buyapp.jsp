<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>购买访客管理</title>
<p>${status=='expired'?'服务已到期':'尚未购买'} · 价格 ${minprice} ~ ${maxprice}</p>
<c:forTokens items="buyoneprice,buythreeprice,buysixprice,buyyearprice,buyoutprice" delims="," var="m"><p>${m}: <a href="${ctx}/qy/${m}/alipay.html">支付宝</a> <img src="${ctx}/qy/wxpayqrcode.do?buytime=${m}" alt="微信支付"></p></c:forTokens>
