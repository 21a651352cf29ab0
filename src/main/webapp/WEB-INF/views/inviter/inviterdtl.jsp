<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>邀请有礼设置</title></head>
<body>
<h1>邀请有礼设置</h1>
<form id="f" onsubmit="save(); return false">
<input type="hidden" name="id" value="${inviter.id}">
<p>开始 <input name="begin" value="<fmt:formatDate value='${inviter.begindate}' pattern='yyyy-MM-dd HH:mm:ss'/>"> 结束 <input name="end" value="<fmt:formatDate value='${inviter.enddate}' pattern='yyyy-MM-dd HH:mm:ss'/>">
   <label><input type="checkbox" name="useflag" value="1" ${inviter.useflag == 1 ? 'checked' : ''}> 启用</label></p>
<p>分享链接 <input name="shareurl" size="40" value="<c:out value='${inviter.shareurl}'/>"></p>
<h2>邀请人奖励</h2>
<p><label><input type="checkbox" name="inviterdeopostflag" value="1" ${inviter.inviterdeopostflag == 1 ? 'checked' : ''}> 储值</label> <input name="inviterdeopost" value="${inviter.inviterdeopost}" size="6">
   <label><input type="checkbox" name="inviterpointflag" value="1" ${inviter.inviterpointflag == 1 ? 'checked' : ''}> 积分</label> <input name="inviterpoint" value="${inviter.inviterpoint}" size="6">
   <label><input type="checkbox" name="inviterticketflag" value="1" ${inviter.inviterticketflag == 1 ? 'checked' : ''}> 优惠券</label></p>
<p><c:set var="sel" value="${winviterticket1}"/><select name="inviterticket1"><option value=""></option><%@ include file="tickets.jspf" %></select> <input name="inviterticketnum1" value="${sel.num}" size="3">
   <c:set var="sel" value="${winviterticket2}"/><select name="inviterticket2"><option value=""></option><%@ include file="tickets.jspf" %></select> <input name="inviterticketnum2" value="${sel.num}" size="3">
   <c:set var="sel" value="${winviterticket3}"/><select name="inviterticket3"><option value=""></option><%@ include file="tickets.jspf" %></select> <input name="inviterticketnum3" value="${sel.num}" size="3"></p>
<h2>被邀请人奖励</h2>
<p><label><input type="checkbox" name="adherentdeopostflag" value="1" ${inviter.adherentdeopostflag == 1 ? 'checked' : ''}> 储值</label> <input name="adherentdeopost" value="${inviter.adherentdeopost}" size="6">
   <label><input type="checkbox" name="adherentpointflag" value="1" ${inviter.adherentpointflag == 1 ? 'checked' : ''}> 积分</label> <input name="adherentpoint" value="${inviter.adherentpoint}" size="6">
   <label><input type="checkbox" name="adherentticketflag" value="1" ${inviter.adherentticketflag == 1 ? 'checked' : ''}> 优惠券</label></p>
<p><c:set var="sel" value="${adherentticket1}"/><select name="adherentticket1"><option value=""></option><%@ include file="tickets.jspf" %></select> <input name="adherentticketnum1" value="${sel.num}" size="3">
   <c:set var="sel" value="${adherentticket2}"/><select name="adherentticket2"><option value=""></option><%@ include file="tickets.jspf" %></select> <input name="adherentticketnum2" value="${sel.num}" size="3">
   <c:set var="sel" value="${adherentticket3}"/><select name="adherentticket3"><option value=""></option><%@ include file="tickets.jspf" %></select> <input name="adherentticketnum3" value="${sel.num}" size="3"></p>
<p><button type="submit">保存</button></p>
</form>
<pre id="out"></pre>
<p><a href="${ctx}/inviter/inviterlist.html">返回列表</a></p>
<script>
function save() {
    var f = document.getElementById('f'), d = {};
    Array.prototype.forEach.call(f.elements, function (e) {
        if (!e.name) { return; }
        d[e.name] = e.type === 'checkbox' ? (e.checked ? 1 : 0) : e.value;
    });
    if (!d.id) { delete d.id; }
    post('${ctx}/inviter/save.do', d);
}
</script>
</body></html>
