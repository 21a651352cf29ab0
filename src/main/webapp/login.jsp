<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录</title></head>
<body>
<h1>管理后台登录</h1>
<form method="post" action="${pageContext.request.contextPath}/managelogin/login.do">
    <p><label>用户编号 <input type="text" name="userno" value="${param.userno}"></label></p>
    <p><label>密码 <input type="password" name="password"></label></p>
    <c:if test="${errCount >= 3}">
        <p><label>验证码 <input type="text" name="checkword"></label>
            <img src="${pageContext.request.contextPath}/managelogin/codeImage.do" alt="验证码"
                 onclick="this.src='${pageContext.request.contextPath}/managelogin/codeImage.do?'+Date.now()"></p>
    </c:if>
    <c:if test="${not empty errMsg}"><p style="color:red"><c:out value="${errMsg}"/></p></c:if>
    <p><button type="submit">登录</button></p>
</form>
</body>
</html>
