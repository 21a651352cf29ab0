<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>图文发送记录</title></head>
<body>
<h1>图文发送记录</h1>
<p>第 <input id="p" value="1" size="3"> 页 <button onclick="post('${ctx}/wmap/wsendmapdata.do', {pageno: p.value, pagesize: 20})">查询</button></p>
<pre id="out"></pre>
<p><a href="${ctx}/wmap/wmaplist.html">图文消息</a></p>
<script>post('${ctx}/wmap/wsendmapdata.do', {pageno: 1, pagesize: 20});</script>
</body></html>
