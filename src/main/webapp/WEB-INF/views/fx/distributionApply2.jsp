<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>审核中</title>
<p>您的分销申请已提交，请等待审核。</p><a href="${ctx}/fxcontroller/showfx.html">刷新</a>
