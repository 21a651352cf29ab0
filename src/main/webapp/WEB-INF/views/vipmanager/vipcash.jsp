<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>提现管理</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>提现管理</h3>
<p><a href="#" onclick="location=ctx+'/vipmanager/outputvipcash.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<form id="q" onsubmit="return list('/vipmanager/cashdata.html', this, 'rows', acts)">
    开始 <input name="bdate" value="" size="10"> 结束 <input name="edate" value="" size="10"> 昵称 <input name="nickname" value="" size="10"> 手机 <input name="mobilephone" value="" size="10"> 户名 <input name="holdname" value="" size="10"> 卡号 <input name="vipbankno" value="" size="10"> 状态 <input name="status" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="#" onclick="return post(\'/vipmanager/handlecash.html\',{getcashid:\''+v(o,'getcashid')+'\',handletype:\'1\'},function(j){say(j);document.querySelector(\'#q button\').click();})">同意</a> <a href="#" onclick="return post(\'/vipmanager/handlecash.html\',{getcashid:\''+v(o,'getcashid')+'\',handletype:\'2\'},function(j){say(j);document.querySelector(\'#q button\').click();})">拒绝</a> <a href="'+ctx+'/vipmanager/goprofitshar.html?getcashid='+v(o,'getcashid')+'" target="_top">分润</a>'; }
list('/vipmanager/cashdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
