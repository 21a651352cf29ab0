<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${p3}"/>清单</title></head>
<body>
<h1><c:out value="${p3}"/>清单</h1>
<ul><c:forEach items="${fCart}" var="r"><li><a href="${ctx}/mallgoods/${r.GoodsID}/goodsdetail.html"><c:out value="${r.GoodName}"/></a>
  <c:out value="${r.Color} ${r.Size}"/> × ${r.Quantity} ¥${r.Price}
  <button onclick="post('${ctx}/fcart/deleteFromFcart.do', {goodsid: '${r.GoodsID}', colorid: '${r.ColorID}', sizeid: '${r.SizeID}'}).then(function(){location.reload();})">删除</button></li></c:forEach></ul>
<p><a href="${ctx}/fcart/createFitting_type.html">预约试衣</a> | <a href="${ctx}/fitting/myfitting.html">我的预约</a></p>
<pre id="out"></pre>
</body></html>
