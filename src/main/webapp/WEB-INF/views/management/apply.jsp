<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>申请接口</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>申请接口</h3>
<form onsubmit="return json('/apply/saveapply.html', this)">
<p>门店编号 <input name="code" value="<c:out value='${code}'/>"></p>
<p>类型 <select name="applyflag"><option value="1">门店</option><option value="2">集团</option></select></p>
<button>申请</button> <a href="${ctx}/apply/applylist.html">返回</a>
</form>
</body>
</html>
