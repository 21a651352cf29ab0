<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>空白模块</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>空白模块</h3>
<form onsubmit="return json('/shopso/savebank.html', Object.assign({showsetid: '${empty ShowSetID ? 0 : ShowSetID}', formid: '${formid}'}, fields(this)))">
高度 <input name="showsetdec" value="<c:out value='${showset.showsetdec}'/>"> <button>保存</button> <a href="${ctx}/shopso/shophome.html?parmString=${formid}">返回</a>
</form>
</body>
</html>
