<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>发货单</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>发货单</h3>
<p>门店: <c:out value="${deptname}"/> | <a href="#" onclick="location=ctx+'/delivery/outputdelivery.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<form id="q" onsubmit="return list('/delivery/listdata.html', this, 'rows', acts)">
    单号 <input name="no" value="" size="10"> 发货单号 <input name="deliveryno" value="" size="10"> 会员卡号 <input name="code" value="" size="10"> 开始 <input name="bdate" value="<c:out value="${date}"/>" size="10"> 结束 <input name="edate" value="<c:out value="${date1}"/>" size="10"> 发货开始 <input name="senddate" value="" size="10"> 发货结束 <input name="senddate1" value="" size="10"> 门店 <input name="department" value="" size="10"> 款号 <input name="goodsno" value="" size="10"> 配送 <input name="deliverytype" value="" size="10"> 类型 <input name="ordertype" value="" size="10"> 状态 <input name="status" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="'+ctx+'/delivery/deliveryview.html?parmString='+v(o,'eshoporderid')+'">详情</a>'; }
list('/delivery/listdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
