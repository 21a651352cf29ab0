<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>支付方式</title>
<h1>支付方式</h1>
<c:if test="${not empty param.no}"><c:set var="no"><c:out value="${param.no}"/></c:set><p>订单 ${no}
  <a href="${ctx}/order/orderdetail.html?no=${no}&orderflag=3">查看订单</a></p>
<form action="${ctx}/WechatNotifyController/wxpay.do" onsubmit="return send(this)"><input type="hidden" name="no" value="${no}"><button>微信支付</button>
  <button formaction="${ctx}/qrcodepay/alipay.do">支付宝支付</button></form><div id="out"></div>
<form class="auto" action="${ctx}/WechatNotifyController/wxorderquery.do" data-out="state" onsubmit="return send(this)"><input type="hidden" name="orderno" value="${no}"><button>微信支付查询</button></form><div id="state"></div></c:if>
<p><a href="javascript:history.back()">返回</a></p>
