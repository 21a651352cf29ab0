<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>储值</title>
<form class="auto" action="${ctx}/posSales/paymoneyload.do" data-out="bal"></form><div id="bal"></div>
<form class="auto" action="${ctx}/posSales/rechargeload.do" data-out="rech"></form><div id="rech"></div>
<form action="${ctx}/posSales/wxpay.do" onsubmit="return send(this)">充值方案ID <input name="id"><button>微信充值</button></form>
<form action="${ctx}/posSales/updaterecharge.do" onsubmit="return send(this)">充值方案ID <input name="id"> 支付单号 <input name="no"><button>确认充值</button></form>
<div id="out"></div>
<form class="auto" action="${ctx}/posSales/recodeload.do" data-out="list">页 <input name="pageNo" value="1" size="3"><button>储值记录</button></form><div id="list"></div>
<img src="${ctx}/posSales/qrcode.do?code=${sessionScope.vip.code}" alt="qrcode">
