<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>会员详情</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>会员详情</h3>
<c:set var="row" value="${vip}"/><%@ include file="../include/row.jspf" %>
<p><a href="${ctx}/vipmanager/vipexpense.html?parmString=${vipid}|${type}">消费</a> | <a href="${ctx}/vipmanager/vipintegral.html?parmString=${vipid}|${type}">积分</a>
 | <a href="${ctx}/vipmanager/vipbalance.html?parmString=${vipid}|${type}">储值</a> | <a href="${ctx}/vipmanager/vipcoupon.html?parmString=${vipid}|${type}">优惠券</a>
 | <a href="${ctx}/vipmanager/vipchange.html?parmString=${vipid}|${type}">变更</a> | <a href="${ctx}/vipmanager/vipchat.html?parmString=${vipid}|${type}">聊天</a>
 | <a href="${ctx}/vipmanager/alterVipInfo.html?parmString=${vipid}">修改</a></p>
<h4>标签</h4><c:set var="rows" value="${viplabel}"/><%@ include file="../include/rows.jspf" %>
<h4>导购</h4><c:set var="rows" value="${guides}"/><%@ include file="../include/rows.jspf" %>
<c:if test="${not empty footsize}"><p>脚长: <c:out value="${footsize}"/></p></c:if>
<c:if test="${not empty leftfoot}"><p>左脚: <c:out value="${leftfoot}"/> <c:out value="${leftmold}"/></p></c:if>
<c:if test="${not empty rightfoot}"><p>右脚: <c:out value="${rightfoot}"/> <c:out value="${rightmold}"/></p></c:if>
<p>照片: <c:forEach items="${wVipphotodtlslist}" var="p"><c:out value="${p}"/> </c:forEach></p>
</body>
</html>
