<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>订单</title>
<form class="auto" action="${ctx}/gorder/orderslist.do" data-out="list"><input name="search" value="${keywords}"><select name="sort"><option value="" ${sort==''?'selected':''}>全部</option><option value="pay" ${sort=='pay'?'selected':''}>待付款</option><option value="send" ${sort=='send'?'selected':''}>待发货</option><option value="get" ${sort=='get'?'selected':''}>待收货</option></select><select name="source"><option value="">全部</option><option value="store">门店</option></select>页 <input name="pageNo" value="1" size="3"><button>查询</button></form>
<p>${sellpickflag}</p><div id="list"></div>
<form action="${ctx}/gorder/orderdetail.html">订单号 <input name="no" placeholder="订单ID_0 或 分单号_1"><button>详情</button></form>
