<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>商品管理</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>商品管理</h3>
<form action="${ctx}/goods/uploadgoods.do" method="post" enctype="multipart/form-data" onsubmit="fetch(this.action,{method:'POST',body:new FormData(this),credentials:'same-origin'}).then(answer).then(say);return false">导入商品及库存 <input type="file" name="file"><input type="hidden" name="excelfile" value="file"> <button>导入</button> <a href="${ctx}/FileUpload/downloadsmodel.html?filetype=1">模板</a></form>
<form action="${ctx}/goods/uploadstore.do" method="post" enctype="multipart/form-data" onsubmit="fetch(this.action,{method:'POST',body:new FormData(this),credentials:'same-origin'}).then(answer).then(say);return false">导入库存 <input type="file" name="file"><input type="hidden" name="excelfile" value="file"> <button>导入</button> <a href="${ctx}/FileUpload/downloadsmodel.html?filetype=1">模板</a></form>
<form action="${ctx}/goods/uploadtaobaogoods.do" method="post" enctype="multipart/form-data" onsubmit="fetch(this.action,{method:'POST',body:new FormData(this),credentials:'same-origin'}).then(answer).then(say);return false">导入淘宝商品 <input type="file" name="file"><input type="hidden" name="excelfile" value="file"> <button>导入</button></form>
<p><a href="${ctx}/goods/goods.html">新增商品</a>
 | <a href="#" onclick="location=ctx+'/goods/outputgoods.html?'+params(document.getElementById('q'));return false;">导出</a>
<c:if test="${not empty suppliername}"> | 供应商: <c:out value="${suppliername}"/></c:if></p>
<p>商城分类: <c:forEach items="${gtList}" var="t">${t.goodstypeid}=<c:out value="${t.goodstype}"/> </c:forEach></p>
<p>商品分类: <c:forEach items="${gtmList}" var="t">${t.GoodsTypeID}=<c:out value="${t.GoodsType}"/> </c:forEach></p>
<form id="q" onsubmit="return list('/goods/goodslistdata.html', this, 'rows', acts)">
    款号 <input name="Code" value="" size="10"> 名称 <input name="GoodName" value="" size="10"> 商城分类 <input name="GoodsTypeID" value="" size="10"> 商品分类 <input name="GoodsTypeIDM" value="" size="10"> 子分类 <input name="GoodsTypeIDS" value="" size="10"> 上架 <input name="AtList" value="" size="10"> 积分兑换 <input name="PayByPoint" value="" size="10"> 供应商 <input name="supplierid" value="${supplierid}" size="10"> 排序 <input name="orderby" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<form id="pick">选中的商品: <select name="isusepoint"><option value="0">可用积分</option><option value="1">不可用积分</option></select> <button onclick="return picked('/goods/changePoint.html', 'isusepoint')">设置</button>
 <select name="isuseticket"><option value="0">可用券</option><option value="1">不可用券</option></select> <button onclick="return picked('/goods/changeTicket.html', 'isuseticket')">设置</button>
 <select name="isdiscount"><option value="1">不参与促销</option><option value="0">参与促销</option></select> <button onclick="return picked('/goods/changeNoDiscount.html', 'isdiscount')">设置</button><br>
 <select name="isadd"><option value="y">加上</option><option value="n">去掉</option></select> 商城分类ID <input name="goodstypes" size="6"> 覆盖 <input name="iscover" value="0" size="1"> <button onclick="return picked('/goods/changegoodstype.html', 'isadd,goodstypes,iscover')">分类</button>
 微页面ID <input name="formid" size="4"> <button onclick="return picked('/goods/changemicroform.html', 'isadd,formid')">微页面</button>
 标签图 <input name="labelimgurl" size="12"> <button onclick="return picked('/goods/changelabelimg.html', 'isadd,labelimgurl')">标签图</button><br>
 <select name="chanageby"><option value="0">销售价</option><option value="1">零售价</option></select> <input name="goodsprice" size="6"><input type="hidden" name="chknumflag" value="1"> <button onclick="return picked('/goods/changeprice.html', 'chanageby,goodsprice,chknumflag', 'goodids')">调价</button></form>
<script>
function picked(url, names, key) {
    var f = document.getElementById('pick'), o = {};
    o[key || 'goods'] = [].map.call(document.querySelectorAll('.pick:checked'), function (c) { return c.value; }).join('^');
    names.split(',').forEach(function (n) { o[n] = f[n].value; });
    return post(url, o, function (j) { say(j); document.querySelector('#q button').click(); });
}
function acts(o) { return '<input type="checkbox" class="pick" value="'+v(o,'goodsid')+'"> <a href="'+ctx+'/goods/goods.html?parmString='+v(o,'goodsid')+'">编辑</a> <a href="#" onclick="var n=prompt(\'排序\');return n ? post(\'/goods/changeindex.html\',{goodsid:\''+v(o,'goodsid')+'\',indexvalue:n}) : false">排序</a> <a href="'+ctx+'/goods/goodsbarcode.html?goodsid='+v(o,'goodsid')+'">条码</a> <a href="'+ctx+'/goods/support.html?parmString='+v(o,'goodsid')+'">配套</a> <a href="#" onclick="return post(\'/goods/handle.html\',{goods:\''+v(o,'goodsid')+'\',handletype:\'1\'},function(j){say(j);document.querySelector(\'#q button\').click();})">上架</a> <a href="#" onclick="return post(\'/goods/handle.html\',{goods:\''+v(o,'goodsid')+'\',handletype:\'0\'},function(j){say(j);document.querySelector(\'#q button\').click();})">下架</a> <a href="#" onclick="return post(\'/goods/batchdel.html\',{goodsids:\''+v(o,'goodsid')+'\'},function(j){say(j);document.querySelector(\'#q button\').click();})">删除</a>'; }
list('/goods/goodslistdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
