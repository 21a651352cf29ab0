<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导购管理</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>导购管理</h3>
<form action="${ctx}/employee/uploademp.do" method="post" enctype="multipart/form-data" onsubmit="fetch(this.action,{method:'POST',body:new FormData(this),credentials:'same-origin'}).then(answer).then(say);return false">导入导购员 <input type="file" name="file"><input type="hidden" name="excelfile" value="file"> <button>导入</button> <a href="${ctx}/FileUpload/downloadsmodel.html?filetype=4">模板</a></form>
<p><a href="${ctx}/employee/showaddEmployee.html">新增导购</a>
 | <a href="#" onclick="location=ctx+'/employee/outputemplose.html?'+params(document.getElementById('q'));return false;">导出</a> | <a href="${ctx}/employee/downloadguides.html">导购二维码</a></p>
<p>类型: <c:forEach items="${employeetypes}" var="t"><c:out value="${t.employeetype}"/> </c:forEach></p>
<p>发货门店: <c:forEach items="${departments}" var="d"><c:out value="${d.department}"/> </c:forEach></p>
<form id="q" onsubmit="return list('/employee/employeelistdata.html', this, 'rows', acts)">
    编号 <input name="Code" value="" size="10"> 姓名 <input name="EmployeeName" value="" size="10"> 门店 <input name="Department" value="<c:out value='${deptname}'/>" size="10"> 手机 <input name="MobilPhone" value="" size="10"> 职务 <input name="ZW" value="" size="10"> 会员 <input name="Vipcode" value="" size="10"> 停用 <input name="StopFlag" value="" size="10"> 分销 <input name="IsDistribute" value="" size="10"> 排序 <input name="orderby" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="'+ctx+'/employee/showEditEmployee.html?employeeID='+v(o,'employeeid')+'">编辑</a> <a href="'+ctx+'/employee/guidevip.html?parmString='+v(o,'employeeid')+'">会员</a> <a href="'+ctx+'/employee/guidechat.html?parmString='+v(o,'employeeid')+'">聊天</a> <a href="'+ctx+'/employee/guidecomment.html?parmString='+v(o,'employeeid')+'">评价</a> <a href="'+ctx+'/employee/guidebarcode.html?guideid='+v(o,'employeeid')+'">二维码</a> <a href="#" onclick="return post(\'/employee/setturnover.html\',{employeeid:\''+v(o,'employeeid')+'\'})">离职交接</a>'
    + ' <a href="#" onclick="var d=prompt(\'调到门店ID\');return d ? post(\'/employee/changeshop.html\',{employeeid:\''+v(o,'employeeid')+'\',departmentid:d,savevip:confirm(\'会员留在原门店？\')?\'1\':\'0\'}) : false">调店</a>'
    + ' <a href="#" onclick="var d=prompt(\'启用到门店ID\');return d ? post(\'/employee/activeemployee.html\',{employeeid:\''+v(o,'employeeid')+'\',departmentid:d}) : false">启用</a>'; }
list('/employee/employeelistdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
