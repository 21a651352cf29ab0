<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>核销优惠券</title>
<form action="${ctx}/salescenter/checkcoupon.do" onsubmit="var f=this;fetch(f.action,{method:'POST',credentials:'same-origin',body:new URLSearchParams(new FormData(f))}).then(function(r){return r.json();}).then(function(j){if(j.code=='1')location.href='${ctx}/salescenter/couponinfo.html?ticketid='+j.message+'&ticketno='+encodeURIComponent(f.couponcode.value);else document.getElementById('out').textContent=j.message;});return false;">
券号 <input name="couponcode"><button>查询</button></form>
<div id="out"></div>
