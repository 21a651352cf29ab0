<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>预约详情</title></head>
<body>
<h1>预约详情</h1>
<p><c:forEach items="${fitting}" var="e"><c:out value="${e.key}"/>: <c:out value="${e.value}"/>; </c:forEach></p>
<ul><c:forEach items="${fittingdtl}" var="d"><li><c:forEach items="${d}" var="e"><c:out value="${e.key}"/>: <c:out value="${e.value}"/>; </c:forEach></li></c:forEach></ul>
<c:choose>
<c:when test="${isguide == 1}"><p><button onclick="post('${ctx}/fitting/handlefit.do', {Fitting: '${fitting.Fitting}', handletype: 4})">确认</button>
  <button onclick="post('${ctx}/fitting/handlefit.do', {Fitting: '${fitting.Fitting}', handletype: 1})">完成</button></p></c:when>
<c:when test="${data == 'fittingsuccess'}"><p>已评价导购。</p></c:when>
<c:otherwise><p><button onclick="post('${ctx}/fitting/handlefit.do', {Fitting: '${fitting.Fitting}', handletype: 2})">取消预约</button>
  <c:if test="${not empty employeeid}"><a href="${ctx}/order/discussGuide.html?orderid=0&fitting=${fitting.Fitting}&employeeid=${employeeid}&discusstype=fitting">评价导购</a></c:if></p></c:otherwise>
</c:choose>
<pre id="out"></pre>
<c:if test="${not empty backurl}"><p><a href="${ctx}/${backurl}">返回</a></p></c:if>
</body></html>
