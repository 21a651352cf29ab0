<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>提示</title>
<p>您的账号已停用或未开通导购功能，请联系管理员。</p>
