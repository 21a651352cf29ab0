<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>来访记录</title>
<form class="auto" action="${ctx}/qy/loadRecord.do" data-out="list"><input type="hidden" name="userid" value="${userid}">页 <input name="pageno" value="1" size="3"><button>刷新</button></form><div id="list"></div>
