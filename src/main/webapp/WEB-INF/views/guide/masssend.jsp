<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>群发图文</title>
<form class="auto" action="${ctx}/guidecenter/1/mapsrecord.do" data-out="list"><input type="hidden" name="departmentid" value="${guidedept}"></form><div id="list"></div>
<form action="${ctx}/guidecenter/mapsend.do" onsubmit="return send(this)"><input type="hidden" name="guideid" value="${guideid}">图文ID <input name="mapid"><button>发送</button></form><div id="out"></div>
