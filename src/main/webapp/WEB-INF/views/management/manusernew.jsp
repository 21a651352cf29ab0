<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>用户</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>用户</h3>
<form onsubmit="return json('/user/saveuser.html', this)">
<input type="hidden" name="userid" value="${empty us.userid ? 0 : us.userid}">
<p>编号 <input name="userno" value="<c:out value='${us.userno}'/>"></p>
<p>姓名 <input name="username" value="<c:out value='${us.username}'/>"></p>
<p>密码 <input type="password" name="password" value=""></p>
<p>类型 <input name="usertype" value="${empty us.usertype ? usertype : us.usertype}" size="2"></p>
<p>角色 <select name="roleid"><c:forEach items="${roles}" var="r"><option value="${r.roleid}" ${r.roleid == us.roleid ? 'selected' : ''}><c:out value="${r.rolename}"/></option></c:forEach></select></p>
<p>门店编号 <input name="departmentid" value="<c:out value='${us.departmentid}'/>"> <c:out value="${us.departmentname}"/></p>
<p>供应商编号 <input name="supplierid" value="${us.supplierid}"> <c:out value="${us.suppliername}"/></p>
<p>停用 <select name="activeflag"><option value="false">否</option><option value="true" ${us.activeflag ? 'selected' : ''}>是</option></select></p>
<p>有效期 <input name="allowdate" value="<fmt:formatDate value='${us.allowdate}' pattern='yyyy-MM-dd HH:mm:ss'/>" required></p>
<button>保存</button> <a href="${ctx}/user/userlist.html">返回</a>
</form>
</body>
</html>
