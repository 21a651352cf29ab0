<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title><c:out value="${wPromotions.promotions}"/></title>
<p><c:out value="${wPromotions.promotions}"/> <fmt:formatDate value="${wPromotions.begintime}" pattern="yyyy-MM-dd"/> ~ <fmt:formatDate value="${wPromotions.endtime}" pattern="yyyy-MM-dd"/> · 已抽 ${played} 次 · ${sure}</p>
<table border="1"><c:forEach items="${rotarydetails}" var="r"><tr id="p${r.LuckyID}" data-p='{"luckyid":"${r.LuckyID}","luckytype":"${r.LuckyType}","ticketid":"${r.TicketID}","luckynum":"${r.LuckyNum}","goodsid":"${r.GoodsID}","promotionstype":"${wPromotions.promottype}"}'><td><c:out value="${r.LuckyName}"/></td><td><c:out value="${r.GoodName}${r.TicketName}"/></td><td>${r.LuckyNum}</td></tr></c:forEach></table>
<form action="${ctx}/marketing/${promotionsid}/checkroll.do" onsubmit="return send(this)"><button>能否抽奖</button></form>
<button onclick="fetch('${ctx}/marketing/${promotionsid}/rotarycalculation.do',{method:'POST',credentials:'same-origin'}).then(function(r){return r.json();}).then(function(j){show('out',JSON.stringify(j));var row=document.getElementById('p'+j.data);
 if(j.code=='1'&&row)fetch('${ctx}/marketing/${promotionsid}/getprize.do',{method:'POST',credentials:'same-origin',body:new URLSearchParams(JSON.parse(row.getAttribute('data-p')))}).then(function(r){return r.text();}).then(function(t){show('prize',t);});});">抽奖</button>
<div id="out"></div><div id="prize"></div>
