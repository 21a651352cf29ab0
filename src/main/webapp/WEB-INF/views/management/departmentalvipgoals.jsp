<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>门店新增会员目标</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>门店新增会员目标</h3>
<form action="${ctx}/management/uploadviptarget.do" method="post" enctype="multipart/form-data" onsubmit="fetch(this.action,{method:'POST',body:new FormData(this),credentials:'same-origin'}).then(answer).then(say);return false">导入新增会员目标 <input type="file" name="file"><input type="hidden" name="excelfile" value="file"> <button>导入</button> <a href="${ctx}/FileUpload/downloadsmodel.html?filetype=13">模板</a></form>
<p><a href="#" onclick="location=ctx+'/management/outputwdeptmonthaimvip.html?year='+document.getElementById('q').year.value;return false;">导出</a></p>
<form id="q" onsubmit="return list('/management/wdeptmonthaimviplistdata.html', this, 'rows')">
    年份 <input name="year" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
list('/management/wdeptmonthaimviplistdata.html', document.getElementById('q'), 'rows');
</script>
</body>
</html>
