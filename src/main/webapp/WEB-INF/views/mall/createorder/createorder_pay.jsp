<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>支付方式</title></head>
<body>
<h1>支付方式</h1>
<c:if test="${not empty param.no}"><p>订单 <c:out value="${param.no}"/>
  <a href="${ctx}/order/orderdetail.html?no=<c:out value='${param.no}'/>&orderflag=3">查看订单</a></p></c:if>
<ul><li>微信支付</li><li>支付宝支付</li></ul>
<c:if test="${not empty param.no}"><p>微信支付查询：</p><pre id="out"></pre>
<script>post('${ctx}/WechatNotifyController/wxorderquery.do', {orderno: '<c:out value="${param.no}"/>'});</script></c:if>
<p><a href="javascript:history.back()">返回</a></p>
</body></html>
