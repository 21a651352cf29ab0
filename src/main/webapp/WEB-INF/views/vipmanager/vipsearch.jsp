<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>会员筛选</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>会员筛选</h3>
<form id="s" onsubmit="return search(this)">
<p>会员 <input name="vip"> 门店 <input name="department" size="8"> 生日 <input name="birthday" size="8"> 状态 <input name="status" size="3"> 省 <input name="province" size="6"> 市 <input name="city" size="6"></p>
<p>类型: <c:forEach items="${viptypes}" var="t"><label><input type="checkbox" name="viptypes" value="${t.viptypeid}"><c:out value="${t.viptype}"/></label> </c:forEach></p>
<p>体型: <c:forEach items="${bodyLabels}" var="l"><label><input type="checkbox" name="viplabels" value="${l.labelid}"><c:out value="${l.labelname}"/></label> </c:forEach></p>
<p>购物: <c:forEach items="${shoppingLabels}" var="l"><label><input type="checkbox" name="viplabels" value="${l.labelid}"><c:out value="${l.labelname}"/></label> </c:forEach></p>
<p>职业: <c:forEach items="${workLabels}" var="l"><label><input type="checkbox" name="viplabels" value="${l.labelid}"><c:out value="${l.labelname}"/></label> </c:forEach></p>
<p>家庭: <c:forEach items="${familyLabels}" var="l"><label><input type="checkbox" name="viplabels" value="${l.labelid}"><c:out value="${l.labelname}"/></label> </c:forEach></p>
<p>兴趣: <c:forEach items="${interestLabels}" var="l"><label><input type="checkbox" name="viplabels" value="${l.labelid}"><c:out value="${l.labelname}"/></label> </c:forEach></p>
<p>商品: <c:forEach items="${goodsLabels}" var="l"><label><input type="checkbox" name="viplabels" value="${l.labelid}"><c:out value="${l.labelname}"/></label> </c:forEach></p>
<p>RFM: <c:forEach items="${rfmLabels}" var="l"><label><input type="checkbox" name="viplabels" value="${l.labelid}"><c:out value="${l.labelname}"/></label> </c:forEach></p>
<p>年龄: <c:forEach items="${ageLabels}" var="l"><label><input type="checkbox" name="viplabels" value="${l.labelid}"><c:out value="${l.labelname}"/></label> </c:forEach></p>
<p>管理: <c:forEach items="${manageLabels}" var="l"><label><input type="checkbox" name="viplabels" value="${l.labelid}"><c:out value="${l.labelname}"/></label> </c:forEach></p>
<p>地区: <c:forEach items="${areas}" var="a"><label><input type="checkbox" name="areas" value="<c:out value='${a.name}'/>"><c:out value="${a.name}"/></label> </c:forEach></p>
<p>购买次数 <input name="buytimes1" size="4">-<input name="buytimes2" size="4"> 金额 <input name="purchasedamount1" size="6">-<input name="purchasedamount2" size="6"> 页 <input name="pageno" value="1" size="3"></p>
<button>筛选</button> <a href="#" onclick="location=ctx+'/vipmanager/outputsearchvip.html?buymoney=&buynumber=&buyprice=';return false;">导出</a>
</form>
<p>方案 <input id="planname" size="8"> <a href="#" onclick="return post('/vipmanager/savevipsearchplan.html', {searchplan: JSON.stringify(cond(document.getElementById('s'))), planname: document.getElementById('planname').value, userid: user}, plans)">保存方案</a> <span id="plans"></span></p>
<form id="act">筛出的会员: 优惠券ID <input name="ticketid" size="4"> 积分 <input name="points" size="5"> 储值 <input name="moneys" size="5"> <button onclick="return found('/vipmanager/sopressent.html', 'ticketid,points,moneys')">赠送</button>
 标签ID <input name="labelid" size="4"> <select name="addtype"><option value="1">加标签</option><option value="2">清除标签</option></select> <button onclick="return found('/vipmanager/sosetlable.html', 'labelid,addtype')">设标签</button>
 图文ID <input name="mapid" size="4"> <button onclick="return found('/vipmanager/sosendmsg.html', 'mapid')">群发</button></form>
<div id="rows"></div>
<script>
function cond(f) {
    var o = {viptypes: [], viplabels: [], areas: [], expenses: {}, vipsizes: {}};
    new FormData(f).forEach(function (v, k) {
        if (Array.isArray(o[k])) o[k].push(v);
        else if (/^(buytimes|purchasedamount)/.test(k)) { if (v) o.expenses[k] = v; }
        else if (k !== 'pageno') o[k] = v;
    });
    return o;
}
function found(url, names) { return json(url + '?' + params(names.split(',').reduce(function (q, n) { q[n] = document.getElementById('act')[n].value; return q; }, {})), cond(document.getElementById('s'))); }
var user = '${sessionScope.user.userid}';
// Saved plans: a plan's link runs the search with its stored conditions.
function plans() {
    post('/vipmanager/getsearchplan.html', {userid: user}, function (j) {
        document.getElementById('plans').innerHTML = (j.data || []).map(function (p) {
            return '<a href="#" onclick="return json(\'/vipmanager/searchlistdata.html?pageno=1&pagesize=20&buymoney=&buynumber=&buyprice=\', ' + esc(p.plancontext).replace(/"/g, '&quot;') + ', grid(\'rows\'))">' + esc(p.planname)
                + '</a>(<a href="#" onclick="return post(\'/vipmanager/detelesearchplan.html\', {planid: ' + p.planid + '}, plans)">删</a>)';
        }).join(' ');
    });
}
plans();
function search(f) {
    var o = cond(f);
    json('/vipmanager/savesearchdata.html', o, function () {});
    return json('/vipmanager/searchlistdata.html?pageno=' + f.pageno.value + '&pagesize=20&buymoney=&buynumber=&buyprice=', o, grid('rows'));
}
</script>
</body>
</html>
