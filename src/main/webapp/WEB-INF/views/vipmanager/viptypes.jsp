<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>会员类型</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>会员类型</h3>
<c:if test="${regentflag == 'regent'}"><p>已启用外部接口</p></c:if>
<form onsubmit="return json('/vipmanager/saveviptype.html', collect(this, {}).filter(function (o) { return o.viptypeid !== '0' || o.viptype; }), function (j) { say(j); location.reload(); })">
<table border="1"><tr><th>编号</th><th>名称</th><th>等级</th><th>折扣</th><th>删除</th></tr>
<c:forEach items="${viptypes}" var="t"><tr data-row><td><input name="viptypeid" value="<c:out value='${t.viptypeid}'/>" readonly size="6"></td><td><input name="viptype" value="<c:out value='${t.viptype}'/>"></td>
<td><input name="grade" value="${t.grade}" size="3"><input type="hidden" name="riseflag" value="${t.riseflag}"><input type="hidden" name="datelimit" value="${t.datelimit}"><input type="hidden" name="buymoney" value="${t.buymoney}"><input type="hidden" name="pointnum" value="${t.pointnum}"><input type="hidden" name="minuspoint" value="${t.minuspoint}"></td><td><input name="discountrate" value="${t.discountrate}" size="5"></td><td><select name="webflag"><option value="false">否</option><option value="true">是</option></select></td></tr></c:forEach>
<tr data-row><td><input name="viptypeid" value="0" readonly size="6"></td><td><input name="viptype"></td><td><input name="grade" value="0" size="3"></td><td><input name="discountrate" value="10" size="5"></td><td><input type="hidden" name="webflag" value="false"></td></tr>
</table>
<button>保存</button>
</form>
</body>
</html>
