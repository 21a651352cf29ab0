<%-- The member center when the style setting is not 1: the same page, with the menus kept in the back office (vipcenters). --%>
<%@ include file="/WEB-INF/views/VIP/vipcenter.jsp" %>
