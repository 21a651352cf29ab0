<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>导购</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>导购</h3>
<form onsubmit="this.EmployeeName.value = escape(this.name.value); return post('/employee/saveEmployee.html', this)">
<input type="hidden" name="employeeid" value="<c:out value='${employees.employeeid}'/>"><input type="hidden" name="EmployeeName">
<p>编号 <input name="Code" value="<c:out value='${employees.code}'/>"></p>
<p>姓名 <input name="name" value="<c:out value='${employees.name}'/>"></p>
<p>手机 <input name="MobilPhone" value="<c:out value='${employees.mobilphone}'/>"></p>
<p>门店编号 <input name="Departmentid" value="<c:out value='${employees.departmentid}'/>"> <c:out value="${employees.department}"/></p>
<p>职务 <select name="ZW"><c:forEach items="${employeetypes}" var="t"><option value="${t.employeetypeid}" ${t.employeetypeid == employees.zw ? 'selected' : ''}><c:out value="${t.employeetype}"/></option></c:forEach></select></p>
<p>区域经理 <select name="districtmanagerflag"><option value="0">否</option><option value="1" ${employees.districtmanagerflag ? 'selected' : ''}>是</option></select> 管辖门店 <input name="depts"> (门店编号，逗号分隔)</p>
<c:choose><c:when test="${usedfx == '1'}"><p>分销 <select name="isdistribute"><option value="0">否</option><option value="1" ${employees.isdistribute ? 'selected' : ''}>是</option></select></p></c:when>
<c:otherwise><input type="hidden" name="isdistribute" value="${employees.isdistribute ? 1 : 0}"></c:otherwise></c:choose>
<c:if test="${addedit == 'edit'}"><p>积分: <c:out value="${point}"/></p></c:if>
<button>保存</button> <a href="${ctx}/employee/showEmployee.html">返回</a>
</form>
<c:if test="${addedit == 'edit'}"><script>post('/employee/deptChoiceLoading.html', {type: 'dept', employeeid: '${employees.employeeid}'}, function (j) { document.querySelector('[name=depts]').value = j.choicedepts.map(function (d) { return d.departmentid; }).join(','); });</script></c:if>
</body>
</html>
