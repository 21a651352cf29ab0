<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>退货单</title>
<form class="auto" action="${ctx}/guidecenter/returneddata.do" data-out="list"><input name="search" value="${keywords}"><input type="hidden" name="sort" value="${sort}">页 <input name="pageNo" value="1" size="3"><button>查询</button></form><div id="list"></div>
<form action="${ctx}/guidecenter/returnorderdetail.html">退货单ID <input name="returnid"> 会员ID <input name="vipid"><button>详情</button></form>
