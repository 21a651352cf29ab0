<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>我的消息</title></head>
<body>
<h1>我的消息</h1>
<p>第 <input id="p" value="1" size="3"> 页 <button onclick="load()">加载</button></p>
<ul id="list"></ul>
<pre id="out"></pre>
<c:if test="${not empty backurl}"><p><a href="${ctx}/${backurl}">返回</a></p></c:if>
<script>
function load() {
    post('${ctx}/vipmessage/messagedata.do', {pageNo: p.value}).then(function (t) {
        links(t, ['MapID', 'mapid'], function (id, x) { return '${ctx}/vipmessage/viewmessage.html?mapid=' + id + '&sendmapid=' + (x.SendMapID || ''); },
            function (x) { return (x.Title || x.title || '') + (x.Readed ? '' : ' （未读）'); });
    });
}
load();
</script>
</body></html>
