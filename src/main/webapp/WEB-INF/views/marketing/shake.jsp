<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title><c:out value="${share_title}"/></title>
<p><c:out value="${shopname}"/> · <c:out value="${share_dec}"/> · 最高 ${MaxParvalue} · ${type} ${time}</p>
<c:if test="${type=='start'}"><form action="${ctx}/marketing/${promotionsid}/random.do" onsubmit="return send(this)"><button>摇一摇</button></form></c:if>
<div id="out"></div>
