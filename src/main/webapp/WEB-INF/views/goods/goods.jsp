<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>商品</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>商品</h3>
<form id="g" onsubmit="return saveGoods(this)">
<input type="hidden" name="goodsid" value="<c:out value='${goods.goodsid}'/>"><input type="hidden" name="supplierid" value="${goods.supplierid}">
<p>款号 <input name="code" value="<c:out value='${goods.code}'/>"> 名称 <input name="goodname" value="<c:out value='${goods.goodname}'/>" size="40"></p>
<p>商品分类 <select name="goodstypeid"><option value=""></option><c:forEach items="${gtmList}" var="t"><option value="${t.GoodsTypeID}" ${t.GoodsTypeID == goods.goodstypeid ? 'selected' : ''}><c:out value="${t.GoodsType}"/></option></c:forEach></select>
 子分类 <select name="goodssubtypeid"><option value=""></option><c:forEach items="${gtsList}" var="t"><option value="${t.GoodsSubTypeID}" ${t.GoodsSubTypeID == goods.goodssubtypeid ? 'selected' : ''}><c:out value="${t.Name}"/></option></c:forEach></select></p>
<p>售价 <input name="price" value="${goods.price}" size="8"> 原价 <input name="initialprice" value="${goods.initialprice}" size="8"> 结算价 <input name="supprice" value="${goods.supprice}" size="8"> 运费 <input name="postage" value="${goods.postage}" size="6">
 运费方式 <select name="shipmenttype"><option value="0">按商品</option><option value="1" ${goods.shipmenttype == 1 ? 'selected' : ''}>按省份</option></select></p>
<p>主图 <input name="imgpath" value="<c:out value='${goods.imgpath}'/>" size="40"> 上架 <select name="atlist"><option value="0">否</option><option value="1" ${goods.atlist == 1 ? 'selected' : ''}>是</option></select>
 积分 <input name="integral" value="${goods.integral}" size="6"></p>
<p>商城分类: <c:forEach items="${goodstype}" var="t"><label><input type="checkbox" name="webtype" value="${t.GoodsTypeID}" ${t.Checked == 1 ? 'checked' : ''}><c:out value="${t.GoodsType}"/></label> </c:forEach></p>
<p>颜色 <select id="colorid"><option value=""></option><c:forEach items="${colors}" var="c"><option value="${c.ColorID}"><c:out value="${c.Color}"/></option></c:forEach></select>
 尺码 <select id="sizeid"><option value=""></option><c:forEach items="${sizes}" var="s"><option value="${s.SizeID}"><c:out value="${s.Size}"/></option></c:forEach></select> (增加一个颜色尺码)</p>
<p>描述<br><textarea name="dec" rows="4" cols="80"><c:out value="${goodsdec}"/></textarea></p>
<c:if test="${not empty videourl}"><p>视频: <c:out value="${videourl}"/></p></c:if>
<p>标签: <span id="labels"></span></p>
<p>供应商: <c:out value="${shortname}"/> 结算方式 ${settletype} 折扣 ${discount}</p>
<button>保存</button> <a href="${ctx}/goods/goodslist.html">返回</a>
</form>
<form onsubmit="fetch(ctx + '/FileUpload/imgfile/3/' + Date.now() + '/upLoadImg.html', {method: 'POST', body: new FormData(this), credentials: 'same-origin'}).then(function (r) { return r.text(); }).then(function (t) { var u = /imgUrl:"([^"]*)"/.exec(t); if (u) document.getElementById('g').imgpath.value = u[1]; else alert(t); }); return false">上传主图 <input type="file" name="imgfile"> <button>上传</button></form>
<div id="rows"></div>
<script>
function saveGoods(f) {
    var g = fields(f), id = g.goodsid, dec = g.dec, types = f.querySelectorAll('[name=webtype]:checked');
    delete g.dec; delete g.webtype; delete g.label;
    var o = {wGoods: g, wGoodsdec: {goodsid: id, dec: dec},
        wGoodswebtype: [].map.call(types, function (t) { return {goodsid: id, goodstypeid: t.value}; }),
        wGoodslabels: [].map.call(f.querySelectorAll('[name=label]:checked'), function (l) { return {goodsid: id, labelid: l.value}; })};
    var c = document.getElementById('colorid').value, s = document.getElementById('sizeid').value;
    if (c && s) o.wStore = [{goodsid: id, colorid: c, sizeid: s, price: g.price}];
    if (id) return json('/goods/savegoods.html', o);
    return post('/goods/checkgoodscode.html', {code: g.code, supplierid: g.supplierid || 0}, function (j) { if (j.code === '1') json('/goods/savegoods.html', o); else say(j); });
}
var labelids = [<c:forEach items="${goodslabel}" var="l">${l.LabelID},</c:forEach>];
post('/data/labeldetailChoiceLoading.html', {}, function (j) {
    document.getElementById('labels').innerHTML = j.list.map(function (l) { return '<label><input type="checkbox" name="label" value="' + l.labelid + '"' + (labelids.indexOf(l.labelid) < 0 ? '' : ' checked') + '>' + esc(l.labelname) + '</label>'; }).join(' ');
});
function delstore(o) { return '<a href="#" onclick="return post(\'/goods/deletestore.html\',{goodsid:\''+v(o,'goodsid')+'\',colorid:\''+v(o,'colorid')+'\',sizeid:\''+v(o,'sizeid')+'\'},function(j){say(j);location.reload();})">删除</a>'; }
if ('${goods.goodsid}') post('/goods/goodsdtl.html', {goodsid: '${goods.goodsid}'}, grid('rows', delstore));
</script>
</body>
</html>
