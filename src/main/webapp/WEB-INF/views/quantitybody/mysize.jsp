<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>我的尺码</title></head>
<body>
<h1>我的尺码</h1>
<form onsubmit="var d = {}; Array.prototype.forEach.call(this.elements, function (e) { if (e.name) { d[e.name] = e.value; } });
    post('${ctx}/quantitybody/updateSize.do', d).then(function () { location.reload(); }); return false">
<p>身高 <input name="height" value="<c:out value='${wVipprop.height}'/>" size="5"> 体重 <input name="weight" value="<c:out value='${wVipprop.weight}'/>" size="5">
   胸围 <input name="bust" value="<c:out value='${wVipprop.bust}'/>" size="5"> 下胸围 <input name="bottombust" value="<c:out value='${wVipprop.bottombust}'/>" size="5"></p>
<p>腰围 <input name="waistline" value="<c:out value='${wVipprop.waistline}'/>" size="5"> 臀围 <input name="hips" value="<c:out value='${wVipprop.hips}'/>" size="5">
   肩宽 <input name="shoulder" value="<c:out value='${wVipprop.shoulder}'/>" size="5"> 臂围 <input name="uparmsize" value="<c:out value='${wVipprop.uparmsize}'/>" size="5"></p>
<p>脚长 <input name="footlen" value="<c:out value='${wVipprop.footlen}'/>" size="5"> 脚宽 <input name="footwidth" value="<c:out value='${wVipprop.footwidth}'/>" size="5">
   脚围 <input name="footcycle" value="<c:out value='${wVipprop.footcycle}'/>" size="5"></p>
<p><button type="submit">保存</button></p>
</form>
<h2>风格标签</h2>
<ul><c:forEach items="${labels}" var="l"><li><c:out value="${l.LabelName}"/>
  <button onclick="post('${ctx}/quantitybody/updateStyleLabel.do', {action: 'choice', id: '${l.LabelID}'}).then(function(){location.reload();})">移除</button></li></c:forEach></ul>
<ul><c:forEach items="${noselect}" var="l"><li><c:out value="${l.LabelName}"/>
  <button onclick="post('${ctx}/quantitybody/updateStyleLabel.do', {action: 'add', id: '${l.LabelID}'}).then(function(){location.reload();})">添加</button></li></c:forEach></ul>
<pre id="out"></pre>
<p><a href="${ctx}/vip/vipinfoshow.html">个人资料</a></p>
</body></html>
