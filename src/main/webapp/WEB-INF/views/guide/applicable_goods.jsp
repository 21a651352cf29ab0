<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>适用商品</title>
<form class="auto" action="${ctx}/salescenter/goodsdata.do" data-out="list"><input type="hidden" name="ticketid" value="${ticketid}">页 <input name="pageno" value="1" size="3"><button>刷新</button></form>
<div id="list"></div><a href="${ctx}/salescenter/couponinfo.html?ticketid=${ticketid}&ticketno=${ticketno}">返回</a>
