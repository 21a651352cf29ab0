<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>添加导购</title>
<form class="auto" action="${ctx}/vip/1/addguideload.do" data-out="list"><input name="keywords" value="${keyword}"><input type="hidden" name="lang" value=""><input type="hidden" name="lat" value=""><button>搜索</button></form><div id="list"></div>
<form action="${ctx}/vip/saveguide.do" onsubmit="return send(this)">导购ID <input name="employeeid"><button>添加</button></form><div id="out"></div>
<a href="${ctx}/vip/myguide.html?consult=${consult}&goodsid=${goodsid}&linkurl=${linkurl}">我的导购</a>
