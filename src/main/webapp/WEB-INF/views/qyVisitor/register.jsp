<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>访客登记</title>
<form id="reg" onsubmit="var f=this,o={opendid:f.opendid.value,vname:f.vname.value,vmobile:f.vmobile.value,company:f.company.value,photourl:f.photourl.value,code:f.code.value};fetch('${ctx}/qy/saveRegister.do',{method:'POST',credentials:'same-origin',headers:{'Content-Type':'application/json'},body:JSON.stringify(o)}).then(function(r){return r.text();}).then(function(t){show('out',t);});return false;">
<input type="hidden" name="opendid" value="${openid}"><input type="hidden" name="photourl" value="${PhotoUrl}">
姓名 <input name="vname"> 手机 <input name="vmobile"> 公司 <input name="company"> 验证码 <input name="code"><button>登记</button></form>
<form action="${ctx}/qy/getSMScode.do" onsubmit="this.phone.value=document.getElementById('reg').vmobile.value;return send(this)"><input type="hidden" name="phone"><button>获取验证码</button></form>
<div id="out"></div><a href="${ctx}/qy/visitorAccessfor.html?opendid=${openid}">来访申请</a>
