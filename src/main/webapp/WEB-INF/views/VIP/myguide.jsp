<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>我的导购</title>
<form class="auto" action="${ctx}/vip/1/myguideload.do" data-out="list"></form><div id="list"></div>
<form action="${ctx}/vip/guidedetail.html">导购ID <input name="employeeid"><button>详情</button></form>
<c:if test="${addguideflag!='0'}"><a href="${ctx}/vip/addguide.html?consult=${consult}&goodsid=${goodsid}&linkurl=${linkurl}">添加导购</a></c:if>
<c:if test="${not empty chaturl}"><a href="${chaturl}">咨询</a></c:if>
