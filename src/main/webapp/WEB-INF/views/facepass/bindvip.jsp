<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>绑定会员</title></head>
<body>
<h1>抓拍绑定会员</h1>
<p>图片 <c:out value="${imagePath}"/></p>
<form method="post" action="${ctx}/facepass/snapBindVip.html">
<input type="hidden" name="imagePath" value="<c:out value='${imagePath}'/>">
<p>关键字 <input name="keywords" value="<c:out value='${keywords}'/>"> <button type="submit">查找</button></p>
</form>
<ul><c:forEach items="${vips}" var="v"><li><c:out value="${v.vip} ${v.vipno} ${v.mobilephone}"/>
  <button onclick="post('${ctx}/facepass/bindingVip.do', {vipid: '${v.vipid}', imagePath: '<c:out value="${imagePath}"/>'})">绑定</button></li></c:forEach></ul>
<pre id="out"></pre>
<p><a href="${ctx}/facepass/snapList.html">返回</a></p>
</body></html>
