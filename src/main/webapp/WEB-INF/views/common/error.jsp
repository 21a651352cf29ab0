<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>${titStr}</title>
<p>该订单不属于您的门店或您本人，无权查看。</p>
<c:if test="${errFrom=='gorder'}"><a href="${ctx}/gorder/gorders.html">返回订单</a></c:if>
