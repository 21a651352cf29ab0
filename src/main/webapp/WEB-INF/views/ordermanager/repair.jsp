<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>维修单</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>维修单</h3>
<p>门店: <c:out value="${deptname}"/> | <a href="#" onclick="location=ctx+'/repairmanage/outputrepair.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<form id="q" onsubmit="return list('/repairmanage/repairlist.html', this, 'rows', acts)">
    单号 <input name="no" value="" size="10"> 订单号 <input name="orderno" value="" size="10"> 会员 <input name="vip" value="" size="10"> 开始 <input name="bdate" value="" size="10"> 结束 <input name="edate" value="" size="10"> 门店 <input name="department" value="" size="10"> 款号 <input name="goodsno" value="" size="10"> 物流单号 <input name="postno" value="" size="10"> 状态 <input name="orderflag" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<p><a href="#" onclick="return post('/repairmanage/batchyes.html', {repairjson: [].map.call(document.querySelectorAll('.pick:checked'), function (c) { return c.value; }).join(',')}, function (j) { say(j); document.querySelector('#q button').click(); })">选中的同意</a></p>
<script>
function acts(o) { return '<input type="checkbox" class="pick" value="'+v(o,'repairid')+'"> <a href="'+ctx+'/repairmanage/repairdetail.html?parmString='+v(o,'repairid')+'">详情</a>'; }
list('/repairmanage/repairlist.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
