<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>我买过的</title></head>
<body>
<h1>我买过的</h1>
<p>第 <input id="p" value="1" size="3"> 页 <button onclick="post('${ctx}/vip/' + p.value + '/buyloading.do')">购买记录</button>
   <button onclick="post('${ctx}/vip/' + p.value + '/wardrobeloading.do')">我的衣柜</button></p>
<pre id="out"></pre>
<script>post('${ctx}/vip/1/buyloading.do');</script>
</body></html>
