<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>业绩</title>
<form class="auto" action="${ctx}/guidecenter/situation.do" data-out="sit"><input type="hidden" name="guideid" value="${guideid}"></form><div id="sit"></div>
<form action="${ctx}/guidecenter/sales.do" data-out="list" onsubmit="return send(this)"><input type="hidden" name="guideid" value="${guideid}"><select name="datatype"><option value="day">今天</option><option value="week">本周</option><option value="month">本月</option></select><input type="hidden" name="pageNo" value="1"><button>销售</button></form>
<form action="${ctx}/guidecenter/fans.do" data-out="list" onsubmit="return send(this)"><input type="hidden" name="guideid" value="${guideid}"><select name="datatype"><option value="day">今天</option><option value="week">本周</option><option value="month">本月</option></select><input type="hidden" name="pageNo" value="1"><button>粉丝</button></form>
<div id="list"></div>
