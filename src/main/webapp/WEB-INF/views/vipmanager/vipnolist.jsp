<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>未开卡会员</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>未开卡会员</h3>
<p><a href="${ctx}/vipmanager/addVip.html">新增会员</a> | <a href="#" onclick="location=ctx+'/vipmanager/outputvip.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<p>类型: <c:forEach items="${viptype}" var="t">${t.viptypeid}=<c:out value="${t.viptype}"/> </c:forEach></p>
<p>门店: <c:forEach items="${department}" var="d">${d.departmentid}=<c:out value="${d.department}"/> </c:forEach></p>
<p>标签: <c:forEach items="${label}" var="l">${l.labelid}=<c:out value="${l.labelname}"/> </c:forEach></p>
<p>省: <c:forEach items="${area}" var="a"><c:out value="${a.name}"/> </c:forEach></p>
<form id="q" onsubmit="return list('/vipmanager/nolistdata.html', this, 'rows', acts)">
    卡号 <input name="code" value="" size="10"> 姓名 <input name="vip" value="" size="10"> 手机 <input name="mobilephone" value="" size="10"> 性别 <input name="sex" value="" size="10"> 类型 <input name="viptypeid" value="" size="10"> 门店 <input name="departmentid" value="" size="10"> 省 <input name="province" value="" size="10"> 市 <input name="city" value="" size="10"> 注册开始 <input name="bdate" value="" size="10"> 注册结束 <input name="edate" value="" size="10"> 生日开始 <input name="bdate1" value="" size="10"> 生日结束 <input name="edate1" value="" size="10"> 注册方式 <input name="registtype" value="" size="10"> 状态 <input name="status" value="" size="10"> 会员标签 <input name="viplabel" value="" size="10"> 商品标签 <input name="goodslabel" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="'+ctx+'/vipmanager/vipdetail.html?parmString='+v(o,'vipid')+'">详情</a> 卡号 <input id="no'+v(o,'vipid')+'" size="8"> <a href="#" onclick="return post(\'/vipmanager/updatevipno.html\',{VIPID:\''+v(o,'vipid')+'\',VIPNO:document.getElementById(\'no'+v(o,'vipid')+'\').value})">开卡</a>'; }
list('/vipmanager/nolistdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
