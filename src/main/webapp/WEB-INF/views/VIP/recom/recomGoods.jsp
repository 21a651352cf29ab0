<%@ include file="/WEB-INF/views/mall/goods.jsp" %>
