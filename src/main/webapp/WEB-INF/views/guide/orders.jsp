<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>订单</title>
<form class="auto" action="${ctx}/gorder/orderslist.do" data-out="list"><input name="search" value="${keywords}"><input type="hidden" name="sort" value="${sort}"><input type="hidden" name="source" value="">页 <input name="pageNo" value="1" size="3"><button>查询</button></form>
<p>${sellpickflag}</p><div id="list"></div>
<form action="${ctx}/gorder/orderdetail.html">订单号 <input name="no" placeholder="订单ID_0 或 分单号_1"><button>详情</button></form>
