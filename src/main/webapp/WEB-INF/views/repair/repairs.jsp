<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>维修单</title>
<c:forEach items="${repairList}" var="m"><c:set var="r" value="${m.r}"/>
<p>${r.repairno} · <fmt:formatDate value="${r.created}" pattern="yyyy-MM-dd"/> · 订单 ${r.eshoporderno} · 费用 ${r.fee} · 状态 ${r.status} <a href="${ctx}/repair/repairdtl.html?repairid=${r.repairid}">详情</a></p>
<c:set var="rows" value="${m.repairdtl}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %></c:forEach>
<form onsubmit="return newrepair(this)">订单ID <input name="eshoporderid"> 原因 <input name="reason"> 商品ID <input name="goodsid"> 颜色ID <input name="colorid"> 尺码ID <input name="sizeid"><button>申请维修</button></form><div id="out"></div>
<script>function newrepair(f){fetch('${ctx}/repair/createrepair.do?eshoporderid='+encodeURIComponent(f.eshoporderid.value)+'&reason='+encodeURIComponent(escape(f.reason.value)),{method:'POST',credentials:'same-origin',headers:{'Content-Type':'application/json'},
 body:JSON.stringify([{goodsid:f.goodsid.value,colorid:f.colorid.value,sizeid:f.sizeid.value}])}).then(function(r){return r.text();}).then(function(t){show('out',t);});return false;}</script>
