<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title><c:out value="${goods.goodname}"/></title>
<h1><c:out value="${goods.goodname}"/></h1>
<p>货号 <c:out value="${goods.code}"/>　价格 ${goods.price}</p>
<c:forEach items="${imgList}" var="img"><p><c:out value="${img.goodsimgpath}"/></p></c:forEach>
<table border="1"><tr><th>颜色</th><th>尺码</th><th>库存</th></tr>
<c:forEach items="${inventory}" var="s"><tr><td><c:out value="${s.Color}"/></td><td><c:out value="${s.Size}"/></td><td>${s.Quantity}</td></tr></c:forEach>
</table>
<p>分享给会员：<a href="${ctx}/mallgoods/<c:out value='${goods.goodsid}'/>/goodsdetail.html?salesid=<c:out value='${employeeid}'/>">${pageContext.request.scheme}://${pageContext.request.serverName}:${pageContext.request.serverPort}${ctx}/mallgoods/<c:out value='${goods.goodsid}'/>/goodsdetail.html?salesid=<c:out value='${employeeid}'/></a></p>
<p><a href="${ctx}/guidecenter/guideenterprise.html">导购中心</a></p>
