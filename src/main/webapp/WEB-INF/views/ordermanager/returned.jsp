<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>退货单</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>退货单</h3>
<p>门店: <c:out value="${deptname}"/> | 物流: <c:forEach items="${logist}" var="l"><c:out value="${l.expresscompany}"/> </c:forEach> | <a href="#" onclick="location=ctx+'/returnorder/outputreturned.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<form id="q" onsubmit="return list('/returnorder/returneddata.html', this, 'rows', acts)">
    单号 <input name="no" value="" size="10"> 订单号 <input name="orderno" value="" size="10"> 会员 <input name="vip" value="" size="10"> 开始 <input name="bdate" value="<c:out value="${date}"/>" size="10"> 结束 <input name="edate" value="<c:out value="${date1}"/>" size="10"> 门店 <input name="department" value="" size="10"> 款号 <input name="goodsno" value="" size="10"> 业务 <input name="business" value="" size="10"> 业务单号 <input name="businessno" value="" size="10"> 类型 <input name="ordertype" value="" size="10"> 状态 <input name="status" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<p><a href="#" onclick="return post('/returnorder/5/checkmuchorder.html', {returnid: [].map.call(document.querySelectorAll('.pick:checked'), function (c) { return ',' + c.value; }).join('')}, function (j) { say(j); document.querySelector('#q button').click(); })">选中的收货</a></p>
<script>
function acts(o) { return '<input type="checkbox" class="pick" value="'+v(o,'returnid')+'"> <a href="'+ctx+'/returnorder/returneddtl.html?parmString='+v(o,'returnid')+'">详情</a>'; }
list('/returnorder/returneddata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
