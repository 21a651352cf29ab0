<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>微页面</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>微页面</h3>
<p><a href="${ctx}/shopso/microformset.html">微页面设置</a></p>
<form onsubmit="return json('/shopso/addmicroform.html', Object.assign(fields(this), {formid: '0'}), function (j) { say(j); document.querySelector('#q button').click(); })">
标题 <input name="formtitle"> 摘要 <input name="summary"> 模板 <input name="mouldid" value="1" size="3"> 导航 <input name="shownavigation" value="1" size="2"> 菜单 <input name="showmenu" value="1" size="2"> <button>新增</button>
</form>
<form id="q" onsubmit="return list('/shopso/microformdata.html', this, 'rows', acts)">
    标题 <input name="ShowSetName" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="'+ctx+'/shopso/shophome.html?parmString='+v(o,'formid')+'">装修</a> <a href="#" onclick="return post(\'/shopso/copyform.html\',{formid:'+v(o,'formid')+'},function(j){say(j);document.querySelector(\'#q button\').click();})">复制</a> <a href="#" onclick="return post(\'/shopso/setasfirstpage.html\',{formid:'+v(o,'formid')+'})">设为首页</a> <a href="#" onclick="return post(\'/shopso/deleteFrom.html\',{formid:'+v(o,'formid')+'},function(j){say(j);document.querySelector(\'#q button\').click();})">删除</a>'; }
list('/shopso/microformdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
