<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>商城</title>
<a href="${ctx}/mallgoods/category.html">分类</a> <a href="${ctx}/cart.html">购物车</a> <a href="${ctx}/order/orders.html">订单</a> <a href="${ctx}/vip.html">会员中心</a> <a href="${ctx}/fxcontroller/showfx.html">分销</a>
<%@ include file="/WEB-INF/views/mall/showset.jspf" %>
