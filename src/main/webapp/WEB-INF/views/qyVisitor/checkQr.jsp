<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>访客二维码</title>
<img src="${ctx}/qy/getQycode.do" alt="qrcode">
