<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>subgrouptags</title>
<c:set var="tagtype" value="subgroup"/><c:set var="extra" value="minlastbuy,maxlastbuy,minbuynum,maxbuynum,minbuymoney,maxbuymoney"/>
<%@ include file="/WEB-INF/views/tag/tags.jspf" %>
