<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>分润明细</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>分润明细</h3>
<p>门店: <c:out value="${deptname}"/> | <a href="#" onclick="location=ctx+'/eshoporder/profitsharout.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<form id="q" onsubmit="return list('/eshoporder/profitshardata.html', this, 'rows')">
    开始 <input name="bdate" value="<c:out value="${date}"/>" size="10"> 结束 <input name="edate" value="<c:out value="${date1}"/>" size="10"> 单号 <input name="orderno" value="" size="10"> 款号 <input name="goodsno" value="" size="10"> 类型 <input name="ordertype" value="" size="10"> 门店 <input name="department" value="" size="10"> 发货门店 <input name="senddepartment" value="" size="10"> 下单门店 <input name="tpdepartment" value="" size="10"> 分销门店 <input name="fxdept" value="" size="10"> 导购 <input name="guide" value="" size="10"> 会员导购 <input name="vipguide" value="" size="10"> 分销商 <input name="distribute" value="" size="10"> 推荐会员 <input name="recommendervip" value="" size="10"> 推荐人 <input name="recomvip" value="" size="10"> 状态 <input name="status" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
list('/eshoporder/profitshardata.html', document.getElementById('q'), 'rows');
</script>
</body>
</html>
