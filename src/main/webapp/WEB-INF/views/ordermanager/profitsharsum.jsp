<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>分润汇总</title><%@ include file="../include/admin.jspf" %></head>
<body>
<h3>分润汇总</h3>
<p><a href="#" onclick="location=ctx+'/eshoporder/outputprofitsharsum.html?'+params(document.getElementById('q'));return false;">导出</a></p>
<form id="q" onsubmit="return list('/eshoporder/profitsharsumdata.html', this, 'rows', acts)">
    开始 <input name="date" value="<c:out value="${date}"/>" size="10"> 结束 <input name="date1" value="<c:out value="${date1}"/>" size="10"> 汇总 <select name="status"><option value="s1">会员所属门店</option><option value="s2">接单部门</option><option value="s3">订单导购员</option><option value="s4">发货仓库</option><option value="s5">推荐导购员</option><option value="s6">分销商</option><option value="s7">上级分销商</option><option value="s8">会员推荐人</option><option value="s9">分销商所属门店</option></select> 条件 <input name="condition" value="" size="10">
    页 <input name="pageno" value="1" size="3"><input type="hidden" name="pagesize" value="20"> <button>查询</button>
</form>
<div id="rows"></div>
<script>
function acts(o) { return '<a href="'+ctx+'/eshoporder/profitsharsumdtl.html?date='+document.getElementById('q').date.value+'&date1='+document.getElementById('q').date1.value+'&status='+document.getElementById('q').status.value+'&onestatus='+encodeURIComponent(v(o,'code'))+'">明细</a>'; }
list('/eshoporder/profitsharsumdata.html', document.getElementById('q'), 'rows', acts);
</script>
</body>
</html>
