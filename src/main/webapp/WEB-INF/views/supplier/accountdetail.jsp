<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>对账明细</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>对账明细</h3>
<p><a href="#" onclick="location=ctx+'/supplier/outputaccountdetail.html?'+params(document.getElementById('q'));return false;">导出</a> | <a href="${ctx}/supplier/supplieraccount.html">返回</a></p>
<form id="q" onsubmit="return list('/supplier/accountdetaildata.html', this, 'rows')">
    开始 <input name="bdate" value="<c:out value="${date}"/>" size="10"> 结束 <input name="edate" value="<c:out value="${date1}"/>" size="10"> 供应商 <input name="supplier" value="<c:out value="${suppliername}"/>" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
list('/supplier/accountdetaildata.html', document.getElementById('q'), 'rows');
</script>
</body>
</html>
