<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>收货地址</title>
<c:forEach items="${list}" var="a"><p><c:out value="${a.name} ${a.mobile} ${a.provinces}${a.city}${a.county}${a.addr}"/> <a href="${ctx}/repair/${a.vipconsigneeid}/repair_newAddress.html">修改</a></p></c:forEach>
<a href="${ctx}/repair/0/repair_newAddress.html">新增地址</a>
