<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>申请成功</title>
<p>申请已提交。</p><c:if test="${subscribe < 1 and not empty sublink}"><a href="${sublink}">关注公众号</a></c:if>
