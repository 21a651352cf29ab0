<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>优惠券</title>
<c:set var="t" value="${wTicket}"/>
<%-- goodstype 1 全部商品；useshop 1 全部门店，否则按导入的商品与门店 --%>
<form onsubmit="return savet(this)">
<p>优惠券(JSON)<br><textarea name="ticket" rows="5" cols="110">{"ticketid":${empty t?0:t.ticketid},"ticketname":"<c:out value='${t.ticketname}'/>","tickettype":${empty t.tickettype?1:t.tickettype},"begintime":"<fmt:formatDate value='${t.begintime}' pattern='yyyy-MM-dd HH:mm:ss'/>","endtime":"<fmt:formatDate value='${t.endtime}' pattern='yyyy-MM-dd HH:mm:ss'/>","effectiveday":${empty t.effectiveday?0:t.effectiveday},"parvalue":${empty t.parvalue?0:t.parvalue},"minconsumption":${empty t.minconsumption?0:t.minconsumption},"parvip":${empty t.parvip?1:t.parvip},"pringting":${empty t.pringting?0:t.pringting},"goodstype":${empty t.goodstype?1:t.goodstype},"useshop":${empty t.useshop?1:t.useshop},"usescene":${empty t.usescene?0:t.usescene},"onlineflag":${empty t.onlineflag?1:t.onlineflag},"exchangepoint":${empty t.exchangepoint?0:t.exchangepoint},"color":"<c:out value='${t.color}'/>","memo":"<c:out value='${t.memo}'/>"}</textarea></p>
<button>保存</button></form><div id="out"></div>
<script>function savet(f){fetch('${ctx}/ticket/saveticket.do',{method:'POST',credentials:'same-origin',headers:{'Content-Type':'application/json'},body:f.ticket.value})
.then(function(r){return r.text();}).then(function(t){show('out',t);});return false;}</script>
<form action="${ctx}/ticket/goodsList.do" onsubmit="return send(this,'pick')"><input type="hidden" name="pagesize" value="20"><input type="hidden" name="pageno" value="1">商品 <input name="goods"><button>查找商品</button></form>
<form action="${ctx}/ticket/shopsList.do" onsubmit="return send(this,'pick')"><input type="hidden" name="pagesize" value="20"><input type="hidden" name="pageno" value="1">门店 <input name="shop"><button>查找门店</button></form><div id="pick"></div>
<c:if test="${not empty t}">
<h4>适用商品</h4><c:set var="rows" value="${goods}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<form action="${ctx}/ticket/inputGoods.do" method="post" enctype="multipart/form-data" target="_blank"><input type="hidden" name="ticketid" value="${t.ticketid}"><input type="hidden" name="excelfile" value="file">
导入商品（表单“商品信息”：商品编号、供应商编号、供应商名称）<input type="file" name="file"><button>导入</button></form>
<h4>适用门店</h4><c:set var="rows" value="${shops}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<form action="${ctx}/ticket/inputShops.do" method="post" enctype="multipart/form-data" target="_blank"><input type="hidden" name="ticketid" value="${t.ticketid}"><input type="hidden" name="excelfile" value="file">
导入门店（表单“门店信息”：门店编号）<input type="file" name="file"><button>导入</button></form>
</c:if>
