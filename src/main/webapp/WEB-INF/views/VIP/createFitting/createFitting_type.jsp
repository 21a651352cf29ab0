<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>预约方式</title></head>
<body>
<h1>选择预约方式</h1>
<ul>
  <c:if test="${storeflag}"><li><a href="${ctx}/fcart/createFitting.html?type=store">到店试衣</a></li></c:if>
  <c:if test="${visitflag}"><li><a href="${ctx}/fcart/createFitting.html?type=visit">上门试衣</a></li></c:if>
  <c:if test="${expresflag}"><li><a href="${ctx}/fcart/createFitting.html?type=express">快递试衣</a></li></c:if>
</ul>
</body></html>
