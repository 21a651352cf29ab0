<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>默认自动回复</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>默认自动回复</h3>
<form onsubmit="return post('/autoreply/savereply.html', this)">
<input type="hidden" name="type" value="acquiesce"><input type="hidden" name="autoreplyid" value="${autoreply.autoreplyid}"><input type="hidden" name="keyword" value="">
<p>类型 <select name="kind"><option value="1">文本</option><option value="2" ${autoreply.kind == 2 ? 'selected' : ''}>图文</option><option value="3" ${autoreply.kind == 3 ? 'selected' : ''}>图片</option></select></p>
<p>文本 <textarea name="txtcontent" rows="3" cols="60"><c:out value="${autoreply.txtcontent}"/></textarea></p>
<p>图文 <select name="mapid"><option value=""></option><c:forEach items="${maps}" var="m"><option value="${m.mapid}" ${m.mapid == autoreply.mapid ? 'selected' : ''}><c:out value="${m.title}"/></option></c:forEach></select>
 图片 <input name="imageurl" value="<c:out value='${autoreply.imageurl}'/>" size="40"></p>
<button>保存</button>
</form>
</body>
</html>
