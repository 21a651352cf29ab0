<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>门店</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>门店</h3>
<form onsubmit="return saveDept(this)">
<input type="hidden" name="type" value="${type}">
<p>门店编号 <input name="departmentid" value="<c:out value='${department.departmentid}'/>" ${type == 'update' ? 'readonly' : ''}> 代码 <input name="code" value="<c:out value='${department.code}'/>"></p>
<p>名称 <input name="department" value="<c:out value='${department.department}'/>"></p>
<p>类型 <select name="departmenttypeid"><option value=""></option><c:forEach items="${dtList}" var="t"><option value="${t.departmenttypeid}" ${t.departmenttypeid == department.departmenttypeid ? 'selected' : ''}><c:out value="${t.departmenttype}"/></option></c:forEach></select>
 <c:out value="${departmenttype.departmenttype}"/></p>
<p>省 <select name="province" onchange="areas(this, 'city')"><option value=""></option><c:forEach items="${province}" var="p"><option data-id="${p.id}" ${p.name == department.province ? 'selected' : ''}><c:out value="${p.name}"/></option></c:forEach></select>
 市 <select name="city" onchange="areas(this, 'county')"><option value=""></option><c:forEach items="${city}" var="p"><option data-id="${p.id}" ${p.name == department.city ? 'selected' : ''}><c:out value="${p.name}"/></option></c:forEach></select>
 区 <select name="county"><option value=""></option><c:forEach items="${county}" var="p"><option ${p.name == department.county ? 'selected' : ''}><c:out value="${p.name}"/></option></c:forEach></select></p>
<p>地址 <input name="addr" value="<c:out value='${department.addr}'/>" size="50"> 电话 <input name="tel" value="<c:out value='${department.tel}'/>"></p>
<p>联系人 <input name="contact" value="<c:out value='${department.contact}'/>"> 营业时间 <input name="worktime" value="<c:out value='${department.worktime}'/>"></p>
<p>经度 <input name="locationX" value="<c:out value='${department.locationX}'/>"> 纬度 <input name="locationY" value="<c:out value='${department.locationY}'/>"></p>
<p>店长 <select name="employeeid"><option value=""></option><c:forEach items="${eList}" var="e"><option value="${e.employeeid}" ${e.employeeid == department.employeeid ? 'selected' : ''}><c:out value="${e.name}"/></option></c:forEach></select>
 摄像头 <input name="cameracode"> 路线 <input name="routeflag" value="${empty department.routeflag ? 0 : department.routeflag}" size="2"></p>
<p>默认门店 <select name="defaultflag"><option value="false">否</option><option value="true" ${department.defaultflag ? 'selected' : ''}>是</option></select>
 停用 <select name="stopflag"><option value="false">否</option><option value="true" ${department.stopflag ? 'selected' : ''}>是</option></select>
 发货 <select name="sendflag"><option value="false">否</option><option value="true" ${department.sendflag ? 'selected' : ''}>是</option></select>
 商城发货 <select name="eshopsendflag"><option value="false">否</option><option value="true" ${department.eshopsendflag ? 'selected' : ''}>是</option></select></p>
<button>保存</button> <a href="${ctx}/management/departmentList.html">返回</a>
</form>
<p>微页面: <c:forEach items="${microforms}" var="m"><c:out value="${m.formtitle}"/> </c:forEach></p>
<p>导购中心: <c:forEach items="${wguidecenterList}" var="g">${g.id}=<c:out value="${g.name}"/> </c:forEach></p>
<p>导购菜单: <c:forEach items="${wDeptguidemenuList}" var="g">${g.menuid} </c:forEach></p>
<script>
function saveDept(f) {
    if (f.type.value !== 'add') return post('/management/saveDept.html', f);
    return post('/management/checkCode.html', {code: f.code.value}, function (j) { if (j === 'exist') alert('代码“' + f.code.value + '”已存在'); else post('/management/saveDept.html', f); });
}
function areas(s, next) {
    var f = s.form, id = s.selectedOptions[0].dataset.id;
    f.county.length = 1; f[next].length = 1;
    if (id) post('/management/chooseAddress.html', {parentno: id}, function (j) { j.forEach(function (a) { var o = new Option(a.name); o.dataset.id = a.id; f[next].add(o); }); });
}
</script>
</body>
</html>
