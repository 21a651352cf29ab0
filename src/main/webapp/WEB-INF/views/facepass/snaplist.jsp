<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>到店抓拍</title></head>
<body>
<h1>到店抓拍</h1>
<c:if test="${not empty facepassurl}"><p>人脸识别服务：<c:out value="${facepassurl}"/></p></c:if>
<p><button onclick="post('${ctx}/facepass/getSnapList.do')">刷新</button></p>
<form method="post" action="${ctx}/facepass/snapBindVip.html">
<p>抓拍图片 <input name="imagePath" size="40"> 会员关键字 <input name="keywords"> <button type="submit">绑定会员</button></p>
</form>
<pre id="out"></pre>
<script>post('${ctx}/facepass/getSnapList.do');</script>
</body></html>
