<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>颜色</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>颜色</h3>
<form onsubmit="return post('/color/saveColorNew.html', this)">
<input type="hidden" name="colorid" value="<c:out value='${colors.colorid}'/>">
<p>编号 <input name="no" value="<c:out value='${colors.no}'/>"></p>
<p>颜色 <input name="color" value="<c:out value='${colors.color}'/>"></p>
<p>供应商 <input name="supplierid" value="${supplierid}" size="5"> <c:out value="${suppliername}"/></p>
<button>保存</button> <a href="${ctx}/color/showColorNew.html">返回</a>
</form>
</body>
</html>
