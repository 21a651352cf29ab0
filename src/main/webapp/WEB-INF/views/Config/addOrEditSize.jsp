<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>尺码</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>尺码</h3>
<form onsubmit="return post('/color/saveSizeNew.html', this)">
<input type="hidden" name="sizeid" value="<c:out value='${sizes.sizeid}'/>">
<p>编号 <input name="no" value="<c:out value='${sizes.no}'/>"></p>
<p>尺码 <input name="size" value="<c:out value='${sizes.size}'/>"></p>
<p>供应商 <input name="supplierid" value="${supplierid}" size="5"> <c:out value="${suppliername}"/></p>
<button>保存</button> <a href="${ctx}/color/showSize.html">返回</a>
</form>
</body>
</html>
