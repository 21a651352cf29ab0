<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>扫码</title>
<form action="${ctx}/guidecenter/saveFittingtoCart.do" onsubmit="return send(this)">试穿单号 <input name="fitting"><select name="handletype"><option value="0">加入购物车</option><option value="1">替换购物车</option></select><button>提交</button></form>
<div id="out"></div><a href="${ctx}/gcart/cart.html">购物车</a>
