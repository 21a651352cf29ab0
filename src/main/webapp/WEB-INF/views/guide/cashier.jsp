<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>收银台</title>
<form action="${ctx}/gcart/cashier.html">商品ID <input name="goodsid" value="<c:out value='${goodsid}'/>"><button>查库存</button></form>
<table border="1"><tr><th>颜色</th><th>尺码</th><th>库存</th><th>价格</th><th></th></tr>
<c:forEach items="${stock}" var="s"><tr><td><c:out value="${s.colorid}"/></td><td><c:out value="${s.sizeid}"/></td><td>${s.quantity}</td><td>${s.price}</td>
<td><form action="${ctx}/gcart/savecashier.do" onsubmit="return send(this)"><input type="hidden" name="type" value="add"><input type="hidden" name="goodsid" value="<c:out value='${s.goodsid}'/>"><input type="hidden" name="colorid" value="<c:out value='${s.colorid}'/>"><input type="hidden" name="sizeid" value="<c:out value='${s.sizeid}'/>"><input name="qty" value="1" size="2"><button>加入</button></form></td></tr></c:forEach></table>
<table border="1" id="cashier"><tr><th>商品</th><th>颜色</th><th>尺码</th><th>数量</th><th>价格</th><th>金额</th></tr>
<c:forEach items="${list}" var="g"><tr data-g="<c:out value='${g.GoodsID}'/>" data-c="<c:out value='${g.ColorID}'/>" data-s="<c:out value='${g.SizeID}'/>"><td><c:out value="${g.Code} ${g.GoodName}"/></td>
<td><input name="colorid" value="<c:out value='${g.ColorID}'/>" size="4"></td><td><input name="sizeid" value="<c:out value='${g.SizeID}'/>" size="4"></td><td><input name="qty" value="${g.Quantity}" size="2"></td><td><input name="price" value="${g.Price}" size="6"></td><td>${g.Amount}</td></tr></c:forEach></table>
<form action="${ctx}/gcart/savecashier.do" onsubmit="this.goodsjson.value=JSON.stringify([].map.call(document.querySelectorAll('#cashier tr[data-g]'),function(r){var v=function(n){return r.querySelector('[name='+n+']').value;};return {goodsid:r.dataset.g,old_colorid:r.dataset.c,old_sizeid:r.dataset.s,colorid:v('colorid'),sizeid:v('sizeid'),qty:v('qty'),price:v('price')};}));return send(this)">
<input type="hidden" name="goodsjson"><select name="type"><option value="sale">保存（按库存价）</option><option value="transfer">保存（按录入价）</option><option value="clear">清空</option></select><button>提交</button></form>
<form action="${ctx}/gcart/cashierorder.do" onsubmit="return send(this)">会员手机 <input name="mobile"> 券号 <input name="ticketno" size="10">
<select name="type"><option value="sale">员工销售</option><option value="transfer">转档录入</option></select> <select name="deliverytype"><option>门店自提</option><option>快递上门</option></select>
收货人 <input name="carriermen" size="6"> 电话 <input name="mobilephone" size="11"> 省 <input name="buyerProvince" size="4"> 市 <input name="buyerCity" size="4"> 区 <input name="district" size="4"> 地址 <input name="address"><button>生成订单</button></form>
<div id="out"></div><a href="${ctx}/gorder/gorders.html">订单</a>
