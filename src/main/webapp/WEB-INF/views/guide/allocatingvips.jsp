<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>会员移交</title>
<form class="auto" action="${ctx}/salescenter/vipslist.do" data-out="vips"><input type="hidden" name="employeeid" value="${guideid}"><input type="hidden" name="allocatingtype" value="${allocatingtype}">页 <input name="pageNo" value="1" size="3"><button>刷新</button></form>
<div id="vips"></div>
<form action="${ctx}/salescenter/changeguide.do" onsubmit="return send(this)"><input type="hidden" name="changeguideid" value="${guideid}">
会员ID(逗号分隔) <input name="selectvipid"> 移交给导购ID <input name="selectguideid"><button>移交</button></form>
<div id="out"></div>
