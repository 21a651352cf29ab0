<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>${titlename}</title><h3><c:out value="${titlename}"/></h3>
<c:set var="a" value="${address}"/>
<form id="a" onsubmit="return save(this)"><input type="hidden" name="vipconsigneeid" value="${a.vipconsigneeid}"><input type="hidden" name="vipid" value="${sessionScope.vip.vipid}">
姓名 <input name="name" value="<c:out value='${a.name}'/>"> 手机 <input name="mobile" value="${a.mobile}"> 省 <input name="provinces" value="<c:out value='${a.provinces}'/>"> 市 <input name="city" value="<c:out value='${a.city}'/>"> 区 <input name="county" value="<c:out value='${a.county}'/>">
地址 <input name="addr" value="<c:out value='${a.addr}'/>"> 邮编 <input name="zipcode" value="${a.zipcode}"> <label><input type="checkbox" name="allotflag" ${a.allotflag ? 'checked' : ''}> 默认</label>
<input type="hidden" name="cardnumber" value="${a.idcardno}"><input type="hidden" name="positiveimg" value="${a.idcardface}"><input type="hidden" name="inverseimg" value="${a.idcardback}"><button>保存</button></form>
<%-- the save endpoints read each value from the query string with Common.unescape --%>
<script>function save(f){var r={};['vipconsigneeid','vipid','name','mobile','provinces','city','county','addr','zipcode','cardnumber','positiveimg','inverseimg'].forEach(function(n){r[n]=escape(f.elements[n].value);});
r.allotflag=f.allotflag.checked?'true':'false';location.href='${ctx}/VIPConsignee/'+(r.vipconsigneeid?'saveeditsaveVipConsignee':'saveaddVipConsignee')+'.html?'+new URLSearchParams(r);return false;}</script>
<a href="${ctx}/repair/repair_address.html">返回</a>
