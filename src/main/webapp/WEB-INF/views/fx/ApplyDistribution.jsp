<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>申请分销</title>
<p><c:out value="${shopname}"/> · <c:out value="${vipname}"/></p>
<form action="${ctx}/fxcontroller/applydistribution.do" onsubmit="return send(this)"><input type="hidden" name="recommenderid" value="${recommendervip}">店铺名 <input name="shopname" value="<c:out value='${vipname}'/>"><button>申请</button></form>
<form action="${ctx}/fxcontroller/savefx.do" onsubmit="return send(this)"><input type="hidden" name="recommendervip" value="${recommendervip}">手机 <input name="mobile" value="${vip.mobilephone}"><button>提交</button></form>
<div id="out"></div><a href="${ctx}/fxcontroller/agreement.html">分销协议</a> <a href="${ctx}/fxcontroller/succfx.html">下一步</a>
