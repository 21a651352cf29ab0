<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>门店管理</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>门店管理</h3>
<form action="${ctx}/management/uploaddept.do" method="post" enctype="multipart/form-data" onsubmit="fetch(this.action,{method:'POST',body:new FormData(this),credentials:'same-origin'}).then(answer).then(say);return false">导入门店 <input type="file" name="file"><input type="hidden" name="excelfile" value="file"> <button>导入</button> <a href="${ctx}/FileUpload/downloadsmodel.html?filetype=2">模板</a></form>
<p><a href="${ctx}/management/addDept.html?parmString=">新增门店</a>
<c:if test="${not empty department}"> | 当前门店: <c:out value="${department.department}"/></c:if></p>
<form id="q" onsubmit="return list('/management/loadingDepartment.html', this, 'rows', acts)">
    编号 <input name="code" size="6"> 名称 <input name="department" size="10">
    类型 <select name="departmenttypeid"><option value=""></option><c:forEach items="${dtList}" var="t"><option value="${t.departmenttypeid}"><c:out value="${t.departmenttype}"/></option></c:forEach></select>
    省 <select name="province"><option value=""></option><c:forEach items="${province}" var="p"><option><c:out value="${p.name}"/></option></c:forEach></select>
    市 <input name="city" size="6"> 区 <input name="county" size="6">
    页 <input name="pageNo" value="1" size="3"><input type="hidden" name="pageSize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { var id = v(o, 'departmentid');
    return '<a href="' + ctx + '/management/addDept.html?parmString=' + id + '">编辑</a> <a href="' + ctx + '/management/bigCode.html?departmentid=' + id + '">二维码</a>'
        + ' <a href="#" onclick="return post(\'/management/updateDefWH.html\',{departmentid:\'' + id + '\'})">设为默认</a>'
        + ' <a href="#" onclick="return suspendStore(\'' + id + '\')">暂停</a>'; }
// A store with working staff hands them and its members to another store.
function suspendStore(id) {
    return post('/management/showsuspend.html', {departmentid: id}, function (j) {
        var d = j.code == '1' && prompt('员工和会员转到门店ID');
        if (j.code != '1') post('/management/newsuspend.html', {departmentid: id}); else if (d) post('/management/suspend.html', {departmentid: id, new_departmentid: d});
    });
}
list('/management/loadingDepartment.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
