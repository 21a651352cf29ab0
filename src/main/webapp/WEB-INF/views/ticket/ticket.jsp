<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>优惠券</title>
<form class="auto" action="${ctx}/ticket/wTicketlist.do" data-out="list"><input type="hidden" name="pagesize" value="20">状态 <select name="status"><option value="">全部</option><option value="0">未过期</option><option value="1">已过期</option></select>
类型 <input name="tickettype" size="2"> 门店ID <input name="departmentid" size="6"> 页 <input name="pageno" value="1" size="3"><button>刷新</button></form><div id="list"></div>
<a href="${ctx}/ticket/ticketedit.html">新建优惠券</a>
<form action="${ctx}/ticket/ticketedit.html">优惠券ID <input name="parmString"><button>编辑</button></form>
<h4>会员优惠券</h4>
<form action="${ctx}/ticket/addcouponrecord.do" onsubmit="return send(this,'rec')"><input type="hidden" name="pagesize" value="20">优惠券ID <input name="ticketid" size="6"> 会员 <input name="vip" size="10"> 门店ID <input name="departmentid" size="6"> 导购 <input name="emp" size="6">
日期 <input name="bdate" size="10"> 至 <input name="edate" size="10"> 页 <input name="pageno" value="1" size="3">
<button>领取记录</button> <button formaction="${ctx}/ticket/vipticketlist.do">会员券</button> <button formaction="${ctx}/ticket/vipTicketList.do">发放记录</button> <button formaction="${ctx}/ticket/useTicketList.do">使用记录</button></form><div id="rec"></div>
<form action="${ctx}/ticket/vipticketOutput.do" method="post" target="_blank">优惠券ID <input name="ticketid" size="6"> 会员 <input name="vip" size="10"> 日期 <input name="bdate" size="10"> 至 <input name="edate" size="10">
<button>导出会员券</button> <button formaction="${ctx}/ticket/outputVipTicket.do">导出发放记录</button> <button formaction="${ctx}/ticket/outputUseTicket.do">导出使用记录</button></form>
