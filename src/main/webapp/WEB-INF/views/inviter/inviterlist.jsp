<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>邀请有礼</title></head>
<body>
<h1>邀请有礼</h1>
<p>第 <input id="p" value="1" size="3"> 页 <button onclick="load()">查询</button> <a href="${ctx}/inviter/inviterDtl.html">新增活动</a></p>
<ul id="list"></ul>
<pre id="out"></pre>
<script>
function load() {
    post('${ctx}/inviter/list.do', {pageno: p.value, pagesize: 20}).then(function (t) {
        links(t, ['begindate'], function (b, x) { return '${ctx}/inviter/inviterDtl.html?parmString=' + x.id; },
            function (x) { return '活动 ' + x.id + ' ' + new Date(x.begindate).toLocaleDateString() + ' - ' + new Date(x.enddate).toLocaleDateString() + (x.useflag == 1 ? ' 启用' : ' 停用'); });
    });
}
load();
</script>
</body></html>
