<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>公告模块</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>公告模块</h3>
<form onsubmit="var o = fields(this); for (var k in o) o[k] = escape(o[k]); return json('/shop/savebulletin.html', Object.assign(o, {showsetid: '${empty ShowSetID ? 0 : ShowSetID}', showarea: '${showarea}'}))">
<p>公告 <input name="showsetdec" value="<c:out value='${showset.showsetdec}'/>" size="60"></p>
<p>链接 <input name="labelurl" value="<c:out value='${showset.labelurl}'/>" size="40"> 样式 <input name="cartstyle" value="<c:out value='${showset.cartstyle}'/>"></p>
<button>保存</button> <a href="${ctx}/shop/shophome.html?parmString=${showarea}">返回</a>
</form>
</body>
</html>
