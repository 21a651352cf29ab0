<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>图文消息</title></head>
<body>
<h1>图文消息</h1>
<form id="q" onsubmit="load(); return false">
<p>标题 <input name="title"> 摘要 <input name="dec"> 门店 <input name="department" size="8">
   省 <select name="province"><option value=""></option><c:forEach items="${area}" var="a"><option><c:out value="${a.name}"/></option></c:forEach></select>
   市 <input name="city" size="6"> 区 <input name="county" size="6"> 第 <input name="pageno" value="1" size="3"> 页 <button type="submit">查询</button></p>
</form>
<p><a href="${ctx}/wmap/wmap.html">新增图文</a> | <a href="${ctx}/wmap/sendlist.html">发送记录</a></p>
<ul id="list"></ul>
<pre id="out"></pre>
<script>
function load() {
    var f = document.getElementById('q'), d = {pagesize: 20};
    ['title', 'dec', 'department', 'province', 'city', 'county', 'pageno'].forEach(function (n) { d[n] = f.elements[n].value; });
    post('${ctx}/wmap/wmaplistdata.do', d).then(function (t) {
        links(t, ['MapID', 'mapid'], function (id) { return '${ctx}/wmap/wmap.html?parmString=' + id; }, function (x) { return x.Title || x.title; });
    });
}
load();
</script>
</body></html>
