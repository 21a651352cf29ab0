<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>分润</title>
<form class="auto" action="${ctx}/distribute/profitshardata.do" data-out="list">昵称 <input name="nickname" value="<c:out value='${nickname}'/>"> 手机 <input name="mobilephone" value="${mobile}"> 状态 <input name="status" size="2"> 来源 <input name="source" size="2">
<input type="hidden" name="pageno" value="1"><input type="hidden" name="pagesize" value="20"><button>查询</button> <button type="button" onclick="location.href='${ctx}/distribute/outputprof.do?'+new URLSearchParams(new FormData(this.form))">导出</button></form><div id="list"></div>
