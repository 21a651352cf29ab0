<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>退货单</title>
<form class="auto" action="${ctx}/guidecenter/returneddata.do" data-out="list"><input name="search" value="${keywords}"><select name="sort"><option value="" ${sort==''?'selected':''}>全部</option><option value="review" ${sort=='review'?'selected':''}>待审核</option><option value="take" ${sort=='take'?'selected':''}>待收货</option><option value="refund" ${sort=='refund'?'selected':''}>待退款</option><option value="return" ${sort=='return'?'selected':''}>已退货</option></select>页 <input name="pageNo" value="1" size="3"><button>查询</button></form><div id="list"></div>
<form action="${ctx}/guidecenter/returnorderdetail.html">退货单 <input name="returnid" placeholder="ReturnID_退货单号"> 会员ID <input name="vipid"><button>详情</button></form>
