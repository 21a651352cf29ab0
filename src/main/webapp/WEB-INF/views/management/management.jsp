<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>管理后台</title><%@ include file="../include/admin.jspf" %></head>
<body>
<p><c:out value="${sessionScope.user.username}"/>
    | <a href="${ctx}/management/platform.html" target="main">平台设置</a>
    | <a href="#" onclick="document.getElementById('pwd').hidden=false;return false;">修改密码</a>
    | <a href="${ctx}/management/logout.html">退出</a>
    <c:if test="${not empty helpurl}">| <a href="<c:out value='${helpurl}'/>" target="_blank">帮助</a></c:if></p>
<form id="pwd" hidden onsubmit="return post('/management/chPsd.html', this)">
    旧密码 <input type="password" name="oldPass"> 新密码 <input type="password" name="newPass"> <button>保存</button>
</form>
<table><tr><td valign="top">
<c:forEach items="${rights}" var="r">
    <c:if test="${r.PoperatingID == 0}">
        <h4><c:out value="${r.Operating}"/></h4>
        <c:forEach items="${rights}" var="s">
            <c:if test="${s.PoperatingID == r.OperatingID}">
                <div><a href="#" onclick="<c:out value='${s.Event}'/>;return false;"><c:out value="${s.Operating}"/></a></div>
            </c:if>
        </c:forEach>
    </c:if>
</c:forEach>
</td><td valign="top">
<iframe name="main" id="main" width="1100" height="800"></iframe>
</td></tr></table>
<script>
// The menu's events call loadForm(address, parameter, link): the page opens in the frame.
function loadForm(u, p) { document.getElementById('main').src = ctx + '/' + u + (p == null ? '' : (u.indexOf('?') < 0 ? '?' : '&') + 'parmString=' + encodeURIComponent(p)); }
<c:choose>
<c:when test="${not empty suppliername}">loadForm('supplier/accountdetail.html?bdate=<c:out value="${date}"/>&edate=<c:out value="${date1}"/>&suppliername=' + encodeURIComponent('<c:out value="${suppliername}"/>'));</c:when>
<c:when test="${not empty onestatus}">loadForm('eshoporder/profitsharsumdtl.html?date=<c:out value="${date}"/>&date1=<c:out value="${date1}"/>&status=<c:out value="${status}"/>&onestatus=<c:out value="${onestatus}"/>');</c:when>
<c:when test="${not empty giftcardid}">loadForm('giftcardmanage/giftcardvip.html', '<c:out value="${giftcardid}"/>');</c:when>
<c:when test="${not empty getvipcashid}">loadForm('vipmanager/profitshar.html', '<c:out value="${getvipcashid}"/>');</c:when>
</c:choose>
</script>
<c:if test="${not empty distributeid}"><p>分销设置: <c:out value="${distributeid}"/></p></c:if>
</body>
</html>
