<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导购聊天记录</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>导购聊天记录</h3>
<p>导购: <c:out value="${employees.name}"/> (<c:out value="${employees.code}"/>)</p>
<p><a href="${ctx}/employee/downloadChatlog.html?employeeid=${employeeid}&pageno=1&pagesize=10000">导出</a></p>
<form id="q" onsubmit="return list('/employee/guidechatlist.html', this, 'rows')">
    导购 <input name="employeeid" value="${employeeid}" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
list('/employee/guidechatlist.html', document.getElementById('q'), 'rows');
</script>
</body>
</html>
