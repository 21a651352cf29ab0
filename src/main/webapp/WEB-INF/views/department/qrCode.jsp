<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>门店二维码</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>门店二维码</h3>
<p>门店: <c:out value="${department.department}"/> (<c:out value="${department.code}"/>)</p>
<p>尺寸: <c:out value="${size}"/></p>
<c:if test="${not empty qrcodeurl}"><p><a href="<c:out value='${qrcodeurl}'/>" target="_blank">会员卡二维码</a></p></c:if>
</body>
</html>
