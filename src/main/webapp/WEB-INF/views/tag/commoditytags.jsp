<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>commoditytags</title>
<c:set var="tagtype" value="commodity"/><c:set var="extra" value=""/>
<%@ include file="/WEB-INF/views/tag/tags.jspf" %>
