<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>shoppingtags</title>
<c:set var="tagtype" value="shopping"/><c:set var="extra" value=""/>
<%@ include file="/WEB-INF/views/tag/tags.jspf" %>
