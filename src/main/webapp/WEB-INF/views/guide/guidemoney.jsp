<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>提成</title>
<%@ include file="/WEB-INF/views/guide/rpt.jspf" %>
<form class="auto" action="${ctx}/guidecenter/loadingMoney.do" data-out="list"><input type="hidden" name="type" value="${type}">页 <input name="pageNo" value="1" size="3"><button>刷新</button></form><div id="list"></div>
