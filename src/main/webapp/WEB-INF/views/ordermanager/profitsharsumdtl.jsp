<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>分润汇总明细</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>分润汇总明细</h3>
<p>类型: <c:out value="${type}"/> | <a href="#" onclick="location=ctx+'/eshoporder/outputprofitsharsumdtl.html?date='+encodeURIComponent('${date}')+'&date1='+encodeURIComponent('${date1}')+'&status=${type}&some='+encodeURIComponent('<c:out value="${onestatus}"/>');return false;">导出</a></p>
<form id="q" onsubmit="return list('/eshoporder/profitsharsumdtldata.html', this, 'rows')">
    开始 <input name="bdate" value="<c:out value="${date}"/>" size="10"> 结束 <input name="edate" value="<c:out value="${date1}"/>" size="10"> <input type="hidden" name="status" value="<c:out value="${type}"/>"><c:out value="${status}"/> <input type="hidden" name="some" value="<c:out value="${onestatus}"/>"><c:out value="${onestatus}"/>
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
list('/eshoporder/profitsharsumdtldata.html', document.getElementById('q'), 'rows');
</script>
</body>
</html>
