<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>会员照片</title>
<c:forEach items="${wVipphotodtlslist}" var="p"><p><a href="${p.photourl}">${p.photoindex}</a>
<form action="${ctx}/salescenter/delphoto.do" onsubmit="return send(this)"><input type="hidden" name="photoid" value="${p.photoid}"><button>删除</button></form></p></c:forEach>
<form action="${ctx}/salescenter/savephoto.do" onsubmit="this.json.value=JSON.stringify({json:[{photoid:'',indexid:this.n.value,imgurl:this.u.value}]});return send(this)"><input type="hidden" name="employeeid" value="${employeeid}"><input type="hidden" name="vipid" value="${vipid}">
备注名 <input name="remarkname" value="<c:out value='${wVipphoto.photomemo}'/>"> 备注 <input name="remarkinfo" value="<c:out value='${wVipphoto.photomemo1}'/>">
序号 <input id="n" value="1" size="2"> 照片地址 <input id="u"><input type="hidden" name="json"><button>保存</button></form>
<div id="out"></div>
