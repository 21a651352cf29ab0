<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>birthtags</title>
<c:set var="tagtype" value="birth"/><c:set var="extra" value="minlastbuy,maxlastbuy"/>
<%@ include file="/WEB-INF/views/tag/tags.jspf" %>
