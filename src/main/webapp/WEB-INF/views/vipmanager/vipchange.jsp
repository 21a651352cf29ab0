<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>变更记录</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>变更记录</h3>
<p>会员: <c:out value="${vipname}"/> <c:if test="${not empty deptname}">门店: <c:out value="${deptname}"/></c:if> | <a href="${ctx}/vipmanager/vipdetail.html?parmString=${vipid}">会员详情</a></p>
<form id="q" onsubmit="return list('/vipmanager/vipchangelist.html', this, 'rows')">
    会员 <input name="vipid" value="<c:out value="${vipid}"/>" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
list('/vipmanager/vipchangelist.html', document.getElementById('q'), 'rows');
</script>
</body>
</html>
