<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title><c:out value="${title}"/></title></head>
<body>
<h1><c:out value="${title}"/></h1>
<p>分类：<c:forEach items="${gtList}" var="gty"><a href="${ctx}/mallgoods/${gty.goodstypeid}/goodslist.html"><c:out value="${gty.goodstype}"/></a> </c:forEach></p>
<c:if test="${useSecondType == '1'}"><p>小类：<c:forEach items="${gstList}" var="st"><c:out value="${st.name}"/> </c:forEach></p></c:if>
<form onsubmit="load(); return false">
  排序 <select name="sort"><option value="">默认</option><option value="1">新品</option><option value="2">销量</option><option value="3">价格</option></select>
  第 <input name="pageNo" value="1" size="3"> 页 <button type="submit">查询</button>
</form>
<ul id="list"></ul>
<script>
function load() {
    var f = document.forms[0];
    post('${ctx}/mallgoods/goodslist_loading.do', {goodstypeid: '${goodstypeid}', pageNo: f.pageNo.value, sort: f.sort.value,
        glCondition: '<c:out value="${conditions}"/>', t: '<c:out value="${t}"/>'}).then(function (t) { goodsLinks(t, '${ctx}/mallgoods/'); });
}
load();
</script>
</body></html>
