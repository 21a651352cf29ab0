<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>足部数据</title></head>
<body>
<h1><c:out value="${name}"/> 的足部数据</h1>
<p>足型 <c:out value="${foottype}"/>　建议尺码 <c:out value="${footsize}"/></p>
<table border="1">
<tr><th></th><th>足长</th><th>足宽</th><th>足高</th><th>跖围</th><th>跗围</th><th>足弓长</th><th>跟宽</th><th>内踝高</th><th>外踝高</th><th>足弓</th></tr>
<tr><th>左脚</th><td>${leftfoot.length}</td><td>${leftfoot.width}</td><td>${leftfoot.height}</td><td>${leftfoot.girth}</td><td>${leftfoot.tarsal}</td>
  <td>${leftfoot.archlength}</td><td>${leftfoot.heelwidth}</td><td>${leftfoot.insideankle}</td><td>${leftfoot.outsideankle}</td><td><c:out value="${leftmold}"/></td></tr>
<tr><th>右脚</th><td>${rightfoot.length}</td><td>${rightfoot.width}</td><td>${rightfoot.height}</td><td>${rightfoot.girth}</td><td>${rightfoot.tarsal}</td>
  <td>${rightfoot.archlength}</td><td>${rightfoot.heelwidth}</td><td>${rightfoot.insideankle}</td><td>${rightfoot.outsideankle}</td><td><c:out value="${rightmold}"/></td></tr>
</table>
<p><a href="${ctx}/api/customized.html">定制</a> | <a href="${ctx}/vip.html">会员中心</a></p>
</body></html>
