<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>话术</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>话术</h3>
<form onsubmit="return post('/Config/addSpeechcraft.html', this, function (j) { say(j); load(); })">
<input type="hidden" name="id" value=""> 内容 <input name="content" size="60"> <button>保存</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="#" onclick="return post(\'/Config/editSpeechcraft.html\',{id:\''+v(o,'id')+'\'},edit)">修改</a> <a href="#" onclick="return post(\'/Config/delSpeechcraft.html\',{id:\''+v(o,'id')+'\'},function(j){say(j);load();})">删除</a>'; }
function edit(j) { var r = j.data.officialreply, f = document.forms[0]; f.id.value = v(r, 'id'); f.content.value = v(r, 'replycontent'); }
function load() { post('/Config/telephonedata.html', {}, grid('rows', acts)); }
load();
</script>
</body>
</html>
