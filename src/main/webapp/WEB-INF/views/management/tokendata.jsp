<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>企业微信登录秘钥</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>企业微信登录秘钥</h3>
<form onsubmit="return post('/systoken/callsetdata.html', this, function (j) { document.getElementById('out').textContent = j.data || j.message; })">
应用 <select name="vagentid"><c:forEach items="${configcorps}" var="c"><option value="<c:out value='${c.appid}'/>"><c:out value="${c.appid}"/></option></c:forEach></select>
员工 <select name="vuserid"><c:forEach items="${employees}" var="e"><option value="<c:out value='${e.userid}'/>"><c:out value="${e.name}"/></option></c:forEach></select>
<button>生成</button>
</form>
<pre id="out"></pre>
</body>
</html>
