<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>新增会员</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>新增会员</h3>
<form onsubmit="return json('/vipmanager/addVipInfo.html', this)">
<input type="hidden" name="vipid" value="<c:out value='${vipId}'/>">
<p>卡号 <input name="code" value="<c:out value='${nothing.Code}'/>"> 姓名 <input name="vip" value="<c:out value='${nothing.VIP}'/>"> 手机 <input name="mobilephone" value="<c:out value='${nothing.MobilePhone}'/>"></p>
<p>性别 <input name="sex" value="<c:out value='${nothing.Sex}'/>" size="3"> 生日 <input name="birthday" value="<c:out value='${nothing.BirthDay}'/>" size="10"> 到期 <input name="enddate" value="<c:out value='${nothing.EndDate}'/>" size="10"></p>
<p>类型 <select name="viptypeid"><c:forEach items="${type}" var="t"><option value="${t.VIPTypeID}" ${t.VIPTypeID == nothing.VIPTypeID ? 'selected' : ''}><c:out value="${t.VIPType}"/></option></c:forEach></select>
 门店 <select name="departmentid"><c:forEach items="${department}" var="d"><option value="${d.DepartmentID}" ${d.DepartmentID == nothing.DepartmentID ? 'selected' : ''}><c:out value="${d.Department}"/></option></c:forEach></select></p>
<p>省 <input name="province" value="<c:out value='${nothing.Province}'/>" size="6"> 市 <input name="city" value="<c:out value='${nothing.City}'/>" size="6"> 区 <input name="county" value="<c:out value='${nothing.County}'/>" size="6"> 地址 <input name="address" value="<c:out value='${nothing.Address}'/>"></p>
<button>保存</button> <a href="${ctx}/vipmanager/viplist.html">返回</a>
</form>
</body>
</html>
