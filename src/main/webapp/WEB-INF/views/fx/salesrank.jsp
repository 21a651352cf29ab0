<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>销售排行</title>
<c:forTokens items="shopallload,shopmonthload,teamallload,teammonthload" delims="," var="a">
<form action="${ctx}/salescenter/${a}.do" data-out="rank" onsubmit="return send(this)"><input type="hidden" name="employeeid" value="${employeeid}"><input type="hidden" name="pageNo" value="1"><button>${a}</button></form></c:forTokens>
<div id="rank"></div>
