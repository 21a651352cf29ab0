<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>会员管理</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>会员管理</h3>
<p><a href="${ctx}/vipmanager/addVip.html">新增会员</a> | <a href="#" onclick="location=ctx+'/vipmanager/outputvip.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<p>类型: <c:forEach items="${viptype}" var="t">${t.viptypeid}=<c:out value="${t.viptype}"/> </c:forEach></p>
<p>门店: <c:forEach items="${department}" var="d">${d.departmentid}=<c:out value="${d.department}"/> </c:forEach></p>
<p>标签: <c:forEach items="${label}" var="l">${l.labelid}=<c:out value="${l.labelname}"/> </c:forEach></p>
<p>省: <c:forEach items="${area}" var="a"><c:out value="${a.name}"/> </c:forEach></p>
<form id="q" onsubmit="return list('/vipmanager/listdata.html', this, 'rows', acts)">
    卡号 <input name="code" value="" size="10"> 姓名 <input name="vip" value="" size="10"> 手机 <input name="mobilephone" value="" size="10"> 性别 <input name="sex" value="" size="10"> 类型 <input name="viptypeid" value="" size="10"> 门店 <input name="departmentid" value="" size="10"> 省 <input name="province" value="" size="10"> 市 <input name="city" value="" size="10"> 注册开始 <input name="bdate" value="" size="10"> 注册结束 <input name="edate" value="" size="10"> 生日开始 <input name="bdate1" value="" size="10"> 生日结束 <input name="edate1" value="" size="10"> 注册方式 <input name="registtype" value="" size="10"> 状态 <input name="status" value="" size="10"> 会员标签 <input name="viplabel" value="" size="10"> 商品标签 <input name="goodslabel" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<form id="pick">选中的会员: 优惠券ID <input name="ticketid" size="4"> 积分 <input name="points" size="5"> 储值 <input name="moneys" size="5"> <button onclick="return picked('/vipmanager/dopressent.html', 'ticketid,points,moneys')">赠送</button>
 标签ID <input name="labelid" size="4"> <select name="addtype"><option value="1">加标签</option><option value="2">清除标签</option></select> <button onclick="return picked('/vipmanager/dosetlable.html', 'labelid,addtype')">设标签</button> <button onclick="return picked('/vipmanager/dellabel.html', 'labelid')">去标签</button>
 图文ID <input name="mapid" size="4"> <button onclick="return picked('/vipmanager/sendmsg.html', 'mapid')">群发</button></form>
<form action="${ctx}/vipmanager/uploadvip.do" method="post" enctype="multipart/form-data" onsubmit="fetch(this.action,{method:'POST',body:new FormData(this),credentials:'same-origin'}).then(answer).then(say);return false">导入会员 <input type="file" name="file"><input type="hidden" name="excelfile" value="file"> <button>导入</button> <a href="${ctx}/FileUpload/downloadsmodel.html?filetype=3">模板</a></form>
<script>
function picked(url, names) {
    var f = document.getElementById('pick'), o = {vipids: [].map.call(document.querySelectorAll('.pick:checked'), function (c) { return c.value; }).join('^')};
    names.split(',').forEach(function (n) { o[n] = f[n].value; });
    return post(url, o);
}
function acts(o) { return '<input type="checkbox" class="pick" value="'+v(o,'vipid')+'"> <a href="'+ctx+'/vipmanager/vipdetail.html?parmString='+v(o,'vipid')+'">详情</a> <a href="'+ctx+'/vipmanager/alterVipInfo.html?parmString='+v(o,'vipid')+'">修改</a> <a href="#" onclick="return post(\'/vipmanager/delVipInfo.html\',{vipId:\''+v(o,'vipid')+'\'},function(j){say(j);document.querySelector(\'#q button\').click();})">删除</a>'; }
list('/vipmanager/listdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
