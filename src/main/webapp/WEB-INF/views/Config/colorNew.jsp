<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>颜色管理</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>颜色管理</h3>
<form action="${ctx}/color/uploadcolor.do" method="post" enctype="multipart/form-data" onsubmit="fetch(this.action,{method:'POST',body:new FormData(this),credentials:'same-origin'}).then(answer).then(say);return false">导入颜色 <input type="file" name="file"><input type="hidden" name="excelfile" value="file"> <button>导入</button> <a href="${ctx}/FileUpload/downloadsmodel.html?filetype=5">模板</a></form>
<p><a href="${ctx}/color/addcolor.html">新增颜色</a></p>
<c:if test="${not empty suppliername}"><p>供应商: <c:out value="${suppliername}"/></p></c:if>
<form id="q" onsubmit="return list('/color/colorlistdata.html', this, 'rows', acts)">
    编号 <input name="no" value="" size="10"> 颜色 <input name="color" value="" size="10"> 供应商 <input name="supplierid" value="<c:out value='${supplierid}'/>" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="'+ctx+'/color/showEditcolor.html?colorid='+v(o,'colorid')+'">编辑</a> <a href="#" onclick="return post(\'/color/delcolor.html\',{colorid:\''+v(o,'colorid')+'\'},function(j){say(j);document.querySelector(\'#q button\').click();})">删除</a>'; }
list('/color/colorlistdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
