<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${wQuestionnaire.qtname}"/></title></head>
<body>
<h1><c:out value="${wQuestionnaire.qtname}"/></h1>
<p><fmt:formatDate value="${wQuestionnaire.begintime}" pattern="yyyy-MM-dd"/> 至 <fmt:formatDate value="${wQuestionnaire.endtime}" pattern="yyyy-MM-dd"/>
  <c:if test="${not empty answerCount}">　已有 ${answerCount} 人参与</c:if></p>
<c:choose>
<c:when test="${status == 'nostart'}"><p>问卷尚未开始。</p></c:when>
<c:when test="${status == 'end'}"><p>问卷已结束。</p></c:when>
<c:otherwise>
<form id="q" onsubmit="send(); return false">
<ol><c:forEach items="${questionList}" var="q"><li><c:out value="${q.TestContext}"/>
  <c:forEach items="${q.dtlList}" var="o"><label><input type="${q.AnswerType == '1' ? 'checkbox' : 'radio'}" name="q${q.QtDtlID}"
    value='{"qtid":${q.QtID},"qtdtlid":${q.QtDtlID},"optionid":${o.OptionID},"labelid":${empty o.LabelID ? 0 : o.LabelID}}'> <c:out value="${o.OptionContext}"/></label> </c:forEach></li></c:forEach></ol>
<p><button type="submit">提交</button></p>
</form></c:otherwise></c:choose>
<pre id="out"></pre>
<script>
function send() {
    var answers = Array.prototype.filter.call(document.querySelectorAll('#q input'), function (b) { return b.checked; })
        .map(function (b) { return JSON.parse(b.value); });
    fetch('${ctx}/mquestion/referQuestion.do?qtid=${wQuestionnaire.qtid}', {method: 'POST', credentials: 'same-origin',
        headers: {'Content-Type': 'application/json'}, body: JSON.stringify(answers)})
        .then(function (r) { return r.json(); })
        .then(function (m) {
            if (m && typeof m === 'object') {
                location.href = '${ctx}/mquestion/finishQuestion.html?' + new URLSearchParams({ticket: m.ticket || 0, de: m.de || '', po: m.po || '',
                    titStr: escape('<c:out value="${wQuestionnaire.qtname}"/>')});
            } else { document.getElementById('out').textContent = m; }
        });
}
</script>
</body></html>
