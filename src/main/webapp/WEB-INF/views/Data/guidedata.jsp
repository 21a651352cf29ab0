<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导购统计</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>导购统计</h3>
<p>门店: <c:out value="${department.department}"/></p>
<form id="q" onsubmit="return list('/data/guideDataLoading.html', this, 'rows')">
    开始 <input name="d1" value="${d1}" size="10"> 结束 <input name="d2" value="${d2}" size="10"> 门店 <input name="department" value="<c:out value='${department.departmentid}'/>" size="6"> 导购 <input name="guide" size="6"> 排序 <input name="sort" size="4"> 页 <input name="pageNo" value="1" size="3"><input type="hidden" name="pageSize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>list('/data/guideDataLoading.html', document.getElementById('q'), 'rows');</script>
</body>
</html>
