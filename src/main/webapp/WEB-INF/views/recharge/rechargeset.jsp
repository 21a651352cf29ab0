<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ include file="/WEB-INF/views/mall/head.jspf" %>
<title>充值设置</title></head>
<body>
<h1>充值设置</h1>
<table id="t" border="1">
<tr><th>会员类型</th><th>充值金额</th><th>赠送金额</th><th></th></tr>
<c:forEach items="${recharge}" var="r"><tr data-id="${r.rechargesetid}">
  <td><select name="viptypeid"><c:forEach items="${viptype}" var="v"><option value="${v.viptypeid}" ${v.viptypeid == r.viptypeid ? 'selected' : ''}><c:out value="${v.viptype}"/></option></c:forEach></select></td>
  <td><input name="rechargenum" value="${r.rechargenum}"></td><td><input name="handselnum" value="${r.handselnum}"></td>
  <td><button onclick="post('${ctx}/recharge/delrechargeset.do', {rechargesetid: '${r.rechargesetid}'}).then(function(){location.reload();})">删除</button></td></tr></c:forEach>
<tr data-id="">
  <td><select name="viptypeid"><option value=""></option><c:forEach items="${viptype}" var="v"><option value="${v.viptypeid}"><c:out value="${v.viptype}"/></option></c:forEach></select></td>
  <td><input name="rechargenum"></td><td><input name="handselnum"></td><td>新增</td></tr>
</table>
<p><button onclick="save()">保存</button></p>
<c:if test="${not empty giftcards}"><h2>礼品卡</h2>
<ul><c:forEach items="${giftcards}" var="g"><li><c:forEach items="${g}" var="e"><c:out value="${e.key}"/>: <c:out value="${e.value}"/>; </c:forEach></li></c:forEach></ul></c:if>
<pre id="out"></pre>
<script>
function save() {
    var rows = [];
    document.querySelectorAll('#t tr[data-id]').forEach(function (tr) {
        var r = {viptypeid: tr.querySelector('[name=viptypeid]').value, rechargenum: tr.querySelector('[name=rechargenum]').value,
            handselnum: tr.querySelector('[name=handselnum]').value};
        /* id 0 inserts a row; an existing row is updated unless its creater is 1, which deletes it. */
        r.rechargesetid = tr.dataset.id || 0; r.creater = '0';
        if (r.viptypeid && r.rechargenum) { rows.push(r); }
    });
    fetch('${ctx}/recharge/saverechargeset.do', {method: 'POST', credentials: 'same-origin', headers: {'Content-Type': 'application/json'},
        body: JSON.stringify(rows)}).then(function (r) { return r.text(); }).then(function (t) { document.getElementById('out').textContent = t; });
}
</script>
</body></html>
