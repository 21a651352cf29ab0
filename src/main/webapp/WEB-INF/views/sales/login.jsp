<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/common/ajax.jspf" %>
<title>导购登录</title>
<c:set var="back" value="${not empty param.back_url ? param.back_url : (not empty backurl ? backurl : 'guidecenter/guideenterprise.html')}"/>
<form action="${ctx}/qyoauth/logincheck.do" onsubmit="fetch(this.action,{method:'POST',credentials:'same-origin',body:new URLSearchParams(new FormData(this))}).then(function(r){return r.text();}).then(function(t){if(t.indexOf('success')>=0)location.href='${ctx}/${back}';else document.getElementById('out').textContent=t;});return false;">
手机号 <input name="phonenumber"><button>登录</button></form>
<div id="out"></div>
