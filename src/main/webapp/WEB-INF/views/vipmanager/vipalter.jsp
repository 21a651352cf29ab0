<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>修改会员</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>修改会员</h3>
<form onsubmit="var o = fields(this); if (o.mobilephone === this.mobilephone.defaultValue) delete o.mobilephone; return json('/vipmanager/updateVipInfo.html', o)">
<input type="hidden" name="vipid" value="<c:out value='${alterInfo.VIPID}'/>">
<p>卡号 <input name="code" value="<c:out value='${alterInfo.Code}'/>"> 姓名 <input name="vip" value="<c:out value='${alterInfo.VIP}'/>"> 手机 <input name="mobilephone" value="<c:out value='${alterInfo.MobilePhone}'/>"></p>
<p>性别 <input name="sex" value="<c:out value='${alterInfo.Sex}'/>" size="3"> 生日 <input name="birthday" value="<c:out value='${alterInfo.BirthDay}'/>" size="10"> 到期 <input name="enddate" value="<c:out value='${alterInfo.EndDate}'/>" size="10"></p>
<p>类型 <select name="viptypeid"><c:forEach items="${vipType}" var="t"><option value="${t.VIPTypeID}" ${t.VIPTypeID == alterInfo.VIPTypeID ? 'selected' : ''}><c:out value="${t.VIPType}"/></option></c:forEach></select>
 门店 <select name="departmentid"><c:forEach items="${department}" var="d"><option value="${d.DepartmentID}" ${d.DepartmentID == alterInfo.DepartmentID ? 'selected' : ''}><c:out value="${d.Department}"/></option></c:forEach></select></p>
<p>省 <input name="province" value="<c:out value='${alterInfo.Province}'/>" size="6"> 市 <input name="city" value="<c:out value='${alterInfo.City}'/>" size="6"> 区 <input name="county" value="<c:out value='${alterInfo.County}'/>" size="6"> 地址 <input name="address" value="<c:out value='${alterInfo.Address}'/>"></p>
<p>可选省: <c:forEach items="${province}" var="a"><c:out value="${a.name}"/> </c:forEach></p>
<p>可选市: <c:forEach items="${city}" var="a"><c:out value="${a.name}"/> </c:forEach> 区: <c:forEach items="${county}" var="a"><c:out value="${a.name}"/> </c:forEach></p>
<button>保存</button> <a href="${ctx}/vipmanager/viplist.html">返回</a>
</form>
</body>
</html>
