<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>会员分润</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>会员分润</h3>
<p>提现单: <c:out value="${getcashid}"/> | <a href="#" onclick="location=ctx+'/vipmanager/outputprof.html?'+params(document.getElementById('q'));return false;">导出</a>
<c:if test="${not empty getcashid}"> | <a href="#" onclick="return post('/vipmanager/allow.html', {getcashid: '${getcashid}'})">同意提现</a></c:if> | <a href="${ctx}/vipmanager/vipcash.html">返回</a></p>
<form id="q" onsubmit="return list('/vipmanager/profitshardata.html', this, 'rows')">
    昵称 <input name="nickname" value="<c:out value="${nickname}"/>" size="10"> 手机 <input name="mobilephone" value="<c:out value="${mobile}"/>" size="10"> 状态 <input name="status" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
list('/vipmanager/profitshardata.html', document.getElementById('q'), 'rows');
</script>
</body>
</html>
