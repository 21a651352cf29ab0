<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>供应商对账</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>供应商对账</h3>
<p><a href="#" onclick="location=ctx+'/supplier/outputaccount.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<form id="q" onsubmit="return list('/supplier/accountdata.html', this, 'rows', acts)">
    开始 <input name="bdate" value="<c:out value="${date}"/>" size="10"> 结束 <input name="edate" value="<c:out value="${date1}"/>" size="10"> 供应商 <input name="supplier" value="<c:out value="${suppliername}"/>" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="'+ctx+'/supplier/accountdetail.html?bdate='+document.getElementById('q').bdate.value+'&edate='+document.getElementById('q').edate.value+'&suppliername='+encodeURIComponent(v(o,'suppliername'))+'">明细</a>'; }
list('/supplier/accountdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
