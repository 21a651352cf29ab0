<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>${titlename}</title><h3><c:out value="${titlename}"/></h3>
<c:set var="a" value="${address}"/>
<form action="${ctx}/VIPConsignee/saveaddVipConsignee.do" onsubmit="return send(this)">
姓名 <input name="name" value="<c:out value='${a.name}'/>"> 手机 <input name="mobile" value="${a.mobile}"> 省 <input name="provinces" value="<c:out value='${a.provinces}'/>"> 市 <input name="city" value="<c:out value='${a.city}'/>"> 区 <input name="county" value="<c:out value='${a.county}'/>">
地址 <input name="addr" value="<c:out value='${a.addr}'/>"> 邮编 <input name="zipcode" value="${a.zipcode}"> 默认 <input name="allotflag" value="${a.allotflag ? 1 : 0}" size="2">
<input type="hidden" name="cardnumber" value="${a.idcardno}"><input type="hidden" name="positiveimg" value="${a.idcardface}"><input type="hidden" name="inverseimg" value="${a.idcardback}"><button>保存</button></form>
<div id="out"></div><a href="${ctx}/repair/repair_address.html">返回</a>
