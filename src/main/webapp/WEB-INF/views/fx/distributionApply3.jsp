<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>未通过</title>
<p>您的分销申请未通过审核。</p><a href="${ctx}/fxcontroller/newapply.html">重新申请</a>
