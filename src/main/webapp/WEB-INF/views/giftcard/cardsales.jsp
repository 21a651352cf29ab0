<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>售卡</title>
<p>会员 <c:out value="${vipname}"/> <a href="${ctx}/salescenter/choosevip.html?cardcode=${cardcode}&paytype=${paytype}">选择会员</a> · 支付 ${paytype} <a href="${ctx}/salescenter/choosepaytype.html?vipid=${vipid}&vipname=${vipname}&cardcode=${cardcode}">选择支付方式</a></p>
<form action="${ctx}/salescenter/checkcard.do" onsubmit="return send(this)"><input type="hidden" name="employeeid" value="${employeeid}"><input type="hidden" name="vipid" value="${vipid}">卡号 <input name="cardcode" value="${cardcode}"><button>校验</button></form>
<div id="out"></div>
<form action="${ctx}/salescenter/receivables.html"><input type="hidden" name="paytype" value="${paytype}">卡号 <input name="cardcode" value="${cardcode}"><button>收款</button></form>
