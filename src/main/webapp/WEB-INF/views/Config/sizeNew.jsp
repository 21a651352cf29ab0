<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>尺码管理</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>尺码管理</h3>
<form action="${ctx}/color/uploadsize.do" method="post" enctype="multipart/form-data" onsubmit="fetch(this.action,{method:'POST',body:new FormData(this),credentials:'same-origin'}).then(answer).then(say);return false">导入尺码 <input type="file" name="file"><input type="hidden" name="excelfile" value="file"> <button>导入</button> <a href="${ctx}/FileUpload/downloadsmodel.html?filetype=9">模板</a></form>
<p><a href="${ctx}/color/addsize.html">新增尺码</a></p>
<c:if test="${not empty suppliername}"><p>供应商: <c:out value="${suppliername}"/></p></c:if>
<form id="q" onsubmit="return list('/color/sizelistdata.html', this, 'rows', acts)">
    编号 <input name="no" value="" size="10"> 尺码 <input name="size" value="" size="10"> 供应商 <input name="supplierid" value="<c:out value='${supplierid}'/>" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="'+ctx+'/color/showEditsize.html?sizeid='+v(o,'sizeid')+'">编辑</a> <a href="#" onclick="return post(\'/color/delsize.html\',{sizeid:\''+v(o,'sizeid')+'\'},function(j){say(j);document.querySelector(\'#q button\').click();})">删除</a>'; }
list('/color/sizelistdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
