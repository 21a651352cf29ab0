<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${title}"/></title></head>
<body>
<h1><c:out value="${title}"/></h1>
<p><c:out value="${createday}"/>　<c:out value="${weixinname}"/> <c:out value="${weixincode}"/></p>
<c:if test="${not empty dec}"><p><c:out value="${dec}"/></p></c:if>
<div><c:out value="${context}" escapeXml="false"/></div>
<c:if test="${not empty micropageurl}"><p><a href="<c:out value='${micropageurl}'/>"><c:out value="${empty wMicroform.formtitle ? '填写表单' : wMicroform.formtitle}"/></a></p></c:if>
<c:if test="${not empty mapid && not empty shareVip}"><p><button onclick="post('${ctx}/micropage/sharerecord.do', {mapid: '<c:out value="${mapid}"/>', vipid: '<c:out value="${shareVip}"/>'})">分享</button></p></c:if>
<c:if test="${not empty gtList}"><p>分类：<c:forEach items="${gtList}" var="gty"><a href="${ctx}/mallgoods/${gty.goodstypeid}/goodslist.html"><c:out value="${gty.goodstype}"/></a> </c:forEach></p></c:if>
<%@ include file="/WEB-INF/views/mall/menu.jspf" %>
<pre id="out"></pre>
</body></html>
