<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>导购购物车</title>
<p>会员 <c:out value="${vip2.vip}"/> ${vip2.mobilephone} · 折扣 ${discount} <c:out value="${viptype2.viptype}"/></p>
<form action="${ctx}/gcart/checkVip.do" onsubmit="return send(this)">手机 <input name="mobile"><button>查会员</button> <button formaction="${ctx}/gcart/updateVip.do">设为购物会员</button></form>
<table border="1" id="cart"><tr><th>商品</th><th>颜色</th><th>尺码</th><th>数量</th><th>价格</th><th></th></tr>
<c:forTokens items="s,p,a,n" delims="," var="k"><c:forEach items="${k=='s'?sList:(k=='p'?pList:(k=='a'?aList:nList))}" var="g">
<tr data-c='{"gcartid":${g.GCartID},"vipid":"${g.Vipid}","goodsid":"${g.GoodsID}","colorid":"${g.ColorID}","sizeid":"${g.SizeID}","quantity":${g.Quantity},"price":${empty g.CartPrice?g.Price:g.CartPrice}}'>
<td><c:out value="${g.Code} ${g.GoodName}"/></td><td><c:out value="${g.Color}"/></td><td><c:out value="${g.Size}"/></td><td>${g.Quantity}</td><td>${g.CartPrice}</td>
<td><form action="${ctx}/gcart/updateCart.do" onsubmit="return send(this)"><input type="hidden" name="gcartid" value="${g.GCartID}"><input type="hidden" name="goodsid" value="${g.GoodsID}"><input type="hidden" name="oldcolorid" value="${g.ColorID}"><input type="hidden" name="oldsizeid" value="${g.SizeID}">
<input name="colorid" value="${g.ColorID}" size="3"><input name="sizeid" value="${g.SizeID}" size="3"><input name="quantity" value="${g.Quantity}" size="2"><button>修改</button></form>
<form action="${ctx}/gcart/deleteFromData.do" onsubmit="return send(this)"><input type="hidden" name="cartid" value="${g.GCartID}"><button>删除</button></form></td></tr></c:forEach></c:forTokens></table>
<form action="${ctx}/gcart/saveToGCart.do" onsubmit="return send(this)">商品ID <input name="goodsid"> 颜色 <input name="colorid" size="4"> 尺码 <input name="sizeid" size="4"> 数量 <input name="qty" value="1" size="3"><button>加入</button></form>
<button onclick="var a=[];document.querySelectorAll('#cart tr[data-c]').forEach(function(r){a.push(JSON.parse(r.getAttribute('data-c')));});fetch('${ctx}/gcart/createGOrder.do',{method:'POST',credentials:'same-origin',headers:{'Content-Type':'application/json'},body:JSON.stringify(a)}).then(function(r){return r.text();}).then(function(t){show('out',t);});">下单</button>
<form action="${ctx}/guidecenter/checkgcart.do" onsubmit="return send(this)">导购ID <input name="employeeid"><input type="hidden" name="vipid" value="${vip2.vipid}"><button>检查购物车</button></form>
<div id="out"></div><a href="${ctx}/gorder/gorders.html">订单</a>
