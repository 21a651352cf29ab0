<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>用户管理</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>用户管理</h3>
<p><a href="${ctx}/user/user.html">新增用户</a></p>
<c:if test="${usertype == 2}"><p>门店: <c:out value="${deptname}"/></p></c:if>
<form id="q" onsubmit="return list('/user/userlistdata.html', this, 'rows', acts)">
    编号 <input name="UserNo" value="" size="10"> 姓名 <input name="UserName" value="" size="10"> 角色 <input name="RoleID" value="" size="10"> 类型 <input name="UserType" value="" size="10"> 门店 <input name="DepartmentID" value="<c:out value='${deptid}'/>" size="10"> 停用 <input name="ActiveFlag" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="'+ctx+'/user/user.html?parmString='+v(o,'userid')+'">编辑</a> <a href="#" onclick="return post(\'/user/resetpwd.html\',{userid:'+v(o,'userid')+'},function(j){alert(j.message+\' \'+(j.data||\'\'))})">重置密码</a> <a href="#" onclick="return post(\'/user/deleteuser.html\',{userid:'+v(o,'userid')+'},function(j){say(j);document.querySelector(\'#q button\').click();})">删除</a>'; }
list('/user/userlistdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
