<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>退货单详情</title>
<p>会员 <c:out value="${customer.vip}"/> ${customer.mobilephone}</p>
<c:set var="rows" value="${returndtl}"/><%@ include file="/WEB-INF/views/common/rows.jspf" %>
<a href="${ctx}/guidecenter/returnorderlist.html">返回</a>
