<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>订单管理</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>订单管理</h3>
<p><a href="#" onclick="location=ctx+'/eshoporder/outputorder.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<form id="q" onsubmit="return list('/eshoporder/listdata.html', this, 'rows', acts)">
    单号 <input name="no" value="" size="10"> 会员卡号 <input name="code" value="" size="10"> 会员 <input name="vip" value="" size="10"> 收货人 <input name="name" value="" size="10"> 开始 <input name="bdate" value="" size="10"> 结束 <input name="edate" value="" size="10"> 门店 <input name="department" value="" size="10"> 款号 <input name="goodscode" value="" size="10"> 状态 <input name="status" value="" size="10"> 配送 <input name="deliverytype" value="" size="10"> 类型 <input name="ordertype" value="" size="10"> 订单类型 <input name="orderflag" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<p><a href="#" onclick="return post('/eshoporder/sendwholesaleorder.html', {orderids: [].map.call(document.querySelectorAll('.pick:checked'), function (c) { return c.value; }).join('^'), departmentid: prompt('发货门店ID') || ''})">选中的转批发单</a></p>
<script>
function acts(o) { return '<input type="checkbox" class="pick" value="'+v(o,'eshoporderid')+'"> <a href="'+ctx+'/eshoporder/orderview.html?parmString='+v(o,'eshoporderid')+'">详情</a>'; }
list('/eshoporder/listdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
