<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>满减优惠</title>
<c:set var="p" value="${wPromotions}"/>
<%-- PaymentType: 1满金额减 2满件折扣 3满金额送券 4满金额抽奖 5满金额送最低价 --%>
<form onsubmit="return savep(this)">
<p>活动(JSON)<br><textarea name="head" rows="3" cols="110">{"promotionsid":${empty p?0:p.promotionsid},"promotions":"<c:out value='${p.promotions}'/>","begintime":"<fmt:formatDate value='${p.begintime}' pattern='yyyy-MM-dd HH:mm:ss'/>","endtime":"<fmt:formatDate value='${p.endtime}' pattern='yyyy-MM-dd HH:mm:ss'/>","paymenttype":${empty p.paymenttype?1:p.paymenttype},"needgoods":${empty p.needgoods?0:p.needgoods},"useshop":${empty p.useshop?1:p.useshop},"stopflag":${empty p.stopflag?0:p.stopflag}}</textarea></p>
<p>档次(JSON：paymentid 档次序号 1、2…，payment 满额/件数，discount 减额/折扣，billid 送券或抽奖的ID)<br><textarea name="pays" rows="3" cols="110">[<c:forEach items="${payments}" var="y" varStatus="s">{"promotionsid":${y.promotionsid},"paymentid":${y.paymentid},"payment":${y.payment},"discount":${empty y.discount?0:y.discount},"billid":${empty y.billid?0:y.billid}}${s.last?'':','}</c:forEach>]</textarea></p>
<p>商品(JSON)<br><textarea name="dtl" rows="3" cols="110">[<c:forEach items="${goods}" var="g" varStatus="s">{"promotionsid":${g.PromotionsID},"goodsid":"${g.GoodsID}","showindex":${g.ShowIndex}}${s.last?'':','}</c:forEach>]</textarea></p>
<button>保存</button></form><div id="out"></div>
<script>function savep(f){fetch('${ctx}/promotions/savepayment.do',{method:'POST',credentials:'same-origin',headers:{'Content-Type':'application/json'},
body:JSON.stringify({wPromotions:JSON.parse(f.head.value),wPayments:JSON.parse(f.pays.value),wPromotionsdtl:JSON.parse(f.dtl.value)})}).then(function(r){return r.text();}).then(function(t){show('out',t);});return false;}</script>
<form action="${ctx}/promotions/goodsList.do" onsubmit="return send(this,'goods')"><input type="hidden" name="pagesize" value="20"><input type="hidden" name="pageno" value="1">
<input type="hidden" name="begintime" value="<fmt:formatDate value='${p.begintime}' pattern='yyyy-MM-dd HH:mm:ss'/>"><input type="hidden" name="endtime" value="<fmt:formatDate value='${p.endtime}' pattern='yyyy-MM-dd HH:mm:ss'/>">商品 <input name="goods"><button>查找可选商品</button></form><div id="goods"></div>
<form action="${ctx}/promotions/shopsList.do" onsubmit="return send(this,'goods')"><input type="hidden" name="pagesize" value="20"><input type="hidden" name="pageno" value="1">门店 <input name="shop"><button>查找门店</button></form>
<c:if test="${not empty p}">
<form action="${ctx}/promotions/inputGoods.do" method="post" enctype="multipart/form-data" target="_blank"><input type="hidden" name="promotionid" value="${p.promotionsid}"><input type="hidden" name="excelfile" value="file">
导入商品（表单“商品信息”：商品编号、供应商编号、供应商名称）<input type="file" name="file"><button>导入</button></form>
<form onsubmit="fetch('${ctx}/promotions/savepromgoods.do',{method:'POST',credentials:'same-origin',headers:{'Content-Type':'application/json'},body:this.dtl.value}).then(function(r){return r.text();}).then(function(t){show('out',t);});return false">加入商品(JSON) <input name="dtl" size="60" value='[{"promotionsid":${p.promotionsid},"goodsid":"","showindex":1}]'><button>加入</button></form>
<form action="${ctx}/promotions/savepaymentshop.do" onsubmit="return send(this)"><input type="hidden" name="promotionsid" value="${p.promotionsid}">适用门店ID <input name="departmentid"><button>加入门店</button> <button formaction="${ctx}/promotions/delpaymentshop.do">去掉门店</button></form>
<form class="auto" action="${ctx}/promotions/paymentshops.do" data-out="shops"><input type="hidden" name="promotionsid" value="${p.promotionsid}"><input type="hidden" name="pagesize" value="50"><input type="hidden" name="pageno" value="1"><button>适用门店</button></form><div id="shops"></div>
<form action="${ctx}/promotions/updategoodsPromID.do" onsubmit="return send(this)"><input type="hidden" name="promotionsid" value="${p.promotionsid}">商品ID <input name="goodsid"><button>设为本活动商品</button></form>
<form class="auto" action="${ctx}/promotions/promotiongoods.do" data-out="pg"><input type="hidden" name="promotionsid" value="${p.promotionsid}"><input type="hidden" name="pagesize" value="20">页 <input name="pageno" value="1" size="3"><button>活动商品</button></form><div id="pg"></div>
</c:if>
