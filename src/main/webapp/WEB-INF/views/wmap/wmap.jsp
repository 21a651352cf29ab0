<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>图文编辑</title></head>
<body>
<h1>图文编辑</h1>
<form id="m" onsubmit="save(); return false">
<p>标题 <input name="title" size="40" value="<c:out value='${wmap.title}'/>"></p>
<p>摘要 <input name="dec" size="40" value="<c:out value='${wmap.dec}'/>"> 封面 <input name="face" size="30" value="<c:out value='${wmap.face}'/>"></p>
<p>范围 <select name="kind"><option value="1">全国</option><option value="2" ${wmap.kind == 2 ? 'selected' : ''}>区域</option><option value="3" ${wmap.kind == 3 ? 'selected' : ''}>门店</option></select>
   门店 <select name="departmentid"><option value=""></option><c:forEach items="${department}" var="d"><option value="${d.departmentid}" ${d.departmentid == wmap.departmentid ? 'selected' : ''}><c:out value="${d.department}"/></option></c:forEach></select>
   省 <select name="province"><option value=""></option><c:forEach items="${area}" var="a"><option ${a.name == wmap.province ? 'selected' : ''}><c:out value="${a.name}"/></option></c:forEach></select>
   市 <select name="city"><option value="<c:out value='${wmap.city}'/>"><c:out value="${wmap.city}"/></option><c:forEach items="${area1}" var="a"><option><c:out value="${a.name}"/></option></c:forEach></select>
   区 <select name="county"><option value="<c:out value='${wmap.county}'/>"><c:out value="${wmap.county}"/></option><c:forEach items="${area2}" var="a"><option><c:out value="${a.name}"/></option></c:forEach></select></p>
<p>微表单 <select name="formid"><option value=""></option><c:forEach items="${wMicroforms}" var="f"><option value="${f.formid}" ${f.formid == wMapcontext.formid ? 'selected' : ''}><c:out value="${f.formtitle}"/></option></c:forEach></select></p>
<p>类型 <select name="contexttype"><option value="2">图文</option><option value="1" ${wmap.contexttype == 1 ? 'selected' : ''}>链接</option></select>
   链接 <input name="mapurl" size="40" value="<c:out value='${wmap.mapurl}'/>"></p>
<p>正文<br><textarea name="context" rows="12" cols="80"><c:out value="${wMapcontext.context}"/></textarea></p>
<p><button type="submit">保存</button>
  <c:if test="${not empty wmap.mapid}"><button type="button" onclick="post('${ctx}/wmap/handle.do', {mapid: '${wmap.mapid}'})">删除</button>
  <a href="${ctx}/micropage/article.html?mapid=${wmap.mapid}" target="_blank">预览</a></c:if></p>
</form>
<pre id="out"></pre>
<p><a href="${ctx}/wmap/wmaplist.html">图文消息</a></p>
<script>
function save() {
    var f = document.getElementById('m'), m = {}, c = {};
    /* mapid 0 makes a new page; title, summary and link go escaped, as the service unescapes them. */
    ['face', 'kind', 'departmentid', 'province', 'city', 'county', 'contexttype'].forEach(function (n) { m[n] = f.elements[n].value; });
    ['title', 'dec', 'mapurl'].forEach(function (n) { m[n] = escape(f.elements[n].value); });
    m.mapid = 0;
    c.context = f.context.value; c.formid = f.formid.value || null;
    <c:if test="${not empty wmap.mapid}">m.mapid = ${wmap.mapid}; c.mapid = ${wmap.mapid};</c:if>
    fetch('${ctx}/wmap/savewmap.do', {method: 'POST', credentials: 'same-origin', headers: {'Content-Type': 'application/json'},
        body: JSON.stringify({wMaps: [m], wMapcontexts: [c]})}).then(function (r) { return r.text(); })
        .then(function (t) { document.getElementById('out').textContent = t; });
}
</script>
</body></html>
