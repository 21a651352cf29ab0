<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>目标设置</title>
<c:forTokens items="导购日目标,导购月目标" delims="," var="t"><form method="post" action="${ctx}/guidecenter/targetsetting.html"><input type="hidden" name="titlename" value="${t}"><input type="hidden" name="quantity" value=""><button>${t}</button></form></c:forTokens>
<form class="auto" action="${ctx}/guidecenter/getdeptmonthaimData.do" data-out="aim"></form><div id="aim"></div>
<form action="${ctx}/guidecenter/saveWDepartmentaim.do" onsubmit="return send(this)">门店日目标 金额 <input name="amount"> 会员 <input name="vip" size="4"> 进店 <input name="comeinnum" size="4"> 试穿 <input name="trynonum" size="4"><button>保存</button></form>
<div id="out"></div>
