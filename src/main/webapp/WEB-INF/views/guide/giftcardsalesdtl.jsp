<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>销售明细</title>
<form class="auto" action="${ctx}/salescenter/saleslist.do" data-out="list"><input type="hidden" name="employeeid" value="${employeeid}"><input type="hidden" name="giftcardid" value="${giftcardid}">页 <input name="pageNo" value="1" size="3"><button>刷新</button></form>
<div id="list"></div>
