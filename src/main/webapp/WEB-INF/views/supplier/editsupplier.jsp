<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>供应商</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>供应商</h3>
<form onsubmit="return post('/supplier/savesupplier.html', this)">
<input type="hidden" name="supplierid" value="${wSupplier.supplierid}"><input type="hidden" name="oldsupplierno" value="<c:out value='${wSupplier.supplierno}'/>">
<p>编号 <input name="supplierno" value="<c:out value='${empty wSupplier ? supplierno : wSupplier.supplierno}'/>"> 名称 <input name="suppliername" value="<c:out value='${wSupplier.suppliername}'/>"> 简称 <input name="shortname" value="<c:out value='${wSupplier.shortname}'/>"></p>
<p>省 <select name="province"><option value=""></option><c:forEach items="${province}" var="p"><option ${p.name == wSupplier.province ? 'selected' : ''}><c:out value="${p.name}"/></option></c:forEach></select>
 市 <select name="city"><option value=""></option><c:forEach items="${city}" var="p"><option ${p.name == wSupplier.city ? 'selected' : ''}><c:out value="${p.name}"/></option></c:forEach></select>
 区 <select name="county"><option value=""></option><c:forEach items="${county}" var="p"><option ${p.name == wSupplier.county ? 'selected' : ''}><c:out value="${p.name}"/></option></c:forEach></select>
 地址 <input name="address" value="<c:out value='${wSupplier.address}'/>"></p>
<p>联系人 <input name="manager" value="<c:out value='${wSupplier.manager}'/>"> 手机 <input name="mobile" value="<c:out value='${wSupplier.managermobile}'/>"></p>
<p>结算方式 <input name="settletype" value="${empty wSupplier.settletype ? 1 : wSupplier.settletype}" size="2"> 折扣 <input name="discount" value="${empty wSupplier.discount ? 1 : wSupplier.discount}" size="5">
 停用 <input name="stopflag" value="${empty wSupplier.stopflag ? 0 : wSupplier.stopflag}" size="2"></p>
<p>发货门店 <input name="departmentid" value="<c:out value='${departmentid}'/>"> <c:out value="${department}"/></p>
<button>保存</button> <a href="${ctx}/supplier/supplierlist.html">返回</a>
</form>
</body>
</html>
