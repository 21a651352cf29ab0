<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>导购详情</title>
<c:set var="rows" value="${employeelist}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<p>${isdefault=='1'?'默认导购':''}</p>
<form action="${ctx}/vip/setdefaultguide.do" onsubmit="return send(this)"><input type="hidden" name="employeeid" value="${param.employeeid}"><button>设为默认</button></form><div id="out"></div>
