<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>关键词自动回复</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>关键词自动回复</h3>
<p><a href="${ctx}/autoreply/keywordsedit.html">新增关键词</a></p>
<c:set var="rows" value="${keywordslist}"/><%@ include file="../include/rows.jspf" %>
<p><c:forEach items="${keywordslist}" var="k"><a href="${ctx}/autoreply/keywordsedit.html?parmString=${k.AutoReplyID}">编辑 <c:out value="${k.Keyword}"/></a>
 <a href="#" onclick="return post('/autoreply/delkeywords.html', {autoreplyid: '${k.AutoReplyID}'}, function (j) { say(j); location.reload(); })">删除</a> | </c:forEach></p>
</body>
</html>
