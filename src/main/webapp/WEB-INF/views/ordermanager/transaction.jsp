<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>交易记录</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>交易记录</h3>
<p><a href="#" onclick="location=ctx+'/eshoporder/outputtransaction.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<form id="q" onsubmit="return list('/eshoporder/transactiondata.html', this, 'rows', acts)">
    开始 <input name="bdate" value="" size="10"> 结束 <input name="edate" value="" size="10"> 会员 <input name="vip" value="" size="10"> 类型 <input name="ordertype" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="'+ctx+'/eshoporder/transactiondetail.html?id='+v(o,'id')+'&ordertype='+v(o,'ordertype')+'">详情</a>'; }
list('/eshoporder/transactiondata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
