<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>分销排行</title>
<c:forTokens items="shopallload,shopmonthload,teamallload,teammonthload" delims="," var="a"><form action="${ctx}/fxcontroller/${a}.do" data-out="list" onsubmit="return send(this)"><input type="hidden" name="pageNo" value="1"><button>${a}</button></form></c:forTokens>
<c:forTokens items="goodsload,goodsmonthload" delims="," var="a"><form action="${ctx}/fxcontroller/${a}.do" data-out="list" onsubmit="return send(this)"><input type="hidden" name="pageNo" value="1"><select name="type"><option value="amt">金额</option><option value="qty">数量</option></select><button>${a}</button></form></c:forTokens>
<div id="list"></div>
