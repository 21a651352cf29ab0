<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>个人资料</title></head>
<body>
<h1>个人资料</h1>
<c:if test="${showgift == 'show'}"><p><c:out value="${giftmemo}"/></p></c:if>
<form id="f" onsubmit="return false">
<input type="hidden" name="vipid" value="<c:out value='${empty vipid8 ? vip.vipid : vipid8}'/>">
<p>姓名 <input name="name" value="<c:out value='${empty vip8 ? vip.vip : vip8}'/>"></p>
<p>性别 <input name="sex" value="<c:out value='${empty sex8 ? vip.sex : sex8}'/>"> <a href="#" onclick="go('gosex')">选择</a></p>
<p>生日 <input name="birthday" value="<c:choose><c:when test='${not empty year}'><c:out value='${year}-${month}-${day}'/></c:when><c:otherwise><fmt:formatDate value='${empty birthday8 ? vip.birthday : birthday8}' pattern='yyyy-MM-dd'/></c:otherwise></c:choose>"> <a href="#" onclick="go('getyear')">选择</a></p>
<p>邮箱 <input name="email" value="<c:out value='${empty email8 ? vip.email : email8}'/>"></p>
<p>手机 <input name="mobile" value="<c:out value='${empty mobile8 ? vip.mobilephone : mobile8}'/>"> <a href="${ctx}/vip/setphone.html?phone=${vip.mobilephone}">更换手机</a></p>
<p>省份 <input name="provinces" value="<c:out value='${empty provinces8 ? vip.province : provinces8}'/>">
   城市 <input name="city" value="<c:out value='${empty city8 ? vip.city : city8}'/>"> <a href="${ctx}/VIPConsignee/getprovincesvipinfo.html">选择</a></p>
<p>持卡人 <input name="holdname" value="<c:out value='${empty holdname8 ? vip.holdname : holdname8}'/>"></p>
<p>开户银行 <input name="vipbank" value="<c:out value='${empty vipbank8 ? vip.vipbank : vipbank8}'/>"></p>
<p>银行卡号 <input name="vipbankno" value="<c:out value='${empty vipbankno8 ? vip.vipbankno : vipbankno8}'/>"></p>
<c:if test="${savebut == 'savetrue'}"><p><button onclick="save()">保存</button></p></c:if>
</form>
<h2>我的标签</h2>
<ul><c:forEach items="${labels}" var="l"><li><c:out value="${l.LabelName}"/>
  <button onclick="post('${ctx}/quantitybody/updateStyleLabel.do', {action: 'choice', id: '${l.LabelID}'}).then(function(){location.reload();})">移除</button></li></c:forEach></ul>
<ul><c:forEach items="${noselect}" var="l"><li><c:out value="${l.LabelName}"/>
  <button onclick="post('${ctx}/quantitybody/updateStyleLabel.do', {action: 'add', id: '${l.LabelID}'}).then(function(){location.reload();})">添加</button></li></c:forEach></ul>
<p><a href="${ctx}/quantitybody/mysize.html">我的尺码</a> | <a href="${ctx}/vip/setpassword.html">设置密码</a> | <a href="#" onclick="go('setvippayword')">支付密码</a> | <a href="${ctx}/vip.html">会员中心</a></p>
<pre id="out"></pre>
<script>
function fields() {
    var f = document.getElementById('f'), d = {};
    ['vipid', 'name', 'sex', 'birthday', 'email', 'mobile', 'provinces', 'city', 'holdname', 'vipbank', 'vipbankno']
        .forEach(function (n) { d[n] = escape(f.elements[n].value); });
    return d;
}
function go(page) { location.href = '${ctx}/vip/' + page + '.html?' + new URLSearchParams(fields()); }
function save() {
    var d = fields(); d.vip = d.name;
    post('${ctx}/vip/saveVip.do', d);
}
</script>
</body></html>
