<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>我的收藏</title></head>
<body>
<h1>我的收藏</h1>
<p><a href="${ctx}/${empty backurl ? 'vip.html' : backurl}">返回</a></p>
<p>第 <input id="pageno" value="1" size="3"> 页 <button onclick="post('${ctx}/vip/appendfav.do', {pageno: pageno.value, pagesize: 10})">加载</button></p>
<p>收藏编号 <input id="favid" size="6"> <button onclick="post('${ctx}/vip/delfavorite.do', {vipfavoritesid: favid.value})">删除收藏</button></p>
<pre id="out"></pre>
<script>post('${ctx}/vip/appendfav.do', {pageno: 1, pagesize: 10});</script>
</body></html>
